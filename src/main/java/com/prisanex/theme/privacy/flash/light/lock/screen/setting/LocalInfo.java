package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.text.TextUtils;

import com.ihs.commons.utils.HSLog;

/**
 * Entry of type 10 whose url is a local path.
 */
public class LocalInfo extends BaseInfo {

    public LocalInfo(String path) {
        super(path);

        setType(10);
    }

    @Override
    public String getPath() {
        String url = getUrl();

        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("file://")) {
                url = url.substring("file://".length());
                HSLog.d("path == " + url);
            }

            return url;
        }

        return "";
    }
}
