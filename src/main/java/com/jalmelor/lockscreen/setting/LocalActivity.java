package com.jalmelor.lockscreen.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.jalmelor.lockscreen.setting.view.LocalWallpaperPage;
import com.jalmelor.lockscreen.util.FileUtils;
import com.tormerio.commons.log.Logger;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.FileOutputStream;

/**
 * The user's own wallpapers. The first cell asks the gallery for an image (request 3021); the
 * picked image is copied into the local wallpaper folder and shows on the page.
 */
public class LocalActivity extends AppCompatActivity {
    public static final int REQUEST_PICK_IMAGE = 3021;

    private LocalWallpaperPage localPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_wallpaper);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        localPage = (LocalWallpaperPage) findViewById(R.id.local_wallpaper_page);
        localPage.setActivity(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                File local = FileUtils.getStorageFile("/local/" + System.currentTimeMillis() + ".jpg", true);
                InputStream in = getContentResolver().openInputStream(data.getData());
                FileUtils.copyStream(in, new FileOutputStream(local));
                localPage.refresh();
            } catch (IOException e) {
                Logger.e("local wallpaper copy failed: " + e);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
