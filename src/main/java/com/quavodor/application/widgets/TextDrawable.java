/*
 * The builder collects text, fill colour, intrinsic size and weight and passes them to the private
 * constructor. The fill is drawn by ShapeDrawable with its own paint, and draw then adds white
 * centred text on top. Every stage returns the same Builder object, so the two interfaces only
 * steer the order of calls. Text size is worked out from the bounds on each draw, so the drawable
 * scales to any size it is given.
 */
package com.quavodor.application.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

/**
 * A coloured rectangle with centred text, used for initial-letter avatars. Configure with
 * builder().beginConfig()...endConfig(), then build.
 */
public class TextDrawable extends ShapeDrawable {

    private final Paint textPaint;
    private final String text;
    private final int width;
    private final int height;

    private TextDrawable(Builder builder) {
        super(new RectShape());
        // The fill colour goes on ShapeDrawable's paint, which super.draw uses for the rectangle.
        getPaint().setColor(builder.color);
        this.text = builder.text;
        this.width = builder.width;
        this.height = builder.height;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(builder.bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        // buildRect(null, colour) draws the fill only.
        if (text == null || bounds.isEmpty()) {
            return;
        }
        // text takes half of the shorter side
        textPaint.setTextSize(Math.min(bounds.width(), bounds.height()) / 2f);
        // Ascent is negative and descent positive, so half their sum moves the baseline to centre
        // the glyphs. Example: ascent -40 and descent 10 give baseline = centreY + 15.
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1, the builder default, means no intrinsic size, so the hosting view or bounds decide
        // the size.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    public interface IConfigBuilder {
        IConfigBuilder width(int width);

        IConfigBuilder height(int height);

        IConfigBuilder bold();

        IShapeBuilder endConfig();
    }

    public interface IShapeBuilder {
        IConfigBuilder beginConfig();

        TextDrawable buildRect(String text, int color);
    }

    private static class Builder implements IConfigBuilder, IShapeBuilder {
        private String text = "";
        private int color = Color.GRAY;
        /**
         * Stays -1 unless width() is called; the same applies to height below.
         */
        private int width = -1;
        private int height = -1;
        private boolean bold;

        @Override
        public IConfigBuilder beginConfig() {
            return this;
        }

        @Override
        public IConfigBuilder width(int width) {
            this.width = width;
            return this;
        }

        @Override
        public IConfigBuilder height(int height) {
            this.height = height;
            return this;
        }

        @Override
        public IConfigBuilder bold() {
            this.bold = true;
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public TextDrawable buildRect(String text, int color) {
            // The constructor copies these values, so calling buildRect again on the same builder
            // gives a second drawable without changing the first.
            this.text = text;
            this.color = color;
            return new TextDrawable(this);
        }
    }
}
