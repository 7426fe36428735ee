/*
 * Keeps the theme catalog read from remote config, the theme names saved locally through
 * DataSyncer, the current theme, and downloads of theme font files. getAvailableThemes joins the
 * catalog with the saved names, keeps only themes whose files are present, and moves the current
 * theme to the front. downloadThemes sends the missing font URLs to a ThemeDownloader, while a
 * DownloadTracker counts them down and reports to one ThemeDownloadListener. The current theme is
 * held in memory and mirrored to DataSyncer as JSON; updateCurrentThemeIfChanged and
 * reloadCurrentTheme read it back from there.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.theme;

import android.text.TextUtils;

import com.prisanex.theme.privacy.flash.light.lock.screen.DataSyncer;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.WallpaperManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.FileUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.PackageUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SyncThemeManager {

    /**
     * Only one listener is held; each call to setDownloadListener replaces the previous one.
     */
    private ThemeDownloadListener downloadListener;
    /**
     * The config lists are read once and kept. loadThemeInfos still builds new ThemeInfo objects
     * from them on every call.
     */
    private List cachedThemes;
    /**
     * Cached in the same way as cachedThemes, but for the launcher theme list.
     */
    private List cachedLauncherThemes;
    private ThemeDownloader downloader = new ThemeDownloader();
    private DownloadTracker downloadTracker = new DownloadTracker();
    /**
     * Filled in by the constructor. It can stay null if nothing is stored and the catalog has no
     * entry named defaulttheme.
     */
    private ThemeInfo currentTheme;

    private SyncThemeManager(){
        currentTheme = getCurrentThemeOrDefault();
    }

    /**
     * The holder class delays creating the instance until the first getInstance call, and the JVM
     * runs that class initialisation only once, even across threads.
     */
    private static class SyncThemeManagerHolder{
        private static final SyncThemeManager instance = new SyncThemeManager();
    }

    public static SyncThemeManager getInstance(){
        return SyncThemeManagerHolder.instance;
    }

    /**
     * Counts down the URLs of the current batch. Results for URLs not in the list, for example
     * from a batch that has since been replaced, are ignored.
     */
    class DownloadTracker implements ThemeDownloader.DownloadResultListener{

        List<String> pendingUrls;

        void setPendingUrls(List<String> urls){
            pendingUrls = urls;
        }

        @Override
        public void downloadSuccess(String url) {
            if (pendingUrls != null && pendingUrls.contains(url)){
                pendingUrls.remove(url);
                com.ihs.commons.utils.HSLog.e("url == " + url + "  left == " + pendingUrls.size());
                // Fires when the last outstanding URL finishes successfully. A failure earlier in
                // the batch has already removed its own entry, so it does not stop this call.
                if (pendingUrls.size() == 0) {
                    if (downloadListener != null) {
                        downloadListener.onDownloadSuccess();
                    }
                }
            }
        }

        @Override
        public void downloadFailed(String url, String reason) {
            if (pendingUrls != null && pendingUrls.contains(url)){
                pendingUrls.remove(url);
                com.ihs.commons.utils.HSLog.e("url == " + url + "  reason == " + reason + "  left == " + pendingUrls.size());
                // Each failed URL reports on its own, so one batch can produce several
                // onDownloadFailed calls.
                if (downloadListener != null) {
                    downloadListener.onDownloadFailed();
                }
            }
        }
    }


    /**
     * Returns false when there is nothing to fetch: no fonts, or only empty, already downloaded or
     * duplicate URLs. For example, fonts [a, a, b] with b already on disk leave [a]. A true result
     * only means the downloads have started, and their results arrive later through the listener.
     */
    public boolean downloadThemes(ThemeInfo theme) {
        ArrayList<String> fontUrls = new ArrayList<>();
        if (theme.getFonts() != null) {
            for(String fontUrl : theme.getFonts()) {
                if (!fontUrl.isEmpty() && !isThemeDownloaded(fontUrl) && !fontUrls.contains(fontUrl)) {
                    fontUrls.add(fontUrl);
                }
            }
        }

        if (fontUrls.size() == 0) {
            return false;
        }

        // The tracker gets a copy because it removes entries while this loop still iterates
        // fontUrls. Setting it also drops any earlier batch.
        downloadTracker.setPendingUrls((List<String>) fontUrls.clone());
        downloader.setResultListener(downloadTracker);
        for(String fontUrl : fontUrls) {
            // fileForUrl is the same mapping that isThemeDownloaded checks, so a finished download
            // is recognised on later calls.
            downloader.download(fontUrl, FileUtils.fileForUrl(fontUrl));
        }
        return true;
    }


    /**
     * A null or empty URL counts as not downloaded.
     */
    public static boolean isThemeDownloaded(String url) {
        if (!TextUtils.isEmpty(url)) {
            return FileUtils.isValidFile(FileUtils.fileForUrl(url));
        }
        return false;
    }


    public void setDownloadListener(ThemeDownloadListener listener) {
        this.downloadListener = listener;
    }


    /**
     * A null saved-name list gives an empty result. Otherwise the sorted catalog order is kept,
     * except that the current theme moves to index 0. As a side effect, isThemeAvailable removes
     * the saved names of type 2 themes whose package is no longer installed.
     */
    public List<ThemeInfo> getAvailableThemes() {
        List<ThemeInfo> available = new ArrayList<>();
        List localThemes = getSavedThemeNames();
        List<ThemeInfo> list = loadThemeInfos();
        if (localThemes != null) {
            for (ThemeInfo theme : list) {
                if (localThemes.contains(theme.getName()) && isThemeAvailable(theme)) {
                    if(isCurrentTheme(theme)) {
                        available.add(0, theme);
                    } else {
                        available.add(theme);
                    }
                }
            }
        }
        return available;
    }

    public void addLocalTheme(String theme) {
        DataSyncer.getInstance().addLocalThemeName(theme);
    }

    private List <String> getSavedThemeNames(){
        return DataSyncer.getInstance().getLocalThemeNames();
    }

    public void removeLocalTheme(String theme){
        DataSyncer.getInstance().removeLocalThemeName(theme);
    }


    /**
     * Type 2 themes depend only on their package being installed, and defaulttheme always passes.
     * Every other theme needs each non-empty font URL downloaded and its first preview image
     * cached.
     */
    private boolean isThemeAvailable(ThemeInfo theme) {
        if (theme.getType() == 2) {
            if (!PackageUtils.isPackageInstalled(com.ihs.app.framework.HSApplication.getContext(), theme.getPackageName())) {
                removeLocalTheme(theme.getName());
                return false;
            }
            return true;
        }
        if (TextUtils.equals(theme.getName(), "defaulttheme")) {
            return true;
        }
        
        if (theme.getFonts() != null) {
            for (String fontUrl : theme.getFonts()) {
                if (!TextUtils.isEmpty(fontUrl) && !isThemeDownloaded(fontUrl)) {
                    return false;
                }
            }
        }
        
        if (theme.getPreviewUrls() !=null && theme.getPreviewUrls().size() > 0) {
            String url = theme.getPreviewUrls().get(0);
            
            if (!WallpaperManager.getInstance().isCached(url)) {
                return false;
            }
        }
        return true;
    }

    /**
     * If remote config returns null, cachedThemes stays null and the next call asks again. Each
     * call builds new ThemeInfo objects, so themes are matched by name, not by identity.
     */
    public List<ThemeInfo> loadThemeInfos() {
        if (this.cachedThemes == null) {
            this.cachedThemes = com.ihs.commons.config.RemoteConfig.getList("Application", "Theme");
        }
        List<ThemeInfo> infos = new ArrayList<>();
        if (this.cachedThemes != null && this.cachedThemes.size() > 0) {
            com.ihs.commons.utils.HSLog.d("setting theme -- infos = " + infos);
            for (int i = 0; i < cachedThemes.size(); i++) {
                Map<String, Object> info = (Map<String, Object>) cachedThemes.get(i);
                ThemeInfo themeInfo = new ThemeInfo(info);
                infos.add(themeInfo);
            }
        }
        com.ihs.commons.utils.HSLog.e("theme count == " + infos.size());
        // Sorted by ThemeInfo's natural ordering, so config order is not kept.
        Collections.sort(infos);
        return infos;
    }

    /**
     * Same caching and sorting as loadThemeInfos, but built as LauncherThemeInfo objects.
     */
    public List<LauncherThemeInfo> loadLauncherThemeInfos() {
        if (this.cachedLauncherThemes == null) {
            this.cachedLauncherThemes = com.ihs.commons.config.RemoteConfig.getList("Application", "LauncherTheme");
        }
        List<LauncherThemeInfo> infos = new ArrayList<>();
        if (this.cachedLauncherThemes != null && this.cachedLauncherThemes.size() > 0) {
            for (int i = 0; i < cachedLauncherThemes.size(); i++) {
                Map<String, Object> info = (Map<String, Object>) cachedLauncherThemes.get(i);
                LauncherThemeInfo themeInfo = new LauncherThemeInfo(info);
                infos.add(themeInfo);
            }
        }
        
        Collections.sort(infos);
        
        return infos;
    }

    /**
     * Compares names only; if either side is null, the result is false.
     */
    public boolean isCurrentTheme(ThemeInfo theme) {
        if (this.currentTheme != null && theme != null) {
            boolean result = TextUtils.equals(this.currentTheme.getName(), theme.getName());
            if ( result ) {
                com.ihs.commons.utils.HSLog.e("isCurrentThemeInfo " + this.currentTheme.getName());
            }
            return result;
        }
        return false;
    }

    /**
     * Returns the first theme in sorted order with this name, or null. The catalog is rebuilt on
     * every call.
     */
    public ThemeInfo findThemeByName(String name) {
        List<ThemeInfo> list = loadThemeInfos();
        ThemeInfo found = null;
        for (ThemeInfo theme : list) {
            if (TextUtils.equals(theme.getName(), name)) {
                found = theme;
                break;
            }
        }
        return found;
    }

    /**
     * A null argument is ignored. If JSON serialisation fails, the in-memory theme has still
     * changed but nothing is stored.
     */
    public void setCurrentTheme(ThemeInfo info) {
        if (info == null) {
            return;
        }
        
        this.currentTheme = info;

        try {
            DataSyncer.getInstance().setTheme(info.toJson().toString());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns true only when both themes exist and their names differ. While currentTheme is null,
     * a stored theme is not picked up here; reloadCurrentTheme or getCurrentThemeOrDefault does
     * that.
     */
    public boolean updateCurrentThemeIfChanged() {
        ThemeInfo newTheme = DataSyncer.getInstance().getCurrentTheme();
        if (newTheme != null && currentTheme != null) {
            if (!TextUtils.equals(currentTheme.getName(), newTheme.getName())) {
                currentTheme = newTheme;
                return true;
            }
        }
        return false;
    }
    
    public void reloadCurrentTheme(){
        // May set null when nothing is stored.
        currentTheme = DataSyncer.getInstance().getCurrentTheme();
    }

    /**
     * Tries the stored theme first and then the catalog default. The result can still be null if
     * neither exists.
     */
    public ThemeInfo getCurrentThemeOrDefault() {
        if (this.currentTheme == null) {
            this.currentTheme = DataSyncer.getInstance().getCurrentTheme();
        }
        if (this.currentTheme == null) {
            this.currentTheme = getDefaultTheme();
        }
        
        return this.currentTheme;
    }

    public ThemeInfo getDefaultTheme() {
        return findThemeByName("defaulttheme");
    }
    

    public interface ThemeDownloadListener {
        void onDownloadSuccess();
        
        void onDownloadFailed();
    }

}
