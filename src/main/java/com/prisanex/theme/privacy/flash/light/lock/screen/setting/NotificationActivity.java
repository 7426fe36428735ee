/*
 * Runs the notification settings screen: three switches (show on screen, auto wake, privacy)
 * stored through AppSettings, plus an entry that opens AppsSelectActivity. Each onStart checks
 * notification access. Without access, disableItems dims the rows, routes their clicks to the
 * guide dialog, and the dialog itself appears 500 ms later. With access, enableItems restores the
 * real click actions. The dialog's button opens the system settings page and shows a floating
 * guide overlay on top of it. Closing the dialog while access is still missing forces the
 * on-screen option off, and the started flag keeps the dialog away while the activity is stopped.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.prisanex.theme.privacy.flash.light.lock.screen.DataSyncer;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.SettingButtonView;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.SettingView;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.FloatingWindow;

public class NotificationActivity extends AppCompatActivity
{
    /**
     * Floating guide overlay. It is inflated lazily and set back to null in hideGuideOverlay, so
     * each show after a hide builds a fresh view with fresh listeners.
     */
    private  FloatingWindow guideWindow;
    /**
     * Created once and reused; showNotificationDialog checks isShowing so a second request never
     * stacks another copy.
     */
    private  Dialog guideDialog;
    private  SwitchCompat onScreenSwitch;
    private  SwitchCompat autoWakeSwitch;
    private SwitchCompat privacySwitch;
    private  SettingButtonView onScreenSetting;
    private  SettingView appSelection;
    private  SettingButtonView autoWakeSetting;
    private SettingButtonView privacySetting;
    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so delayed
     * dialog posts run on the UI thread.
     */
    private  Handler handler = new Handler();
    /**
     * True only between onStart and onStop; showNotificationDialog returns early when false, so a
     * delayed post that fires after the activity stopped does nothing.
     */
    private  boolean started=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_notification);

        // Must run before the lines below, which all use the views initViews looks up.
        initViews();

        // onStart always follows onCreate and replaces this listener through enableItems or
        // disableItems.
        appSelection.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(NotificationActivity.this, AppsSelectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityUtils.startActivitySafely(NotificationActivity.this,intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                Analytics.logEvent(546, "", true);
            }
        });


        // Each switch is set from the stored value before its listener is attached, so this
        // initial setChecked neither stores nor logs anything.
        boolean autoWakeChecked = AppSettings.isAutoWakeEnabled();
        autoWakeSwitch = autoWakeSetting.getButton();
        autoWakeSwitch.setChecked(autoWakeChecked);
        autoWakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                handleAutoWakeChanged(checked);
            }
        });

        boolean privacyChecked=AppSettings.isNotificationPrivacyEnabled();
        privacySwitch=privacySetting.getButton();
        privacySwitch.setChecked(privacyChecked);
        privacySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                handlePrivacyChanged(isChecked);
            }
        });
        // Flipping the switch from the row fires the change listener above, which stores the
        // value. onStart later replaces this row listener.
        privacySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                privacySwitch.setChecked(!privacySwitch.isChecked());
            }
        });

        boolean onScreenChecked = AppSettings.isShowNotificationOnScreen();
        onScreenSwitch= onScreenSetting.getButton();
        onScreenSwitch.setChecked(onScreenChecked);
        onScreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                handleOnScreenChanged(checked);
            }
        });
        // enableItems and disableItems never touch this row, so it checks access on every click
        // itself: it toggles when access is granted and shows the guide dialog otherwise.
        onScreenSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityUtils.isNotificationAccessGranted(NotificationActivity.this)) {
                    onScreenSwitch.setChecked(!onScreenSwitch.isChecked());
                } else {
                    showNotificationDialog();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        started=true;
        // Checked on every start, so returning from system settings after granting access
        // re-enables the rows.
        if (!ActivityUtils.isNotificationAccessGranted(this)) {
            disableItems();
            // If the activity stops within these 500 ms, the started guard suppresses the dialog.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showNotificationDialog();
                }
            },500);
        } else {
            enableItems();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        started=false;
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                 public void onClick(View v) {
                                                     NotificationActivity.this.finish();
                                                     Analytics.logEvent(545, "", true);
                                                 }
                                             }
        );

        onScreenSetting = findViewById(R.id.notification_on_screen);
        appSelection = findViewById(R.id.app_selection);
        autoWakeSetting = findViewById(R.id.notification_auto);
        privacySetting=findViewById(R.id.notification_privacy_protection);

        // Only these two rows hide their divider; the others keep the layout default.
        autoWakeSetting.hideDivider();
        onScreenSetting.hideDivider();
    }

    /**
     * Stores the new value first, then logs On or Off to both trackers.
     */
    private void handleAutoWakeChanged(boolean checked) {
        AppSettings.setAutoWakeEnabled(checked);
        if (checked) {
            EventTracker.logEvent("Setting_Notification_Autowake_Clicked", "Result", "On");
            EventLogger.logEvent(239, "On");
        } else {
            EventTracker.logEvent("Setting_Notification_Autowake_Clicked", "Result", "Off");
            EventLogger.logEvent(239, "Off");
        }
    }

    private void handlePrivacyChanged(boolean checked){
        AppSettings.setNotificationPrivacyEnabled(checked);
        if (checked) {
            Analytics.logEvent(557, "Result", "Open", true);
        } else {
            Analytics.logEvent(557, "Result", "Close", true);
        }
    }

    private void handleOnScreenChanged(boolean checked) {
        AppSettings.setShowNotificationOnScreen(checked);
        if (checked) {
            EventTracker.logEvent("Setting_Notification_ShowNotification_Clicked", "Result", "On");
            EventLogger.logEvent(262, "On");
        } else {
            EventTracker.logEvent("Setting_Notification_ShowNotification_Clicked", "Result", "Off");
            EventLogger.logEvent(262, "Off");
        }
    }

    /**
     * Full alpha plus working click actions. The app-selection action repeats the one set in
     * onCreate, and the two toggle rows flip their switches, which fires the stored-value
     * handlers.
     */
    private void enableItems() {
        appSelection.setAlpha(1f);
        appSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NotificationActivity.this, AppsSelectActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActivityUtils.startActivitySafely(NotificationActivity.this,intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                Analytics.logEvent(546, "", true);
            }
        });

        autoWakeSetting.setAlpha(1f);
        autoWakeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = !NotificationActivity.this.autoWakeSwitch.isChecked();
                NotificationActivity.this.autoWakeSwitch.setChecked(checked);
            }
        });

        privacySetting.setAlpha(1f);
        privacySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacySwitch.setChecked(!privacySwitch.isChecked());
            }
        });
    }

    /**
     * Half alpha, and every row click, including the privacy row, opens the access dialog instead
     * of acting.
     */
    private void disableItems() {
        appSelection.setAlpha(0.5f);
        appSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotificationDialog();
            }
        });

        autoWakeSetting.setAlpha(0.5f);
        autoWakeSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotificationDialog();
            }
        });
        privacySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNotificationDialog();
            }
        });
    }

    @SuppressLint("InflateParams")
    private void showNotificationDialog() {
        // Every caller, including the 500 ms post from onStart, goes through this guard.
        if(!started){
            return ;
        }
        if (guideDialog == null) {
            guideDialog = new Dialog(this, R.style.TransBackgroundDialog);
        }
        // The content view is inflated again on each show, so its button listener is always
        // attached to the current view.
        if (!guideDialog.isShowing()) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_notification_dialog, null);
            view.findViewById(R.id.guide_notification_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing fires the dismiss listener below before settings open. Access is
                    // still missing at that point, so tapping Grant always clears the on-screen
                    // option. If the switch was on, setChecked(false) also runs
                    // handleOnScreenChanged, which stores false again and logs Off.
                    guideDialog.dismiss();
                    // The value 2 is passed unchanged to showGuideOverlay and from there to
                    // DataSyncer.setNotificationHideMode.
                    requestNotificationAccess(2);
                    EventTracker.logEvent("Setting_Notification_AccessAlert_Clicked", null, "Grant");
                    EventLogger.logEvent(261, "Grant");
                }
            });
            guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (!ActivityUtils.isNotificationAccessGranted(NotificationActivity.this)) {
                        AppSettings.setShowNotificationOnScreen(false);
                        onScreenSwitch.setChecked(false);
                    }
                }
            });
            // Makes the window background transparent so only the inflated layout is drawn.
            guideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            guideDialog.setContentView(view);
            guideDialog.show();

            EventTracker.logEvent("Setting_Notification_AccessAlert_Shown", null, null);
            EventLogger.logEvent(260, "");
        }
    }

    private void requestNotificationAccess(int from) {
        // Below API 18 the notification listener settings action does not exist, so the
        // accessibility settings page is opened instead.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            Intent intent = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 1000);
        } else {
            Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, 2000);
        }

        com.ihs.commons.utils.HSLog.e("GO GRANT == TRUE");
        EventTracker.logEvent("Setting_Notification_Access_Shown", null, "Grant");
        EventLogger.logEvent(244, "Grant");
        // Shown right after launching settings, so the overlay sits above the settings screen.
        showGuideOverlay(from);
    }

    @SuppressLint("InflateParams")
    private void showGuideOverlay(final int from) {


        if (guideWindow == null) {
            // Inflated with the application context so it is not tied to this activity's window.
            guideWindow = (FloatingWindow) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_notification_guide, null);
            // Any touch on the overlay closes it and consumes the event.
            guideWindow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    hideGuideOverlay();
                    return true;
                }
            });
            guideWindow.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Reacts only to ACTION_UP, so a back press closes the overlay once instead of
                    // twice.
                    if((KeyEvent.KEYCODE_BACK==keyCode)&&(KeyEvent.ACTION_UP==keyEvent.getAction())){
                        hideGuideOverlay();
                        return true;
                    }
                    return false;
                }
            });
        }
        DataSyncer.getInstance().setNotificationHideMode(from);
        // Focus is needed for the key listener above to receive the back key.
        guideWindow.setFocusableInTouchMode(true);
        guideWindow.requestFocus();
        guideWindow.show(500L, -1L);
    }

    /**
     * Hides the overlay, detaches it, and clears the field; the next showGuideOverlay then
     * inflates a new one.
     */
    private void hideGuideOverlay() {
        if (guideWindow != null) {
            guideWindow.hide();
            guideWindow.removeFromWindow();
            guideWindow = null;
        }
    }

    /**
     * Back goes straight to finish, which applies the closing slide animation.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every menu item, home-up included, closes the screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Reverse slide applied on every path that closes the screen.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
