/*
 * Full-screen scanner screen that hosts a BarcodeReader fragment, takes its callbacks, plays a
 * beep and a short vibration on a single scan, and keeps the decoded text in a field. Single
 * scans, multiple scans and the back button all end through one decision. That decision finishes
 * the activity with RESULT_OK and a "result" extra when text is present, or with RESULT_CANCELED
 * otherwise.
 */
package com.quavodor.modules.android_vision.barcodereader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.google.android.gms.vision.barcode.Barcode;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;

import java.util.List;

public class BarcodeReaderActivity extends BaseActivity implements
        BarcodeReader.BarcodeReaderListener {

    private static final String TAG = BarcodeReaderActivity.class
            .getSimpleName();

    public static final int QR_CODE_READ_REQUEST_CODE = 10001;

    private String result;

    private BarcodeReader barcodeReader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullScreenMode();

        setContentView(R.layout.barcode_capture);

        // The fragment is declared in the barcode_capture layout, so it exists only after
        // setContentView, and it must be fetched before setBeepSoundFile or playBeep are called.
        barcodeReader = (BarcodeReader) getSupportFragmentManager()
                .findFragmentById(R.id.barcode_fragment);

        barcodeReader.setBeepSoundFile("beep.mp3");
    }

    @Override
    public void onScanned(final Barcode barcode) {

        Log.e(TAG, "onScanned: " + barcode.displayValue);

        barcodeReader.playBeep();
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrate for 140 milliseconds
        vibrator.vibrate(140);

        result = barcode.displayValue;

        onScanResult();

    }

    @Override
    public void onScannedMultiple(List<Barcode> barcodes) {
        Log.e(TAG, "onScannedMultiple: " + barcodes.size());

        // Each value is followed by ", ", so barcodes "A" and "B" give "A, B, ", while an empty
        // list leaves "" and leads to a cancelled result.
        String codes = "";
        for (Barcode barcode : barcodes) {
            codes += barcode.displayValue + ", ";
        }


        result = codes;

        onScanResult();

    }

    @Override
    public void onBitmapScanned(SparseArray<Barcode> sparseArray) {

    }

    @Override
    public void onScanError(String errorMessage) {

    }

    @Override
    public void onCameraPermissionDenied() {
        Toast.makeText(getApplicationContext(), "Camera permission denied!", Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * result is null until a scan arrives, so pressing back before any scan finishes with
     * RESULT_CANCELED.
     */
    private void onScanResult() {
        if (!TextUtils.isEmpty(result)) {
            onScanSuccess();
        } else {
            onScanFailure();
        }
    }

    private void onScanSuccess() {
        Intent intent = new Intent();
        // Callers read the decoded text under the "result" key.
        intent.putExtra("result", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onScanFailure() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        onScanResult();
    }

    public interface QrCodeDelimiters {
        String PASSWORD = "password:";
    }
}
