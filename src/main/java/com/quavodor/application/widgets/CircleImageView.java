/*
 * onDraw turns the current drawable into a bitmap once and keeps it with its shader, keyed by the
 * drawable object. Each frame it only recomputes the matrix that centre-crops that bitmap into the
 * circle. The three cache fields are written together in onDraw and read only there. onDraw does
 * not call the superclass, so the circle is all that is painted.
 */
package com.quavodor.application.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A Volley NetworkImageView drawn as a circle: whatever drawable it holds (loaded bitmap,
 * resource or TextDrawable) is centre-cropped into the largest circle that fits inside the
 * padding.
 */
public class CircleImageView extends NetworkImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();
    /**
     * Cache key: a different drawable object, such as the one set when a network load completes,
     * triggers a rebuild.
     */
    private Drawable shaderDrawable;
    private Bitmap shaderBitmap;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (drawable == null || contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        // Compared by reference, so the bitmap and shader are rebuilt only when a different
        // drawable object is set.
        if (drawable != shaderDrawable) {
            shaderDrawable = drawable;
            shaderBitmap = toBitmap(drawable, contentWidth, contentHeight);
            bitmapPaint.setShader(shaderBitmap == null ? null
                    : new BitmapShader(shaderBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        if (shaderBitmap == null) {
            return;
        }
        float diameter = Math.min(contentWidth, contentHeight);
        float centerX = getPaddingLeft() + contentWidth / 2f;
        float centerY = getPaddingTop() + contentHeight / 2f;
        // Taking the larger ratio is what crops: the shorter side fills the diameter. Example: a
        // 200x100 bitmap in a 50px circle gives max(0.25, 0.5) = 0.5, so it becomes 100x50 and its
        // sides are cut off.
        float scale = Math.max(diameter / shaderBitmap.getWidth(), diameter / shaderBitmap.getHeight());
        shaderMatrix.setScale(scale, scale);
        // Centres the scaled bitmap on the circle; in the example above it shifts left by 50px
        // from the centre.
        shaderMatrix.postTranslate(centerX - shaderBitmap.getWidth() * scale / 2f,
                centerY - shaderBitmap.getHeight() * scale / 2f);
        bitmapPaint.getShader().setLocalMatrix(shaderMatrix);
        canvas.drawCircle(centerX, centerY, diameter / 2f, bitmapPaint);
    }

    private static Bitmap toBitmap(Drawable drawable, int fallbackWidth, int fallbackHeight) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as a TextDrawable built without width or height
        // (both -1), are rendered at the view's content size.
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : fallbackWidth;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : fallbackHeight;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
