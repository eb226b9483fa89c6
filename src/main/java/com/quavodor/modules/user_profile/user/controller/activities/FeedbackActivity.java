/*
 * Collects a feedback message with name, email and mobile number prefilled from the stored
 * profile, plus up to three optional image attachments, and posts it to the server. Tapping an
 * image slot records its index, asks for storage permission if needed and opens the gallery;
 * onActivityResult checks the pick, and updateImage shows a scaled preview and stores the URI in
 * mImageURIsMap under that slot index. On submit the fields are validated, each stored URI is
 * decoded again, rotated and written as a PNG into the cache directory, and the form values plus a
 * JSON block of user, device and app details go to UserManager together with those files. The
 * reply comes back through the OnAPIResponseListener callbacks, which hide the progress dialog and
 * close the screen on success.
 */
package com.quavodor.modules.user_profile.user.controller.activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.application.utilities.ValidateUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.controller.PickCountryActivity;
import com.quavodor.modules.app_init_auth.model.data.CountryDetails;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.user_profile.user.model.manager.UserManager;
import com.quavodor.modules.user_profile.user.model.parser.UserParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Serves as the click listener for the submit button, the three image slots and their close
 * buttons, as the target of BaseActivity's permission callbacks, and as the listener for the
 * feedback post's response.
 */
