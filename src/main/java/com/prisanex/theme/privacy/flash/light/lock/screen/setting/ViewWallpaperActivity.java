/*
 * Shows a swipeable full-screen preview of a wallpaper list chosen by the launching intent and
 * lets the user set the selected one as the lock screen wallpaper. onCreate reads the start index
 * and source code from the intent, loads the matching list, installs the pager adapter and selects
 * the starting page. onPageSelected then keeps currentIndex and currentWallpaper up to date, and
 * the set button, image listeners and failure handler all read them. A page shows a thumbnail or
 * the full image; a finished thumbnail for the selected wallpaper starts the full load, whose
 * callbacks drive the loading overlay and the set button. A wallpaper can only be applied once it
 * is in the WallpaperManager cache, and a failed full load closes the screen one second later.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.DataSyncer;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.ScreenLockApplication;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.LockerEnableDialogs;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.SyncThemeManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeContainer2;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeInfo;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.GuideArrowView;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.LockViewPager;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewWallpaperActivity extends AppCompatActivity implements LockViewPager.PageChangeListener {
    private LockViewPager viewPager;
    /**
     * Index into wallpaperList of the selected page; starts as the intent's "index" extra and is
     * later set to the pager position modulo the list size.
     */
    private int currentIndex;
    private List<WallpaperInfo> wallpaperList;
    /**
     * Copied from wallpaperList.size() only when a list was found; the adapter reports it as the
     * page count.
     */
    private int wallpaperCount;
    /**
     * Source code from the intent's "from" extra: 0 daily, 1 recommended, 3 category, 100 feature,
     * 200 local; it picks the list, the analytics label and the type stored on an applied
     * wallpaper.
     */
    private int sourceType;
    private String featureName;
    private String categoryName;
    /**
     * Wallpaper on the selected page; stays null until onPageSelected runs with a non-empty list,
     * and the listeners below use it without a null check.
     */
    private WallpaperInfo currentWallpaper;
    private ProgressBar loadingProgress;
    private TextView loadingInfo;
    private TextView setButton;
    private View loadingLayout;
    private View applyButtonContainer;
    private DisplayImageOptions displayOptions;
    /**
     * Handles the delayed failure message from mainImageListener: it hides the overlay, shows the
     * loading toast, logs a failed set and closes through finish(), which also logs a back event.
     */
    private final Handler failHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            com.ihs.commons.utils.HSLog.d("handleMessage  msg " + msg.toString());
            if (msg.what == MSG_LOADING_FAIL) {
                loadingLayout.setVisibility(View.GONE);
                ToastHelper.makeToast(ViewWallpaperActivity.this, getString(R.string.wallpaper_toast_loading_clicked)).show();
                String wallpaperName = currentWallpaper.getFileName();

                List<String> list = new ArrayList<>();
                list.add("FROM");
                list.add(getSourceLabel());
                list.add("Result2");
                list.add(wallpaperName);
                list.add("Result");
                list.add("Fail");
                EventTracker.logEvent("Wallpaper_Detail_Set", list);
                EventLogger.logEvent(402, list);
                finish();
            }
        }
    };

    private final static int MSG_LOADING_FAIL = 200;
    /**
     * Listener for full-size images; callbacks for URLs other than the selected wallpaper's only
     * affect the guide arrow, so pages loading in the background cannot hide the selected page's
     * overlay.
     */
    ImageLoadingListener mainImageListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Failure is not handled here but posted to failHandler with a one-second delay.
            failHandler.sendEmptyMessageDelayed(MSG_LOADING_FAIL, 1000);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (view == null || TextUtils.isEmpty(imageUri)) {
                return;
            }
            // The shown flag is kept in AppSettings, so the arrow animates after a completed image
            // only once across launches, not once per activity.
            if (!AppSettings.isGuideArrowShown()) {
                guideArrow.setVisibility(View.VISIBLE);
                guideArrow.startGuideAnimation();
                AppSettings.setGuideArrowShown();
            }
            if (TextUtils.equals(currentWallpaper.getUrl(), imageUri)) {
                loadingLayout.setVisibility(View.GONE);
                // The button text doubles as state: while it reads the current-wallpaper label,
                // the button stays grey and unclickable even after loading finishes.
                if (!TextUtils.equals(getResources().getString(R.string.wallpaper_current), setButton.getText())) {
                    setButton.setTextColor(Color.WHITE);
                    setButton.setClickable(true);
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            com.ihs.commons.utils.HSLog.d("onLoadingCancelled url == " + imageUri + "  view == " + view);
            // Cancellation only clears a visible overlay for the selected wallpaper; the button is
            // left as it was.
            if (TextUtils.equals(currentWallpaper.getUrl(), imageUri) && loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Listener for thumbnails; when the selected wallpaper's thumbnail finishes, the full-size
     * load starts into the same page view, so the thumbnail shows until the larger image replaces
     * it.
     */
    ImageLoadingListener preloadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (TextUtils.equals(currentWallpaper.getThumb(), imageUri)) {
                loadWallpaperImage();
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };
    private Toolbar toolbar;
    private ThemeContainer2 themeFrame;
    private Map<Integer, ImageView> pageViews;
    private boolean guideShown = false;
    private GuideArrowView guideArrow;
    private RelativeLayout timeWeatherLayout;
    /**
     * Run directly by the set button when the locker is enabled, otherwise handed to the enable
     * dialog to run.
     */
    private Runnable applyAction = new Runnable() {
        @Override
        public void run() {
            // Only a wallpaper already in WallpaperManager's cache can be applied; otherwise the
            // user sees the loading toast and the screen stays open.
            if (WallpaperManager.getInstance().isCached(currentWallpaper.getUrl())) {
                // The source code is stored as the wallpaper's type before it is applied.
                currentWallpaper.setType(sourceType);
                WallpaperManager.getInstance().setWallpaper(currentWallpaper, false);
                setResult(RESULT_OK);
                ToastHelper.makeToast(ViewWallpaperActivity.this, getString(R.string.wallpaper_toast_lockscreen)).show();
                // Closes through finishAndClearCache rather than finish(), so no back event is
                // logged for a successful set.
                finishAndClearCache(true);
                String wallpaperName = currentWallpaper.getFileName();

                List<String> list = new ArrayList<>();
                list.add("FROM");
                list.add(getSourceLabel());
                list.add("Result2");
                list.add(wallpaperName);
                list.add("Result");
                list.add("Success");
                EventTracker.logEvent("Wallpaper_Detail_Set", list);
                EventLogger.logEvent(402, list);
            } else {
                ToastHelper.makeToast(ViewWallpaperActivity.this, getString(R.string.wallpaper_toast_loading_clicked)).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_view_wallpaper_activity);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        guideArrow = findViewById(R.id.guide_arrow);
        pageViews = new HashMap<>();
        viewPager = this.findViewById(R.id.viewpager);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingProgress = findViewById(R.id.loading_progress);
        loadingProgress.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        loadingInfo = findViewById(R.id.loading_info);
        applyButtonContainer = findViewById(R.id.button_apply_container);
        timeWeatherLayout = findViewById(R.id.time_weather_layout);
        // The theme is found again by the current or default theme's name; a missing entry or any
        // type other than 2 uses a layout id from DataSyncer, while type 2 inflates a layout from
        // the theme's own package.
        final ThemeInfo curInfo = SyncThemeManager.getInstance().findThemeByName(SyncThemeManager.getInstance().getCurrentThemeOrDefault().getName());
        if (curInfo == null || curInfo.getType() != 2) {
            try {
                themeFrame = (ThemeContainer2) getLayoutInflater().inflate(DataSyncer.getInstance().getCurrentThemeLayoutId(), timeWeatherLayout, false);
                timeWeatherLayout.addView(themeFrame);
            } catch (Resources.NotFoundException e) {
                themeFrame = (ThemeContainer2) getLayoutInflater().inflate(R.layout.frame_theme_universal, timeWeatherLayout, false);
                timeWeatherLayout.addView(themeFrame);
            }
        } else {
            // The package layout is looked up by name, e.g. a theme named neon gives
            // "frame_theme_neon"; if inflation returns null nothing is added.
            String themeTag = "frame_theme_" + curInfo.getName();
            View themeView = ThemeUtils.inflatePackageLayout(curInfo.getPackageName(), themeTag, timeWeatherLayout);
            if (themeView != null) {
                timeWeatherLayout.addView(themeView);
            }
        }

        // Missing extras leave index 0 and source 0 (daily); feature and category stay null unless
        // given.
        Intent intent = getIntent();
        if (intent != null) {
            currentIndex = intent.getIntExtra("index", 0);
            sourceType = intent.getIntExtra("from", 0);
            featureName = intent.getStringExtra("feature");
            categoryName = intent.getStringExtra("category");
        }
        com.ihs.commons.utils.HSLog.i("paperType == " + sourceType + "   paperIndex == " + currentIndex);

        // The list must exist before the adapter is set, since getCount and instantiateItem read
        // it.
        loadWallpaperList();
        displayOptions = WallpaperManager.getInstance().getLocalDisplayOptions();
        WallpaperManager.getInstance().loadCurrentWallpaper();
        setButton = findViewById(R.id.wallpaper_set);
        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selected wallpaper, as with an empty list or unknown source, a click
                // only greys out and disables the button.
                if (currentWallpaper == null) {
                    setButton.setTextColor(0xff999999);
                    setButton.setClickable(false);
                    return;
                }
                if (AppSettings.isLockerEnabled()) {
                    applyAction.run();
                } else {
                    LockerEnableDialogs.createLockerEnableDialog(ViewWallpaperActivity.this, applyAction, false).show();
                }
            }
        });
        TextView loadingText = findViewById(R.id.loading_text);
        loadingText.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));

        viewPager.setAdapter(new WallpaperPagerAdapter());
        viewPager.addPageChangeListener(this);
        // Selecting a page lets onPageSelected fill currentWallpaper and start the load; for index
        // 0 it is also called directly, since the pager may report no change when the page already
        // shown is selected.
        viewPager.setCurrentItem(currentIndex);
        if (currentIndex == 0) {
            onPageSelected(currentIndex);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Every exit through finish(), including the up button and the load-failure handler, logs a
     * back event when a wallpaper is selected, or a debug Crashlytics line when none is.
     */
    @Override
    public void finish() {
        if (currentWallpaper != null) {
            String wallpaperName = currentWallpaper.getFileName();
            List<String> list = new ArrayList<>();
            list.add("FROM");
            list.add(getSourceLabel());
            list.add("Result");
            list.add(wallpaperName);
            list.add("Result2");
            list.add("Back");
            EventTracker.logEvent("Wallpaper_Detail_Back_Clicked", list);
            EventLogger.logEvent(352, list);
        } else {
            if (ScreenLockApplication.isFabricInitialized()) {
                com.crashlytics.android.Crashlytics.log(Log.DEBUG, "#89", "curInfo == null");
            }
        }
        // Ends with the bottom slide-out animation after the memory cache is cleared.
        finishAndClearCache(false);
        overridePendingTransition(R.anim.nothing, R.anim.slide_out_bottom);
    }

    /**
     * Maps sourceType to the analytics label; any code outside the five handled gives an empty
     * string.
     */
    private String getSourceLabel() {
        String sourceFrom = "";
        switch (sourceType) {
            case 0:
                sourceFrom = "Daily";
                break;
            case 1:
                sourceFrom = "Recommeded";
                break;
            case 100:
                sourceFrom = "Feature";
                break;
            case 200:
                sourceFrom = "Local";
                break;
            case 3:
                sourceFrom = "category";
                break;
            default:
                break;
        }
        return sourceFrom;
    }

    /**
     * Calls super.finish() directly so the back-event logging in the overridden finish() is
     * skipped, then empties ImageLoader's memory cache.
     */
    private void finishAndClearCache(boolean clearAllCache) {
        super.finish();
        ImageLoader.getInstance().getMemoryCache().clear();
    }

    /**
     * Returns one ImageView per pager position, kept in pageViews until the adapter destroys that
     * position, so the adapter and loadWallpaperImage write into the same view.
     */
    private ImageView getPageView(final int position) {
        ImageView view = null;
        if (pageViews.containsKey(position)) {
            view = pageViews.get(position);
        } else {
            view = new ImageView(this);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setTag(position);
            pageViews.put(position, view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Alpha is compared exactly with 1 and 0, so a tap during a 300 ms fade
                    // matches neither case and leaves that fade running.
                    if (toolbar.getAlpha() == 1.0f) {
                        ObjectAnimator toolbarAnimator = ObjectAnimator.ofFloat(toolbar, "alpha", 1f, 0f);
                        toolbarAnimator.setDuration(300);
                        toolbarAnimator.start();
                    } else if (toolbar.getAlpha() == 0f) {
                        ObjectAnimator toolbarAnimator = ObjectAnimator.ofFloat(toolbar, "alpha", 0f, 1f);
                        toolbarAnimator.setDuration(300);
                        toolbarAnimator.start();
                    }
                    if (applyButtonContainer.getAlpha() == 1.0f) {
                        ObjectAnimator applyAnimator = ObjectAnimator.ofFloat(applyButtonContainer, "alpha", 1f, 0f);
                        applyAnimator.setDuration(300);
                        applyAnimator.start();
                    } else if (applyButtonContainer.getAlpha() == 0f) {
                        ObjectAnimator applyAnimator = ObjectAnimator.ofFloat(applyButtonContainer, "alpha", 0f, 1f);
                        applyAnimator.setDuration(300);
                        applyAnimator.start();
                    }
                    List<String> list = new ArrayList<>();
                    list.add("FROM");
                    list.add(getSourceLabel());
                    EventTracker.logEvent("Wallpaper_Detail_Screen_Clicked", list);
                    EventLogger.logEvent(403, list);
                }
            });
        }
        return view;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The guide arrow fades on the first drag only. guideShown lives only as long as
        // this activity.
        if (state == ViewPager.SCROLL_STATE_DRAGGING && !guideShown) {
            ObjectAnimator arrowAnimator = ObjectAnimator.ofFloat(guideArrow, View.ALPHA, 1f, 0f);
            arrowAnimator.setDuration(300);
            arrowAnimator.start();

            guideShown = true;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        final int indexDelta;
        if (wallpaperList == null || wallpaperList.size() == 0) {
            return;
        }
        // The delta is taken before currentIndex is updated: moving from index 3 to position 4
        // gives 3 - 4 = -1 and logs "Left", from 4 to 3 gives 1 and "Right"; jumps of more than
        // one page log no slide event.
        indexDelta = currentIndex - position % wallpaperList.size();
        currentIndex = position % wallpaperList.size();
        currentWallpaper = wallpaperList.get(currentIndex);

        // When WallpaperManager.isLoading reports true for the URL, the overlay is hidden and the
        // button enabled at once; otherwise the overlay shows and the button waits for the
        // progress or completion callbacks.
        if (WallpaperManager.isLoading(currentWallpaper.getUrl())) {
            loadingLayout.setVisibility(View.GONE);
            setButton.setTextColor(Color.WHITE);
            setButton.setClickable(true);

        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            setButton.setTextColor(0xff999999);
            setButton.setClickable(false);
        }

        // This check comes after the loading state and overrides it; the current-wallpaper text it
        // sets also keeps later progress and completion callbacks from enabling the button.
        if (WallpaperManager.getInstance().isCurrentWallpaper(currentWallpaper)) {
            setButton.setTextColor(0xff999999);
            setButton.setClickable(false);
            setButton.setText(R.string.wallpaper_current);
        } else {
            setButton.setText(R.string.wallpaper_set_lockscreen);
        }
        loadWallpaperImage();
        List<String> list = new ArrayList<>();
        list.add("FROM");
        list.add(currentWallpaper.getFileName());
        if (indexDelta == 1) {
            list.add("Result");
            list.add("Right");
            list.add("FROM");
            list.add(getSourceLabel());
            EventTracker.logEvent("Wallpaper_Detail_Slide", list);
            EventLogger.logEvent(232, list);
        }
        if (indexDelta == -1) {
            list.add("Result");
            list.add("Left");
            list.add("FROM");
            list.add(getSourceLabel());
            EventTracker.logEvent("Wallpaper_Detail_Slide", list);
            EventLogger.logEvent(232, list);
        }
    }

    private void loadWallpaperImage() {
        ImageLoader.getInstance().displayImage(currentWallpaper.getUrl(), getPageView(currentIndex), displayOptions, mainImageListener, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Percent uses integer division: 512 of 2048 gives 25; a total of 0 yields 0
                // instead of dividing by zero.
                int progress = total == 0 ? 0 : current * 100 / total;
                if (TextUtils.equals(currentWallpaper.getUrl(), imageUri)) {
                    // Progress for the selected wallpaper brings the overlay back and disables the
                    // button even if onPageSelected had enabled it.
                    if (loadingLayout.getVisibility() != View.VISIBLE) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        setButton.setTextColor(0xff999999);
                        setButton.setClickable(false);
                    }
                    loadingInfo.setText(progress + "%");
                    if (progress == 100 && !TextUtils.equals(getResources().getString(R.string.wallpaper_current), setButton.getText())) {
                        setButton.setTextColor(Color.WHITE);
                        setButton.setClickable(true);
                    }
                }
            }
        });
    }

    /**
     * Chooses the list by sourceType; an unknown code, or a missing feature or category name,
     * leaves wallpaperList null and wallpaperCount 0.
     */
    private void loadWallpaperList() {
        if (sourceType == 100) {
            // The feature group is looked up before featureName is checked, so the lookup runs
            // with whatever name the intent carried.
            WallpaperGroup group = WallpaperManager.getInstance().findFeatureByName(featureName);
            if (featureName != null) {
                wallpaperList = WallpaperManager.getInstance().getWallpapers(group);
            }
        } else if (sourceType == 3) {
            if (categoryName != null) {
                wallpaperList = WallpaperManager.getInstance().getCategoryWallpapers(categoryName);
            }
        } else if (sourceType == 1) {
            wallpaperList = WallpaperManager.getInstance().getRecommendedWallpapers();
        } else if (sourceType == 0) {
            wallpaperList = WallpaperManager.getInstance().getDailyWallpapers();
        } else if (sourceType == 200) {
            wallpaperList = WallpaperManager.getInstance().getLocalWallpapers();
        }
        if (wallpaperList != null) {
            wallpaperCount = wallpaperList.size();
        }
    }

    /**
     * Any menu item, including the home-as-up arrow enabled in onCreate, closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    public class WallpaperPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // With no list the count is Integer.MAX_VALUE, but instantiateItem then returns null
            // for every position.
            return wallpaperList != null ? wallpaperCount : Integer.MAX_VALUE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Dropping the cached view means getPageView builds a new ImageView when that position
            // is instantiated again.
            pageViews.remove(position);
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Positions beyond the list, or no list at all, produce no page.
            if (wallpaperList == null || wallpaperList.size() <= position) {
                return null;
            }
            final WallpaperInfo curInfo = wallpaperList.get(position);
            final ImageView view = getPageView(position);
            // Added at index 0, so it is drawn beneath any other children of the container.
            container.addView(view, 0);
            // Show the thumbnail first when the full image is not loaded yet
            if (!WallpaperManager.isLoading(curInfo.getUrl())) {
                ImageLoader.getInstance().displayImage(curInfo.getThumb(), view, displayOptions, preloadListener);
            } else {
                ImageLoader.getInstance().displayImage(curInfo.getUrl(), view, displayOptions, mainImageListener);
            }
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity, as instantiateItem returns the view itself as the
            // page object.
            return view == object;
        }
    }
}
