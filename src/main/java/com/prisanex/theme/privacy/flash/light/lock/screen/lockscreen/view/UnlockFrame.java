/*
 * Hosts the lock-screen unlock panel: a prompt text, a cancel action, an options popup, and either
 * a pattern view or a PIN view. onFinishInflate finds the children and attaches result listeners.
 * refreshState picks the visible input from AppSettings and is called after inflation and on every
 * attach. A correct entry resets UnlockTimeoutManager's wrong count, calls VerifyListener and
 * disables LockScreenManager. A wrong entry either shows a retry prompt or, once
 * UnlockTimeoutManager reports a lockout, disables input until its timeout callback re-enables it.
 * Setters store listeners supplied by the owning window.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ihs.commons.utils.HSLog;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.ResultCallbacks.ResultListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.LockScreenManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.LockScreenWindow;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.Lock9View;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.LockPinView;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.MenuPopupWindow;

public class UnlockFrame extends RelativeLayout {

    private TextView noticeText;
    private View optionMenu;
    private MenuPopupWindow popupMenu;

    private Lock9View gestureView;
    private LockPinView pinView;

    private LockScreenWindow.TouchInterceptListener interceptListener;
    private VerifyListener verifyListener;
    private LockScreenWindow.PageRequestListener screenPagerListener;
    /**
     * Set to true only by the cancel action; nothing in this class resets it.
     */
    public boolean cancelled = false;

    /**
     * May be called before or after inflation: the listener is stored here and also applied in
     * onFinishInflate if the gesture view did not exist yet.
     */
    public void setViewPagerRequestDisallowInterceptTouchEventListener(LockScreenWindow.TouchInterceptListener listener) {
        this.interceptListener = listener;
        if (gestureView != null) {
            gestureView.setViewPagerRequestDisallowInterceptTouchEventListener(interceptListener);
        }
    }

    public void setLockScreenVerifyListener(VerifyListener listener) {
        this.verifyListener = listener;
    }

    public UnlockFrame(Context context) {
        super(context);
    }

    public UnlockFrame(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLockScreenPagerListener(LockScreenWindow.PageRequestListener listener) {
        screenPagerListener = listener;
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
        // These views must be in the inflated layout; a missing id would throw on the first call
        // below.
        optionMenu = findViewById(R.id.option_menu);
        optionMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });
        noticeText = findViewById(R.id.notice);
        noticeText.setText(R.string.unlock_notice_draw_pattern);
        noticeText.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));

        TextView cancelText = findViewById(R.id.cancel);
        cancelText.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        cancelText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling pages the owning window to page 1 and does not verify anything.
                cancelled = true;

                if (screenPagerListener != null) {
                    screenPagerListener.onPageRequested(1);
                }
            }
        });

        gestureView = findViewById(R.id.lock_9_view);
        gestureView.setResultListener(new ResultListener() {
            @Override
            public void onMessage(String message) {
                // This throws only when HSLog.isDebugging() is true; otherwise the message is ignored.
                if (HSLog.isDebugging()) {
                    throw new RuntimeException("onSetPasswordFinished() is called back in LockScreenAdapter");
                }
            }

            @Override
            public void onStatusChanged(boolean succeeded, int change) {
                // Success ends any lockout count before notifying, then disables LockScreenManager
                // so the lock is not shown again until it is re-enabled.
                if (succeeded) {
                    UnlockTimeoutManager.getInstance().resetWrongCount();
                    if (verifyListener != null) {
                        verifyListener.onVerified();
                    }

                    LockScreenManager.getInstance().setEnabled(false);
                    Analytics.logEvent(2, "Pattern", true);
                    Analytics.logEvent(4, "Right", true);
                } else {
                    // A status change of 4 only shows the set_gesture_passwd_least prompt; it is
                    // not passed to registerWrongPattern and does not shake.
                    if (change == 4) {
                        noticeText.setText(R.string.set_gesture_passwd_least);
                    } else {
                        // A true result means the wrong-attempt limit is reached: input is
                        // disabled and the listener restores the prompt, re-enables input and
                        // removes itself, so it runs at most once per lockout.
                        if (UnlockTimeoutManager.getInstance().registerWrongPattern()) {
                            UnlockTimeoutManager.getInstance().setListener(new UnlockTimeoutManager.OnUnlockTimeoutListener() {
                                @Override
                                public void onUnlockTimeout() {
                                    noticeText.setText(R.string.unlock_notice_draw_pattern);
                                    gestureView.setInputEnabled(true);
                                    UnlockTimeoutManager.getInstance().setListener(null);
                                }
                            });
                            noticeText.setText(R.string.unlock_notice_too_many_time);
                            gestureView.setInputEnabled(false);
                            Analytics.logEvent(5, "", true);
                        } else {
                            noticeText.setText(R.string.unlock_notice_wrong_pattern);
                            Analytics.logEvent(4, "Wrong", true);
                        }

                        // Runs for both an ordinary wrong pattern and a lockout.
                        gestureView.shake(noticeText);
                    }
                }
            }
        });


        pinView = findViewById(R.id.lock_pin_view);
        // The PIN path matches the pattern path except that it has no change == 4 case and no
        // shake, and it uses PIN prompts.
        pinView.setResultListener(new ResultListener() {
            @Override
            public void onMessage(String message) {
                if (HSLog.isDebugging()) {
                    throw new RuntimeException("onSetPasswordFinished() is called back in LockScreenAdapter");
                }
            }

            @Override
            public void onStatusChanged(boolean succeeded, int change) {
                if (succeeded) {
                    UnlockTimeoutManager.getInstance().resetWrongCount();
                    if (verifyListener != null) {
                        verifyListener.onVerified();
                    }

                    LockScreenManager.getInstance().setEnabled(false);
                    Analytics.logEvent(2, "PIN", true);
                    Analytics.logEvent(4, "Right", true);
                } else {
                    // PIN failures use the same registerWrongPattern counter as patterns, so wrong
                    // entries of either kind count toward one lockout.
                    if (UnlockTimeoutManager.getInstance().registerWrongPattern()) {
                        UnlockTimeoutManager.getInstance().setListener(new UnlockTimeoutManager.OnUnlockTimeoutListener() {
                            @Override
                            public void onUnlockTimeout() {
                                noticeText.setText(R.string.unlock_notice_input_pin);
                                pinView.setInputEnabled(true);
                                UnlockTimeoutManager.getInstance().setListener(null);
                            }
                        });
                        noticeText.setText(R.string.unlock_notice_too_many_time_pin);
                        pinView.setInputEnabled(false);
                        Analytics.logEvent(5, "", true);
                    } else {
                        noticeText.setText(R.string.unlock_notice_wrong_pin);
                        Analytics.logEvent(4, "Wrong", true);
                    }
                }
            }
        });

        // Covers a listener set before inflation, when gestureView was still null.
        if (interceptListener != null) {
            gestureView.setViewPagerRequestDisallowInterceptTouchEventListener(interceptListener);
        }

        // Both input views are now non-null, so the first refresh can choose between them.
        refreshState();
    }

    @Override
    protected void onAttachedToWindow () {
        super.onAttachedToWindow();
        // Runs again on each attach so changes to the lock type, password or enabled flag made
        // while detached show up.
        refreshState();
    }

    @Override
    protected void onDetachedFromWindow () {
        super.onDetachedFromWindow();
    }

    /**
     * The input update is skipped until both views exist; the popup is dismissed in every case.
     */
    public void refreshState() {
        if (gestureView != null && pinView != null) {
            int type = AppSettings.getLockType();
            String password= AppSettings.getPassword();

            if (!AppSettings.isLockEnabled()) {
                pinView.setVisibility(View.GONE);
                gestureView.setVisibility(View.GONE);
                noticeText.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the frame's layout space while the lock is off.
                setVisibility(View.INVISIBLE);
            } else {
                setVisibility(View.VISIBLE);
                noticeText.setVisibility(View.VISIBLE);
                // Lock type 0 selects the pattern view; any other value selects the PIN view.
                if (type == 0) {
                    pinView.setVisibility(View.GONE);
                    gestureView.setVisibility(View.VISIBLE);
                    gestureView.setPasswordToVerify(password);
                } else {
                    gestureView.setVisibility(View.GONE);
                    pinView.setVisibility(View.VISIBLE);
                    pinView.setPasswordToVerify(password);
                    // Partial PIN digits are dropped on every refresh, including each re-attach.
                    pinView.clearInput();
                }
            }
        }
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    /**
     * Needs onFinishInflate to have run, since noticeText is used without a null check.
     */
    public void refreshNotice() {
        if (AppSettings.getLockType() == 0) {
            noticeText.setText(R.string.unlock_notice_draw_pattern);
        } else {
            noticeText.setText(R.string.unlock_notice_input_pin);
        }
    }

    private void showPopupMenu() {
        Analytics.logEvent(22, "", true);

        // Dismissing first keeps at most one popup shown; the reference is then replaced.
        if (popupMenu != null) {
            popupMenu.dismiss();
        }

        // No parent is passed, so root layout params in the menu layout are not applied; the
        // popup's WRAP_CONTENT sizes are used.
        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_menu_pop, null);

        popupMenu = new MenuPopupWindow(contentView,
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT,
                true);

        popupMenu.setOutsideTouchable(true);
        popupMenu.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupMenu.setFocusable(true);

        popupMenu.setAnimationStyle(R.style.PopupAnimation);

        // Each toggle starts from the stored setting and writes changes back at once, logging On
        // or Off.
        boolean vibrationOn = AppSettings.isVibrateOnInput();
        final ToggleButton vibrationToggleButton = contentView.findViewById(R.id.toggle_button_vibrate_input);
        vibrationToggleButton.setChecked(vibrationOn);
        vibrationToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setVibrateOnInput(isChecked);
                if (isChecked) {
                    Analytics.logEvent(23, "On", true);
                } else {
                    Analytics.logEvent(23, "Off", true);
                }
            }
        });

        final ToggleButton patternInvisibleButton = contentView.findViewById(R.id.toggle_button_invisible_pattern);
        patternInvisibleButton.setChecked(AppSettings.isPatternInvisible());
        patternInvisibleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setPatternInvisible(isChecked);
                if (isChecked) {
                    Analytics.logEvent(24, "On", true);
                } else {
                    Analytics.logEvent(24, "Off", true);
                }
            }
        });

        // The ll_tool_bt02 row is hidden only when the lock is on and uses a PIN.
        if (AppSettings.isLockEnabled() && AppSettings.getLockType() != 0) {
            contentView.findViewById(R.id.ll_tool_bt02).setVisibility(View.GONE);
        }

        // Anchors the popup to the top-right corner of this frame, 73 dp down.
        int offset = DensityUtils.dpToPx(getContext(), 73f);
        popupMenu.showAtLocation(this, Gravity.TOP | Gravity.RIGHT, 0, offset);
    }

    /**
     * Lets the window close the popup when it is hidden, so it does not stay open on its own.
     */
    public void onWindowHidden() {
        if (popupMenu != null) {
            popupMenu.dismiss();
        }
    }

    /**
     * Starts from the current alpha, so a menu that is partly faded reaches full opacity without
     * jumping.
     */
    public void fadeIn() {
        if (optionMenu != null) {
            ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(optionMenu, "alpha", optionMenu.getAlpha(), 1);
            fadeAnimator.setDuration(500);
            fadeAnimator.start();
        }
    }

    public void fadeOut() {
        // Changes alpha only when the menu is fully opaque; a partly faded menu is left as is.
        if (optionMenu != null && optionMenu.getAlpha() == 1) {
            optionMenu.setAlpha(0);
        }
    }

    /**
     * Called after a correct pattern or PIN, before LockScreenManager is disabled.
     */
    public interface VerifyListener {
        void onVerified();
    }
}
