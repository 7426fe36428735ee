/*
 * Keeps one app-wide record of the lock-screen wallpaper: the chosen WallpaperInfo is stored as
 * JSON in the "wallpaper" preference store, while the image is written to wallpaper.jpg through
 * FileUtils and read back, with blurwallpaper.jpg, as Drawables. The apply and change methods load
 * a bitmap on a new thread, save it, record the new info, then post message 100 to a main-looper
 * Handler. That handler reloads the drawables, calls each registered listener and sends a
 * broadcast. Daily wallpapers come from a remote-config list cached in dailyInfos, sorted newest
 * date first and cleared when the config changes. Preloading fills the image loader's cache for
 * the coming days.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.BaseInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.BitmapUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class WallpaperManager {

    /**
     * Called on the main thread from the handler with msg.arg1 as type: 3 after a daily change, 0
     * for every message sent with sendEmptyMessage.
     */
    public interface WallpaperChangeListener {
        void onWallpaperChanged(int type);
    }

    /**
     * Created eagerly, so the constructor reads the saved wallpaper and registers the config
     * observer when the class is first initialised.
     */
    private static WallpaperManager instance = new WallpaperManager();
    private Handler handler;

    /**
     * Built by reloadDrawables, wallpaperDrawable from wallpaper.jpg and blurredDrawable from
     * blurwallpaper.jpg.
     */
    private Drawable wallpaperDrawable, blurredDrawable;

    /**
     * Stays null until a saved JSON value parses; replaced by setCurrentWallpaper and
     * setCurrentWallpaperItem, which the apply methods call from their own threads.
     */
    private WallpaperInfo currentWallpaperInfo = null;
    private com.ihs.commons.utils.ListenerList<WallpaperChangeListener> listeners = new com.ihs.commons.utils.ListenerList<WallpaperChangeListener>();
    /**
     * Filled on first use by getDailyInfosFrom and emptied by the config observer; both hold the
     * lock on this instance.
     */
    private List<WallpaperInfo> dailyInfos = new ArrayList<WallpaperInfo>();
    private com.ihs.commons.utils.PreferenceStore preferences;

    private WallpaperManager() {
        // Binding to the main looper means the reload, the listener calls and the broadcast run on
        // the main thread whichever thread posted the message.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 100: the saved wallpaper file has changed
                if (msg.what == 100) {
                    reloadDrawables();
                    if (listeners != null) {
                        for (WallpaperChangeListener listener : listeners) {
                            com.ihs.commons.utils.HSLog.i("listener == " + listener);
                            if (listener != null) {
                                listener.onWallpaperChanged(msg.arg1);
                            }
                        }
                    }
                    // Sent after the listeners, so receivers outside this listener list also learn
                    // of the change.
                    Intent intent = new Intent("com.prisanex.theme.privacy.flash.light.lock.screen.intent.action.WALLPAPER_CHANGED");
                    com.ihs.app.framework.HSApplication.getContext().sendBroadcast(intent);
                }
            }
        };
        preferences = com.ihs.commons.utils.PreferenceStore.create(com.ihs.app.framework.HSApplication.getContext(), "wallpaper");
        try {
            // If parsing throws, currentWallpaperInfo stays null, which initCurrentWallpaper
            // treats as no wallpaper chosen yet.
            currentWallpaperInfo = WallpaperInfo.fromJson(preferences.getString("current_wallpaper", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("hs.commons.config.CONFIG_CHANGED", new com.ihs.commons.notificationcenter.INotificationObserver() {
            @Override
            public void onReceive(String eventName, com.ihs.commons.utils.HSBundle hsNotification) {
                if ("hs.commons.config.CONFIG_CHANGED".equals(eventName)) {
                    com.ihs.commons.utils.HSLog.i("config changed");
                    // Locks the same monitor as the synchronized getDailyInfosFrom, so the cache
                    // is never cleared while it is being filled; the next read rebuilds it from
                    // the new config.
                    synchronized (WallpaperManager.this) {
                        dailyInfos.clear();
                    }
                }
            }
        });
    }

    public static WallpaperManager getInstance() {
        return instance;
    }

    public WallpaperInfo getCurrentWallpaperInfo() {
        return currentWallpaperInfo;
    }

    /**
     * With no valid info and a null one, it falls back to the current theme: type 2 themes go
     * through selectTheme, others are set as current and recorded as a local theme name. A
     * non-null but invalid info, such as type 1000 or a type 1 whose file is gone, changes
     * nothing. With a valid info it reloads from the files, and only if that fails downloads the
     * URL again, saves it and posts message 100.
     */
    void initCurrentWallpaper() {
        com.ihs.commons.utils.HSLog.d("init currentWallpaperInfo == " + currentWallpaperInfo);
        if (!isValid(currentWallpaperInfo)) {
            com.ihs.commons.utils.HSLog.d("init currentWallpaperInfo !isValid");
            if (currentWallpaperInfo == null) {
                ThemeInfo themeInfo = ThemeManager.getInstance().getCurrentTheme();
                if (themeInfo.getType() != 2) {
                    ThemeManager.getInstance().setCurrentTheme(themeInfo);
                    ThemeManager.getInstance().addLocalThemeName(themeInfo.getName());
                } else {
                    ThemeManager.getInstance().selectTheme(themeInfo);
                }
            }
        } else {
            if (!reloadDrawables()) {
                ImageLoader.getInstance().loadImage(currentWallpaperInfo.getUrl(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(final String url, View view, final Bitmap bitmap) {
                        com.ihs.commons.utils.HSLog.d("init url == " + url + "  cur == " + currentWallpaperInfo);
                        // Drops the result if the current wallpaper changed while the image was
                        // loading.
                        if (TextUtils.equals(url, currentWallpaperInfo.getUrl())) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        saveWallpaperBitmap(bitmap);
                                        handler.sendEmptyMessage(100);
                                    }
                                }
                            }).start();
                        }
                    }
                });
            }
        }
    }

    /**
     * The checks read currentWallpaperInfo; info is only logged. Type 1000 is never valid, type 1
     * is valid only while its local file exists, and any other type is valid with a non-empty URL.
     */
    private boolean isValid(WallpaperInfo info) {
        com.ihs.commons.utils.HSLog.i("isValid info == " + info);
        if (currentWallpaperInfo == null || TextUtils.isEmpty(currentWallpaperInfo.getUrl())) {
            return false;
        } else {
            if (1000 == currentWallpaperInfo.getType()) {
                return false;
            } else if (1 == currentWallpaperInfo.getType()) {
                return new File(getLocalPath(currentWallpaperInfo)).exists();
            } else {
                return true;
            }
        }
    }

    public String getLocalPath(WallpaperInfo wallpaperInfo) {
        if (1 == wallpaperInfo.getType()
                || 1000 == wallpaperInfo.getType()) {
            String url = wallpaperInfo.getUrl();
            if (!TextUtils.isEmpty(url)) {
                if (url.startsWith("file://")) {
                    url = url.substring("file://".length());
                    com.ihs.commons.utils.HSLog.d("path == " + url);
                }
                return url;
            }
        }
        return "";
    }

    /**
     * Persists the info, records the change and preloads tomorrow's daily image when the locker
     * type is 5 and the daily mode is not 2. A JSON failure skips the recording and preloading,
     * but the change message is still posted.
     */
    public void setCurrentWallpaper(WallpaperInfo info, boolean isDailyWallpaper) {
        currentWallpaperInfo = info;
        try {
            preferences.putString("current_wallpaper", info.toJson().toString());
            AppSettings.recordWallpaperChange();
            if (AppSettings.getLockerType() == 5 &&
                    AppSettings.getDailyWallpaperMode() != 2) {
                preloadNextDay();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!isDailyWallpaper) {
            handler.sendEmptyMessage(100);
        } else {
            // Daily changes carry arg1 3 so listeners can tell them from manual changes, which
            // arrive as 0.
            Message msg = Message.obtain();
            msg.what = 100;
            msg.arg1 = 3;
            handler.sendMessage(msg);
        }
    }

    public void applyWallpaper(final BaseInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // loadImageSync blocks, which is why this runs on its own thread; a null bitmap
                // makes saveWallpaperBitmap return false and nothing changes.
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(info.getUrl());
                if (saveWallpaperBitmap(bitmap)) {
                    // The info is recorded before the message is posted, so listeners see the new
                    // wallpaper when they are called.
                    setCurrentWallpaperItem(info);
                    handler.sendEmptyMessage(100);
                    bitmap.recycle();
                }
            }
        }).start();
    }

    public void applyThemeWallpaper(final ThemeInfo themeInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the wallpaper bundled in the theme's package; a null result leaves the
                // current wallpaper untouched.
                Bitmap bitmap = ThemeUtils.loadPackageWallpaper(themeInfo.getPackageName());
                if (bitmap != null) {
                    if (saveWallpaperBitmap(bitmap)) {
                        setCurrentWallpaperItem(themeInfo);
                        handler.sendEmptyMessage(100);
                    }
                    bitmap.recycle();
                }
            }
        }).start();
    }

    /**
     * Returns false if either file could not be opened or ran out of memory; the other drawable
     * may still have been replaced. A null result from createFromPath leaves res true.
     */
    public boolean reloadDrawables() {
        boolean res = true;
        try {
            wallpaperDrawable = Drawable.createFromPath(FileUtils.getFile("/wallpaper.jpg").getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            res = false;
        } catch (OutOfMemoryError e) {
            // Out of memory is caught here so a large file cannot crash the caller; gc is only a
            // request to free memory before the next load.
            System.gc();
            e.printStackTrace();
            res = false;
        }
        try {
            blurredDrawable = Drawable.createFromPath(FileUtils.getFile("/blurwallpaper.jpg").getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            res = false;
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
            res = false;
        }
        com.ihs.commons.utils.HSLog.i("crash setWallpaper reload done");
        return res;
    }

    /**
     * The whole change is bracketed by BrightnessController begin and end calls and marked as
     * started in AppSettings. On success it saves the image, records the info as a daily
     * wallpaper, updates the change time and count, and preloads the next three days.
     */
    public void changeDailyWallpaper(final WallpaperInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BrightnessController.getInstance().beginWallpaperChange();
                AppSettings.markDailyChangeStart();
                if (info != null) {
                    com.ihs.commons.utils.HSLog.i("DailyWallpaper change to " + info.getFileName());
                    try {
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(info.getUrl());
                        com.ihs.commons.utils.HSLog.i("DailyWallpaper load end " + info.getFileName());
                        if (bitmap != null) {
                            saveWallpaperBitmap(bitmap);
                            com.ihs.commons.utils.HSLog.i("DailyWallpaper save end " + info.getFileName());
                            setCurrentWallpaper(info, true);
                            AppSettings.updateDailyChangeTime();
                            AppSettings.increaseDailyChangeCount();
                            bitmap.recycle();
                            preloadDailyImages(3);
                            com.ihs.commons.utils.HSLog.i("DailyWallpaper change success to " + info.getFileName());
                        } else {
                            com.ihs.commons.utils.HSLog.i("DailyWallpaper download image failed");
                        }
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        com.ihs.commons.utils.HSLog.e("DailyWallpaper OOM ");
                        e.printStackTrace();
                    }
                } else {
                    com.ihs.commons.utils.HSLog.e("DailyWallpaper not found next Hot Wallpaper");
                }
                // Reached after success, a null info, a failed download or an OutOfMemoryError, so
                // the brightness change is always ended for those cases.
                BrightnessController.getInstance().endWallpaperChange();
            }
        }).start();
    }

    /**
     * Returns the newest daily entry dated today or earlier, or null when the list is empty or
     * every entry lies in the future.
     */
    public WallpaperInfo getNextDailyWallpaper() {
        int currentDateKey = toDateKey(System.currentTimeMillis());
        List<WallpaperInfo> infos = getDailyInfosFrom(currentDateKey);
        WallpaperInfo nextInfo = null;
        if (infos != null && infos.size() > 0) {
            nextInfo = infos.get(0);
        }
        com.ihs.commons.utils.HSLog.i("DailyWallpaper next == " + nextInfo);
        return nextInfo;
    }

    // Daily infos are sorted newest first; returns those dated on or before the given date key.
    private synchronized List<WallpaperInfo> getDailyInfosFrom(final int time) {
        if (dailyInfos.size() == 0) {
            // Each entry is a map; entries without "Date" are skipped. The "1080x1920" URL and
            // "Thumbnail" build the info, the date key goes into weight and tag 3 marks it as
            // daily. An empty or missing remote list leaves the cache empty, so the next call
            // tries again.
            List list = com.ihs.commons.config.RemoteConfig.getList("Application", "WallpaperDaily");
            com.ihs.commons.utils.HSLog.d("daily list size == " + (list == null ? "null" : list.size()));
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    Map map = (Map) list.get(i);
                    if (map.containsKey("Date")) {
                        int date = com.ihs.commons.utils.MapUtils.getInteger(map, "Date");
                        WallpaperInfo info = new WallpaperInfo(com.ihs.commons.utils.MapUtils.getString(map, "1080x1920"), com.ihs.commons.utils.MapUtils.getString(map, "Thumbnail"));
                        info.setWeight(date);
                        info.setTag(3);
                        dailyInfos.add(info);
                    }
                }
                Collections.sort(dailyInfos, new DailyInfoComparator());
            }
        }
        // Because the cache is sorted newest first, counting leading entries with weight above
        // time finds the first one on or before it: weights 5, 3, 1 with time 4 skip one entry and
        // return [3, 1].
        int startIndex = 0;
        for (WallpaperInfo info : dailyInfos) {
            if (info.getWeight() > time) {
                startIndex++;
            } else {
                break;
            }
        }
        // The result is a copy, so a config change that clears dailyInfos does not touch it. An
        // empty cache gives an empty list.
        return new ArrayList<WallpaperInfo>(dailyInfos.subList(startIndex, dailyInfos.size()));
    }

    // Encodes a timestamp's local date as yyyyMMdd.
    private int toDateKey(long timeStamp) {
        // Month is zero-based, hence the +1: day 7 of March in year Y gives Y*10000 + 307. Keys
        // built this way compare numerically in calendar order.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        int date = calendar.get(Calendar.YEAR) * 10000 +
                (calendar.get(Calendar.MONTH) + 1) * 100 +
                calendar.get(Calendar.DAY_OF_MONTH);
        com.ihs.commons.utils.HSLog.i("daily limit date == " + date);
        return date;
    }

    public void preloadNextDay() {
        preloadDailyImages(1);
    }

    /**
     * Orders by weight descending, so later date keys come first; equal weights compare as 0 and
     * keep their config order under Collections.sort, which is stable.
     */
    public class DailyInfoComparator implements Comparator<WallpaperInfo> {

        @Override
        public int compare(WallpaperInfo lhs, WallpaperInfo rhs) {
            return compareByDate(lhs, rhs);
        }

        public int compareByDate(WallpaperInfo lhs, WallpaperInfo rhs) {
            int lhsDate = lhs.getWeight();
            int rhsDate = rhs.getWeight();
            if (lhsDate > rhsDate) {
                return -1;
            } else if (lhsDate == rhsDate) {
                return 0;
            } else {
                return 1;
            }
        }

    }

    /**
     * Mode 2 turns preloading off and mode 1 needs ActivityUtils.isPreloadAllowed. It also stops
     * when there is no current info, or when the current info is neither tagged 3 nor weighted.
     */
    private void preloadDailyImages(int dayCount) {
        if (dayCount < 1) {
            com.ihs.commons.utils.HSLog.e("Daily atleast 1 day");
            return;
        }
        int dailyState = AppSettings.getDailyWallpaperMode();
        if (dailyState == 1 && !ActivityUtils.isPreloadAllowed()) {
            return;
        }
        if (dailyState == 2) {
            return;
        }

        // dayCount 1 gives today as the limit, dayCount 3 gives the day after tomorrow; the long
        // literal keeps the millisecond product from overflowing int.
        int limitDate = toDateKey(System.currentTimeMillis() + (dayCount - 1) * 86400000L);
        int currentDate = toDateKey(System.currentTimeMillis());
        List<WallpaperInfo> infos = getDailyInfosFrom(limitDate);
        com.ihs.commons.utils.HSLog.i("imageloader Daily days == " + dayCount + "  infos size == " + ((infos != null) ? infos.size() : "null"));
        if (currentWallpaperInfo == null || (currentWallpaperInfo.getTag() != 3 && currentWallpaperInfo.getWeight() == 0)
                || infos == null || infos.size() <= 0) {
            return;
        }
        List<String> urls = new ArrayList<String>();
        // At most dayCount entries are examined, newest first from the limit, and only those dated
        // between today and the limit are kept. With dayCount 3 and entries for today+1, today and
        // today-1, the first two are kept.
        for (WallpaperInfo info : infos) {
            if (info.getWeight() >= currentDate && info.getWeight() <= limitDate) {
                urls.add(info.getUrl());
            }
            dayCount--;
            if (dayCount == 0) {
                break;
            }
        }
        if (urls.size() > 0) {
            com.ihs.commons.utils.HSLog.i("imageloader Daily urls size == " + urls.size());
            for (String url : urls) {
                // A null listener means the images are only fetched into the loader's cache for a
                // later loadImageSync.
                ImageLoader.getInstance().loadImage(url, null);
            }
        }
    }

    /**
     * Reloads from file only when the cached drawable is unusable. If that fails, an invalid info
     * falls back to the bundled default and a valid one triggers initCurrentWallpaper. Both fix
     * the image asynchronously, so this call may still return the old or a null drawable, and
     * listeners hear of the new one through message 100.
     */
    public Drawable getWallpaperDrawable() {
        if (!isDrawableValid(wallpaperDrawable) && !reloadDrawables()) {
            if (!isValid(currentWallpaperInfo)) {
                com.ihs.commons.utils.HSLog.i("init refreshWallpaper");
                refreshDefaultDrawable();
            } else {
                com.ihs.commons.utils.HSLog.i("init again");
                initCurrentWallpaper();
            }
        }
        return wallpaperDrawable;
    }

    /**
     * Reads wallpaper.jpg into a fresh drawable without storing it in the field, and falls back to
     * getWallpaperDrawable when the file gives nothing usable.
     */
    public Drawable loadWallpaperDrawableFromFile() {
        Drawable drawable = null;
        try {
            drawable = Drawable.createFromPath(FileUtils.getFile("/wallpaper.jpg").getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
        }
        if (isDrawableValid(drawable)) {
            return drawable;
        }
        return getWallpaperDrawable();
    }

    /**
     * A drawable that is not a BitmapDrawable counts as valid; a BitmapDrawable counts only while
     * its bitmap exists and is not recycled; null is never valid.
     */
    public static boolean isDrawableValid(Drawable drawable) {
        if (drawable != null) {
            if (!(drawable instanceof BitmapDrawable)) {
                com.ihs.commons.utils.HSLog.i("return valid == true");
                return true;
            }
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                com.ihs.commons.utils.HSLog.i("return valid == true");
                return true;
            }
            if (bitmap == null) {
                com.ihs.commons.utils.HSLog.e("invalid == null");
            } else if (bitmap.isRecycled()) {
                com.ihs.commons.utils.HSLog.e("invalid == Recycled");
            }
        }
        com.ihs.commons.utils.HSLog.w("return valid == false");
        return false;
    }

    /**
     * The bundled resource is used only when no drawable is cached. Its bitmap is then saved to
     * wallpaper.jpg and message 100 is posted, so reloadDrawables replaces the field with the
     * file-backed drawable.
     */
    void refreshDefaultDrawable() {
        if (wallpaperDrawable == null) {
            wallpaperDrawable = com.ihs.app.framework.HSApplication.getContext().getResources().getDrawable(R.drawable.setting_wallpaper_background);
        }
        com.ihs.commons.utils.HSLog.i("crash new drawable == " + wallpaperDrawable);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isDrawableValid(wallpaperDrawable)) {
                    saveWallpaperBitmap(((BitmapDrawable) wallpaperDrawable).getBitmap());
                    handler.sendEmptyMessage(100);
                } else {
                    com.ihs.commons.utils.HSLog.e("lockWinDrawable is invalid");
                }
            }
        }).start();
    }


    public void addListener(WallpaperChangeListener listener) {
        com.ihs.commons.utils.HSLog.d("add listener == " + listener);
        // Null listeners are ignored, so the handler's loop never receives one from here.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Static so it can be called from any thread without the instance. The caller keeps ownership
     * of bitmap; only the derived bitmap from createWallpaperBitmap is recycled here. It returns
     * false for a null or recycled input, out of memory, or a file that cannot be opened.
     */
    public static boolean saveWallpaperBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            com.ihs.commons.utils.HSLog.i("setWallpaper saveWallpaper");
            Bitmap resultBitmap;
            try {
                resultBitmap = BitmapUtils.createWallpaperBitmap(bitmap);
            } catch (OutOfMemoryError e) {
                return false;
            }
            File file;
            try {
                file = FileUtils.openFile("/wallpaper.jpg", true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            }
            FileUtils.saveBitmap(resultBitmap, file);
            resultBitmap.recycle();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies the saved wallpaper.jpg to "/local/" plus wallpaperName. It returns false only when
     * one of the two files cannot be opened through FileUtils.
     */
    public boolean saveLocalWallpaper(String wallpaperName) {
        com.ihs.commons.utils.HSLog.i("setWallpaper saveToLocalWallpaper");
        File localFile;
        try {
            localFile = FileUtils.openFile("/local/" + wallpaperName, true);
        } catch (FileNotFoundException e) {
            com.ihs.commons.utils.HSLog.e("setWallpaper create failed");
            e.printStackTrace();
            return false;
        }
        File oriFile;
        try {
            oriFile = FileUtils.openFile("/wallpaper.jpg", false);
        } catch (FileNotFoundException e) {
            com.ihs.commons.utils.HSLog.e("setWallpaper ori failed");
            e.printStackTrace();
            return false;
        }
        try {
            FileUtils.copy(new FileInputStream(oriFile), new FileOutputStream(localFile));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Marks the item tag 1 and type 1000, so isValid rejects it afterwards and getLocalPath treats
     * its URL as a file path. Only the preference is written; callers post message 100 themselves.
     * The result is always true.
     */
    public boolean setCurrentWallpaperItem(BaseInfo baseInfo) {
        WallpaperInfo info = new WallpaperInfo(baseInfo.getUrl(), baseInfo.getThumb());
        info.setTag(1);
        info.setType(1000);
        currentWallpaperInfo = info;
        com.ihs.commons.utils.HSLog.i("init currentWallpaperInfo == " + currentWallpaperInfo);
        try {
            preferences.putString("current_wallpaper", info.toJson().toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return true;
    }
}
