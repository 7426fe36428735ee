/*
 * Keeps the installed launcher apps and two package selections. The quick-launch selection is an
 * ordered list, stored as one comma-joined string. The notification selection is an unordered set,
 * stored as a string set. Both are saved to the private preferences file "app_selection" at every
 * change. The constructor reads both back, but the app list stays empty until loadInstalledApps
 * runs, so getAll and getSelectedApps return nothing before that.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The launcher apps, and two selections kept apart: the apps whose notifications show on the lock
 * screen, and the quick-launch apps (callers keep that one to five).
 */
public class AppSelectionManager {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AppSelectionManager instance;

    /**
     * Replaced as a whole by loadInstalledApps, never edited in place, so a reader holding the
     * lock sees either the old complete list or the new one.
     */
    private List<AppInfo> allApps = new ArrayList<>();
    /**
     * Keeps the order of addition, which is the order getSelectedApps returns. For example,
     * ["a.b", "c.d"] is stored as "a.b,c.d".
     */
    private final List<String> quickPackages = new ArrayList<>();
    private final Set<String> notificationPackages = new HashSet<>();

    /**
     * Locked on the class, so two threads calling this at the same time still create one instance.
     */
    public static synchronized AppSelectionManager getInstance() {
        if (instance == null) {
            instance = new AppSelectionManager();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return com.ihs.app.framework.HSApplication.getContext().getSharedPreferences("app_selection", Context.MODE_PRIVATE);
    }

    /**
     * Runs once, inside getInstance, and restores both selections from preferences.
     */
    private AppSelectionManager() {
        String quick = prefs().getString("quick_apps", "");
        // The guard matters because "".split(",") yields one empty string, which would become a
        // bogus package entry.
        if (!TextUtils.isEmpty(quick)) {
            quickPackages.addAll(Arrays.asList(quick.split(",")));
        }
        // A missing key gives the empty default, so a first run starts with no notification apps.
        notificationPackages.addAll(prefs().getStringSet("notification_apps", Collections.<String>emptySet()));
    }

    public void loadApps() {
        loadInstalledApps();
    }

    /**
     * One entry per package, from its first launcher activity.
     */
    public void loadInstalledApps() {
        Context context = com.ihs.app.framework.HSApplication.getContext();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> apps = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // The query returns every launcher activity, so a package with several launcher activities
        // appears several times here.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            // Set.add returns false for a package already seen, so repeats are skipped and only
            // the first activity met is kept.
            if (seen.add(info.activityInfo.packageName)) {
                // The checked state is read from the notification set as it is at load time. Later
                // select or deselect calls do not update it until refresh runs.
                AppInfo app = new AppInfo(info.activityInfo.applicationInfo, isAppSelected(info.activityInfo.packageName));
                app.setLaunchActivityName(info.activityInfo.name);
                apps.add(app);
            }
        }
        // The slow package query above runs without the lock. Only the swap of the finished list
        // is locked.
        synchronized (this) {
            allApps = apps;
        }
    }

    /** Sets each app's checked state from the notification selection. */
    public synchronized void refresh() {
        for (AppInfo app : allApps) {
            app.setSelected(notificationPackages.contains(app.getPackageName()));
        }
    }

    public synchronized List<AppInfo> getAll() {
        // Returns a copy so callers can iterate while loadInstalledApps swaps the list. The
        // AppInfo objects themselves are shared.
        return new ArrayList<>(allApps);
    }

    public synchronized boolean isAppSelected(String packageName) {
        return notificationPackages.contains(packageName);
    }

    public synchronized void select(String packageName) {
        notificationPackages.add(packageName);
        // A copy of the set is stored, not the live field. apply writes to disk in the background.
        prefs().edit().putStringSet("notification_apps", new HashSet<>(notificationPackages)).apply();
    }

    public synchronized void deselect(String packageName) {
        notificationPackages.remove(packageName);
        prefs().edit().putStringSet("notification_apps", new HashSet<>(notificationPackages)).apply();
    }

    /** A fresh list of the installed quick-launch apps, in the order they were added. */
    public synchronized List<AppInfo> getSelectedApps() {
        List<AppInfo> selected = new ArrayList<>();
        // The outer loop follows quickPackages, so the order is kept. A package missing from
        // allApps is dropped. For example, quick ["x", "y"] with only y loaded gives [y].
        for (String packageName : quickPackages) {
            for (AppInfo app : allApps) {
                if (app.getPackageName().equals(packageName)) {
                    selected.add(app);
                }
            }
        }
        return selected;
    }

    /** A read-only view that follows later adds and removes. */
    public List<String> getSelectedPackages() {
        return Collections.unmodifiableList(quickPackages);
    }

    public synchronized void addSelectedPackage(String packageName) {
        // Duplicates are ignored and nothing is written for them.
        if (!quickPackages.contains(packageName)) {
            quickPackages.add(packageName);
            prefs().edit().putString("quick_apps", TextUtils.join(",", quickPackages)).apply();
        }
    }

    public synchronized void removeSelectedPackage(String packageName) {
        // Writes the list again even when the package was absent.
        quickPackages.remove(packageName);
        prefs().edit().putString("quick_apps", TextUtils.join(",", quickPackages)).apply();
    }
}
