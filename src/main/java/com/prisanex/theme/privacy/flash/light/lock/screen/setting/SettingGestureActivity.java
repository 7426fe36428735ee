/*
 * Lets the user set or change the gesture pattern drawn on a Lock9View. When request_verify is set
 * and a pattern is stored, the user first redraws the existing pattern. setPasswdType then decides
 * what happens next: 0 stays here to draw a new pattern, 1 opens SettingPinActivity, and any other
 * value stores type 2 and closes. Setting a new pattern takes two drawings: onMessage keeps the
 * first as the candidate, and onStatusChanged saves it once the second matches. The screen
 * finishes whenever it stops, so an unfinished flow is dropped.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.ResultCallbacks.ResultListener;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.Lock9View;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.ToastHelper;

public class SettingGestureActivity extends AppCompatActivity {


    private TextView noticeText;
    private Lock9View lockView;
    /**
     * True while the existing stored pattern is being checked.
     */
    private boolean verifyMode;
    /**
     * Holds the stored pattern during verification, then the candidate from the first drawing;
     * null while waiting for a first drawing.
     */
    private String password;
    private TextView resetButton;
    /**
     * True when a confirmed drawing should be saved as the new pattern.
     */
    private boolean settingNew;
    private int passwordType;
    private String fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_gesture_set);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        lockView = findViewById(R.id.lock_9_view);
        lockView.setResultListener(new GestureResultListener());
        noticeText = findViewById(R.id.notice);
        noticeText.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));
        resetButton = findViewById(R.id.reset_password);
        resetButton.setTypeface(ActivityUtils.getTypeface("fonts/AvenirNext-Light.ttf"));

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops the candidate, so the view has no pattern to verify against. The prompt
                // returns to asking for a new pattern.
                password = null;
                lockView.setPasswordToVerify(password);
                noticeText.setText(R.string.set_gesture_passwd_please);
                resetButton.setVisibility(View.INVISIBLE);

                EventTracker.logEvent("Password_Reset", null, null);
                EventLogger.logEvent(276, "");
            }
        });

        Intent intent = getIntent();
        verifyMode = intent.getBooleanExtra("request_verify", false);
        // A missing type defaults to 2, which after verification stores type 2 and closes.
        passwordType = intent.getIntExtra("setPasswdType", 2);
        fromSource = intent.getStringExtra("from");

        Log.e("password", "isverify == " + verifyMode + "  toPwd == " + passwordType + "  from == " + fromSource);

        password = AppSettings.getGesturePassword();

        // Verification runs only when it is requested and a pattern is stored; otherwise the
        // request is cleared and the screen goes straight to setting a new pattern.
        if (verifyMode && !TextUtils.isEmpty(password)) {
            noticeText.setText(R.string.change_gesture_passwd_info);
            lockView.setPasswordToVerify(password);
            settingNew = false;
        } else {
            noticeText.setText(R.string.set_gesture_passwd_please);
            verifyMode = false;
            settingNew = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen for any reason ends the flow; nothing partial is saved.
        finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        noticeText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                View content = findViewById(R.id.content);
                // Sets the bottom margin to a quarter of the space not taken by the content.
                // Example: 1920 px screen and 1200 px content give (1920 - 1200) * 0.25 = 180.
                int margin = (int) ((getResources().getDisplayMetrics().heightPixels - content.getHeight()) * 0.25);

                RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams)content.getLayoutParams();
                contentLayoutParams.bottomMargin = margin;
                content.setLayoutParams(contentLayoutParams);

                // The listener removes itself after the first pass; setLayoutParams triggers
                // another layout, which would otherwise call it again. API 16 renamed the removal
                // method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    noticeText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    noticeText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private class GestureResultListener implements ResultListener {
        @Override
        public void onMessage(String message) {
            com.ihs.commons.utils.HSLog.d("onSetPasswordFinished");
            if (!TextUtils.isEmpty(message)) {
                password = message;
                lockView.setPasswordToVerify(password);
                noticeText.setText(R.string.set_gesture_passwd_verify);
                resetButton.setVisibility(View.VISIBLE);

                EventTracker.logEvent("Password_First_Drawn", "Result", "Success");
                EventLogger.logEvent(211, "Success");
            } else {
                noticeText.setText(R.string.set_gesture_passwd_least);
                lockView.shake(noticeText);

                EventTracker.logEvent("Password_First_Drawn", "Result", "Fail");
                EventLogger.logEvent(211, "Fail");
            }
        }

        @Override
        public void onStatusChanged(boolean success, int length) {
            // success tells whether the drawing matched password.
            Intent intent = null;
            if (success) {
                if (verifyMode) {
                    // Type 0 stays on this screen. It leaves verification and waits for a fresh
                    // first drawing.
                    if (passwordType == 0) {
                        verifyMode = false;
                        password = null;
                        settingNew = true;
                        lockView.setPasswordToVerify(password);
                        noticeText.setText(R.string.set_gesture_passwd_please);
                    } else {
                        if (1 == passwordType) {
                            intent = new Intent(SettingGestureActivity.this, SettingPinActivity.class);
                        } else {
                            // Any type other than 0 or 1 lands here.
                            AppSettings.setPasswordType(2);
                            finish();
                        }
                    }

                    // Only the PIN path builds an intent. The caller's from value is forwarded so
                    // the PIN screen can report it.
                    if (intent != null) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("from", fromSource);
                        ActivityUtils.startActivitySafely(SettingGestureActivity.this,intent);
                        finish();
                    }

                    // Logged after every successful verification, whatever the type.
                    EventTracker.logEvent("Password_ConfirmPassword_Drawn", "Result", "Success");
                    EventLogger.logEvent(213, "Success");

                } else {
                    if (settingNew) {
                        // Saves the candidate from the first drawing and marks the password type
                        // as 0.
                        AppSettings.setGesturePassword(password);
                        AppSettings.setPasswordType(0);
                        noticeText.setText(R.string.set_gesture_passwd_success);
                        ToastHelper.makeToast(SettingGestureActivity.this, getString(R.string.set_gesture_passwd_success)).show();
                        // If no from extra was given, fromSource is null and the string becomes
                        // "Pattern;From:null".
                        String from = "Pattern;From:" + fromSource;
                        EventTracker.logEvent("Password_Type", "Result", from);
                        EventLogger.logEvent(220, from);

                        EventTracker.logEvent("Password_Confirm_Drawn", "Result", "Success");
                        EventLogger.logEvent(212, "Success");
                    }
                    // Any successful confirmation closes the screen.
                    finish();
                }
            } else {
                // Keeps the same target, so the user retries against the same pattern rather than
                // starting over.
                lockView.setPasswordToVerify(password);
                noticeText.setText(R.string.set_gesture_passwd_failed);
                lockView.shake(noticeText);

                // Failures are logged under the confirm-password event while verifying the old
                // pattern, and under the confirm-drawn event while setting a new one.
                if (verifyMode) {
                    EventTracker.logEvent("Password_ConfirmPassword_Drawn", "Result", "Fail");
                    EventLogger.logEvent(213, "Fail");
                } else {
                    if (settingNew) {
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
}
