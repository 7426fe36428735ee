/*
 * Sorts AppItem values by their first-letter character alone.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.quickapp;

import java.util.Comparator;

// Orders items by first letter, placing '#' after all letters.
class QuickAppItemComparator implements Comparator<AppItem> {
    @Override
    public int compare(AppItem o1, AppItem o2) {
        return compareItems(o1, o2);
    }

    public int compareItems(AppItem item1, AppItem item2) {
        char c1 = item1.getFirstLetter();
        char c2 = item2.getFirstLetter();

        // Items that share a letter compare equal, so their relative order is left to the sorting
        // algorithm.
        if (c1 == c2) {
            return 0;
        }
        if (c1 == '#') {
            return 1;
        }
        if (c2 == '#') {
            return -1;
        }
        // Compares raw char codes, so 'Z' (90) sorts before 'a' (97).
        return c1<c2 ? -1 : 1;
    }
}
