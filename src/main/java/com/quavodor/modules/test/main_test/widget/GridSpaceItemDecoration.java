/*
 * Gives every RecyclerView item the same fixed inset on all four sides, so gaps between
 * neighbouring items add up to twice the value.
 */
package com.quavodor.modules.test.main_test.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int mGridSpaceWidth;

    public GridSpaceItemDecoration(int spaceWidth) {
        mGridSpaceWidth = spaceWidth;
    }

    @Override
    public void getItemOffsets(Rect outRect, View itemView,
                               RecyclerView parent, RecyclerView.State state) {
        // Ignores position and state, so edge items get the same single inset.
        outRect.set(mGridSpaceWidth, mGridSpaceWidth, mGridSpaceWidth,
                mGridSpaceWidth);
    }
}
