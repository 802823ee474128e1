/*
 * Orders quick app entries by first letter only, with '#' placed last; entries sharing a letter
 * compare equal.
 */
package com.jalmelor.lockscreen.lockscreen.quickapp;

import java.util.Comparator;

class SortKeyComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        // Anything that is not a QuickAppEntry throws ClassCastException here.
        return compareKeys((QuickAppEntry) lhs, (QuickAppEntry) rhs);
    }

    public int compareKeys(QuickAppEntry lhs, QuickAppEntry rhs) {
        char leftKey = lhs.getFirstLetter();
        char rightKey = rhs.getFirstLetter();
        if (leftKey == rightKey) {
            return 0;
        }
        // '#' sorts after every other key
        if (leftKey == '#') {
            return 1;
        }
        if (rightKey == '#') {
            return -1;
        }
        // Other keys compare by char code, so 'A' (65) comes before 'b' (98).
        if (leftKey < rightKey) {
            return -1;
        }
        return 1;
    }
}
