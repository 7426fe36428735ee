/*
 * Settings screen with one switch that turns analytics on or off. Turning it on takes effect at
 * once; turning it off goes through a confirmation dialog, then stores the choice, calls the
 * application's restart and shows a restart dialog. If this screen is still running 3.5 seconds
 * later, that dialog is dismissed and a "Restart failed." toast is shown. Screen views and switch
 * changes are logged through EventTracker.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.ScreenLockApplication;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AnalyticsPrefs;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.DataUsageConfirmDialog;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.RestartDialogFragment;

public class AnalyticsAdvertisingActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Built lazily and set back to null when either of its buttons closes it, so the next tap
     * builds a fresh one.
     */
    private DataUsageConfirmDialog confirmDialog;
    /**
     * Non-null while a restart dialog is pending; this keeps scheduleRestart from showing a second
     * one.
     */
    private RestartDialogFragment restartDialog;
    private SwitchCompat enableSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analytics_advertising);
        ActivityUtils.applyWindowStyle(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.gdpr_settings_cell);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.windowBackground));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bindSettingView(findViewById(R.id.setting_gdpr));

        EventTracker.logEvent("GDPR_Settings_Analytics_shown");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissRestartDialog();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void bindSettingView(ViewGroup settingRoot) {
        enableSwitch = settingRoot.findViewById(R.id.icon_enable);
        enableSwitch.setChecked(AnalyticsPrefs.isEnabled());
        settingRoot.findViewById(R.id.setting_gdpr).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the switch, not the preference: when it is on, nothing changes until the
                // user confirms in the dialog; when it is off, it is switched on and stored right
                // away.
                if (enableSwitch.isChecked()) {
                    showConfirmDialog();
                } else {
                    enableSwitch.setChecked(true);
                    AnalyticsPrefs.setEnabled(true);
                    EventTracker.logEvent("GDPR_Settings_Analytics_clicked",
                            "type", "turn_on");
                }
            }
        });
    }

    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmDialog = new DataUsageConfirmDialog(this);
            confirmDialog.setOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The null checks stop a second button press from acting once the dialog has
                    // already been dismissed and released.
                    if (confirmDialog == null) {
                        return;
                    }
                    confirmDialog.dismiss();
                    confirmDialog = null;
                }
            });

            confirmDialog.setTurnOffListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (confirmDialog == null) {
                        return;
                    }
                    EventTracker.logEvent("GDPR_Settings_Analytics_clicked",
                            "type", "turn_off");
                    confirmDialog.dismiss();
                    confirmDialog = null;
                    AnalyticsPrefs.setEnabled(false);
                    enableSwitch.setChecked(false);
                    // scheduleRestart runs after restartApp returns; its dialog and timeout only
                    // take effect while this process and screen are still alive.
                    ScreenLockApplication.restartApp();
                    scheduleRestart();
                }
            });
        }

        confirmDialog.show();
    }



    private void scheduleRestart() {
        if (restartDialog == null) {
            restartDialog = RestartDialogFragment.newInstance(getSupportFragmentManager());
            // The Handler is made on the main thread here, so the timeout runs there after 3500
            // ms, dismissing the restart dialog and reporting failure.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissRestartDialog();
                    Toast.makeText(AnalyticsAdvertisingActivity.this, "Restart failed.", Toast.LENGTH_SHORT).show();
                }
            }, 3500);
        }
    }

    private void dismissRestartDialog() {
        // Does nothing when no dialog is held or once the activity is finishing;
        // dismissAllowingStateLoss lets it dismiss even after state has been saved.
        if (restartDialog != null && !isFinishing()) {
            restartDialog.dismissAllowingStateLoss();
            restartDialog = null;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The toolbar's Up arrow closes the screen; any other item goes to the default handling.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
