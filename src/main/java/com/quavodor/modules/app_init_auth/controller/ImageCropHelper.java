/*
 * Lets the user take a photo or pick one from the gallery, then crops it to a square unless
 * notToCrop is set, scales it and saves it as a JPEG. Taking a photo first asks for the CAMERA
 * permission through the hosting BaseActivity, then writes the shot to a fixed capture file behind
 * a file provider URI. Every result arrives through onActivityResult, which routes a picked or
 * shot picture either to the Crop library, writing into a cache file, or straight to deliver.
 * deliver decodes with power-of-two subsampling and then exact scaling, turns uncropped pictures
 * upright by their EXIF orientation, and writes a new timestamped file before calling the
 * callback. notToCrop and profilePicWidth are read again when results come back, so they should
 * not change while a pick is under way.
 */
package com.quavodor.modules.app_init_auth.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.MLog;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick a picture from the camera or the gallery, crops it to a square unless told
 * not to, scales it down, saves it as a JPEG and hands the bitmap and the file path to the
 * callback. The hosting activity forwards its results to onActivityResult; the request codes used
 * here are REQUEST_CAMERA, Crop.REQUEST_PICK and Crop.REQUEST_CROP.
 */
public class ImageCropHelper implements BaseActivity.PermissionListener {

    private static final String TAG = "ImageCropHelper";

    /**
     * Public so the host can recognise the camera result; it must differ from the Crop codes
     * handled in the same switch in onActivityResult.
     */
    public static final int REQUEST_CAMERA = 6711;
    /**
     * Used only between takePhoto and the permission callbacks below, which ignore any other code.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 6712;

    /**
     * Side of a cropped picture when the caller gives no positive width.
     */
    private static final int DEFAULT_PROFILE_PIC_WIDTH = 512;
    /**
     * Longest side of an uncropped picture, such as a cover.
     */
    private static final int MAX_UNCROPPED_SIDE = 1280;
    /**
     * Quality from 0 to 100, passed straight to Bitmap.compress.
     */
    private static final int JPEG_QUALITY = 85;

    public interface CropHelperCallback {
        /**
         * @param bitmap    the scaled picture, for showing at once
         * @param imagePath the saved JPEG file, for uploading
         */
        void setProfilePic(Bitmap bitmap, String imagePath);
    }

    private final Activity activity;
    /**
     * May stay null: deliver then still writes the JPEG but hands nothing over.
     */
    private CropHelperCallback cropHelperCallback;
    /**
     * Zero or negative means the 512 default, through getCropSide.
     */
    private int profilePicWidth;
    /**
     * Checked both when a picture is chosen and again in deliver, which decides the size bound and
     * whether the picture is rotated.
     */
    private boolean notToCrop;

    public ImageCropHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns this so it can be chained onto the constructor.
     */
    public ImageCropHelper setCropHelperCallback(CropHelperCallback cropHelperCallback) {
        this.cropHelperCallback = cropHelperCallback;
        return this;
    }

    public void setProfilePicWidth(int profilePicWidth) {
        this.profilePicWidth = profilePicWidth;
    }

    /**
     * True skips the square crop, so the whole picture is kept (only scaled down).
     */
    public void setNotToCrop(boolean notToCrop) {
        this.notToCrop = notToCrop;
    }

    public void showProfilePicOptions() {
        // The index passed as which follows this array: 0 opens the camera, 1 the gallery, and
        // "Cancel" (2) matches no case, so it only closes the dialog.
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        new AlertDialog.Builder(activity)
                .setTitle("Add Photo")
                .setItems(options, (dialog, which) -> {
                    dialog.dismiss();
                    switch (which) {
                        case 0:
                            takePhoto();
                            break;
                        case 1:
                            // Starts the gallery for Crop.REQUEST_PICK on the activity, so the
                            // answer reaches the host's onActivityResult and must be forwarded
                            // here.
                            Crop.pickImage(activity);
                            break;
                    }
                })
                .show();
    }

