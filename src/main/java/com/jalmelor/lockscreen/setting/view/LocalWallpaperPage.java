/*
 * Shows the user's locally stored wallpapers in a three-column grid whose first cell is an add
 * entry, and routes taps on it. The add cell opens the system image picker, other cells open
 * ViewWallpaperActivity, and a delete tap removes the image file. The list is rebuilt from the
 * WallpaperManager singleton when it reports a wallpaper set, and on refresh. It is always rebuilt
 * into the same list object the adapter was given, so a notify is enough to redraw. setActivity
 * must be called before any add or wallpaper tap.
 */
package com.jalmelor.lockscreen.setting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.jalmelor.lockscreen.setting.LocalActivity;
import com.jalmelor.lockscreen.setting.ViewWallpaperActivity;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.setting.WallpaperManager;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.jalmelor.lockscreen.view.GridSpacingDecoration;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalWallpaperPage extends RelativeLayout {
    private RecyclerView wallpaperList;
    private WallpaperAdapter adapter;
    private Activity activity;
    /**
     * Created once and after that only cleared and refilled, because the adapter keeps a reference
     * to this same list through setItems.
     */
    private List<WallpaperInfo> wallpapers = null;
    private WallpaperManager.WallpaperListener wallpaperListener;

    public LocalWallpaperPage(Context context) {
        this(context, null);
    }

    public LocalWallpaperPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadWallpapers();
        // Stays registered while the page is attached and is removed in onDetachedFromWindow. Each
        // wallpaper set rebuilds the list and redraws the whole grid.
        wallpaperListener = new WallpaperManager.WallpaperListener() {
            @Override
            public void onWallpaperSet(int style, String filename) {
                loadWallpapers();
                adapter.notifyDataSetChanged();
            }
        };
        WallpaperManager.getInstance().addListener(wallpaperListener);
    }

    /**
     * Rebuilds the list as the add placeholder followed by the manager's local wallpapers. A
     * manager list of three images gives four items, with the images at positions 1 to 3.
     */
    private void loadWallpapers() {
        if (wallpapers == null) {
            wallpapers = new ArrayList<>();
        }
        wallpapers.clear();
        List<WallpaperInfo> localList = WallpaperManager.getInstance().getLocalWallpapers();
        // leading placeholder item used as the "add" entry
        WallpaperInfo info = new WallpaperInfo("", "");
        info.setType(1);
        // The placeholder goes into the list the manager returned, before that list is copied.
        // This shift by one is why a tap at position n opens the viewer at n - 1.
        localList.add(0, info);
        wallpapers.addAll(localList);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        wallpaperList = (RecyclerView) findViewById(R.id.wallpaper_list);
        adapter = new WallpaperAdapter(getContext());
        // Thumbnails are cached in memory and on disc, rotated by their EXIF data, scaled to the
        // exact target size and decoded as RGB_565, which uses two bytes per pixel instead of
        // four.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        adapter.setDisplayOptions(displayImageOptions);
        wallpaperList.setAdapter(adapter);
        wallpaperList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        wallpaperList.addItemDecoration(new GridSpacingDecoration(DisplayUtils.dpToPx(getContext(), 2.0F)));
        adapter.setItemListener(new ItemEventListener() {
            @Override
            public void onItemClick(int index, boolean deleteClicked) {
                if (deleteClicked) {
                    // The file path comes from the manager. The grid item is removed only when the
                    // file existed and its deletion succeeded, but the delete event is logged in
                    // every case.
                    WallpaperInfo info = wallpapers.get(index);
                    String path = WallpaperManager.getInstance().getLocalPath(info);
                    File imageFile = new File(path);
                    if (imageFile.exists()) {
                        if (imageFile.delete()) {
                            wallpapers.remove(index);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    EventLogger.logEvent("Wallpaper_Local_Deleted", null, null);
                    GoogleAnalyticsUtils.trackEvent(235, "");
                } else if (index == 0) {
                    Intent exploreLocalImageIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    // From API 19 the picker targets the MediaStore image collection with any
                    // image type; older versions get an openable JPEG-only chooser. Both use
                    // LocalActivity.REQUEST_PICK_IMAGE, which the hosting activity must handle.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        exploreLocalImageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        activity.startActivityForResult(exploreLocalImageIntent, LocalActivity.REQUEST_PICK_IMAGE);
                    } else {
                        exploreLocalImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
                        exploreLocalImageIntent.setType("image/jpeg");
                        activity.startActivityForResult(exploreLocalImageIntent, LocalActivity.REQUEST_PICK_IMAGE);
                    }
                    EventLogger.logEvent("Wallpaper_Local_Add_Clicked", null, null);
                    GoogleAnalyticsUtils.trackEvent(258, "");
                } else {
                    // NEW_TASK lets the start work from the view's context. The viewer gets source
                    // code 200 and the index without the placeholder, so a tap at grid position 3
                    // sends index 2.
                    Intent intent = new Intent(getContext(), ViewWallpaperActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("from", 200);
                    intent.putExtra("index", index - 1);
                    getContext().startActivity(intent);
                    // Slides the viewer up from the bottom while this screen stays in place. This
                    // needs activity, so setActivity must have run first.
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.nothing);
                }
            }

            @Override
            public boolean onItemLongClick(int index) {
                EventLogger.logEvent("Wallpaper_Local_LongPressed", null, null);
                GoogleAnalyticsUtils.trackEvent(404, "");
                // Returning true marks the long press as handled; here it is only logged.
                return true;
            }
        });

        // Refills the list built in the constructor, now that the adapter exists to receive it.
        loadWallpapers();
        adapter.setItems(wallpapers);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The page leaves its window only with the activity, so the manager's listener goes too.
        WallpaperManager.getInstance().removeListener(wallpaperListener);
        super.onDetachedFromWindow();
    }

    public void refresh() {
        // The adapter holds this page's own list, so its count is read before the reload.
        int shownCount = adapter.getItemCount();
        loadWallpapers();
        // Redraws only when the item count changed, e.g. 4 shown and 5 after the reload. A change
        // in content that keeps the same size is not redrawn here.
        if (wallpapers != null && wallpapers.size() != shownCount) {
            adapter.notifyDataSetChanged();
        } // clear odd state if exist
        // Edit mode is left on every refresh, whether or not the items changed.
        adapter.exitEditMode();
    }
}
