package com.prisanex.theme.privacy.flash.light.lock.screen.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A guide overlay added straight to the WindowManager, above other apps' screens. It takes focus
 * so that its key listener gets Back.
 */
public class FloatingWindow extends FrameLayout {
    protected boolean showing;
    protected Handler handler = new Handler();

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private boolean added;

    private final Runnable addRunnable = new Runnable() {
        @Override
        public void run() {
            if (!added) {
                windowManager.addView(FloatingWindow.this, params);
                added = true;
            }
            showing = true;
        }
    };

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public FloatingWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    /**
     * Shows after delay ms, and hides again duration ms later; -1 keeps it until hide().
     */
    public void show(long delay, long duration) {
        show(delay);
        if (duration >= 0) {
            handler.postDelayed(hideRunnable, delay + duration);
        }
    }

    public void show(long delay) {
        handler.removeCallbacks(addRunnable);
        handler.postDelayed(addRunnable, delay);
    }

    public void hide() {
        handler.removeCallbacks(addRunnable);
        handler.removeCallbacks(hideRunnable);
        if (added) {
            windowManager.removeView(this);
            added = false;
        }
        showing = false;
    }

    /**
     * Drops a show still waiting for its delay. A window already added is taken away by hide(),
     * after the exit animation a subclass may run first.
     */
    public void removeFromWindow() {
        handler.removeCallbacks(addRunnable);
    }
}
