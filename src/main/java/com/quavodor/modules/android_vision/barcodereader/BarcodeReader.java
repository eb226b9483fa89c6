package com.quavodor.modules.android_vision.barcodereader;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.vision.barcode.Barcode;
import com.quavodor.application.utilities.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Scanner fragment of the barcode_capture screen. The camera is a device this build does not
 * drive: the view is a plain stand-in preview with no frames, and codes are handed in through
 * onBarcodesDetected, exactly as a detector would report them. The hosting activity receives the
 * results through BarcodeReaderListener. Camera permission is still asked for, and a refusal is
 * reported.
 */
public class BarcodeReader extends Fragment {

    private static final String TAG = BarcodeReader.class.getSimpleName();
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    public interface BarcodeReaderListener {
        void onScanned(Barcode barcode);

        void onScannedMultiple(List<Barcode> barcodes);

        void onBitmapScanned(SparseArray<Barcode> sparseArray);

        void onScanError(String errorMessage);

        void onCameraPermissionDenied();
    }

    private BarcodeReaderListener listener;
    private String beepSoundFile;
    private boolean permissionRequested;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BarcodeReader() {
        // Required empty public constructor: created from the layout.
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof BarcodeReaderListener) {
            listener = (BarcodeReaderListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout preview = new FrameLayout(inflater.getContext());
        preview.setBackgroundColor(Color.BLACK);
        TextView hint = new TextView(inflater.getContext());
        hint.setText("Point the camera at a QR code");
        hint.setTextColor(Color.WHITE);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        hint.setGravity(Gravity.CENTER);
        preview.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED && !permissionRequested) {
            permissionRequested = true;
            requestPermissions(new String[]{Manifest.permission.CAMERA}, RC_HANDLE_CAMERA_PERM);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (!granted && listener != null) {
            listener.onCameraPermissionDenied();
        }
    }

    /**
     * Codes found in one frame. One code is reported with onScanned, several with
     * onScannedMultiple; an empty list reports nothing. Reported on the main thread.
     */
    public void onBarcodesDetected(final List<Barcode> barcodes) {
        if (barcodes == null || barcodes.isEmpty()) {
            return;
        }
        final List<Barcode> found = new ArrayList<>(barcodes);
        mainHandler.post(() -> {
            if (listener == null) {
                return;
            }
            if (found.size() == 1) {
                listener.onScanned(found.get(0));
            } else {
                listener.onScannedMultiple(found);
            }
        });
    }

    /**
     * @param beepSoundFile name of a sound file in the app's assets, played by playBeep
     */
    public void setBeepSoundFile(String beepSoundFile) {
        this.beepSoundFile = beepSoundFile;
    }

    /**
     * Plays the beep file once; a missing or unplayable file is only logged.
     */
    public void playBeep() {
        if (beepSoundFile == null || getContext() == null) {
            return;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try (AssetFileDescriptor descriptor = getContext().getAssets().openFd(beepSoundFile)) {
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            MLog.e(TAG, "Beep could not be played: " + e.getMessage());
            mediaPlayer.release();
        }
    }
}
