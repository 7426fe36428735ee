/*
 * Lets one list row be dragged sideways to expose a strip behind it, using the two child views
 * taken in onFinishInflate. Touch handling takes over from the parent only once the horizontal
 * move exceeds the system touch slop. It then moves the content with translationX, clamped between
 * 0 and minus the overhang. On release it snaps to whichever end is nearer and reports the gesture
 * through SwipeListener. status records the last snap target.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Swipe-to-reveal row. The first child is the background, the second the content, which is wider
 * than the row (a negative end margin); dragging it left reveals that overhang. The row snaps open
 * or closed on release.
 */
public class DraggableItemView extends FrameLayout {

    public enum SwipeState {
        OPEN, CLOSE
    }

    public interface SwipeListener {
        void onItemSwipeStart(DraggableItemView view);

        void onItemSwipeMove(DraggableItemView view);

        void onItemSwipeCancel(DraggableItemView view);

        void onItemSwipeEnd(DraggableItemView view);

        void onItemSwipeDone(DraggableItemView view);
    }

    protected View contentView;
    protected View backgroundView;
    private SwipeListener swipeListener;
    /**
     * Set as soon as open() or close() is called, before the 200 ms animation ends.
     */
    private SwipeState status = SwipeState.CLOSE;
    private boolean dragEnabled = true;
    private boolean dragging;
    private float downX, startTranslation;
    private final int touchSlop;

    public DraggableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundView = getChildAt(0);
        contentView = getChildAt(1);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setOnSwipeChangeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public SwipeState getStatus() {
        return status;
    }

    private int revealWidth() {
        // Example: content 400 px and row 300 px give 100; content no wider than the row gives 0,
        // so the row can never open.
        return Math.max(0, contentView.getWidth() - getWidth());
    }

    public void open() {
        status = SwipeState.OPEN;
        contentView.animate().translationX(-revealWidth()).setDuration(200).start();
    }

    public void close() {
        status = SwipeState.CLOSE;
        contentView.animate().translationX(0).setDuration(200).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!dragEnabled) {
            return false;
        }
        // The down position and current translation are saved even when no drag follows, so a
        // later drag continues from an already open row.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            startTranslation = contentView.getTranslationX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            dragging = true;
            // Once this returns true the rest of the gesture goes to onTouchEvent, so
            // onItemSwipeStart fires once per drag; the parent is also stopped from taking the
            // gesture over, for example for its own scrolling.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (swipeListener != null) {
                swipeListener.onItemSwipeStart(this);
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragEnabled || !dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float translation = startTranslation + ev.getX() - downX;
                // Example: reveal 100, start 0, finger moved 130 px left gives -130, clamped to
                // -100; dragging right past the start clamps to 0.
                contentView.setTranslationX(Math.max(-revealWidth(), Math.min(0, translation)));
                if (swipeListener != null) {
                    swipeListener.onItemSwipeMove(this);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // More than half revealed opens: with reveal 100, -60 opens and -40 closes.
                // onItemSwipeEnd fires first, then Done after open() or Cancel after close().
                boolean opening = -contentView.getTranslationX() > revealWidth() / 2f;
                if (swipeListener != null) {
                    swipeListener.onItemSwipeEnd(this);
                }
                if (opening) {
                    open();
                    if (swipeListener != null) {
                        swipeListener.onItemSwipeDone(this);
                    }
                } else {
                    close();
                    if (swipeListener != null) {
                        swipeListener.onItemSwipeCancel(this);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
