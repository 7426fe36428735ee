/*
 * Holds one launcher theme entry read from a map and sorts entries by popularity, highest hot
 * value first.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme;

import java.util.Map;

public class LauncherThemeInfo implements Comparable {

    public String packageName;
    private String name;
    private String shortDescription;
    private String iconUrl;
    private String bannerUrl;
    private int hot;

    public LauncherThemeInfo(Map<String, Object> params) {
        // String.valueOf turns a missing key into the text "null" rather than null. By contrast,
        // hot must be present as an Integer or the unboxing throws.
        packageName = String.valueOf(params.get("packageName"));
        name = String.valueOf(params.get("name"));
        shortDescription = String.valueOf(params.get("shortDescription"));
        iconUrl = String.valueOf(params.get("icon"));
        bannerUrl = String.valueOf(params.get("banner"));
        hot = (Integer) params.get("hot");
    }

    public String getName() {
        return name;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public int getHot() {
        return hot;
    }

    public int compareByHot(LauncherThemeInfo another) {
        // Sorts in descending order: with this.hot 5 and another 3, the result is 3 - 5 = -2, so
        // this entry sorts first.
        return another.getHot() - this.getHot();
    }

    @Override
    public int compareTo(Object another) {
        return this.compareByHot((LauncherThemeInfo) another);
    }
}
