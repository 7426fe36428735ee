/*
 * Keeps an ordered list of marker views and shows as children only a window of at most maxVisible
 * of them, placed around the active marker. Each add, remove or setActiveMarker call recomputes
 * that window in updateVisibleMarkers. That method detaches markers that left the window, attaches
 * those that entered it in list order, and sets each marker active or inactive. Markers outside
 * the window switch at once; inside it, changes are instant when the window moved and animated
 * otherwise.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.prisanex.theme.privacy.flash.light.lock.screen.R;

import java.util.ArrayList;

public class PageIndicator extends LinearLayout {

    private static final int ANIMATION_DURATION = 175;

    private ArrayList<PageIndicatorMarker> markers = new ArrayList<>();
    private LayoutInflater inflater;
    private int[] visibleRange = new int[2]; // start (inclusive), end (exclusive)
    /**
     * Largest number of markers shown at once, read from the PageIndicator styleable at index 0,
     * with 15 as the default.
     */
    private int maxVisible;
    private int activeMarker;

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 用整型资源
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicator,
                defStyle, 0);
        maxVisible = a.getInteger(0, 15);
        visibleRange[0] = visibleRange[1] = 0;
        inflater = LayoutInflater.from(context);
        a.recycle();

        LayoutTransition transition = getLayoutTransition();
        // Only a layout that has a LayoutTransition gets its child add and remove animations set
        // to 175 ms, the same duration that PageIndicatorMarker uses.
        if (transition != null) {
            transition.setDuration(ANIMATION_DURATION);
        }
    }

    void updateVisibleMarkers(int activeMarker, boolean hardReset) {
        if (activeMarker < 0) {
            new Throwable().printStackTrace();
        }
        // Example with 20 markers, maxVisible 15 and active 18: start = 18 − 7 = 11, end = min(20,
        // 26) = 20, then start is pulled back to 20 − 15 = 5, giving the window [5, 20). With
        // active 3 the window is [0, 15), so near either end it slides to stay full instead of
        // staying centred.
        int visibleMarkers = Math.min(markers.size(), maxVisible);
        int start = Math.max(0, activeMarker - visibleMarkers / 2);
        int end = Math.min(markers.size(), start + maxVisible);
        start = end - Math.min(markers.size(), visibleMarkers);
        int halfVisible = (end - start) / 2;

        // A moved window makes the state changes below immediate instead of animated.
        boolean resetAll = markers.size() < 0
                || visibleRange[0] != start || visibleRange[1] != end;

        if (!hardReset) {
            beginUpdate();
        }
        // Walks the children backwards so removals don't shift the ones still to visit. A marker
        // already dropped from the list has index −1, so it is detached here too.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            PageIndicatorMarker child = (PageIndicatorMarker) getChildAt(i);
            int markerIndex = markers.indexOf(child);
            if (markerIndex < start || markerIndex >= end) {
                removeView(child);
            }
        }
        for (int i = 0; i < markers.size(); i++) {
            PageIndicatorMarker child = markers.get(i);
            if (start <= i && i < end) {
                if (indexOfChild(child) < 0) {
                    // Inserting at i − start keeps children in list order, because the earlier
                    // in-window markers were already kept or added before it.
                    addView(child, i - start);
                }
                if (i == activeMarker) {
                    child.setActive(resetAll);
                } else {
                    child.setInactive(resetAll);
                }
            } else {
                // Markers outside the window are reset at once, so they show the inactive look
                // when they come back into view.
                child.setInactive(true);
            }
        }
        if (!hardReset) {
            endUpdate();
        }
        visibleRange[0] = start;
        visibleRange[1] = end;
    }

    private void beginUpdate() {
    }

    private void endUpdate() {
    }

    public void addMarker(int offset, MarkerSpec spec, boolean hardReset) {
        // Clamped into 0..size, so Integer.MAX_VALUE appends.
        offset = Math.max(0, Math.min(offset, markers.size()));
        // Inflated against this layout to get its layout params but not attached;
        // updateVisibleMarkers adds it only if it falls inside the window.
        PageIndicatorMarker marker = (PageIndicatorMarker) inflater
                .inflate(R.layout.page_indicator_marker, this, false);
        marker.setImageResources(spec.activeResId, spec.inactiveResId);
        markers.add(offset, marker);
        updateVisibleMarkers(activeMarker, hardReset);
    }

    public void addMarkers(ArrayList<MarkerSpec> markerSpecs, boolean hardReset) {
        for (int i = 0; i < markerSpecs.size(); i++) {
            addMarker(Integer.MAX_VALUE, markerSpecs.get(i), hardReset);
        }
    }

    public void removeMarker(int offset, boolean hardReset) {
        if (markers.size() > 0) {
            // Clamped into 0..size − 1, so Integer.MAX_VALUE removes the last marker; an empty
            // list is left alone.
            offset = Math.max(0, Math.min(markers.size() - 1, offset));
            markers.remove(offset);
            updateVisibleMarkers(activeMarker, hardReset);
        }
    }

    public void removeAllMarkers(boolean hardReset) {
        while (markers.size() > 0) {
            // Removes markers from the end one at a time, recomputing the window after each
            // removal.
            removeMarker(Integer.MAX_VALUE, hardReset);
        }
    }

    public void setActiveMarker(int offset) {
        // The index is not clamped. With 20 markers and an index of 25, the window becomes [5, 20)
        // and no marker is shown active.
        activeMarker = offset;
        updateVisibleMarkers(offset, true);
    }

    /**
     * Drawable resource pair for one marker; the no-argument form uses the default active and
     * inactive drawables.
     */
    public static class MarkerSpec {
        int activeResId, inactiveResId;

        public MarkerSpec() {

            this.activeResId = R.drawable.page_indicator_mark_default_active;
            this.inactiveResId = R.drawable.page_indicator_mark_default_inactive;
        }

        public MarkerSpec(int activeResId, int inactiveResId) {
            this.activeResId = activeResId;
            this.inactiveResId = inactiveResId;
        }
    }
}
