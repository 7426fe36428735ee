/*
 * Runs the settings screen for intruder selfies: an on/off switch, a choice of how many wrong
 * unlock attempts trigger a shot, and a link to the album. onCreate loads the allowed attempt
 * counts and binds the views, then wires the switch and shows the current count. onStart checks
 * for a password: without one it dims the count and album rows, sends their taps to a set-password
 * prompt and shows that prompt after a delay; with one it makes both rows active. The selected
 * index, the value and label arrays and the visible flag are shared by these steps, and each time
 * the shown count is refreshed it is written back to AppSettings.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;

import com.prisanex.theme.privacy.flash.light.lock.screen.DataSyncer;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.SettingButtonView;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.SettingTextView;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.SettingView;

import java.util.Arrays;

public class SettingIntruderActivity extends android.support.v7.app.AppCompatActivity {

    /**
     * Created on first use and reused, so repeated prompts share one dialog.
     */
    private Dialog guideDialog;
    /**
     * Posts the delayed password prompts from onStart.
     */
    private Handler handler = new Handler();

    private SwitchCompat intruderSwitch;
    private SettingButtonView enableButton;
    private SettingTextView timesText;
    private SettingView albumView;

    /**
     * Holds label ids only for the options kept after trimming, while timeValues holds every
     * value; selectedIndex indexes both and stays -1 until a match or fallback sets it.
     */
    private int[] timeStringIds = null;
    private int[] timeValues= null;
    private int selectedIndex = -1;

    /**
     * True only between onStart and onStop; delayed prompts check it before showing.
     */
    private boolean activityVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_intruder_selfie);

        // Must run first: loadTimeOptions also looks up the views that setupViews wires.
        loadTimeOptions();
        setupViews();
    }

    private void loadTimeOptions() {
        // The stored attempt count, used to preselect the matching option.
        int attemptTimes = AppSettings.getIntruderTimes();

        TypedArray timeValueArray = getResources().obtainTypedArray(R.array.setting_intruder_selfie_times_value);
        timeValues = new int[timeValueArray.length()];
        boolean isTimesValueValid = false;
        // If the value array holds duplicates, the last matching index wins.
        for (int i = 0; i < timeValueArray.length(); i++) {
            timeValues[i] = timeValueArray.getInt(i, 0);
            com.ihs.commons.utils.HSLog.e("  value == " + timeValues[i]);
            if (attemptTimes == timeValues[i]) {
                selectedIndex = i;
                isTimesValueValid = true;
            }
        }
        timeValueArray.recycle();

        int wrongCount = DataSyncer.getInstance().queryInt(5, new String[]{"Application", "UnlockPatternSuspend", "PatternWrongCount"});
        // Number of options up to and including the first value above the current wrong count
        int size = 0;
        // Example: values 2, 3, 5, 10 with wrongCount 3 give size 3, keeping 2, 3 and 5; if no
        // value exceeds wrongCount, every option is kept.
        for (int value : timeValues) {
            size ++;
            if (value > wrongCount) {
                break;
            }
        }
        com.ihs.commons.utils.HSLog.e("size == "+size+"  value == "+ timeValues[size -1] + "  wrongCount == "+wrongCount);


        // If the stored count matches none of the kept values, the last kept option is selected.
        // updateTimesText then writes that value back to settings.
        if ((!isTimesValueValid || selectedIndex >= size) && size > 0) {
            // Example: stored 10 matches index 3, but with size 3 the index falls back to 2, the
            // value 5.
            selectedIndex = size -1;
        }

        // With size 0, timeStringIds stays null and updateTimesText does nothing.
        if (size > 0) {
            TypedArray timeArray = getResources().obtainTypedArray(R.array.setting_intruder_selfie_times);
            timeStringIds = new int[size];
            for (int i = 0; i < size; i++) {
                timeStringIds[i] = timeArray.getResourceId(i, 0);
            }
            timeArray.recycle();
        }

        enableButton = findViewById(R.id.intruder_shot_enable);
        timesText = findViewById(R.id.intruder_shot_times_select);
        albumView = findViewById(R.id.intruder_shot_collection);
        albumView.init();
    }

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Read once here, before the change listener is attached.
        final boolean enabled = AppSettings.isIntruderEnabled();
        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a password the switch is left alone and the guide is shown instead.
                if (AppSettings.hasPassword()) {
                    boolean current = intruderSwitch.isChecked();
                    AppSettings.setIntruderEnabled(!current);
                    // setChecked fires the change listener below, which stores the value again and
                    // logs the event.
                    intruderSwitch.setChecked(!current);
                } else {
                    showPasswordGuide();
                }
            }
        });
        intruderSwitch = enableButton.getButton();
        // Set before the listener is attached, so the initial state neither writes the setting nor
        // logs.
        intruderSwitch.setChecked(enabled);
        intruderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.setIntruderEnabled(isChecked);
                // Only switching on re-enables the rows; switching off leaves them as they are.
                if (isChecked) {
                    enableControls();
                    EventTracker.logEvent("Setting_Intruder_Enable_Clicked", "Result", "On");
                    EventLogger.logEvent(289, "On");

                } else {
                    EventTracker.logEvent("Setting_Intruder_Enable_Clicked", "Result", "Off");
                    EventLogger.logEvent(289, "Off");
                }
            }
        });

        updateTimesText();
    }

    @Override
    protected void onStart() {
        super.onStart();

        activityVisible = true;

        // Launches that carry from_intruder_guide wait 2400 ms before prompting; others wait 500
        // ms.
        boolean fromGuide = getIntent().getBooleanExtra("from_intruder_guide", false);
        if (!AppSettings.hasPassword()) {
            disableControls();
            if (!fromGuide) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPasswordGuide();
                    }
                }, 500);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPasswordGuide();
                    }
                }, 2400);
            }

        } else {
            // A password exists, so both rows get their real actions and full opacity.
            enableControls();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        activityVisible = false;
    }

    private void updateTimesText() {
        // Returns when no options were kept or nothing is selected yet.
        if (timeStringIds == null || selectedIndex < 0) {
            return;
        }
        timesText.setIconSelectText(getString(timeStringIds[selectedIndex]));
        AppSettings.setIntruderTimes(timeValues[selectedIndex]);
    }

    private void showTimesDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setTitle(R.string.intruder_selfie_times_title);
        // The label array is cut to the length of timeStringIds, so the dialog lists only the kept
        // options and the tapped position indexes timeValues directly.
        builder.setSingleChoiceItems(Arrays.copyOf(getResources().getStringArray(R.array.setting_intruder_selfie_times), timeStringIds.length), selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping the option already selected keeps the dialog open and logs nothing.
                if (selectedIndex != which) {
                    dialog.dismiss();
                    selectedIndex = which;
                    updateTimesText();
                    EventTracker.logEvent("Setting_Intruder_IncorrectEntries_Set", "Result", String.valueOf(timeValues[selectedIndex]));
                    EventLogger.logEvent(290, String.valueOf(timeValues[selectedIndex]));
                }
            }
        });
        // The empty listener still gives a cancel button, which dismisses the dialog without
        // changing the selection.
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    @SuppressLint("InflateParams")
    private void showPasswordGuide() {
        // A delayed post from onStart can run after onStop; this drops it.
        if (!activityVisible) {
            return;
        }

        if (guideDialog == null) {
            guideDialog = new Dialog(this, R.style.TransBackgroundDialog);
        }
        // Stops a second inflate and a second "shown" event when a delayed post and a tap both
        // arrive while the dialog is open.
        if (!guideDialog.isShowing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.intruder_guide_set_password, null);
            view.findViewById(R.id.intruder_selfie_guide_password_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the main settings on page 2 with a request to set a password and the
                    // source marked as Intruder, then closes this screen.
                    Intent intent = new Intent(SettingIntruderActivity.this, SettingMainActivity.class);
                    intent.putExtra("page_index", 2);
                    intent.putExtra("req_set_password", true);
                    intent.putExtra("from", "Intruder");
                    finish();
                    ActivityUtils.startActivitySafely(SettingIntruderActivity.this, intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    guideDialog.dismiss();
                    EventTracker.logEvent("Setting_Intruder_SetPasswordAlert_Clicked", null, null);
                    EventLogger.logEvent(287, "");
                }
            });
            guideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            guideDialog.setContentView(view);
            guideDialog.show();
            EventTracker.logEvent("Setting_Intruder_SetPasswordAlert_Shown", null, null);
            EventLogger.logEvent(286, "");
        }
    }

    private void disableControls() {
        // Half opacity marks the rows as unavailable until a password is set.
        timesText.setAlpha(0.5f);
        albumView.setAlpha(0.5f);

        // While disabled, both rows open the password guide instead of their own actions.
        timesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordGuide();
            }
        });

        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPasswordGuide();
            }
        });
    }

    private void enableControls() {
        albumView.setAlpha(1.0f);
        timesText.setAlpha(1.0f);

        // Replaces the guide listeners that disableControls set.
        albumView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingIntruderActivity.this, IntruderAlbumActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is set on the intent before it is started.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityUtils.startActivitySafely(SettingIntruderActivity.this, intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                EventTracker.logEvent("Setting_Intruder_Album_Clicked", null, null);
                EventLogger.logEvent(291, "");
            }
        });

        timesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimesDialog();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item finishes the screen, including the home/up arrow.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Each finish, including from the toolbar arrow, plays the reverse slide animation.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
