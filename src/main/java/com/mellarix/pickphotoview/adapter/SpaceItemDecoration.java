/*
 * Computes each cell's offsets so that the gaps between columns, and at both edges, all equal
 * space. Each column takes a share on its left and right, and the shares of two neighbours always
 * add up to exactly space.
 */
package com.mellarix.pickphotoview.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps in a grid: space px at both edges and between cells, so with n columns each row holds
 * n + 1 gaps (the cell size in the grid adapter counts on that).
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int spanCount;

    public SpaceItemDecoration(int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has no adapter position and gets no offsets.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        // Right of column c plus left of column c + 1 equals space. With space 4 and span 4,
        // left/right are 4/1, 3/2, 2/3, 1/4: five gaps of 4 per row.
        outRect.left = space - column * space / spanCount;
        outRect.right = (column + 1) * space / spanCount;
        if (position < spanCount) {
            outRect.top = space;
        }
        outRect.bottom = space;
    }
}
