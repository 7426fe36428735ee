/*
 * Shows a text message in a window added straight to the WindowManager rather than through Toast,
 * then removes it after a delay. makeText inflates the layout, sets the text and stores the view
 * and duration. show() fills the shared LayoutParams from gravity and offsets, adds the view and
 * posts its removal on the handler. show() needs toastView, which only makeText sets, so an
 * instance made with the bare constructor fails there.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.DensityUtils;

public class ThemeAppliedToast {
    private View toastView;
    private int gravity = Gravity.CENTER;
    /**
     * A value of -1 marks an offset as unset. show() then uses 0 for x and the toast_y_offset
     * dimension for y.
     */
    private int xOffset = -1;
    private int yOffset= -1;
    private int duration;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so instances must be
     * made on a thread with a looper, such as the main thread. The removal runs on that thread.
     */
    private Handler handler = new Handler();
    private final WindowManager.LayoutParams layoutParams;

    public ThemeAppliedToast() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        layoutParams.setTitle("Toast");
        layoutParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        layoutParams.y = DensityUtils.dpToPx(com.ihs.app.framework.HSApplication.getContext(), 160.0F);

    }

    public void show() {
        Context context = toastView.getContext().getApplicationContext();
        if (context == null) {
            context = toastView.getContext();
        }
        final WindowManager windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams.gravity = gravity;
        // FILL gravity on an axis gets weight 1, so the window stretches along that axis.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            layoutParams.horizontalWeight = 1.0f;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            layoutParams.verticalWeight = 1.0f;
        }
        // Offsets that are set are in dp and scaled by density: an xOffset of 10 at density 2
        // gives 20 px.
        layoutParams.x = (-1 == xOffset) ? 0 :
                (int) (xOffset * DensityUtils.getDensity(context));
        layoutParams.y = (-1 == yOffset) ?
                context.getResources().getDimensionPixelSize(R.dimen.toast_y_offset) :
                (int) (yOffset * DensityUtils.getDensity(context));
        windowManager.addView(toastView, layoutParams);

        // LENGTH_LONG keeps the view for 3500 ms; any other duration, LENGTH_SHORT included, gives
        // 1000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                windowManager.removeView(toastView);
            }
        }, ((duration == Toast.LENGTH_LONG) ? 3500 : 1000));
    }

    @SuppressLint("InflateParams")
    public static ThemeAppliedToast makeText(Context context, CharSequence text, int duration) {
        ThemeAppliedToast toast = new ThemeAppliedToast();
        View toastView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_theme_applied_toast, null);
        TextView tv = toastView.findViewById(R.id.toast_text);
        tv.setText(text);
        toast.toastView = toastView;
        toast.duration = duration;
        return toast;
    }

    public static ThemeAppliedToast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }
}
