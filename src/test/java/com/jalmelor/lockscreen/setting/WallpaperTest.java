package com.jalmelor.lockscreen.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.jalmelor.lockscreen.livewallpaper.LiveWallpaperService;
import com.jalmelor.lockscreen.livewallpaper.WallpaperDrawThread;
import com.jalmelor.lockscreen.server.LocalFileServer;
import com.jalmelor.lockscreen.util.FileUtils;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    private static final int SERVED_COLOR = 0xFF20A040;
    @Rule
    public TemporaryFolder served = new TemporaryFolder();
    private LocalFileServer server;

    /** The config's wallpaper urls point at port 8765 of this machine, where the stand-in serves what {@link #serve} puts in its folder. */
    @Before
    public void startImageServer() throws Exception {
        server = new LocalFileServer(served.getRoot(), 8765);
        server.start();
    }

    @After
    public void stopImageServer() {
        server.stop();
    }

    /** Puts one green square at the path of the url. */
    private void serve(String url) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(SERVED_COLOR);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        File file = new File(served.getRoot(), new URL(url).getPath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), png.toByteArray());
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Robolectric hands a bound service's binder over only when told which one: the lock-process sync service. */
    public static void connectDataSync() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        com.jalmelor.lockscreen.DataSyncService service = Robolectric.setupService(com.jalmelor.lockscreen.DataSyncService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, com.jalmelor.lockscreen.DataSyncService.class), service.onBind(new Intent()));
        java.lang.reflect.Field instance = com.jalmelor.lockscreen.DataSyncClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        com.jalmelor.lockscreen.DataSyncClient.init(app);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingARecommendedWallpaperMakesItTheLockScreenBackground() throws Exception {
        connectDataSync();
        final WallpaperInfo chosen = WallpaperManager.getInstance().getMixedWallpapers().get(0);
        serve(chosen.getUrl());
        WallpaperManager.getInstance().setWallpaper(chosen, true);

        final com.jalmelor.lockscreen.WallpaperManager lockWallpapers = com.jalmelor.lockscreen.WallpaperManager.getInstance();
        waitFor(() -> lockWallpapers.getCurrentWallpaperInfo() != null
                && chosen.getUrl().equals(lockWallpapers.getCurrentWallpaperInfo().getUrl()));
        assertTrue(WallpaperManager.getInstance().isCurrentWallpaper(chosen));

        // The wallpaper is kept as a JPEG, so its colour may differ by a unit or two.
        Bitmap background = ((BitmapDrawable) lockWallpapers.loadWallpaperDrawable()).getBitmap();
        int pixel = background.getPixel(background.getWidth() / 2, background.getHeight() / 2);
        assertTrue(Math.abs(Color.red(pixel) - Color.red(SERVED_COLOR)) <= 3
                && Math.abs(Color.green(pixel) - Color.green(SERVED_COLOR)) <= 3
                && Math.abs(Color.blue(pixel) - Color.blue(SERVED_COLOR)) <= 3);
    }

    @Test
    public void theDailyAlarmMovesToTheNewestDailyWallpaper() throws Exception {
        final String newest = WallpaperManager.getInstance().getDailyWallpapers().get(0).getUrl();
        serve(newest);
        LockScreenPrefs.setDailyWallpaperType(0);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.jalmelor.lockscreen.DAILY_WALLPAPER_CHANGE"));
        ShadowLooper.idleMainLooper();

        final com.jalmelor.lockscreen.WallpaperManager lockWallpapers = com.jalmelor.lockscreen.WallpaperManager.getInstance();
        waitFor(() -> lockWallpapers.getCurrentWallpaperInfo() != null
                && newest.equals(lockWallpapers.getCurrentWallpaperInfo().getUrl()));
        assertEquals(3, lockWallpapers.getCurrentWallpaperInfo().getSource());
    }

    @Test
    public void theDailyPageOffersDailyWallpaperUntilItIsTurnedOn() throws Exception {
        SettingMainActivity hub = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        waitFor(() -> dailySwitch(hub) != null && dailySwitch(hub).isShown());
        dailySwitch(hub).performClick();
        assertEquals(1, LockScreenPrefs.getDailyWallpaperType());

        SettingMainActivity reopened = Robolectric.buildActivity(SettingMainActivity.class).setup().get();
        waitFor(() -> dailySwitch(reopened) == null && reopened.findViewById(R.id.wallpaper_list).isShown());
    }

    /** The header's switch, once the hub is laid out. */
    private static View dailySwitch(Activity hub) {
        layout(hub.getWindow().getDecorView());
        return hub.findViewById(R.id.enable_daily_wallpaper_button);
    }

    @Test
    public void aPickedImageIsAddedToTheLocalPageAndCanBeDeleted() throws Exception {
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(new byte[]{1, 2, 3});
        }
        Activity activity = Robolectric.setupActivity(LocalActivity.class);
        RecyclerView list = activity.findViewById(R.id.wallpaper_list);
        int before = list.getAdapter().getItemCount();

        layout(list);
        list.getChildAt(0).findViewById(R.id.item_index).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(before + 1, list.getAdapter().getItemCount());
        File[] local = new File(FileUtils.getStorageDir(), "local").listFiles();
        assertEquals(1, local.length);

        layout(list);
        list.getChildAt(1).findViewById(R.id.item_index).performLongClick();
        layout(list);
        View delete = list.getChildAt(1).findViewById(R.id.item_delete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals(before, list.getAdapter().getItemCount());
        assertFalse(local[0].exists());
    }

    /** The recommended page's banner, the page shown as the hub inflates it, once its wait for the thumbnails is over. */
    private static View featuredBanner() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(R.layout.layout_wallpaper_recommend_page);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        layout(activity.getWindow().getDecorView());
        return ((RecyclerView) activity.findViewById(R.id.wallpaper_list)).getChildAt(0);
    }

    /** The title stands above the subtitle, the two centred in the 160dp banner. */
    private static void assertTitleAboveSubtitle(View banner) {
        View title = banner.findViewById(R.id.wallpaper_head_title);
        View subtitle = banner.findViewById(R.id.wallpaper_head_sub);
        int[] bannerAt = new int[2];
        int[] titleAt = new int[2];
        int[] subtitleAt = new int[2];
        banner.getLocationInWindow(bannerAt);
        title.getLocationInWindow(titleAt);
        subtitle.getLocationInWindow(subtitleAt);
        assertEquals(Math.round(160 * banner.getResources().getDisplayMetrics().density), banner.getHeight());
        assertTrue(title.getHeight() > 0 && titleAt[1] + title.getHeight() <= subtitleAt[1]);
        int textsMiddle = (titleAt[1] + subtitleAt[1] + subtitle.getHeight()) / 2;
        assertTrue(Math.abs(textsMiddle - (bannerAt[1] + banner.getHeight() / 2)) <= 1);
    }

    @Test
    public void theFeaturedBannerShowsItsTitleAboveItsSubtitle() {
        List<WallpaperGroup> features = WallpaperManager.getInstance().getFeatures();
        List<WallpaperGroup> configured = new ArrayList<>(features);
        assertEquals(1, configured.size());
        assertTitleAboveSubtitle(featuredBanner());

        // several groups are pages of a pager, each with the same layout
        WallpaperGroup spring = new WallpaperGroup("http://127.0.0.1:8765/wallpaper/spring_thumb.jpg");
        spring.setName("spring");
        spring.setTitle("Spring");
        spring.setSubtitle("Blossom");
        features.add(spring);
        try {
            View banner = featuredBanner();
            assertNotNull(banner.findViewById(R.id.viewpager));
            assertTitleAboveSubtitle(banner);
        } finally {
            features.clear();
            features.addAll(configured);
        }
    }

    @Test
    public void threeFeaturedGroupsCanBeSwipedBackward() {
        List<WallpaperGroup> features = WallpaperManager.getInstance().getFeatures();
        List<WallpaperGroup> configured = new ArrayList<>(features);
        for (String name : new String[]{"spring", "summer"}) {
            WallpaperGroup group = new WallpaperGroup("http://127.0.0.1:8765/wallpaper/" + name + "_thumb.jpg");
            group.setName(name);
            group.setTitle(name);
            group.setSubtitle(name);
            features.add(group);
        }
        try {
            ViewPager pager = featuredBanner().findViewById(R.id.viewpager);
            int start = pager.getCurrentItem();
            for (int back = 1; back <= 2; back++) {
                pager.setCurrentItem(start - back, false);
                assertEquals(3, pager.getChildCount());   // the shown page and both neighbours
            }
        } finally {
            features.clear();
            features.addAll(configured);
        }
    }

    public static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 720, 1280);
    }

    @Test
    public void theLiveWallpaperDrawsItsBackgroundOverTheWholeSurface() {
        final Bitmap surface = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = new FakeSurfaceHolder(surface);
        WallpaperDrawThread thread = new WallpaperDrawThread(holder, RuntimeEnvironment.getApplication());
        thread.setSurfaceSize(90, 160);
        thread.resumeDrawing();
        thread.run();
        assertEquals(Color.rgb(0x3F, 0x51, 0xB5), surface.getPixel(45, 80));
        assertEquals(Color.rgb(0x3F, 0x51, 0xB5), surface.getPixel(1, 1));
    }

    @Test
    public void theLiveWallpaperDrawsItsFirstFrameBeforeItIsToldTheSurfaceSize() {
        Bitmap surface = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        WallpaperDrawThread thread = new WallpaperDrawThread(new FakeSurfaceHolder(surface), RuntimeEnvironment.getApplication());
        thread.resumeDrawing();
        thread.run();
        assertEquals(Color.rgb(0x3F, 0x51, 0xB5), surface.getPixel(45, 80));
    }

    @Test
    public void theLiveWallpaperSurvivesItsSurfaceBeingDestroyedAndCreatedAgain() throws Exception {
        WallpaperService.Engine engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
        SurfaceHolder holder = new FakeSurfaceHolder(Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 2; i++) {   // the second surface comes to the same engine
            engine.onSurfaceCreated(holder);
            engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 90, 160);
            Thread renderer = ReflectionHelpers.getField(engine, "renderer");
            waitFor(() -> renderer.getState() == Thread.State.WAITING || !renderer.isAlive());
            engine.onSurfaceDestroyed(holder);
        }
    }

    @Test
    public void aPausedLiveWallpaperDrawsAgainWhenItsSizeChanges() throws Exception {
        Bitmap surface = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        WallpaperDrawThread thread = new WallpaperDrawThread(new FakeSurfaceHolder(surface), RuntimeEnvironment.getApplication());
        thread.setSurfaceSize(90, 160);
        thread.start();   // it starts paused: one frame, then it waits
        waitFor(() -> surface.getPixel(45, 80) == Color.rgb(0x3F, 0x51, 0xB5) && thread.getState() == Thread.State.WAITING);
        surface.eraseColor(Color.BLACK);
        thread.setSurfaceSize(160, 90);   // the screen turned
        waitFor(() -> surface.getPixel(45, 80) == Color.rgb(0x3F, 0x51, 0xB5));
        thread.stopDrawing();
        thread.join(10000);
        assertFalse(thread.isAlive());
    }

    /** A surface that is one bitmap. */
    private static class FakeSurfaceHolder implements SurfaceHolder {
        private final Bitmap bitmap;

        FakeSurfaceHolder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { return new Canvas(bitmap); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Surface getSurface() { return null; }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
    }
}
