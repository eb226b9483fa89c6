/*
 * The header view is inflated once and never attached to the list. getItemOffsets measures it
 * against the list's inner width and reserves its height above position 0, and onDraw paints it
 * into that gap. onDraw therefore relies on getItemOffsets having measured the header first.
 */
package com.quavodor.application.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a header layout above the first item of a vertical list. The header is only drawn, not
 * a child view, so it scrolls with the first item and takes no clicks.
 */
public class HeaderDecoration extends RecyclerView.ItemDecoration {

    private final View header;

    public HeaderDecoration(Context context, RecyclerView parent, int layoutResId) {
        header = LayoutInflater.from(context).inflate(layoutResId, parent, false);
    }

    private void measureHeader(RecyclerView parent) {
        // An exact inner width with an unspecified height lets the header wrap its content
        // vertically.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(
                parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        // The header is never attached, so nothing else lays it out; without this call its
        // children would have no positions when it is drawn.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // The header is measured again on every offsets pass, so a change in the list's width is
        // picked up.
        if (parent.getChildAdapterPosition(view) == 0) {
            measureHeader(parent);
            // Adding keeps any top offset another decoration already set.
            outRect.top += header.getMeasuredHeight();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == 0) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // Example: a child top of 300, a top margin of 8 and a header of 120 put the
                // header at y = 172. Adding translationY makes it follow the item during
                // animations.
                float top = child.getTop() - params.topMargin - header.getMeasuredHeight()
                        + child.getTranslationY();
                canvas.save();
                canvas.translate(parent.getPaddingLeft(), top);
                header.draw(canvas);
                canvas.restore();
                // Only one child can hold adapter position 0.
                break;
            }
        }
    }
}
