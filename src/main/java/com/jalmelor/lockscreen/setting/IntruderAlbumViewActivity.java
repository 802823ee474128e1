package com.jalmelor.lockscreen.setting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.IntruderSelfieManager;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

/**
 * Shows one intruder selfie (extra "URL", a file:// URL) with the time it was taken.
 */
public class IntruderAlbumViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_intruder_album_view);
        String url = getIntent().getStringExtra("URL");
        ImageView imageView = (ImageView) findViewById(R.id.intruder_album_view_image);
        TextView timeText = (TextView) findViewById(R.id.intruder_album_view_time);
        if (url != null) {
            imageView.setImageBitmap(decode(url, 1024));
            timeText.setText(IntruderSelfieManager.getInstance().getDateFromFileName(url));
        }
    }

    /**
     * Decodes a file:// URL scaled down by powers of two until its larger side fits maxSize;
     * null when the file can't be decoded.
     */
    static Bitmap decode(String url, int maxSize) {
        String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
