/*
 * Process-wide singleton that builds wallpaper lists from remote config and caches feature,
 * category and daily lists until a "customize_config_changed" notification empties them. It also
 * lists files in the local folder and tracks the current wallpaper. setWallpaper notifies
 * listeners right away and loads the image on a worker thread. The worker saves the image through
 * the other WallpaperManager class and posts message 100 to the handler, which syncs the
 * wallpaper's JSON to DataSyncer. Category and recommendation lists are ordered by a day-based
 * offset and a date-seeded shuffle, so their order changes from day to day.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ihs.commons.utils.HSLog;
import com.ihs.commons.utils.MapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.prisanex.theme.privacy.flash.light.lock.screen.DataSyncer;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;

public class WallpaperManager {

    /**
     * Created when the class initializes; the constructor reads the stored wallpaper and registers
     * the config observer.
     */
    private static WallpaperManager instance = new WallpaperManager();

    public static WallpaperManager getInstance() {
        return instance;
    }

    /**
     * Built with no Looper argument, so it runs on the looper of whichever thread first
     * initializes this class.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            HSLog.e("setWallpaper what == " + msg.what + "  obj == " + msg.obj + "  cur == " + String.valueOf(currentWallpaper));
            switch (msg.what) {
                case 100:
                    // The message carries the URL of the finished load. A load that ends after a
                    // newer setWallpaper is dropped: set A then B, and when A's message arrives
                    // current is B, so nothing is synced.
                    if (msg.obj != null && currentWallpaper != null) {
                        if (TextUtils.equals(msg.obj.toString(), currentWallpaper.getUrl())) {
                            try {
                                DataSyncer.getInstance().setWallpaper(currentWallpaper.toJson().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            HSLog.e("setWallpaper not match");
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set from DataSyncer's stored JSON and by setWallpaper. When parsing throws, it keeps its
     * previous value.
     */
    private WallpaperInfo currentWallpaper = null;

    /**
     * Each list fills lazily in its getter and is cleared on a config change so the next call
     * reads the config again.
     */
    private List<WallpaperInfo> dailyWallpapers = new ArrayList<>();
    private List<WallpaperGroup> categories = new ArrayList<>();
    private List<WallpaperGroup> features = new ArrayList<>();

    private WallpaperManager() {
        loadCurrentWallpaper();
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("customize_config_changed", new com.ihs.commons.notificationcenter.INotificationObserver() {
            @Override
            public void onReceive(String name, com.ihs.commons.utils.HSBundle notification) {
                if ("customize_config_changed".equals(name)) {
                    dailyWallpapers.clear();
                    categories.clear();
                    features.clear();
                }
            }
        });
    }

    /**
     * get cache file for given url
     *
     * @param uri the image url
     * @return File cached file
     */
    public File getCacheFile(String uri) {
        return ImageLoader.getInstance().getDiskCache().get(uri);
    }

    /**
     * Returns false when there is no disk cache or no file is returned for the URL.
     */
    public boolean isCached(String uri) {
        if (ImageLoader.getInstance().getDiskCache() != null) {
            File file = ImageLoader.getInstance().getDiskCache().get(uri);
            if (file != null)
                return file.exists();
        }
        return false;
    }


    /**
     * Builds the list only while it is empty, so a config that yields nothing is queried again on
     * every call. Missing keys become the text "null" through String.valueOf.
     */
    public List<WallpaperGroup> getFeatures() {
        if (features.size() == 0) {
            List list = com.ihs.commons.config.RemoteConfig.getList("Application", "WallpaperFeature");
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); ++i) {
                    Map map = (Map) list.get(i);
                    WallpaperGroup feature = new WallpaperGroup(String.valueOf(map.get("thumbnail")));
                    feature.setGroupName(String.valueOf(map.get("name")));
                    feature.setTitle(String.valueOf(map.get("title")));
                    feature.setSubtitle(String.valueOf(map.get("subtitle")));
                    feature.setWallpapers((List) map.get("Wallpaper"));
                    features.add(feature);
                }
            }
        }
        return features;
    }

    /**
     * Fills only when the config yields eight or more categories; otherwise the list stays empty.
     * After sorting hottest first, ten groups h0..h9 come out as h0,h1,h2,h3, then h9,h8,h7,h6,
     * then h4,h5.
     */
    public List<WallpaperGroup> getCategories() {
        if (categories.size() == 0) {
            List list = com.ihs.commons.config.RemoteConfig.getList("Application", "WallpaperCategory");
            List temp = new ArrayList();
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); ++i) {
                    Map map = (Map) list.get(i);
                    WallpaperGroup category = new WallpaperGroup(String.valueOf(map.get("thumbnail")));
                    category.setGroupName(String.valueOf(map.get("name")));
                    category.setWallpapers((List) map.get("Wallpaper"));
                    // "hot" is cast to Integer, so any other value type throws ClassCastException.
                    category.setHotness(Integer.valueOf(((Integer) map.get("hot")).intValue()));
                    temp.add(category);
                }
            }
            if (temp.size() >= 8) {
                Collections.sort(temp);
                int index = temp.size() - 1;
                for (int i = 0; i < 4; i++) {
                    categories.add((WallpaperGroup) temp.get(i));
                }
                for (int i = 0; i < 4; i++) {
                    categories.add((WallpaperGroup) temp.get(index));
                    index -= 1;
                }
                for (int i = 0; i < temp.size() - 8; i++) {
                    categories.add((WallpaperGroup) temp.get(i + 4));
                }
            }

        }
        return categories;
    }

    /**
     * Counts days from a fixed reference day, treating each year as 365 days, then multiplies by
     * 10 and takes the absolute value. Three days later gives 30. Only YEAR and DAY_OF_YEAR are
     * read, so the time of day has no effect.
     */
    public int getDayOffset() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2016, 6, 7);
        int defaultYear = calendar.get(Calendar.YEAR);
        int defaultDay = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTime(new Date());
        HSLog.e("today is default year == " + defaultYear + " default day == " + defaultDay);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        HSLog.e("today is year + " + year + " today day == " + day);
        int diff = (year - defaultYear) * 365 + day - defaultDay;
        HSLog.e("today is " + diff + " forward 2016.7.7");
        diff = diff * 10;
        diff = Math.abs(diff);
        return diff;
    }

    /**
     * Returns the first feature whose group name equals name, or null; the call may trigger a
     * config load.
     */
    public WallpaperGroup findFeatureByName(String name) {
        WallpaperGroup match = null;
        List<WallpaperGroup> list = getFeatures();
        for (WallpaperGroup info : list) {
            if (TextUtils.equals(info.getGroupName(), name)) {
                match = info;
                break;
            }
        }
        HSLog.d("infos == " + match);
        return match;
    }

    /**
     * Finds the named group, turns each entry's "1080x1920" and "Thumbnail" values into a
     * WallpaperInfo, and rotates the list right by diff. With five entries and diff 7, diff
     * becomes 2 and the order is 3,4,0,1,2. With diff 30, diff becomes 0 and the order stays 0..4.
     * An unknown name or an empty group gives an empty list.
     */
    private List<WallpaperInfo> loadRotatedWallpapers(List<WallpaperGroup> list, String name, int diff) {
        List<WallpaperInfo> infos = new ArrayList<>();
        List<WallpaperInfo> rotated = new ArrayList<>();
        WallpaperGroup wallpaperGroup = null;
        for (int i = 0; i < list.size(); i++) {
            WallpaperGroup category = list.get(i);
            if (TextUtils.equals(category.getGroupName(), name)) {
                wallpaperGroup = list.get(i);
                break;
            }
        }
        if (wallpaperGroup != null) {
            List<Map> entries = wallpaperGroup.getWallpapers();
            if (entries != null && entries.size() > 0) {
                for (int i = 0; i < entries.size(); ++i) {
                    Map info = entries.get(i);
                    infos.add(new WallpaperInfo((String) info.get("1080x1920"),
                            (String) info.get("Thumbnail")));
                }
            }
        }
        if (infos.size() == 0) {
            return rotated;
        }
        // diff is reduced only when it is larger than the size; diff equal to the size is kept and
        // yields no rotation. In both cases n + i - diff stays non-negative.
        if (diff > infos.size()) {
            diff = diff % infos.size();
        }
        for (int i = 0; i < infos.size(); ++i) {
            int index = (infos.size() + i - diff) % infos.size();
            if (index < infos.size()) {
                rotated.add(infos.get(index));
            }
        }
        return rotated;
    }

    /**
     * Uses today's offset, so the same category comes back in a different order on different days.
     */
    public List<WallpaperInfo> getCategoryWallpapers(String name) {
        int diff = getDayOffset();
        return loadRotatedWallpapers(getCategories(), name, diff);
    }

    /**
     * Same entry conversion as the rotated loader but in config order; a null category or a group
     * with no entries gives an empty list.
     */
    public List<WallpaperInfo> getWallpapers(WallpaperGroup category) {
        List<WallpaperInfo> infos = new ArrayList<>();
        if (category != null) {
            List<Map> entries = category.getWallpapers();
            if (entries != null && entries.size() > 0) {
                for (int i = 0; i < entries.size(); ++i) {
                    Map info = entries.get(i);
                    infos.add(new WallpaperInfo((String) info.get("1080x1920"),
                            (String) info.get("Thumbnail")));
                }
            }
        }
        return infos;
    }

    /**
     * Collects from every category, then shuffles with a seed of year*10000 + month*100 + day, so
     * the order stays the same for the whole calendar day.
     */
    public List<WallpaperInfo> getRecommendedWallpapers() {
        List<WallpaperInfo> recommends = new ArrayList<>();
        List<WallpaperGroup> groups = getCategories();
        int diff = getDayOffset();
        diff = Math.abs(diff);
        // From each category, takes the last six entries of its rotated list, walking back from
        // the end; a category with fewer than six gives all of its entries.
        for (int i = 0; i < groups.size(); ++i) {
            WallpaperGroup category = groups.get(i);
            // The start index comes from the raw entry count; a group with no entry list starts at
            // -1 and adds nothing. The rotated list is rebuilt on each step of the inner loop.
            int index = category.getWallpapers() == null ? -1 : category.getWallpapers().size() - 1;
            for (int j = 0; j < 6; j++) {
                if (index >= 0 && loadRotatedWallpapers(groups, category.getGroupName(), diff).size() > index) {
                    recommends.add(loadRotatedWallpapers(groups, category.getGroupName(), diff).get(index));
                }
                index -= 1;
            }
        }
        Calendar calendar = Calendar.getInstance();
        int seed = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
        Collections.shuffle(recommends, new Random(seed));
        return recommends;
    }

    /**
     * Only entries with a "Date" key are loaded, using that value as the weight and setting tag 3,
     * then sorted newest first. Each call returns a new list of entries whose weight is at most
     * today's number, so future-dated entries appear only once their day arrives.
     */
    public List<WallpaperInfo> getDailyWallpapers() {
        if (dailyWallpapers.size() == 0) {
            List entries = com.ihs.commons.config.RemoteConfig.getList("Application", "WallpaperDaily");
            if (entries != null && entries.size() > 0) {
                for (int i = 0; i < entries.size(); ++i) {
                    Map info = (Map) entries.get(i);
                    if (info.containsKey("Date")) {
                        int date = MapUtils.getInteger(info, "Date");
                        WallpaperInfo dailyWallpaper = new WallpaperInfo(MapUtils.getString(info, "1080x1920"),
                                MapUtils.getString(info, "Thumbnail"));
                        dailyWallpaper.setWeight(date);
                        dailyWallpaper.setTag(3);
                        dailyWallpapers.add(dailyWallpaper);
                    }
                }
                Collections.sort(dailyWallpapers, new DateDescComparator());
            }
        }
        List<WallpaperInfo> matched = new ArrayList<>();
        int today = getTodayDate();
        for (WallpaperInfo dailyWallpaper : dailyWallpapers) {
            if (dailyWallpaper.getWeight() <= today)
                matched.add(dailyWallpaper);
        }
        return matched;
    }

    /**
     * Calendar months start at 0, hence the +1; the result is a year-month-day number comparable
     * with the "Date" weights.
     */
    private int getTodayDate() {
        Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
        HSLog.e("daily limit date == " + today);
        return today;
    }

    public List<WallpaperInfo> getLocalWallpapers() {
        List<WallpaperInfo> wallpapers = new ArrayList<>();
        File rootDir = null;
        try {
            rootDir = FileUtils.getRootDir();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        File localDir = new File(rootDir.getAbsolutePath() + "/local/");
        if (localDir.exists()) {
            File[] files = localDir.listFiles();
            if (files != null && files.length > 0) {
                Arrays.sort(files, new FileModifiedComparator());
                for (File file : files) {
                    HSLog.d("path == " + file.getAbsolutePath() + "  name == " + file.getName());
                    WallpaperInfo wallpaper = new WallpaperInfo("file://" + file.getAbsolutePath());
                    wallpaper.setType(1);
                    wallpapers.add(wallpaper);
                }
            }
        } else {
            HSLog.d("local path not exists");
        }
        return wallpapers;
    }

    /**
     * Compares the held wallpaper's URL with the one DataSyncer has stored. It returns false when
     * either is missing or the stored JSON fails to parse.
     */
    public boolean hasWallpaperChanged() {
        WallpaperInfo wallpaper = null;
        try {
            wallpaper = WallpaperInfo.fromJson(DataSyncer.getInstance().getCurrentWallpaper());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (currentWallpaper != null && wallpaper != null)
            return !TextUtils.equals(currentWallpaper.getUrl(), wallpaper.getUrl());
        else
            return false;
    }

    /**
     * Matches on file name rather than URL, and returns false when either side is null.
     */
    public boolean isCurrentWallpaper(WallpaperInfo info) {
        boolean isCurrent = false;
        if (currentWallpaper != null && info != null) {
            isCurrent = TextUtils.equals(currentWallpaper.getFileName(), info.getFileName());
        }
        if (isCurrent) {
            HSLog.e("setWallpaper wallpaper" + currentWallpaper.getFileName());
        }
        return isCurrent;
    }

    public void loadCurrentWallpaper() {
        try {
            currentWallpaper = WallpaperInfo.fromJson(DataSyncer.getInstance().getCurrentWallpaper());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * get local file path
     *
     * @param info the wallpaper
     * @return string local path
     */
    public String getLocalPath(WallpaperInfo info) {
        if (1 == info.getType() || 1000 == info.getType()) {
            String path = info.getUrl();
            if (!TextUtils.isEmpty(path)) {
                if (path.startsWith("file://")) {
                    path = path.substring("file://".length());
                    HSLog.d("path == " + path);
                }
                return path;
            }
        }
        return "";
    }

    /**
     * Type 1 here is what lets getLocalPath turn this wallpaper back into a plain path.
     */
    public WallpaperInfo createLocalWallpaper(String fileName) {
        WallpaperInfo wallpaper = new WallpaperInfo("file://" + fileName);
        wallpaper.setTag(1);
        wallpaper.setType(1);
        return wallpaper;
    }

    /**
     * info must not be null. The load starts before currentWallpaper is set, and the handler later
     * syncs only if the image was saved and this info is still current. Listeners are told at
     * once, before the load finishes.
     */
    public void setWallpaper(final WallpaperInfo info, boolean isCa) {
        loadWallpaperAsync(info);
        HSLog.e("setWallpaper info == " + info);
        currentWallpaper = info;
        if (listeners != null) {
            HSLog.e("setWallpaper size == " + listeners.size());
            for (WallpaperListener listener : listeners) {
                HSLog.e("setWallpaper listener == " + listener);
                if (listener != null) {
                    listener.onWallpaperSet(currentWallpaper.getType(), currentWallpaper.getUrl());
                }
            }
        }
    }

    /**
     * Starts a new thread for each call because loadImageSync blocks. Type 200 is not recorded as
     * a local wallpaper. The bitmap is recycled once saved, and the URL is posted to the handler's
     * thread for the final check.
     */
    private void loadWallpaperAsync(final WallpaperInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(info.getUrl());
                // Without a saved image nothing is recorded or synced.
                if (!com.prisanex.theme.privacy.flash.light.lock.screen.WallpaperManager.saveWallpaperBitmap(bitmap)) {
                    return;
                }
                if (info.getType() != 200) {
                    com.prisanex.theme.privacy.flash.light.lock.screen.WallpaperManager.getInstance().saveLocalWallpaper(info.getFileName());
                }
                if (bitmap != null)
                    bitmap.recycle();
                Message msg = Message.obtain();
                msg.what = 100;
                msg.obj = info.getUrl();
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * A plain ArrayList with no synchronization or duplicate check; addListener ignores null.
     */
    private List<WallpaperListener> listeners = new ArrayList<>();

    public void addListener(WallpaperListener listener) {
        if (listener != null) {
            listeners.add(listener);
            HSLog.e("setWallpaper listener == " + listener + "  size == " + listeners.size());
        }
    }

    /**
     * Returns true for any non-null listener, whether or not it was in the list.
     */
    public boolean removeListener(WallpaperListener listener) {
        if (listener != null) {
            listeners.remove(listener);
            return true;
        }
        return false;
    }

    /**
     * Full-quality ARGB_8888 decoding with EXACTLY scaling, cached in memory and on disk.
     */
    public DisplayImageOptions getDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /**
     * RGB_565 uses two bytes per pixel instead of four. The screen size is put into the decoding
     * options' out fields.
     */
    public DisplayImageOptions getLocalDisplayOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outHeight = DensityUtils.getScreenHeight(com.ihs.app.framework.HSApplication.getContext());
        options.outWidth = DensityUtils.getScreenWidth(com.ihs.app.framework.HSApplication.getContext());
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(options)
                .build();
    }

    public static interface WallpaperListener {
        void onWallpaperSet(int type, String url);
    }

    /**
     * Reports whether the URL already sits in the memory or disk cache, not whether a load is in
     * progress.
     */
    public static boolean isLoading(String url) {
        return isLoadingInMemory(url) || isLoadingOnDisk(url);
    }

    public static boolean isLoadingInMemory(String url) {
        Bitmap bitmap = ImageLoader.getInstance().getMemoryCache().get(url);
        if (bitmap != null) {
            HSLog.d("onLoading in memory");
            return true;
        }
        HSLog.d("onLoading NOT in memory");
        return false;
    }

    public static boolean isLoadingOnDisk(String url) {
        File file = ImageLoader.getInstance().getDiscCache().get(url);
        if (file != null && file.exists()) {
            HSLog.e("onLoading on disk");
            return true;
        }
        HSLog.e("onLoading NOT on disk");
        return false;
    }

    /**
     * comparator for wallpapers, orders by date (weight), newest first
     */
    public class DateDescComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByDate((WallpaperInfo) lhs, (WallpaperInfo) rhs);
        }

        /**
         * Higher weight sorts first: weights 5 and 3 return -1, so 5 comes before 3; equal weights
         * return 0.
         */
        public int compareByDate(WallpaperInfo o1, WallpaperInfo o2) {
            int weight1 = o1.getWeight();
            int weight2 = o2.getWeight();
            if (weight1 > weight2) {
                return -1;
            } else if (weight1 == weight2) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    /**
     * comparator for files, orders by last modified time, newest first
     */
    class FileModifiedComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByModified((File) lhs, (File) rhs);
        }

        /**
         * A more recently modified file sorts first, and equal times return 0, matching the date
         * comparator's order.
         */
        public int compareByModified(File f1, File f2) {
            long modified1 = f1.lastModified();
            long modified2 = f2.lastModified();
            if (modified1 > modified2) {
                return -1;
            } else if (modified1 == modified2) {
                return 0;
            } else {
                return 1;
            }
        }
    }
}
