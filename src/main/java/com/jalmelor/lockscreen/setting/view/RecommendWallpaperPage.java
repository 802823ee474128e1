/*
 * Shows the mixed recommended wallpaper list in a three-column grid, where one item type takes a
 * full-width row and featured groups are passed to the adapter. The grid stays hidden behind a
 * loading view until the first images arrive. Up to six leading thumbnails are preloaded through
 * the image loader. A counter of pending loads, lowered by the loading listener, sends a LOAD_DONE
 * message that reveals the grid, and a delayed message after 30 seconds acts as a fallback. With
 * no network the page shows a no-network view and listens for connectivity broadcasts, restarting
 * the preload when a connection appears.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.setting.WallpaperGroup;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.setting.WallpaperManager;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.jalmelor.lockscreen.view.GridSpacingDecoration;
import com.tormerio.commons.log.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendWallpaperPage extends RelativeLayout {
    /**
     * Static, so every instance shares one list, and each constructor replaces it with a new empty
     * list. reloadWallpapers clears and refills it in place, so the adapter's reference stays
     * current.
     */
    private static List<WallpaperInfo> wallpapers;

    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;
    private List<WallpaperGroup> promotedItems;
    private View loadingView;
    private View noNetworkView;
    private BroadcastReceiver networkReceiver;

    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        // Each completed load lowers pendingLoads, and reaching exactly zero sends LOAD_DONE.
        // After the handler resets the counter to zero, later completions take it below zero, so
        // no second message follows. A completed load of the promoted image lowers the counter
        // too.
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Logger.log("onLoadingComplete == " + loaded + "  url == " + imageUri + "  LOAD_DONE  last:" + pendingLoads);
            if (!loaded)
                loaded = true;
            pendingLoads--;
            if (pendingLoads == 0)
                handler.sendEmptyMessage(LOAD_DONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    private static final int LOAD_DONE = 1000;
    /**
     * Number of image completions still awaited before the grid is shown. It is written by
     * updateLoadingState, the network receiver, the loading listener and the handler.
     */
    private int pendingLoads = 0;
    /**
     * Only logged. It is set false while offline and true once loading starts or an image
     * completes.
     */
    private boolean loaded = true;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_DONE) {
                Logger.log("LOAD_DONE");
                // Clears any pending fallback or repeated LOAD_DONE, so the reveal does not run
                // again.
                removeMessages(LOAD_DONE);
                recyclerView.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                pendingLoads = 0;
            }
        }
    };

    public RecommendWallpaperPage(Context context) {
        this(context, null);
        wallpapers = new ArrayList<>();
    }

    public RecommendWallpaperPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        wallpapers = new ArrayList<>();
    }

    private void reloadWallpapers() {
        wallpapers.clear();
        wallpapers.addAll(WallpaperManager.getInstance().getMixedWallpapers());
    }

    /**
     * Refills the shared list and redraws; it does not run the loading state again.
     */
    public void refresh() {
        reloadWallpapers();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (RecyclerView) findViewById(R.id.wallpaper_list);
        adapter = new WallpaperAdapter(getContext());
        recyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 10000 fill all three columns, and every other item takes one
                // cell.
                switch (recyclerView.getAdapter().getItemViewType(position)) {
                    case 10000:
                        return 3;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new GridSpacingDecoration(DisplayUtils.dpToPx(getContext(), 2.0F)));

        noNetworkView = findViewById(R.id.no_network_info);
        loadingView = findViewById(R.id.loading);

        Typeface typeface = SystemUtils.loadFont("fonts/AvenirNext-Light.ttf");
        ((TextView) findViewById(R.id.no_network_text)).setTypeface(typeface);

        // The list is filled before updateLoadingState so the preload sees the items.
        // promotedItems is still null at that point, so this first preload does not fetch the
        // promoted image.
        wallpapers.addAll(WallpaperManager.getInstance().getMixedWallpapers());

        updateLoadingState();

        promotedItems = WallpaperManager.getInstance().getFeatures();
        adapter.setFeatures(promotedItems);
        adapter.setItems(wallpapers);
        // The listener given to the adapter is the same one that counts pending loads.
        adapter.setImageLoadingListener(imageLoadingListener);
    }

    public void updateLoadingState() {
        // The grid may appear while three of the uncached leading thumbnails are still loading.
        // With six uncached, pendingLoads is 3 and three completions reveal the grid. With three
        // or fewer uncached, the value is zero or negative and the grid shows at once.
        pendingLoads = loadImagesAndCountPending() - 3;
        if (pendingLoads > 0) {
            recyclerView.setVisibility(GONE);
            if (SystemUtils.isAnyNetworkConnected()) {
                // send msg with maximum waiting time
                loaded = true;
                loadingView.setVisibility(VISIBLE);
                // Reveals the grid after 30 seconds even if the completions never bring the
                // counter to zero.
                handler.sendEmptyMessageDelayed(LOAD_DONE, 30000);
            } else {
                loaded = false;
                noNetworkView.setVisibility(VISIBLE);
                // The grid stays hidden and the no-network view stays up until the receiver sees a
                // connection.
                registerNetworkReceiver();
            }
        } else
            handler.sendEmptyMessage(LOAD_DONE);
    }

    private void registerNetworkReceiver() {
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A connection counts when either the mobile or the Wi-Fi network reports
                // connected. Other broadcasts are only logged.
                ConnectivityManager conn = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean anyConnected = (mobNetInfo != null && mobNetInfo.isConnected())
                        || (wifiNetInfo != null && wifiNetInfo.isConnected());
                if (!anyConnected) {
                    Logger.log("onReceive net unConnect");
                } else {
                    Logger.log("onReceive net connect");
                    loaded = true;
                    loadingView.setVisibility(VISIBLE);
                    noNetworkView.setVisibility(GONE);
                    // Repeats the preload with the same minus-three threshold as
                    // updateLoadingState.
                    pendingLoads = loadImagesAndCountPending() - 3;
                    Logger.log("LOAD_DONE  isLoading == " + pendingLoads);
                    if (pendingLoads > 0) {
                        handler.sendEmptyMessageDelayed(LOAD_DONE, 30 * 1000);
                    } else {
                        handler.sendEmptyMessage(LOAD_DONE);
                    }
                    // The receiver unregisters itself after the first connected broadcast, so the
                    // preload restarts only once per registration.
                    if (networkReceiver != null) {
                        getContext().unregisterReceiver(networkReceiver);
                        networkReceiver = null;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().registerReceiver(networkReceiver, filter);
    }

    private int loadImagesAndCountPending() {
        if (wallpapers == null) {
            reloadWallpapers();
        }
        // Only the first six items are checked, and each cached one lowers the count. Six items
        // with two cached return 4 and start four loads.
        int count = Math.min(6, wallpapers.size());
        int pending = count;
        for (int i = 0; i < count; i++) {
            WallpaperInfo wallpaperInfo = wallpapers.get(i);
            if (!WallpaperManager.getInstance().isCached(wallpaperInfo.getUrl())) {
                ImageLoader.getInstance().loadImage(wallpaperInfo.getUrl(), WallpaperManager.getInstance().getDisplayOptions(), imageLoadingListener);
            } else
                pending--;
        }
        // The promoted image is loaded but is not counted in the returned value.
        if (promotedItems != null && promotedItems.size() > 0) {
            ImageLoader.getInstance().loadImage(promotedItems.get(0).getImageUrl(), WallpaperManager.getInstance().getDisplayOptions(), imageLoadingListener);
        }
        return pending;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers the receiver again after a detach if the page still shows the no-network
        // state.
        if (networkReceiver == null && noNetworkView.getVisibility() == VISIBLE) {
            registerNetworkReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered here so the receiver does not outlive the view's attachment to its window.
        if (networkReceiver != null) {
            getContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
        super.onDetachedFromWindow();
    }

    public void setOnImageClickListener(ItemEventListener listener) {
        adapter.setItemListener(listener);
    }

    /**
     * Logs the tapped item's name as alternating keys and values: FROM, Recommended, Result, then
     * the name. The position indexes the shared list directly.
     */
    public void onThumbnailClicked(int position) {
        WallpaperInfo info = wallpapers.get(position);
        List<String> valueList = new ArrayList<>();
        valueList.add("FROM");
        valueList.add("Recommended");
        valueList.add("Result");
        valueList.add(info.getName());
        EventLogger.logEvent("Wallpaper_Thumbnail_Clicked", valueList);
        GoogleAnalyticsUtils.trackEvent(401, valueList);
    }
}
