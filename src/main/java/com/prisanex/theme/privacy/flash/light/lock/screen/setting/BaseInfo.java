/*
 * Holds a media item's url, thumbnail url, integer tag, type and weight, and turns them into a
 * JSONObject. The constructors trim both strings and replace null with an empty string; the
 * one-argument form uses the url as the thumbnail too. getPath returns an empty string here, and
 * LocalInfo overrides it.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseInfo {

    protected int tag = 0;

    protected int type = 0;

    protected String url;

    protected String thumb;

    protected int weight;

    /**
     * After construction neither url nor thumb is null; the setters store their argument as given,
     * without trimming or null replacement.
     */
    public BaseInfo(String url, String thumb) {
        if (url != null) {
            this.url = url.trim();
        } else {
            this.url = "";
        }
        if (thumb != null) {
            this.thumb = thumb.trim();
        } else {
            this.thumb = "";
        }
    }

    public BaseInfo() {
        this("", "");
    }

    public BaseInfo(String url) {
        this(url, url);
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getPath() {
        return "";
    }

    /**
     * Returns the text after the last slash, so "a/b/c.jpg" gives "c.jpg", a url with no slash
     * comes back whole, a url ending in "/" gives "" and an empty or null url gives "".
     */
    public String getFileName() {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int index = url.lastIndexOf("/");
        if (index < 0) {
            return url;
        }
        return url.substring(index + 1);
    }

    @Override
    public String toString() {
        return "BaseInfo [tag=" + tag + ", type=" + type + ", url=" + url + ", thumb=" + thumb + "]";
    }

    /**
     * Empty url and thumb, and a weight of 0, are left out; tag and type are always written, so a
     * default BaseInfo yields only tag 0 and type 0.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (!TextUtils.isEmpty(getUrl())) {
            json.put("url", getUrl());
        }
        if (!TextUtils.isEmpty(getThumb())) {
            json.put("thumb", getThumb());
        }
        json.put("tag", getTag());
        json.put("type", getType());
        if (weight != 0) {
            json.put("weight", weight);
        }
        return json;
    }
}
