/*
 * Hosts the lock screen's main page. It wires the bottom camera, phone, flashlight and settings
 * controls to touch listeners handed in by the owner. It drives a SlidingDrawer whose slide
 * progress fades the background cover, the theme area and the bottom controls, and it adds or
 * removes full-size black hole and quick-app-edit overlays when global notifications arrive. Setup
 * runs in order: onFinishInflate finds views and attaches listeners, the owner calls
 * setLockScreenWindow and the listener setters, and onAttachedToWindow registers observers and,
 * after the first layout, parks the drawer so only its handle shows. The flags drawerOpened,
 * quickAppEditShowing and blackHoleShowing are shared by touch dispatch, onReceive, restoreState
 * and onScreenUnlocked to decide what to undo.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ihs.commons.notificationcenter.HSGlobalNotificationCenter;
import com.ihs.commons.notificationcenter.INotificationObserver;
import com.ihs.commons.utils.HSLog;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AnimatorUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.LockScreenManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.LockScreenState;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.LockScreenWindow;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.NotificationController;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.boost.BlackHoleView;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.quickapp.QuickAppEditor;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeContainer;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.ThemeManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.theme.WeatherIconHintView;

/**
 * Lock screen root frame. It handles the bottom sliding drawer, the settings popups, the black
 * hole and quick-app-edit overlays, and the named events that arrive through a(String, ...). The
 * names passed to HSGlobalNotificationCenter.a in onAttachedToWindow are the cases that the switch in a(...) handles.
 */
public class MainFrame extends RelativeLayout implements INotificationObserver, SlidingDrawer.OnDrawerListener {
    /**
     * Must be set through setLockScreenWindow before the drawer slides or state is restored,
     * because setBackgroundAlpha dereferences it without a null check.
     */
    public LockScreenWindow lockScreenWindow;
    public ThemeContainer themeContainer;
    private SlidingDrawer slidingDrawer;
    private RelativeLayout bottomOperationArea;
    private QuickAppEditor quickAppEditView;
    private BlackHoleView blackHoleView;

    private View blankHandle;
    private TextView unlockText;
    private View unlockImage;
    private View cameraContainer;
    private LinearLayout weatherHintContainer;
    private WeatherIconHintView weatherIconHintView;

    private View.OnTouchListener leftSlidingUpTouchListener;
    private View.OnTouchListener rightSlidingUpTouchListener;
    private View.OnTouchListener slidingUpUnlockTouchListener;
    private LockScreenWindow.TouchInterceptListener viewPagerTouchListener;
    private RecentAppListener recentAppListener;

    public interface RecentAppListener {
    }
    private PopupWindow popupWindow;
    private View lockScreenSettingButton;
    private View flashlightContainer;
    private ImageView flashlightIcon;

    /**
     * Bottom margin read from the inflated layout params in onFinishInflate and written back by
     * applyBottomLayoutPadding after the first layout.
     */
    private int bottomMargin;
    /**
     * Mirrors the drawer state reported by onDrawerStateChanged; while true, this frame's own
     * touch listener declines events and dispatchTouchEvent may close the drawer.
     */
    private boolean drawerOpened = false;
    private boolean quickAppEditShowing = false;
    private boolean blackHoleShowing = false;
    /**
     * Written by updateUnlockTextVisibility; applyBottomLayoutPadding pads the unlock text only
     * while it is true.
     */
    private boolean unlockTextVisible = true;
    /**
     * Set to true when the theme area is clicked; nothing in this class resets it.
     */
    public boolean weatherDetailClicked = false;

    public MainFrame(Context context) {
        super(context);
        init();
    }

    public MainFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Registers this frame with the NotificationController singleton as soon as it is
        // constructed, so the controller can reach it before inflation finishes.
        NotificationController.getInstance().setMainFrame(this);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        themeContainer = findViewById(R.id.time_weather_frame);
        weatherIconHintView = themeContainer.findViewById(R.id.weather_hint_view);
        weatherHintContainer = themeContainer.findViewById(R.id.weather_hint_container);

        // The weather hint appears only while it has not been dismissed and the current theme's
        // name is exactly "defaulttheme"; the same check runs again on every ACTION_SCREEN_ON.
        if (!AppSettings.isWeatherHintDismissed()
                && ThemeManager.getInstance().getCurrentTheme().getName().equals("defaulttheme")) {
            showWeatherHint();
        }
        themeContainer.setOnThemeClickListener(new ThemeContainer.OnThemeClickListener() {
            @Override
            public void onClick() {
                weatherDetailClicked = true;
                // Clicking the theme area jumps the lock screen window to page 2 with animation,
                // hides the hint and records that the weather detail was shown.
                lockScreenWindow.setPage(2,true);
                hideWeatherHint();
                AppSettings.setWeatherDetailShown(true);
                EventTracker.logEvent("Weather_Detail_Show", "FROM", "Click");
                EventLogger.logEvent(327, "Click");
            }
        });