public class FeedbackActivity extends BaseActivity implements
        View.OnClickListener, BaseActivity.PermissionListener, OnAPIResponseListener {

    EditText detailText;
    EditText nameText;
    EditText emailText;
    EditText mobileText;
    TextView isdCodeText;
    Button submitButton;
    ImageView imageView1, imageView2, imageView3;
    ImageView closeImageView1, closeImageView2, closeImageView3;

    /**
     * The name and email watchers set their flag on the first text change, and onStart clears all
     * three. Prefilled text does not set them, because prefillProfileData runs before the watchers
     * are attached and onStart runs after onCreate anyway.
     */
    boolean namechange, mobilechange, emailchange;

    private Bundle mDataBundle;
    /**
     * Request code that tells the country picker's result apart from the gallery result in
     * onActivityResult.
     */
    private final int PICK_COUNTRY = 2585;
    private static final int REQUEST_CODE_FOR_GALLERY = 1;
    /**
     * Slot of the image view tapped last (0, 1 or 2), or -1 before any tap; onActivityResult
     * passes it to updateImage as the target slot.
     */
    private int indexPosition = -1;


    /**
     * Default until the country picker returns a result; only its dial code is shown, through
     * fillCountry.
     */
    private CountryDetails selectedCountry = new CountryDetails("India", "+91", "IN");
    /**
     * Maps slot index to picked image URI in insertion order. Putting an existing key keeps that
     * key's original position, and containsValue on this map is what blocks attaching the same URI
     * twice.
     */
    private LinkedHashMap<Integer, Uri> mImageURIsMap = new LinkedHashMap<>();

    /**
     * Returns the live map itself, so changes made by a caller show up here.
     */
    public LinkedHashMap<Integer, Uri> getmImageURIsMap() {
        return mImageURIsMap;
    }

    /**
     * Moves indexPosition back by one instead of setting it to -1; for example 2 becomes 1, and 0
     * becomes -1.
     */
    public void resetIndex() {
        indexPosition--;
        MLog.d("indexPosition", " resetIndex()\t" + indexPosition);
    }


    /**
     * Rebuilt on every submit from mImageURIsMap, with keys such as "attach0" mapped to the PNG
     * files written into the cache directory.
     */
    private HashMap<String, File> mFileMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialiseUI calls setContentView, so it must run before setupToolbar looks up
        // R.id.toolbar; otherwise findViewById would find no toolbar.
        initialiseUI();
        getDataFromBundle();
        setupToolbar();
    }

    @Override
    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Sets the toolbar's start and end content insets to zero.
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.setTitle("FEEDBACK");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation arrow closes the screen, the same as onBackPressed.
                finish();
            }

        });
    }

    private void getDataFromBundle() {
        mDataBundle = this.getIntent().getExtras();
    }

    @Override
    protected void onStart() {
        // onStart also runs each time the activity becomes visible again, so the flags record only
        // edits made since then.
        namechange = false;
        emailchange = false;
        mobilechange = false;
        super.onStart();
    }

    /**
     * Initialize activity UI
     */
    private void initialiseUI() {
        setContentView(R.layout.feedback_activity);

        imageView1 = findViewById(R.id.image1);
        imageView2 = findViewById(R.id.image2);
        imageView3 = findViewById(R.id.image3);

        closeImageView1 = findViewById(R.id.closeImage1);
        closeImageView2 = findViewById(R.id.closeImage2);
        closeImageView3 = findViewById(R.id.closeImage3);

        // Close buttons stay hidden until updateImage fills their slot.
        closeImageView1.setVisibility(View.GONE);
        closeImageView2.setVisibility(View.GONE);
        closeImageView3.setVisibility(View.GONE);

        detailText = findViewById(R.id.detalTextView);
        nameText = findViewById(R.id.etName);
        emailText = findViewById(R.id.etEmailId);
        isdCodeText = findViewById(R.id.tv_isdCode);
        mobileText = findViewById(R.id.etMobileNo);

        submitButton = findViewById(R.id.submit_btn);

        // Prefill comes before setActionListeners so that setting the text fires none of the
        // watchers.
        prefillProfileData();

        setActionListeners();
    }

    private void prefillProfileData() {
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        nameText.setText(newProfileData.getFirstName());
        emailText.setText(newProfileData.getEmail());
        // A missing code or the literal text "null" (any case) falls back to "+91"; otherwise the
        // stored code is trimmed, so " +44 " becomes "+44".
        String isdCode = (newProfileData.getIsdCode() == null || newProfileData.getIsdCode().equalsIgnoreCase("null")) ? "+91" : newProfileData.getIsdCode().trim();
        isdCodeText.setText(isdCode);
        String mobileNo = newProfileData.getMobileNumber();
        if ((isdCode != null && !isdCode.equals("")) && !isdCode.equalsIgnoreCase("null")) {
            // String.replace removes every occurrence of the code. For example, "+919876543210"
            // with "+91" becomes "9876543210", so the ISD prefix is not shown twice.
            if (mobileNo.contains(isdCode)) {
                mobileNo = mobileNo.replace(isdCode, "");
            }
        }
        mobileText.setText(mobileNo);
    }

    /**
     * Initialize listeners of views
     */
    private void setActionListeners() {

        // Only the mobile field gets the editor-action listener, so pressing Done there validates
        // and submits the form.
        mobileText.setOnEditorActionListener(editorActionListener);
        submitButton.setOnClickListener(this);
        imageView1.setOnClickListener(this);
        imageView2.setOnClickListener(this);
        imageView3.setOnClickListener(this);

        closeImageView1.setOnClickListener(this);
        closeImageView2.setOnClickListener(this);
        closeImageView3.setOnClickListener(this);

        nameText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only the first keystroke matters; after that the flag stays true until the next
                // onStart.
                if (!namechange)
                    namechange = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        emailText.setFilters(new InputFilter[]{CommonUtils.getFilter()});
        emailText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                emailText.setFilters(new InputFilter[]{CommonUtils.getFilter()});

                if (!emailchange) {
                    emailchange = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                emailText.setFilters(new InputFilter[]{CommonUtils.getFilter()});

            }

            @Override
            public void afterTextChanged(Editable s) {
                emailText.setFilters(new InputFilter[]{CommonUtils.getFilter()});
            }
        });
    }

    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Validates on the soft keyboard's Done action, or on a hardware Enter key that
            // arrives with an unspecified action and a non-null event.
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                validateFields();
            }

            // The keyboard is hidden for every editor action, and returning false leaves the event
            // unconsumed, so the default handling still runs.
            CommonUtils.hideSoftKeyboard(FeedbackActivity.this);
            return false;
        }
    };

    private void validateFields() {
        // The && chain stops at the first failing check: detail, then name, then email-or-mobile.
        // Fields after a failure are not checked on that pass.
        if (ValidateUtils.validateField(this, detailText)
                && ValidateUtils.validateName(this, nameText)
                && ValidateUtils.validateEmailORMobile(this, emailText,
                mobileText)) {
            submit();

        }
    }

    @Override
    public void onClick(View v) {
        // Image taps record the slot before opening the gallery, because the result only reaches
        // onActivityResult later. Close taps re-enable the slot, which updateImage disabled, and
        // then clear it.
        switch (v.getId()) {
            case R.id.submit_btn:
                validateFields();
                break;
            case R.id.image1:
                indexPosition = 0;
                loadImageGallery();
                break;

            case R.id.image2:
                indexPosition = 1;
                loadImageGallery();
                break;
            case R.id.image3:
                indexPosition = 2;
                loadImageGallery();
                break;

            case R.id.closeImage1:
                imageView1.setEnabled(true);
                removeimage(0);
                break;
            case R.id.closeImage2:
                imageView2.setEnabled(true);
                removeimage(1);
                break;
            case R.id.closeImage3:
                imageView3.setEnabled(true);
                removeimage(2);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Opens the country picker to choose the ISD code
     */
    public void onIsdClick(View v) {
        // The result comes back in onActivityResult under PICK_COUNTRY.
        openActivityForResult(PickCountryActivity.class, null, PICK_COUNTRY);
    }

    private void fillCountry(CountryDetails data) {

        // Only the dial code is shown, and submit later reads it back from this view.
        isdCodeText.setText(data.getCountryDialCode());
    }

    public void loadImageGallery() {
        CommonUtils.hideKeyBoard(detailText, FeedbackActivity.this);
        // Permission request code 2 is the one permissionGranted answers by opening the same
        // gallery picker, so both branches end in the same startActivityForResult.
        if (!checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermission(FeedbackActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE, 2, "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_FOR_GALLERY);
        }
    }

    @Override
    public void permissionGranted(int permissionReqCode) {
        // Code 0 goes on to ask for the camera permission under code 1. Code 2 opens the gallery.
        // Any other code does nothing.
        switch (permissionReqCode) {
            case 0:
                if (!checkPermission(android.Manifest.permission.CAMERA)) {
                    requestPermission(FeedbackActivity.this, android.Manifest.permission.CAMERA, 1, "Allow app to access camera ?\nGo to permission setting");
                }
                break;

            case 2:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_FOR_GALLERY);
                break;
        }
    }

    /**
     * User denied permission. Prompt a message
     */
    @Override
    public void permissionDenied(int permissionReqCode) {
        // Codes 0 and 2 show the same storage message; any other code is ignored.
        switch (permissionReqCode) {
            case 0:
                showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                break;
            case 2:
                showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                break;
        }
    }

    /**
     * User clicked "never ask"
     */
    @Override
    public void permissionDeniedAndToldToNeverAsk(int permissionReqCode) {
        // Same messages as permissionDenied, for the case where the system will no longer show the
        // prompt.
        switch (permissionReqCode) {
            case 0:
                showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                break;
            case 2:
                showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception in either branch, such as a failing path lookup, is shown to the user as a
        // long toast with its message, and no image is attached.
        try {
            switch (requestCode) {
                case PICK_COUNTRY:
                    if (resultCode == RESULT_OK) {
                        // The picker returns its CountryDetails as a Serializable extra under
                        // "selected_country".
                        selectedCountry = (CountryDetails) data.getSerializableExtra("selected_country");
                        fillCountry(selectedCountry);
                    }
                    break;
                // The picked image goes into the slot last tapped (indexPosition). Only paths
                // ending in .jpg, .jpeg or .png are accepted; the check is case-sensitive on a
                // content URI's resolved path and ignores case on a file URI's path. The same URI
                // cannot be attached to two slots.
                case REQUEST_CODE_FOR_GALLERY:
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            final Uri selectedImageUri = data.getData();
                            if (selectedImageUri != null) {
                                String selectedFilePath = getRealPathFromURI(selectedImageUri);
                                // If no path can be resolved, the result is dropped without a
                                // message and nothing is attached.
                                if (selectedFilePath == null) {
                                    break;
                                }
                                String checkedPath = "file".equalsIgnoreCase(selectedImageUri.getScheme()) ? selectedFilePath.toLowerCase() : selectedFilePath;
                                if (!(checkedPath.endsWith(".jpg") || checkedPath.endsWith(".jpeg") || checkedPath.endsWith(".png"))) {

                                    showToastInCenter("Only jpg,jpeg,png are allowed");
                                    return;
                                }
                                if (mImageURIsMap.containsValue(selectedImageUri)) {
                                    showToastInCenter("Please select a different image other than the one already attached.");
                                    return;
                                }
                                // At this point the path has the right extension and the URI is
                                // not yet in any slot.
                                updateImage(selectedImageUri, indexPosition);

                            }
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Toast.makeText(FeedbackActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as a long toast, except it is centred on screen so it stands out over the form.
     */
    private void showToastInCenter(String message) {
        Toast toast = Toast.makeText(FeedbackActivity.this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void updateImage(Uri selectedImgUri, int setIndex) {

        // The display size in pixels is the target bound for the preview decode, so previews are
        // never decoded much larger than the screen.
        final Display display = getWindowManager().getDefaultDisplay();
        final Point displaySize = new Point();
        display.getSize(displaySize);
        final int maxWidth = displaySize.x;
        final int maxHeight = displaySize.y;

        switch (setIndex) {

            case 0:
                // The file path is resolved again from the URI, because
                // decodeSampledBitmapFromPath reads from a file path.
                Bitmap compressedImage = decodeSampledBitmapFromPath(getRealPathFromURI(selectedImgUri), maxWidth, maxHeight);
                imageView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView1.setImageBitmap(compressedImage);
                closeImageView1.setVisibility(View.VISIBLE);
                // The slot is disabled so it can't be tapped again until its close button
                // re-enables it.
                imageView1.setEnabled(false);
                break;
            case 1:

                compressedImage = decodeSampledBitmapFromPath(getRealPathFromURI(selectedImgUri), maxWidth, maxHeight);
                imageView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView2.setImageBitmap(compressedImage);
                closeImageView2.setVisibility(View.VISIBLE);
                imageView2.setEnabled(false);
                break;
            case 2:
                compressedImage = decodeSampledBitmapFromPath(getRealPathFromURI(selectedImgUri), maxWidth, maxHeight);
                imageView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView3.setImageBitmap(compressedImage);
                closeImageView3.setVisibility(View.VISIBLE);
                imageView3.setEnabled(false);
                break;
        }
        // Runs for any setIndex. A value outside 0 to 2 changes no view but is still stored as a
        // key. Submit later uploads every entry in this map.
        mImageURIsMap.put(setIndex, selectedImgUri);
    }

    private void removeimage(int setIndex) {
        // Clearing the map entry first means a later submit won't upload this slot, and the same
        // URI can be picked again.
        mImageURIsMap.remove(setIndex);
        switch (setIndex) {

            case 0:
                imageView1.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView1.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_attachment_24dp));
                closeImageView1.setVisibility(View.GONE);
                break;
            case 1:
                imageView2.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView2.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_attachment_24dp));
                closeImageView2.setVisibility(View.GONE);
                break;
            case 2:
                imageView3.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageView3.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_attachment_24dp));
                closeImageView3.setVisibility(View.GONE);
                break;
        }
    }

    public String getRealPathFromURI(Uri contentUri) {
        String path = contentUri.toString();
        if (path.startsWith("file://")) {
            // found absolute path
            File file = new File(URI.create(path));
            return file.getAbsolutePath();
        } else {
            // content provider: look up the file path column
            String[] proj = {MediaStore.Images.Media.DATA};
            // Any other URI is looked up through its content provider, and the DATA column of the
            // first row is returned. getColumnIndexOrThrow throws if the provider has no such
            // column.
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        }
    }

    /**
     * Decodes in two passes: the first reads only the image size, and the second decodes pixels at
     * a reduced sample size, so a large photo is never loaded at full resolution.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // The decoder applies inSampleSize as a power of two, rounded down, so a value of 3
        // decodes at one half in each dimension.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Returns 1 when the image fits within both bounds. Otherwise it divides the shorter side by
     * its matching bound and rounds. Example: a 3000x4000 image with bounds 1080x1920 has width ≤
     * height, so the result is round(3000/1080) = round(2.78) = 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int bitmapHeight = options.outHeight;
        final int bitmapWidth = options.outWidth;
        int inSampleSize = 1;

        if (bitmapHeight > reqHeight || bitmapWidth > reqWidth) {
            if (bitmapWidth > bitmapHeight) {
                inSampleSize = Math.round((float) bitmapHeight / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) bitmapWidth / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Takes a raw LinkedHashMap and casts each value to Uri. Sample size and rotation come from
     * Utils here, not from calculateInSampleSize.
     */
    private void reduceImageSizeAndCreateFile(final LinkedHashMap hashMap) {

        // A new map on each call means slots cleared since the last submit don't leave stale files
        // in the upload.
        mFileMap = new HashMap<>();
        for (Object i : hashMap.keySet()) {
            // Stays empty if decoding or saving fails, and the empty value is what keeps that slot
            // out of mFileMap.
            String cacheFileName = "";
            Uri selectedImageUri = (Uri) hashMap.get(i);
            Bitmap ourBitmap;
            if (selectedImageUri != null) {
                try {
                    int sampleSize = Utils.calculateBitmapSampleSize(this, selectedImageUri);
                    InputStream input = getContentResolver().openInputStream(selectedImageUri);
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = sampleSize;
                        ourBitmap = BitmapFactory.decodeStream(input, null, options);
                        ourBitmap = Utils.getRotatedBitmap(ourBitmap, selectedImageUri);
                        cacheFileName = saveToFile(getCacheFilename(this), ourBitmap);
                    } finally {
                        // The finally block closes the stream even when decoding or saving throws.
                        input.close();
                    }
                } catch (IOException e) {
                    // An IOException only prints a stack trace; that slot is skipped and the other
                    // images still upload.
                    e.printStackTrace();
                }
                if (!cacheFileName.isEmpty()) {
                    // The key carries the slot index rather than a running count, so slots 0 and 2
                    // give "attach0" and "attach2" with no "attach1".
                    mFileMap.put("attach" + i, new File(cacheFileName));
                }
            }
        }
    }

    /**
     * Returns the given filename on success, or "" when compress reports failure or anything
     * throws. A null bitmap, for example, throws NullPointerException and is caught here.
     * Try-with-resources closes the stream in every case.
     */
    private String saveToFile(String filename, Bitmap bitmap) {

        try (FileOutputStream out = new FileOutputStream(filename)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                filename = "";
            }
            out.flush();

        } catch (Exception e) {
            filename = "";
        }

        return filename;
    }

    private String getCacheFilename(Context context) {
        // Builds a cache-directory path named after the current epoch milliseconds, for example
        // ".../cache/1700000000000.png".
        return context.getCacheDir().getAbsolutePath() + "/" + (new Date()).getTime() + ".png";
    }

    private void submit() {
        // The dialog is shown first because the image files are written on this thread before the
        // request is sent; one of the response callbacks hides it.
        showProgressDialog();
        reduceImageSizeAndCreateFile(mImageURIsMap);

        String name = nameText.getText().toString().trim();
        String emailId = emailText.getText().toString().trim();
        String details = detailText.getText().toString().trim();
        String isdCode = isdCodeText.getText().toString().trim();
        String mobileNo = mobileText.getText().toString().trim();

        // Uses the same stripping as prefillProfileData, so a number typed with its prefix isn't
        // sent with the prefix twice.
        if ((isdCode != null && !isdCode.equals("")) && !isdCode.equalsIgnoreCase("null")) {
            if (mobileNo.contains(isdCode)) {
                mobileNo = mobileNo.replace(isdCode, "");
            }
        }
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("email", emailId);
        parameterMap.put("name", name);
        // Example: code "+91" with typed "+919876543210" is stripped to "9876543210" and sent as
        // "+919876543210".
        parameterMap.put("mobile", isdCode + mobileNo);
        parameterMap.put("comment", details);
        parameterMap.put("source", "MNAPP_FEEDBACK");
        Map<String, HashMap<String, String>> metaDataMap = getMetaData();
        // serializeNulls keeps null entries as JSON null, and disableHtmlEscaping leaves
        // characters such as "<" and "=" unescaped in the metadata string.
        Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
        String json = gson.toJson(metaDataMap);
        parameterMap.put("metadata", json);
        UserManager postStreamManager = new UserManager(new UserParser(),
                this);
        // The tag "feedback_post" is the one onAPIResponse matches. mFileMap may be empty when no
        // image was attached or none could be saved.
        postStreamManager.doPostFeedback("feedback_post", parameterMap, mFileMap);
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        hideProgressDialog();
        // A null reply or a failed one goes to handleCommonErrors, even when appData is null. A
        // success with any other tag only hides the dialog.
        if (appData != null && appData.isSucceeded()) {
            switch (requestTag) {
                case "feedback_post":
                    showLongToast("Feedback posted successfully");
                    finish();

                    break;
            }
        } else {
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onAPIParsingException(final JSONException e, String requestTag) {
        // The dialog and toast work is posted with runOnUiThread, while the other two callbacks
        // touch the UI directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                showLongToast(e.toString());
                MLog.d("ApiParser", "onAPIParsingException message");
            }
        });
    }

    @Override
    public void onInternalServerError(String message, String requestTag) {
        // Shows the server's message, then hides the progress dialog.
        showLongToast(message);
        hideProgressDialog();
    }

    private Map<String, HashMap<String, String>> getMetaData() {
        // Serialized as {"userInfo":{...},"deviceInfo":{...},"appInfo":{...}}.
        Map<String, HashMap<String, String>> mobiledata = new HashMap<String, HashMap<String, String>>();
        HashMap<String, String> userDetailsMap = getUserDetail();
        HashMap<String, String> deviceDetails = getDeviceDetail();
        HashMap<String, String> appDetails = getAppDetail();
        mobiledata.put("userInfo", userDetailsMap);
        mobiledata.put("deviceInfo", deviceDetails);
        mobiledata.put("appInfo", appDetails);
        return mobiledata;

    }

    private HashMap<String, String> getUserDetail() {
        HashMap<String, String> userData = new HashMap<>();
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        // With no stored profile, both blocks are skipped and userInfo is serialized as {}. The ""
        // + concatenation turns a null field into the text "null".
        if (null != newProfileData) {
            userData.put("userId", "" + newProfileData.getUserId());
            userData.put("boardId", "" + newProfileData.getBoardId());
            userData.put("gradeId", "" + newProfileData.getGradeId());
            userData.put("courseId", "" + QuavodorApplication.getInstance().getCourseId());
        }

        // contact details
        if (null != newProfileData) {
            userData.put("email", "" + newProfileData.getEmail());
            userData.put("mobileNumber", "" + newProfileData.getMobileNumber());
            userData.put("userFirstName", "" + newProfileData.getFirstName());
            userData.put("userLastName", "" + newProfileData.getLastName());

        }
        return userData;
    }

    private HashMap<String, String> getDeviceDetail() {
        HashMap<String, String> deviceInfo = new HashMap<>();
        String manufacturer = Build.MANUFACTURER;
        // Concatenating with "" turns a null Build field into "null". The OS release string is
        // stored without that step.
        String brand = Build.BRAND + "";
        String product = Build.PRODUCT + "";
        String model = Build.MODEL + "";
        String androidOsVersion = Build.VERSION.RELEASE;
        String androidSdkVersion = Build.VERSION.SDK_INT + "";

        deviceInfo.put("manufacturer", "" + manufacturer);
        deviceInfo.put("brand", "" + brand);
        deviceInfo.put("product", "" + product);
        deviceInfo.put("model", "" + model);
        deviceInfo.put("androidOsVersion", androidOsVersion);
        deviceInfo.put("androidSdkVersion", androidSdkVersion);
        int connectionType = NetworkUtils.getConnectionType(this);
        // Connection type 0 maps to "WIFI", 1 to "MOBILE_DATA" and any other value to "NA".
        deviceInfo.put("netConnection", connectionType == 0 ? "WIFI" : connectionType == 1 ? "MOBILE_DATA" : "NA");
        deviceInfo.put("networkType", "" + NetworkUtils.getNetworkType(this));
        deviceInfo.put("carrier", "" + NetworkUtils.getCarrierName(this));
        // The three free-space entries are added only on API level 18 and above; on older devices
        // they are absent from the map.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            deviceInfo.put("Free space Built-In", AppUtils.convertBytesToHumanReadable(AppUtils.getFreeInternalMemory()));
            deviceInfo.put("Free space Removable", AppUtils.convertBytesToHumanReadable(AppUtils.getFreeExternalMemory()));
            deviceInfo.put("Free space System", AppUtils.convertBytesToHumanReadable(AppUtils.getFreeSystemMemory()));
        }
        return deviceInfo;
    }

    private HashMap<String, String> getAppDetail() {
        HashMap<String, String> appData = new HashMap<>();
        // Sends the version name, the package name as the app id, and the version code as a
        // string.
        appData.put("appVersion", AppUtils.getAppVersionName(this));
        appData.put("appId", this.getPackageName());
        appData.put("appVersionCode", "" + AppUtils.getAppVersionCode(this));
        return appData;
    }

}
