package com.jalmelor.lockscreen.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelor.lockscreen.server.LocalFileServer;
import com.jalmelor.lockscreen.setting.SettingMainActivity;
import com.jalmelor.lockscreen.setting.ViewThemeActivity;
import com.jalmelor.lockscreen.setting.WallpaperTest;
import com.jalmelor.lockscreen.theme.owl.ThemeOwlAnimationContainer;
import com.jalmelor.lockscreen.util.FileUtils;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ThemeResourcesTest {

    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private LocalFileServer server;

    /** The stand-in theme server on the config's port 8737: the flower theme's font (a copy of an asset font) and the owl theme's picture (a 1x1 PNG). */
    @Before
    public void startServer() throws Exception {
        Files.copy(Paths.get("src/main/assets/fonts/AvenirNext-Regular.ttf"), new File(served.newFolder("themes", "fonts"), "flower.ttf").toPath());
        Files.write(new File(served.newFolder("themes", "owl"), "hd.jpg").toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        server = new LocalFileServer(served.getRoot(), 8737);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    @Test
    public void aThemeFontDownloadsOnceAndIsUsedFromTheFile() throws Exception {
        SyncThemeManager manager = SyncThemeManager.getInstance();
        ThemeInfo flower = manager.findThemeById("flower");
        String url = flower.getFonts().iterator().next();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseThemeLayout theme = (BaseThemeLayout) LayoutInflater.from(activity).inflate(R.layout.frame_theme_flower, null);
        TextView hour = (TextView) theme.findViewById(R.id.time_hour);
        Typeface beforeDownload = hour.getTypeface();

        final boolean[] downloaded = {false};
        manager.setThemeDownloadListener(new SyncThemeManager.ThemeDownLoaderListener() {
            @Override
            public void onDownloadSuccess() {
                downloaded[0] = true;
            }

            @Override
            public void onDownloadFailed() {
            }
        });
        assertTrue(manager.downloadThemeResources(flower));
        waitFor(() -> downloaded[0]);
        assertTrue(FileUtils.isFileNonEmpty(FileUtils.getThemeFile(url)));

        assertFalse(manager.downloadThemeResources(flower));
        assertEquals(1, Collections.frequency(Files.readAllLines(served.getRoot().toPath().resolve("requests.log")),
                "GET " + new URL(url).getPath() + " 200"));

        theme.applyTypefaces();
        assertNotEquals(beforeDownload, hour.getTypeface());
    }

    @Test
    public void applyingAThemeInThePreviewShowsItOnTheLockScreen() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        ThemeContainer lockScreenThemeArea = new ThemeContainer(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewThemeActivity.class)
                .putExtra("name", "owl").putExtra("from", "Theme List");
        ViewThemeActivity activity = Robolectric.buildActivity(ViewThemeActivity.class, intent).setup().get();
        final View apply = activity.findViewById(R.id.button_apply);
        waitFor(apply::isClickable);
        View preview = ((ViewGroup) activity.findViewById(R.id.viewpager)).getChildAt(0);
        WallpaperTest.layout(activity.getWindow().getDecorView());
        View picture = ((ViewGroup) preview).getChildAt(0);
        assertEquals(preview.getWidth(), picture.getWidth());
        assertEquals(preview.getHeight(), picture.getHeight());

        apply.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("owl", ThemeManager.getInstance().getCurrentTheme().getName());
        assertTrue(activity.isFinishing());
        assertTrue(lockScreenThemeArea.getChildAt(0) instanceof ThemeOwlAnimationContainer);
    }

    @Test
    public void aLauncherThemesButtonOpensItsStorePageOrLaunchesIt() throws Exception {
        WallpaperTest.connectDataSync();
        String installed = "com.jalmelor.launcher.theme.forest";
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = installed;
        packages.installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = installed;
        launcher.activityInfo.name = "Home";
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(installed), launcher);

        ShadowSettings.setCanDrawOverlays(true);
        SettingMainActivity hub = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        hub.findViewById(R.id.tab_theme).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) hub.findViewById(R.id.theme_pager)).setCurrentItem(1, false);
        WallpaperTest.layout(hub.getWindow().getDecorView());
        RecyclerView list = hub.findViewById(R.id.launcher_theme_list);

        assertEquals("market://details?id=com.jalmelor.launcher.theme.ocean",
                touchButton(hub, list.getChildAt(0)).getData().toString());
        assertEquals(installed, touchButton(hub, list.getChildAt(1)).getComponent().getPackageName());
    }

    /** Touches the middle of a row's Install/Apply button; gives the activity that this started. */
    private static Intent touchButton(Activity activity, View row) {
        View screen = activity.getWindow().getDecorView();
        WallpaperTest.layout(screen);
        View button = row.findViewById(R.id.action_btn);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
