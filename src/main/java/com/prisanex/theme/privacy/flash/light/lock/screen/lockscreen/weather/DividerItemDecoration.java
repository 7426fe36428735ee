/*
 * Draws a drawable resource as a horizontal divider under each attached child of a RecyclerView,
 * across the list's width inside its left and right padding. It paints over the items after they
 * are drawn, from each child's bottom plus its bottom margin, as tall as the drawable's intrinsic
 * height.
 */
package com.prisanex.theme.privacy.flash.light.lock.screen.lockscreen.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public DividerItemDecoration(Context context, int resId) {
        divider = ContextCompat.getDrawable(context, resId);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Example: a child ending at y=200 with bottomMargin 8 and a 2px-high drawable gets a
            // divider spanning y=208 to y=210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
}
