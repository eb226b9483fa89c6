/*
 * with() creates a Composer that holds the settings, and capture() takes the downscaled snapshot
 * at once and returns an ImageComposer bound to that Composer. into() blurs and sets the result.
 * The ImageComposer keeps a reference to the Composer rather than a copy of its settings, so
 * radius and colour are read when the blur runs. All asynchronous jobs share one background thread
 * and run one at a time in the order they were submitted.
 */
package com.quavodor.application.widgets.blurry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Blurs a snapshot of a view into an ImageView:
 * with(ctx).radius(r).sampling(s).color(c).async().capture(view).into(imageView).
 * The view is drawn at 1/sampling of its size, box-blurred with the radius (three passes, close
 * to a Gaussian), tinted with the colour over it, and shown scaled back up. With async() the blur
 * runs on a background thread and the result is set on the main thread.
 */
public class Blurry {

    /**
     * One worker shared by every Blurry call; jobs wait in its queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static Composer with(Context context) {
        return new Composer(context);
    }

    public static class Composer {
        private final Context context;
        /**
         * The radius applies to the downscaled pixels, so the visible blur grows with sampling.
         */
        private int radius = 25;
        private int sampling = 1;
        private int color = Color.TRANSPARENT;
        private boolean async;

        private Composer(Context context) {
            this.context = context;
        }

        public Composer radius(int radius) {
            this.radius = Math.max(0, radius);
            return this;
        }

        public Composer sampling(int sampling) {
            // The floor of 1 keeps the divisions in capture valid.
            this.sampling = Math.max(1, sampling);
            return this;
        }

        public Composer color(int color) {
            this.color = color;
            return this;
        }

        public Composer async() {
            this.async = true;
            return this;
        }

        /**
         * Takes the snapshot now, on the calling (main) thread. A view not yet laid out gives no
         * snapshot, and into() then leaves the target unchanged.
         */
        public ImageComposer capture(View view) {
            Bitmap snapshot = null;
            // Integer division: a 1080x1920 view with sampling 4 gives 270x480, and a view
            // narrower than the sampling factor gives 0, so no snapshot is made.
            int width = view.getWidth() / sampling;
            int height = view.getHeight() / sampling;
            if (width > 0 && height > 0) {
                snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(snapshot);
                // Shrinks the drawing so the whole view fits into the smaller bitmap.
                canvas.scale(1f / sampling, 1f / sampling);
                view.draw(canvas);
            }
            return new ImageComposer(this, snapshot);
        }
    }

    public static class ImageComposer {
        private final Composer composer;
        private final Bitmap snapshot;

        private ImageComposer(Composer composer, Bitmap snapshot) {
            this.composer = composer;
            this.snapshot = snapshot;
        }

        public void into(final ImageView target) {
            if (snapshot == null) {
                return;
            }
            if (!composer.async) {
                target.setImageDrawable(new BitmapDrawable(composer.context.getResources(), blur()));
                return;
            }
            final Handler main = new Handler(Looper.getMainLooper());
            // The job holds the target and context until it finishes.
            EXECUTOR.execute(() -> {
                final Bitmap blurred = blur();
                // Views must be updated on the main thread, so the result is posted back there.
                main.post(() -> target.setImageDrawable(
                        new BitmapDrawable(composer.context.getResources(), blurred)));
            });
        }

        private Bitmap blur() {
            int width = snapshot.getWidth();
            int height = snapshot.getHeight();
            int[] pixels = new int[width * height];
            snapshot.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] buffer = new int[pixels.length];
            // Each pass blurs the rows from pixels into buffer, then the columns back into pixels,
            // so pixels holds the result after every pass.
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, buffer, width, height, composer.radius, true);
                boxBlur(buffer, pixels, width, height, composer.radius, false);
            }
            // A bitmap created from a pixel array is immutable, and drawing the tint needs a
            // mutable copy.
            Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
                    .copy(Bitmap.Config.ARGB_8888, true);
            if (Color.alpha(composer.color) != 0) {
                // SRC_ATOP paints only where the blurred pixels have alpha, so transparent areas
                // stay transparent under the tint.
                new Canvas(result).drawColor(composer.color, PorterDuff.Mode.SRC_ATOP);
            }
            return result;
        }

        /**
         * One box-blur pass along rows (horizontal) or columns, using a running sum per channel.
         */
        private static void boxBlur(int[] in, int[] out, int width, int height, int radius, boolean horizontal) {
            int lines = horizontal ? height : width;
            int length = horizontal ? width : height;
            // The number of samples in the running sum; a radius of 2 gives 5.
            int window = radius * 2 + 1;
            for (int line = 0; line < lines; line++) {
                long a = 0, r = 0, g = 0, b = 0;
                // Seeds the sum for position 0; indices below 0 clamp to the first pixel, so the
                // edge pixel is counted repeatedly.
                for (int i = -radius; i <= radius; i++) {
                    int p = in[index(line, clamp(i, length), width, horizontal)];
                    // The unsigned shift keeps alpha, the top byte, from sign-extending into a
                    // negative value.
                    a += p >>> 24;
                    r += (p >> 16) & 0xff;
                    g += (p >> 8) & 0xff;
                    b += p & 0xff;
                }
                for (int i = 0; i < length; i++) {
                    // Each channel is averaged by integer division, which truncates: reds 10, 20
                    // and 31 in a window of 3 give 61 / 3 = 20.
                    out[index(line, i, width, horizontal)] = (int) ((a / window) << 24 | (r / window) << 16
                            | (g / window) << 8 | (b / window));
                    // After position i is written, the window slides: i - radius leaves and i +
                    // radius + 1 enters, both clamped so the edge pixels repeat.
                    int leaving = in[index(line, clamp(i - radius, length), width, horizontal)];
                    int entering = in[index(line, clamp(i + radius + 1, length), width, horizontal)];
                    a += (entering >>> 24) - (leaving >>> 24);
                    r += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                    g += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                    b += (entering & 0xff) - (leaving & 0xff);
                }
            }
        }

        private static int index(int line, int position, int width, boolean horizontal) {
            // In the vertical case, position is the row and line is the column; both cases use
            // width as the row stride because the array is stored row by row.
            return horizontal ? line * width + position : position * width + line;
        }

        private static int clamp(int value, int length) {
            return value < 0 ? 0 : (value >= length ? length - 1 : value);
        }
    }
}
