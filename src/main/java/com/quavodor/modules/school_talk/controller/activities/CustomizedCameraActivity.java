package com.quavodor.modules.school_talk.controller.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavodor.application.controller.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * In-app camera for School Talk posts: "Capture" takes a picture, "Done" returns the pictures
 * taken as file uris in the "ImageArrayLists" extra (RESULT_OK); back returns RESULT_CANCELED.
 * At most MAX_IMAGES pictures are taken, the number a post accepts.
 * <p>
 * The camera is a device and is not rebuilt here: frames come from StandInCamera, a plain
 * stand-in that renders an evenly coloured frame of the preview size. Pictures are saved as JPEG
 * files in the app's pictures folder, as a camera capture would be.
 */
public class CustomizedCameraActivity extends BaseActivity {

    public static final int MAX_IMAGES = 4;

    private final StandInCamera camera = new StandInCamera();
    private final ArrayList<Uri> capturedImages = new ArrayList<>();
    private ImageView preview;
    private TextView tvCount;
    private Button btnCapture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(buildContentView());
        preview.setImageBitmap(camera.nextFrame());
        updateCount();
    }

    private FrameLayout buildContentView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        preview = new ImageView(this);
        preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout controls = new LinearLayout(this);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        controls.setGravity(Gravity.CENTER_VERTICAL);

        tvCount = new TextView(this);
        tvCount.setTextColor(Color.WHITE);
        controls.addView(tvCount, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        btnCapture = new Button(this);
        btnCapture.setText("Capture");
        btnCapture.setOnClickListener(v -> capture());
        controls.addView(btnCapture);

        Button btnDone = new Button(this);
        btnDone.setText("Done");
        btnDone.setOnClickListener(v -> done());
        controls.addView(btnDone);

        root.addView(controls, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return root;
    }

    /**
     * Saves the frame on the preview as a picture and shows the next frame.
     */
    private void capture() {
        if (capturedImages.size() >= MAX_IMAGES) {
            showShortToast("Only " + MAX_IMAGES + " images are allowed");
            return;
        }
        Bitmap frame = camera.currentFrame();
        try {
            File picture = savePicture(frame);
            capturedImages.add(Uri.fromFile(picture));
        } catch (IOException e) {
            e.printStackTrace();
            showShortToast("Could not save the picture");
        }
        preview.setImageBitmap(camera.nextFrame());
        updateCount();
    }

    private File savePicture(Bitmap frame) throws IOException {
        File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (folder == null) {
            folder = new File(getFilesDir(), "pictures");
        }
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("No folder for pictures: " + folder);
        }
        File picture = new File(folder, "IMG_" + System.currentTimeMillis() + "_" + capturedImages.size() + ".jpg");
        FileOutputStream out = new FileOutputStream(picture);
        try {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return picture;
    }

    private void updateCount() {
        tvCount.setText(capturedImages.size() + "/" + MAX_IMAGES);
        btnCapture.setEnabled(capturedImages.size() < MAX_IMAGES);
    }

    private void done() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("ImageArrayLists", capturedImages);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Stand-in for the device camera: each frame is a plain image of FRAME_WIDTH x FRAME_HEIGHT
     * filled with one colour, the colours taken in turn from a small palette.
     */
    private static class StandInCamera {
        private static final int FRAME_WIDTH = 1280;
        private static final int FRAME_HEIGHT = 960;
        private static final int[] PALETTE = {0xFF8D9BA8, 0xFFA8978D, 0xFF8DA894, 0xFF9C8DA8};

        private int frameIndex = -1;
        private Bitmap frame;

        Bitmap nextFrame() {
            frameIndex++;
            frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
            new Canvas(frame).drawColor(PALETTE[frameIndex % PALETTE.length]);
            return frame;
        }

        Bitmap currentFrame() {
            return frame != null ? frame : nextFrame();
        }
    }
}
