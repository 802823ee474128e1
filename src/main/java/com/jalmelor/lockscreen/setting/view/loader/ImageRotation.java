package com.jalmelor.lockscreen.setting.view.loader;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * The rotation, in degrees, that the image's EXIF orientation asks for (0 when it has none).
 */
class ImageRotation {
    static int getRotation(Context context, Uri uri) {
        InputStream in = BitmapLoader.openStream(context, uri);
        if (in == null) {
            return 0;
        }
        try {
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        } finally {
            StreamUtils.close(in);
        }
    }
}
