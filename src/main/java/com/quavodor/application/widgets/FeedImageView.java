package com.quavodor.application.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley NetworkImageView for feed images: it takes the width its parent gives and, unless the
 * layout fixes the height, a height that keeps the image's aspect ratio. It is never taller than
 * the maximum set with applyCustomMaxHeight.
 */
public class FeedImageView extends NetworkImageView {

    private int customMaxHeight = Integer.MAX_VALUE;

    public FeedImageView(Context context) {
        super(context);
    }

    public FeedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Caps the height in pixels and lays the view out again.
     */
    public void applyCustomMaxHeight(int maxHeight) {
        customMaxHeight = maxHeight > 0 ? maxHeight : Integer.MAX_VALUE;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            if (getMeasuredHeight() > customMaxHeight) {
                setMeasuredDimension(getMeasuredWidth(), customMaxHeight);
            }
            return;
        }
        int height = (int) Math.ceil((float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
        setMeasuredDimension(width, Math.min(height, customMaxHeight));
    }
}
