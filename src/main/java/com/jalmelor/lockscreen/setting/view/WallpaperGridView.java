/*
 * A grid of wallpaper or theme thumbnails with an edit mode for deleting items. setData takes a
 * list and infers from its first item whether it holds themes and whether position 0 is an add
 * tile. It then wraps a fresh inner adapter in a fade-in animation adapter. The inner adapter
 * inflates and binds each cell, loads images through ImageLoader, marks the current wallpaper or
 * theme, and routes taps and long presses to OnImageClickListener. A long press lets the listener
 * switch edit mode on or off; a touch whose gesture reaches no item handler switches it off again.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelor.lockscreen.lockscreen.view.ScalingRelativeLayout;
import com.jalmelor.lockscreen.setting.TouchHighlightListener;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.setting.WallpaperItem;
import com.jalmelor.lockscreen.setting.WallpaperManager;
import com.jalmelor.lockscreen.theme.SyncThemeManager;
import com.jalmelor.lockscreen.theme.ThemeInfo;
import com.jalmelor.lockscreen.util.AppAccessChecker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.wallpaper.theme.privacy.camera.lock.screen.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class WallpaperGridView extends BaseGridView {

	/**
	 * Held by reference, not copied; both getCount methods and binding read it directly, so a
	 * change to the list needs refreshItems or setData before it shows.
	 */
	private List<? extends WallpaperItem> wallpapers;
	private OnImageClickListener clickListener;
	private WallpaperItemAdapter adapter;
	/**
	 * While true, image taps are ignored and only delete buttons report. The listener's long-click
	 * answer sets it; setData, refreshIfEditMode, or a touch that misses the item handlers clears
	 * it.
	 */
	private boolean editMode;
	/**
	 * Item click handlers set this and each ACTION_DOWN clears it, so at ACTION_UP it tells
	 * whether the gesture reached an item.
	 */
	private boolean userTouched = false;
	private boolean themeMode = false;
	private boolean hasAddItem = false;
	/**
	 * Passed to each cell's ScalingRelativeLayout at inflation; setScaleNum affects only cells
	 * inflated afterwards.
	 */
	private float scaleNum = 1.6f;
	private ImageLoader imageLoader;
	DisplayImageOptions displayOptions;
	/**
	 * These listeners are null unless set, and bindItem passes them to every image load it starts.
	 */
	ImageLoadingListener loadingListener = null;
	ImageLoadingProgressListener progressListener = null;

	public void setScaleNum(float scaleNum){
		this.scaleNum = scaleNum;
	}
	
	public WallpaperGridView(Context context) {
		this(context, null);
	}

	public WallpaperGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imageLoader = ImageLoader.getInstance();
		displayOptions = WallpaperManager.getInstance().getDisplayOptions();
		ViewCompat.setNestedScrollingEnabled(this, true);
	}

	/**
	 * This rebuilds the adapter and leaves edit mode. themeMode and hasAddItem are worked out
	 * again here from the first item of each new list.
	 */
	public void setData(List<? extends WallpaperItem> wallpapers) {
		this.wallpapers = wallpapers;
		adapter = new WallpaperItemAdapter();
		
		editMode = false;
		themeMode = false;
		hasAddItem = false;

		if(this.wallpapers != null && this.wallpapers.size() >0){
			WallpaperItem item = this.wallpapers.get(0);

			// In theme mode bindItem casts every item to ThemeInfo, so the list must then hold
			// only themes.
			if(item instanceof ThemeInfo){
				themeMode = true;
			}
			
			if(item.getType() == 1){
				hasAddItem = true;
			}
			
		}
		com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter animationAdapter = new com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter(adapter);
		animationAdapter.setAbsListView(this);
		
		assert animationAdapter.getViewAnimator() != null;
		// The first item fades in 100 ms after the grid shows.
		animationAdapter.getViewAnimator().setInitialDelayMillis(100);
		
		setAdapter(animationAdapter);
	}
	
	public void setOnImageClickListener(OnImageClickListener  listener){
		this.clickListener = listener;
	}

	/**
	 * Redraws only when leaving edit mode, which hides the delete buttons and resets the cover
	 * colour.
	 */
	public void refreshIfEditMode() {
		if (editMode) {
			editMode = false;
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				userTouched = false;
				break;
			case MotionEvent.ACTION_UP:
				if (!userTouched)
					refreshIfEditMode();
				break;
			default:
				break;

		}
		return super.onTouchEvent(ev);
	}

	public void refreshItems() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return wallpapers != null ? wallpapers.size() : 0;
	}

	public void setImageLoadingLister(ImageLoadingListener listener) {
		this.loadingListener = listener;
	}

	public void setImageProgressLoadingLister(ImageLoadingProgressListener listener) {
		this.progressListener = listener;
	}

	private class WallpaperItemAdapter extends com.nhaarman.listviewanimations.ArrayAdapter implements OnClickListener,
			OnLongClickListener {

		@Override
		public Object getItem(int position) {
			return getWallpaper(position);
		}

		@Override
		public int getCount() {
			return wallpapers != null ? wallpapers.size() : 0;
		}

		public WallpaperItem getWallpaper(int position) {
			// Returns null for a position outside the list, or when no list is set, instead of
			// throwing.
			if (position < 0 || position >= getCount() || wallpapers == null)
				return null;

			return wallpapers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			View resultView = convertView;

			// Listeners and the highlight touch listener are attached once per inflated cell.
			// Per-item data comes from the tags set in bindItem, so recycled cells report their
			// current position.
			if (convertView == null) {
				LayoutInflater vi = LayoutInflater.from(getContext());
				ScalingRelativeLayout layout = (ScalingRelativeLayout) vi.inflate(
						R.layout.view_wallpaper_item, parent, false);
				layout.setScaleNum(scaleNum);
				viewHolder = new ViewHolder();
				viewHolder.indexView = (ImageView) layout
						.findViewById(R.id.item_index);
				viewHolder.indexView.setOnClickListener(this);
				viewHolder.indexView.setOnLongClickListener(this);
				viewHolder.coverView = (ImageView) layout
						.findViewById(R.id.item_cover);
				viewHolder.defaultIcon = (ImageView) layout.findViewById(R.id.item_default);
				viewHolder.tagView = (ImageView) layout.findViewById(R.id.item_tag);
				viewHolder.deleteView = (ImageView) layout
						.findViewById(R.id.item_delete);
				viewHolder.deleteView.setOnClickListener(this);
				viewHolder.selectView = (ImageView) layout.findViewById(R.id.item_select);
				viewHolder.monthView = (TextView) layout.findViewById(R.id.month);
				viewHolder.dateView = (TextView) layout.findViewById(R.id.date);
				viewHolder.apkThemeTag = (ImageView) layout.findViewById(R.id.apk_theme_tag);
				viewHolder.indexView.setOnTouchListener(new TouchHighlightListener(viewHolder.coverView,
						getContext().getResources().getColor(R.color.wallpaper_item_cover), getContext().getResources()
						.getColor(R.color.wallpaper_item_cover_dark)));
				layout.setTag(viewHolder);
				resultView = layout;
			}
			viewHolder = (ViewHolder) resultView.getTag();
			bindItem(position, viewHolder);
			return resultView;
		}
		
		private void bindItem(int position, ViewHolder holder) {
			// Cancelling first stops an image still loading for the cell's previous item from
			// landing in it after recycling.
			imageLoader.cancelDisplayTask(holder.indexView);
			WallpaperItem wallpaper = wallpapers.get(position);
			holder.indexView.setImageDrawable(null);
			boolean isAddItem = false;
			// The add tile shows a fixed icon and never loads an image.
			if (position == 0 && hasAddItem) {
				isAddItem = true;
				holder.defaultIcon.setImageResource(R.drawable.settings_weather_add_icon);
			}else{
				holder.defaultIcon.setImageDrawable(null);
				imageLoader.displayImage(wallpaper.getImageUrl(), holder.indexView,
						displayOptions,loadingListener, progressListener);
			}
			// onClick and onLongClick read this tag back to find which item was touched.
			holder.indexView.setTag(position);

			// A date of 0 means none; the text is then cleared so a recycled cell does not show an
			// old date.
			if (wallpaper.getDate() != 0) {
				bindDate(wallpaper.getDate(), holder);
			} else {
				holder.monthView.setText("");
				holder.dateView.setText("");
			}

			// Tag type 2 shows the new badge. Any other value hides both the badge and the delete
			// button, and the edit-mode step below sets the delete button again either way.
			if(2 == wallpaper.getTagType()){
				holder.tagView.setImageResource(R.drawable.setting_wallpaper_new);
				holder.tagView.setVisibility(View.VISIBLE);
			}else {
				holder.tagView.setVisibility(View.GONE);
				holder.deleteView.setVisibility(View.GONE);
			}

			boolean isCurrent = false;
			if(themeMode){
				ThemeInfo info = (ThemeInfo)wallpapers.get(position);
				// A type 2 theme whose resolved package is not installed gets the package badge.
				if (info.getType() == 2 &&
						!AppAccessChecker.isInstalled(getContext(), info.getResolvedPackageName())) {
					holder.apkThemeTag.setVisibility(View.VISIBLE);
				} else {
					holder.apkThemeTag.setVisibility(View.GONE);
				}
				isCurrent = SyncThemeManager.getInstance().isCurrentTheme((ThemeInfo)wallpaper);
			}else if(wallpaper instanceof WallpaperInfo){
				isCurrent = WallpaperManager.getInstance().isCurrentWallpaper((WallpaperInfo)wallpaper);
			}

			// The current item shows the selected mark and hides both badges, including a new
			// badge set above.
			if(isCurrent){
				holder.selectView.setVisibility(View.VISIBLE);
				holder.apkThemeTag.setVisibility(View.GONE);
				holder.tagView.setVisibility(View.GONE);
			}else{
				holder.selectView.setVisibility(View.GONE);
			}

			if (editMode && !isCurrent && !isAddItem) { // 当前在使用的和加号项不要显示删除按钮
				holder.deleteView.setVisibility(View.VISIBLE);
				holder.deleteView.setTag(position);
				holder.coverView.setBackgroundColor(0x4fffffff);
			} else {
				holder.deleteView.setVisibility(View.GONE);
				holder.coverView.setBackgroundColor(getContext().getResources().getColor(R.color.wallpaper_item_cover));
			}
		}

		private void bindDate(int date, ViewHolder holder) {
			// date is read as yyyyMMdd digits. The part above the last four digits, kept to four
			// digits, is the year; the middle two digits are the month, minus 1 because Calendar
			// counts months from 0; the last two are the day.
			int year = date / 10000;
			year = year % 10000;
			int month = date / 100;
			month = month % 100 - 1;
			int day = date % 100;
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month, day);
			// Pattern LLL gives the short stand-alone month name in the default locale.
			SimpleDateFormat formater = new SimpleDateFormat();
			formater.applyPattern("LLL");
			holder.monthView.setText(formater.format(calendar.getTime()));

			holder.dateView.setText(String.valueOf(day));
		}

		public void onClick(View v) {
			com.tormerio.commons.log.Logger.debug("onClick == " + v.getId());
			userTouched = true;
			// An image tap opens the item only outside edit mode, and a delete tap acts only in
			// edit mode. Both pass the current editMode, so the listener can tell opening from
			// deleting.
			switch (v.getId()) {
				case R.id.item_index:
					if (!editMode) {
						try {
							int position = Integer.valueOf(v.getTag().toString());
							com.tormerio.commons.log.Logger.debug("onClick == " + position);
							clickListener.onItemClick(position, editMode);
						}catch (NumberFormatException e) {
							com.tormerio.commons.log.Logger.debug("can not format to int from: " + v.getTag());
							e.printStackTrace();
						}
					}
					break;
				case R.id.item_delete:
					if (editMode) {
						try {
							int position = Integer.valueOf(v.getTag().toString());
							com.tormerio.commons.log.Logger.debug("onClick == " + position);
							clickListener.onItemClick(position, editMode);
						}catch (NumberFormatException e) {
							com.tormerio.commons.log.Logger.debug("can not format to int from: " + v.getTag());
							e.printStackTrace();
						}
					}
					break;
			}
		}

		@Override
		public boolean onLongClick(View v) {
			userTouched = true;
			com.tormerio.commons.log.Logger.debug("onLongClick == " + v.getTag());
			if (clickListener != null) {

				int position = Integer.valueOf(v.getTag().toString());
				boolean mode = clickListener.onItemLongClick(position);
				com.tormerio.commons.log.Logger.debug("onLongClick == " + mode);
				if (editMode != mode) {
					editMode = mode;
					notifyDataSetChanged();
				}
			}
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	}
	
	/**
	 * Receives item taps along with the edit mode, and decides from a long press whether edit mode
	 * should be on.
	 */
	public interface OnImageClickListener {
		void onItemClick(int position, boolean editMode);
		boolean onItemLongClick(int position);
	}
	
	/**
	 * Holds a cell's child views and is stored as the cell's tag, so binding a recycled cell skips
	 * findViewById.
	 */
	class ViewHolder {
		ImageView indexView;
		ImageView coverView;
		ImageView deleteView;
		ImageView defaultIcon;
		ImageView tagView;
		ImageView selectView;
		ImageView apkThemeTag;
		TextView monthView;
		TextView dateView;
	}
}
