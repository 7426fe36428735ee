/*
 * Shows a full-screen lock screen by adding this frame straight to the WindowManager as a system
 * window, and removes it again on unlock. A three-page pager holds the unlock frame at page 0, the
 * main frame at page 1 (the resting page) and a weather frame at page 2; paging to 0 either
 * unlocks at once or brings up verification when a password is set. Touch listeners handed to the
 * main frame drag either the pager or the main frame upward to unlock or to open the phone or
 * camera. show() adds the window and resets the pages, while dismissWindow() and hideWindow()
 * remove it, turn off the flashlight and broadcast a hide event. Actions requested through global
 * notification events wait for verification by installing a verify listener on the unlock frame,
 * which any later reset replaces.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prisanex.theme.privacy.flash.light.lock.screen.BrightnessController;
import com.prisanex.theme.privacy.flash.light.lock.screen.LockScreenConfig;
import com.prisanex.theme.privacy.flash.light.lock.screen.LockScreenTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.WallpaperManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.charging.AdManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view.MainFrame;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view.NoLeftSlideViewPager;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view.StatusBar;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view.UnlockFrame;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view.WeatherFrame;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.WeatherSettingsActivity;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.FirstLaunchActivity;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.PackageUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.LockViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the root view of the lock window; as a notification observer it handles the events
 * registered in onAttachedToWindow, and as a brightness progress listener it applies brightness to
 * its own window parameters.
 */
@SuppressLint("InlinedApi")
public class LockScreenWindow extends android.widget.FrameLayout implements com.ihs.commons.notificationcenter.INotificationObserver, com.prisanex.theme.privacy.flash.light.lock.screen.BrightnessController.ProgressListener {

    @Override
    public void setProgress(float brightness) {
        // updateViewLayout only works for a view the window manager currently holds, so brightness
        // changes made while the window is not added are dropped rather than stored.
        if (windowAdded) {
            windowLayoutParams.screenBrightness = brightness;
            windowManager.updateViewLayout(this, windowLayoutParams);
        }
    }

    /**
     * Implemented once in onFinishInflate and handed to the unlock and main frames, so that a
     * child gesture can stop the pager from stealing its touches.
     */
    public interface TouchInterceptListener {
        void setDisallowIntercept(boolean disallowIntercept);
    }

    /**
     * Implemented once in onFinishInflate and given to the unlock frame so it can ask for a page
     * switch.
     */
    public interface PageRequestListener {
        void onPageRequested(int page);
    }

    /**
     * True only between a successful addView in show() and the removal in hideWindow();
     * setProgress, dismissWindow and isShown all rely on it.
     */
    private boolean windowAdded;

    private MainFrame mainFrame;

    private UnlockFrame unlockFrame;

    private NoLeftSlideViewPager pager;

    private View bgCoverView;

    private final long longAnimationDuration = 600L;
    private final long shortAnimationDuration = 300L;
    private boolean animating = false;

    public LockScreenWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both fling listeners require an upward speed above eight times the system minimum fling
        // speed; if the system minimum were 50 px/s, a fling would need more than 400 px/s.
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity() * 8;
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        // A 1x1 transparent alert window that hideWindow adds and removes straight away, right
        // after it removes the lock window itself.
        dummyView = new View(context, attrs);
        dummyLayoutParams = new WindowManager.LayoutParams();
        dummyLayoutParams.flags |= WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        dummyLayoutParams.height = 1;
        dummyLayoutParams.width = 1;
        dummyLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        dummyLayoutParams.format = PixelFormat.TRANSPARENT;

        windowLayoutParams = new WindowManager.LayoutParams();

        // On devices where slide-up unlock is supported, the window is a full-screen, match-parent
        // system window with immersive flags. Elsewhere it is an alert window whose size is set
        // explicitly.
        if (supportsSlideUpUnlock()) {
            windowLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            windowLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            windowLayoutParams.systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            windowLayoutParams.systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
            windowLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            windowLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        } else {

            windowLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

            int width = DensityUtils.getScreenWidth(getContext());
            int height = DensityUtils.getScreenHeight(getContext());
            // The smaller dimension becomes the width and the larger one the height, so the window
            // is always portrait-sized whatever the current rotation: a reported 1920x1080 gives
            // width 1080 and height 1920.
            windowLayoutParams.width = width < height ? width : height;
            windowLayoutParams.height = width > height ? width : height;
        }

        windowLayoutParams.format = PixelFormat.TRANSPARENT;
        windowLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // The navigation bar height becomes bottom padding for the bottom icon, for the pager
        // above KitKat and for the unlock and main frames on KitKat itself.
        bottomPadding = DensityUtils.getNavigationBarHeight(getContext());
        windowLayoutParams.gravity = Gravity.TOP;
        // Show-when-locked and dismiss-keyguard let the window appear over the system keyguard;
        // layout-no-limits and fullscreen let it cover the status and navigation bar areas.
        windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION|
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS|
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED|
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|
                WindowManager.LayoutParams.FLAG_FULLSCREEN|
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Both translucent bits were set just above, so the XOR clears them on API 18 and
            // below, where they are not available. This relies on the assignment above coming
            // first; if the bits were absent, XOR would set them.
            windowLayoutParams.flags = windowLayoutParams.flags^(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS|WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Builds the root's system UI visibility step by step: immersive sticky only from KitKat,
        // layout-behind-navigation and layout-fullscreen from Jelly Bean, and fullscreen always.
        int flag = getSystemUiVisibility();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flag |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        setSystemUiVisibility(flag);

        bottomIcon = findViewById(R.id.bottom_icon);
        // Raises the bottom icon above the navigation bar by the height measured in the
        // constructor.
        bottomIcon.setPadding(0, 0, 0, bottomPadding);

        bgCoverView = findViewById(R.id.lock_screen_bgcover);

        pager = findViewById(R.id.lock_screen_pager);
        pager.setAdapter(new LockPagerAdapter());
        // A limit of two around any of three pages keeps every page view alive, and destroyItem
        // removes nothing, so the lazily built frames persist once created.
        pager.setOffscreenPageLimit(2);
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            pager.setPadding(0,0,0,bottomPadding);
        }

