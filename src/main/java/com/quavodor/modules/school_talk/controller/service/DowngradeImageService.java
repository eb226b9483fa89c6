/*
 * Downsamples an image from a gallery Uri or a camera file path, saves it as a JPEG in the app
 * cache and reports the saved file to a ResultReceiver. The static start methods put the action,
 * the source, an index and the receiver into an Intent and start the service; IntentService queues
 * these requests and hands them one at a time to onHandleIntent, which picks a handler by action.
 * Each handler decodes with a power-of-two sample size, and the gallery handler also rotates the
 * bitmap. It then writes the result to a time-named cache path with saveToFile and sends a Bundle.
 * The sample size keeps both sides within the GL maximum texture size, capped at SIZE_LIMIT, or
 * within SIZE_DEFAULT when the GL query gives 0.
 */
package com.quavodor.modules.school_talk.controller.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.quavodor.modules.ana.utils.AnAUtils;
import com.quavodor.modules.school_talk.controller.Receiver.ServiceResultReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * An {@link IntentService} that downsamples gallery or camera images into the
 * cache directory and reports the resulting file to a {@link ResultReceiver}.
 */
public class DowngradeImageService extends IntentService {
    /**
     * Action strings that onHandleIntent matches exactly; an intent with any other action is
     * ignored.
     */
    private static final String ACTION_DOWNGRADE_GALLERY_IMAGE = "com.quavodor.school.DOWNGRADE_IMAGE";
    private static final String ACTION_DOWNGRADE_CAM_IMAGE = "com.quavodor.school.CAM_IMAGE";

    /**
     * Only the gallery request uses this key; the camera request stores its path under "filePath",
     * and both use "index" and "Receiver".
     */
    private static final String EXTRA_URI = "com.quavodor.school.extra.URI";
    /**
     * Fallback bound on each side, used only when the GL texture query reports 0.
     */
    private static final int SIZE_DEFAULT = 1048;
    /**
     * Upper cap on the bound even when the GPU reports a larger texture size.
     */
    private static final int SIZE_LIMIT = 2096;

