/*
 * Copies an AppInfo's app info and selected flag into a list item that reports view type 1.
 */
package com.jalmelor.lockscreen.lockscreen.quickapp;

import com.jalmelor.lockscreen.AppInfo;

class QuickAppEntry extends AppInfo implements ListItem {

    QuickAppEntry(AppInfo info) {
        super(info.getAppInfo(), info.isSelected());
    }

    @Override
    public int getViewType() {
        return 1;
    }

}
