/*
 * Lets the user set a new PIN or, when asked, first verify the stored one. onCreate reads the
 * intent extras and picks a mode. The PinEntryListener receives the first entry through onMessage,
 * which makes it the value the next entry must match, and the match result through
 * onStatusChanged. That result saves the PIN, opens the gesture screen, restarts in set-new mode
 * or finishes, depending on the mode and setPasswdType. Each outcome is logged through both
 * EventTracker and EventLogger, and back, any menu item or onStop ends the activity with a slide
 * transition.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.ResultCallbacks;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.LockPinView;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.ToastHelper;

public class SettingPinActivity extends AppCompatActivity {

    private LockPinView pinView;
    private TextView noticeText;
    private TextView resetButton;
    /**
     * In verify mode this is the stored PIN; in set-new mode it is the first entry once onMessage
     * receives it.
     */
    private String password;
    /**
     * Whether the current entry is checked against the stored PIN; cleared when none is stored or
     * after a type-1 verification.
     */
    private boolean requestVerify;
    /**
     * Selects what follows a successful verification: 0 opens the gesture screen, 1 restarts in
     * set-new mode, and anything else (2 by default when the extra is absent) records type 2 and
     * finishes.
     */
    private int setPasswdType;
    private boolean isSettingNew;
    private String fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_pin_set);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        pinView = findViewById(R.id.lock_pin_view);
        pinView.setResultListener(new PinEntryListener());

        noticeText = findViewById(R.id.notice);
        noticeText.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));

        resetButton = findViewById(R.id.reset_password);
        resetButton.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the first entry and resets the prompt, so the user starts the new PIN
                // over.
                password = null;
                pinView.clearInput();
                pinView.setPasswordToVerify(password);
                noticeText.setText(R.string.set_pin_passwd_please);
                resetButton.setVisibility(View.INVISIBLE);

                EventTracker.logEvent("Password_Reset", null, null);
                EventLogger.logEvent(276, "");
            }
        });

        Intent intent = getIntent();
        requestVerify = intent.getBooleanExtra("request_verify", false);
        setPasswdType = intent.getIntExtra("setPasswdType", 2);
        fromSource = intent.getStringExtra("from");
        password = AppSettings.getPassword();
        // Verification happens only when it is requested and a PIN is stored; otherwise a new PIN
        // is set and saved.
        if (requestVerify && !TextUtils.isEmpty(password)) {
            noticeText.setText(R.string.change_pin_passwd_info);
            pinView.setPasswordToVerify(password);
            isSettingNew = false;
        } else {
            noticeText.setText(R.string.set_pin_passwd_please);
            requestVerify = false;
            isSettingNew = true;
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // One-shot layout listener: once the content has a height, its bottom margin becomes a
        // quarter of the leftover screen height, e.g. a 1920px screen with 1200px content gives
        // 720 * 0.25 = 180px. Removing the listener stops it from re-running on every later
        // layout.
        noticeText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                final View content = findViewById(R.id.content);
                int paddingBottom = (int) ((getResources().getDisplayMetrics().heightPixels - content.getHeight()) * 0.25);
                final RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
                contentParams.bottomMargin = paddingBottom;
                content.setLayoutParams(contentParams);

                // removeOnGlobalLayoutListener exists from API 16; older versions only have the
                // deprecated name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    noticeText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    // noinspection deprecation
                    noticeText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing on stop abandons the flow whenever the screen leaves the foreground instead of
        // keeping it in the back stack.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void finish() {
        super.finish();
        // Every finish call in this class, including the listener's, passes through here, so each
        // exit plays the slide animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private class PinEntryListener implements ResultCallbacks.ResultListener {

        @Override
        public void onMessage(String pwd) {
            com.ihs.commons.utils.HSLog.d("onSetPasswordFinished pwd empty == " + TextUtils.isEmpty(pwd));
            if (TextUtils.isEmpty(pwd)) {
                EventTracker.logEvent("Password_First_Drawn", "Result", "Fail");
                EventLogger.logEvent(211, "Fail");
            } else {
                // The first entry becomes the value the second entry is checked against; an empty
                // entry leaves the state unchanged and only logs a failure.
                password = pwd;
                pinView.setPasswordToVerify(password);
                noticeText.setText(R.string.set_pin_passwd_verify);
                resetButton.setVisibility(View.VISIBLE);

                EventTracker.logEvent("Password_First_Drawn", "Result", "Success");
                EventLogger.logEvent(211, "Success");
            }
        }

        @Override
        public void onStatusChanged(boolean isSucceeded, int verifyCode) {

            if (isSucceeded) {
                if (requestVerify) {
                    if (setPasswdType == 0) {
                        Intent intent = new Intent(SettingPinActivity.this, SettingGestureActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Forwards the original source to the gesture screen, then ends this one.
                        intent.putExtra("from", fromSource);
                        ActivityUtils.startActivitySafely(SettingPinActivity.this, intent);
                        SettingPinActivity.this.finish();

                    } else if (1 == setPasswdType) {
                        // Verification passed, so the activity switches to set-new mode in place:
                        // requestVerify false and isSettingNew true route the next successful
                        // match to the saving branch.
                        requestVerify = false;
                        password = null;
                        isSettingNew = true;
                        pinView.setPasswordToVerify(password);
                        noticeText.setText(R.string.set_pin_passwd_please);
                    } else {
                        AppSettings.setPasswordType(2);
                        finish();
                    }


                    EventTracker.logEvent("Password_ConfirmPassword_Drawn", "Result", "Success");
                    EventLogger.logEvent(213, "Success");

                } else {
                    if (isSettingNew) {
                        // Saves the confirmed first entry and records PIN as password type 1.
                        AppSettings.setPassword(password);
                        AppSettings.setPasswordType(1);
                        noticeText.setText(R.string.set_pin_passwd_success);
                        ToastHelper.makeToast(SettingPinActivity.this, getString(R.string.set_pin_passwd_success)).show();

                        String typeEventValue = "PIN" + ";From:" + fromSource;
                        EventTracker.logEvent("Password_Type", "Result", typeEventValue);
                        EventLogger.logEvent(220, typeEventValue);

                        EventTracker.logEvent("Password_Confirm_Drawn", "Result", "Success");
                        EventLogger.logEvent(212, "Success");
                    } else {
                        AppSettings.setPassword("");

                        EventTracker.logEvent("Password_ConfirmPassword_Drawn", "Result", "Success");
                        EventLogger.logEvent(213, "Success");
                    }
                    finish();
                }
            } else {
                // A mismatch keeps the same expected value, so the user retries the confirmation
                // or verification without restarting.
                pinView.setPasswordToVerify(password);
                noticeText.setText(R.string.set_pin_passwd_failed);
                // Code 213 marks checks against a stored PIN and 212 the confirmation of a new
                // one; the final else case is logged as 213, like requestVerify.
                if (requestVerify) {
                    EventTracker.logEvent("Password_ConfirmPassword_Drawn", "Result", "Fail");
                    EventLogger.logEvent(213, "Fail");
                } else if (isSettingNew) {
                    EventTracker.logEvent("Password_Confirm_Drawn", "Result", "Fail");
                    EventLogger.logEvent(212, "Fail");
                } else {
                    EventTracker.logEvent("Password_ConfirmPassword_Drawn", "Result", "Fail");
                    EventLogger.logEvent(213, "Fail");
                }
            }
        }
    }

}
