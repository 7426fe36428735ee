/*
 * A WallpaperInfo, built from a thumbnail URL, that also carries a group name, title, subtitle,
 * raw wallpaper entry list and a hotness score. Its natural order puts the hottest group first.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import java.util.List;

public class WallpaperGroup extends WallpaperInfo implements Comparable {

    protected String groupName;
    protected String title;
    protected String subtitle;
    protected List wallpapers;
    protected Integer hotness;

    @Override
    public int compareTo(Object another) {
        return compareHotness((WallpaperGroup) another);
    }

    public String getGroupName() {
        return groupName;
    }

    public Integer getHotness() {
        return hotness;
    }

    public void setHotness(Integer hotness) {
        this.hotness = hotness;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public WallpaperGroup(String url) {
        super(url);
    }

    public List getWallpapers() {
        return wallpapers;
    }

    public void setWallpapers(List wallpapers) {
        this.wallpapers = wallpapers;
    }

    /**
     * Returns other minus this, so higher hotness sorts first: this 4 and other 9 gives 5, placing
     * this after. A null hotness throws on unboxing.
     */
    public int compareHotness(WallpaperGroup other) {
        return other.getHotness() - getHotness();
    }
}
