/*
 * Shows the daily wallpaper list in a two-column grid, optionally topped by a full-width guide
 * header whose switch turns on the daily wallpaper changer, and keeps the grid behind a loading or
 * offline view until enough thumbnails are ready. Up to six uncached thumbnails are preloaded, the
 * shared image listener decrements pendingImageCount and posts MSG_LOAD_DONE at zero, and a
 * 30-second delayed message reveals the grid anyway. When started offline, a connectivity receiver
 * retries the preload on reconnection and then unregisters itself. Item clicks go to a listener
 * supplied through setOnImageClickListener, and onThumbnailClicked only logs analytics.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.lockscreen.DailyWallpaperReceiver;
import com.jalmelor.lockscreen.setting.TouchHighlightListener;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.setting.WallpaperManager;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.LockScreenPrefs;
import com.jalmelor.lockscreen.util.ResultReporter;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.jalmelor.lockscreen.view.GridSpacingDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

public class DailyWallpaperPage extends RelativeLayout {
    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;
    /**
     * Guide header inflated once in createHeader, then added to or removed from the adapter by
     * updateHeaderVisibility and the switch listener.
     */
    private View headerView;

    private View noNetworkView;
    private View loadingView;

    /**
     * Non-null only while registered; the null checks in attach, detach and the receiver keep it
     * registered at most once.
     */
    private BroadcastReceiver networkReceiver;

    /**
     * Besides counting down pendingImageCount, it tints the item_daily sibling of each loaded
     * image with the bitmap scaled to a single pixel, which gives one blended colour of the image.
     * Errors while tinting are printed and swallowed so the countdown still runs.
     */
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            com.tormerio.commons.log.Logger.debug("onLoadingComplete" + " == " + imagesLoaded + "  url == " + imageUri
                    + "  LOAD_DONE  last:" + pendingImageCount);
            if (!imagesLoaded) {
                imagesLoaded = true;
            }

            try{
                if (view != null && view.getParent() != null) {
                    View daily = ((ViewGroup) view.getParent()).findViewById(R.id.item_daily);
                    if (daily != null) {
                        daily.setVisibility(VISIBLE);
                        daily.setBackgroundColor(Bitmap.createScaledBitmap(loadedImage,1, 1,true).getPixel(0, 0));
                    } else {
                        com.tormerio.commons.log.Logger.error("daily == null");
                    }
                } else {
                    com.tormerio.commons.log.Logger.error("getParent == null");
                }
            } catch ( Exception e) {
                e.printStackTrace();
            }

            // Reaching exactly zero posts MSG_LOAD_DONE. Failed or cancelled loads never count
            // down, which leaves the 30-second fallback to reveal the grid.
            pendingImageCount--;

            if (pendingImageCount == 0) {
                loadHandler.sendEmptyMessage(MSG_LOAD_DONE);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    private static final int MSG_LOAD_DONE = 1000;
    /**
     * Handling MSG_LOAD_DONE clears any other queued MSG_LOAD_DONE, so the countdown and the
     * 30-second timeout cancel each other, whichever arrives first.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOAD_DONE) {
                com.tormerio.commons.log.Logger.debug("LOAD_DONE");
                removeMessages(MSG_LOAD_DONE);

                recyclerView.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                pendingImageCount = 0;
            }
        }
    };
    private int pendingImageCount = 0;
    /**
     * Set false only when the first preload finds no network, and true again on reconnection or
     * any completed load.
     */
    private boolean imagesLoaded = true;

    /**
     * The same list instance is handed to the adapter and later cleared and refilled in place by
     * loadWallpapers; adapter positions index into it.
     */
    private List<WallpaperInfo> wallpapers = new ArrayList<>();

    public DailyWallpaperPage(Context context) {
        this(context, null);
    }

    public DailyWallpaperPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void loadWallpapers() {
        wallpapers.clear();
        wallpapers.addAll(WallpaperManager.getInstance().getDailyWallpapers());
    }

    /**
     * Reloads the daily wallpapers into the same list and tells the adapter its data changed.
     */
    public void refresh() {
        loadWallpapers();
        adapter.notifyDataSetChanged();
    }

    /**
     * Builds the grid, adapter and header before looking up the loading and offline views that
     * updateLoadingState needs. The image listener is attached to the adapter only after the
     * preload has already started with it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        recyclerView = (RecyclerView) findViewById(R.id.wallpaper_list);

        adapter = new WallpaperAdapter(getContext());
        recyclerView.setAdapter(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        // Items of view type 10000 take both columns of a row; every other type takes one.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int itemType = recyclerView.getAdapter().getItemViewType(position);
                switch (itemType) {
                    case 10000:
                        return 2;
                    default:
                        return 1;
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridSpacingDecoration(DisplayUtils.dpToPx(getContext(), 4.0f)));

        wallpapers.addAll(WallpaperManager.getInstance().getDailyWallpapers());
        adapter.setItems(wallpapers);

        createHeader();

        noNetworkView = findViewById(R.id.no_network_info);
        loadingView = findViewById(R.id.loading);

        TextView tv = (TextView) findViewById(R.id.no_network_text);
        tv.setTypeface(SystemUtils.loadFont("fonts/AvenirNext-Light.ttf"));

        updateLoadingState();

        adapter.setImageLoadingListener(imageLoadingListener);
    }

    /**
     * Shows the guide header only while the daily wallpaper type is 2, the guide is not marked
     * shown, and it has been shown fewer than three times. Each addition raises the counter and
     * reports result 516. If the type moves away from 2 while the header is present, the header is
     * removed and the guide is marked shown for good.
     */
    public void updateHeaderVisibility() {
        if (LockScreenPrefs.getDailyWallpaperType() == 2
                && !LockScreenPrefs.isDailyWallpaperSettingGuideShown()
                && LockScreenPrefs.getDailyWallpaperSettingGuideCount() < 3) {
            if (!adapter.hasHeaderView()) {
                LockScreenPrefs.incrementDailyWallpaperSettingGuideCount();

                ResultReporter.report(516, "", true);

                adapter.setHeaderView(headerView);
                // Scrolls to the top so the newly added header is visible.
                recyclerView.scrollToPosition(0);
            }
        } else if (adapter.hasHeaderView() && LockScreenPrefs.getDailyWallpaperType() != 2) {
            adapter.removeHeaderView();
            LockScreenPrefs.markDailyWallpaperSettingGuideShown();
        }
    }

    private void createHeader() {
        // Inflated with this view as parent only for layout parameters; attachToRoot is false
        // because the adapter places the header.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_dailywallpaper_header, this, false);

        View cv = headerView.findViewById(R.id.item_cover);

        // Touches on the header and on the switch both drive the same cover highlight.
        headerView.setOnTouchListener(new TouchHighlightListener(cv,
                getContext().getResources().getColor(R.color.wallpaper_item_cover),
                getContext().getResources().getColor(R.color.wallpaper_item_cover_dark)));

        final SwitchCompat dailyWallpaperSwitch = (SwitchCompat) headerView.findViewById(R.id.enable_daily_wallpaper_button);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Drop the switch background on pre-Lollipop devices
            dailyWallpaperSwitch.setBackgroundDrawable(null);
        }
        // Any change of the switch, on or off, sets the daily wallpaper type to 1, schedules the
        // daily alarm, marks the guide shown, removes the header and logs the choice.
        dailyWallpaperSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                LockScreenPrefs.setDailyWallpaperType(1);
                DailyWallpaperReceiver.scheduleDailyAlarm(-2L);

                LockScreenPrefs.markDailyWallpaperSettingGuideShown();

                adapter.removeHeaderView();

                List<String> params = new ArrayList<>();
                params.add("From");
                params.add("WallpaperDaily");
                params.add("Result");
                params.add("daily_wallpaper_type_wifi_only");
                EventLogger.logEvent("Setting_Wallpaper_DailyChanger_Clicked", params);
                GoogleAnalyticsUtils.trackEvent(311, params);
            }
        });

        dailyWallpaperSwitch.setOnTouchListener(new TouchHighlightListener(cv,
                getContext().getResources().getColor(R.color.wallpaper_item_cover),
                getContext().getResources().getColor(R.color.wallpaper_item_cover_dark)));

        headerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = !dailyWallpaperSwitch.isChecked();
                // Toggling from a header click fires the same change listener as touching the
                // switch itself.
                dailyWallpaperSwitch.setChecked(isChecked);
            }
        });
    }

    /**
     * Subtracts 3 from the preload count, so the grid waits only for uncached thumbnails beyond
     * three; with five uncached, 2 completions reveal it. At zero or below the grid shows at once.
     * Otherwise the loading view and a 30-second fallback are shown when online, or the offline
     * view and a connectivity receiver when not.
     */
    private void updateLoadingState() {
        pendingImageCount = preloadThumbnails()-3;

        if (pendingImageCount > 0) {
            recyclerView.setVisibility(GONE);

            if (SystemUtils.isAnyNetworkConnected()) {
                imagesLoaded = true;
                loadingView.setVisibility(VISIBLE);
                loadHandler.sendEmptyMessageDelayed(MSG_LOAD_DONE, 30*1000);
            } else {
                imagesLoaded = false;
                noNetworkView.setVisibility(VISIBLE);
                registerNetworkReceiver();
            }
        } else {
            loadHandler.sendEmptyMessage(MSG_LOAD_DONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-registers the receiver on reattach while the offline view is still up, because
        // detaching dropped it.
        if (networkReceiver == null && noNetworkView.getVisibility() == VISIBLE) {
            registerNetworkReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering is wrapped so that an exception from the Context does not interrupt
        // detaching, and the reference is cleared either way.
        if (networkReceiver != null) {
            try {
                getContext().unregisterReceiver(networkReceiver);
            } catch (Exception e) {

            }
            networkReceiver = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Each connectivity broadcast checks mobile and Wi-Fi and only logs while both are down. On
     * the first connected broadcast it shows the loading view, reruns the preload with the same
     * minus-three rule and unregisters itself so the preload is not repeated.
     */
    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager localConnectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobileInfo = localConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo = localConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                boolean isNetworkConnected = (mobileInfo != null && mobileInfo.isConnected()) || (wifiInfo != null && wifiInfo.isConnected());

                if (isNetworkConnected) {
                    com.tormerio.commons.log.Logger.debug("onReceive net connect");
                    imagesLoaded = true;

                    loadingView.setVisibility(VISIBLE);
                    noNetworkView.setVisibility(GONE);

                    pendingImageCount = preloadThumbnails()-3;

                    com.tormerio.commons.log.Logger.debug("LOAD_DONE  isLoading == "+pendingImageCount);
                    if (pendingImageCount > 0) {
                        loadHandler.sendEmptyMessageDelayed(MSG_LOAD_DONE, 30*1000);
                    } else {
                        loadHandler.sendEmptyMessage(MSG_LOAD_DONE);
                    }

                    if (networkReceiver != null) {
                        try {
                            getContext().unregisterReceiver(networkReceiver);
                        }catch (Exception e){

                        }
                        networkReceiver = null;
                    }
                } else {
                    com.tormerio.commons.log.Logger.debug("onReceive net unConnect");
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(networkReceiver, filter);
    }

    /**
     * Checks up to the first six wallpapers and starts an ImageLoader load, reporting to the
     * shared listener, for each thumbnail WallpaperManager has not cached; it returns the number
     * started. Ten wallpapers with two of the first six cached return 4.
     */
    private int preloadThumbnails() {
        if (wallpapers == null) {
            loadWallpapers();
        }

        int count = 6;
        int number = wallpapers.size() < count ? wallpapers.size() : count;
        int newPendingImageCount = number;

        int i = 0;
        while ( i < number) {
            WallpaperInfo info = wallpapers.get(i);
            if (WallpaperManager.getInstance().isCached(info.getThumbnail())) {
                newPendingImageCount--;
            } else {
                ImageLoader.getInstance().loadImage(info.getThumbnail(), WallpaperManager.getInstance().getDisplayOptions(), imageLoadingListener);

            }
            i++;
        }
        return newPendingImageCount;
    }

    /**
     * The supplied listener receives the adapter's item clicks.
     */
    public void setOnImageClickListener(ItemEventListener listener) {
        adapter.setItemListener(listener);
    }

    /**
     * Only logs which wallpaper was clicked; position indexes the wallpapers list directly.
     */
    public void onThumbnailClicked(int position) {
        WallpaperInfo wallpaperInfo = wallpapers.get(position);

        List<String> params = new ArrayList<>();
        params.add("FROM");
        params.add("Daily");
        params.add("Result");
        params.add(wallpaperInfo.getName());
        EventLogger.logEvent("Wallpaper_Thumbnail_Clicked", params);
        GoogleAnalyticsUtils.trackEvent(401, params);
    }
}
