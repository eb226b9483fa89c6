/*
 * Runs the compose screen for a post, collecting text and images and handing them to
 * PostRipplService. onCreate reads the intent flags and any preloaded image list, wires the views
 * and a three-column staggered grid backed by GridImageAdapter, then adds images shared from other
 * apps. Each time the screen resumes or a picker returns, openKeyboardOnPostToSchool either opens
 * the gallery or camera (driven by flags from the launching intent) or shows the keyboard. Camera
 * access first needs camera permission (request code 1) and then storage (code 0). createPost
 * starts the upload service, broadcasts SHOW_POST_LOADER and closes the screen.
 */
package com.quavodor.modules.school_talk.controller.activities;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.validator.FormValidatorBuilder;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.school_talk.controller.adapters.GridImageAdapter;
import com.quavodor.modules.school_talk.controller.service.PostRipplService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Acts as the grid adapter's callback for opening the gallery and hiding the picker icons, as an
 * API response listener, and as the target of the permission results.
 */
public class PostToSchool extends BaseActivity implements
        GridImageAdapter.GridImageAdapterCallBack, OnAPIResponseListener, BaseActivity.PermissionListener {
    private EditText etText;
    private ImageView ivCamera, ivPhoto, ivSend;
    private RecyclerView gridRecycleView;
    private ArrayList<Uri> imageUriList;
    private GridImageAdapter gridImageAdapter;
    /**
     * fromCustomCamera comes from the intent and makes the screen open the camera on its own; it
     * is also forwarded to the service as an extra, and onActivityResult clears it.
     */
    private boolean isSchoolTalk, fromCustomCamera = false;
    protected RecyclerView.LayoutManager mLayoutManager;
    private RelativeLayout imageSelectorContainer;
    /**
     * When true, the screen opens the gallery by itself on the first resume; onActivityResult
     * resets it so the picker is not launched again after it returns.
     */
    private boolean fromGalleryClickedOnDashboard = false;
    /**
     * Records which flow asked for storage permission: true means gallery, false means camera, as
     * read in permissionGranted.
     */
    private boolean isPermissionToAccessGallery = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        isSchoolTalk = getIntent().getBooleanExtra("isSchoolTalk", false);
        fromCustomCamera = getIntent().getBooleanExtra("FromCustomCamera", false);
        fromGalleryClickedOnDashboard = getIntent().getBooleanExtra("FromGalleryClickedOnDashboard", false);
        setContentView(R.layout.activity_post_to_school);
        // The extra is absent unless the caller passed images, so the null check below gives the
        // adapter an empty list instead.
        imageUriList = getIntent().getParcelableArrayListExtra("ImageArrayLists");
        if (imageUriList == null) {
            imageUriList = new ArrayList<Uri>();
        }
        imageSelectorContainer = (RelativeLayout) findViewById(R.id.imageSelectorContainer);
        etText = (EditText) findViewById(R.id.etText);
        // Answer uploads are image-only, so the text field is removed.
        if (getIntent().getBooleanExtra("uploadAnswers", false)) {
            etText.setVisibility(View.GONE);
        }
        etText.setHint("Say something rad!\n\n\n");
        etText.setHintTextColor(getResources().getColor(R.color.edit_text_hint_color));
        ivSend = (ImageView) findViewById(R.id.ivSend);
        ivSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createPost();
            }
        });
        ivCamera = (ImageView) findViewById(R.id.ivCamera);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        // This runs after the default hint is set, so school talk replaces it; school talk is
        // text-only, so both picker icons are removed.
        if (isSchoolTalk) {
            etText.setHint("Talk to your friends. Say something nice.\n\n\n");
            ivCamera.setVisibility(View.GONE);
            ivPhoto.setVisibility(View.GONE);
        }
        mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        gridRecycleView = (RecyclerView) findViewById(R.id.staggeredGridRecycleView);
        gridRecycleView.setLayoutManager(mLayoutManager);
        gridImageAdapter = new GridImageAdapter(PostToSchool.this, imageUriList, this);
        gridRecycleView.setAdapter(gridImageAdapter);
        setupToolbar();
        sendScreenView("Post to school");
        // Must run after the adapter is created, because shared images are added through
        // gridImageAdapter.
        handleShareIntent();
    }

    /**
     * Handle images shared to this screen from other apps.
     */
    private void handleShareIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Only a multi-item share with an image MIME type is handled; a single-item ACTION_SEND is
        // ignored.
        if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendMultipleImages(intent);
            }
        }
    }

    /**
     * Adds shared images in order and stops after index 3, so at most four are taken. Example: six
     * shared URIs add the first four, show the popup and drop the last two; exactly four add all
     * four with no popup; a null list adds nothing.
     */
    void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            for (int i = 0; i < imageUris.size(); i++){
                gridImageAdapter.addImageUri(imageUris.get(i));
            if (i == 3) {
                if (imageUris.size() > 4) {
                    showPopupMessage("Only 4 images are allowed ..." , "Oops!" , "Ok");
                }
                return;
            }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onActivityResult, which has already cleared the auto-open flags,
        // so after a picker returns only the keyboard is shown.
        openKeyboardOnPostToSchool();
    }

    @Override
    public void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.ripple_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The same uploadAnswers extra that hides the text field also picks the title.
        if (getIntent().getBooleanExtra("uploadAnswers", false)) {
            toolbar.setTitle("Upload Answers");
        } else {
            toolbar.setTitle("Post to school");
        }
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.hideKeyboardOnLeavingScreen(PostToSchool.this, etText);
                finish();
            }
        });
    }

    private void createPost() {
        AppUtils.hideKeyboardOnLeavingScreen(this, etText);
        // Without a connection nothing is sent and the screen stays open with a long toast.
        if (AppUtils.isInternetConnected(this)) {
            if (getIntent().getBooleanExtra("uploadAnswers", false)) {
                // Answer uploads need at least one image; the text may be empty.
                if (gridImageAdapter.getGridImagePaths().size() > 0) {
                    Intent intent = new Intent(PostToSchool.this, PostRipplService.class);
                    intent.setAction("com.quavodor.rippl.action.startforeground");
                    intent.putExtra("story", etText.getText().toString());
                    intent.putExtra("fromCustomCamera", fromCustomCamera);
                    intent.putExtra("uploadAnswers", getIntent().getBooleanExtra("uploadAnswers", false));
                    intent.putExtra("testId", getIntent().getStringExtra("testId"));
                    intent.putExtra("testUserId", getIntent().getIntExtra("testUserId",0));
                    intent.putParcelableArrayListExtra("ImageList", new ArrayList<>(gridImageAdapter.getGridImagePaths()));
                    this.startService(intent);
                    // The upload itself runs in the service; this broadcast lets other screens
                    // show a loader, and finish closes this screen at once.
                    this.sendBroadcast(new Intent("com.quavodor.school.SHOW_POST_LOADER"));
                    finish();
                } else {
                    showShortToast("No files selected.Please select files to upload");
                }
            } else if (isSchoolTalk) {

                // A school-talk post sends only the story text and the flag, with no images and no
                // blank-text check.
                Intent intent = new Intent(PostToSchool.this, PostRipplService.class);
                intent.setAction("com.quavodor.rippl.action.startforeground");
                intent.putExtra("story", etText.getText().toString());
                intent.putExtra("isSchoolTalk", true);
                this.startService(intent);
                this.sendBroadcast(new Intent("com.quavodor.school.SHOW_POST_LOADER"));
                finish();

            } else if (gridImageAdapter.getGridImagePaths().size() > 0
                    || FormValidatorBuilder.buildAppFormValidator(this).isNotBlank(this.etText, "Please write story")) {
                NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
                // A profile with no school (id 0 or no profile data) cannot post, so the user is
                // told to set a school first.
                if(newProfileData != null && newProfileData.getSchoolId() != 0) {
                    Intent intent = new Intent(PostToSchool.this, PostRipplService.class);
                    intent.setAction("com.quavodor.rippl.action.startforeground");
                    intent.putExtra("story", etText.getText().toString());
                    intent.putExtra("fromCustomCamera", fromCustomCamera);
                    intent.putExtra("uploadAnswers", getIntent().getBooleanExtra("uploadAnswers", false));
                    intent.putExtra("testId", getIntent().getStringExtra("testId"));
                    intent.putExtra("testUserId", getIntent().getIntExtra("testUserId",0));
                    intent.putParcelableArrayListExtra("ImageList", new ArrayList<>(gridImageAdapter.getGridImagePaths()));
                    this.startService(intent);
                    this.sendBroadcast(new Intent("com.quavodor.school.SHOW_POST_LOADER"));
                    finish();
                }else{
                    showShortToast("Please fill your school first");
                }
            }
        } else {
            showLongToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    /**
     * The view argument is not read, so callbacks and openKeyboardOnPostToSchool call this with
     * null. Missing storage permission sets the gallery flag so that a grant opens the picker.
     */
    public void openGallery(View view) {

        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            onOpenImageGalleryScreen();
        } else {
            isPermissionToAccessGallery = true;
            requestPermission(PostToSchool.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0, "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        }
    }

    /**
     * The camera needs both permissions; once camera access is granted, checkStoragePermission
     * checks storage in turn.
     */
    public void openCamera(View view) {
        if (checkPermission(Manifest.permission.CAMERA)) {
            checkStoragePermission();
        }else {
            requestPermission(PostToSchool.this, Manifest.permission.CAMERA, 1, "Allow app to access camera ?\nGo to permission setting");
        }
    }

    private void onOpenImageGalleryScreen() {
        AppUtils.hideKeyboardOnLeavingScreen(this, etText);
        try {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // The chosen image comes back in onActivityResult under request code 22; any exception
            // while launching the picker is caught, and the screen stays as it is.
            startActivityForResult(galleryIntent, 22);
        } catch (Exception e) {
        }
    }

    private void onOpenCameraScreen() {
        AppUtils.hideKeyboardOnLeavingScreen(this, etText);
        Intent cameraIntent = new Intent(PostToSchool.this, CustomizedCameraActivity.class);
        cameraIntent.putExtra("FromLastActivity", "PostToSchool");
        // The camera returns its images as the "ImageArrayLists" extra under request code 23.
        startActivityForResult(cameraIntent, 23);
    }

    private void checkStoragePermission() {
        if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            onOpenCameraScreen();
        }else {
            // Clearing the flag makes a later storage grant open the camera instead of the
            // gallery.
            isPermissionToAccessGallery = false;
            requestPermission(PostToSchool.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0, "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        }
    }

    @Override
    public void onOpenImageGallery() {
        openGallery(null);
    }

    @Override
    public void hideImagePickingOptions(boolean shouldHide) {
        if (shouldHide) {
            ivCamera.setVisibility(View.INVISIBLE);
            ivPhoto.setVisibility(View.INVISIBLE);
        } else {
            ivCamera.setVisibility(View.VISIBLE);
            ivPhoto.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Both flags are cleared before openKeyboardOnPostToSchool so that returning from a picker
        // shows the keyboard instead of launching the picker again.
        fromGalleryClickedOnDashboard = false;
        fromCustomCamera = false;
        openKeyboardOnPostToSchool();
        switch (requestCode) {

            case 22:

                if (resultCode == RESULT_OK) {
                    // The gallery picker returns one image URI in the result data.
                    Uri selectedImageUri = data.getData();
                    gridImageAdapter.addImageUri(selectedImageUri);
                }
                break;
            case 23:
                if (resultCode == RESULT_OK) {
                    ArrayList<Uri> list = data.getParcelableArrayListExtra("ImageArrayLists");
                    // Every image from the camera result is passed to the adapter in order.
                    for (int i = 0; i < list.size(); i++) {
                        gridImageAdapter.addImageUri(list.get(i));
                    }
                }
                break;
        }
    }

    private void openKeyboardOnPostToSchool() {

        // Focus is requested first so the keyboard, when shown, targets the text field; the
        // gallery takes priority over the camera if both flags are set.
        etText.requestFocus();
        if (fromGalleryClickedOnDashboard) {
            openGallery(null);
        } else if (fromCustomCamera){
            openCamera(null);
        } else {
            AppUtils.showKeyboard(this);
        }

    }

    /**
     * A successful response closes the screen; a null or failed one goes to the shared error
     * handling in BaseActivity.
     */
    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        hideProgressDialog();
        if (appData != null && appData.isSucceeded()) {
            finish();
        } else {
            handleCommonErrors(appData);
        }
    }

    @Override
    public void onInternalServerError(String message, String requestTag) {
        hideProgressDialog();
        showLongToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        // The progress dialog is hidden, and no message is shown for a parsing error.
        hideProgressDialog();
    }

    /**
     * Request code 0 is storage and is used by both the gallery and camera flows.
     * isPermissionToAccessGallery, set in openGallery and cleared in checkStoragePermission,
     * decides which screen opens once storage is granted.
     */
    @Override
    public void permissionGranted(int permissionReqCode) {
        switch (permissionReqCode){
            // storage permission
            case 0: {
                if (isPermissionToAccessGallery) {
                    onOpenImageGalleryScreen();
                }else {
                    onOpenCameraScreen();
                }
                break;
            }
            // camera permission
            case 1: {
                checkStoragePermission();
                break;
            }
        }
    }

    @Override
    public void permissionDenied(int permissionReqCode) {
        // A denial of either request shows the same popup and leaves the screen open.
        this.showPopupMessage("Please provide permission to post in feed", "Info", "OK");
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int permissionReqCode) {

    }
}
