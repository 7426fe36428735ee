/*
 * Holds the current lock screen theme as a single process-wide instance. It reads the theme lazily
 * from JSON in AppSettings, falls back to a default, and on a change stores the JSON, updates the
 * wallpaper and calls each ThemeChangeListener synchronously in order of registration. The theme
 * catalog is read again from remote config on every getAvailableThemes call. It also keeps a set
 * of locally saved theme names in a private SharedPreferences file.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prisanex.theme.privacy.flash.light.lock.screen.WallpaperManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

public class ThemeManager {

    /**
     * An ArrayList, so a listener added twice is called twice. Listeners run on the thread that
     * changes the theme.
     */
    private List<ThemeChangeListener> listeners;

    private ThemeInfo currentTheme;

    private ThemeManager() {
        getCurrentTheme();
        listeners = new ArrayList<>();
    }

    private static class ThemeManagerHolder {
        private static final ThemeManager instance = new ThemeManager();
    }

    public static ThemeManager getInstance() {
        return ThemeManagerHolder.instance;
    }

    public void addThemeChangeListener(ThemeChangeListener listener) {
        if(listener != null) {
            this.listeners.add(listener);
        }
    }

    public void removeThemeChangeListener(ThemeChangeListener listener) {
        this.listeners.remove(listener);
    }
    
    /**
     * The current theme goes first and the rest keep config order, with no sorting. Fresh
     * ThemeInfo objects are built on each call.
     */
    public List<ThemeInfo> getAvailableThemes() {
        List<ThemeInfo> result = new ArrayList<>();
        List themes = com.ihs.commons.config.RemoteConfig.getList("Application", "Theme");
        if (themes != null && themes.size() > 0) {

            for (int i = 0; i < themes.size(); i++) {
                Map<String, Object> info = (Map<String, Object>) themes.get(i);
                ThemeInfo themeInfo = new ThemeInfo(info);

                if (isCurrentTheme(themeInfo)) {
                    result.add(0, themeInfo);
                } else {
                    result.add(themeInfo);
                }
            }
        }
        return result;
    }

    /**
     * Reads the catalog again on every call. The name match is exact and case-sensitive.
     */
    public ThemeInfo findThemeByName(String name) {
        List<ThemeInfo> themes = getAvailableThemes();
        for (ThemeInfo themeInfo : themes) {
            if (themeInfo.getName().equals(name)) {
                return themeInfo;
            }
        }

        return null;
    }

    /**
     * Lazy fallback: stored JSON first, then ThemeInfo.defaultTheme(). Unparsable JSON is logged
     * and the default is used. The default is not stored.
     */
    public ThemeInfo getCurrentTheme() {
        if(currentTheme == null) {
            String json = AppSettings.getCurrentThemeJson();
            if (!TextUtils.isEmpty(json)) {
                try {
                    currentTheme = ThemeInfo.fromJson(json);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }

        if(currentTheme == null) {
            currentTheme = getDefaultTheme();
        }

        return currentTheme;
    }

    /**
     * Resolves a layout resource by name, so a theme named abc maps to layout frame_theme_abc.
     * getIdentifier returns 0 when no such layout exists.
     */
    public int getThemeLayoutId(ThemeInfo theme) {
        return com.ihs.app.framework.HSApplication.getContext().getResources().getIdentifier("frame_theme_" + theme.getName(), "layout", com.ihs.app.framework.HSApplication.getContext().getPackageName());
    }

    public ThemeInfo getDefaultTheme() {
        return ThemeInfo.defaultTheme();
    }

    /**
     * Stores and broadcasts the object exactly as passed, with no catalog lookup, and updates the
     * wallpaper through setCurrentWallpaperItem. selectTheme instead swaps in the catalog copy and
     * uses applyThemeWallpaper.
     */
    public void setCurrentTheme(ThemeInfo theme) {
        currentTheme = theme;

        try {
            AppSettings.setCurrentTheme(theme.toJson().toString(), theme.getName());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        WallpaperManager.getInstance().setCurrentWallpaperItem(theme);

        if (listeners != null) {
            // ThemeContainer's listener rebuilds views, so a change is expected to happen on the
            // main thread.
            for (ThemeChangeListener listener : listeners) {
                listener.onThemeChanged(theme);
            }
        }
    }

    public void selectTheme(ThemeInfo theme) {
        ThemeInfo configTheme = findThemeByName(theme.getName());
        if (configTheme != null) {
            this.currentTheme = configTheme;
            
            try {
                AppSettings.setCurrentTheme(configTheme.toJson().toString(), configTheme.getName());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            WallpaperManager.getInstance().applyThemeWallpaper(configTheme);

            if (listeners != null) {
                for (ThemeChangeListener listener : listeners) {
                    listener.onThemeChanged(configTheme);
                }
            }
        } else {
            // When the name is not in the catalog, nothing is stored and no listener is called.
            com.ihs.commons.utils.HSLog.e("no theme found from config, name == " + theme.getName());
        }
    }

    /**
     * Compares names only; if either side is null, the result is false.
     */
    public boolean isCurrentTheme(ThemeInfo theme) {
        if (this.currentTheme != null && theme != null) {
            boolean result = TextUtils.equals(currentTheme.getName(), theme.getName());
            if(result) {
                com.ihs.commons.utils.HSLog.e("isCurrentThemeInfo " + currentTheme.getName());
            }
            return result;
        }
        return false;
    }

    public void addLocalThemeName(String name) {
        Set<String> localThemeSet;
        SharedPreferences preferences = com.ihs.app.framework.HSApplication.getContext().getSharedPreferences("theme_preference.xml", Context.MODE_PRIVATE);
        localThemeSet = preferences.getStringSet("pref_key_string_local_theme_list", null);
        if(localThemeSet == null) {
            localThemeSet = new LinkedHashSet<>();
        } else {
            // The set returned by SharedPreferences must not be modified in place
            localThemeSet = new LinkedHashSet<>(localThemeSet);
        }
        // The names are kept as a set, so adding a name that already exists changes nothing.
        localThemeSet.add(name);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet("pref_key_string_local_theme_list", localThemeSet);
        editor.apply();
    }

    /**
     * Returns a copy of the stored names, or null if none have ever been stored.
     */
    public List<String> getLocalThemeNames() {
        Set<String> localThemeSet;
        SharedPreferences preferences = com.ihs.app.framework.HSApplication.getContext().getSharedPreferences("theme_preference.xml", Context.MODE_PRIVATE);
        localThemeSet = preferences.getStringSet("pref_key_string_local_theme_list", null);
        if(localThemeSet != null) {
            return new ArrayList<>(localThemeSet);
        }
        return null;
    }

    public void removeLocalThemeName(String name) {
        Set<String> localThemeSet;
        SharedPreferences preferences = com.ihs.app.framework.HSApplication.getContext().getSharedPreferences("theme_preference.xml", Context.MODE_PRIVATE);
        localThemeSet = preferences.getStringSet("pref_key_string_local_theme_list", null);
        if ( localThemeSet != null )
        {
            // The set returned by SharedPreferences must not be modified in place
            localThemeSet = new LinkedHashSet<>(localThemeSet);
            localThemeSet.remove( name );
        }
        SharedPreferences.Editor editor = preferences.edit();
        // If no set was stored, localThemeSet is still null, and putStringSet with null removes
        // the key, so nothing is left stored.
        editor.putStringSet("pref_key_string_local_theme_list", localThemeSet);
        editor.apply();
    }

    public interface ThemeChangeListener {
        void onThemeChanged(ThemeInfo theme);
    }
}
