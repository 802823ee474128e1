/*
 * Shows the synced theme catalog as a two-column grid and forwards taps to a listener. The themes
 * are copied from SyncThemeManager once, when the layout inflates. If no network is up at that
 * point, a placeholder replaces the grid, and a connectivity receiver swaps them back on the first
 * connected broadcast. An image-loading listener and a scroll listener log analytics: whether
 * uncached thumbnails loaded or failed, and which way the list was scrolled. The owner should call
 * unregisterNetworkReceiver when the view goes away, because the receiver otherwise stays
 * registered until a connection appears.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jalmelor.lockscreen.theme.SyncThemeManager;
import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.util.FileUtils;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.jalmelor.lockscreen.view.GridSpacingDecoration;
import com.tormerio.commons.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeFrame extends LinearLayout {
    public static int requestCode = 501;
    /**
     * Snapshot of the manager's theme list taken in onFinishInflate; click positions index into
     * it, so it must stay in the order the adapter shows.
     */
    private List<ThemeInfo> themes = new ArrayList<>();
    private RecyclerView themeList;
    private WallpaperAdapter themeAdapter;
    private ThemeClickListener themeClickListener;
    private BroadcastReceiver networkReceiver;
    private View noNetworkView;
    /**
     * Holds URIs whose image was not yet on disk when loading began. Only these produce a
     * load-result event, so thumbnails served from the disk cache are not counted. It is created
     * in onFinishInflate, before the adapter can start any load.
     */
    private List<String> loadingUrls;
    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            File file = ImageLoader.getInstance().getDiscCache().get(imageUri);
            // A URI is tracked only when its cached file is missing or empty according to
            // FileUtils.isFileNonEmpty, and only once even if several views request it.
            if (!FileUtils.isFileNonEmpty(file) && !loadingUrls.contains(imageUri)) {
                loadingUrls.add(imageUri);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Removing the URI means each tracked load is reported at most once, whichever of fail
            // or complete arrives.
            if (loadingUrls.contains(imageUri)) {
                loadingUrls.remove(imageUri);
                List<String> flurryDataList = new ArrayList<>();
                flurryDataList.add("Result");
                flurryDataList.add("Fail");
                EventLogger.logEvent("Theme_List_LoadResult", flurryDataList);
                GoogleAnalyticsUtils.trackEvent(318, flurryDataList);
            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadingUrls.contains(imageUri)) {
                loadingUrls.remove(imageUri);
                List<String> flurryDataList = new ArrayList<>();
                flurryDataList.add("Result");
                flurryDataList.add("Success");
                EventLogger.logEvent("Theme_List_LoadResult", flurryDataList);
                GoogleAnalyticsUtils.trackEvent(318, flurryDataList);
            }
        }

        // A cancelled load stays in loadingUrls, so a later load of the same URI still reports its
        // result.
        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    public ThemeFrame(Context context) {
        super(context);
    }

    public ThemeFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        loadingUrls = new ArrayList<>();
        themes.clear();
        themes.addAll(SyncThemeManager.getInstance().getThemeInfos());
        this.themeList = (RecyclerView) this.findViewById(R.id.theme_list);
        themeAdapter = new WallpaperAdapter(getContext());
        themeAdapter.setScale((float) 16 / 9);
        themeAdapter.setItems(themes);
        // The 4 dp item spacing is converted to pixels for the current screen density.
        themeList.addItemDecoration(new GridSpacingDecoration(DisplayUtils.dpToPx(getContext(), 4.0F)));
        themeList.setLayoutManager(new GridLayoutManager(getContext(), 2));
        themeList.setAdapter(themeAdapter);
        noNetworkView = findViewById(R.id.no_network_info);

        // The receiver is registered only in this case, so when a network is present at inflate no
        // connectivity broadcast is ever handled.
        if (!SystemUtils.isAnyNetworkConnected()) {
            noNetworkView.setVisibility(View.VISIBLE);
            themeList.setVisibility(View.GONE);
            registerNetworkReceiver();
        }

        themeAdapter.setItemListener(new ItemEventListener() {
            @Override
            public boolean onItemLongClick(int id) {
                return false;
            }

            @Override
            public void onItemClick(int id, boolean longClick) {
                // The adapter id is used as an index into themes; with no listener set, taps do
                // nothing.
                if (themeClickListener != null) {
                    themeClickListener.onThemeClick(themes.get(id));
                }
            }
        });

        themeAdapter.setImageLoadingListener(imageLoadingListener);
        themeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Anchor state: the first visible item and its top edge, captured when scrolling
            // starts from rest.
            private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
            private int anchorPosition = -1;
            private int anchorTop = 0;

            // Reports the slide direction once scrolling comes to rest
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Only the move out of idle records the anchor. A later change such as dragging to
                // settling leaves scrollState non-idle and matches neither branch, so the anchor
                // stays where the gesture began.
                if (newState != RecyclerView.SCROLL_STATE_IDLE && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    anchorPosition = gridLayoutManager.findFirstVisibleItemPosition();
                    anchorTop = gridLayoutManager.getChildAt(0).getTop();
                    scrollState = newState;
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE && scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    // The result is "Up" when the first visible item moved to an earlier position,
                    // or stayed the same with its top no higher than before; otherwise it is
                    // "Down". Example: with anchor item 4 at top -30, ending on item 2, or on item
                    // 4 at top -10, gives "Up"; ending on item 6, or on item 4 at top -50, gives
                    // "Down".
                    if (gridLayoutManager.findFirstVisibleItemPosition() <= anchorPosition && (gridLayoutManager.findFirstVisibleItemPosition() != anchorPosition ||
                            gridLayoutManager.getChildAt(0).getTop() >= anchorTop)) {
                        List<String> flurryDataList = new ArrayList<>();
                        flurryDataList.add("Result");
                        flurryDataList.add("Up");
                        EventLogger.logEvent("Theme_List_Slide", flurryDataList);
                        GoogleAnalyticsUtils.trackEvent(317, flurryDataList);
                    } else {
                        List<String> flurryDataList = new ArrayList<>();
                        flurryDataList.add("Result");
                        flurryDataList.add("Down");
                        EventLogger.logEvent("Theme_List_Slide", flurryDataList);
                        GoogleAnalyticsUtils.trackEvent(317, flurryDataList);
                    }
                    // The anchor is refreshed at rest so the next gesture is compared with this
                    // position.
                    anchorPosition = gridLayoutManager.findFirstVisibleItemPosition();
                    anchorTop = gridLayoutManager.getChildAt(0).getTop();
                    scrollState = newState;
                }
            }
        });
    }

    /**
     * Only redraws the grid; it does not reload themes from SyncThemeManager, so catalog changes
     * made after inflate do not appear.
     */
    public void refresh() {
        themeAdapter.notifyDataSetChanged();
    }

    public void setThemeClickListener(ThemeClickListener listener) {
        this.themeClickListener = listener;
    }

    private void registerNetworkReceiver() {
        this.networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Connected means a mobile or Wi-Fi network reports itself connected; other
                // network types do not count.
                ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean isConnect = false;
                if (gprs != null && gprs.isConnected()) isConnect = true;
                if (wifi != null && wifi.isConnected()) isConnect = true;

                if (!isConnect) {
                    Logger.debug("onReceive net unConnect");
                } else {
                    Logger.debug("onReceive net connect");
                    noNetworkView.setVisibility(View.GONE);
                    themeList.setVisibility(View.VISIBLE);
                    // The receiver unregisters itself after the first connected broadcast and
                    // clears the field, so a later unregisterNetworkReceiver call does nothing.
                    if (networkReceiver != null) {
                        getContext().unregisterReceiver(networkReceiver);
                        networkReceiver = null;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(networkReceiver, filter);
    }

    public void unregisterNetworkReceiver() {
        // The null check makes repeat calls, or calls when no receiver was registered, do nothing.
        if (networkReceiver != null) {
            getContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    public interface ThemeClickListener {
        void onThemeClick(ThemeInfo themeInfo);
    }
}
