/*
 * A FrameLayout whose vertical translation is the drawer position, kept between 0 and the sliding
 * range. Touches go to its children until a vertical move passes the touch slop. The drawer then
 * takes over the gesture, follows the finger, and on release animates to the nearer end. Every
 * position change, whether dragged or animated, goes through moveTo, which reports it to the
 * listener. While the drawer is dragged, it asks the pager listener to stop intercepting touches.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.LockScreenWindow;

/**
 * Bottom drawer moved by its translation: 0 is open, the sliding range (height minus handle) is
 * closed. A vertical drag opens or closes it.
 */
public class SlidingDrawer extends FrameLayout {

    /**
     * A slide starts with onDrawerSlideStarted, reports each position through onDrawerSlide with
     * the current range, and, when animated, ends with onDrawerStateChanged (true for open).
     */
    public interface OnDrawerListener {
        void onDrawerSlideStarted();

        void onDrawerStateChanged(boolean opened);

        void onDrawerSlide(float yOffset, float slidingRange);
    }

    private OnDrawerListener listener;
    private LockScreenWindow.TouchInterceptListener interceptListener;
    private View handle;
    private int handleOffset;
    private final int touchSlop;
    private float downY;
    private float downTranslation;
    private boolean dragging;
    private ValueAnimator animator;

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(OnDrawerListener listener) {
        this.listener = listener;
    }

    /**
     * Looks the handle up among this layout's descendants, so call it after the children exist.
     * The offset is subtracted from the range along with the handle's height.
     */
    public void setHandle(int handleId, int offset) {
        handle = findViewById(handleId);
        handleOffset = offset;
    }

    public void setViewPagerRequestDisallowInterceptTouchEventListener(LockScreenWindow.TouchInterceptListener listener) {
        interceptListener = listener;
    }

    /**
     * Computed each time, because both heights change with layout: 1200 px tall, a 150 px handle
     * and an offset of 50 give 1000. Before layout the range can be zero or negative.
     */
    private float getSlidingRange() {
        return getHeight() - (handle != null ? handle.getHeight() : 0) - handleOffset;
    }

    public void open() {
        animateTo(0);
    }

    /**
     * Without animation the drawer jumps to closed and reports closed at once, and
     * onDrawerSlideStarted is not called.
     */
    public void close(boolean animate) {
        if (animate) {
            animateTo(getSlidingRange());
        } else {
            moveTo(getSlidingRange());
            if (listener != null) {
                listener.onDrawerStateChanged(false);
            }
        }
    }

    private void moveTo(float y) {
        setTranslationY(y);
        if (listener != null) {
            listener.onDrawerSlide(y, getSlidingRange());
        }
    }

    private void animateTo(final float target) {
        // Cancelling the running animation keeps two animators from moving the drawer at once. The
        // cancelled animator still reports onDrawerStateChanged for its own target.
        if (animator != null) {
            animator.cancel();
        }
        if (listener != null) {
            listener.onDrawerSlideStarted();
        }
        // Starts from the current translation, so an interrupted slide continues from where it
        // stopped.
        animator = ValueAnimator.ofFloat(getTranslationY(), target);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    // Open is reported only for a target of exactly 0; every other target counts
                    // as closed.
                    listener.onDrawerStateChanged(target == 0);
                }
            }
        });
        animator.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because getY would shift as the view itself
                // moves.
                downY = ev.getRawY();
                downTranslation = getTranslationY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only vertical travel counts. Once it passes the slop, the drawer claims the
                // gesture, stops any animation, and returns true, so the child that had the touch
                // receives a cancel.
                if (!dragging && Math.abs(ev.getRawY() - downY) > touchSlop) {
                    dragging = true;
                    if (animator != null) {
                        animator.cancel();
                    }
                    if (listener != null) {
                        listener.onDrawerSlideStarted();
                    }
                    if (interceptListener != null) {
                        interceptListener.setDisallowIntercept(true);
                    }
                }
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    // The new position is the starting translation plus the finger's travel,
                    // clamped to 0..range: from 1000, a finger moved up 300 px gives 700.
                    moveTo(Math.max(0, Math.min(getSlidingRange(), downTranslation + ev.getRawY() - downY)));
                } else {
                    // When no child took the touch, events arrive here directly, so the slop check
                    // runs again here.
                    onInterceptTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEvent(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (interceptListener != null) {
                        interceptListener.setDisallowIntercept(false);
                    }
                    // A release in the upper half of the range opens the drawer, otherwise it
                    // closes: with a range of 1000, 499 opens and 500 closes.
                    if (getTranslationY() < getSlidingRange() / 2) {
                        open();
                    } else {
                        close(true);
                    }
                }
                break;
        }
        // Always true, so the drawer keeps getting the rest of any gesture that reaches it.
        return true;
    }
}
