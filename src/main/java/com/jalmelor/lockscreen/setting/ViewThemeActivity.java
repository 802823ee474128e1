/*
 * Shows a full-screen preview of one theme, named by the intent's name extra, and lets the user
 * apply it. loadPreviews asks SyncThemeManager to download the theme's resources and loads its HD
 * preview images through Universal Image Loader into ViewPager pages; page 0 also holds the
 * theme's own frame layout. Two flags, isDownloading and isFirstImageLoading, are cleared by the
 * download listener and the first image's listener, and whichever finishes last hides the progress
 * bar and reveals the frame. The apply button is enabled only once the first image has loaded, and
 * applyTask makes the theme current and closes the screen. A failure switches to a reload image
 * that runs loadPreviews again.
 */
package com.jalmelor.lockscreen.setting;

import android.animation.ObjectAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.lockscreen.DataSyncClient;
import com.jalmelor.lockscreen.setting.view.LockerEnableDialog;
import com.jalmelor.lockscreen.theme.BaseThemeLayout;
import com.jalmelor.lockscreen.theme.SyncThemeManager;
import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.theme.ThemeManager;
import com.jalmelor.lockscreen.util.FileUtils;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.view.CircleProgressBar;
import com.jalmelor.lockscreen.view.GuideArrowView;
import com.tormerio.commons.log.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.tracking.crash.core.CrashReporter;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ViewThemeActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    /**
     * Used to look up the theme through SyncThemeManager.findThemeById and to resolve the
     * frame_theme_<name> layout for page 0.
     */
    private String themeName;
    private String fromSource;
    private Toolbar toolbar;
    private ViewPager viewPager;
    private View applyContainer;
    private TextView applyButton;
    private CircleProgressBar progressBar;
    private ImageView reloadImage;
    private BaseThemeLayout themeFrame;
    private DisplayImageOptions displayOptions;
    /**
     * Preview URLs in page order. Its size is the adapter's page count, and showLoadFailed empties
     * it.
     */
    private List<String> imageUrls = new ArrayList<String>();
    /**
     * One ImageView per preview URL, created up front and added to a fresh page layout whenever
     * the pager instantiates that position.
     */
    private List<ImageView> imageViews = new ArrayList<ImageView>();
    /**
     * True while a started resource download is running, until the download listener reports
     * success or failure.
     */
    private boolean isDownloading = false;
    /**
     * True until the first preview finishes, fails or is cancelled. While this flag or
     * isDownloading is set, the frame stays hidden and the progress bar stays up.
     */
    private boolean isFirstImageLoading = true;
    private ThemePagerAdapter adapter;
    /**
     * URIs of first images that were not in the disk cache when loading started, so only network
     * loads are reported to event 322; each report removes its entry.
     */
    private List<String> loadingImageUrls;
    /**
     * Set by onDownloadFailed and reset at the start of loadPreviews; while it is set,
     * firstImageListener does not enable the apply button.
     */
    private boolean downloadFailed = false;
    /**
     * Set by applyTask before it calls finish(), so the back event is not logged for an applied
     * theme.
     */
    private boolean applied = false;
    private GuideArrowView guideArrow;
    /**
     * Makes the guide arrow fade out only on the first drag on this screen.
     */
    private boolean guideShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        themeName = getIntent().getStringExtra("name");
        fromSource = getIntent().getStringExtra("from");
        setContentView(R.layout.layout_view_theme_activity);
        loadingImageUrls = new ArrayList<>();

        displayOptions = WallpaperManager.getInstance().getDisplayOptions();

        // Views must be bound before loadPreviews() runs, because it uses the pager, progress bar and reload
        // image.
        initViews();

        loadPreviews();

        // The adapter is attached after loadPreviews has filled imageUrls, so getCount already
        // sees the page count. With an offscreen limit of 2, up to two pages on each side of the
        // current one stay instantiated.
        adapter = new ThemePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);
    }

    private void initViews() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        applyButton = (TextView) findViewById(R.id.button_apply);
        applyContainer = findViewById(R.id.button_apply_container);
        progressBar = (CircleProgressBar) findViewById(R.id.progressWithoutBg);
        reloadImage = (ImageView) findViewById(R.id.reload_image);
        reloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPreviews();
            }
        });

        applyButton.setClickable(false);
        applyButton.setTextColor(0xB2FFFFFF);

        // When this theme is already current the button says so, and firstImageListener then
        // leaves it disabled.
        if (SyncThemeManager.getInstance().getCurrentThemeInfo() != null
                && SyncThemeManager.getInstance().getCurrentThemeInfo().getName().equals(themeName)) {
            applyButton.setText(R.string.wallpaper_current);
        }

        guideArrow = (GuideArrowView) findViewById(R.id.guide_arrow);
    }

    @Override
    public void finish() {
        super.finish();
        // Logs the back event with the theme name unless applyTask set applied. Clearing the image
        // loader's memory cache afterwards drops every cached bitmap, including these large
        // previews.
        List<String> stringList = new ArrayList<>();

        stringList.add("Result");
        stringList.add(themeName);
        if (!applied) {
            EventLogger.logEvent("Theme_Detail_Back_Clicked", stringList);
            GoogleAnalyticsUtils.trackEvent(321, stringList);
        }

        overridePendingTransition(R.anim.nothing, R.anim.slide_out_bottom);

        ImageLoader.getInstance().getMemoryCache().clear();
    }

    /**
     * Starts or retries loading: it starts the theme download if needed and shows the previews.
     * Reload calls it again after showLoadFailed() has cleared imageUrls. imageViews is not cleared, so a retry
     * adds more views to it.
     */
    private void loadPreviews() {
        viewPager.setVisibility(View.VISIBLE);
        reloadImage.setVisibility(View.GONE);
        // Cleared before the download call, so the check below sees only a failure that
        // onDownloadFailed reports during this attempt.
        downloadFailed = false;

        SyncThemeManager.getInstance().setThemeDownloadListener(downloadListener);
        ThemeInfo themeInfo = SyncThemeManager.getInstance().findThemeById(themeName);

        if (themeInfo != null) {
            // A true result is treated as a download in progress: the progress bar shows and the
            // frame is hidden until the download ends. Otherwise isDownloading keeps its value.
            if (SyncThemeManager.getInstance().downloadThemeResources(themeInfo)) {
                if (!downloadFailed) {
                    isDownloading = true;
                }
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                    if (themeFrame != null) {
                        themeFrame.setVisibility(View.GONE);
                    }
                }
            }

            List<String> urlList = null;
            if (themeInfo != null) {
                urlList = themeInfo.getHdList();
            }
            if (urlList != null && urlList.size() > 0) {
                for (String url : urlList) {
                    imageUrls.add(url);
                }
            }
            Logger.e("theme previous size == " + imageUrls.size());

            // Index 0 is used below, so a theme with no preview URLs shows the reload state
            // instead.
            if (imageUrls.isEmpty()) {
                showLoadFailed();
                return;
            }
            // A view is made for every URL, but only page 0 is loaded unconditionally, with
            // firstImageListener and a progress callback. The loop below fills other pages now
            // only when their image is already cached; uncached ones load in onPageSelected.
            imageViews.add(createPageImageView(0));
            for (int i = 1; i < imageUrls.size(); i++) {
                imageViews.add(createPageImageView(i));
            }

            ImageLoader.getInstance().displayImage(imageUrls.get(0), imageViews.get(0),
                    displayOptions, firstImageListener, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                        if (themeFrame != null) {
                            themeFrame.setVisibility(View.GONE);
                        }
                    }
                    // Integer percentage, for example 512 of 2048 bytes gives 512 * 100 / 2048 =
                    // 25.
                    int percentage = current * 100 / total;
                    progressBar.setProgress(percentage);
                }
            });
            for (int i = 0; i < imageUrls.size(); i++) {
                if (WallpaperManager.getInstance().isCached(imageUrls.get(i))) {
                    ImageLoader.getInstance().displayImage(imageUrls.get(i), imageViews.get(i), displayOptions);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Selecting a page loads its image only when it is not cached, since cached pages were
        // already filled in loadPreviews. pageLoadListener hides the progress bar when the load
        // completes.
        if (!WallpaperManager.getInstance().isCached(imageUrls.get(position))) {
            ImageLoader.getInstance().displayImage(imageUrls.get(position), imageViews.get(position),
                    displayOptions, pageLoadListener, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    int percentage = current * 100 / total;
                    progressBar.setProgress(percentage);
                }
            });
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Fades the guide arrow over 300 ms on the first drag; later drags do nothing because
        // guideShown stays true.
        if (state == ViewPager.SCROLL_STATE_DRAGGING && !guideShown) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(guideArrow, View.ALPHA, 1.0f, 0.0f);
            objectAnimator.setDuration(300);
            objectAnimator.start();
            guideShown = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }


    class ThemePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page is identified by the layout that instantiateItem returns for it.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object != null) {
                container.removeView((View) object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call inflates a fresh wrapper layout and moves the stored ImageView for that
            // position into it. If no view exists yet for the position, null is returned and
            // nothing is added to the container.
            ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_theme_pager_item, null);
            layout.setTag(position + "Layout");
            if (imageViews.size() <= position) {
                return null;
            } else {
                layout.addView(imageViews.get(position));

                // The first page also carries the theme's own frame layout
                if (position == 0) {
                    // getIdentifier returns 0 when no frame_theme_<name> layout exists. Inflating
                    // 0 throws Resources.NotFoundException, which is reported, and the screen
                    // closes with a toast.
                    int frameId = getResources().getIdentifier("frame_theme_" + themeName, "layout",
                            getPackageName());
                    try {
                        BaseThemeLayout frame = (BaseThemeLayout) ViewThemeActivity.this.getLayoutInflater().inflate(frameId, layout, false);
                        layout.addView(frame);
                        // Kept so the download and image listeners can apply typefaces and show or
                        // hide it. It starts hidden while either load is still running.
                        themeFrame = frame;
                        themeFrame.onThemeAdded();
                        if (isDownloading || isFirstImageLoading) {
                            themeFrame.setVisibility(View.GONE);
                        }
                    } catch (Resources.NotFoundException e) {
                        CrashReporter.getInstance().logException(e);
                        Toast.makeText(ViewThemeActivity.this, R.string.theme_load_failed, Toast.LENGTH_SHORT).show();
                        ViewThemeActivity.this.finish();
                    }
                }
                container.addView(layout);
            }

            return layout;
        }
    }

    private ImageView createPageImageView(int position) {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setTag(position);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a preview fades the toolbar and the apply bar out, or back in, over 300
                // ms. Only an alpha of exactly 1 or 0 starts a fade, so a tap during a running
                // fade is ignored.
                if (toolbar.getAlpha() == 1.0f) {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(toolbar, "alpha", 1.0f, 0.0f);
                    objectAnimator.setDuration(300);
                    objectAnimator.start();
                } else if (toolbar.getAlpha() == 0.0f) {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(toolbar, "alpha", 0.0f, 1.0f);
                    objectAnimator.setDuration(300);
                    objectAnimator.start();
                }

                if (applyContainer.getAlpha() == 1.0f) {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(applyContainer, "alpha", 1.0f, 0.0f);
                    objectAnimator.setDuration(300);
                    objectAnimator.start();
                } else if (applyContainer.getAlpha() == 0.0f) {
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(applyContainer, "alpha", 0.0f, 1.0f);
                    objectAnimator.setDuration(300);
                    objectAnimator.start();
                }
            }
        });
        return imageView;
    }

    private Runnable applyTask = new Runnable() {
        @Override
        public void run() {
            // Makes the previewed theme current in both SyncThemeManager and ThemeManager and
            // returns RESULT_OK. applied is set before finish() so the back event is skipped. The
            // analytics calls after finish() still run, because finish() does not end this method.
            ThemeInfo themeInfo = SyncThemeManager.getInstance().findThemeById(themeName);
            SyncThemeManager.getInstance().setCurrentThemeInfo(themeInfo);
            ThemeManager.getInstance().setCurrentTheme(themeInfo);
            ViewThemeActivity.this.setResult(RESULT_OK);
            applied = true;

            ViewThemeActivity.this.finish();

            DataSyncClient.getInstance().recordGAEvent(324, "Theme_Detail_Apply_BtnClicked", "Result", themeName);
            List<String> stringList = new ArrayList<>();
            stringList.add("FROM");
            stringList.add(fromSource);
            stringList.add("Result");
            stringList.add("Success");
            stringList.add("Result2");
            stringList.add(themeName);
            EventLogger.logEvent("Theme_Detail_Apply_BtnClicked", stringList);
            GoogleAnalyticsUtils.trackEvent(324, stringList);
        }
    };

    private SyncThemeManager.ThemeDownLoaderListener downloadListener = new SyncThemeManager.ThemeDownLoaderListener() {
        @Override
        public void onDownloadSuccess() {
            // The frame is revealed here only if the first image has already finished; otherwise
            // onLoadingComplete does it. If the image finishes first, the reveal happens here when
            // the download succeeds; if the download succeeds first, it happens in
            // onLoadingComplete.
            isDownloading = false;
            if (themeFrame != null) {
                themeFrame.applyTypefaces();
            }
            if (!isFirstImageLoading) {
                progressBar.setVisibility(View.GONE);
                showGuideArrow();
                if (themeFrame != null) {
                    themeFrame.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onDownloadFailed() {
            Logger.e("download theme failed");
            // A failed download switches to the reload state, and downloadFailed stops the apply
            // button from being enabled.
            downloadFailed = true;
            isDownloading = false;
            showLoadFailed();
        }
    };

    private ImageLoadingListener pageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Hides the progress bar that onPageSelected showed, once the page's image is
            // complete.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    private ImageLoadingListener firstImageListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            // A first image whose disk cache file fails FileUtils.isFileNonEmpty will come from
            // the network, so its URI is recorded for the load-result event.
            isFirstImageLoading = true;
            File cacheFile = ImageLoader.getInstance().getDiscCache().get(imageUri);
            if (!FileUtils.isFileNonEmpty(cacheFile)) {
                loadingImageUrls.add(imageUri);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // The first image is required, so its failure shows the reload state even if the
            // resource download succeeded.
            isFirstImageLoading = false;
            Logger.e("download firstImage failed");
            showLoadFailed();

            if (loadingImageUrls.contains(imageUri)) {
                loadingImageUrls.remove(imageUri);
                DataSyncClient.getInstance().recordGAEvent(322, "Theme_Detail_LoadResult", "Result", "Fail");
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Setting a null bitmap first detaches the unusable one from the view. The retry uses
            // this listener but default display options and no progress callback, and the first
            // attempt is reported as a failure.
            if (loadedImage == null || loadedImage.isRecycled()) {
                // The bitmap is unusable: drop the memory cache and load again
                Logger.e("ViewThemeActivity Bitmap's recycled onLoadingComplete" + loadedImage);
                ImageView imageView = (ImageView) view;
                imageView.setImageBitmap(null);
                ImageLoader.getInstance().getMemoryCache().clear();
                ImageLoader.getInstance().displayImage(imageUri, imageView, this);
                if (loadingImageUrls.contains(imageUri)) {
                    loadingImageUrls.remove(imageUri);
                    DataSyncClient.getInstance().recordGAEvent(322, "Theme_Detail_LoadResult", "Result", "Fail");
                }
                return;
            }

            // The reveal happens here only when the resource download is not running.
            isFirstImageLoading = false;
            if (!isDownloading) {
                progressBar.setVisibility(View.GONE);
                showGuideArrow();
                if (themeFrame != null) {
                    themeFrame.setVisibility(View.VISIBLE);
                }
            }

            // The button is enabled only when no download failure was reported and the theme is
            // not already current. When the screen locker is inactive, the enable dialog is given
            // applyTask instead of it running directly.
            if (!downloadFailed && (SyncThemeManager.getInstance().getCurrentThemeInfo() == null
                    || !SyncThemeManager.getInstance().getCurrentThemeInfo().getName().equals(themeName))) {
                applyButton.setClickable(true);
                applyButton.setTextColor(0xffffffff);
                applyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (LockScreenPrefs.isScreenLockerActive()) {
                            applyTask.run();
                        } else {
                            LockerEnableDialog.showEnableDialogWithToast(ViewThemeActivity.this, applyTask, false).show();
                        }
                    }
                });
            }

            if (loadingImageUrls.contains(imageUri)) {
                loadingImageUrls.remove(imageUri);
                DataSyncClient.getInstance().recordGAEvent(322, "Theme_Detail_LoadResult", "Result", "Success");
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            // A cancelled first image clears its flag, so a later download success can reveal the
            // frame.
            isFirstImageLoading = false;
        }
    };

    private void showLoadFailed() {
        // This failure state is shared by an empty URL list, a failed download and a failed first
        // image. The URL list is emptied so that the next loadPreviews refills it rather than
        // appending to stale entries.
        viewPager.setVisibility(View.GONE);
        reloadImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (themeFrame != null) {
            themeFrame.setVisibility(View.GONE);
        }
        imageUrls.clear();
        applyButton.setClickable(false);
        applyButton.setTextColor(0xFF999999);
    }

    private void showGuideArrow() {
        // The arrow is shown once across app runs, because the preference is marked right after
        // the animation starts.
        if (!LockScreenPrefs.isThemeArrowShown()) {
            guideArrow.setVisibility(View.VISIBLE);
            guideArrow.startGuideAnimation();
            LockScreenPrefs.markThemeArrowShown();
        }
    }
}
