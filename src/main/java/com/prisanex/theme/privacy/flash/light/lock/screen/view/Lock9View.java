/*
 * A touch pattern pad. onSizeChanged lays out nine node centres, onTouchEvent collects the nodes
 * the finger passes over into an ordered list, and onDraw paints the nodes and the lines between
 * them. On lift, finishPattern turns the list into a digit string, hashes it with a salt and
 * reports to the result listener. clearRunnable wipes the pattern 500 ms after each result, or at
 * once on a new touch. While a pattern is drawn, the intercept listener is told to keep the parent
 * from taking the gesture.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.prisanex.theme.privacy.flash.light.lock.screen.ResultCallbacks;
import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.LockScreenWindow;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.ActivityUtils;
import com.prisanex.theme.privacy.flash.light.lock.screen.util.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 pattern pad. The drawn nodes (0..8, row by row) are hashed like LockPinView's PIN. With no
 * password to verify the hash goes to onMessage ("" when fewer than 4 nodes); otherwise the match
 * goes to onStatusChanged, with status 4 for a too short pattern.
 */
public class Lock9View extends View {
    private static final int MIN_NODES = 4;

    /**
     * Node centres in pixels, filled by onSizeChanged. They are all zero until the first layout.
     */
    private final float[] centerX = new float[9];
    private final float[] centerY = new float[9];
    private float nodeRadius;
    /**
     * Touched node indices in touch order, each at most once. Their order gives the pattern's
     * digits.
     */
    private final List<Integer> nodes = new ArrayList<>();
    /**
     * The latest touch point. onDraw draws a trailing line from the last node to it.
     */
    private float touchX;
    private float touchY;
    private boolean inputEnabled = true;
    /**
     * Set by shake and cleared by clearRunnable. It switches nodes and lines to red.
     */
    private boolean error;
    private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ResultCallbacks.ResultListener resultListener;
    private String passwordToVerify;
    private LockScreenWindow.TouchInterceptListener interceptListener;

    /**
     * This runs both after a delay once a result is out and directly on each ACTION_DOWN, so a new
     * stroke never starts on top of the old pattern.
     */
    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            nodes.clear();
            error = false;
            invalidate();
        }
    };

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeWidth(6);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public void setResultListener(ResultCallbacks.ResultListener listener) {
        resultListener = listener;
    }

    public void setPasswordToVerify(String password) {
        passwordToVerify = password;
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public void setViewPagerRequestDisallowInterceptTouchEventListener(LockScreenWindow.TouchInterceptListener listener) {
        interceptListener = listener;
    }

    /**
     * Shakes the notice and shows the pattern in the error colour until it clears.
     */
    public void shake(TextView notice) {
        error = true;
        invalidate();
        TranslateAnimation anim = new TranslateAnimation(0, 20, 0, 0);
        anim.setDuration(400);
        anim.setInterpolator(new CycleInterpolator(3));
        notice.startAnimation(anim);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The grid is square, sized from the shorter side, and centred. A 900x1200 view gives 300
        // px cells with left 0 and top 150, so node 4 sits at (450, 600).
        float cell = Math.min(w, h) / 3f;
        float left = (w - cell * 3) / 2;
        float top = (h - cell * 3) / 2;
        for (int i = 0; i < 9; i++) {
            centerX[i] = left + cell * (i % 3 + 0.5f);
            centerY[i] = top + cell * (i / 3 + 0.5f);
        }
        // The hit radius is 0.3 of a cell, 90 px in that example. onDraw draws the dot at a third
        // of this radius, so the touch target is larger than the drawn dot.
        nodeRadius = cell * 0.3f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = error ? Color.RED : Color.WHITE;
        nodePaint.setColor(color);
        linePaint.setColor(color);
        // With the pattern set to invisible, every node is drawn hollow and no lines are drawn.
        // Touches are still collected and reported.
        boolean visible = !AppSettings.isPatternInvisible();
        for (int i = 0; i < 9; i++) {
            nodePaint.setStyle(visible && nodes.contains(i) ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(centerX[i], centerY[i], nodeRadius / 3, nodePaint);
        }
        if (visible && !nodes.isEmpty()) {
            for (int i = 1; i < nodes.size(); i++) {
                canvas.drawLine(centerX[nodes.get(i - 1)], centerY[nodes.get(i - 1)], centerX[nodes.get(i)], centerY[nodes.get(i)], linePaint);
            }
            int last = nodes.get(nodes.size() - 1);
            // The trailing segment ends at the latest touch point. After lift it stays at the lift
            // point until the pattern is cleared.
            canvas.drawLine(centerX[last], centerY[last], touchX, touchY, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while input is disabled still claims the gesture, so views behind the pad
        // get nothing.
        if (!inputEnabled) {
            return true;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pending delayed clear is cancelled before clearing now, so it cannot wipe the
                // new stroke partway through.
                removeCallbacks(clearRunnable);
                clearRunnable.run();
                if (interceptListener != null) {
                    // This keeps the parent from taking horizontal moves as a page swipe while the
                    // pattern is drawn.
                    interceptListener.setDisallowIntercept(true);
                }
                addNodeAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                addNodeAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (interceptListener != null) {
                    interceptListener.setDisallowIntercept(false);
                }
                // A gesture that touched no node reports nothing.
                if (!nodes.isEmpty()) {
                    finishPattern();
                }
                break;
        }
        invalidate();
        return true;
    }

    private void addNodeAt(float x, float y) {
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX[i];
            float dy = y - centerY[i];
            // Only the current touch point is tested against each node. A node the finger crosses
            // between two move events is not added, and contains keeps each node to one entry.
            if (dx * dx + dy * dy <= nodeRadius * nodeRadius && !nodes.contains(i)) {
                nodes.add(i);
                // Each newly added node gives a 30 ms vibration when vibration is enabled in the
                // settings.
                if (AppSettings.isVibrationEnabled()) {
                    ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
                }
            }
        }
    }

    private void finishPattern() {
        StringBuilder pattern = new StringBuilder();
        // Digits follow touch order. An L drawn from the top-left down and then right, 0, 3, 6, 7,
        // 8, gives "03678".
        for (int node : nodes) {
            pattern.append(node);
        }
        // The salt from AppSettings is prefixed before hashing, so a stored hash only matches
        // under the same salt.
        String hashed = ActivityUtils.hash(AppSettings.getPasswordSalt() + pattern);
        if (resultListener != null) {
            // An empty passwordToVerify means a new pattern is being set. The listener gets the
            // hash, or "" when fewer than MIN_NODES nodes were drawn.
            if (TextUtils.isEmpty(passwordToVerify)) {
                resultListener.onMessage(nodes.size() < MIN_NODES ? "" : hashed);
            } else if (nodes.size() < MIN_NODES) {
                // When verifying, a short pattern gives false with status 4 and no hash
                // comparison. A long enough pattern gives the match result with status 1.
                resultListener.onStatusChanged(false, 4);
            } else {
                resultListener.onStatusChanged(hashed.equals(passwordToVerify), 1);
            }
        }
        // The pattern stays on screen for 500 ms, red if shake was called, and then clearRunnable
        // wipes it.
        postDelayed(clearRunnable, 500);
    }
}
