package com.jalmelor.lockscreen.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class IntruderAlbumActivityTest {

    @Test
    public void listsTheSavedSelfiesAndOpensOne() throws Exception {
        File directory = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Intruder Selfies");
        directory.mkdirs();
        File selfie = new File(directory, "1500000000000.jpg");
        selfie.createNewFile();

        IntruderAlbumActivity activity = Robolectric.setupActivity(IntruderAlbumActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.intruder_album_grid);
        assertEquals(1, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(IntruderAlbumViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("file://" + selfie.getAbsolutePath(), started.getStringExtra("URL"));
    }
}
