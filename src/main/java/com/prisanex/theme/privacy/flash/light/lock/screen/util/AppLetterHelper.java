package com.prisanex.theme.privacy.flash.light.lock.screen.util;

import android.content.Context;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Sort keys for app names: upper case without accents, so "école" files under 'E'.
 */
public class AppLetterHelper {

    public AppLetterHelper(Context context) {
    }

    public String getSortKey(String name) {
        return Normalizer.normalize(name, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase(Locale.ROOT);
    }
}
