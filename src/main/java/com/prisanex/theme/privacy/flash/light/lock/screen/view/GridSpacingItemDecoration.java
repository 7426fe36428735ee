package com.prisanex.theme.privacy.flash.light.lock.screen.view;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * RecyclerView网格布局中间的分割线
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    /**
     * columnWidth = (width - spacing*(spanCount-1)) / spanCount, and cellExcess is the per-cell
     * excess width/spanCount - columnWidth. Example: width 1080, spacing 30, 3 spans gives 340 and
     * 20. The first column gets right 20, the last left 20, and the middle left and right 10.
     * Every column ends up 340 wide with 30 between columns.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        int columnWidth = (int) ((parent.getWidth() - (float) spacing * (spanCount - 1)) / spanCount);

        int cellExcess = parent.getWidth() / spanCount - columnWidth;
        int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewAdapterPosition();
        // An item of view type 10000 at the first position is not counted as a grid cell
        if (parent.getAdapter().getItemViewType(0) == 10000) {
            --position;
        }
        // The item shifted to -1 gets no offsets.
        if (position == -1) {
            return;
        }
        // Every cell, first row included, gets spacing above and none below.
        outRect.top = spacing;
        if (position % spanCount == 0) {
            outRect.left = 0;
            outRect.right = cellExcess;
        } else if ((position + 1) % spanCount == 0) {
            outRect.right = 0;
            outRect.left = cellExcess;
        } else if (position % spanCount == 1) {
            outRect.left = spacing - cellExcess;
            if ((position + 2) % spanCount == 0) {
                outRect.right = spacing - cellExcess;
            } else {
                outRect.right = spacing / 2;
            }
        } else {
            if ((position + 2) % spanCount == 0) {
                outRect.left = spacing / 2;
                outRect.right = spacing - cellExcess;
            } else {
                outRect.left = spacing / 2;
                outRect.right = spacing / 2;
            }
        }
        outRect.bottom = 0;
    }

    /**
     * Returns -1 when the layout manager is neither grid type.
     */
    private int getSpanCount(RecyclerView parent) {
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager)
                    .getSpanCount();
        }

        return spanCount;
    }
}
