/*
 * Draws a horizontal divider under each child that the RecyclerView has currently laid out. The
 * drawable is either the theme's listDivider or a given resource. Each line spans the parent's
 * width inside its left and right padding. This class reserves no extra item offset for the line.
 */
package com.jalrafen.coffee_automatization.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SingletoneMenuItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A one-element attribute array, so the divider is read at index 0 of the styled attributes.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable mDivider;

    /**
     * Default divider will be used
     */
    public SingletoneMenuItemDecoration(Context context) {
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        // The TypedArray must be recycled once the drawable has been read from it.
        styledAttributes.recycle();
    }

    /**
     * Custom divider will be used
     */
    public SingletoneMenuItemDecoration(Context context, int resId) {
        mDivider = ContextCompat.getDrawable(context, resId);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Also draws after the last visible child, so the bottom item gets a divider too.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height. For example, a child ending at 200 px with an 8 px bottom margin
            // and a 2 px drawable gets the band 208 to 210.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
