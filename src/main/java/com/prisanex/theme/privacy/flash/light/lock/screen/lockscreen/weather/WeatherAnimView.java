/*
 * Draws the animation layers of a ViewPager's pages, one layer list per page index, and
 * cross-fades two neighbouring pages while the pager is dragged or settling. The pager's scroll
 * callbacks record the two visible indices and the scroll fraction, then invalidate. onDraw draws
 * the single current page when scrolling is idle and the two-page fade otherwise. When scrolling
 * goes idle on a new page, that page's layers are started and its neighbours' layers stopped.
 * setViewPager must run before any scroll state change or refreshCurrentPage, since both read the
 * pager.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather.animation.AnimLayer;

import java.util.ArrayList;
import java.util.List;

public class WeatherAnimView extends View implements ViewPager.OnPageChangeListener {

    /**
     * One entry per pager page, by page index; an entry may be null, and every loop over the
     * entries skips nulls.
     */
    private List<List<AnimLayer>> animLists;
    private ViewPager viewPager;
    /**
     * leftIndex, rightIndex and offset are written only by onPageScrolled and read only while
     * drawing a transition.
     */
    private int    leftIndex;
    private int    rightIndex;
    private float  offset;
    /**
     * Updated when scrolling goes idle or refreshCurrentPage runs, so during a drag it still holds
     * the page the drag started from.
     */
    private int    currentIndex;
    /**
     * Extra alpha multiplier for layers that opt in through isVerticalAlphaEnabled; it is reset to
     * 1 each time scrolling goes idle.
     */
    private float  verticalAlpha;
    private int    scrollState;

    public WeatherAnimView(Context context) {
        this(context, null);
    }

    public WeatherAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherAnimView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        animLists = new ArrayList<>();
        verticalAlpha = 1f;
        scrollState = ViewPager.SCROLL_STATE_IDLE;
    }

    /**
     * Stops the animation layers of every page.
     */
    public void resetAll() {
        for (List<AnimLayer> layers : animLists) {
            if (layers != null) {
                for (AnimLayer layer : layers) {
                    layer.stop();
                }
            }
        }
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animLists.size() == 0) {
            return;
        }
        // Idle means no drag or settle is in progress, so only one page is visible.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            drawCurrent(canvas);
        } else {
            drawTransition(canvas);
        }
    }

    private void drawTransition(Canvas canvas) {
        List<AnimLayer> rightList;
        List<AnimLayer> leftList;
        if (rightIndex < animLists.size()) {
            rightList = animLists.get(rightIndex);
        } else {
            rightList = null;
        }
        if (leftIndex < animLists.size()) {
            leftList = animLists.get(leftIndex);
        } else {
            leftList = null;
        }
        // The right page fades in as offset grows and the left page fades out; the left list is
        // drawn second, so it lands on top. For example, offset 0.3 gives the right page alpha 0.3
        // and the left page 0.7.
        if (rightList != null) {
            for (AnimLayer layer : rightList) {
                float alpha = offset;
                // Vertical alpha affects only the page the scroll started from, because
                // currentIndex is not updated until scrolling is idle.
                if (rightIndex == currentIndex && layer.isVerticalAlphaEnabled()) {
                    alpha = verticalAlpha * alpha;
                }
                layer.setAlpha(alpha);
                layer.draw(canvas);
            }
        }
        if (leftList != null) {
            for (AnimLayer layer : leftList) {
                float alpha = 1f - offset;
                if (leftIndex == currentIndex && layer.isVerticalAlphaEnabled()) {
                    alpha = verticalAlpha * alpha;
                }
                layer.setAlpha(alpha);
                layer.draw(canvas);
            }
        }
    }

    private void drawCurrent(Canvas canvas) {
        if (currentIndex < animLists.size()) {
            List<AnimLayer> layers = animLists.get(currentIndex);
            if (layers != null) {
                for (AnimLayer layer : layers) {
                    // Layers without vertical alpha get no setAlpha call here.
                    if (layer.isVerticalAlphaEnabled()) {
                        layer.setAlpha(verticalAlpha);
                    }
                    layer.draw(canvas);
                }
            }
        }
    }

    public void addAnimList(int index, List<AnimLayer> list) {
        // An index past the end is clamped so the list is appended instead of throwing; for
        // example, index 5 on a 3-entry list inserts at 3.
        if (index > animLists.size()) {
            index = animLists.size();
        }
        animLists.add(index, list);
    }

    public List<AnimLayer> getCurrentAnimStrategy() {
        if (currentIndex < animLists.size()) {
            return animLists.get(currentIndex);
        }
        return null;
    }

    public void clearAnims()
    {
        animLists.clear();
    }

    /**
     * Attaches this view to the given pager as its page change listener.
     *
     * @param viewPager pager whose pages drive the animations
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.viewPager.addOnPageChangeListener(this);
        this.currentIndex = viewPager.getCurrentItem();
    }

    public void setVerticalAlpha(float alpha) {
        verticalAlpha = alpha;
    }

    @Override public void onPageScrolled(int position, float positionOffset,
                                         int positionOffsetPixels) {
        // For example, position 2 with positionOffset 0.3 gives scrollPosition 2.3, so leftIndex 2
        // and rightIndex 3.
        float scrollPosition = position + positionOffset;
        rightIndex = (int) (1 + scrollPosition);
        leftIndex = (int) scrollPosition;
        offset = positionOffset;
        invalidate();
    }

    @Override public void onPageSelected(int position) {
    }

    @Override public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (state == ViewPager.SCROLL_STATE_IDLE){
            verticalAlpha = 1f;
            // Layers are restarted only when the settled page differs from the one the scroll
            // began on, so a drag that snaps back leaves them running.
            if (currentIndex != viewPager.getCurrentItem()) {
                currentIndex = viewPager.getCurrentItem();
                updatePageAnims(currentIndex);
            }
        }
    }

    /**
     * Holds every running layer in its paused pose.
     */
    public void pauseAnim() {
        for (List<AnimLayer> layers : animLists) {
            if (layers != null) {
                for (AnimLayer layer : layers) {
                    layer.pause();
                }
            }
        }
        invalidate();
    }

    /**
     * notify the current page position has been changed
     */
    public void refreshCurrentPage()
    {
        currentIndex = viewPager.getCurrentItem();
        updatePageAnims(currentIndex);
    }

    private void updatePageAnims(int index)
    {
        // An index equal to the size means a page with no layer list: it only redraws and stops
        // the previous page's layers.
        if (animLists.size() == 0 || index > animLists.size()) {
            return;
        }
        if (index == animLists.size()) {
            invalidate();
        }

        if (index < animLists.size()) {
            List<AnimLayer> layers = animLists.get(index);
            if (layers != null) {
                for (AnimLayer layer : layers) {
                    layer.start();
                }
            }
            // Only the immediate neighbours are stopped; pages two or more away keep whatever
            // state they had.
            if (index + 1 < animLists.size()) {
                List<AnimLayer> layers2 = animLists.get(index + 1);
                if (layers2 != null) {
                    for (AnimLayer layer : layers2) {
                        layer.stop();
                    }
                }
            }
        }
        if (index - 1 >= 0) {
            List<AnimLayer> layers = animLists.get(index - 1);
            if (layers != null) {
                for (AnimLayer layer : layers) {
                    layer.stop();
                }
            }
        }
    }
}
