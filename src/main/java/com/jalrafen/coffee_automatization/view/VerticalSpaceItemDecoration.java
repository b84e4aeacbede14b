/*
 * Gives every row of a RecyclerView the same bottom offset. The offset is the size passed in dp,
 * converted once in the constructor, so the last row gets the gap as well.
 */
package com.jalrafen.coffee_automatization.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalrafen.coffee_automatization.util.Helper;

/**
 * Leaves a gap under every row of a vertical list.
 */
public class VerticalSpaceItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * The gap in pixels.
     */
    private final int verticalSpace;

    /**
     * @param space the gap in dp, converted to pixels once here
     */
    public VerticalSpaceItemDecoration(int space) {
        this.verticalSpace = Helper.dpToPx(space);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is set, and every row gets the same value whatever its position.
        outRect.bottom = verticalSpace;
    }
}
