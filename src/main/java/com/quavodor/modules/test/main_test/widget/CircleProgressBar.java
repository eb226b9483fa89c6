/*
 * Draws a circular progress ring centred in the padded area, with a full faint track and a
 * coloured arc whose sweep follows c_progress. setC_progress clamps the value and redraws, and
 * setProgressWithAnimation drives that same setter through an ObjectAnimator, so the name of the
 * property string and the setter name must match.
 */
package com.quavodor.modules.test.main_test.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * A ring showing a percentage (0-100), drawn clockwise from 12 o'clock over a faint track of the
 * same colour. setProgressWithAnimation animates from 0 through the "c_progress" property.
 */
public class CircleProgressBar extends View {

    /**
     * One second for the sweep from 0 to the target.
     */
    private static final long ANIMATION_DURATION_MS = 1000;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    /**
     * ObjectAnimator finds setC_progress by the "c_progress" property name, so renaming the setter
     * makes the animation stop updating.
     */
    private float c_progress;

    public CircleProgressBar(Context context) {
        super(context);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // A 6 dp stroke, e.g. 12 px at density 2.
        float strokeWidth = getResources().getDisplayMetrics().density * 6;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        setColor(Color.BLUE);
    }

    public void setColor(int color) {
        progressPaint.setColor(color);
        // The track keeps the hue of the arc at alpha 50 of 255.
        trackPaint.setColor(Color.argb(50, Color.red(color), Color.green(color), Color.blue(color)));
        invalidate();
    }

    /**
     * Sets the progress at once; values are kept within 0-100.
     */
    public void setC_progress(float progress) {
        // e.g. 120 becomes 100 and -5 becomes 0.
        c_progress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    public void setProgressWithAnimation(float progress) {
        // Each call starts again from 0; targets above 100 are capped by setC_progress.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "c_progress", 0f, progress);
        animator.setDuration(ANIMATION_DURATION_MS);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke is inset so the stroke is not clipped at the edges.
        float inset = progressPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // e.g. 200x100 with no padding gives size 100, left 50 and top 0.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        ringBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawOval(ringBounds, trackPaint);
        // -90 degrees starts at 12 o'clock; 25 percent sweeps 90 degrees clockwise, and false
        // draws no wedge to the centre.
        canvas.drawArc(ringBounds, -90, 360 * c_progress / 100f, false, progressPaint);
    }
}
