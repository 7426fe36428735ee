/*
 * Shows a swipeable full-screen preview of one lock-screen theme, named by the launching intent,
 * and lets the user apply it. loadTheme asks SyncThemeManager to download the theme, collects its
 * preview URLs, builds one ImageView per URL and loads the first image; the pager adapter places
 * those views into pages and overlays the inflated theme frame on page 0. The flags isDownloading
 * and isFirstImageLoading are shared by the download listener and the first-image listener, and
 * whichever finishes last hides the progress bar, shows the frame and the guide arrow. The apply
 * button is enabled only after the first preview loads, and applying finishes with RESULT_OK.
 * Failures go to showLoadFailure, whose reload image reruns loadTheme.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.core.CrashlyticsCore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.DataSyncer;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.ScreenLockApplication;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.FileUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.LockerEnableDialogs;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeContainer2;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.SyncThemeManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.CircleProgressBar;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.GuideArrowView;

import java.util.ArrayList;
import java.util.List;

public class ViewThemeActivity extends android.support.v7.app.AppCompatActivity implements ViewPager.OnPageChangeListener {
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TextView applyButton;
    private View applyButtonContainer;
    private ImageView reloadImage;

    private ThemePagerAdapter pagerAdapter;

    private CircleProgressBar progressBar;
    private GuideArrowView guideArrow;

    private String themeName;
    private String fromSource;
    /**
     * Preview URLs in page order; its size is the page count, and it is index-aligned with
     * pageImageViews.
     */
    private List<String> themeImageUrls = new ArrayList<>();
    private DisplayImageOptions displayOptions;
    /**
     * One ImageView per page, created once in loadTheme and moved between page layouts as the
     * pager creates and destroys pages.
     */
    private List<ImageView> pageImageViews = new ArrayList<>();
    /**
     * URLs of the first preview that were not yet on disc when loading began, so the load-result
     * event is recorded only for real network loads, and only once per URL.
     */
    private List<String> loadingUrls;
    private boolean isDownloading = false;
    /**
     * Starts true so the theme frame stays hidden until the first preview arrives.
     */
    private boolean isFirstImageLoading = true;
    /**
     * Set by the download failure callback; while true the apply button is not enabled.
     */
    private boolean downloadFailed = false;
    /**
     * Null until page 0 is instantiated, which is why every use is null-checked.
     */
    private ThemeContainer2 themeFrame;

    /**
     * Lets finish() skip the back event when the user left by applying.
     */
    private boolean themeApplied = false;
    private boolean arrowAnimated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeName = getIntent().getStringExtra("name");
        fromSource = getIntent().getStringExtra("from");
        setContentView(R.layout.layout_view_theme_activity);
        loadingUrls = new ArrayList<>();

        // Display options come from WallpaperManager so previews use the same loader settings as
        // wallpapers.
        displayOptions = WallpaperManager.getInstance().getDisplayOptions();

        // initViews must run before loadTheme, which uses viewPager, reloadImage and progressBar.
        initViews();
        loadTheme();

        // The adapter is set after loadTheme so getCount already sees the filled URL list.
        pagerAdapter = new ThemePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // Keeping two pages on each side alive keeps page 0, with its theme frame, from being
        // rebuilt on short swipes.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);
    }

    private void initViews(){
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        viewPager = findViewById(R.id.viewpager);

        applyButton = findViewById(R.id.button_apply);
        applyButtonContainer = findViewById(R.id.button_apply_container);
        progressBar = findViewById(R.id.progressWithoutBg);
        reloadImage = findViewById(R.id.reload_image);
        reloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTheme();
            }
        });
        // The button starts disabled with translucent white text; firstImageLoadListener enables
        // it.
        applyButton.setClickable(false);
        applyButton.setTextColor(0xb2ffffff);
        // When the shown theme is already current, the label says so, and the first-image listener
        // will not enable the button.
        if (SyncThemeManager.getInstance().getCurrentThemeOrDefault() != null && SyncThemeManager.getInstance().getCurrentThemeOrDefault().getName ().equals(themeName)) {
            applyButton.setText(R.string.wallpaper_current);
        }
        guideArrow = findViewById(R.id.guide_arrow);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        // Any menu item, including the home-up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Overridden so every exit logs and uses the slide-out animation, whether from back, the
     * toolbar or applyAction.
     */
    @Override
    public void finish() {
        super.finish();

        List<String> extraInfo = new ArrayList<>();
        extraInfo.add("Result");
        extraInfo.add(themeName);
        // An applied theme logs its own event in applyAction, so the back event is logged only
        // otherwise.
        if (!themeApplied) {
            EventTracker.logEvent("Theme_Detail_Back_Clicked", extraInfo);
            EventLogger.logEvent(321, extraInfo);
        }
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_bottom);
        // Clears the whole image loader memory cache to release the preview bitmaps.
        ImageLoader.getInstance().getMemoryCache().clear();
    }

    /**
     * Pages are wrappers around the prebuilt views in pageImageViews, with the page layout itself
     * as the key object.
     */
    class ThemePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return themeImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A View may have only one parent, so the image view must be detached here, or adding
            // it to a fresh layout later would throw.
            if (object != null) {
                container.removeView((View) object);
                // The image view is kept for this page and goes into a new layout next time.
                ((ViewGroup) object).removeView(pageImageViews.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.layout_theme_pager_item,
                    null);
            // Tag is the position plus a suffix, e.g. "0Layout" for the first page.
            layout.setTag(position + "Layout");

            // Without an image view for this position, no page is added and null is returned.
            if (pageImageViews.size() <= position) {
                return null;
            }

            layout.addView(pageImageViews.get(position));

            // The first page also hosts the live theme frame on top of its preview
            if (position ==0) {
                // The layout name comes from the theme name, e.g. "frame_theme_" plus the name; an
                // unknown name gives id 0, and inflating it throws the NotFoundException handled
                // below.
                int frameId = getResources().getIdentifier("frame_theme_" + themeName, "layout",
                        getPackageName());
                try {
                    ThemeContainer2 frame = (ThemeContainer2) getLayoutInflater().inflate(frameId,
                            layout, false);
                    layout.addView(frame);
                    themeFrame = frame;
                    themeFrame.onThemeAdded();
                    // Stays hidden while the download or the first preview is pending; the
                    // listeners make it visible later.
                    if (isDownloading || isFirstImageLoading) {
                        themeFrame.setVisibility(View.GONE);
                    }
                } catch (Resources.NotFoundException e) {
                    // Crash reporting is used only when Fabric has been initialized.
                    if(ScreenLockApplication.isFabricInitialized()){
                        CrashlyticsCore.getInstance().logException(e);
                    }
                    Toast.makeText(ViewThemeActivity.this, R.string.theme_load_failed, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            container.addView(layout);

            return layout;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The first drag fades the guide arrow out over 300 ms; arrowAnimated keeps this to once
        // per screen.
        if (state == ViewPager.SCROLL_STATE_DRAGGING && !arrowAnimated) {
            ObjectAnimator.ofFloat(guideArrow, View.ALPHA, 1f, 0f).setDuration(300).start();
            arrowAnimated = true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Previews not cached are loaded when their page is selected, with pageLoadListener hiding
        // the progress bar when done.
        if (!WallpaperManager.getInstance().isCached(themeImageUrls.get(position))) {
            ImageLoader.getInstance().displayImage(themeImageUrls.get(position), pageImageViews.get(position),
                    displayOptions, pageLoadListener, new ImageLoadingProgressListener(){
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current,
                                                     int total) {
                            if (progressBar.getVisibility() == View.GONE) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                            // Integer percentage, e.g. current 512 of total 2048 gives 25.
                            int percent = current * 100 / total;
                            progressBar.setProgress(percent);
                        }

                    });
        }
    }

    private void loadTheme() {
        // Resets the failure state so the reload image can call this method again.
        viewPager.setVisibility(View.VISIBLE);
        reloadImage.setVisibility(View.GONE);
        downloadFailed = false;
        // The listener is registered before downloadThemes so download callbacks reach this
        // screen.
        SyncThemeManager.getInstance().setDownloadListener(downloadListener);
        ThemeInfo info = SyncThemeManager.getInstance().findThemeByName(themeName);
        // An unknown theme name leaves the pager empty and shows nothing else.
        if (info == null) {
            return;
        }
        boolean isThemeDownloading = SyncThemeManager.getInstance().downloadThemes(info);
        if (isThemeDownloading) {
            // isDownloading is set only if the failure callback has not flagged a failure since
            // the reset above.
            if (!downloadFailed) {
                isDownloading = true;
            }
            // While downloading, the progress bar shows and the theme frame is hidden.
            if (progressBar.getVisibility() == View.GONE) {
                progressBar.setVisibility(View.VISIBLE);
                if (themeFrame != null) {
                    themeFrame.setVisibility(View.GONE);
                }
            }
        }
        List<String> previewUrls = null;
        if (info != null) {
            previewUrls = info.getPreviewUrls();
        }
        if (previewUrls != null && previewUrls.size() > 0) {
            for (String url : previewUrls) {
                themeImageUrls.add(url);
            }
        }
        com.ihs.commons.utils.HSLog.e("theme previous size == " + themeImageUrls.size());
        if (themeImageUrls.isEmpty()) {
            // Without a preview there is no page to show.
            showLoadFailure();
            return;
        }

        // Creates one view per URL at the same index.
        pageImageViews.add(createPageImage(0));

        for (int i = 1; i < themeImageUrls.size(); i++) {
            pageImageViews.add(createPageImage(i));
        }
        // The first preview always goes through firstImageLoadListener, which controls the
        // progress bar, the frame and the apply button.
        ImageLoader.getInstance().displayImage(themeImageUrls.get(0), pageImageViews.get(0),
                displayOptions, firstImageLoadListener, new ImageLoadingProgressListener(){
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current,
                                                 int total) {
                        if (progressBar.getVisibility() == View.GONE) {
                            progressBar.setVisibility(View.VISIBLE);
                            if (themeFrame != null) {
                                themeFrame.setVisibility(View.GONE);
                            }
                        }
                        // Same integer percentage as on page selection; the first progress update
                        // also hides the frame.
                        int percent = current * 100 / total;
                        progressBar.setProgress(percent);
                    }

                });
        // Already cached previews are shown right away; the rest load when their page is selected
        for (int i = 0; i < themeImageUrls.size(); i++) {
            if (WallpaperManager.getInstance().isCached(themeImageUrls.get(i))) {
                ImageLoader.getInstance().displayImage(themeImageUrls.get(i), pageImageViews.get(i),
                        displayOptions);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private ImageView createPageImage(final int position) {
        ImageView img = new ImageView(ViewThemeActivity.this);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        // Tagged with its page index.
        img.setTag(position);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap fades the toolbar and the apply bar in or out over 300 ms; alpha is
                // compared exactly with 1 and 0, so a tap during a running fade does nothing to
                // that view.
                if (toolbar.getAlpha() == 1) {
                    ObjectAnimator.ofFloat(toolbar, "alpha", 1f, 0f).setDuration(300).start();
                } else if (toolbar.getAlpha() == 0) {
                    ObjectAnimator.ofFloat(toolbar, "alpha", 0f, 1f).setDuration(300).start();
                }
                if (applyButtonContainer.getAlpha() == 1) {
                    ObjectAnimator.ofFloat(applyButtonContainer, "alpha", 1f, 0f).setDuration(300).start();
                } else if (applyButtonContainer.getAlpha() == 0) {
                    ObjectAnimator.ofFloat(applyButtonContainer, "alpha", 0f, 1f).setDuration(300).start();
                }
            }
        });
        return img;
    }

    /**
     * Receives theme download results from SyncThemeManager and coordinates with
     * firstImageLoadListener through the shared flags.
     */
    private SyncThemeManager.ThemeDownloadListener downloadListener = new SyncThemeManager.ThemeDownloadListener() {
        @Override
        public void onDownloadSuccess() {
            isDownloading = false;
            if (themeFrame != null) {
                // Fonts are refreshed once the downloaded theme files are available.
                themeFrame.updateFonts();
            }
            // Reveals the frame only if the first preview has already loaded; otherwise
            // firstImageLoadListener does it on completion.
            if (!isFirstImageLoading) {
                progressBar.setVisibility(View.GONE);
                showGuideArrow();
                if (themeFrame != null) {
                    themeFrame.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onDownloadFailed() {
            com.ihs.commons.utils.HSLog.e("download theme failed");
            // Setting this flag keeps the first-image listener from enabling the apply button.
            downloadFailed = true;
            isDownloading = false;
            showLoadFailure();
        }
    };

    /**
     * Shared by the direct apply path and the locker enable dialog.
     */
    private Runnable applyAction = new Runnable() {

        @Override
        public void run() {
            ThemeInfo info = SyncThemeManager.getInstance().findThemeByName(themeName);
            SyncThemeManager.getInstance().setCurrentTheme(info);
            // The theme is made current and also recorded as a local theme.
            SyncThemeManager.getInstance().addLocalTheme(info.getName());

            ViewThemeActivity.this.setResult(Activity.RESULT_OK);
            // Must be set before finish() so finish skips the back event.
            themeApplied = true;
            ViewThemeActivity.this.finish();
            // finish() does not stop this method, so the apply event is still recorded afterwards.
            DataSyncer.getInstance().recordGAEvent(324, "Theme_Detail_Apply_BtnClicked", "Result", themeName);
            List<String> extraInfo = new ArrayList<>();
            extraInfo.add("FROM");
            extraInfo.add(fromSource);
            extraInfo.add("Result");
            extraInfo.add("Success");
            extraInfo.add("Result2");
            extraInfo.add(themeName);
            EventTracker.logEvent("Theme_Detail_Apply_BtnClicked", extraInfo);
            EventLogger.logEvent(324, extraInfo);
        }
    };

    private ImageLoadingListener pageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {}

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Any completed page preview hides the progress bar shown by the progress callback.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {}
    };

    private ImageLoadingListener firstImageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String url, View view) {
            isFirstImageLoading = true;
            // Only URLs missing from the disc cache are recorded, so cached loads produce no
            // load-result event.
            if (!FileUtils.exists(ImageLoader.getInstance().getDiscCache().get(url))) {
                loadingUrls.add(url);
            }
        }

        @Override
        public void onLoadingFailed(String url, View view, FailReason failReason) {
            // Clearing the flag first lets the download listener reveal the frame later; the
            // failure screen is shown either way.
            isFirstImageLoading = false;
            com.ihs.commons.utils.HSLog.e("download firstImage failed");
            showLoadFailure();
            if (loadingUrls.contains(url)) {
                loadingUrls.remove(url);
                DataSyncer.getInstance().recordGAEvent(322, "Theme_Detail_LoadResult", "Result", "Fail");
            }
        }

        @Override
        public void onLoadingComplete(String url, View view, Bitmap bitmap) {
            // A null or recycled bitmap cannot be shown, so the memory cache is cleared and the
            // load retried with this same listener.
            if (bitmap == null || bitmap.isRecycled()) {
                // Unusable bitmap: drop the memory cache and load the image again
                com.ihs.commons.utils.HSLog.e("ViewThemeActivity Bitmap's recycled onLoadingComplete" + bitmap);
                ImageView img = (ImageView) view;
                img.setImageBitmap(null);
                ImageLoader.getInstance().getMemoryCache().clear();
                ImageLoader.getInstance().displayImage(url, img, this);
                if (loadingUrls.contains(url)) {
                    loadingUrls.remove(url);
                    DataSyncer.getInstance().recordGAEvent(322, "Theme_Detail_LoadResult", "Result", "Fail");
                }
            } else {
                // The frame and arrow are shown here only when the theme download has also
                // finished.
                isFirstImageLoading = false;
                if (!isDownloading) {
                    progressBar.setVisibility(View.GONE);
                    showGuideArrow();
                    if (themeFrame != null) {
                        themeFrame.setVisibility(View.VISIBLE);
                    }
                }
                // Apply is enabled only if the download has not failed and this theme is not the
                // current one.
                if (!downloadFailed && !SyncThemeManager.getInstance().getCurrentThemeOrDefault().getName().equals(themeName)) {
                    applyButton.setClickable(true);
                    applyButton.setTextColor(Color.WHITE);
                    applyButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // With the locker enabled the theme is applied at once; otherwise
                            // applyAction is passed to the locker enable dialog.
                            if (AppSettings.isLockerEnabled()) {
                                applyAction.run();
                            } else {
                                LockerEnableDialogs.createLockerEnableDialog(ViewThemeActivity.this, applyAction, false).show();
                            }
                        }
                    });
                }

                // Removing the URL means the success event is recorded once per network load.
                if (loadingUrls.contains(url)) {
                    loadingUrls.remove(url);
                    DataSyncer.getInstance().recordGAEvent(322, "Theme_Detail_LoadResult", "Result", "Success");
                }
            }
        }

        @Override
        public void onLoadingCancelled(String url, View view) {
            // A cancelled load clears the flag so the download listener is not kept waiting for
            // it.
            isFirstImageLoading = false;
        }
    };

    /**
     * Swaps the pager for the reload image and disables apply with grey text.
     */
    private void showLoadFailure() {
        viewPager.setVisibility(View.GONE);
        reloadImage.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        if (themeFrame != null) {
            themeFrame.setVisibility(View.GONE);
        }
        // Clearing the URLs makes the adapter report zero pages.
        themeImageUrls.clear();
        applyButton.setClickable(false);
        applyButton.setTextColor(0xff999999);
    }

    private void showGuideArrow() {
        // The arrow is shown only once, since AppSettings records that it was shown.
        if (!AppSettings.isGuideArrowShown()) {
            guideArrow.setVisibility(View.VISIBLE);
            guideArrow.startGuideAnimation();
            AppSettings.setGuideArrowShown();
        }
    }
}
