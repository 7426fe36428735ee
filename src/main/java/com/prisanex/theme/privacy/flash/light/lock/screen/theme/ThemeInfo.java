/*
 * Describes one lock screen theme, built from a map of theme properties, from a JSON string or as
 * the built-in default, and sorted by its hot value. fromJson() restores url, thumb, tag, type,
 * name and packageName when they are present, and toJson() adds name and packageName to the base
 * object. An empty or null packageName stands for this app's own package when read through
 * getPackageName().
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme;

import android.text.TextUtils;

import com.prisanex.theme.privacy.flash.light.lock.screen.setting.BaseInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class  ThemeInfo extends BaseInfo implements Comparable {

    private String name;
    private String packageName;
    private Collection<String> fonts;
    private List<String> previewUrls;
    private int hot; // hotter, better

    public ThemeInfo() {

    }

    /**
     * construct from a map of theme properties
     */
    public ThemeInfo(Map<String, Object> params) {
        // The HD list doubles as the preview list and its first entry becomes the main URL, so it
        // must be present and non-empty. Thumbnail and name must also be present, or toString()
        // throws.
        List<String> uris = (List<String>) params.get("HD");
        url = uris.get(0);
        thumb = params.get("thumbnail").toString();
        name = params.get("name").toString();
        // A missing packageName is stored as "", which getPackageName replaces with its fallback
        // package name.
        packageName = params.get("packageName") == null ? "" : params.get("packageName").toString();
        if (params.get("hot") != null)
            hot = (int) params.get("hot");
        // Only a Boolean true marks the theme as an APK theme (type 2). A string such as "true",
        // or any other value, leaves type unchanged.
        if (params.get("isAPK") != null) {
            if (params.get("isAPK") instanceof Boolean)
                if ((boolean) params.get("isAPK"))
                    type = 2;
        }
        previewUrls = uris;
        if (null != params.get("font")) {
            Map<String, String> fontMap = (Map<String, String>) params.get("font");
            // fonts keeps the map's live values view rather than a copy. Without a font entry it
            // stays null.
            fonts = fontMap.values();
        }
    }

    /**
     * Describes the bundled default theme. Its wallpaper comes from the app's assets, and its
     * empty packageName makes getPackageName() return this app's package.
     */
    public static ThemeInfo defaultTheme() {
        final ThemeInfo defaultTheme = new ThemeInfo();
        defaultTheme.url = "assets://theme_defaulttheme_wallpaper.jpg";
        defaultTheme.thumb = "http://cdn.wallpapers.example/apps/lockscreen/theme/2.0.0/default/Thumbnail.jpg";
        defaultTheme.name = "defaulttheme";
        defaultTheme.packageName = "";
        defaultTheme.previewUrls = new ArrayList<>();
        defaultTheme.previewUrls.add("assets://theme_defaulttheme_wallpaper.jpg");
        defaultTheme.previewUrls.add("http://cdn.wallpapers.example/apps/lockscreen/theme/2.0.0/default/preview_2.jpg");
        defaultTheme.previewUrls.add("http://cdn.wallpapers.example/apps/lockscreen/theme/2.0.0/default/preview_3.jpg");
        return defaultTheme;
    }

    public List<String> getPreviewUrls() {
        return previewUrls;
    }

    public Collection<String> getFonts() {
        return this.fonts;
    }

    public String getPackageName() {
        // TextUtils.isEmpty treats null and "" alike, so themes from fromJson without a
        // packageName also fall back here.
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }
        return com.ihs.app.framework.HSApplication.getContext().getPackageName();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = super.toJson();
        object.put("name", name);
        object.put("packageName", packageName);
        return object;
    }

    @Override
    public String toString() {
        return "ThemeInfo {" +
                "name='" + name + '\'' +
                ", packageName='" + packageName + '\'' +
                ", hot=" + hot +
                "}  " + super.toString();
    }

    public static ThemeInfo fromJson(String info) throws JSONException {
        // Null or empty input yields null rather than an empty theme. Malformed JSON throws
        // JSONException from the JSONObject constructor below.
        if (TextUtils.isEmpty(info)) {
            return null;
        }

        JSONObject object = new JSONObject(info);
        ThemeInfo ret = new ThemeInfo();
        if (object.has("url")) {
            ret.setUrl(object.getString("url"));
        }
        if (object.has("thumb")) {
            ret.setThumb(object.getString("thumb"));
        }
        if (object.has("tag")) {
            ret.setTag(object.getInt("tag"));
        }
        if (object.has("type")) {
            ret.setType(object.getInt("type"));
        }
        if (object.has("name")) {
            ret.setName(object.getString("name"));
        }
        // This is set on the field directly, so an empty string stays empty and getPackageName()
        // still applies its fallback.
        if (object.has("packageName")) {
            ret.packageName = object.getString("packageName");
        }
        return ret;
    }

    public int compareByHot(ThemeInfo themeInfo) {
        // Higher hot sorts first: this.hot 8 against another 2 gives 2 - 8 = -6.
        return themeInfo.hot - this.hot;
    }

    @Override
    public int compareTo(Object object) {
        // Passing anything other than a ThemeInfo throws ClassCastException.
        ThemeInfo anotherTheme = (ThemeInfo) object;
        return compareByHot(anotherTheme);
    }
}
