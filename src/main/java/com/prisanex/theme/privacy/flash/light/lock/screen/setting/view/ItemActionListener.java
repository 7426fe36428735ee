package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

/**
 * Taps and long presses on the items of a WallpaperAdapter grid. The index points into the
 * adapter's items, not its adapter positions.
 */
public interface ItemActionListener {

    /**
     * selectionMode is true while the grid is in delete mode after a long press.
     */
    void onItemClick(int index, boolean selectionMode);

    /**
     * Returning true puts the grid into selection mode.
     */
    boolean onItemLongClick(int position);
}
