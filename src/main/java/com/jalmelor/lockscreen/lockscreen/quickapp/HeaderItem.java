/*
 * Holds the letter for one section header row in the app picker list, and reports the header view
 * type.
 */
package com.jalmelor.lockscreen.lockscreen.quickapp;

class HeaderItem implements ListItem {
    private Character letter;

    Character getLetter() {
        return letter;
    }

    void setLetter(Character letter) {
        this.letter = letter;
    }

    @Override
    public int getViewType() {
        return ITEM_VIEW_TYPE_HEADER;
    }
}
