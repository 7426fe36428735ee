/*
 * Wraps one installed ApplicationInfo as a list item. The constructor resolves a display name and
 * reduces its sort key to one letter from A to Z or '#'. The icon is loaded on first request and
 * cached, and a mutable selection flag and launch activity name are kept for the caller.
 * getLaunchIntent combines the package name with the stored activity name and hands the component
 * to UnlockRecorder to build the intent.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.UnlockRecorder;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppLetterHelper;

public class AppInfo {
    private ApplicationInfo appInfo;
    private String name;
    private Drawable icon;
    private char firstLetter;
    private String packageName;
    private AppLetterHelper sortKeyGenerator;
    private boolean selected = false;
    private String launchActivityName;
    /**
     * Create a new model AppInfo.
     *
     * @param info       the application's info
     * @param isSelected initial selection state
     */
    public AppInfo(ApplicationInfo info, boolean isSelected) {
        appInfo = info;
        packageName = appInfo.packageName;
        selected = isSelected;
        // 获得应用程序的名称
        if (appInfo.labelRes != 0) {
            name = String.valueOf(appInfo.loadLabel(
                    com.ihs.app.framework.HSApplication.getContext().getPackageManager()));
        } else if (!TextUtils.isEmpty(appInfo.name)) {
            name = appInfo.name;
        } else {
            name = appInfo.packageName;
        }
        sortKeyGenerator = new AppLetterHelper(com.ihs.app.framework.HSApplication.getContext());
        // Only the first character of the key is kept. Any character outside 'A' to 'Z', such as a
        // digit or a lowercase letter, becomes '#', and an empty key also gives '#'.
        String pinyinKey = sortKeyGenerator.getSortKey(name.trim());
        if (!TextUtils.isEmpty(pinyinKey)) {
            firstLetter = pinyinKey.charAt(0);
            if (firstLetter < 'A' || firstLetter > 'Z') {
                firstLetter = '#';
            }
        } else {
            firstLetter = '#';
        }
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public Drawable getIcon() {
        // Loaded only while null, so a failed load (missing resource or out of memory) returns
        // null now and is retried on the next call.
        if (icon == null) {
            try {
                icon = appInfo.loadIcon(
                        com.ihs.app.framework.HSApplication.getContext().getPackageManager());
            } catch (Resources.NotFoundException notFound) {
                // icon stays null
            } catch (OutOfMemoryError oom) {
                // icon stays null
            }
        }
        return icon;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The letter code for sorting
     *
     * @return a capital letter from A to Z, or '#'
     */
    public char getFirstLetter() {
        return firstLetter;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Reads the same flag as isSelected.
     */
    public boolean isChecked() {
        return selected;
    }

    public void setSelected(boolean checked) {
        this.selected = checked;
    }

    public String getLaunchActivityName() {
        return launchActivityName;
    }

    public void setLaunchActivityName(String activityName) {
        this.launchActivityName = activityName;
    }

    @Override
    public String toString() {
        return "AppInfo [aInfo=" + appInfo + ", name=" + name + ", first=" + firstLetter
                + ", packageName=" + packageName + ", launchActivityName=" + launchActivityName
                + ", isSelected=" + selected + "]";
    }

    public Intent getLaunchIntent() {
        // Call setLaunchActivityName first, because the component pairs the package name with
        // whatever activity name is stored.
        ComponentName component = new ComponentName(getPackageName(),
                getLaunchActivityName());
        return UnlockRecorder.getInstance().createLaunchIntent(component);
    }
}
