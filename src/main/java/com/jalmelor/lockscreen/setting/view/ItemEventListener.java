package com.jalmelor.lockscreen.setting.view;

/**
 * Taps on the cells of a wallpaper or theme grid. The boolean of onItemClick is the adapter's edit
 * mode; onItemLongClick returns whether edit mode is to be on.
 */
public interface ItemEventListener {
    void onItemClick(int position, boolean editMode);

    boolean onItemLongClick(int position);
}
