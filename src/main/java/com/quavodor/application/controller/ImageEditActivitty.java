/*
 * Lets the user rotate and crop one image file and writes the result to a fixed file in the app's
 * external files folder. The path arrives in the imagePath extra, and a copy scaled to the screen
 * is shown. Rotation only turns the ImageView. Save and crop both snapshot the view, turn the
 * snapshot by the view's rotation and write it to the temp file. Crop then hands that file to the
 * Crop library, whose output is shown and written back on a background thread. Closing or saving
 * finishes with RESULT_OK and a boolean Result extra.
 */
package com.quavodor.application.controller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quavodor.R;
import com.quavodor.modules.ana.controller.activities.AnAPostActivity;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageEditActivitty extends com.quavodor.application.controller.BaseActivity implements View.OnClickListener {

    public static final int REQUEST_EDIT_IMAGE = 1012;
    private ImageView imgvCloseIcon;
    private ImageView ivToEdit;
    private ImageView ivRotateRight;
    private ImageView ivCrop;
    private String imagePath;
    /**
     * Cropped image, set on the UI thread in handleCrop and read by the background save thread.
     */
    Bitmap selectedBitmap = null;
    private Button btnGenerateKey;
    private ProgressBar progressBar;
    private ImageView ivRotateLeft;
    private ImageView ivSave;
    /**
     * Outcome of the most recent saveImage; volatile because the crop thread writes it and the UI
     * thread reads it when Save is pressed.
     */
    private volatile boolean lastSaveOk;
    /**
     * Background writer started after a crop; waitForCropSave joins it so a click does not write
     * the temp file while this thread is still writing it.
     */
    private Thread cropSaveThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullScreenMode();
        // The layout must be set before the listeners are wired, and imagePath must be read before
        // setListenerss decodes it.
        initializeUi();
        getIntentData();
        setListenerss();
    }

    private void setListenerss() {
        imgvCloseIcon.setOnClickListener(this);
        ivSave.setOnClickListener(this);
        ivRotateLeft.setOnClickListener(this);
        ivRotateRight.setOnClickListener(this);
        ivCrop.setOnClickListener(this);
        // The screen size in pixels is the downsampling target, so a large photo is not decoded at
        // full resolution.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        Bitmap bitmap = decodeSampledBitmapFromPath(imagePath,width,height);
        ivToEdit.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ivToEdit.setImageBitmap(bitmap);
    }

    private void initializeUi() {
        setContentView(R.layout.activity_image_edit);
        imgvCloseIcon = (ImageView) findViewById(R.id.ivClose);
        ivSave = (ImageView) findViewById(R.id.ivSave);
        ivToEdit = (ImageView) findViewById(R.id.ivToEdit);
        ivRotateLeft = (ImageView) findViewById(R.id.ivleftRotate);
        ivRotateRight = (ImageView) findViewById(R.id.ivRightRotate);
        ivCrop = (ImageView) findViewById(R.id.ivCrop);
    }

    private void getIntentData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imagePath = extras.getString("imagePath");
        }
    }

    /**
     * Decodes twice. The first pass, with inJustDecodeBounds, only fills outWidth and outHeight
     * without allocating pixels. The sample size chosen from those then drives the real decode.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);

    }

    /**
     * Divides the shorter side by its requested size and rounds. For a 4000x3000 image and a
     * 1080x1920 request, width is larger, so 3000/1920 = 1.56 rounds to 2. An image within both
     * limits keeps 1, and a rounded 0 is treated by BitmapFactory as 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        final int height = options.outHeight;
        final int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {
            if(width>height) // width is larger
                inSampleSize = Math.round((float) height / (float) reqHeight);
            else
                inSampleSize = Math.round((float) width / (float) reqWidth);
        }
        return inSampleSize;
    }

    /**
     * Returns a new bitmap sized to the rotated bounds, so a quarter turn swaps width and height:
     * 1080x1500 turned 90 degrees comes back 1500x1080. The last argument turns on bilinear
     * filtering.
     */
    public static Bitmap rotateBitmap(Bitmap original, float degrees) {
        Matrix matrix = new Matrix();

        matrix.postRotate(degrees);

        return Bitmap.createBitmap(original, 0, 0,original.getWidth(),original.getHeight(), matrix, true);
    }

    private void gotoCropActivity(String imagePath) {
        // The crop library reads the temp file and writes its result to a file named cropped in
        // the cache folder. The result returns to onActivityResult under Crop.REQUEST_CROP.
        Uri sourceUri = Uri.fromFile(new File(imagePath));
        Uri destUri = Uri.fromFile(new File( this.getCacheDir(),"cropped"));
        Crop.of(sourceUri,destUri).start(ImageEditActivitty.this,Crop.REQUEST_CROP);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                onResultBack(false);
                break;

            case R.id.ivleftRotate:
                // Repeated clicks accumulate on the view property, so two left clicks give -180.
                ivToEdit.setRotation(ivToEdit.getRotation()-90);
                break;

            case R.id.ivRightRotate:
                ivToEdit.setRotation(ivToEdit.getRotation()+90);
                ivToEdit.invalidate();
                break;

            case R.id.ivSave:
                // View.draw paints the content without the view's own rotation, which the parent
                // applies. The snapshot is therefore turned by that rotation before writing. The
                // result reflects whether this write succeeded.
                waitForCropSave();
                saveImage(rotateBitmap(takeScreenshot(ivToEdit),ivToEdit.getRotation()));
                onResultBack(lastSaveOk);
                break;

            case R.id.ivCrop:
                waitForCropSave();
                // The rotated snapshot written to the temp file is what the crop library edits, so
                // the crop starts from what the user sees.
                saveImage(rotateBitmap(takeScreenshot(ivToEdit),ivToEdit.getRotation()));
                gotoCropActivity(getTempFile().getPath());
                break;


        }
    }

    private void onResultBack(boolean isSaved) {
        // Both close and save report RESULT_OK; callers tell them apart only through the Result
        // extra, which is false on close.
        Intent intent = new Intent(this,AnAPostActivity.class);
        intent.putExtra("Result",isSaved);
        setResult(RESULT_OK,intent);
        finish();
    }


    /**
     * Captures the view at its laid-out size, including any empty margin FIT_CENTER leaves, in
     * RGB_565 without alpha. Returns null if the view is null or bitmap creation throws, for
     * example on a zero width before layout.
     */
    public Bitmap takeScreenshot(View v) {
        Bitmap screenshot = null;
        try {
            if (v != null) {
                screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                        Bitmap.Config.RGB_565);
                Canvas canvas = new Canvas(screenshot);
                v.draw(canvas);
            }
        } catch (Exception e) {
        }
        return screenshot;
    }

    public void saveImage(Bitmap screenshot) {
        File f = getTempFile();

        FileOutputStream os;
        // Reset first so a failed open or write leaves false; it takes the compress result only
        // after the stream closes without error.
        lastSaveOk = false;
        try {
            os = new FileOutputStream(f);
            boolean written = screenshot.compress(Bitmap.CompressFormat.JPEG, 90, os);
            os.flush();
            os.close();
            lastSaveOk = written;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private File getTempFile() {
        // The same path on every call, so each save, crop and cropped result overwrites the one
        // before.
        return new File(getExternalFilesDir(null), "image_edit"+ ".png");
    }

    private void waitForCropSave() {
        if (cropSaveThread != null) {
            try {
                cropSaveThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so code further up can still see it; the click then
                // goes on without waiting.
                Thread.currentThread().interrupt();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Crop.REQUEST_CROP) {
            // A cancelled crop falls through both branches and leaves the view unchanged.
            if (resultCode == RESULT_OK && data != null) {
                handleCrop(resultCode, data);
            } else if (resultCode == Crop.RESULT_ERROR) {
                showLongToast(Crop.getError(data).getMessage());
            }
        }
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            try {
                selectedBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Crop.getOutput(result));
                // The view still carries its rotation, so the crop of the already turned snapshot
                // is turned back by the same angle to display upright.
                selectedBitmap = rotateBitmap(selectedBitmap,-ivToEdit.getRotation());
            } catch (IOException e) {
                selectedBitmap = null;
                e.printStackTrace();
            }
            if (selectedBitmap!= null){
                // Save and Crop join this thread before their own write to the same file.
                cropSaveThread = new Thread(new Runnable(){

                    @Override
                    public void run() {
                        saveImage(selectedBitmap);

                    }
                });
                cropSaveThread.start();

                ivToEdit.setImageBitmap(selectedBitmap);
            }else {
                showLongToast("problem in image cropping");
            }
        } else if (resultCode == Crop.RESULT_ERROR) {

            showLongToast(Crop.getError(result).getMessage());
        }
    }

    /**
     * Writes the bitmap as PNG, where the quality value is ignored. Exceptions are swallowed, so
     * it returns the path whether or not the write succeeded.
     */
    private String saveToFile(String destinationPath, Bitmap data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destinationPath);
            data.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {

        }
        return destinationPath;
    }
}
