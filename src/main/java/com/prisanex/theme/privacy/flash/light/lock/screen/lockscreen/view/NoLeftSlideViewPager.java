/*
 * A lock screen view pager that, once slide-up unlock is enabled, refuses rightward drags on its
 * first two pages while later pages scroll freely. Construction swaps the parent's scroller
 * through reflection for one that always scrolls in 150 ms. Both touch entry points share the same
 * three checks, and a down event records the x position that later moves are compared against.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.prisanex.theme.privacy.flash.light.lock.screen.view.LockViewPager;

import java.lang.reflect.Field;

public class NoLeftSlideViewPager extends LockViewPager {
    /**
     * x of the latest down event; moves are compared to this point, not to the previous move.
     */
    private float lastTouchX;
    /**
     * Off by default, which leaves every touch to the parent pager; it changes only through
     * setSlideUpUnlock.
     */
    private boolean slideUpUnlock = false;

    public NoLeftSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    // Replaces the pager's scroller through reflection to use a fixed scroll duration
    private void initScroller() {
        try {
            Class<?> fieldClass = LockViewPager.class;
            // Depends on LockViewPager declaring a field named exactly "scroller"; if it does not,
            // the exception is printed and the default scroller stays.
            Field fieldScroller = fieldClass.getDeclaredField("scroller");
            fieldScroller.setAccessible(true);
            fieldScroller.set(this, new SlowScroller(getContext(), new DecelerateInterpolator()));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!slideUpUnlock) {
            return super.onTouchEvent(event);
        }

        // Items 2 and up are never restricted; only items 0 and 1 filter rightward drags.
        if(getCurrentItem() > 1) {
            return super.onTouchEvent(event);
        }

        if(isTouchAllowed(event)) {
            return super.onTouchEvent(event);
        }

        // A refused event is neither handled nor intercepted, so the page does not follow a
        // rightward drag.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(!slideUpUnlock) {
            return super.onInterceptTouchEvent(event);
        }

        if(getCurrentItem() > 1) {
            return super.onInterceptTouchEvent(event);
        }

        if(isTouchAllowed(event)) {
            return super.onInterceptTouchEvent(event);
        }

        return false;
    }

    // Rejects moves that drag to the right of the initial touch point
    private boolean isTouchAllowed(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchX = event.getX();
            return true;
        } else {
            // Only moves are filtered: with a down at x=300, a move to 320 is refused, a move to
            // 280 or 300 is allowed, and up or cancel always passes.
            return !(event.getAction() == MotionEvent.ACTION_MOVE) || !(event.getX() - lastTouchX > 0);
        }
    }

    public class SlowScroller extends Scroller {

        /**
         * Fixed duration in milliseconds used for every scroll, replacing whatever duration the
         * pager requests.
         */
        private int scrollDuration = 150;

        public SlowScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // The requested duration is ignored, so swipes and programmatic page changes both
            // finish in 150 ms.
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, scrollDuration);
        }
    }

    /**
     * Takes effect on the next touch event; a gesture already in progress keeps using the
     * lastTouchX it recorded.
     */
    public void setSlideUpUnlock(boolean slideUpUnlock) {
        this.slideUpUnlock = slideUpUnlock;
    }
}
