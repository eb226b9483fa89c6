package com.quavodor.application.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same spacing in pixels on every side of each item, so neighbours sit two widths apart
 * and the outer edges get one.
 */
public class GridSpaceItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;

    public GridSpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}