        // The pager needs focus so that key events reach the dispatch listener set below.
        pager.requestFocus();
        pager.setDispatchKeyEventListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back on key-down logs an event when the weather page is showing, returns to page
                // 1 and notifies the main frame. Returning false leaves the key event unconsumed.
                // returnToMainPage does the same work but null-checks mainFrame first.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (pager.getCurrentItem() == 2) {
                        EventTracker.logEvent("Weather_Detail_Back_Clicked",null,"");
                        EventLogger.logEvent(329,"");
                    }

                    if (pager.getCurrentItem() != 1) {
                        pager.setCurrentItem(1);
                    }
                    mainFrame.onScreenUnlocked();
                }
                return false;
            }
        });
        pager.setOnPageChangeListener(new LockViewPager.PageChangeListener() {

            // Maps scroll position to the theme container's alpha, clamped below at 0. Between
            // pages 0 and 1, offset 1 gives 1, offset 0.25 gives 0 and offset 0.1 gives a negative
            // value that is clamped to 0. Leaving page 1 toward 2, offset 0 gives 1 and offset
            // 0.75 gives 0. Page 2 gives 0.
            private float pageAlpha(int position, float offset) {
                float alpha;

                if (position == 0) {
                    alpha = (4 * offset - 1.0f) / 3;
                } else if (position == 1) {
                    alpha = 1.0f - 4 * offset / 3;
                } else {
                    alpha = 0.0f;
                }

                if(alpha<0) {
                    alpha = 0;
                }

                return alpha;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                // Without a password, selecting page 0 unlocks at once, so a drag toward it
                // changes neither the unlock frame, the shade nor the theme alpha.
                if (position == 0 && !AppSettings.isPasswordEnabled()) {
                    return;
                }

                // The unlock frame fades out while partly scrolled and fades in once page 0 has
                // settled with offset 0.
                if (position == 0 && unlockFrame != null) {
                    if (offset != 0) {
                        unlockFrame.fadeOut();
                    } else {
                        unlockFrame.fadeIn();
                    }
                }

                // The shade follows scroll only while no cover alpha is set. Its alpha is (0.2 +
                // 0.5 × distance from page 1) × 255: resting on page 1 gives 51, matching
                // setupBackground; reaching page 0 or 2 gives about 178; halfway from 1 to 2 gives
                // about 114.
                if (coverAlpha == 0) {
                    float distance = Math.abs(1 - position - offset);
                    int alpha = (int)((0.2f + distance*0.5f)*255);
                    shadeDrawable.setAlpha(alpha);
                }

                mainFrame.themeContainer.setAlpha(pageAlpha(position,offset));
            }

            @Override
            public void onPageSelected(int page) {
                // Selecting page 0 with no password unlocks immediately and logs it, and below API
                // 18 it also clears the lock notifications. With a password it only logs, and the
                // unlock frame then handles verification.
                if (page == 0) {
                    if (!AppSettings.isPasswordEnabled()) {
                        LockScreenManager.getInstance().unlock(false);
                        Analytics.logEvent(2, "None",true);

                        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            LockNotificationManager.getInstance().clearNotifications();
                        }
                    } else {
                        Analytics.logEvent(3, "",true);
                    }
                } else {
                    // Any page other than 0 refreshes the unlock frame's state and notice, so it
                    // is current the next time page 0 is shown.
                    if (unlockFrame != null) {
                        unlockFrame.refreshState();
                        unlockFrame.refreshNotice();
                    }
                }

                if(2 == page) {
                    // A swipe to the weather page logs a show event. If the main frame flagged a
                    // click, the page was opened that way, and the flag is only cleared so the
                    // next swipe logs again.
                    if (!mainFrame.weatherDetailClicked) {
                        EventTracker.logEvent("Weather_Detail_Show", "FROM", "LeftSlide");
                        EventLogger.logEvent(327, "LeftSlide");
                    } else {
                        mainFrame.weatherDetailClicked = false;
                    }
                    // The weather animation runs only while page 2 is selected and is paused on
                    // every other page.
                    if(weatherFrame != null) {
                        weatherFrame.resumeAnim();
                    }
                } else {
                    if(weatherFrame != null) {
                        weatherFrame.pauseAnim();
                    }
                }

                // Coming back from page 0 to 1 logs either a cancel (and clears the unlock frame's
                // flag) or a swipe, restores the main frame, and replaces the verify listener with
                // an empty one, so any action waiting for verification is dropped.
                if (page == 1 && previousPage == 0) {
                    if (unlockFrame != null && unlockFrame.cancelled) {
                        Analytics.logEvent(21, "Cancel",true);
                        unlockFrame.cancelled = false;
                    } else {
                        if (AppSettings.isPasswordEnabled()) {
                            Analytics.logEvent(21, "Swipe",true);
                        }
                    }

                    if (mainFrame != null) {
                        mainFrame.restoreState();
                    }

                    unlockFrame.setLockScreenVerifyListener(new UnlockFrame.VerifyListener() {
                        @Override
                        public void onVerified() {
                        }
                    });
                }
                // Reset to -1 in dismissWindow, so the first page selection after a new show is
                // not taken for a return from page 0.
                previousPage = page;
            }
        });

        // The lock screen opens on the main page.
        pager.setCurrentItem(1);

        pageSwitchListener = new PageRequestListener() {
            @Override
            public void onPageRequested(int page) {
                // In unlock mode 1 the requested page is jumped to without animation; in other
                // modes the pager animates to it.
                if (unlockMode == 1) {
                    pager.scrollToPage(page, false);
                } else {
                    pager.setCurrentItem(page);
                }
            }
        };

        // Must run after the pager lookup above, because setupBackground installs the layered
        // background on the pager.
        setupBackground();
        wallpaperChangeListener = new WallpaperManager.WallpaperChangeListener() {
            @Override
            public void onWallpaperChanged(int type) {
                // Type 3 crossfades to the new wallpaper, waiting for the screen to turn on if the
                // lock window is not currently added. Every other type rebuilds the background at
                // once.
                if (3 == type) {
                    if (isShown()) {
                        changeBackground(false);
                    } else {
                        changeBackground(true);
                    }
                } else {
                    refreshBackground();
                }

            }
        };
        WallpaperManager.getInstance().addListener(wallpaperChangeListener);
        touchInterceptListener = new TouchInterceptListener() {
            @Override
            public void setDisallowIntercept(boolean disallowIntercept) {
                pager.requestDisallowInterceptTouchEvent(disallowIntercept);
            }
        };
        weatherSettingListener = new WeatherFrame.WeatherSettingListener() {

        };
        recentAppListener = new MainFrame.RecentAppListener() {
        };
        // Inflated with this frame as parent only to get layout params, then added last so it
        // draws above the pager; dismissWindow animates it together with the pager.
        statusBar = (StatusBar) LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_screen_status_bar, this, false);
        addView(statusBar);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Observers are registered on attach, and removeObserver(this) in onDetachedFromWindow
        // drops them all, so onReceive only acts while the window is attached.
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("EVENT_GOTO_SYSTEM_SETTINGS",this);
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("EVENT_GOTO_LOCKER_SETTINGS",this);
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("EVENT_GOTO_SYSTEM_MOBILE_DATA_SETTINGS",this);
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("EVENT_START_QUICK_APP", this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.removeObserver(this);
    }

    /**
     * Requests coming up from descendants are redirected to the pager, so it is the pager that
     * stops intercepting their touches.
     */
    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        pager.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Zero means no cover. While it stays zero, onPageScrolled drives the shade; once
     * setBackgroundCoverAlpha stores a nonzero value, scroll shading stops.
     */
    private float coverAlpha = 0.0f;

    /**
     * Bottom layer of the pager background; startBackgroundAnimation fades it in after a wallpaper
     * change.
     */
    private Drawable wallpaperDrawable;

    @SuppressWarnings("deprecation")
    private void setupBackground() {
        // A new shade is built on every call. Its alpha of 51 (20% black) equals the scroll
        // formula at page 1, so resting on the main page shows no jump. A saved wallpaper that
        // fails validation is replaced by plain black.
        shadeDrawable = new ColorDrawable(Color.BLACK);

        Drawable savedWallpaper = WallpaperManager.getInstance().loadWallpaperDrawableFromFile();
        if (WallpaperManager.isDrawableValid(savedWallpaper)) {
            wallpaperDrawable = savedWallpaper;
        } else {
            wallpaperDrawable = new ColorDrawable(Color.BLACK);
        }
        shadeDrawable.setAlpha(51);
        Drawable[] drawables = new Drawable[] {wallpaperDrawable, shadeDrawable};
        pager.setBackgroundDrawable(new LayerDrawable(drawables));
    }

    /**
     * Rebuilding resets the shade to 51, so when the cover is up it is faded in again to reach its
     * full darkness.
     */
    private void refreshBackground() {
        setupBackground();
        if(BackgroundCoverController.getInstance().isCoverShown()) {
            animateCoverIn();
        }
    }

    public void setBackgroundCoverAlpha(float alpha) {
        coverAlpha = alpha;
        // Alpha 0 gives a shade of 51 and alpha 1 gives (0.2 + 0.5) × 255 = 178, the same range
        // the page-scroll shading uses.
        shadeDrawable.setAlpha((int)((0.2f + coverAlpha*0.5f)*255));
    }

    /**
     * The screen-on observer a deferred crossfade is waiting on; null until the first deferred
     * change.
     */
    private com.ihs.commons.notificationcenter.INotificationObserver screenOnListener;
    private void changeBackground(boolean needWait) {
        com.ihs.commons.utils.HSLog.e("change old bg == " + pager.getBackground());

        // The current layered background moves to the cover view, so the old wallpaper stays
        // visible while the new background is built and faded in.
        bgCoverView.setBackgroundDrawable(pager.getBackground());

        setupBackground();

        // LayerDrawable applies this alpha to both new layers, so the new wallpaper and shade
        // start out invisible until startBackgroundAnimation raises them.
        pager.getBackground().setAlpha(0);
        com.ihs.commons.utils.HSLog.e("change new bg == " + pager.getBackground());
        if (needWait) {
            // A listener still waiting from an earlier change is dropped; the newest one fades in.
            if (screenOnListener != null) {
                com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.removeObserver(screenOnListener);
            }
            screenOnListener = new com.ihs.commons.notificationcenter.INotificationObserver() {
                @Override
                public void onReceive(String eventName, com.ihs.commons.utils.HSBundle message) {
                    if (TextUtils.equals("ACTION_SCREEN_ON", eventName)) {
                        startBackgroundAnimation(true);
                    }
                }

            };
            // The crossfade waits until the screen-on event, so it plays when the user can see it.
            com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.addObserver("ACTION_SCREEN_ON", screenOnListener);
        } else {
            startBackgroundAnimation(needWait);
        }
    }

    /**
     * After a 1000 ms delay, the value runs from 0 to 1 over 1500 ms. The old background fades as
     * 255 − alpha. Without a cover, the shade rises to 51 and the wallpaper to 255; at value 0.5
     * the old layer is at 128, the shade at 25 and the wallpaper at 127. With a cover, only the
     * shade moves, along the cover formula, and the wallpaper waits for the runnable below.
     */
    private void startBackgroundAnimation(boolean needWait) {
        com.ihs.commons.utils.HSLog.e("change Animation");
        ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int alpha = (int) (255*((Float)animation.getAnimatedValue()));
                com.ihs.commons.utils.HSLog.e("change Animation alpha == " + alpha);
                bgCoverView.getBackground().setAlpha(255 - alpha);
                if (BackgroundCoverController.getInstance().isCoverShown()) {
                    setBackgroundCoverAlpha((Float)animation.getAnimatedValue());
                } else {
                    shadeDrawable.setAlpha((int)(((Float)animation.getAnimatedValue()) * 51.0f));
                    wallpaperDrawable.setAlpha(alpha);
                }
            }
        });
        va.setStartDelay(1000);
        va.setDuration(1500);
        va.start();
        // 2500 ms equals the start delay plus the duration, so the old background is cleared just
        // as the fade ends, and with a cover shown the still-invisible wallpaper is set to full
        // alpha.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bgCoverView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
                if (BackgroundCoverController.getInstance().isCoverShown()) {
                    wallpaperDrawable.setAlpha(255);
                }
            }
        }, 2500);
        // A deferred run unregisters its screen-on observer so the crossfade plays once; the
        // immediate path registered nothing.
        if (needWait) {
            com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.removeObserver(screenOnListener);
        }
    }

    /**
     * Animates the shade from 51 to 178 over 500 ms by feeding setBackgroundCoverAlpha values from
     * 0 to 1.
     */
    public void animateCoverIn () {
        ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBackgroundCoverAlpha((Float)animation.getAnimatedValue());
            }
        });
        va.setDuration(500);
        va.start();
    }

    public void show() {
        // The window is added only when it is not already added, the overlay permission is held
        // and the lock screen is enabled. If addView throws, windowAdded stays false and the
        // trackers are not told. Everything after this block runs either way.
        if (!windowAdded && ActivityUtils.hasPermission("android.permission.SYSTEM_ALERT_WINDOW")  && AppSettings.isLockScreenEnabled()) {
            try {
                windowManager.addView(this, windowLayoutParams);
                windowAdded = true;
                LockScreenTracker.getInstance().onLockScreenShown();
                AdManager.getInstance().onLockScreenShown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        DailyWallpaperReceiver.refreshWallpaperIfNeeded();

        LockScreenConfig.getInstance().refresh();
        // Returns to page 1, clears any leftover translation and drops pending verify actions
        // before the lock screen is seen.
        reset();

        unlockMode = AppSettings.getUnlockMode();
        // Mode 1 enables slide-up unlock on the pager, and SlideUpUnlockTouchListener ignores
        // touches in any other mode.
        pager.setSlideUpUnlock(unlockMode == 1);

        if (mainFrame != null) {
            mainFrame.updateUnlockTextVisibility(unlockMode);
        }

        long unlockTime = AppSettings.getLastUnlockTime();
        // A saved time of 0 means no unlock has been recorded. Otherwise, being shown within 5000
        // ms of the last unlock logs an event.
        if (unlockTime != 0 && System.currentTimeMillis() - unlockTime <= 1000 * 5) {
            Analytics.logEvent(518, "", true);
        }
    }

    private int previousPage = -1;

    /**
     * Does nothing unless the window is added. The unlock time saved here is what show() compares
     * against.
     */
    public void dismissWindow(boolean immediately) {
        if (!windowAdded) {
            return;
        }

        AppSettings.saveLastUnlockTime();

        AppSettings.setLockScreenDismissed(true);
        AdManager.getInstance().onLockScreenHidden();
        previousPage = -1;
        // A pager still translated by a side slide is removed at once. Otherwise it is removed
        // immediately on request, or after the dismiss animation on the pager and status bar;
        // fill-after holds the final frame until hideWindow removes the window.
        if (pager.getTranslationY() != 0) {
            hideWindow();
        } else {
            if (immediately) {
                hideWindow();
            } else {
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.window_dismiss);
                anim.setFillAfter(true);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        hideWindow();
                    }
                });
                pager.startAnimation(anim);
                statusBar.startAnimation(anim);
            }
        }
    }

    /**
     * Removes the window, briefly cycles the 1x1 dummy window, resets the unlock frame, turns off
     * the flashlight, broadcasts the hide event, resets the pages and finally launches the
     * keyguard activity.
     */
    private void hideWindow() {

        // Don't try to remove a view that is not attached to window.
        if (windowAdded) {
            try {
                // An IllegalStateException from removal is only logged, and windowAdded is still
                // cleared, so later calls do not try to remove the view again.
                windowManager.removeView(this);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            windowAdded = false;
            try {
                if (ActivityUtils.hasPermission("android.permission.SYSTEM_ALERT_WINDOW") && AppSettings.isLockScreenEnabled()) {
                    windowManager.addView(dummyView, dummyLayoutParams);
                    windowManager.removeView(dummyView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A fresh base listener replaces any action queued by runAfterUnlock, a quick-app request
        // or a side slide, so it cannot run on a later verification.
        unlockFrame.setLockScreenVerifyListener(new LegacyVerifyListener());
        unlockFrame.onWindowHidden();

        // The flashlight check and turn-off run on a separate thread; the camera update event is
        // then posted on the main thread.
        Thread releaseCameraThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (com.ihs.c.Flashlight.getInstance().isOn()) {
                        com.ihs.c.Flashlight.getInstance().turnOff();
                        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotificationOnMainThread("EVENT_UPDATE_CAMERA");
                    }
                } catch (Exception e ) {
                    e.printStackTrace();
                }
            }
        });
        releaseCameraThread.start();

        com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("notification_event_hide_lock_screen");

        reset();

        DismissKeyguardActivity.launchIfLocked(getContext());
    }

    /**
     * Reports whether the window is added, not the usual view visibility; the wallpaper listener
     * uses this to decide whether to wait for screen-on.
     */
    @Override
    public boolean isShown() {
        return windowAdded;
    }

    /**
     * Base verify listener: below API 18 it clears lock notifications. Subclasses call super first
     * and then run their own action.
     */
    class LegacyVerifyListener implements UnlockFrame.VerifyListener {
        @Override
        public void onVerified() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                LockNotificationManager.getInstance().clearNotifications();
            }
        }
    }

    /**
     * The frames may still be null before the pager has built them, hence the checks. Refreshing
     * the unlock frame and giving it a base listener clears any pending action.
     */
    public void reset() {
        setPage(1, true);
        if (pager.getTranslationY() != 0) {
            pager.setTranslationY(0);
        }

        if (mainFrame != null) {
            mainFrame.restoreState();
        }

        if (unlockFrame != null) {
            unlockFrame.refreshState();
            unlockFrame.refreshNotice();
            unlockFrame.setLockScreenVerifyListener(new LegacyVerifyListener());
        }
    }

    /**
     * Each page view is built lazily on first request and kept in a field, so the same instance is
     * returned every time its position is instantiated.
     */
    public class LockPagerAdapter extends PagerAdapter{

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Page views serve as their own keys.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (position == 0) {
                if (unlockFrame == null) {
                    createUnlockFrame();
                }
                container.addView(unlockFrame);
                view = unlockFrame;
            }else if(1 == position){
                if(mainFrame == null){
                    createMainFrame();
                }
                container.addView(mainFrame);
                view = mainFrame;
            }
            else if(2 == position){
                if(null == weatherFrame){
                    createWeatherFrame();
                }

                container.addView(weatherFrame);
                view = weatherFrame;
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public int getItemPosition(Object view) {
            // Known page views report fixed positions, so a data-set change keeps them on their
            // pages; anything else is left unchanged.
            if (mainFrame == view) {
                return 1;
            } else if (unlockFrame == view) {
                return 0;
            }else if(weatherFrame ==  view){
                return 2;
            }
            return POSITION_UNCHANGED;
        }
    }

    /**
     * Tied to the thread that constructs the view and used for the delayed cleanup after a
     * background crossfade.
     */
    private Handler handler = new Handler();

    /**
     * Read from settings in show(). Value 1 turns on slide-up unlock in the pager, activates
     * SlideUpUnlockTouchListener and makes page requests jump without animation.
     */
    public int unlockMode = 0;

    /**
     * The side-slide reveal offset is 50 dp plus the navigation bar height. Half of the max value,
     * also 50 dp, is the slide-up threshold that separates a slide-back from a bounce.
     */
    private final static int MIN_UNLOCK_SLIDE_OFFSET_DIP = 50;
    private final static int MAX_UNLOCK_SLIDE_OFFSET_DIP = 100;

    /**
     * Passed to runAfterUnlock from onReceive, so each runs either at once or after verification.
     */
    private Runnable goToSystemSettings = new Runnable() {
        @Override
        public void run() {
            ActivityUtils.openSystemSettings(getContext());
        }
    };

    private Runnable openFirstLaunch = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getContext(), FirstLaunchActivity.class);
            ActivityUtils.startActivitySafely(getContext(),intent);
        }
    };

    private Runnable goToMobileDataSettings = new Runnable() {
        @Override
        public void run() {
            ActivityUtils.openMobileDataSettings(getContext(), true);
        }
    };

    private Runnable openWeatherSettings = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(getContext(), WeatherSettingsActivity.class);
            ActivityUtils.startActivitySafely(getContext(), intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    };

    // Dummy view.
    private View dummyView;
    /**
     * Forced not to be fullscreen and sized 1x1 in the constructor.
     */
    private WindowManager.LayoutParams dummyLayoutParams;

    private WindowManager windowManager;
    private WindowManager.LayoutParams windowLayoutParams;

    @Override
    public void onReceive(String eventName, com.ihs.commons.utils.HSBundle notification) {
        // Each settings event runs its action through runAfterUnlock with a smooth scroll to page
        // 0.
        switch (eventName){
            case "EVENT_GOTO_LOCKER_SETTINGS":
                runAfterUnlock(openFirstLaunch, true);
                break;
            case "EVENT_GOTO_SYSTEM_SETTINGS":
                runAfterUnlock(goToSystemSettings, true);
                break;
            case "EVENT_GOTO_SYSTEM_MOBILE_DATA_SETTINGS":
                runAfterUnlock(goToMobileDataSettings, true);
                break;
            case "EVENT_START_QUICK_APP":
                // Without a password the app is launched at once, success or failure is logged
                // with the source NoPassword, and the lock screen unlocks. With a password the
                // pager goes to page 0, and the launch and its logging wait for verification,
                // where the source is Pattern for password type 0 and PIN otherwise.
                final Intent intent = (Intent) notification.getObject("QUICK_APP_PACKAGE_NAME");
                if(!AppSettings.isPasswordEnabled()){
                    if (PackageUtils.launchApp(getContext(), intent)) {
                        List<String> properties = new ArrayList<>();
                        properties.add("FROM");properties.add("NoPassword");
                        properties.add("Result");properties.add("Success");
                        EventTracker.logEvent("Toggle_App_Shortcut_Clicked", properties);
                        EventLogger.logEvent(104,properties);
                    } else {
                        List<String> properties = new ArrayList<>();
                        properties.add("FROM");properties.add("NoPassword");
                        properties.add("Result");properties.add("Fail");
                        EventTracker.logEvent("Toggle_App_Shortcut_Clicked", properties);
                        EventLogger.logEvent(104,properties);
                    }
                    LockScreenManager.getInstance().unlock(false);
                }else{
                    pager.setCurrentItem(0);
                    if(null != mainFrame){
                        mainFrame.restoreState();
                    }
                    if (unlockFrame != null) {
                        unlockFrame.setLockScreenVerifyListener(new LegacyVerifyListener() {
                            @Override
                            public void onVerified() {
                                super.onVerified();
                                if (PackageUtils.launchApp(getContext(), intent)) {
                                    List<String> properties = new ArrayList<>();
                                    properties.add("FROM"); if (AppSettings.getPasswordType() == 0){
                                        properties.add("Pattern");
                                    } else {
                                        properties.add("PIN");
                                    }
                                    properties.add("Result");properties.add("Success");
                                    EventTracker.logEvent("Toggle_App_Shortcut_Clicked", properties);
                                    EventLogger.logEvent(104,properties);
                                } else {
                                    List<String> properties = new ArrayList<>();
                                    properties.add("FROM"); if (AppSettings.getPasswordType() == 0){
                                        properties.add("Pattern");
                                    } else {
                                        properties.add("PIN");
                                    }
                                    properties.add("Result");properties.add("Fail");
                                    EventTracker.logEvent("Toggle_App_Shortcut_Clicked", properties);
                                    EventLogger.logEvent(104,properties);
                                }
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Without a password the action runs first and the lock screen then unlocks. With one, the
     * pager scrolls to page 0 and the action runs on verification, unless reset, hideWindow or a
     * return to page 1 replaces the listener first.
     */
    private void runAfterUnlock(final Runnable runnable, boolean needSmoothScroll) {
        // Without a password the action runs at once, otherwise after verification.
        if (!AppSettings.isPasswordEnabled()) {
            runnable.run();
            LockScreenManager.getInstance().unlock(false);
        } else {
            pager.scrollToPage(0, needSmoothScroll);

            if (unlockFrame != null) {
                unlockFrame.setLockScreenVerifyListener(new LegacyVerifyListener(){
                    @Override
                    public void onVerified() {
                        super.onVerified();
                        runnable.run();
                    }
                });
            }
        }
    }


    private final int minFlingVelocity;


    /**
     * Computes 0.5x² + 0.5x, which maps 0 to 0 and 1 to 1 and gives 0.375 at 0.5. Its slope rises
     * from 0.5 to 1.5, so motion starts slowly and speeds up.
     */
    private class HalfSquareInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            float half = 0.5f * input;
            return input * half + half;
        }
    }

    /**
     * Drives the bottom-corner gestures: side 0 opens the phone and side 1 the camera. The whole
     * pager is dragged up, and a long enough upward drag or a fast fling sends it off screen to
     * unlock and open the target.
     */
    private class SideSlideTouchListener implements OnTouchListener {
        private GestureDetector gestureDetector;
        private float downY;
        private float lastY;
        private float deltaY;
        private float slideOffset;
        /**
         * Set by the release branch or by a fling, and read when animateAway finishes to choose
         * between restoring the main frame and unlocking.
         */
        private boolean unlockOnRelease = true;
        /**
         * Set when the finger lifts while the reveal animation from the down event is still
         * running; that animation's end then bounces the pager back to 0.
         */
        private boolean retryPending = false;

        // The duration of slide to finish.
        private long duration = 600;

        /**
         * One animator drives the pager's translation, and every animate method cancels the
         * previous one before starting.
         */
        private Animator animator;
        private int side;

        SideSlideTouchListener(int side) {
            this.side = side;
            gestureDetector = new GestureDetector(com.ihs.app.framework.HSApplication.getContext(), new SideFlingListener());
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // When the detector takes a fling it has already started animateAway, so the switch
            // below does not run for that event. The listener returns false in every case.
            if (gestureDetector.onTouchEvent(event)) return false;

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Stops the pager from paging, records the start, swaps the icon and raises
                    // the pager by the reveal offset as a hint.
                    pager.requestDisallowInterceptTouchEvent(true);
                    downY = event.getRawY();
                    lastY = event.getRawY();
                    slideOffset = DensityUtils.dpToPx(getContext(), MIN_UNLOCK_SLIDE_OFFSET_DIP)+bottomPadding;
                    bottomIcon.setImageResource(side == 0 ? R.drawable.main_phone_up : R.drawable.main_camera_up);
                    animateToPosition(-slideOffset);
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    float translation = Math.abs(pager.getTranslationY());
                    // Unlocks when the pager is over a quarter of its height up and the last move
                    // was upward. The time scales with the distance left: with height 2000 and
                    // translation 800, (2000 − 800) × 600 / 2000 = 360 ms. Translation past the
                    // full height would make it negative, and that case uses 100 ms.
                    if (translation > pager.getHeight()/4 && !(deltaY >= 0)) {
                        unlockOnRelease = true;
                        duration = (long) ((pager.getHeight() - translation)*600/pager.getHeight());
                        if (duration < 0) {
                            duration = 100;
                        }
                        animateAway(duration);
                    } else {
                        unlockOnRelease = false;
                        // Past the reveal offset, the pager returns to 0 in 2 × 300 × translation
                        // / height ms, e.g. 180 ms for 600 of 2000. Within it, a running reveal is
                        // left to finish and then retries, otherwise a 500 ms bounce returns it to
                        // 0.
                        if (translation > slideOffset) {
                            animateWithDuration((long)(-pager.getTranslationY() * 300 * 2 / pager.getHeight()), 0f);
                        } else {
                            if (animator != null && animator.isRunning()) {
                                // Just wait to be completed
                                retryPending = true;
                            } else {
                                animateBounce(500, 0);
                            }
                        }
                    }
                    // Clears the per-gesture values and lets the pager intercept touches again.
                    slideOffset = 0;
                    downY = 0;
                    pager.requestDisallowInterceptTouchEvent(false);
                    break;

                case MotionEvent.ACTION_MOVE:
                    // The local deltaY is the total movement since the down event, while the field
                    // records only the last step's movement, which the release check uses as the
                    // direction. Once the finger passes the reveal offset the pager follows it
                    // directly; before that it holds at the reveal offset unless an animation is
                    // running.
                    int deltaY = (int) (event.getRawY() - downY);
                    this.deltaY = event.getRawY() - lastY;
                    lastY = event.getRawY();
                    float delta = deltaY;
                    if (delta < -slideOffset) {
                        if (animator != null && animator.isRunning()) {
                            animator.cancel();
                        }
                        pager.setTranslationY(delta);
                    } else {
                        if (animator != null && animator.isRunning()) {
                            // Do nothing.
                        } else {
                            pager.setTranslationY(-slideOffset);
                        }
                    }
                    break;
            }
            return false;
        }

        /**
         * Runs a 300 ms decelerating move. Cancelling an animator also calls onAnimationEnd, so a
         * move that cancels the reveal reaches this listener with retryPending false and a nonzero
         * translation, and nothing happens.
         */
        private void animateToPosition(float... value) {
            if (animator != null) {
                animator.cancel();
            }

            animator = ObjectAnimator.ofFloat(pager, "translationY", value);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (retryPending) {
                        animateBounce(500, 0);
                        retryPending = false;
                    } else {
                        if (pager.getTranslationY() == 0) {
                            mainFrame.restoreState();
                        }
                    }
                }
            });
            animator.start();
        }

        /**
         * With a single value the animator starts from the current translation, so a bounce to 0
         * begins wherever the pager is.
         */
        private void animateBounce(int duration, float...value) {
            if (animator != null) {
                animator.cancel();
            }

            animator = ObjectAnimator.ofFloat(pager, "translationY", value);
            animator.setInterpolator(new BounceInterpolator());
            animator.setDuration(duration);
            animator.start();
        }

        private void animateWithDuration(long duration, float...value) {
            if (animator != null) {
                animator.cancel();
            }
            animator = ObjectAnimator.ofFloat(pager, "translationY", value);
            animator.setInterpolator(new HalfSquareInterpolator());
            animator.setDuration(duration);
            animator.start();
        }

        /**
         * Both sides move the pager to minus its height. With no password, the end unlocks and
         * opens the target, logging only if it opened. With a password, the pager is made
         * invisible, put back at 0 on page 0 and faded in over 150 ms, and the target opens after
         * verification; password types 0 and 1 are logged, others are not.
         */
        private void animateAway(long duration) {
            if (animator != null) {
                animator.cancel();
            }
            if (side == 0) {
                animator = ObjectAnimator.ofFloat(pager, "translationY", -pager.getHeight());
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(duration);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!unlockOnRelease) {
                            mainFrame.restoreState();
                        } else {
                            if (!AppSettings.isPasswordEnabled()) {
                                LockScreenManager.getInstance().unlock(false);
                                if (ActivityUtils.openPhone(getContext())) {
                                    Analytics.logEvent(9, "FROM", "NoPassword", true);
                                }
                            } else {
                                pager.setAlpha(0);
                                // No animation should be played.
                                pager.setTranslationY(0);
                                pager.scrollToPage(0, false);
                                ObjectAnimator anim = ObjectAnimator.ofFloat(pager, "alpha", 1);
                                anim.setDuration(150);
                                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                                anim.start();
                                mainFrame.restoreState();
                                unlockFrame.setLockScreenVerifyListener(new LegacyVerifyListener() {
                                    @Override
                                    public void onVerified() {
                                        super.onVerified();
                                        if (ActivityUtils.openPhone(getContext())) {
                                            if (AppSettings.getPasswordType() == 0) {
                                                Analytics.logEvent(9, "FROM", "Pattern", true);
                                            } else if (AppSettings.getPasswordType() == 1) {
                                                Analytics.logEvent(9, "FROM", "PIN", true);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
                animator.start();
            } else { // side == 1 ; camera
                if (duration < 0) {
                    return;
                }
                animator = ObjectAnimator.ofFloat(pager, "translationY", -pager.getHeight());
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(duration);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (!unlockOnRelease) {
                            mainFrame.restoreState();
                        } else {
                            if (!AppSettings.isPasswordEnabled()) {
                                LockScreenManager.getInstance().unlock(false);
                                if (ActivityUtils.openCamera(getContext())) {
                                    Analytics.logEvent(9, "FROM", "NoPassword", true);
                                }
                            } else {
                                pager.setAlpha(0);
                                // No animation should be played.
                                pager.setTranslationY(0);
                                pager.scrollToPage(0, false);
                                ObjectAnimator anim = ObjectAnimator.ofFloat(pager, "alpha", 1);
                                anim.setDuration(150);
                                anim.setInterpolator(new AccelerateDecelerateInterpolator());
                                anim.start();
                                mainFrame.restoreState();
                                unlockFrame.setLockScreenVerifyListener(new LegacyVerifyListener() {
                                    @Override
                                    public void onVerified() {
                                        super.onVerified();
                                        if (ActivityUtils.openCamera(getContext())) {
                                            if (AppSettings.getPasswordType() == 0) {
                                                Analytics.logEvent(9, "FROM", "Pattern", true);
                                            } else if (AppSettings.getPasswordType() == 1) {
                                                Analytics.logEvent(9, "FROM", "PIN", true);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
                animator.start();
            }
        }

        /**
         * The duration is the speed threshold divided by the upward speed, times 600, so faster
         * flings are quicker. At twice the threshold it is 300 ms; at ten times it is 60 ms, which
         * is then doubled to 120 ms because it is under 100.
         */
        private class SideFlingListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float upwardVelocity = -velocityY;
                if (upwardVelocity > minFlingVelocity) {
                    unlockOnRelease = true;
                    duration = (long) (minFlingVelocity/upwardVelocity*600);
                    if (duration < 0) {
                        duration = 100;
                    }
                    if (duration < 100) {
                        duration *= 2;
                    }
                    animateAway(duration);
                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        }

    }

    // Slide up to unlock.
    private class SlideUpUnlockTouchListener implements OnTouchListener {
        /**
         * Cleared on a short release and set on any unlock trigger; completeUnlock only restores
         * the main frame when it is false.
         */
        private boolean canUnlock = true;
        private float downY;
        private float downX;
        /**
         * 50 dp for each gesture, computed on the down event; a release below a quarter height
         * that crossed it slides back, while a shorter one bounces.
         */
        private float slideThreshold;
        private boolean thresholdCrossed = false;
        /**
         * Up and move events are ignored unless this listener saw the matching down event.
         */
        private boolean touchActive = false;

        private ObjectAnimator slideAnimator;
        private GestureDetector gestureDetector;

        SlideUpUnlockTouchListener() {
            gestureDetector = new GestureDetector(getContext(), new UnlockFlingListener());
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (unlockMode != 1) return false;
            if (gestureDetector.onTouchEvent(event)) return false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    thresholdCrossed = false;
                    touchActive = true;
                    downY = event.getRawY();
                    downX = event.getRawX();
                    slideThreshold = DensityUtils.dpToPx(getContext(), MAX_UNLOCK_SLIDE_OFFSET_DIP/2);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:

                    if (!touchActive) return false;
                    touchActive = false;

                    float offset = mainFrame.getTranslationY();
                    // sqrt(offset²) is the absolute offset. Beyond a quarter of the pager height
                    // the unlock completes. Otherwise a drag past the threshold slides back in 300
                    // ms, while a shorter one whose horizontal drift is not more than 5 px to the
                    // left bounces up to the threshold and back to 0 over 800 ms.
                    if (Math.sqrt(offset*offset) > pager.getHeight()/4) {
                        canUnlock = true;
                        completeUnlock();
                    } else {
                        canUnlock = false;
                        if (Math.abs(offset) > slideThreshold) {
                            thresholdCrossed = true;
                        }
                        if (thresholdCrossed) {
                            animateSlideBack(0.0f);
                        } else if (event.getX() - downX > -5) {
                            animateBounceBack(offset, -slideThreshold, 0f);
                        }
                    }
                    slideThreshold = 0;
                    downY = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (!touchActive) return false;
                    int deltaY = (int) (event.getRawY() - downY);
                    // Only upward movement moves the frame. With a pager height of 2000, a drag of
                    // 250 px reaches half of the 500 px quarter, so alpha is 0.5.
                    if (deltaY < 0) {
                        updateMainAlpha(Math.abs(deltaY), pager.getHeight()/4);
                        mainFrame.setTranslationY(deltaY);
                    }
                    float delta = deltaY;
                    if (Math.abs(delta) > slideThreshold) {
                        thresholdCrossed = true;
                    }
                    break;
            }
            return false;
        }

        /**
         * Alpha is 1 − distance / offset, clamped at 0. Callers always pass a non-negative
         * distance, so it never exceeds 1.
         */
        private void updateMainAlpha(int deltaY, int offset) {
            float alpha = 1.0f-(float) deltaY/offset;
            if (alpha < 0.0f) {
                alpha = 0.0f;
            }
            mainFrame.setAlpha(alpha);
        }

        /**
         * The update listener keeps the fade matching the frame's position while it returns.
         */
        private void animateSlideBack(float... value) {
            if (slideAnimator != null) {
                slideAnimator.cancel();
            }
            slideAnimator = ObjectAnimator.ofFloat(mainFrame, "translationY", value);
            slideAnimator.setInterpolator(new AccelerateInterpolator(2.0f));
            slideAnimator.setDuration(300);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (Float) animation.getAnimatedValue();
                    updateMainAlpha((int)(Math.abs(val)), pager.getHeight()/4);
                }
            });
            slideAnimator.start();
        }

        private void animateBounceBack(float... value) {
            if (slideAnimator != null) {
                slideAnimator.cancel();
            }
            slideAnimator = ObjectAnimator.ofFloat(mainFrame, "translationY", value);
            slideAnimator.setInterpolator(new BounceInterpolator());
            slideAnimator.setDuration(800);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (Float) animation.getAnimatedValue();
                    updateMainAlpha((int)(Math.abs(val)), pager.getHeight()/4);
                }
            });
            slideAnimator.start();
        }

        /**
         * With no password the manager unlocks by slide and the frame's offset is cleared. With a
         * password all translation is cleared, the pager jumps to page 0, the verify listener is
         * reset, and the unlock frame fades in from alpha 0 over 400 ms.
         */
        private void completeUnlock() {
            if (!canUnlock) {
                mainFrame.restoreState();
                return;
            }
            // Without a password the lock screen is dismissed directly.
            if (!AppSettings.isPasswordEnabled()) {
                LockScreenManager.getInstance().unlockBySlide();
                mainFrame.setTranslationY(0);
            } else {
                pager.setTranslationY(0);
                mainFrame.setTranslationY(0);
                pager.scrollToPage(0, false);
                unlockFrame.setLockScreenVerifyListener(new LegacyVerifyListener());
                mainFrame.setAlpha(1.0f);
                if (slideAnimator != null) {
                    slideAnimator.cancel();
                }

                // Creates the unlock frame if the pager has not built it yet, so the fade below
                // has a target.
                if (unlockFrame == null) {
                    createUnlockFrame();
                }
                unlockFrame.setAlpha(0.0f);
                slideAnimator = ObjectAnimator.ofFloat(unlockFrame, "alpha", 1.0f);
                slideAnimator.setInterpolator(new LinearInterpolator());
                slideAnimator.setDuration(400);
                slideAnimator.start();
            }
        }

        private class UnlockFlingListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                float upwardVelocity = -velocityY;
                // The fling must be upward both by velocity and by position, with the end point
                // above the start point; both events are null-checked first.
                if (upwardVelocity > minFlingVelocity && e1 != null & e2 != null && e2.getRawY() < e1.getRawY()) {
                    canUnlock = true;
                    completeUnlock();
                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        }
    }

    private WallpaperManager.WallpaperChangeListener wallpaperChangeListener;
    private TouchInterceptListener touchInterceptListener;
    private WeatherFrame.WeatherSettingListener weatherSettingListener;
    private MainFrame.RecentAppListener recentAppListener;
    private ImageView bottomIcon;
    private WeatherFrame weatherFrame;

    private Drawable shadeDrawable;
    @SuppressLint("InflateParams")
    private void createUnlockFrame() {
        // Inflated without a parent because the adapter adds it. On KitKat the frame itself takes
        // the navigation bar padding, while above KitKat the pager is padded instead, so only one
        // of them is padded on any version from KitKat up.
        unlockFrame = (UnlockFrame) LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_screen_unlock_frame, null);
        unlockFrame.setViewPagerRequestDisallowInterceptTouchEventListener(touchInterceptListener);
        unlockFrame.setLockScreenVerifyListener(new LegacyVerifyListener());
        unlockFrame.setLockScreenPagerListener(pageSwitchListener);
        unlockFrame.refreshNotice();
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
            unlockFrame.setPadding(0,0,0,bottomPadding);
            com.ihs.commons.utils.HSLog.i("Layout bottom == " + bottomPadding + "  mf == " +unlockFrame.getPaddingBottom());
        }
    }
    @SuppressLint("InflateParams")
    private void createMainFrame() {
        // The right corner gets side 1 (camera) and the left side 0 (phone). The unlock text is
        // set from the current mode, which show() may update later.
        mainFrame = (MainFrame) LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_screen_main_frame, null);
        mainFrame.setSlidingUpUnlockTouchListener(new SlideUpUnlockTouchListener());
        mainFrame.setLockScreenWindow(this);
        mainFrame.setRightSlidingUpTouchListener(new SideSlideTouchListener(1));
        mainFrame.setLeftSlidingUpTouchListener(new SideSlideTouchListener(0));
        mainFrame.setViewPagerRequestDisallowInterceptTouchEventListener(touchInterceptListener);
        mainFrame.setOnRecentAppListener(recentAppListener);
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
            mainFrame.setPadding(0,0,0,bottomPadding);
            com.ihs.commons.utils.HSLog.i("Layout bottom == " + bottomPadding + "  mf == " +mainFrame.getPaddingBottom());
        }
        mainFrame.updateUnlockTextVisibility(unlockMode);
    }



    @SuppressLint("InflateParams")
    private void createWeatherFrame(){
        weatherFrame = (WeatherFrame) LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_screen_weather_frame, null);
        // Gives the weather frame a reference back to this window.
        weatherFrame.setLockScreenWindow(LockScreenWindow.this);
        weatherFrame.setOnWeatherSettingClickedListener(weatherSettingListener);
    }

    /**
     * Only affects a weather frame that the pager has already built.
     */
    public void resumeWeatherFrame(){
        if(weatherFrame != null){
            weatherFrame.resume();
        }
    }

    /**
     * Pauses the weather animation if the frame exists.
     */
    public void refreshWeatherFrame(){
        if(null != weatherFrame){
            weatherFrame.pauseAnim();
        }
    }

    public void hideWeatherFrame() {
        if(weatherFrame != null){
            weatherFrame.hide();
        }
    }

    public void showWeatherFrame() {
        if(weatherFrame != null){
            weatherFrame.show();
        }
    }

    /**
     * Does the same work as the back key handler, with a null check on mainFrame.
     */
    public void returnToMainPage() {
        if (pager.getCurrentItem() == 2) {
            EventTracker.logEvent("Weather_Detail_Back_Clicked",null,"");
            EventLogger.logEvent(329,"");
        }

        if (pager.getCurrentItem() != 1) {
            pager.setCurrentItem(1);
        }
        if (mainFrame != null) {
            mainFrame.onScreenUnlocked();
        }
    }

    /**
     * Set once in the constructor from the navigation bar height.
     */
    private int bottomPadding = 0;

    private StatusBar statusBar;
    /**
     * Used by reset() with animation on, to return to page 1.
     */
    public void setPage(int page, boolean animate) {
        pager.scrollToPage(page, animate);
    }

    public int getCurrentPage() {
        return pager.getCurrentItem();
    }

    private PageRequestListener pageSwitchListener;

    /**
     * True on Lollipop and above, and on KitKat or API 18 only when the matching full-screen flag
     * in ActivityUtils allows it. The constructor uses it to choose the window type and size.
     */
    public static boolean supportsSlideUpUnlock() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ||
                (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && ActivityUtils.kitKatFullScreenSupported) ||
                (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2 && ActivityUtils.jellyBeanFullScreenSupported);
    }
}
