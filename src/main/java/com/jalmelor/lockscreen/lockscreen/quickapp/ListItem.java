/*
 * Common type for picker list rows, whose view type picks their layout.
 */
package com.jalmelor.lockscreen.lockscreen.quickapp;

interface ListItem {
    int ITEM_VIEW_TYPE_HEADER = 0;
    int getViewType();
}
