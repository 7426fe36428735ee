/*
 * Shows a screen where the user writes feedback and an optional email, and sends both as a map to
 * FeedbackManager. onCreate reads a default email, fills the views, wires the send button and logs
 * that the screen was shown, tagged with the launching intent's "from" extra. Each resume focuses
 * the text box and asks for the keyboard. A tap on send either sends or warns about blank content,
 * logs the outcome and disables the button for a second. Every exit passes through finish, which
 * sets a slide transition.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.feedback;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.ihs.app.framework.a.BaseActivity;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.ToastHelper;

import java.util.HashMap;

public class SettingFeedbackActivity extends BaseActivity {
    private EditText contentInput;
    private EditText emailInput;
    /**
     * Default address from ActivityUtils; when null or empty, the field shows a hint instead of
     * text.
     */
    private String email;
    private Button sendButton;
    /**
     * The "from" extra, which may be null; string concatenation then writes it as "null" in the
     * result strings.
     */
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_feedback);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Must be read before initViews, which decides between text and hint from it.
        email = ActivityUtils.getDefaultEmail(this);
        // initViews has to run before initSendButton, because sendButton is only assigned there
        // and the listener would otherwise be set on null.
        initViews();
        initSendButton();
        FeedbackManager.init();
        Intent intent = getIntent();
        source = intent.getStringExtra("from");
        EventTracker.logEvent("Setting_Sidebar_Feedback_Shown", "FROM", source);
        EventLogger.logEvent(301, source);
    }

    private void initViews() {
        contentInput = findViewById(R.id.feedback_content);
        // Together with the next line this makes the text wrap over several lines instead of
        // scrolling sideways.
        contentInput.setSingleLine(false);
        contentInput.setHorizontallyScrolling(false);
        emailInput = findViewById(R.id.email_address);
        // isEmpty treats both null and "" as missing.
        if (TextUtils.isEmpty(email)) {
            emailInput.setHint(R.string.feedback_none_email);
        } else {
            emailInput.setText(email);
        }
        sendButton = findViewById(R.id.feed_back_send);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus and the keyboard are requested 300 ms after each resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                contentInput.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(contentInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
    }

    private void initSendButton() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming only decides validity: "   " is refused, while accepted text is sent
                // untrimmed.
                if (!contentInput.getText().toString().trim().isEmpty()) {
                    HashMap<String,String> feedback =new HashMap<>();
                    feedback.put("Content",contentInput.getText().toString());
                    // The email is sent as typed, even if empty.
                    feedback.put("Email",emailInput.getText().toString());
                    FeedbackManager.sendFeedback(feedback);
                    ToastHelper.makeToast(SettingFeedbackActivity.this, getString(R.string.feedback_send_success)).show();
                    SettingFeedbackActivity.this.finish();
                    // Called after finish, so it comes after the slide transition set there and
                    // this fade is used on a successful send.
                    SettingFeedbackActivity.this.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    // For source "settings" this gives "FROM:settings;Result:Success".
                    String result = "FROM:" + source + ";Result:Success";
                    EventTracker.logEvent("Setting_Sidebar_Feedback_Send_Clicked", "Result", result);
                    EventLogger.logEvent(302, result);
                } else {
                    ToastHelper.makeToast(SettingFeedbackActivity.this, getString(R.string.feedback_none_content)).show();
                    String result = "FROM:" + source + ";Result:Fail";
                    EventTracker.logEvent("Setting_Sidebar_Feedback_Send_Clicked", "Result", result);
                    EventLogger.logEvent(302, result);
                }
                // Block repeated taps for a second
                sendButton.setClickable(false);
                // Restores clicks after 1000 ms, on both the success and the blank-content paths.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                            sendButton.setClickable(true);
                    }
                }, 1000);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home/up arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every finish, whether from the menu, back or a send.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
