/*
 * Spaces and draws divider lines for a grid laid out in numColumns columns. getItemOffsets
 * reserves room for each line beside its cell, and onDraw paints the lines into exactly that room,
 * so both must use the same rule for which cells get a vertical line. The column is the adapter
 * position modulo numColumns. This assumes cells fill each row from the left in order and that
 * numColumns is above zero.
 */
package com.jalrafen.coffee_automatization.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws grid lines between the cells of a grid list: a horizontal line under each cell and a
 * vertical line after each cell that is not in the last column.
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable horizontalDivider;
    private Drawable verticalDivider;
    private int numColumns;

    public GridDividerItemDecoration(Drawable horizontalDivider, Drawable verticalDivider, int numColumns) {
        this.horizontalDivider = horizontalDivider;
        this.verticalDivider = verticalDivider;
        this.numColumns = numColumns;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.bottom = horizontalDivider.getIntrinsicHeight();
        // With 3 columns, positions 2, 5 and 8 give a remainder of 2, so they are in the last
        // column and get no gap on the right.
        if ((position % numColumns) != numColumns - 1) {
            outRect.right = verticalDivider.getIntrinsicWidth();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only attached children are drawn, so the lines follow what is currently laid out.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);

            // Line under the cell, as wide as the cell.
            int top = child.getBottom();
            horizontalDivider.setBounds(child.getLeft(), top, child.getRight(),
                    top + horizontalDivider.getIntrinsicHeight());
            horizontalDivider.draw(canvas);

            // Line after the cell, except in the last column.
            if ((position % numColumns) != numColumns - 1) {
                int left = child.getRight();
                verticalDivider.setBounds(left, child.getTop(), left + verticalDivider.getIntrinsicWidth(),
                        child.getBottom() + horizontalDivider.getIntrinsicHeight());
                verticalDivider.draw(canvas);
            }
        }
    }
}
