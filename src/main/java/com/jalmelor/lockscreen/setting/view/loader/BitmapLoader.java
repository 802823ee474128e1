/*
 * Decodes an image from a file path, a content provider or an HTTP(S) URL into a bitmap sized for
 * a requested target. loadBitmap first opens the source only to read the header size and the
 * rotation, and from those derives a subsample factor. decodeBitmapWithRetry then reopens the
 * source for the real decode and scales and rotates the result. On OutOfMemoryError it raises the
 * sample size by one and tries again. Every stage gets its stream from openStream, which picks a
 * reader by URI scheme.
 */
package com.jalmelor.lockscreen.setting.view.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jalmelor.lockscreen.util.BitmapUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapLoader {

    /**
     * Returns null when the stream cannot be opened or the header gives no size; a non-positive
     * requested size skips subsampling and scaling.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int requestedWidth, int requestedHeight) {
        Bitmap raw = null;
        int scale = 1;

        // This stream is used up by the bounds-only decode, so the pixel decode later opens a
        // second stream on the same URI.
        InputStream sizeStream = openStream(context, uri);
        if (sizeStream == null) {
            return null;
        }

        int rotation = ImageRotation.getRotation(context, uri);
        int[] imageSizeArray = new int[2];
        boolean getImageSizeSuccess = readImageSize(sizeStream, imageSizeArray);
        int imageWidth = imageSizeArray[0];
        int imageHeight = imageSizeArray[1];
        StreamUtils.close(sizeStream);

        if (!getImageSizeSuccess) {
            return null;
        }

        // optimize
        if (requestedWidth > 0 && requestedHeight > 0) {
            // The target is enlarged by 1.2 so that subsampling leaves some detail above the
            // requested size before exact scaling. Example: a 4000x3000 image, a 1000x800 request
            // and rotation 0 give targets of 1200x960 and ratios of 3.33 and 3.125, so the sample
            // size is ceil(3.33) = 4.
            scale = calculateSampleSize(imageWidth, imageHeight, (int)(requestedWidth *1.2), (int)(requestedHeight * 1.2), rotation);
        }
        BitmapFactory.Options options = createDecodeOptions();
        options.inSampleSize = scale;

        // decode
        raw = decodeBitmapWithRetry(context, uri, options, requestedWidth, requestedHeight, rotation, 0);

        return raw;

    }

    // Decodes and scales the image, retrying with a larger sample size after an OutOfMemoryError.
    static Bitmap decodeBitmapWithRetry(Context context, Uri uri, BitmapFactory.Options options, int requestedWidth, int requestedHeight, int rotation, int retryCount) {
        // Gives up with null once retryCount passes 20, so at most 21 decode attempts are made.
        if (retryCount > 20) {
            return null;
        }

        Bitmap bitmap = null;
        InputStream imageStream = openStream(context, uri);
        if (imageStream == null) {
            return null;
        }

        try {
            bitmap = BitmapFactory.decodeStream(imageStream, null, options);
            // The stream is closed before scaling, which only works on the decoded bitmap.
            StreamUtils.close(imageStream);
            // scale and rotate
            if (bitmap != null && requestedWidth > 0 && requestedHeight > 0) {
                Bitmap tmpBitmap = bitmap;
                bitmap = BitmapUtils.scaleAndRotate(bitmap, requestedWidth, requestedHeight, rotation);
                // scaleAndRotate can hand back the same object. The original is recycled only when
                // a new bitmap replaced it; otherwise the returned bitmap itself would be
                // recycled.
                if (tmpBitmap != bitmap) {
                    tmpBitmap.recycle();
                }
            }
        } catch (OutOfMemoryError e) {
            // Frees the stream and any partial bitmap before retrying, so the next attempt starts
            // with as much memory as possible.
            System.gc();
            StreamUtils.close(imageStream);
            if (bitmap != null) {
                bitmap.recycle();
            }

            // Each retry decodes more coarsely, for example 4 becomes 5 and then 6. The same
            // options object carries the increase into the recursive call.
            options.inSampleSize++;
            bitmap = decodeBitmapWithRetry(context, uri, options, requestedWidth, requestedHeight, rotation, retryCount + 1);
        }

        return bitmap;
    }

    public static InputStream openStream(Context context, Uri uri) {
        InputStream stream = null;

        if (uri != null) {
            String scheme = uri.getScheme();
            // A URI with no scheme is treated as a plain file path. Schemes other than file,
            // content, http and https yield null.
            if (scheme == null || "file".equals(scheme)) {
                String path = uri.getPath();
                stream = openFileStream(path);
            } else if ("content".equals(scheme)) {
                stream = openContentStream(context, uri);
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                stream = openHttpStream(uri);
            }
        }

        return stream;
    }

    public static boolean readImageSize(InputStream inputStream, int[] imageSize) {
        BitmapFactory.Options optionsForMeasure = new BitmapFactory.Options();
        optionsForMeasure.inJustDecodeBounds = true;
        // Only outWidth and outHeight are filled, and no pixel memory is allocated. If the header
        // cannot be parsed they stay non-positive, so the method returns false and leaves the
        // array untouched.
        BitmapFactory.decodeStream(inputStream, null, optionsForMeasure);

        boolean result = false;
        if (optionsForMeasure.outHeight > 0 && optionsForMeasure.outWidth > 0) {
            imageSize[0] = optionsForMeasure.outWidth;
            imageSize[1] = optionsForMeasure.outHeight;
            result = true;
        }

        return result;
    }

    private static int calculateSampleSize(int width, int height, int requestedWidth, int requestedHeight, int orientation) {
        int scale = 1;
        double wScale;
        double hScale;

        // Any orientation other than 0 or 180 swaps width and height, so the ratios compare the
        // image as it will look after rotation. Example: a 3000x4000 image at 90 against 1200x960
        // gives 4000/1200 = 3.33 and 3000/960 = 3.125, so the sample size is 4. An image smaller
        // than the target gives a ratio below 1, which rounds up to a sample size of 1.
        boolean rotated = orientation != 0 && orientation != 180;
        if (rotated) {
            wScale = height;
            hScale = width;
        } else {
            wScale = width;
            hScale = height;
        }

        wScale /= requestedWidth;
        hScale /= requestedHeight;
        scale = (int) Math.ceil(Math.max(wScale, hScale));
        return scale;
    }


    static InputStream openFileStream(String filePath) {
        InputStream istr = null;
        try {
            istr = new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            // A missing file is logged and returns null, which makes loadBitmap return null.
            e.printStackTrace();
        }
        return istr;
    }

    static InputStream openContentStream(Context context, Uri uri) {
        InputStream istr = null;
        try {
            istr = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return istr;
    }

    static InputStream openHttpStream(Uri uri) {
        URL fileURL = null;
        try {
            fileURL = new URL(uri.toString());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) fileURL.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Redirects are followed by hand here because HttpURLConnection will not follow one that
        // switches between http and https on its own.
        urlConnection.setInstanceFollowRedirects(false);

        try {
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
                    || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_SEE_OTHER) {

                String location = urlConnection.getHeaderField("Location");
                if (location == null) {
                    return null;
                }
                // Location is resolved against the current URL, so relative redirect targets also
                // work.
                Uri newUri = Uri.parse(new URL(fileURL, location).toString());
                return openHttpStream(newUri);
            } else {
                // A non-redirect response is read through a new connection opened by getContent.
                // The finally block disconnects only the connection used to check the status.
                return (InputStream) fileURL.getContent();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            urlConnection.disconnect();
        }
    }


    static BitmapFactory.Options createDecodeOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inScaled false keeps the decoded size independent of screen density, and ARGB_8888 keeps
        // full color and alpha.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inDither = false;

        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;

        // Gives the decoder a 16 KB scratch buffer for this decode.
        options.inTempStorage = new byte[1024 * 16];

        return options;
    }
}
