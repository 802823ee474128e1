/*
 * Shows a two-column grid of wallpaper categories and opens a feature screen for the tapped
 * category, keeping the grid behind a loading or offline view until enough thumbnails are ready.
 * After inflation it fetches the category list from WallpaperManager, starts loading the first few
 * uncached thumbnails and records how many must finish. The shared image listener counts down and,
 * at zero, posts MSG_LOAD_DONE to the handler, which reveals the grid; a 30-second delayed
 * MSG_LOAD_DONE reveals it regardless. When offline at start, a connectivity receiver retries the
 * preload once mobile or Wi-Fi connects and then unregisters itself; detaching from the window
 * also unregisters it.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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

import com.jalmelor.lockscreen.setting.WallpaperFeatureActivity;
import com.jalmelor.lockscreen.setting.WallpaperGroup;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.setting.WallpaperManager;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.util.SystemUtils;
import com.jalmelor.lockscreen.view.GridSpacingDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryWallpaperPage extends RelativeLayout {
    private RecyclerView recyclerView;
    private WallpaperAdapter adapter;

    private View noNetworkView;
    private View loadingView;

    /**
     * Filled from WallpaperManager in loadCategories and handed to the adapter; click positions
     * from the adapter are used directly as indexes into this list.
     */
    private List<WallpaperGroup> categories;
    /**
     * Non-null only while registered; the null checks in attach, detach and the receiver itself
     * keep it registered at most once and avoid unregistering it twice.
     */
    private BroadcastReceiver networkReceiver;

    /**
     * Shared by preloadThumbnails and the adapter. Each completed load decrements
     * pendingImageCount, and the load that brings it exactly to zero posts MSG_LOAD_DONE; failed
     * or cancelled loads do not count down, so the 30-second fallback message then reveals the
     * grid.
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
            if (!imagesLoaded) {
                imagesLoaded = true;
            }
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
     * Created with no Looper argument, so it runs on the thread that built the view. Handling
     * MSG_LOAD_DONE removes any other queued MSG_LOAD_DONE, so whichever of the countdown or the
     * 30-second timeout arrives first cancels the other, and the count is reset to zero.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_LOAD_DONE) {
                removeMessages(MSG_LOAD_DONE);

                recyclerView.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                pendingImageCount = 0;
            }
        }
    };
    /**
     * Thumbnail loads still awaited before the grid is shown; set by updateLoadingState and the
     * network receiver, decremented by the image listener.
     */
    private int pendingImageCount = 0;

    /**
     * Set false only when the first preload finds no network, and set true again when a connection
     * is seen or any thumbnail load completes.
     */
    private boolean imagesLoaded = true;

    public CategoryWallpaperPage(Context context) {
        this(context, null);
    }

    public CategoryWallpaperPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * The views must be looked up before updateLoadingState, which toggles their visibility, and
     * categories must be loaded before the adapter receives them.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        noNetworkView = findViewById(R.id.no_network_info);
        loadingView = findViewById(R.id.loading);

        recyclerView = (RecyclerView) findViewById(R.id.category_wallpaper_list);
        adapter = new WallpaperAdapter(getContext());
        adapter.setScale(0.67f);

        // Two columns with 4 dp spacing between cells; fixed size tells the RecyclerView its own
        // size does not depend on adapter content.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.addItemDecoration(new GridSpacingDecoration(DisplayUtils.dpToPx(getContext(), 4.0f)));
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);

        loadCategories();
        updateLoadingState();
        adapter.setItems(categories);
        adapter.setImageLoadingListener(imageLoadingListener);

        // Clicks open WallpaperFeatureActivity for the category at that position.
        // FLAG_ACTIVITY_NEW_TASK is set because getContext() need not be an Activity, and the same
        // name/value list goes to both analytics calls.
        adapter.setItemListener(new ItemEventListener() {
            @Override
            public void onItemClick(int position, boolean isHeader) {
                Intent i = new Intent(getContext(), WallpaperFeatureActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("category", categories.get(position).getName());

                List<String> flurryParams = new ArrayList<>();
                flurryParams.add("Result");
                flurryParams.add(categories.get(position).getName());
                EventLogger.logEvent("Wallpaper_Category_Type_Clicked", flurryParams);
                GoogleAnalyticsUtils.trackEvent(400, flurryParams);
                getContext().startActivity(i);
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });

        TextView noNetworkText = (TextView) findViewById(R.id.no_network_text);
        noNetworkText.setTypeface(SystemUtils.loadFont("fonts/AvenirNext-Light.ttf"));
    }

    private void loadCategories() {
        categories = WallpaperManager.getInstance().getCategories();
    }

    /**
     * The preload count is reduced by 3, so the grid waits only for uncached thumbnails beyond
     * three. For example, with six categories and five uncached, 5 - 3 = 2 completions reveal it.
     * At zero or below the grid shows at once. Otherwise the loading view and a 30-second fallback
     * are shown when online, or the offline view and a connectivity receiver when not.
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

    /**
     * Each connectivity broadcast checks mobile and Wi-Fi and does nothing while both are down.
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
                        imagesLoaded = true;

                        loadingView.setVisibility(VISIBLE);
                        noNetworkView.setVisibility(GONE);

                        // Retry the thumbnails that could not load while offline
                        pendingImageCount = preloadThumbnails()-3;
                        // Uses the same rule as updateLoadingState: more than three uncached
                        // thumbnails wait on the listener with a 30-second fallback, otherwise the
                        // grid is shown now.
                        if (pendingImageCount > 0) {
                            loadHandler.sendEmptyMessageDelayed(MSG_LOAD_DONE, 30*1000);
                        } else {
                            loadHandler.sendEmptyMessage(MSG_LOAD_DONE);
                        }

                        // The receiver unregisters itself after the first connected broadcast so
                        // the preload is not repeated on later connectivity changes.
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

    /**
     * Re-registers the receiver when the view is reattached while still showing the offline view,
     * since detaching dropped it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (networkReceiver == null && noNetworkView != null && noNetworkView.getVisibility() == VISIBLE) {
            registerNetworkReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (networkReceiver != null) {
            getContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        }
    }

    /**
     * Checks up to the first six categories and starts an ImageLoader load, reporting to the
     * shared listener, for each thumbnail WallpaperManager has not cached; it returns how many
     * were started. For ten categories with two of the first six cached, four loads start and 4 is
     * returned.
     */
    private int preloadThumbnails() {
        if (categories == null) {
            loadCategories();
        }

        int count = 6;
        int number = categories.size() < count ? categories.size() : count;
        int newPendingImageCount = number;

        int i = 0;
        while ( i < number) {
            WallpaperInfo info = categories.get(i);
            if (WallpaperManager.getInstance().isCached(info.getThumbnail())) {
                newPendingImageCount--;
            } else {
                ImageLoader.getInstance().loadImage(info.getThumbnail(), WallpaperManager.getInstance().getDisplayOptions(), imageLoadingListener);

            }
            i++;
        }

        return newPendingImageCount;
    }
}
