/*
 * Feeds a RecyclerView grid of wallpaper or theme items, with an optional header view at adapter
 * position 0 that shifts every item down by one. Each bind loads the item's image through the
 * shared ImageLoader and fills in the date and name text. It also shows badges, the
 * current-selection mark and, in edit mode, a delete button. Click handlers read the item index
 * from the view's tag and report it to the ItemEventListener, and a long click lets that listener
 * switch edit mode on or off. setFeatures builds a FeaturedWallpaperView and installs its view as
 * the header; that view reads the display options and loading listener from this adapter.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.lockscreen.view.ScalingRelativeLayout;
import com.jalmelor.lockscreen.setting.TouchHighlightListener;
import com.jalmelor.lockscreen.setting.WallpaperFeatureActivity;
import com.jalmelor.lockscreen.setting.WallpaperGroup;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.setting.WallpaperItem;
import com.jalmelor.lockscreen.setting.WallpaperManager;
import com.jalmelor.lockscreen.theme.SyncThemeManager;
import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.util.AppAccessChecker;
import com.jalmelor.lockscreen.EventLogger;
import com.jalmelor.lockscreen.util.GoogleAnalyticsUtils;
import com.tormerio.commons.log.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WallpaperAdapter extends RecyclerView.Adapter<WallpaperAdapter.WallpaperViewHolder>
        implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {
    /**
     * Starts empty; setItems may also store null, which getItemCount treats as zero items.
     */
    private List<? extends WallpaperItem> items = new ArrayList<>();
    /**
     * Scale handed to each ScalingRelativeLayout when its holder is created; setScale only affects
     * holders created afterwards.
     */
    private float scale = 1.6F;
    private ImageLoader imageLoader;
    /**
     * Set by onClick and onLongClick and cleared on ACTION_DOWN in onTouch, so ACTION_UP can tell
     * whether the press was already handled.
     */
    private boolean pressHandled = false;
    private boolean editMode;
    private Context context;
    private ItemEventListener itemListener;
    /**
     * True when the current list starts with a ThemeInfo; binding then treats every item as a
     * theme.
     */
    private boolean featureMode = false;
    private View headerView;

    private boolean showAddItem = false;
    /**
     * Defaults to the WallpaperManager options; FeaturedWallpaperView also reads it for its cards.
     */
    public DisplayImageOptions displayOptions = WallpaperManager.getInstance().getDisplayOptions();
    public ImageLoadingListener imageLoadingListener = null;

    /**
     * Announced as an insertion at position 0, so the existing rows shift down by one.
     */
    public void setHeaderView(View header) {
        headerView = header;
        notifyItemInserted(0);
    }

    public void setDisplayOptions(DisplayImageOptions options) {
        this.displayOptions = options;
    }

    public void removeHeaderView() {
        if (headerView != null) {
            headerView = null;
            notifyItemRemoved(0);
        }
    }

    public boolean hasHeaderView() {
        return headerView != null;
    }

    /**
     * featureMode and showAddItem are worked out again here from the first item of each new list.
     */
    public void setItems(List<? extends WallpaperItem> items) {
        this.items = items;
        // A new list always leaves edit mode and clears both flags before they are worked out
        // again from item 0.
        editMode = false;
        featureMode = false;
        showAddItem = false;
        if (items != null && items.size() > 0) {
            WallpaperItem wallpaperItem = items.get(0);
            if (wallpaperItem instanceof ThemeInfo) {
                featureMode = true;
            }

            // the first item is an "add" entry
            if (wallpaperItem.getAddType() == 1) {
                showAddItem = true;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = items == null ? 0 : items.size();
        // The header takes one extra row; for example, five items with a header give six rows.
        return headerView != null ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0 && headerView != null) ? WallpaperViewHolder.TYPE_HEADER : WallpaperViewHolder.TYPE_CONTENT;
    }

    @Override
    public WallpaperAdapter.WallpaperViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // The header holder wraps the shared header view; its child view fields stay unset unless
        // that view is a ScalingRelativeLayout, and onBindViewHolder returns before using them at
        // position 0.
        if (type == WallpaperViewHolder.TYPE_HEADER && headerView != null) {
            return new WallpaperViewHolder(headerView);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.view_wallpaper_item, parent, false);
            return new WallpaperViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(WallpaperAdapter.WallpaperViewHolder holder, int i) {
        // The header has nothing to bind.
        if (i == 0 && headerView != null) {
            return;
        }

        if (headerView != null) {
            // Converts the adapter position to an items index, so position 3 becomes items[2] when
            // a header is shown; this index is what the tags below carry to the listener.
            i--;
        }

        holder.indexView.setOnClickListener(this);
        holder.indexView.setOnLongClickListener(this);
        holder.deleteView.setOnClickListener(this);
        // Presses tint coverView through TouchHighlightListener with the normal and dark cover
        // colors.
        holder.indexView.setOnTouchListener(new TouchHighlightListener(holder.coverView,
                context.getResources().getColor(R.color.wallpaper_item_cover),
                context.getResources().getColor(R.color.wallpaper_item_cover_dark)));

        // Cancels any load still pending for this recycled view so an earlier item's image cannot
        // land after the new one; the drawable is then cleared until the new image arrives.
        imageLoader.cancelDisplayTask(holder.indexView);

        WallpaperItem item = items.get(i);
        holder.indexView.setImageDrawable(null);

        boolean addItem = false;
        // Only the first item can be the add entry: it gets the add icon and no image load.
        if (i == 0 && showAddItem) {
            holder.defaultView.setImageResource(R.drawable.settings_weather_add_icon);
            addItem = true;
        } else {
            holder.defaultView.setImageDrawable(null);
            imageLoader.displayImage(item.getImageUrl(), holder.indexView, displayOptions, this.imageLoadingListener);
        }

        // Items index read back by onClick and onLongClick.
        holder.indexView.setTag(i);

        // A zero date blanks both date texts.
        if (item.getDate() != 0) {
            setDateText(item.getDate(), holder);
        } else {
            holder.monthText.setText("");
            holder.dateText.setText("");
        }
        if (item instanceof WallpaperGroup) {
            holder.nameText.setText(((WallpaperGroup) item).getName());
        } else {
            holder.nameText.setText("");
        }

        // Badge type 2 shows the new tag; any other type hides it along with the delete button,
        // whose visibility is set again below.
        if (2 == item.getBadgeType()) {
            holder.tagView.setImageResource(R.drawable.setting_wallpaper_new);
            holder.tagView.setVisibility(View.VISIBLE);
        } else {
            holder.tagView.setVisibility(View.GONE);
            holder.deleteView.setVisibility(View.GONE);
        }

        boolean isSelected = false;
        // featureMode is decided from item 0 alone, so every item is cast to ThemeInfo here. A
        // type 2 theme whose package AppAccessChecker reports as not accessible gets the theme
        // tag.
        if (featureMode) {
            ThemeInfo info = (ThemeInfo) items.get(i);
            if (info.getType() == 2 && !AppAccessChecker.hasAccess(context, info.getResolvedPackageName())) {
                holder.themeTagView.setVisibility(View.VISIBLE);
            } else {
                holder.themeTagView.setVisibility(View.GONE);
            }
            isSelected = SyncThemeManager.getInstance().isCurrentTheme((ThemeInfo) item);
        } else if (item instanceof WallpaperInfo) {
            isSelected = WallpaperManager.getInstance().isCurrentWallpaper((WallpaperInfo) item);
        }

        // The current wallpaper or theme shows the select mark, which also hides the theme tag and
        // the new badge.
        if (isSelected) {
            holder.selectView.setVisibility(View.VISIBLE);
            holder.themeTagView.setVisibility(View.GONE);
            holder.tagView.setVisibility(View.GONE);
        } else {
            holder.selectView.setVisibility(View.GONE);
        }

        // Edit mode shows the delete button on every item except the current one and the add
        // entry. It tags the button with the items index and lightens the cover with translucent
        // white (alpha 0x4F).
        if (editMode && !isSelected && !addItem) {
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setTag(i);
            holder.coverView.setBackgroundColor(0x4FFFFFFF);
        } else {
            holder.deleteView.setVisibility(View.GONE);
            holder.coverView.setBackgroundColor(context.getResources().getColor(R.color.wallpaper_item_cover));
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public WallpaperAdapter(Context context) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Refreshes only when edit mode actually changes.
     */
    public void exitEditMode() {
        if (editMode) {
            editMode = false;
            notifyDataSetChanged();
        }
    }

    public Context getContext() {
        return context;
    }

    public DisplayImageOptions getDisplayOptions() {
        return displayOptions;
    }

    public ImageLoadingListener getImageLoadingListener() {
        return imageLoadingListener;
    }

    public class WallpaperViewHolder extends RecyclerView.ViewHolder {
        /**
         * View type constants returned by getItemViewType for header and item rows.
         */
        public static final int TYPE_HEADER = 10000;
        public static final int TYPE_CONTENT = 10001;

        ImageView indexView;
        ImageView coverView;
        ImageView defaultView;
        ImageView tagView;
        ImageView deleteView;
        ImageView selectView;
        TextView monthText;
        TextView dateText;
        ImageView themeTagView;
        TextView nameText;

        protected WallpaperViewHolder(View view) {
            super(view);
            // Only a ScalingRelativeLayout gets the scale and has its child views looked up; for
            // any other view every field stays null.
            if (view instanceof ScalingRelativeLayout) {
                ((ScalingRelativeLayout) view).setScaleNum(scale);
                indexView = (ImageView) view.findViewById(R.id.item_index);
                coverView = (ImageView) view.findViewById(R.id.item_cover);
                defaultView = (ImageView) view.findViewById(R.id.item_default);
                tagView = (ImageView) view.findViewById(R.id.item_tag);
                deleteView = (ImageView) view.findViewById(R.id.item_delete);
                selectView = (ImageView) view.findViewById(R.id.item_select);
                monthText = (TextView) view.findViewById(R.id.month);
                dateText = (TextView) view.findViewById(R.id.date);
                themeTagView = (ImageView) view.findViewById(R.id.apk_theme_tag);
                nameText = (TextView) view.findViewById(R.id.item_name);
            }
        }
    }

    /**
     * date packs year, month and day as decimal digits yyyyMMdd. Year is date / 10000, kept to
     * four digits. Month is the next two digits minus one, because Calendar months start at zero.
     * Day is the last two digits. The month text is the stand-alone abbreviated month name (LLL)
     * in the default locale, and the day is shown as a plain number.
     */
    private void setDateText(int date, WallpaperViewHolder holder) {
        int year = date / 10000 % 10000;
        int month = date / 100 % 100 - 1;
        int day = date % 100;
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        SimpleDateFormat format = new SimpleDateFormat();
        format.applyPattern("LLL");
        holder.monthText.setText(format.format(calendar.getTime()));
        holder.dateText.setText(String.valueOf(day));
    }

    public void setImageLoadingListener(ImageLoadingListener listener) {
        imageLoadingListener = listener;
    }

    public void setItemListener(ItemEventListener listener) {
        itemListener = listener;
    }

    /**
     * A null list does nothing, and a list that yields no view, such as an empty one, leaves the
     * current header unchanged.
     */
    public void setFeatures(List<WallpaperGroup> features) {
        if (features != null) {
            FeaturedWallpaperView featured = new FeaturedWallpaperView(this, features);
            featured.addListener(new FeaturedWallpaperView.OnFeatureClickListener() {
                @Override
                public void onFeatureClick(WallpaperGroup group) {
                    Logger.e("feature onclick == " + group.getName());
                    // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
                    // Activity; the group's name travels in the feature extra.
                    Intent intent = new Intent(context, WallpaperFeatureActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("feature", group.getName());
                    context.startActivity(intent);
                    EventLogger.logEvent("Wallpaper_Recommended_Feature_Clicked", null, null);
                    GoogleAnalyticsUtils.trackEvent(306, "");
                }
            });
            if (featured.getView() != null) {
                setHeaderView(featured.getView());
            }
        }
    }

    @Override
    public void onClick(View view) {
        Logger.debug("onClick == " + view.getId());
        // Marks the press as handled so onTouch does not also leave edit mode.
        pressHandled = true;

        switch (view.getId()) {
            // Outside edit mode a tap on the image reports the items index with editMode false.
            case R.id.item_index: {
                if (!editMode) {
                    try {
                        // The tag is the Integer set in onBindViewHolder; a tag that does not
                        // parse is logged and the click dropped.
                        int index = Integer.valueOf(view.getTag().toString());
                        Logger.debug("onClick == " + index);
                        itemListener.onItemClick(index, editMode);
                    } catch (NumberFormatException e) {
                        Logger.debug("can not format to int from: " + view.getTag());
                        e.printStackTrace();
                    }
                }
                break;
            }
            // In edit mode only the delete button reports, with editMode true, so the listener can
            // tell a delete from an open.
            case R.id.item_delete: {
                if (editMode) {
                    try {
                        int index = Integer.valueOf(view.getTag().toString());
                        Logger.debug("onClick == " + index);
                        itemListener.onItemClick(index, editMode);
                    } catch (NumberFormatException e) {
                        Logger.debug("can not format to int from: " + view.getTag());
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        pressHandled = true;
        boolean result;
        Logger.debug("onLongClick == " + view.getTag());
        if (itemListener != null) {
            int index = Integer.valueOf(view.getTag().toString());
            // The listener's return value becomes the new edit mode; the list is refreshed only
            // when it differs, so delete buttons appear or disappear.
            result = itemListener.onItemLongClick(index);
            Logger.debug("onLongClick == " + result);
            if (editMode != result) {
                editMode = result;
                notifyDataSetChanged();
            }
        }
        // Always consumes the long click, so no ordinary click follows it.
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // When used as a touch listener, ACTION_DOWN clears pressHandled, and ACTION_UP leaves
        // edit mode unless onClick or onLongClick has set the flag since. The event always goes on
        // to the view's own onTouchEvent, whose result is returned.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressHandled = false;
                break;
            case MotionEvent.ACTION_UP:
                if (!pressHandled) {
                    exitEditMode();
                }
                break;
            default:
                break;
        }

        return view.onTouchEvent(motionEvent);
    }
}
