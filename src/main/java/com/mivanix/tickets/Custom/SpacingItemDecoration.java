package com.mivanix.tickets.Custom;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same space, in pixels, around every row of a RecyclerView: left, right, top, bottom.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    int left, right, top, bottom;

    /**
     * The constructor order is left, right, top, bottom, unlike Rect's left, top, right, bottom.
     */
    public SpacingItemDecoration(int left, int right, int top, int bottom) {
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets add up between rows. A bottom of 8 plus the next row's top of 8 gives a 16px
        // gap.
        outRect.set(left, top, right, bottom);
    }
}
