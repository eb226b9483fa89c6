/*
 * Lets the user compose a feed post from text plus attached images and PDFs, then hands it to
 * UploadService to send. The camera, gallery and PDF actions first pass permission checks, and the
 * grant callback picks the right picker from the request code and two flags. Picker results arrive
 * in onActivityResult, which appends a ModelImagePdf to the list shared with ImagePdfAdapter.
 * uploadData turns that list into index-keyed file and MIME maps and starts the service, and the
 * post button stays disabled until an UPLOAD_FEED broadcast re-enables it and, on success, clears
 * the draft. photoFile survives recreation because the camera writes into it while this activity
 * may be destroyed.
 */
package com.quavodor.modules.medtalk.controller.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applozic.mobicommons.file.FilePathFinder;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.RealPathUtil;
import com.quavodor.leonidas.Quavodor;
import com.quavodor.modules.medtalk.constants.MedTalkConstants;
import com.quavodor.modules.medtalk.controller.adapter.ImagePdfAdapter;
import com.quavodor.modules.medtalk.controller.service.UploadService;
import com.quavodor.modules.medtalk.model.data.ModelImagePdf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Method to show post of class : This class provide provision to post pdf,
 * image and text from camera and gallery in tiled layout.
 */
public class MedTalkActivity extends BaseActivity implements View.OnClickListener, BaseActivity.PermissionListener,
        ImagePdfAdapter.ImagePdfAdapterCallBack {

    private Toolbar toolbar;
    private ImageView ivPhoto, ivPdf;
    private EditText etText;
    /**
     * Attachments in the order they were picked; the same list object is given to imagePdfAdapter,
     * so index i here is adapter position i and upload key file[i].
     */
    private ArrayList<ModelImagePdf> imageUriList;
    private Button btnPost;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ImagePdfAdapter imagePdfAdapter;
    // Permissions for android 6.0
    private boolean isPermissionToAccessGallery;
    /**
     * Together with isPermissionToAccessGallery, this records which picker to open once request
     * code 0 is granted: the pdf flag wins, otherwise the gallery flag, otherwise the camera.
     */
    private boolean isPermissionToAccessPdf;
    /**
     * File the camera app writes the capture into; read back in the request code 23 branch and
     * kept in the saved instance state.
     */
    private File photoFile;
    /**
     * Camera/gallery chooser dialog, kept in a field so its button handlers can dismiss it.
     */
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target path, so a capture result delivered after the activity was
        // recreated can still find the file.
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }
        // initUI must run before initData, which uses etText, recyclerView and btnPost looked up
        // there.
        initUI();
        initData();
        registerBroadcast();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            // The key must match the one read back in onCreate.
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    private void initUI() {
        setContentView(R.layout.activity_med_talk);
        ivPhoto = findViewById(R.id.ivPhoto);
        ivPdf = findViewById(R.id.ivPdf);
        etText = findViewById(R.id.etText);
        btnPost = findViewById(R.id.btnPost);
        progressBar = findViewById(R.id.progressBar);
        recyclerView = findViewById(R.id.staggeredGridRecycleView);
        // Lays out the attachment previews as a single horizontal row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        setupToolbar();
    }

    private void initData() {
        etText.setHint(R.string.post_med_talk_hint);
        imageUriList = new ArrayList<>();
        // The adapter holds this activity as its callback for hideImageOption, hidePdfOption and
        // onOpenImageGallery.
        imagePdfAdapter = new ImagePdfAdapter(this, imageUriList, MedTalkActivity.this);
        recyclerView.setAdapter(imagePdfAdapter);
        btnPost.setOnClickListener(this);
    }

    /**
     * Listens for the "UPLOAD_FEED" action, whose status and error extras end the in-progress
     * state that uploadData sets.
     */
    private void registerBroadcast() {
        try {
            // Not exported, so only broadcasts from inside this app reach the receiver (the flag
            // exists from Android 13; androidx core 1.6 has no compat form of it).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(broadcastReceiver, new IntentFilter("UPLOAD_FEED"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(broadcastReceiver, new IntentFilter("UPLOAD_FEED"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception, such as the receiver never having been registered, is only logged.
     */
    private void unregisterBroadcast() {
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @description Method to set up component of toolbar
     */
    @Override
    public void setupToolbar() {
        toolbar = findViewById(R.id.ripple_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(getString(R.string.post_med_talk));
        toolbar.setTitleTextColor(Color.WHITE);
        // Navigation clicks share onClick with the post button.
        toolbar.setNavigationOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The only other source registered with this listener is the toolbar navigation, which
        // hides the keyboard and closes the screen.
        if (view.getId() == R.id.btnPost) {
            uploadData();
        } else {
            AppUtils.hideKeyboardOnLeavingScreen(this, etText);
            finish();
        }
    }

    @Override
    public void permissionGranted(int permissionReqCode) {
        // Code 0 is the storage request and code 1 the camera request. Example: openGallery sets
        // gallery true and pdf false, so a grant of 0 opens the gallery; checkStoragePermission
        // clears both flags, so a grant of 0 opens the camera.
        switch (permissionReqCode) {
            case 0:
                if (isPermissionToAccessPdf) {
                    onOpenPdfScreen();
                } else if (isPermissionToAccessGallery) {
                    onOpenImageGalleryScreen();
                } else {
                    onOpenCameraScreen();
                }
                break;
            case 1:
                // Camera permission granted; storage is still needed, so this either requests it
                // or, if it is already held, opens the camera.
                checkStoragePermission();
                break;
        }
    }

    @Override
    public void permissionDenied(int permissionReqCode) {
        // The same message is shown whichever request was denied.
        showPopupMessage("Please provide permission to post in feed", "Info", "OK");
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int permissionReqCode) {

    }

    public void openPdf(View view) {
        // Both flags are set true here, so a later grant of code 0 opens the PDF picker rather
        // than the gallery.
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            onOpenPdfScreen();
        else {
            isPermissionToAccessGallery = true;
            isPermissionToAccessPdf = true;
            requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0,
                    "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        }
    }

    public void onOpenPdfScreen() {
        AppUtils.hideKeyboardOnLeavingScreen(this, etText);
        try {
            Intent intent = new Intent();
            // The external storage root is passed as the data URI alongside the PDF MIME type for
            // the content chooser.
            String pdfStorage = Environment.getExternalStorageDirectory() + "/";
            intent.setAction(Intent.ACTION_GET_CONTENT);
            Uri myUri = Uri.parse(pdfStorage);
            intent.setDataAndType(myUri, "application/pdf");  //mime type here
            // Request code 24 selects the PDF branch of onActivityResult; any exception raised
            // while starting the chooser is swallowed silently.
            startActivityForResult(Intent.createChooser(intent, "Select Pdf"), 24);
        } catch (Exception ex) {

        }
    }

    /**
     * @param view View reference
     * @description Method to show dialog
     */
    public void showCameraGalleryDialog(View view) {
        AlertDialog.Builder dialog;
        LayoutInflater layoutInflater;
        dialog = new AlertDialog.Builder(this);
        // The content root serves only as the parent for layout params; attachToRoot false leaves
        // the view detached so the dialog can host it.
        ViewGroup viewGroup = findViewById(android.R.id.content);

        // Set view before showing this dialog
        layoutInflater = LayoutInflater.from(this);
        View customDialogView = layoutInflater.inflate(R.layout.dialog_camera_gallery, viewGroup, false);
        Button btnCamera, btnGallery;
        btnCamera = customDialogView.findViewById(R.id.camera);
        btnGallery = customDialogView.findViewById(R.id.gallery);
        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the permission flow or picker starts, so it does not
                // remain behind them.
                dismissCameraGalleryDialog();
                openCamera();
            }
        });
        btnGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissCameraGalleryDialog();
                openGallery();
            }
        });

        dialog.setView(customDialogView);
        alertDialog = dialog.create();
        // The transparent window background keeps the default dialog frame from showing around the
        // custom layout.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.show();
    }

    /**
     * @description Method to dismiss alert dialog
     */
    private void dismissCameraGalleryDialog() {
        // Does not dismiss while the activity is finishing.
        if (!isFinishing()) {
            if (alertDialog != null && alertDialog.isShowing())
                alertDialog.dismiss();
        }
    }

    /**
     * @description Method to check camera permission or open camera screen
     */
    private void openCamera() {
        // Camera permission is checked first, under code 1, and storage second, so a capture needs
        // both.
        if (checkPermission(Manifest.permission.CAMERA))
            checkStoragePermission();
        else
            requestPermission(this, Manifest.permission.CAMERA, 1,
                    "Allow app to access camera ?\nGo to permission setting");
    }

    /**
     * @description Method to check storage permission or open gallery screen
     */
    private void openGallery() {
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            onOpenImageGalleryScreen();
        else {
            isPermissionToAccessGallery = true;
            // Clears a pdf flag that an earlier openPdf call may have left true, so a grant of
            // code 0 opens the gallery.
            isPermissionToAccessPdf = false;
            requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0,
                    "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        }
    }

    private void checkStoragePermission() {
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            onOpenCameraScreen();
        } else {
            // Both flags false means a grant of code 0 opens the camera.
            isPermissionToAccessGallery = false;
            isPermissionToAccessPdf = false;
            requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0,
                    "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        }
    }

    /**
     * @description Open camera screen
     */
    private void onOpenCameraScreen() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Create a File reference for future access
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");

        photoFile = getPhotoFileUri(sdf.format(new Date()) + ".jpg");

        // wrap File object into a content provider
        // required for API >= 24
        Uri fileProvider = FileProvider.getUriForFile(this, getPackageName() + ".provider", photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileProvider);

        // As long as the result is not null, it's safe to use the intent.
        if (intent.resolveActivity(getPackageManager()) != null) {
            // Start the image capture intent to take photo
            startActivityForResult(intent, 23);
        }
    }

    public File getPhotoFileUri(String fileName) {
        // Get safe storage directory for photos
        // Use `getExternalFilesDir` on Context to access package-specific directories.
        // This way, we don't need to request external read/write runtime permissions.
        File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), MedTalkActivity.class.getSimpleName());

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Log.d(MedTalkActivity.class.getSimpleName(), "failed to create directory");
        }

        // Return the file target for the photo based on filename
        return new File(mediaStorageDir.getPath() + File.separator + fileName);
    }

    /**
     * @description Method to open gallery screen
     */
    private void onOpenImageGalleryScreen() {
        AppUtils.hideKeyboardOnLeavingScreen(this, etText);
        try {
            // Request code 22 selects the gallery branch of onActivityResult.
            final int PICK_IMAGE_REQUEST = 22;
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_REQUEST);
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 23:
                if (resultCode == RESULT_OK) {
                    // Builds a file URI from photoFile rather than reusing the FileProvider URI
                    // given to the camera; the display name is the text after the last slash, so a
                    // path ending /MedTalkActivity/x.jpg gives x.jpg.
                    Uri capturedImageUri = Uri.fromFile(new File(photoFile.getAbsolutePath()));
                    String imagePath = capturedImageUri.getPath();
                    String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length());
                    ModelImagePdf modelImagePdf = new ModelImagePdf();
                    modelImagePdf.setItemType(MedTalkConstants.ITEM_IMAGE);
                    modelImagePdf.setUri(capturedImageUri);
                    modelImagePdf.setFileName(imageName);
                    imageUriList.add(modelImagePdf);
                    imagePdfAdapter.notifyDataSetChanged();
                    imagePdfAdapter.onImageAdded();
                }
                break;
            case 22:
                if (resultCode == RESULT_OK) {
                    // The picked content URI is stored as-is; its name is the last path segment,
                    // so a path ending /media/123 gives 123.
                    Uri capturedImageUri = Uri.parse(data.getDataString());
                    String imagePath = capturedImageUri.getPath();
                    String imageName = imagePath.substring(imagePath.lastIndexOf("/") + 1, imagePath.length());
                    ModelImagePdf modelImagePdf = new ModelImagePdf();
                    modelImagePdf.setItemType(MedTalkConstants.ITEM_IMAGE);
                    modelImagePdf.setUri(capturedImageUri);
                    modelImagePdf.setFileName(imageName);
                    imageUriList.add(modelImagePdf);
                    imagePdfAdapter.notifyDataSetChanged();
                    imagePdfAdapter.onImageAdded();
                }
                break;
            case 24:
                // Accepts only a non-empty data string; pdfUri keeps the content URI for upload,
                // while the display name comes from the resolved file path.
                if (resultCode == Activity.RESULT_OK
                        && data.getDataString() != null
                        && !data.getDataString().isEmpty()) {

                    try {
                        Uri pdfUri = data.getData();
                        // A null or failing path resolution ends in the catch below, which shows
                        // the invalid-path toast and does not add the item.
                        String pdfpath = RealPathUtil.getInstance().getRealPath(this, data.getData());
                        String imageName = pdfpath.substring(pdfpath.lastIndexOf("/") + 1, pdfpath.length());

                        ModelImagePdf modelImagePdf = new ModelImagePdf();
                        modelImagePdf.setItemType(MedTalkConstants.ITEM_PDF);
                        modelImagePdf.setUri(pdfUri);
                        modelImagePdf.setFileName(imageName);
                        imageUriList.add(modelImagePdf);
                        imagePdfAdapter.notifyDataSetChanged();
                        imagePdfAdapter.onPdfAdded();
                    } catch (Exception e) {
                        e.printStackTrace();
                        showLongToast(getString(R.string.invalid_file_path));
                    }
                }
                break;
        }
    }

    @Override
    public void onOpenImageGallery() {
        openGallery();
    }

    @Override
    public void hideImageOption(boolean status) {
        // INVISIBLE rather than GONE keeps the icon's space, so neighbouring views do not shift.
        if (status)
            ivPhoto.setVisibility(View.INVISIBLE);
        else
            ivPhoto.setVisibility(View.VISIBLE);
    }

    @Override
    public void hidePdfOption(boolean status) {
        if (status)
            ivPdf.setVisibility(View.INVISIBLE);
        else
            ivPdf.setVisibility(View.VISIBLE);
    }

    /**
     * Builds three maps: files and MIME types are both keyed "file[i]" by list index, and the post
     * fields are in a separate map.
     */
    private void uploadData() {
        HashMap<String, String> postParams = new HashMap<>();
        HashMap<String, File> fileInputParams = new HashMap<>();
        HashMap<String, String> mimeMap = new HashMap<>();

        if (imageUriList != null && imageUriList.size() > 0) {
            for (int i = 0; i < imageUriList.size(); i++) {
                // An item whose path cannot be resolved is skipped, leaving a gap in the keys:
                // with three items and item 1 unresolved, fileInputParams holds file[0] and
                // file[2].
                String path = getPath(imageUriList.get(i).getUri());
                if (path != null) {
                    fileInputParams.put("file[" + i + "]", new File(path));
                }
            }
        }

        if (imageUriList != null && imageUriList.size() > 0) {
            for (int i = 0; i < imageUriList.size(); i++) {
                // Every item gets a MIME entry, and images are always declared image/jpeg whatever
                // their actual format.
                if (imageUriList.get(i).getItemType() == MedTalkConstants.ITEM_IMAGE)
                    mimeMap.put("file[" + i + "]", "image/jpeg");
                else
                    mimeMap.put("file[" + i + "]", "application/pdf");
            }
        }
        String message = etText.getText().toString().trim();
        // Refuses a post that has no attachments and empty trimmed text; text alone, or
        // attachments alone, is enough.
        if (imageUriList == null && message.isEmpty() || (imageUriList != null && imageUriList.size() == 0) && message.isEmpty()) {
            showLongToast(getString(R.string.write_story_or_select));
            return;
        }
        // mimeMap has an entry for every item, so a smaller file map means at least one path
        // failed to resolve, and the whole post is refused.
        if (fileInputParams.size() != mimeMap.size()) {
            showLongToast(getString(R.string.invalid_file_path));
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        // Removing the click listener blocks a second post until the broadcast receiver restores
        // it.
        btnPost.setOnClickListener(null);
        // A request token is built from the package name and a secret key on each upload.
        postParams.put("token", new Quavodor()
                .initAccessKey(getPackageName())
                .initSecretKey("YOUR_SECRET_KEY")
                .getToken());
        postParams.put("module", "userpost");
        postParams.put("thumbnails", "medium");
        startUploadService(postParams, mimeMap, fileInputParams, message);
    }

    //To get the path of the assets
    private String getPath(Uri uri) {
        try {
            // Asks FilePathFinder first; the document-id fallback runs only if that call throws.
            return FilePathFinder.getPath(this, uri);
        } catch (Exception e) {
            e.printStackTrace();
            final String id = DocumentsContract.getDocumentId(uri);
            if (!TextUtils.isEmpty(id)) {
                // A "raw:" id carries the path directly, so raw:/storage/x.pdf gives
                // /storage/x.pdf; "msf:" ids are resolved through RealPathUtil, and anything else
                // yields null, which uploadData treats as unresolved.
                if (id.startsWith("raw:")) {
                    return id.replaceFirst("raw:", "");
                }
                if (id.startsWith("msf:")) {
                    return RealPathUtil.getInstance().getRealPath(this, uri);
                }
            }
            return null;
        }
    }

    /**
     * @param postParams      post parameter map of string with token and module
     * @param mimeMap         key value pair of file mime types
     * @param fileInputParams key value pair of file images
     * @param status          text of feed
     * @description Method to start upload service
     */
    public void startUploadService(HashMap<String, String> postParams,
                                   HashMap<String, String> mimeMap,
                                   HashMap<String, File> fileInputParams,
                                   String status) {
        // While an upload is running, the new request is dropped, and the progress bar stays
        // visible until the next UPLOAD_FEED broadcast arrives.
        if (!UploadService.isRunning()) {
            Intent intent = new Intent(this, UploadService.class);
            // HashMap is Serializable, which lets the maps travel as intent extras.
            intent.putExtra("postParams", postParams);
            intent.putExtra("mimeMap", mimeMap);
            intent.putExtra("fileInputParams", fileInputParams);
            intent.putExtra("status", status);
            // From Android O a service started this way must call startForeground soon after it
            // starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        }
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast, success or failure, re-enables posting and hides the progress bar;
            // only "success" clears the draft, and other outcomes keep the attachments and text
            // and show the error if one was sent.
            String status = intent.getStringExtra("status");
            String error = intent.getStringExtra("error");
            btnPost.setOnClickListener(MedTalkActivity.this);
            progressBar.setVisibility(View.GONE);
            if (status != null && status.equals("success")) {
                showLongToast(getString(R.string.uploaded_successfully));
                imageUriList.clear();
                imagePdfAdapter.notifyDataSetChanged();
                imagePdfAdapter.onImageAdded();
                etText.setText("");
            } else if (error != null) {
                showLongToast(error);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBroadcast in onCreate.
        unregisterBroadcast();
    }
}
