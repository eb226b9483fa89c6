/*
 * Configure an instance through the chained setters after get(), with load() required before
 * launch(), which posts onStart to the main thread and then queues compress() on a shared
 * background executor. compress() reads the size, decodes a subsampled bitmap, then scales and
 * rotates it in one matrix pass before writing the output. readRotation() supplies the angle for
 * that pass. The outcome is posted back as onSuccess or onError, and the file is returned even
 * when no listener is set.
 */
package com.quavodor.application.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shrinks a photo before upload. The image is decoded at a reduced size, turned upright from its
 * EXIF orientation, scaled so its longer side is at most 1280 px and written to
 * cache/compressed/&lt;filename&gt;. PNG stays PNG; everything else becomes JPEG, at quality 60, 70 or
 * 80 for gear 1, 2 or 3. The work runs on a background thread; every callback arrives on the main
 * thread.
 */
public class ImageCompresssion {

    private static final String TAG = "ImageCompresssion";
    private static final int MAX_SIDE = 1280;
    /**
     * Shared by every instance, so concurrent launches queue up and compress one image at a time.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final Context context;
    private File source;
    private String filename;
    /**
     * Zero or negative gives quality 60, 2 gives 70, and any value above 2 gives 80.
     */
    private int gear = 3;
    private OnCompressListener listener;

    public interface OnCompressListener {
        void onStart();

        void onSuccess(File file);

        void onError(Throwable e);
    }

    /**
     * Single-callback form used where only the resulting file matters.
     */
    public interface Compression {
        void onCompleted(File compressedFile);
    }

    private ImageCompresssion(Context context) {
        // Only the cache directory is read from this context.
        this.context = context.getApplicationContext();
    }

    public static ImageCompresssion get(Context context) {
        return new ImageCompresssion(context);
    }

    public ImageCompresssion load(File file) {
        this.source = file;
        return this;
    }

    public ImageCompresssion setFilename(String filename) {
        this.filename = filename;
        return this;
    }

    public ImageCompresssion putGear(int gear) {
        this.gear = gear;
        return this;
    }

    public ImageCompresssion setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        // Posted before the job is queued, so on the main looper onStart always runs ahead of
        // onSuccess or onError.
        main.post(() -> {
            if (listener != null) {
                listener.onStart();
            }
        });
        EXECUTOR.execute(() -> {
            try {
                final File result = compress();
                main.post(() -> {
                    if (listener != null) {
                        listener.onSuccess(result);
                    }
                });
            } catch (final Exception e) {
                MLog.e(TAG, "Compression failed: " + e);
                main.post(() -> {
                    if (listener != null) {
                        listener.onError(e);
                    }
                });
            }
        });
    }

    private File compress() throws IOException {
        // A missing file or a directory fails here and reaches the listener through onError.
        if (source == null || !source.isFile()) {
            throw new IOException("No image file to compress");
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // This first pass fills in only outWidth and outHeight and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("Not an image: " + source.getName());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the halved longer side stays at or above 1280. For
        // 4000x3000, 4000/2 = 2000 gives 2, then 4000/4 = 1000 stops, so the decode is about
        // 2000x1500.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("Cannot decode " + source.getName());
        }
        Matrix matrix = new Matrix();
        // Capped at 1 so small images are never enlarged. The 2000x1500 decode gets 1280/2000 =
        // 0.64, giving 1280x960.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        matrix.postScale(scale, scale);
        // Rotating after scaling, so a 90 or 270 degree turn swaps the output's width and height.
        matrix.postRotate(readRotation());
        Bitmap output = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        String name = TextUtils.isEmpty(filename) ? source.getName() : filename;
        // Format follows the output name's extension, not the source's actual content.
        boolean png = name.toLowerCase(Locale.ENGLISH).endsWith(".png");
        File dir = new File(context.getCacheDir(), "compressed");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        // A file of the same name left from an earlier run is overwritten.
        File target = new File(dir, name);
        try (OutputStream out = new FileOutputStream(target)) {
            // The PNG encoder ignores this quality value.
            int quality = gear <= 1 ? 60 : gear == 2 ? 70 : 80;
            output.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            // createBitmap can hand back the source bitmap itself when nothing changes, so this
            // guard avoids recycling it twice.
            if (output != bitmap) {
                output.recycle();
            }
            bitmap.recycle();
        }
        return target;
    }

    private int readRotation() {
        try {
            int orientation = new ExifInterface(source.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Mirrored and transposed orientations fall through to 0 and are not rotated.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable EXIF block counts as upright rather than failing the compression.
            return 0;
        }
    }
}
