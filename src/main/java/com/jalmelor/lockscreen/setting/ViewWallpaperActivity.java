/*
 * Shows a swipeable full-screen preview of one wallpaper list, picked by the "from" intent extra,
 * and lets the user apply the selected wallpaper to the lock screen. onCreate loads the list, adds
 * an overlay built from the current theme, and installs a pager whose adapter places one reused
 * ImageView per position. onPageSelected makes that page's wallpaper current, sets the button
 * state and starts its full-size load through displayCurrentImage. Pages whose full image is not
 * cached first show the thumbnail, and preloadListener starts the full load once the current
 * page's thumbnail arrives. The load listeners enable the set button only for the current URL, and
 * a failed load posts a delayed message that logs the failure and closes the screen.
 */
package com.jalmelor.lockscreen.setting;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.setting.view.LockerEnableDialog;
import com.jalmelor.lockscreen.theme.BaseThemeLayout;
import com.jalmelor.lockscreen.theme.SyncThemeManager;
import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.theme.ThemeUtils;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.jalmelor.lockscreen.view.GuideArrowView;
import com.jalmelor.lockscreen.view.LockViewPager;
import com.jalmelor.lockscreen.view.MessageDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewWallpaperActivity extends android.support.v7.app.AppCompatActivity implements LockViewPager.OnPageChangeListener {

    private LockViewPager viewPager;
    private List<WallpaperInfo> wallpapers;
    /**
     * Size of the list, taken in loadWallpaperList; the adapter reports it as the page count.
     */
    private int wallpaperCount;
    private GuideArrowView guideArrow;
    /**
     * Set by onPageSelected; every load callback compares its URL with this wallpaper, so only the
     * visible page drives the loading overlay and the set button.
     */
    private WallpaperInfo currentWallpaper;
    /**
     * Starts as the "index" extra, then holds the selected position reduced modulo the list size.
     */
    private int currentIndex;
    /**
     * Page views keyed by pager position, shared by the adapter and displayCurrentImage so the
     * full image is drawn into the view already on screen; destroyItem drops entries.
     */
    private Map<Integer, ImageView> imageViews;
    private Toolbar toolbar;
    private View applyContainer;
    private static final int MSG_SET_FAIL = 200;
    private int paperType; // 0: daily, 1: recommended, 3: category, 100: feature, 200: local
    private String feature; // feature name, used when paperType is 100
    private String category; // category name, used when paperType is 3
    private ProgressBar loadingProgress;

    private TextView loadingInfo;
    private View loadingLayout;
    private TextView setButton;

    /**
     * Created with no Looper argument while the activity is built, so messages run on the main
     * thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            com.tormerio.commons.log.Logger.debug("handleMessage  msg " + msg.toString());
            switch (msg.what) {
                case MSG_SET_FAIL: {
                    loadingLayout.setVisibility(View.GONE);
                    MessageDialog.create(ViewWallpaperActivity.this,
                            getString(R.string.wallpaper_toast_loading_clicked)).show();
                    // The event list is flat key/value pairs: FROM=source label, Result2=wallpaper
                    // name, Result=Fail.
                    String name = currentWallpaper.getName();
                    List<String> list = new ArrayList<>();
                    list.add("FROM");
                    list.add(getSourceName());
                    list.add("Result2");
                    list.add(name);
                    list.add("Result");
                    list.add("Fail");
                    EventLogger.logEvent("Wallpaper_Detail_Set", list);
                    GoogleAnalyticsUtils
                            .trackEvent(402,
                                    list);
                    finish();
                }
                break;

                default:
                    break;
            }
        }
    };
    private RelativeLayout timeWeatherLayout;
    private com.jalmelor.lockscreen.theme.BaseThemeLayout themeFrame;
    /**
     * Listener for full-size image loads, used by displayCurrentImage and by instantiateItem for
     * pages whose full image is already cached.
     */
    ImageLoadingListener loadingListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String s,
                                     View view) {
        }

        @Override
        public void onLoadingFailed(String s,
                                    View view,
                                    FailReason failReason) {
            // Failure is reported one second later through the handler, which shows a dialog, logs
            // the failure and finishes the activity.
            handler.sendEmptyMessageDelayed(MSG_SET_FAIL, 1000);
        }

        @Override
        public void onLoadingComplete(String url,
                                      View currentView,
                                      Bitmap loadedImage) {
            if (currentView != null && !TextUtils.isEmpty(url)) {

                // The guide arrow is shown on the first completed load only; the preference is
                // marked at once, so later visits skip it.
                if (!LockScreenPrefs.isWallpaperArrowShown()) {
                    // Should show arrow so set visible
                    guideArrow.setVisibility(View.VISIBLE);
                    guideArrow.startGuideAnimation();
                    LockScreenPrefs.markWallpaperArrowShown();
                }

                // Off-screen pages load with this same listener, so only the selected wallpaper's
                // URL may hide the overlay or enable the button.
                if (TextUtils.equals(currentWallpaper.getUrl(), url)) {
                    // Should be current wallpaper so set apply button enable
                    loadingLayout.setVisibility(View.GONE);
                    // onPageSelected sets the "current" label when this wallpaper is already
                    // applied; the button stays disabled in that case.
                    if (!TextUtils.equals(getResources().getString(R.string.wallpaper_current),
                            setButton.getText())) {
                        setButton.setTextColor(Color.WHITE);
                        setButton.setClickable(true);
                    }
                }
            }
        }

        @Override
        public void onLoadingCancelled(String url, View view) {
            com.tormerio.commons.log.Logger.debug("onLoadingCancelled url == " + url + "  view == " + view);
            // A cancelled load hides the overlay only when it belongs to the selected wallpaper,
            // so the page does not stay stuck behind the progress view.
            if (TextUtils.equals(currentWallpaper.getUrl(), url)) {
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    loadingLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Listener for thumbnail loads of uncached pages; when the selected wallpaper's thumbnail
     * finishes, the full-size load starts over it. Thumbnails of other pages are ignored.
     */
    ImageLoadingListener preloadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri,
                                     View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri,
                                    View view,
                                    FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri,
                                      View view,
                                      Bitmap loadedImage) {
            if (TextUtils.equals(currentWallpaper.getThumbnail(), imageUri)) {
                displayCurrentImage();
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri,
                                       View view) {

        }
    };

    private DisplayImageOptions displayOptions;
    /**
     * Becomes true after the first drag, so the arrow fade runs once per activity.
     */
    private boolean guideHidden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_view_wallpaper_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        guideArrow = (GuideArrowView) findViewById(R.id.guide_arrow);
        imageViews = new HashMap<>();
        viewPager = (LockViewPager) findViewById(R.id.viewpager);
        applyContainer = findViewById(R.id.button_apply_container);
        timeWeatherLayout = (RelativeLayout) findViewById(R.id.time_weather_layout);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
        // The indeterminate spinner is tinted white with SRC_ATOP so its shape is kept while its
        // color is replaced.
        loadingProgress.getIndeterminateDrawable()
                .setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        loadingInfo = (TextView) findViewById(R.id.loading_info);

        // The overlay follows the active theme: type 2 themes supply a view from their own package
        // named "frame_theme_<name>", and other themes use the layout id from DataSyncClient.
        ThemeInfo themeInfo =
                SyncThemeManager.getInstance().findThemeById(SyncThemeManager.getInstance().getCurrentThemeInfo().getName());
        if (themeInfo != null && themeInfo.getType() == 2) {
            final View view = ThemeUtils
                    .inflateThemeView(themeInfo.getResolvedPackageName(),
                            "frame_theme_" + themeInfo.getName(), timeWeatherLayout);
            if (view != null) {
                timeWeatherLayout.addView(view);
            }
        } else {
            try {
                themeFrame = (BaseThemeLayout) getLayoutInflater()
                        .inflate(DataSyncClient.getInstance().getCurrentThemeLayoutId(), timeWeatherLayout,
                                false);
                timeWeatherLayout.addView(themeFrame);
            } catch (Resources.NotFoundException e) {
                themeFrame =
                        (BaseThemeLayout) getLayoutInflater()
                                .inflate(R.layout.frame_theme_universal,
                                        timeWeatherLayout, false);
                timeWeatherLayout.addView(themeFrame);
            }
        }


        // Get index to display
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras default to index 0 and source 0, which getSourceName reports as
            // "Daily".
            currentIndex = intent.getIntExtra("index", 0);
            paperType = intent.getIntExtra("from", 0);
            feature = intent.getStringExtra("feature");
            category = intent.getStringExtra("category");
        }

        com.tormerio.commons.log.Logger.info("paperType == " + paperType + "   paperIndex == " + currentIndex);

        // Load wallpaper list to show
        loadWallpaperList();
        // The list and display options are set before the adapter is installed, because getCount
        // and instantiateItem read them.
        displayOptions = WallpaperManager.getInstance().getPreviewDisplayOptions();
        WallpaperManager.getInstance().loadCurrentWallpaper();

        setButton = (TextView) findViewById(R.id.wallpaper_set);

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No wallpaper selected yet (for example an empty list) leaves the button grey and
                // disabled.
                if (currentWallpaper == null) {
                    setButton.setTextColor(0xff999999);
                    setButton.setClickable(false);
                } else {
                    // With the locker active the wallpaper is applied at once; otherwise the
                    // enable dialog receives applyRunnable to run after the locker is enabled.
                    if (LockScreenPrefs.isScreenLockerActive()) {
                        applyRunnable.run();
                    } else {
                        LockerEnableDialog.showEnableDialogWithToast(ViewWallpaperActivity.this,
                                applyRunnable,
                                false).show();
                    }
                }
            }
        });

        TextView loadingText = (TextView) findViewById(R.id.loading_text);
        loadingText.setTypeface(
                SystemUtils.loadFont("fonts/AvenirNext-Light.ttf"));

        // Adapter of all wallpaper displayed
        viewPager.setAdapter(new WallpaperPagerAdapter());
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(currentIndex);

        // Index 0 is selected by hand, so currentWallpaper and the button are set up even when the
        // pager does not report a change for the page it starts on.
        if (currentIndex == 0) {
            onPageSelected(currentIndex);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Back and up both land here: logs a Back event (FROM=source, Result=name, Result2=Back) when
     * a wallpaper is selected, then closes with a slide-out animation.
     */
    @Override
    public void finish() {
        if (currentWallpaper != null) {
            String name = currentWallpaper.getName();
            List<String> list = new ArrayList<>();
            list.add("FROM");
            list.add(getSourceName());
            list.add("Result");
            list.add(name);
            list.add("Result2");
            list.add("Back");
            EventLogger.logEvent("Wallpaper_Detail_Back_Clicked", list);
            GoogleAnalyticsUtils
                    .trackEvent(352,
                            list);
        } else {
            com.a.a.a_2.a(3, "#89", "curInfo == null");
        }

        // Goes through finishAndClearCache so the image loader's memory cache is emptied on exit.
        finishAndClearCache(false);
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_bottom);
    }

    /**
     * Maps paperType to the label sent with events, e.g. 100 gives "Feature" and 200 gives
     * "Local"; any other value gives an empty string. Labels are sent as spelled here.
     */
    private String getSourceName() {
        String str = "";
        switch (paperType) {
            case 0:
                str = "Daily";
                break;
            case 1:
                str = "Recommeded";
                break;
            case 3:
                str = "category";
                break;
            case 100:
                str = "Feature";
                break;
            case 200:
                str = "Local";
                break;
            default:
                break;
        }
        return str;
    }

    /**
     * Calls super.finish directly, so the Back logging in the overridden finish is skipped;
     * applyRunnable uses this path after a successful apply.
     */
    private void finishAndClearCache(boolean isSet) {
        super.finish();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().getMemoryCache().clear();
    }

    /**
     * Creates a view for a position on first request, then returns the same instance until
     * destroyItem removes it, so the adapter and the full-size load share one view.
     */
    private ImageView getPageImageView(int paperIndex) {
        final ImageView imageView;
        if (imageViews.containsKey(paperIndex)) {
            imageView = imageViews.get(paperIndex);
        } else {
            imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag(paperIndex);
            imageViews.put(paperIndex, imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps toggle the toolbar and apply bar with 300 ms fades; a fade starts only
                    // from fully opaque or fully transparent, so a tap during a running fade
                    // leaves that view alone.
                    if (toolbar.getAlpha() == 1f) {
                        ObjectAnimator animator =
                                ObjectAnimator.ofFloat(toolbar, "alpha", 1f, 0f);
                        animator.setDuration(300);
                        animator.start();
                    } else if (toolbar.getAlpha() == 0f) {
                        ObjectAnimator animator =
                                ObjectAnimator.ofFloat(toolbar, "alpha", 0f, 1f);
                        animator.setDuration(300);
                        animator.start();
                    }
                    if (applyContainer.getAlpha() == 1f) {
                        ObjectAnimator animator =
                                ObjectAnimator.ofFloat(applyContainer, "alpha", 1f, 0f);
                        animator.setDuration(300);
                        animator.start();
                    } else if (applyContainer.getAlpha() == 0f) {
                        ObjectAnimator animator =
                                ObjectAnimator.ofFloat(applyContainer, "alpha", 0f, 1f);
                        animator.setDuration(300);
                        animator.start();
                    }
                    // Each tap logs a screen-click event with the source label.
                    List<String> list = new ArrayList<>();
                    list.add("FROM");
                    list.add(getSourceName());
                    EventLogger.logEvent("Wallpaper_Detail_Screen_Clicked", list);
                    GoogleAnalyticsUtils
                            .trackEvent(403,
                                    list);
                }
            });
        }
        return imageView;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The guide arrow fades out on the first swipe only, tracked by guideHidden.
        if (state == LockViewPager.SCROLL_STATE_DRAGGING && !guideHidden) { // Start scrolling
            ObjectAnimator animator =
                    ObjectAnimator.ofFloat(guideArrow, View.ALPHA, 1f, 0f);
            animator.setDuration(300);
            animator.start();
            guideHidden = true;
        }
    }

    @Override
    public void onPageScrolled(int i,
                               float v,
                               int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // With no list nothing changes, so currentWallpaper keeps its earlier value.
        if (wallpapers == null || wallpapers.size() == 0) {
            return;
        }
        int lastIndex = currentIndex;
        // The position is reduced modulo the list size, e.g. size 5 and position 7 select index 2.
        currentIndex = position % wallpapers.size();
        currentWallpaper = wallpapers.get(currentIndex);
        // A cached full image enables the button at once; otherwise the overlay shows and the
        // button stays grey until the progress or completion callback enables it.
        if (WallpaperManager.isImageCached(currentWallpaper.getUrl())) {
            loadingLayout.setVisibility(View.GONE);
            setButton.setTextColor(Color.WHITE);
            setButton.setClickable(true);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            setButton.setTextColor(0xff999999);
            setButton.setClickable(false);
        }
        // An already-applied wallpaper overrides the cache result: the button is disabled and
        // shows the "current" label, which later callbacks check before enabling it.
        if (WallpaperManager.getInstance().isCurrentWallpaper(currentWallpaper)) {
            setButton.setTextColor(0xff999999);
            setButton.setClickable(false);
            setButton.setText(R.string.wallpaper_current);
        } else {
            setButton.setText(R.string.wallpaper_set_lockscreen);
        }
        // Starts or reuses the full-size load for the selected page, so progress reaches this
        // page's overlay.
        displayCurrentImage();

        List<String> list = new ArrayList<>();
        list.add("FROM");
        list.add(currentWallpaper.getName());
        // Only single steps are logged: from 3 to 2 gives "Right", from 2 to 3 gives "Left".
        // Larger jumps, wraps such as 0 to 4, and the first call from onCreate (0 to 0) log
        // nothing.
        if (lastIndex - currentIndex == 1) {
            list.add("Result");
            list.add("Right");
            list.add("FROM");
            list.add(getSourceName());
            EventLogger.logEvent("Wallpaper_Detail_Slide", list);
            GoogleAnalyticsUtils
                    .trackEvent(232,
                            list);
        }
        if (lastIndex - currentIndex == -1) {
            list.add("Result");
            list.add("Left");
            list.add("FROM");
            list.add(getSourceName());
            EventLogger.logEvent("Wallpaper_Detail_Slide", list);
            GoogleAnalyticsUtils
                    .trackEvent(232,
                            list);
        }
    }

    /**
     * Loads the selected wallpaper's full URL into its page view, with loadingListener for the
     * result and a progress listener that drives the overlay.
     */
    private void displayCurrentImage() {
        // Load user clicked image
        ImageView clickedImageView = getPageImageView(currentIndex);
        ImageLoader.getInstance()
                .displayImage(currentWallpaper.getUrl(), clickedImageView, displayOptions,
                        loadingListener, new ImageLoadingProgressListener() {
                            @Override
                            public void onProgressUpdate(String imageUri,
                                                         View view,
                                                         int current,
                                                         int total) {
                                // Progress is a whole percentage, e.g. 512 of 2048 gives 25; a
                                // total of 0 gives 0 and avoids a division by zero.
                                int progress = total == 0 ? 0 : current * 100 / total;
                                if (TextUtils.equals(currentWallpaper.getUrl(), imageUri)) {
                                    // The overlay is reopened and the button disabled if progress
                                    // arrives while they show the image as ready.
                                    if (loadingLayout.getVisibility() != View.VISIBLE) {
                                        loadingLayout.setVisibility(View.VISIBLE);
                                        setButton.setTextColor(0xff999999);
                                        setButton.setClickable(false);
                                    }
                                    loadingInfo.setText(progress + "%");
                                    // At 100 percent the button is enabled unless it carries the
                                    // "current" label.
                                    if (progress == 100 && !TextUtils
                                            .equals(getResources()
                                                            .getString(R.string.wallpaper_current),
                                                    setButton
                                                            .getText())) {
                                        setButton.setTextColor(Color.WHITE);
                                        setButton.setClickable(true);
                                    }
                                }
                            }
                        });
    }

    /**
     * Picks the list by paperType: 100 feature group, 3 category, 1 mixed, 0 daily, 200 local. Any
     * other value, or a missing category name, leaves the list null.
     */
    private void loadWallpaperList() {
        if (paperType == 100) {
            WallpaperGroup group = WallpaperManager.getInstance().findFeatureByName(feature);
            if (feature != null) {
                wallpapers = WallpaperManager.getInstance().getWallpapersOf(group);
            }
        } else if (paperType == 3) {
            if (category != null) {
                wallpapers = WallpaperManager.getInstance().getCategoryWallpapers(category);
            }
        } else if (paperType == 1) {
            wallpapers = WallpaperManager.getInstance().getMixedWallpapers();
        } else if (paperType == 0) {
            wallpapers = WallpaperManager.getInstance().getDailyWallpapers();
        } else if (paperType == 200) {
            wallpapers = WallpaperManager.getInstance().getLocalWallpapers();
        }
        // The count is only taken from a loaded list, so it stays 0 otherwise.
        if (wallpapers != null) {
            wallpaperCount = wallpapers.size();
        }
    }

    /**
     * Any menu item, including the up arrow, closes the screen through finish.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pages are backed by the shared imageViews map; each page object is its ImageView, which
     * isViewFromObject compares by identity.
     */
    public class WallpaperPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Without a loaded list the pager reports Integer.MAX_VALUE pages and instantiateItem
            // returns null for each.
            if (wallpapers != null) {
                return wallpaperCount;
            } else {
                return Integer.MAX_VALUE;
            }
        }

        @Override
        public void setPrimaryItem(ViewGroup container,
                                   int position,
                                   Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public boolean isViewFromObject(View view,
                                        Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container,
                                int position,
                                Object object) {
            View view = (View) object;
            // The map entry is dropped with the view, so a page that returns later gets a fresh
            // ImageView from getPageImageView.
            imageViews.remove(position);
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container,
                                      int position) {
            ImageView imageView = null;
            // Positions beyond the list size get no view.
            if (wallpapers == null || wallpapers.size() <= position) {
                return null;
            }
            WallpaperInfo wallpaper = wallpapers.get(position);
            imageView = getPageImageView(position);
            container.addView(imageView, 0);
            // An uncached page shows its thumbnail first, and preloadListener moves on to the full
            // image only for the selected page; a cached page loads its full image directly.
            if (!WallpaperManager.isImageCached(wallpaper.getUrl())) {
                ImageLoader.getInstance()
                        .displayImage(wallpaper.getThumbnail(), imageView, displayOptions,
                                preloadListener);
            } else {
                ImageLoader.getInstance()
                        .displayImage(wallpaper.getUrl(), imageView, displayOptions,
                                loadingListener);
            }
            return imageView;
        }


    }

    /**
     * Applies the selected wallpaper, tagged with the source type, if its full image is cached;
     * otherwise shows the still-loading dialog and stays on the screen.
     */
    private Runnable applyRunnable = new Runnable() {
        @Override
        public void run() {
            if (!WallpaperManager.getInstance().isCached(currentWallpaper.getUrl())) {
                MessageDialog.create(ViewWallpaperActivity.this,
                        getString(R.string.wallpaper_toast_loading_clicked)).show();
            } else {
                currentWallpaper.setType(paperType);
                WallpaperManager.getInstance().setWallpaper(currentWallpaper, false);
                // RESULT_OK tells the caller a wallpaper was set before the activity closes
                // through finishAndClearCache.
                setResult(RESULT_OK);
                MessageDialog.create(ViewWallpaperActivity.this,
                        getString(R.string.wallpaper_toast_lockscreen)).show();
                finishAndClearCache(true);
                // The success event uses the same key order as the failure event: FROM,
                // Result2=name, Result=Success.
                String name = currentWallpaper.getName();
                List<String> list = new ArrayList<>();
                list.add("FROM");
                list.add(getSourceName());
                list.add("Result2");
                list.add(name);
                list.add("Result");
                list.add("Success");
                EventLogger.logEvent("Wallpaper_Detail_Set", list);
                GoogleAnalyticsUtils
                        .trackEvent(402,
                                list);
            }
        }
    };
}
