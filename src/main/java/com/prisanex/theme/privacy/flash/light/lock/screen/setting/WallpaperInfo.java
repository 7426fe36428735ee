/*
 * Holds one wallpaper's url, thumbnail, tag, type and weight in BaseInfo. It turns the wallpaper
 * into a local file path based on its type, and can rebuild it from a JSON string.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperInfo extends BaseInfo {

    protected int tag2 = 0;
    protected int type2 = 0;

    public WallpaperInfo() {
        this("", "");
    }

    public WallpaperInfo(final String url) {
        this(url, url);
    }

    public WallpaperInfo(final String url, final String thumb) {
        super(url, thumb);
    }

    @Override
    public String getPath() {
        if (1 == getType() || 1000 == getType()) {
            String path = getUrl();
            if (!TextUtils.isEmpty(path)) {
                if (path.startsWith("file://")) {
                    path = path.substring("file://".length());
                    com.ihs.commons.utils.HSLog.d("path == " + path);
                }
                return path;
            }
        } else if (0 == getType()) {
            File file = WallpaperManager.getInstance().getCacheFile(getUrl());
            if (file != null && file.exists()) {
                return file.getAbsolutePath();
            }
        }
        // An empty string, not null, means there is no usable path: the url was empty, the cached
        // file is missing, or the type is not handled.
        return "";
    }

    @Override
    public String toString() {
        return "WallpaperInfo [tag=" + tag + ", type=" + type + ", url=" + url + ", thumb=" + thumb + "]";
    }

    @Override
    public JSONObject toJson() throws JSONException {
        return super.toJson();
    }

    /**
     * Returns null for a null or empty string, and malformed JSON throws JSONException. Keys that
     * are absent keep the values set by the no-argument constructor, so {"url":"a"} sets only the
     * url.
     */
    public static WallpaperInfo fromJson(final String jsonString) throws JSONException {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        JSONObject json = new JSONObject(jsonString);
        WallpaperInfo info = new WallpaperInfo();
        if (json.has("url")) {
            info.setUrl(json.getString("url"));
        }
        if (json.has("thumb")) {
            info.setThumb(json.getString("thumb"));
        }
        if (json.has("tag")) {
            info.setTag(json.getInt("tag"));
        }
        if (json.has("type")) {
            info.setType(json.getInt("type"));
        }
        if (json.has("weight")) {
            info.setWeight(json.getInt("weight"));
        }
        return info;
    }
}
