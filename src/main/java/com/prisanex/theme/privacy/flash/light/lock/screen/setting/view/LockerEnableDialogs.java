/*
 * Builds the confirmation dialog that turns the locker on. Accepting starts the lock service,
 * saves the enabled setting, runs the caller's callback and posts a global "EVENT_LOCKER_ENABLED"
 * notification. It then checks the overlay permission: if the app holds it, an optional toast
 * confirms; if not, the system overlay-permission screen for this package is opened. Declining
 * only logs an analytics event. Message and button styling is applied once the dialog is shown.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.setting.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.LockService;
import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.Analytics;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;
import com.prisanex.theme.privacy.flash.light.lock.screen.view.ToastHelper;

public class LockerEnableDialogs {

    public static Dialog createLockerEnableDialog(final Context context, final Runnable onEnabled, final boolean showEnabledToast) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogEnableLockerTheme);
        // The enable-button string is used as a format string, and the ads notice string fills its
        // placeholder.
        builder.setMessage(String.format(context.getString(R.string.welcome_enable_locker_btn), context.getString(R.string.contain_ads_notice)));

        builder.setPositiveButton(context.getString(R.string.locker_enable_positive), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Enabling happens before the permission step, so the locker stays enabled even
                // when the settings screen below cannot be opened.
                com.ihs.app.framework.HSApplication.getContext().startService(LockService.getLockIntent());
                AppSettings.setLockerEnabled(true);
                if (onEnabled != null) {
                    onEnabled.run();
                }
                com.ihs.commons.notificationcenter.HSGlobalNotificationCenter.sendNotification("EVENT_LOCKER_ENABLED");
                if (ActivityUtils.hasPermission(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    if (showEnabledToast) {
                        ToastHelper.makeToast(context, context.getString(R.string.setting_locker_enable)).show();
                    }
                } else {
                    // The package: URI opens the settings screen at this app's own entry.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                    boolean started = false;
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        try {
                            // Request code 101 lets the activity match the result in
                            // onActivityResult. No toast is shown on this path.
                            activity.startActivityForResult(intent, 101);
                        } catch (ActivityNotFoundException e) {
                            // Returning here, or at the other return below, skips the "Enable"
                            // analytics event. The event is therefore logged only when the
                            // permission was already held or the settings screen was started.
                            return;
                        }
                    } else {
                        started = ActivityUtils.startActivitySafely(context, intent);
                        if (!started) {
                            return;
                        }
                    }
                }
                Analytics.logEvent(553, "Enable", true);
            }
        });
        builder.setNegativeButton(context.getString(R.string.locker_enable_negative), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Analytics.logEvent(553, "Not now", true);
            }
        });

        final AlertDialog dialog = builder.create();
        // The message view and buttons are looked up in the show listener because AlertDialog
        // provides its buttons only once the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Set font
                TextView messageTextView = dialog.findViewById(android.R.id.message);
                Typeface roboto = Typeface.create("sans-serif-medium",Typeface.NORMAL);
                messageTextView.setTypeface(roboto);

                // Style buttons
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#3f3f3f"));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTypeface(null, Typeface.BOLD);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(null, Typeface.BOLD);

            }

        });
        return dialog;
    }

    /**
     * Logs the display event and returns the dialog with the enabled toast turned on. It does not
     * call show(), so the caller must.
     */
    public static Dialog showLockerEnableDialog(Context context, final Runnable onEnabled) {
        Analytics.logEvent(552, "", true);
        return createLockerEnableDialog(context, onEnabled, true);
    }

}