        blankHandle = findViewById(R.id.blank_handle);
        blankHandle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The blank handle doubles as a tap target, so a tap opens the drawer as well as a
                // drag.
                slidingDrawer.open();
            }

        });

        cameraContainer = findViewById(R.id.camera_container);
        cameraContainer.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Every down on the camera area is logged before the flashlight check, so
                        // the log counts attempts, including refused ones.
                        Analytics.logEvent(6, "", true);
                        // When com.ihs.c.Flashlight.getInstance().isOn() is true, the down event shows a toast, and no
                        // events reach rightSlidingUpTouchListener.
                        if (com.ihs.c.Flashlight.getInstance().isOn()) {
                            ThemeAppliedToast.makeText(com.ihs.app.framework.HSApplication.getContext(), R.string.mainfram_open_camera_failed, Toast.LENGTH_SHORT).show();
                            Analytics.logEvent(7, "Fail",  true);
                        }
                        break;
                }

                // The flashlight state is read again for every event, so a gesture that began
                // while the flashlight was off stops being forwarded if it turns on midway; the
                // touch is always consumed.
                if (!com.ihs.c.Flashlight.getInstance().isOn()) {
                    if (rightSlidingUpTouchListener != null) {
                        rightSlidingUpTouchListener.onTouch(v, event);
                    }
                }
                return true;
            }

        });

        // The phone side forwards its touches to the left slide listener, as the camera side does.
        findViewById(R.id.phone_container).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (leftSlidingUpTouchListener != null) {
                    leftSlidingUpTouchListener.onTouch(v, event);
                }
                return true;
            }
        });

        flashlightContainer = findViewById(R.id.flashlight_container);
        flashlightIcon = findViewById(R.id.flashlight_icon);
        flashlightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flashlight is toggled on a new background thread for each click, and the
                // icon updates later when EVENT_UPDATE_CAMERA is posted to the main thread and
                // reaches onReceive.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (com.ihs.c.Flashlight.getInstance().isOn()) {
                                com.ihs.c.Flashlight.getInstance().turnOff();
                                // Turning off also releases the flashlight, so the next click
                                // starts again from turnOn.
                                com.ihs.c.Flashlight.getInstance().release();
                                HSGlobalNotificationCenter.sendNotificationOnMainThread("EVENT_UPDATE_CAMERA");
                                Analytics.logEvent(560, "Closed", true);
                            } else {
                                com.ihs.c.Flashlight.getInstance().turnOn();
                                HSGlobalNotificationCenter.sendNotificationOnMainThread("EVENT_UPDATE_CAMERA");
                                Analytics.logEvent(560, "Open", true);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }).start();
            }
        });

        // Taps and drags on empty parts of the frame feed the slide-up unlock listener only while
        // the drawer is closed; returning false when it is open lets the drawer and its children
        // handle the event.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!drawerOpened) {
                    if (slidingUpUnlockTouchListener != null) {
                        slidingUpUnlockTouchListener.onTouch(v, event);
                    }
                    return true;
                } else {
                    return false;
                }
            }

        });

        slidingDrawer = findViewById(R.id.operation_area);
        slidingDrawer.setListener(this);

        bottomOperationArea = findViewById(R.id.bottom_operation_area);
        // Assumes the bottom area sits in a RelativeLayout parent; the cast fails otherwise.
        bottomMargin = ((RelativeLayout.LayoutParams) bottomOperationArea.getLayoutParams()).bottomMargin;
        unlockText = findViewById(R.id.unlock_text);
        unlockImage = findViewById(R.id.unlock_image);

        lockScreenSettingButton = findViewById(R.id.lock_screen_img_setting);
        lockScreenSettingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Repeated fast clicks are ignored so a second popup is not requested while the
                // first is appearing.
                if (ActivityUtils.isFastDoubleClick()) {
                    return;
                }
                EventTracker.logEvent("LockScreen_settings_clicked");
                showPopupWindow(getContext(), lockScreenSettingButton);
            }
        });

        // Registers the blank handle with the drawer here, and again on attach and after layout,
        // so the drawer always has a handle even if it is re-created.
        resetBlankHandle();
    }

    private void showPopupWindow(Context context, View anchor) {

        HSLog.d("MainFrame", "showPopupWindow");
        // An existing popup is reused; a new one is built only after the previous one was
        // dismissed and cleared.
        if (popupWindow == null) {
            // Create a new popup.
            View contentView = LayoutInflater.from(context).inflate(R.layout.lock_screen_popup_window, null);
            TextView closeText = contentView.findViewById(R.id.txt_close_charging_boost);
            closeText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ActivityUtils.isFastDoubleClick()) {
                        return;
                    }
                    // The popup field is cleared before showAlertWindow runs, because
                    // showAlertWindow builds its alert only when the field is null.
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    EventTracker.logEvent("LockScreen_settings_disable_clicked");
                    showAlertWindow();
                }
            });
            popupWindow = new PopupWindow(contentView);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            // A background drawable combined with outside-touchable lets a tap outside the popup
            // dismiss it.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.update();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    HSLog.i("popupWindow", "onDismiss showPopupWindow");
                    // Clearing the click listener and the field on dismiss lets the next settings
                    // click build a fresh popup.
                    closeText.setOnClickListener(null);
                    popupWindow = null;
                }
            });
        }

        try {
            // The popup is shifted 80dp left of the anchor; any exception from showing it is
            // swallowed and the popup stays unshown.
            popupWindow.showAsDropDown(anchor, -DensityUtils.dpToPx(context, 80f), 0);
        } catch (Exception e) {

        }
    }

    private void showAlertWindow() {
        // Runs only when no popup is held, so it never stacks an alert over the settings popup.
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(getContext()).inflate(R.layout.lock_screen_alert, null);
            final View alertCloseForever = contentView.findViewById(R.id.alert_close_forever);
            final View alertCloseOnce = contentView.findViewById(R.id.alert_close_once);
            alertCloseForever.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Guards against a click arriving after the alert was already dismissed and
                    // the field cleared.
                    if (popupWindow == null) {
                        return;
                    }

                    EventTracker.logEvent("LockScreen_settings_disable_alert_yes_clicked");
                    // The "forever" choice turns the lock screen off in settings before switching
                    // the manager to mode 4, while the "once" choice only switches the mode.
                    AppSettings.setLockScreenEnabled(false);
                    popupWindow.dismiss();
                    popupWindow = null;
                    LockScreenManager.getInstance().setMode(4);
                }
            });
            alertCloseOnce.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (popupWindow == null) {
                        return;
                    }

                    EventTracker.logEvent("LockScreen_settings_disable_alert_onlythistime_clicked");
                    popupWindow.dismiss();
                    popupWindow = null;
                    LockScreenManager.getInstance().setMode(4);
                }
            });

            popupWindow = new PopupWindow(contentView);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.update();
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    HSLog.i("popupWindow", "onDismiss showPopupWindow");
                    alertCloseForever.setOnClickListener(null);
                    alertCloseOnce.setOnClickListener(null);
                    popupWindow = null;
                }
            });

            try {
                // The alert is centred over the theme container; failures to show are swallowed as
                // in showPopupWindow.
                popupWindow.showAtLocation(themeContainer, Gravity.CENTER, 0, 0);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Page 0 shows the unlock text and hides the image; any other index does the reverse.
     */
    public void updateUnlockTextVisibility(int currentIndex) {
        if (currentIndex == 0) {
            unlockTextVisible = true;
            unlockText.setVisibility(View.VISIBLE);
            unlockImage.setVisibility(View.GONE);
        } else {
            unlockTextVisible = false;
            unlockText.setVisibility(View.GONE);
            unlockImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called once per attach from the first global layout, after the bottom area has been
     * measured.
     */
    private void applyBottomLayoutPadding() {
        RelativeLayout.LayoutParams bottomLayoutParam = (RelativeLayout.LayoutParams) bottomOperationArea.getLayoutParams();
        bottomLayoutParam.bottomMargin = bottomMargin;

        // Padding is applied to the text only while it is visible, while the image is always
        // padded, so hidden text keeps whatever padding it had.
        if(unlockTextVisible) {
            unlockText.setPadding(0, 0, 0, DensityUtils.dpToPx(getContext(), 60));
        }
        unlockImage.setPadding(0, 0, 0, DensityUtils.dpToPx(getContext(), 120));
        flashlightContainer.setPadding(DensityUtils.dpToPx(getContext(), 10), DensityUtils.dpToPx(getContext(), 10), DensityUtils.dpToPx(getContext(), 20), DensityUtils.dpToPx(getContext(), 7));
        cameraContainer.setPadding(DensityUtils.dpToPx(getContext(), 20), DensityUtils.dpToPx(getContext(), 10), DensityUtils.dpToPx(getContext(), 10), DensityUtils.dpToPx(getContext(), 10));


        // Setting the params back is needed for the restored bottom margin to trigger a new
        // layout.
        bottomOperationArea.setLayoutParams(bottomLayoutParam);
    }

    @Override
    public void onDrawerSlideStarted() {
        bottomOperationArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDrawerStateChanged(boolean opened) {
        // The bottom area is hidden only on open; on close it stays in its faded state until
        // onDrawerSlideStarted, restoreState or onScreenUnlocked makes it visible.
        drawerOpened = opened;
        if (drawerOpened) {
            bottomOperationArea.setVisibility(View.INVISIBLE);
            blankHandle.setVisibility(View.INVISIBLE);
            HSGlobalNotificationCenter.sendNotification("EVENT_SLIDING_DRAWER_OPENED");
        } else {
            blankHandle.setVisibility(View.VISIBLE);
            HSGlobalNotificationCenter.sendNotification("EVENT_SLIDING_DRAWER_CLOSED");
        }
    }

    @Override
    public void onDrawerSlide(float yOffset, float slidingRange) {

        // yOffset is the drawer's distance from fully open, so the fraction is 0 when open and 1
        // when closed; for example with slidingRange 1000 and yOffset 250 it is 0.25 and the
        // background cover alpha becomes 0.75.
        float closedFraction = yOffset < 0 ? 0 : yOffset / slidingRange;

        setBackgroundAlpha(1 - closedFraction);

        // Unclamped progress, used for the theme alpha and the controller
        float progress = yOffset / slidingRange;
        // Theme alpha runs linearly from 0.4 when open to 1.0 when closed; at progress 0.25 it is
        // 0.4 + 0.15 = 0.55.
        themeContainer.setAlpha(0.4f + progress * 0.6f);

        float navbarSize = DensityUtils.dpToPx(getContext(), 24);
        // The bottom controls fade in only over the last 24dp before the drawer closes; with 24dp
        // equal to 72px and slidingRange 1000, alpha is 0 up to yOffset 928, 0.5 at 964 and 1 at
        // 1000, clamped outside that range.
        float alpha = (yOffset + navbarSize - slidingRange) / navbarSize;
        if(alpha < 0.0f) {
            alpha = 0.0f;
        } else if(alpha > 1.0f) {
            alpha = 1.0f;
        }
        bottomOperationArea.setAlpha(alpha);

        // The unclamped progress is passed on, so the controller can receive values below 0 or
        // above 1 when the drawer overshoots.
        NotificationController.getInstance().onProgressChanged(progress);
    }

    public void setLockScreenWindow(LockScreenWindow lockScreenWindow) {
        this.lockScreenWindow = lockScreenWindow;
    }

    public void setRightSlidingUpTouchListener(View.OnTouchListener listener) {
        rightSlidingUpTouchListener = listener;
    }

    public void setSlidingUpUnlockTouchListener(View.OnTouchListener listener) {
        slidingUpUnlockTouchListener = listener;
    }

    public void setLeftSlidingUpTouchListener(View.OnTouchListener listener) {
        leftSlidingUpTouchListener = listener;
    }

    public void setViewPagerRequestDisallowInterceptTouchEventListener(LockScreenWindow.TouchInterceptListener listener) {
        viewPagerTouchListener = listener;
        // Must be called after inflation, since it passes the listener straight to the drawer
        // found in onFinishInflate.
        slidingDrawer.setViewPagerRequestDisallowInterceptTouchEventListener(viewPagerTouchListener);
    }

    public void setOnRecentAppListener(RecentAppListener listener) {
        recentAppListener = listener;
    }

    public void showWeatherHint() {
        // Both views are looked up inside the theme container, so these calls do nothing if the
        // theme layout lacks either id.
        if (weatherHintContainer != null && weatherIconHintView != null) {
            weatherHintContainer.setVisibility(View.VISIBLE);
            weatherIconHintView.start();
        }
    }

    public void hideWeatherHint() {
        if (weatherHintContainer != null && weatherIconHintView != null) {
            weatherHintContainer.setVisibility(View.GONE);
            weatherIconHintView.stop();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (!drawerOpened) {
            return super.dispatchTouchEvent(event);
        }

        // While the drawer is open, a down outside it closes the drawer and consumes the whole
        // event, unless an overlay is showing, since the overlays cover the full frame and need
        // their own touches.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !ActivityUtils.isTouchInside(slidingDrawer, event)
                && !blackHoleShowing && !quickAppEditShowing) {
            closeDrawer();
            return true;
        }

        // While the drawer is open, the pager is asked not to intercept from down through move,
        // and released on up or cancel, so vertical drags inside the drawer are not taken over by
        // page swipes.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (viewPagerTouchListener != null) {
                    viewPagerTouchListener.setDisallowIntercept(true);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (viewPagerTouchListener != null) {
                    viewPagerTouchListener.setDisallowIntercept(false);
                }
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    public void closeDrawer() {
        slidingDrawer.close(true);
    }

    @Override
    public void onReceive(String eventName, com.ihs.commons.utils.HSBundle notification) {
        // Only the names below have cases; other registered names fall through the switch with no
        // effect.
        switch (eventName) {
            case "ACTION_SCREEN_ON":
                themeContainer.setVisibility(VISIBLE);
                if (!AppSettings.isWeatherHintDismissed()
                        && ThemeManager.getInstance().getCurrentTheme().getName().equals("defaulttheme")) {
                    showWeatherHint();
                }
                if (lockScreenWindow != null) {
                    lockScreenWindow.resumeWeatherFrame();
                }
                break;
            case "ACTION_SCREEN_OFF":
                // Marks in settings that the screen went off, then resets the window, and finally
                // runs resume, hide and show on the weather frame in that order.
                AppSettings.setScreenOffOccurred(true);
                hideWeatherHint();
                themeContainer.onScreenOff();
                if (lockScreenWindow != null) {
                    lockScreenWindow.refreshWeatherFrame();
                    lockScreenWindow.reset();
                }
                if (lockScreenWindow != null) {
                    lockScreenWindow.resumeWeatherFrame();
                    lockScreenWindow.hideWeatherFrame();
                    lockScreenWindow.showWeatherFrame();
                }
                break;
            case "notification_event_scroll_to_top":
                if (lockScreenWindow != null) {
                    // From any page other than 0 the window returns to page 1; page 0 is left
                    // unchanged.
                    if (lockScreenWindow.getCurrentPage() != 0) {
                        lockScreenWindow.setPage(1, true);
                    }
                }
                break;
            case "EVENT_SHOW_BLACK_HOLE":
                if (!blackHoleShowing) {
                    // The overlay is added on top of all other children at full size, and
                    // blackHoleShowing also stops dispatchTouchEvent from closing the drawer
                    // underneath.
                    blackHoleView = new BlackHoleView(getContext());
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    addView(blackHoleView, params);
                    blackHoleShowing = true;
                    // Playback starts 500 ms after adding; the null check covers a hide that
                    // arrives within that delay.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (blackHoleView != null) {
                                blackHoleView.play();
                            }
                        }
                    }, 500);
                }
                break;
            case "EVENT_HIDE_BLACK_HOLE":
                // Duplicate show or hide events are ignored through the flag, so at most one
                // overlay of each kind is ever attached.
                if (blackHoleShowing) {
                    if (blackHoleView != null) {
                        removeView(blackHoleView);
                        blackHoleView = null;
                    }
                    blackHoleShowing = false;
                }
                break;
            case "EVENT_SHOW_QUICK_APP_EDIT":
                if (!quickAppEditShowing) {
                    quickAppEditView = new QuickAppEditor(getContext());
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    addView(quickAppEditView, params);
                    quickAppEditShowing = true;
                }
                break;
            case "EVENT_HIDE_QUICK_APP_EDIT":
                if (quickAppEditShowing) {
                    if (quickAppEditView != null) {
                        removeView(quickAppEditView);
                        quickAppEditView = null;
                    }
                    quickAppEditShowing = false;
                }
                break;
            case "EVENT_UPDATE_CAMERA":
                // Reads the flashlight's current state rather than any value sent with the event,
                // so the icon matches the hardware state at the time the event is handled.
                flashlightIcon.setImageResource(com.ihs.c.Flashlight.getInstance().isOn() ? R.drawable.main_flashlight_on : R.drawable.main_flashlight);
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Re-registers the handle because the drawer may have been reset while detached.
        resetBlankHandle();

        // Each of these names is delivered to onReceive; all are removed together in
        // onDetachedFromWindow.
        HSGlobalNotificationCenter.addObserver("hs.commons.config.CONFIG_CHANGED", this);
        HSGlobalNotificationCenter.addObserver("ACTION_SCREEN_ON", this);
        HSGlobalNotificationCenter.addObserver("ACTION_SCREEN_OFF", this);
        HSGlobalNotificationCenter.addObserver("notification_event_hide_lock_screen", this);
        HSGlobalNotificationCenter.addObserver("notification_event_scroll_to_top", this);
        HSGlobalNotificationCenter.addObserver("EVENT_SHOW_BLACK_HOLE", this);
        HSGlobalNotificationCenter.addObserver("EVENT_HIDE_BLACK_HOLE", this);
        HSGlobalNotificationCenter.addObserver("EVENT_SHOW_QUICK_APP_EDIT", this);
        HSGlobalNotificationCenter.addObserver("EVENT_HIDE_QUICK_APP_EDIT", this);
        HSGlobalNotificationCenter.addObserver("EVENT_UPDATE_CAMERA", this);

        bottomOperationArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the layout work below runs once per attach;
                // the method name differs before and after API 16.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    bottomOperationArea.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    bottomOperationArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                applyBottomLayoutPadding();
                // Translates the drawer down by its height minus the handle height, so only the
                // handle strip stays on screen; for a 900px drawer with a 60px handle that is
                // 840px.
                slidingDrawer.setTranslationY(slidingDrawer.getHeight() - blankHandle.getHeight());
                resetBlankHandle();

                // Fading in only after this first layout keeps the frame from appearing before the
                // drawer is parked.
                fadeInContent();
            }

        });

        requestFocus();
        prepareFocus();
        prepareAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A single call removes this observer for every registered name.
        HSGlobalNotificationCenter.removeObserver(this);
    }

    private void prepareAnimation() {
    }

    private void prepareFocus() {
    }

    private void fadeInContent() {
        AnimatorSet animatorSet = new AnimatorSet();

        // Alpha is forced to 0 just before the animator starts, so the fade always begins from
        // fully transparent and lasts 960 ms.
        this.setAlpha(0);
        Animator fadeIn = AnimatorUtils.ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat(View.ALPHA, 1));
        fadeIn.setDuration(960);

        animatorSet.playTogether(fadeIn);
        animatorSet.start();
    }

    private void resetBlankHandle() {
        blankHandle.setVisibility(View.VISIBLE);
        // Makes the blank handle view the drawer's handle and keeps it visible so the drawer can
        // always be dragged open again.
        slidingDrawer.setHandle(R.id.blank_handle, 0);
    }

    public void restoreState() {
        // Closing the drawer, making the bottom controls and handle visible and restoring full
        // alpha puts the frame back in its closed look without waiting for the close animation's
        // callbacks.
        if (drawerOpened) {
            closeDrawer();
            bottomOperationArea.setVisibility(View.VISIBLE);
            blankHandle.setVisibility(View.VISIBLE);
            bottomOperationArea.setAlpha(1);
        }
        if (quickAppEditShowing) {
            // Uses the stored editor without a null check; quickAppEditShowing is only true while
            // that editor is attached.
            quickAppEditView.setEditShown(false);
        }
        resetBlankHandle();
        // When the lock screen state is inactive, the cover goes fully transparent and the theme
        // fully opaque, which matches a fully closed drawer.
        if (!LockScreenState.getInstance().isActive()) {
            setBackgroundAlpha(backgroundAlpha = 0.0f);
            themeContainer.setAlpha(1.0f);
        }
    }

    public void onScreenUnlocked() {
        // The quick-app editor takes priority, and while the black hole overlay is showing nothing
        // is reset at all.
        if (quickAppEditShowing) {
            quickAppEditView.setEditShown(true);
        } else if (!blackHoleShowing) {
            if (drawerOpened) {
                closeDrawer();
                bottomOperationArea.setVisibility(View.VISIBLE);
                bottomOperationArea.setAlpha(1);
            } else {
                resetBlankHandle();
                if (!LockScreenState.getInstance().isActive()) {
                    setBackgroundAlpha(backgroundAlpha = 0.0f);
                    themeContainer.setAlpha(1.0f);
                }
            }
        }
    }

    private float backgroundAlpha = 0.0f;

    /**
     * Forwards to the window's cover instead of changing this view's own alpha, so the frame's
     * children keep their opacity.
     */
    private void setBackgroundAlpha(float alpha) {
        lockScreenWindow.setBackgroundCoverAlpha(alpha);
    }

    public void onWindowHidden() {
    }
}
