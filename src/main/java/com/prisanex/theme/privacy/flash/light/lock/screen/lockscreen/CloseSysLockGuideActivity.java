/*
 * Opens the system screen for setting a new password and, 500 ms later, lays a guide panel over it
 * at the bottom of the screen, but only if overlay permission is held and the activity is not
 * finishing. The panel slides in, and it slides out again when its close button or the back key is
 * pressed, or when a close-system-dialogs broadcast arrives with a home, recents, lock or assist
 * reason. When the password screen returns, the panel is hidden. After 350 ms the activity either
 * sends the user to a settings page or shows a success toast, and then it finishes. The fields
 * guideView and guideShown are shared by show and hide, and they keep the panel from being added
 * or removed twice.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.LockStateManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.SettingMainActivity;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.ToastHelper;

public class CloseSysLockGuideActivity extends Activity {
    /**
     * Read from the START_FROM extra and stays null without it. It chooses the branch in
     * onActivityResult and is logged with the success event.
     */
    private String startFrom;
    private WindowManager windowManager;
    private Handler handler = new Handler();
    private View guideView;
    /**
     * Set only after addView succeeds and cleared only after removeView succeeds. showGuideView
     * returns early while it is set, and hideGuideView does nothing while it is clear.
     */
    private boolean guideShown = false;

    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra("reason");
                // Broadcasts carrying any other reason, or none, leave the guide on screen.
                if ("homekey".equals(reason) || "recentapps".equals(reason)
                        || "lock".equals(reason) || "assist".equals(reason)) {
                    hideGuideView();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        windowManager = (WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        Intent intent = getIntent();
        if (intent != null) {
            startFrom = intent.getStringExtra("START_FROM");
        }
        // The result comes back to onActivityResult, which ignores the request code of 1.
        ActivityUtils.startActivityForResultSafely(this, new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD), 1);
        IntentFilter closeDialogFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered before the guide is posted, so a press of home or recents is caught as soon
        // as the panel can appear. onDestroy unregisters it.
        registerReceiver(closeDialogReceiver, closeDialogFilter);
        // The 500 ms delay lets the system screen come up before the overlay is added on top of
        // it. Without overlay permission, or once the activity is finishing, no guide is shown.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && ActivityUtils.hasPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    showGuideView();
                }
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeDialogReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the password screen hides the panel; the result code and data are not
        // looked at.
        hideGuideView();
        // 350 ms is longer than the 300 ms removal that hideGuideView posts on this same handler,
        // so the overlay is taken down before finish runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the activity came from the lock screen guide and no app password is set, it
                // opens SettingMainActivity with page_index 2 and records the close time without
                // checking the system lock. Otherwise the time is recorded and event 517 is logged
                // only when the system lock reads as disabled; if it does not, the activity
                // finishes without a toast.
                if ("from_lockscreen_guide".equals(startFrom)
                        && !AppSettings.isPasswordSet()) {
                    Intent intent = new Intent(CloseSysLockGuideActivity.this,
                            SettingMainActivity.class);
                    intent.putExtra("page_index", 2);
                    ToastHelper.makeToast(
                            CloseSysLockGuideActivity.this,
                            CloseSysLockGuideActivity.this.getString(
                                    R.string.close_system_locker_towards_password))
                            .show();
                    AppSettings.setCloseSystemLockTime(
                            System.currentTimeMillis());
                    ActivityUtils.startActivitySafely(
                            CloseSysLockGuideActivity.this, intent);
                } else {
                    if (!LockStateManager.isSystemLockEnabled()) {
                        ToastHelper.makeToast(
                                CloseSysLockGuideActivity.this,
                                CloseSysLockGuideActivity.this.getString(
                                        R.string.close_system_locker_success))
                                .show();
                        AppSettings.setCloseSystemLockTime(
                                System.currentTimeMillis());
                        Analytics.logEvent(517, "FROM", CloseSysLockGuideActivity.this.startFrom, true);
                    }
                }
                finish();
            }
        }, 350);
    }

    private void showGuideView() {
        if (guideShown) {
            return;
        }
        // FLAG_NOT_TOUCH_MODAL lets touches outside the panel reach the password screen
        // underneath. The panel is full width, as tall as its content, and anchored to the bottom.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.gravity = Gravity.BOTTOM;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // hideGuideView sets guideView to null after removal, so each show after a hide inflates a
        // fresh view. The view is inflated with no parent.
        if (guideView == null) {
            guideView = LayoutInflater.from(com.ihs.app.framework.HSApplication.getContext()
                    .getApplicationContext()).inflate(
                    R.layout.layout_close_system_lock_view, null);
        }
        guideView.findViewById(R.id.iv_close).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        hideGuideView();
                    }
                });
        // The panel needs focus to receive the back key through the key listener set below.
        guideView.setFocusableInTouchMode(true);
        guideView.requestFocus();
        // If addView throws, guideShown stays false, so hideGuideView will not try to animate or
        // remove this view.
        try {
            windowManager.addView(guideView, params);
            guideShown = true;
        } catch (Exception e) {

        }
        // Slide the guide in from the bottom once its height is known
        guideView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            guideView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            guideView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        guideView.setTranslationY(guideView.getHeight());
                        PropertyValuesHolder slideIn = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0);
                        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(guideView, slideIn);
                        animator.setDuration(500);
                        animator.setInterpolator(new AccelerateDecelerateInterpolator());
                        animator.start();
                    }
                });
        guideView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Reacting only on ACTION_UP hides the panel once per press. Returning true
                // consumes the back key, and all other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && KeyEvent.ACTION_UP == event.getAction()) {
                    hideGuideView();
                    return true;
                }
                return false;
            }
        });
        Analytics.logEvent(549, "", true);
    }

    /**
     * Slides the panel down by its own height over 300 ms, then removes it. A second call within
     * those 300 ms starts another slide and posts another removal; that removal finds guideView
     * null and does nothing, but event 550 is logged again.
     */
    private void hideGuideView() {
        if (guideView != null && guideShown) {
            PropertyValuesHolder slideOut = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, guideView.getHeight());
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(guideView, slideOut);
            animator.setDuration(300);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.start();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (guideView != null) {
                        try {
                            windowManager.removeView(guideView);
                            guideShown = false;
                        } catch (Exception e) {

                        }
                        // guideView is cleared even when removeView throws.
                        guideView.setOnTouchListener(null);
                        guideView.setOnKeyListener(null);
                        guideView = null;
                    }
                }
            }, 300);
            Analytics.logEvent(550, "", true);
        }
    }

}