    private void takePhoto() {
        // The request can only be made through BaseActivity; when the activity is not one, the
        // camera is opened at once.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                && activity instanceof BaseActivity) {
            ((BaseActivity) activity).requestPermission(this, Manifest.permission.CAMERA, REQUEST_CAMERA_PERMISSION, null);
            // The flow goes on in permissionGranted, which opens the camera once the user allows
            // it.
            return;
        }
        openCamera();
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // getUriForFile throws IllegalArgumentException when no provider with this authority
            // covers the file; the catch below turns that into a toast.
            Uri outputUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", getCaptureFile());
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            // Lets the camera app write the shot into the file behind the content URI.
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // With no app that handles the capture intent this throws ActivityNotFoundException,
            // caught below.
            activity.startActivityForResult(cameraIntent, REQUEST_CAMERA);
        } catch (Exception e) {
            // No camera app, or the file provider is not set up.
            MLog.e(TAG, "Camera could not be opened: " + e.getMessage());
            showError("Camera is not available");
        }
    }

    /**
     * Codes not listed here are ignored, as are cancelled results, which show nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // When EXTRA_OUTPUT is given the camera returns no URI, so the fixed capture
                    // file is read back; each shot overwrites the previous one.
                    onPictureChosen(Uri.fromFile(getCaptureFile()));
                }
                break;
            case Crop.REQUEST_PICK:
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    onPictureChosen(data.getData());
                }
                break;
            case Crop.REQUEST_CROP:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The output is the crop file passed to Crop.of; deliver reports a null URI as
                    // a read error.
                    deliver(Crop.getOutput(data));
                } else if (resultCode == Crop.RESULT_ERROR && data != null) {
                    Throwable error = Crop.getError(data);
                    showError(error != null ? error.getMessage() : "Could not crop the picture");
                }
                break;
        }
    }

    private void onPictureChosen(Uri source) {
        if (notToCrop) {
            deliver(source);
        } else {
            // For example, with no width set the crop is at most 512 by 512.
            int side = getCropSide();
            // Every crop writes to the same cache file, overwriting the previous one.
            Crop.of(source, Uri.fromFile(getCropFile())).asSquare().withMaxSize(side, side)
                    .start(activity, Crop.REQUEST_CROP);
        }
    }

    /**
     * Decodes the picture scaled to the target size, writes it as a JPEG and hands both to the
     * callback. Nothing is handed over when the picture cannot be read or saved.
     */
    private void deliver(Uri source) {
        if (source == null) {
            showError("Could not read the picture");
            return;
        }
        // A cropped picture is bounded by the crop side, an uncropped one by 1280 on its longest
        // side.
        int maxSide = notToCrop ? MAX_UNCROPPED_SIDE : getCropSide();
        Bitmap bitmap = decodeScaled(source, maxSide);
        if (bitmap == null) {
            showError("Could not read the picture");
            return;
        }
        if (notToCrop) {
            // The crop path skips this step and keeps the pixels as the crop file holds them.
            bitmap = rotateToExifOrientation(source, bitmap);
        }
        // The timestamp gives each delivery its own file, unlike the reused capture and crop
        // files; nothing here deletes older ones.
        File output = new File(getPictureDir(), "picture_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(output)) {
            // The stream is closed by try-with-resources before the callback runs, so the path
            // points to a complete file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        } catch (IOException e) {
            MLog.e(TAG, "Picture could not be saved: " + e.getMessage());
            showError("Could not save the picture");
            return;
        }
        if (cropHelperCallback != null) {
            cropHelperCallback.setProfilePic(bitmap, output.getAbsolutePath());
        }
    }

    /**
     * Works in three steps: read only the size, decode with a power-of-two sample size that keeps
     * both sides at least maxSide, then scale exactly so the longest side equals maxSide.
     */
    private Bitmap decodeScaled(Uri source, int maxSide) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the dimensions are read; no pixels are allocated.
            bounds.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(source)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int sampleSize = 1;
            // For a 4000x3000 picture and maxSide 512: 2000 and 1500 pass, so 2; 1000 and 750
            // pass, so 4; 500 fails, so the loop stops at 4. If the bounds could not be read the
            // sides are -1 and the sample size stays 1.
            while (bounds.outWidth / (sampleSize * 2) >= maxSide && bounds.outHeight / (sampleSize * 2) >= maxSide) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap decoded;
            // The first stream was used up by the bounds pass, so the source is opened again.
            try (InputStream in = activity.getContentResolver().openInputStream(source)) {
                decoded = BitmapFactory.decodeStream(in, null, options);
            }
            // Null when the data is not a decodable image.
            if (decoded == null) {
                return null;
            }
            int longest = Math.max(decoded.getWidth(), decoded.getHeight());
            // A picture already within bounds is kept as is and never enlarged.
            if (longest <= maxSide) {
                return decoded;
            }
            // Continuing the example, the sampled 1000x750 gets scale 0.512 and becomes 512x384.
            float scale = (float) maxSide / longest;
            // Math.max(1, ...) stops a very thin picture from rounding a side to 0, which
            // createScaledBitmap rejects.
            return Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(decoded.getWidth() * scale)),
                    Math.max(1, Math.round(decoded.getHeight() * scale)), true);
        } catch (IOException | SecurityException e) {
            MLog.e(TAG, "Picture could not be decoded: " + e.getMessage());
            return null;
        }
    }

    private int getCropSide() {
        return profilePicWidth > 0 ? profilePicWidth : DEFAULT_PROFILE_PIC_WIDTH;
    }

    /**
     * Turns the pixels upright according to the orientation stored in the picture's metadata.
     */
    private Bitmap rotateToExifOrientation(Uri source, Bitmap bitmap) {
        int orientation;
        try {
            // File URIs, such as the camera capture, are read by path; content URIs need the
            // InputStream constructor of ExifInterface, which exists only from API 24, so on older
            // versions such pictures stay as decoded.
            if ("file".equals(source.getScheme()) && source.getPath() != null) {
                orientation = new ExifInterface(source.getPath())
                        .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try (InputStream in = activity.getContentResolver().openInputStream(source)) {
                    if (in == null) {
                        return bitmap;
                    }
                    orientation = new ExifInterface(in)
                            .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                }
            } else {
                return bitmap;
            }
        } catch (IOException | SecurityException e) {
            MLog.e(TAG, "Picture orientation could not be read: " + e.getMessage());
            return bitmap;
        }
        // Only the three plain rotations are handled; mirrored or transposed orientations map to 0
        // and the bitmap is returned unchanged.
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 and 270 the new bitmap has width and height swapped; filtering smooths the
        // resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Same folder the app's other camera screens write to, so the file provider serves it.
     */
    private File getPictureDir() {
        // getExternalFilesDir returns null when shared storage is not available, so internal
        // storage is used instead.
        File dir = activity.getExternalFilesDir(null);
        return dir != null ? dir : activity.getFilesDir();
    }

    private File getCaptureFile() {
        // A fixed name, so onActivityResult can find the shot again without keeping state.
        return new File(getPictureDir(), "picture_capture.jpg");
    }

    private File getCropFile() {
        // The cache directory may be cleared by the system, which is acceptable because deliver
        // copies the crop into a new JPEG at once.
        return new File(activity.getCacheDir(), "picture_cropped.jpg");
    }

    private void showError(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void permissionGranted(int requestCode) {
        // Reacts only to its own request code, so results of other permission requests are
        // ignored.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            openCamera();
        }
    }

    @Override
    public void permissionDenied(int requestCode) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            showError("Camera permission is needed to take a photo");
        }
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int requestCode) {
        // Once the user has chosen never to be asked again, no prompt can be shown, so the app's
        // settings screen is opened instead.
        if (requestCode == REQUEST_CAMERA_PERMISSION && activity instanceof BaseActivity) {
            ((BaseActivity) activity).openAppInfoActivity();
        }
    }
}
