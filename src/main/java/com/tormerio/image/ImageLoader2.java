/*
 * Loads bitmaps from local files or URLs and hands each result to an ImageLoadCallback on the
 * thread that started the load. URL loads first download to a disk file with FileDownloadTask,
 * then take the same path as local files. Decoding runs on ImageCache's background handler: the
 * memory cache is checked, then the file is decoded with a power-of-two sample size, scaled toward
 * the target size and cached. The cancelled flag is read at every stage, so after cancelAll no
 * callback is delivered. Options and target size are read when decoding, so set them before
 * loading.
 */
package com.tormerio.image;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tormerio.commons.log.ErrorInfo;
import com.tormerio.util.task.TaskScheduler;
import com.tormerio.download.BaseDownloadTask;
import com.tormerio.download.FileDownloadTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ImageLoader2 {

    /**
     * Each new loader refers to this same object, not a copy, so changes made through one loader's
     * options reach the others.
     */
    public static BitmapFactory.Options defaultOptions = null;

    /**
     * Downloads started by loadFromUrl, kept so cancelAll can release them.
     */
    private final ArrayList<FileDownloadTask> tasks = new ArrayList<FileDownloadTask>();
    private Context context;
    private TaskScheduler scheduler;

    /**
     * Set by cancelAll and never cleared, so a cancelled loader stays unusable.
     */
    private boolean cancelled;

    /**
     * Target size for sampling and scaling, starting at the default display's pixel size.
     */
    private int screenWidth;
    private int screenHeight;

    private BitmapFactory.Options options = defaultOptions;
    private boolean sampleEnabled = true;

    public ImageLoader2(Context context) {
        this.context = context.getApplicationContext();

        int[] screenSize = getScreenSize();
        screenWidth = screenSize[0];
        screenHeight = screenSize[1];
    }

    public void setSampleEnabled(boolean sampleEnabled){
        this.sampleEnabled = sampleEnabled;
    }

    /**
     * Creates options on demand; the config also becomes part of the cache key.
     */
    public void setPreferredConfig(Bitmap.Config config){
        if(null == options){
            options = new BitmapFactory.Options();
        }
        options.inPreferredConfig = config;
    }

    public void setTargetSize(int phoneWidth, int phoneHight){
        if(phoneWidth == 0 || phoneHight == 0){
            return;
        }
        screenHeight = phoneHight;
        screenWidth = phoneWidth;
        setSampleEnabled(true);
    }

    public void setScheduler(TaskScheduler taskScheduler) {
        scheduler = taskScheduler;
    }

    public boolean load(String path, ImageLoadCallback callback) {
        return loadAsync(null, path, false, callback);
    }

    public boolean loadFromUrl(String url, String filePath, final ImageLoadCallback callback, BaseDownloadTask.ProgressListener progressListener) {
        // False when both url and filePath are empty or no callback is given; otherwise true, even
        // though loading happens later.
        boolean ret = !(TextUtils.isEmpty(url) && TextUtils.isEmpty(filePath)) && callback != null;
        if (ret) {
            if (TextUtils.isEmpty(filePath)) {
                filePath = DiskCacheUtils.getCachePath(url);
            }
            File file = new File(filePath);
            if (file.exists()) {
                // An existing file skips the download, including one saved earlier under the same
                // cache path.
                load(filePath, callback);
            } else {
                // Created on the calling thread so download errors are reported there; that thread
                // needs a Looper.
                final Handler handler = new Handler();
                FileDownloadTask task = new FileDownloadTask(url, filePath);
                final String cachePath = filePath;
                task.setListener(new FileDownloadTask.TaskListener() {
                    @Override
                    public void onComplete() {
                        // After the download the file is decoded like any local path, which checks
                        // cancelled again.
                        ImageLoader2.this.load(cachePath, callback);
                    }

                    @Override
                    public void onError(final ErrorInfo error) {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!cancelled) {
                                        callback.onLoadFailed(error);
                                    }
                                }
                            });
                        }
                    }
                });
                task.setProgressListener(progressListener);
                // Added before it runs so cancelAll can reach it while it downloads.
                tasks.add(task);
                if (scheduler != null) {
                    scheduler.schedule(task, true);
                } else {
                    task.execute();
                }
            }

        }
        return ret;
    }

    public void cancelAll() {
        // Releasing each download drops its listeners, so finished downloads no longer call into
        // this loader.
        cancelled = true;
        for (FileDownloadTask task : tasks) {
            task.release();
        }
        tasks.clear();
    }

    private boolean loadAsync(final AssetManager assets,final String path,final boolean skipCache,final ImageLoadCallback callback){
        // True only when a decode was queued; a null path, a null callback or a cancelled loader
        // give false.
        boolean ret = false;
        if (path != null && callback != null && !cancelled) {

            // Results are posted back to the caller's thread through this Handler.
            final Handler handler = new Handler();

            ImageCache.handler.post(new Runnable() {
                public void run() {

                    // cancelAll may have run while this job waited in the decode queue.
                    if (cancelled) {
                        return;
                    }

                    // try memory cache
                    ErrorInfo errorInfo = new ErrorInfo(0, "null");
                    if (!skipCache){
                        Bitmap bitmap = ImageCache.getBitmap(path, options);
                        if (bitmap != null) {
                            deliver(bitmap,errorInfo);
                            return;
                        }
                    }

                    // refresh the modification time of a file on disk
                    if(assets == null){
                        File f = new File(path);
                        if (f.exists()){
                            f.setLastModified(System.currentTimeMillis());
                        }
                    }


                    Bitmap bitmap = decodeSampled(assets,path);
                    if (bitmap == null) {
                        // A decode failure after cancellation is dropped instead of reported.
                        if (!cancelled) {
                            errorInfo = new ErrorInfo(1, "bitmap decode error (" + path + ")");
                        } else {
                            return;
                        }
                    } else {
                        // Cached under the options as decodeSampled left them, including its
                        // sample size.
                        ImageCache.putBitmap(path, bitmap,options);
                    }
                    final Bitmap finalBitmap = bitmap;
                    final ErrorInfo finalError = errorInfo;
                    deliver(finalBitmap,finalError);
                }

                private void deliver(final Bitmap bitmap,final ErrorInfo errorInfo){
                    Runnable runnable = new Runnable() {
                        public void run() {
                            // Checked again on the caller's thread, since cancelAll may run
                            // between decode and delivery.
                            if (!cancelled) {
                                if (bitmap != null) {
                                    callback.onBitmapLoaded(bitmap);
                                } else {
                                    callback.onLoadFailed(errorInfo);
                                }
                            }
                        }
                    };
                    handler.post(runnable);
                }

                @Override
                protected void finalize() throws Throwable {
                    super.finalize();
                }
            });
            ret = true;
        }

        return ret;
    }


    private int[] getScreenSize(){
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();;
        display.getMetrics(displayMetrics);
        int phoneWidth = displayMetrics.widthPixels;
        int phoneHeight = displayMetrics.heightPixels;
        return new int[]{phoneWidth,phoneHeight};
    }

    /**
     * 计算图片缩放比例，并根据目标尺寸确定缩放倍数
     * @param options
     * @return
     */
    private int computeSampleSize(BitmapFactory.Options options) {


        final int height = options.outHeight;
        final int width = options.outWidth;
        final int targetWidth     = screenWidth;
        final int targetHeight    = screenHeight;
        int sampleSize    = 1;

        // Images within the target in both dimensions keep sample size 1.
        if (height > targetHeight || width > targetWidth ) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Find the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.

            while (heightRatio / sampleSize > targetHeight
                    && widthRatio / sampleSize > targetWidth) {
                // Doubles while half of each dimension divided by the sample size still exceeds
                // the target. E.g. 8000×6000 against 1000×1000: at sample 4 the height gives 750,
                // so the loop stops and the image decodes at 2000×1500.
                sampleSize *= 2;
            }
        }

        return sampleSize;
    }

    /**
     * 计算图片缩放比例，如果原图超出手机屏幕大小，则将图片缩小到与屏幕相同大小。
     * @param bitmapWidth
     * @param bitmapHeight
     * @param screenWidth
     * @param screenHeight
     * @return
     */
    private float computeScale(int bitmapWidth,int bitmapHeight,int screenWidth,int screenHeight){

        float ratioWidth = (float) screenWidth / bitmapWidth;
        float ratioHeight = (float) screenHeight / bitmapHeight;
        float scale = 1;

        // An image that already fits in width or in height stays at scale 1.
        if(ratioWidth >= 1 || ratioHeight >= 1){
            return scale;
        }else if(ratioWidth < ratioHeight){
            // Otherwise the larger ratio wins, so the result still covers the target in both
            // dimensions: 2000×1500 on 1000×1000 gives scale 0.667, about 1333×1000.
            scale = ratioHeight;
        }else{
            scale = ratioWidth;
        }

        return scale;
    }

    private Bitmap decodeSampled(AssetManager assets,String path) {

        if (options == null){
            options = new BitmapFactory.Options();
        }

        //sampleSize和Density会影响Cache KEY, 因此作为全局变量
        if (sampleEnabled) {
            // compute sampling rate
            final BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
            // Reads only the bounds, without pixels, into separate options so the probe leaves the
            // shared ones unchanged.
            sizeOptions.inJustDecodeBounds = true;
            decodeStream(assets, path, sizeOptions);
            int bitmapWidth = sizeOptions.outWidth;
            int bitmapHeight = sizeOptions.outHeight;
            // With sampling disabled, the previous inSampleSize stays in effect.
            options.inSampleSize = computeSampleSize(sizeOptions);
            options.inJustDecodeBounds = false;
        }

        Bitmap bitmap;
        bitmap = decodeStream(assets, path, options);

        if (bitmap == null) {
            return null;
        }

        // scale 对bitmap大小按照手机屏幕辨率进行缩放。这个步骤会重新创建输入Bitmap对象。
        float scale = computeScale(bitmap.getWidth(), bitmap.getHeight(), screenWidth, screenHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        Bitmap toTransform = bitmap;
        // createBitmap can return the same bitmap when the matrix changes nothing, so the source
        // is recycled only when a new one was made.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (toTransform != bitmap) {
            toTransform.recycle();
        }

        return bitmap;
    }

    private Bitmap decodeStream(AssetManager assets, String path, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        if (assets != null) {
            InputStream in = null;
            try {
                in = assets.open(path);
                // The path is opened from the app's assets; an open or read failure gives null.
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } catch (IOException e) {
                bitmap = null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        } else {
            // decodeFile returns null for a missing or undecodable file.
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }
}
