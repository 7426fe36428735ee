/*
 * A ViewPager with a key hook and an optional scroller swap. dispatchKeyEvent lets the key
 * listener consume a key before the pager handles it. onAttachedToWindow puts the scroller field
 * into ViewPager's private mScroller, so smooth page changes run with that Scroller's timing.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * ViewPager that offers keys to a listener first and scrolls with the Scroller in its scroller
 * field, which subclasses may set by reflection before the pager is attached.
 */
public class LockViewPager extends ViewPager {

    /**
     * Adds nothing to OnPageChangeListener. It exists so that addPageChangeListener can take
     * listeners through this type.
     */
    public interface PageChangeListener extends ViewPager.OnPageChangeListener {
    }

    private Scroller scroller;
    private OnKeyListener keyListener;

    public LockViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPageChangeListener(PageChangeListener listener) {
        addOnPageChangeListener(listener);
    }

    public void scrollToPage(int page, boolean smooth) {
        setCurrentItem(page, smooth);
    }

    public void setDispatchKeyEventListener(OnKeyListener listener) {
        keyListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A listener that returns true stops the event here, before ViewPager's own key handling.
        if (keyListener != null && keyListener.onKey(this, event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a non-null scroller replaces ViewPager's own, and the swap is done again on every
        // attach.
        if (scroller != null) {
            try {
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                field.set(this, scroller);
            } catch (Exception e) {
                // A failed reflection only prints the trace, and the pager keeps the scroller it
                // already has.
                e.printStackTrace();
            }
        }
    }
}
