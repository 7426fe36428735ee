/*
 * Settings screen that binds a set of setting rows, fills them from AppSettings and wires each one
 * to a toggle, a chooser dialog or a sub-screen. After onAttach stores the host activity,
 * onViewCreated runs bindViews and then setupListeners. setupListeners loads the label arrays and
 * the stored indexes that the later methods rely on. The unlock motion and daily wallpaper dialogs
 * change the index fields and then call applyUnlockMotion or applyDailyWallpaper, which persist
 * the choice, update the row and log events. onResume and onHiddenChanged call refreshSettings so
 * the rows match the stored values again.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ihs.app.framework.HSApplication;
import com.prisanex.theme.privacy.flash.light.lock.screen.DataSyncer;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventLogger;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.EventTracker;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.LockStateManager;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.DailyWallpaperReceiver;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.WeatherSettingsActivity;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.SettingButtonView;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.SettingTextView;
import com.prisanex.theme.privacy.flash.light.lock.screen.setting.view.SettingView;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends Fragment {

    private boolean firstLaunch = true;

    /**
     * Set in onAttach and used as the context for dialogs and for launching sub-screens, so it is
     * null before attach.
     */
    private Activity hostActivity;

    private SettingView systemLockSetting;
    private SettingView aboutSetting;
    private SettingButtonView vibrateInputSetting;
    private SettingTextView dailyWallpaperSetting;
    private SettingTextView unlockMotionSetting;
    private SettingButtonView speedChargingSetting;
    private SettingButtonView patternVisibleSetting;

    /**
     * Position into unlockMotionNames, loaded from AppSettings and changed by the unlock motion
     * dialog; it indexes the array directly, so it must stay in range.
     */
    private int unlockMotionIndex;
    /**
     * Position into dailyWallpaperTypes; applyDailyWallpaper acts only on 0, 1 and 2, and
     * refreshSettings reloads it from AppSettings each time.
     */
    private int dailyWallpaperType;

    /**
     * Null until setupListeners fills it, which is why applyDailyWallpaper checks it before use.
     */
    private String[] dailyWallpaperTypes;
    /**
     * Read only once, in onViewCreated, so it takes effect only if it is set before the view is
     * created.
     */
    private Bundle initArgs;
    private String[] unlockMotionNames = null;
    /**
     * Holds the last connectivity warning so it can be cancelled before a new one is shown,
     * keeping repeated picks from stacking toasts.
     */
    private Toast noNetworkToast;
    /**
     * Created on the thread that constructs the fragment and used to defer the daily wallpaper
     * flow to a later message.
     */
    private Handler mainHandler = new Handler();
    /**
     * When true, applyDailyWallpaper logs the source as Guide instead of SettingClicked and then
     * clears it.
     */
    private boolean showDailyItem = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_all_setting, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindViews must run first, because setupListeners dereferences every bound row.
        bindViews();
        setupListeners();
        // When the arguments carry show_daily_item set to true, the daily wallpaper flow starts
        // right after setup.
        if (initArgs != null) {
            showDailyItem = initArgs.getBoolean("show_daily_item", false);
            if (showDailyItem) {
                showDailyWallpaper();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored values so changes saved while the fragment was off screen show up on
        // return.
        refreshSettings();

        // The system lock row is shown only while the system lock is enabled, highlighted and with
        // white text, and it links to the system lock settings; otherwise it is hidden.
        if (LockStateManager.isSystemLockEnabled()) {
            systemLockSetting.setVisibility(View.VISIBLE);
            systemLockSetting.setBackgroundResource(R.drawable.sidebar_button_background_highlight);
            systemLockSetting.setIconImage(R.drawable.settings_locksetting_turnoff_icon_red);
            ((TextView) systemLockSetting.findViewById(R.id.icon_text)).setTextColor(Color.WHITE);
            ((TextView) systemLockSetting.findViewById(R.id.remind_text)).setTextColor(Color.WHITE);
        } else {
            systemLockSetting.setVisibility(View.GONE);
            systemLockSetting.setBackgroundResource(R.drawable.sidebar_button_background);
            systemLockSetting.setIconImage(R.drawable.settings_locksetting_turnoff_icon);
        }
    }

    private void showDailyWallpaper() {
        // Posted so it runs after the current callback finishes. It forces type 1, applies and
        // logs that type, and then opens the chooser with entry 1 checked.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dailyWallpaperType = 1;
                applyDailyWallpaper();
                showDailyWallpaperDialog();
            }
        });
    }

    /**
     * Must be called before onViewCreated, since the arguments are read only there.
     */
    public void setInitArgs(final Bundle args) {
        this.initArgs = args;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hide and show and re-syncs every row from AppSettings.
        refreshSettings();
    }

    public void handleIntent(final Intent intent) {
        // Unlike the arguments path, this does not set showDailyItem itself.
        if (intent != null && intent.getBooleanExtra("show_daily_item", false)) {
            showDailyWallpaper();
        }
    }

    private void bindViews() {
        // Rows are looked up through the host activity's view hierarchy, not the fragment's root
        // view, and are assigned to each field's type. If an id is missing, the field stays null
        // and the calls below throw.
        systemLockSetting = this.getActivity().findViewById(R.id.system_clock_enable);
        unlockMotionSetting = this.getActivity().findViewById(R.id.setting_unlock_motion);
        vibrateInputSetting = this.getActivity().findViewById(R.id.vibrate_input_enable);
        patternVisibleSetting = this.getActivity().findViewById(R.id.pattern_visible_enable);
        dailyWallpaperSetting = this.getActivity().findViewById(R.id.daily_wallpaper_enable);
        speedChargingSetting = this.getActivity().findViewById(R.id.speed_charging_enable);
        aboutSetting = this.getActivity().findViewById(R.id.setting_about);

        // Every bound row except speedChargingSetting and aboutSetting has its divider hidden.
        unlockMotionSetting.hideDivider();
        systemLockSetting.hideDivider();
        vibrateInputSetting.hideDivider();
        patternVisibleSetting.hideDivider();
        dailyWallpaperSetting.hideDivider();
    }

    private void setupListeners() {

        //unlock motion settings
        TypedArray unlockMotionArray = this.getResources().obtainTypedArray(R.array.setting_slide_unlock_motion_way);
        // Copies each entry into a plain array whose positions match the list that
        // showUnlockMotionDialog reads from the same resource.
        unlockMotionNames = new String[unlockMotionArray.length()];

        for (int i = 0; i < unlockMotionArray.length(); i++) {
            unlockMotionNames[i] = unlockMotionArray.getString(i);
        }

        // recycle hands the TypedArray back to the resources, so it must not be read after this
        // point.
        unlockMotionArray.recycle();
        TypedArray dailyWallpaperTypeArray = this.getResources().obtainTypedArray(R.array.setting_daily_wallpaper_type);
        dailyWallpaperTypes = new String[dailyWallpaperTypeArray.length()];

        for (int i = 0; i < dailyWallpaperTypeArray.length(); i++) {
            dailyWallpaperTypes[i] = dailyWallpaperTypeArray.getString(i);
        }

        dailyWallpaperTypeArray.recycle();
        // These stored positions index the arrays just loaded, so a stored value outside an
        // array's range would throw here.
        unlockMotionIndex = AppSettings.getUnlockMotionIndex();
        dailyWallpaperType = AppSettings.getDailyWallpaperType();
        systemLockSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                EventTracker.logEvent("Setting_TurnOff_SystemLock_Clicked", null, null);
                EventLogger.logEvent(207, "");
                ActivityUtils.openScreenLockSettings(getContext(), "Setting");
            }
        });
        //speed charging settings
        speedChargingSetting.setIconButton(AppSettings.isSpeedChargingEnabled());
        speedChargingSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The row's current switch state is the source of truth; the new value is its
                // inverse. For example, on becomes off, and that value is written to the row,
                // AppSettings and DataSyncer in that order.
                final boolean isAlreadyOn = speedChargingSetting.getIconButtonState();

                speedChargingSetting.setIconButton(!isAlreadyOn);
                AppSettings.setSpeedChargingEnabled(!isAlreadyOn);
                // This runs on both toggles and passes the new state on.
                DataSyncer.getInstance().setSpeedChargingEnabled(!isAlreadyOn);
                if (!isAlreadyOn) {
                    EventTracker.logEvent("Setting_SpeedCharging_Clicked", "Result", "On");
                    EventLogger.logEvent(367, "On");
                } else {
                    EventTracker.logEvent("Setting_SpeedCharging_Clicked", "Result", "Off");
                    EventLogger.logEvent(367, "Off");
                }
            }
        });


        // daily wallpaper settings
        dailyWallpaperSetting.setIconSelectText(dailyWallpaperTypes[dailyWallpaperType]);
        dailyWallpaperSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showDailyWallpaperDialog();
            }
        });

        // unlock motion settings
        unlockMotionSetting.setIconSelectText(unlockMotionNames[unlockMotionIndex]);
        unlockMotionSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showUnlockMotionDialog();
            }
        });

        // Below API 18 the vibrate row is hidden and gets no listeners, though refreshSettings
        // still sets its button state.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            vibrateInputSetting.setVisibility(View.GONE);
        } else {
            vibrateInputSetting.setVisibility(View.VISIBLE);
            vibrateInputSetting.setIconButton(AppSettings.isVibrateInputEnabled());
            // Only this checked-change listener logs events. The row click listener below writes
            // the same setting but logs nothing.
            vibrateInputSetting.getButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    AppSettings.setVibrateInputEnabled(isChecked);
                    if (isChecked) {
                        EventTracker.logEvent("Setting_VibrateWithInput_Clicked", "Result", "On");
                        EventLogger.logEvent(256, "On");
                    } else {
                        EventTracker.logEvent("Setting_VibrateWithInput_Clicked", "Result", "Off");
                        EventLogger.logEvent(256, "Off");
                    }
                }
            });

            // A tap on the row flips the button from its current state and saves the new value.
            vibrateInputSetting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final boolean isAlreadyOn = vibrateInputSetting.getIconButtonState();

                    vibrateInputSetting.setIconButton(!isAlreadyOn);
                    AppSettings.setVibrateInputEnabled(!isAlreadyOn);
                }
            });
        }

        // Pattern visible settings
        patternVisibleSetting.setIconButton(AppSettings.isPatternVisible());

        // Like the vibrate row, this listener logs the change while the row click below only flips
        // and saves.
        patternVisibleSetting.getButton().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                AppSettings.setPatternVisible(isChecked);
                if (isChecked) {
                    EventTracker.logEvent("Setting_PatternVisible_Clicked", "Result", "On");
                    EventLogger.logEvent(366, "On");
                } else {
                    EventTracker.logEvent("Setting_PatternVisible_Clicked", "Result", "Off");
                    EventLogger.logEvent(366, "Off");
                }
            }
        });

        patternVisibleSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final boolean isAlreadyOn = patternVisibleSetting.getIconButtonState();

                patternVisibleSetting.setIconButton(!isAlreadyOn);
                AppSettings.setPatternVisible(!isAlreadyOn);
            }
        });

        //weather settings
        this.getActivity().findViewById(R.id.weather_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The extra tells the weather screen it was opened from settings. The slide
                // transition must be requested after startActivity to apply to this launch.
                final Intent intent = new Intent(hostActivity, WeatherSettingsActivity.class);
                intent.putExtra("IsFromSettingOthersActivity", true);
                startActivity(intent);
                hostActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                Analytics.logEvent(309, "", true);
            }
        });

        //notification access
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            this.getActivity().findViewById(R.id.notification_setting).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(hostActivity, NotificationActivity.class);
                    startActivity(intent);
                    hostActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    Analytics.logEvent(237, "", true);
                }
            });
        } else {
            this.getActivity().findViewById(R.id.notification_setting).setVisibility(View.GONE);
        }

        //intruder selfie
        this.getActivity().findViewById(R.id.intruder_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(new Intent(hostActivity, SettingIntruderActivity.class));
                hostActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        //about
        aboutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the about screen is launched through startActivitySafely; the other rows
                // call startActivity directly.
                ActivityUtils.startActivitySafely(hostActivity, new Intent(hostActivity, AboutActivity.class));
            }
        });
    }

    private void showDailyWallpaperDialog() {
        // This can run from a posted Runnable after the fragment is detached. Without this check,
        // getResources and getString would throw.
        if (!isAdded()) {
            return;
        }

        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(hostActivity, R.style.AlertDialogTheme);

        builder.setTitle(R.string.setting_daily_wallpaper_enable_text);
        // The current dailyWallpaperType is shown as checked. Picking it again does nothing and
        // leaves the dialog open, while any other pick closes the dialog and applies the new type.
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.setting_daily_wallpaper_type), dailyWallpaperType, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (dailyWallpaperType != which) {
                    dialog.dismiss();
                    dailyWallpaperType = which;
                    applyDailyWallpaper();
                }
            }
        });

        // Cancel only closes the dialog and leaves all state unchanged.
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });

        builder.create().show();
    }

    private void applyDailyWallpaper() {
        // Skipped until setupListeners has loaded the labels, or when the index is negative.
        if (dailyWallpaperTypes != null && dailyWallpaperType >= 0) {
            dailyWallpaperSetting.setIconSelectText(dailyWallpaperTypes[dailyWallpaperType]);
            AppSettings.setDailyWallpaperType(dailyWallpaperType);

            // The event values are key/value pairs in the order From, source, Result, chosen
            // label. For example, a guided pick of entry 1 gives [From, Guide, Result, label of
            // entry 1].
            List<String> values = new ArrayList<>();
            values.add("From");
            if (showDailyItem) {
                values.add("Guide");
            } else {
                values.add("SettingClicked");
            }
            values.add("Result");
            // Cleared here so only the first apply after a guided launch is attributed to Guide.
            showDailyItem = false;
            // Type 2 schedules the alarm with -1 and checks no connectivity. Types 1 and 0
            // schedule with -2 and show a warning when Wi-Fi, or any network, is missing. Any
            // other index is saved and labelled but neither scheduled nor logged.
            if (dailyWallpaperType == 2) {
                values.add(dailyWallpaperTypes[dailyWallpaperType]);
                DailyWallpaperReceiver.scheduleDailyAlarm(-1L);
                EventTracker.logEvent("Setting_Wallpaper_DailyChanger_Clicked", values);
                EventLogger.logEvent(311, values);
            } else if (dailyWallpaperType == 1) {
                // The warning does not stop anything: the type is still saved, scheduled and
                // logged without Wi-Fi.
                if (!ActivityUtils.isWifiConnected()) {
                    if (noNetworkToast != null) {
                        noNetworkToast.cancel();
                    }
                    // The toast is built with the application context, not hostActivity.
                    noNetworkToast = Toast.makeText(HSApplication.getContext().getApplicationContext(),
                            R.string.daily_wallpaper_no_wifi, Toast.LENGTH_SHORT);
                    noNetworkToast.show();
                }
                DailyWallpaperReceiver.scheduleDailyAlarm(-2L);
                values.add(dailyWallpaperTypes[dailyWallpaperType]);

                EventTracker.logEvent("Setting_Wallpaper_DailyChanger_Clicked", values);
                EventLogger.logEvent(311, values);
            } else if (dailyWallpaperType == 0) {
                // Type 0 only needs some network, so it warns only when none is available.
                if (!ActivityUtils.isNetworkAvailable()) {
                    if (noNetworkToast != null) {
                        noNetworkToast.cancel();
                    }
                    noNetworkToast = Toast.makeText(HSApplication.getContext().getApplicationContext(),
                            R.string.daily_wallpaper_no_network, Toast.LENGTH_SHORT);
                    noNetworkToast.show();
                }
                DailyWallpaperReceiver.scheduleDailyAlarm(-2L);
                values.add(dailyWallpaperTypes[dailyWallpaperType]);
                EventTracker.logEvent("Setting_Wallpaper_DailyChanger_Clicked", values);
                EventLogger.logEvent(311, values);
            }
        }
    }

    private void applyUnlockMotion() {
        // Uses the same guard as applyDailyWallpaper: nothing happens until the names are loaded
        // or if the index is negative.
        if (unlockMotionNames != null && unlockMotionIndex >= 0) {

            unlockMotionSetting.setIconSelectText(unlockMotionNames[unlockMotionIndex]);
            AppSettings.setUnlockMotionIndex(unlockMotionIndex);

            // Unlike the daily wallpaper event, this logs only the chosen label under Result, with
            // no source.
            EventTracker.logEvent("Setting_UnlockMotion_Changed", "Result", unlockMotionNames[unlockMotionIndex]);
            EventLogger.logEvent(307, unlockMotionNames[unlockMotionIndex]);
        }
    }

    private void refreshSettings() {
        // Reads dailyWallpaperTypes without a null check, so it relies on setupListeners having
        // run first. The stored type must also be within that array's range.
        speedChargingSetting.setIconButton(AppSettings.isSpeedChargingEnabled());
        dailyWallpaperType = AppSettings.getDailyWallpaperType();
        dailyWallpaperSetting.setIconSelectText(dailyWallpaperTypes[dailyWallpaperType]);

        vibrateInputSetting.setIconButton(AppSettings.isVibrateInputEnabled());

        patternVisibleSetting.setIconButton(AppSettings.isPatternVisible());
    }

    private void showUnlockMotionDialog() {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(hostActivity, R.style.AlertDialogTheme);

        builder.setTitle(R.string.setting_unlock_motion_text);
        // Works like the daily wallpaper chooser: picking the checked entry again does nothing,
        // and any other pick closes the dialog and applies it. Unlike that dialog, there is no
        // isAdded check, so it assumes the fragment is attached when a row is clicked.
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.setting_slide_unlock_motion_way), unlockMotionIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (unlockMotionIndex != which) {
                    dialog.dismiss();
                    unlockMotionIndex = which;
                    applyUnlockMotion();
                }
            }
        });

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });

        builder.create().show();
    }
}
