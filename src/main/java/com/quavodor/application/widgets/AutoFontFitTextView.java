package com.quavodor.application.widgets;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A single-line TextView that shrinks its font, down to 8sp, until the text fits the width. The
 * size set in the layout or by setTextSize is the largest it uses. Each time the size changes, the
 * listener registered with setTextSizeChangeListener is told.
 */
public class AutoFontFitTextView extends AppCompatTextView {

    private static final float MIN_TEXT_SIZE_SP = 8f;
    private static textSizeChangeListener sizeChangeListener;

    private float maxTextSize;

    public interface textSizeChangeListener {
        void setTextSize();
    }

    public AutoFontFitTextView(Context context) {
        super(context);
        init();
    }

    public AutoFontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoFontFitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * One listener for all instances; null removes it.
     */
    public static void setTextSizeChangeListener(textSizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    private void init() {
        maxTextSize = getTextSize();
        setMaxLines(1);
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        maxTextSize = getTextSize();
        refit(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refit(w);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refit(getWidth());
    }

    private void refit(int viewWidth) {
        // also reached from the super constructor, before init has run
        if (maxTextSize <= 0 || viewWidth <= 0) {
            return;
        }
        int available = viewWidth - getPaddingLeft() - getPaddingRight();
        String text = getText().toString();
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        Paint paint = new Paint(getPaint());
        float size = maxTextSize;
        paint.setTextSize(size);
        while (size > minTextSize && paint.measureText(text) > available) {
            size = Math.max(minTextSize, size - 1);
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            if (sizeChangeListener != null) {
                sizeChangeListener.setTextSize();
            }
        }
    }
}
