/*
 * Builds a toast from a custom layout, centered horizontally and offset 160 dp vertically; it is
 * returned unshown, so callers must call show().
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;

public class ToastHelper {
    /**
     * Short-duration shortcut for the three-argument form.
     */
    public static Toast makeToast(Context context, String message) {
        return makeToast(context, message, Toast.LENGTH_SHORT);
    }

    public static Toast makeToast(Context context, String message, int duration) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dpToPx(context, 160.0F));
        toast.setDuration(duration);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_theme_applied_toast, null);
        TextView textView = view.findViewById(R.id.toast_text);
        // A null or empty message leaves the layout's own text in place.
        if (!TextUtils.isEmpty(message)) {
            textView.setText(message);
        }
        toast.setView(view);
        return toast;
    }
}