    /**
     * Starts this service to downgrade a gallery image. If the service is
     * already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startDowngradeGalleryImage(Context context, Uri uri, int index, ServiceResultReceiver mReceiver) {
        // The index is sent back both as the result code and inside the bundle, so the caller can
        // match each result to its request; onHandleIntent reads "Receiver" back as a
        // ResultReceiver.
        Intent intent = new Intent(context, DowngradeImageService.class);
        intent.setAction(ACTION_DOWNGRADE_GALLERY_IMAGE);
        intent.putExtra(EXTRA_URI, uri);
        intent.putExtra("index", index);
        intent.putExtra("Receiver", mReceiver);

        context.startService(intent);
    }

    /**
     * Starts this service to downgrade an image taken with the custom camera.
     * If the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startDowngradeCustomCameraImage(Context context, String filePath, int index, ServiceResultReceiver mReceiver) {
        Intent intent = new Intent(context, DowngradeImageService.class);
        intent.setAction(ACTION_DOWNGRADE_CAM_IMAGE);
        intent.putExtra("filePath", filePath);
        intent.putExtra("index", index);
        intent.putExtra("Receiver", mReceiver);

        context.startService(intent);
    }

    /**
     * IntentService needs a no-argument constructor; the name passed to super names its worker
     * thread.
     */
    public DowngradeImageService() {
        super("DowngradeImageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is skipped, and a missing "index" extra reads as 0.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DOWNGRADE_GALLERY_IMAGE.equals(action)) {
                final Uri uri = intent.getParcelableExtra(EXTRA_URI);
                final int index = intent.getIntExtra("index", 0);
                handleDowngradeGalleryImage(uri, index, (ResultReceiver) intent.getParcelableExtra("Receiver"));
            } else if (ACTION_DOWNGRADE_CAM_IMAGE.equals(action)) {
                final String filePath = intent.getStringExtra("filePath");
                final int index = intent.getIntExtra("index", 0);
                handleDowngradeCameraImage(filePath, index, (ResultReceiver) intent.getParcelableExtra("Receiver"));
            }
        }
    }

    /**
     * Unlike the gallery path, this one sizes with its own bounds-only decode of the file and
     * applies no rotation.
     */
    private void handleDowngradeCameraImage(String filePath, int index, ResultReceiver mReceiver) {
        String mFilename = null;
        Bitmap bitmap = null;
        try {
            // The bounds-only decode opens its own stream, so the file is read twice, once for
            // size and once for pixels.
            int sampleSize = calculateBitmapSampleSizeForCamera(this, filePath);

            try (InputStream inStream = new FileInputStream(filePath)) {
                BitmapFactory.Options bfopt = new BitmapFactory.Options();
                bfopt.inSampleSize = sampleSize;
                // If the file cannot be decoded the bitmap is null; saveToFile then catches the
                // failure and returns null, so no "imageFile" is sent.
                bitmap = BitmapFactory.decodeStream(inStream, null, bfopt);

                mFilename = saveToFile(getCacheFilename(this), bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The receiver is always notified, even after a failure. "imageFile" is present only if
        // saveToFile saved the image.
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        if (mFilename != null)
            bundle.putSerializable("imageFile", new File(mFilename));
        // index doubles as the result code, so one receiver can tell concurrent results apart.
        mReceiver.send(index, bundle);
    }

    private void handleDowngradeGalleryImage(Uri uri, int index, ResultReceiver mReceiver) {
        String mFilename = null;
        try {
            int sampleSize = AnAUtils.calculateBitmapSampleSize(this, uri);

            try (InputStream inStream = getContentResolver().openInputStream(uri)) {
                BitmapFactory.Options bfopt = new BitmapFactory.Options();
                bfopt.inSampleSize = sampleSize;
                Bitmap bitmap = BitmapFactory.decodeStream(inStream, null, bfopt);

                // Rotation runs on the already downsampled bitmap, so it handles the smaller pixel
                // buffer.
                bitmap = AnAUtils.getRotatedBitmap(bitmap, uri);

                mFilename = saveToFile(getCacheFilename(this), bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bundle bundle = new Bundle();
        bundle.putInt("index", index);
        if (mFilename != null)
            bundle.putSerializable("imageFile", new File(mFilename));
        mReceiver.send(index, bundle);
    }

    /**
     * Returns the same path it was given on success. The file is opened, which creates or
     * truncates it, before encoding, so a failed encode can leave an empty or partial file at that
     * path.
     */
    public static String saveToFile(String mFilename, Bitmap bmp) {
        try (FileOutputStream out = new FileOutputStream(mFilename)) {
            // Encodes as JPEG at quality 95. null is returned when encoding or writing fails.
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 95, out)) {
                return null;
            }
            // Flushes before try-with-resources closes the stream.
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return mFilename;
    }

    /**
     * Names the file by the current time in milliseconds, for example
     * <cacheDir>/1234567890123.png.
     */
    public static String getCacheFilename(Context context) {
        return context.getCacheDir().getAbsolutePath() + "/" + (new Date()).getTime() + ".png";
    }

    /**
     * inJustDecodeBounds fills only outWidth and outHeight without allocating pixels. The loop
     * then doubles sampleSize until both sides, divided with integer division, fit. For a
     * 4000x3000 image with a bound of 2096, 4000/1 is too large, and at 2 the sides are 2000 and
     * 1500, so 2 is returned; with the 1048 default it goes on to 4, giving 1000 and 750. Sizes
     * that cannot be read are not positive, so the loop ends at 1.
     */
    public static int calculateBitmapSampleSizeForCamera(Context context, String filePath) throws IOException {
        InputStream is = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            is = new FileInputStream(filePath);
            BitmapFactory.decodeStream(is, null, options);
        } finally {
            // Closed in finally, so the stream is released even if decoding throws; a missing file
            // throws to the handler, which catches it.
            if (is != null) {
                is.close();
            }
        }
        int sampleSize = 1;
        int maxImageSize = getMaxImageSize();
        while (options.outHeight / sampleSize > maxImageSize ||
                options.outWidth / sampleSize > maxImageSize) {
            sampleSize = sampleSize << 1;
        }

        return sampleSize;
    }

    /**
     * Example results: a texture limit of 4096 gives 2096, 2048 gives 2048, and 0 gives 1048.
     */
    private static int getMaxImageSize() {
        int textureLimit = getMaxTextureSize();
        if (textureLimit == 0) {
            return SIZE_DEFAULT;
        } else {
            return Math.min(textureLimit, SIZE_LIMIT);
        }
    }

    private static int getMaxTextureSize() {
        // The OpenGL texture size is the maximum size that can be drawn in an
        // ImageView
        int[] maxSize = new int[1];
        // If the query writes nothing, the array keeps its initial 0, which getMaxImageSize treats
        // as unknown.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxSize, 0);
        return maxSize[0];
    }
}
