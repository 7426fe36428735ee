/*
 * A blank full-screen activity that asks its window to dismiss the keyguard and then finishes
 * itself. launchIfLocked starts it only when the keyguard reads as locked. The finish is scheduled
 * from the first pre-draw of the decor view, so the window with the dismiss flag is about to be
 * drawn before it goes away.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;

public class DismissKeyguardActivity extends Activity {
    private Handler handler = new Handler();
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                // If the keyguard is still locked at first draw, the activity waits 1000 ms before
                // finishing; otherwise it finishes at once. Removing the listener makes this run
                // once, and returning true lets the frame draw.
                handler.postDelayed(finishRunnable, ActivityUtils.isKeyguardLocked(DismissKeyguardActivity.this, false) ? 1000 : 0);
                return true;
            }
        };
        getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    public static void launchIfLocked(Context context) {
        if (ActivityUtils.isKeyguardLocked(context, false)) {
            Intent intent = new Intent(context, DismissKeyguardActivity.class);
            // NEW_TASK allows the start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ActivityUtils.startActivitySafely(context, intent);
        }
    }
}
