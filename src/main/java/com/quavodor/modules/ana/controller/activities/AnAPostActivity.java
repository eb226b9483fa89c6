/*
 * Lets a user write a new question, or an answer to an existing one, as text, by speech, or with
 * one photo from the camera or gallery. Intent extras choose the mode in getIntentData, and the
 * isAnswer flag then steers every later branch. Submitting either posts straight away or first
 * uploads the photo, then continues from the upload response in onAPIResponse. A new question goes
 * through a similar-question search, an optional similar-questions screen and a subject/chapter
 * picker before askQuestion posts it; each of those steps returns through onActivityResult. The
 * attached photo is tracked by the preview ImageView's bitmap and by a temp file in app external
 * storage, and the upload sends that temp file.
 */
package com.quavodor.modules.ana.controller.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.android.volley.toolbox.NetworkImageView;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ImageEditActivitty;
import com.quavodor.application.controller.ImageViewerActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.leonidas.Quavodor;
import com.quavodor.modules.ana.controller.fragments.QuestionBottomSheetFragment;
import com.quavodor.modules.ana.model.data.AddAsnwerData;
import com.quavodor.modules.ana.model.data.AnAFilterData;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.manager.AnAManager;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.manager.ContentManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Permission callbacks use codes 0 (write storage), 1 (camera) and 2 (read storage). Every network
 * reply arrives in onAPIResponse and is told apart by its request tag.
 */
public class AnAPostActivity extends BaseActivity implements BaseActivity.PermissionListener,OnAPIResponseListener {

    private ImageView ivImage,ivDelete;
    private RelativeLayout attachedImageHolder;
    /**
     * Camera is 1 and gallery 2. Together with the speech, subject/chapter, similar-question and
     * image-editor codes, these are case labels in onActivityResult, so all of them must differ.
     */
    private final int REQUEST_CODE_FOR_CAMERA = 1;
    private final int REQUEST_CODE_FOR_GALLERY = REQUEST_CODE_FOR_CAMERA + 1;
    private final int REQ_CODE_SPEECH_INPUT = 2585;
    private EditText etAddQuesAns;
    private TextView tvQuestion ;
    private RelativeLayout que_image_container ;
    private NetworkImageView IvQues;
    private CardView cvAddQuestion;
    private TextView submit;
    /**
     * Set from the "is_answer" extra; false means question mode. It chooses the prompts, the
     * placeholder texts, the API called on submit and the branch taken after an upload.
     */
    private Boolean isAnswer = false;
    /**
     * Holds the uploaded image's remote URL (DOMAIN plus PATH from the upload response), not a
     * local path. It is null until an upload succeeds, and it is reset when the image is removed
     * or the editor discards it; askQuestion sends it as the question image.
     */
    private String imagePath = null;
    /**
     * Content Uri of the last gallery pick, compared with each new pick to refuse re-attaching the
     * same image; a camera capture resets it to null.
     */
    private Uri lastPickedUri = null;
    private String questionAskerId;
    private String questionId;
    private final int ASK_SUBJECT_CHAPTER_REQUEST_CODE = 1987;
    private final int SIMILAR_QUESTION_DISPLAY_REQ_CODE = 1988;
    private Toolbar toolbar;
    /**
     * In answer mode, the remote URL of the question's image, used by the full-screen viewer and
     * by the answer tracking event.
     */
    private String quesImagPath;
    /**
     * Subject/chapter selection returned by the picker. It is set before askQuestion runs and is
     * read by both question-tracking methods.
     */
    AnAFilterData anAFilterData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ana_post_activity);
        // initializeUi must run before getIntentData, because getIntentData sets the toolbar title
        // and the toolbar is only looked up in initToolbar at the end of initializeUi.
        initializeUi();
        getIntentData();
    }

  
    private void initializeUi() {
        que_image_container = (RelativeLayout) findViewById(R.id.que_image_container);
        ivImage = (ImageView) findViewById(R.id.iv_images);
        ivDelete = (ImageView) findViewById(R.id.ivDelete);
        attachedImageHolder = (RelativeLayout) findViewById(R.id.attachedImageHolder);
        submit = (TextView) findViewById(R.id.tv_submit);
        cvAddQuestion = (CardView) findViewById(R.id.cv_question);
        etAddQuesAns = (EditText) findViewById(R.id.et_add_answer);
        tvQuestion = (TextView) findViewById(R.id.tv_question);
        IvQues =  findViewById(R.id.iv_question);

        IvQues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only answer mode loads a question image, so in question mode the path stays null
                // and a tap does nothing.
                if(!TextUtils.isEmpty(quesImagPath)) {
                    Bundle bundle=new Bundle();
                    ArrayList<String> urls=new ArrayList<>();
                    urls.add(quesImagPath);
                    bundle.putStringArrayList("imageUrls",urls);
                    openActivity(ImageViewerActivity.class,bundle);
                }
            }
        });

        findViewById(R.id.tvVoice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceInput();
            }
        });


        findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Write storage is asked for first (code 0) and camera second (code 1).
                // permissionGranted carries the chain on, so the chooser opens only when both are
                // held.
                if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermission(AnAPostActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0, "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                } else if (!checkPermission(Manifest.permission.CAMERA)) {
                    requestPermission(AnAPostActivity.this, Manifest.permission.CAMERA, 1, "Allow app to access camera ?\nGo to permission setting");
                } else {
                    selectImage();
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submission is blocked only when both the trimmed text and the preview are empty.
                // An image with no text goes through, and submit() fills in placeholder text.
                if(TextUtils.isEmpty(etAddQuesAns.getText().toString().trim()) && !hasImage(ivImage)){
                    if(isAnswer){
                        showShortToast("Please write your answer to proceed");
                    }else{
                        showShortToast("Please ask your question to proceed");
                    }

                }else {
                    submit();
                }
            }
        });


        ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the preview bitmap is what makes hasImage false, so submit then takes
                // the text-only path; the temp file stays on disk.
                attachedImageHolder.setVisibility(View.GONE);
                ivImage.setImageBitmap(null);
                imagePath = null;
            }
        });

        initToolbar();
    }


    private File getTempFile() {
        // The file name is fixed, so each capture overwrites the last one, and the camera output,
        // the editor reload and the upload all use this same file.
        return new File(getExternalFilesDir(null), "image_edit.png");
    }
    private void submit(){
        CommonUtils.hideMyKeyboard(this);
        // Newlines become " <br/>" before sending, so "hi\nthere" is sent as "hi <br/>there".
        String textMessage = etAddQuesAns.getText().toString().trim().replaceAll("\n", " <br/>");

        if (NetworkUtils.isConnected(this)) {
            if (hasImage(ivImage)) {
                Map<String, File> imageParam = new HashMap<>();
                imageParam.put("image[0]", new File(getTempFile().getPath()));
                // With an image attached and no text, a placeholder stops the length check below
                // from rejecting the post: "Please find this answer" for answers, "Solve this" for
                // questions.
                if (isAnswer && TextUtils.isEmpty(textMessage)) {
                    textMessage = "Please find this answer";
                }else if(!isAnswer && TextUtils.isEmpty(textMessage)){
                    textMessage = "Solve this";
                }
            }

            // For example, the text "a" with no image has length 1, so a toast is shown and
            // nothing is sent. The progress dialog is only shown after this check passes.
            if (TextUtils.isEmpty(textMessage) || textMessage.length() < 2) {
                if (isAnswer)
                    showLongToast("Your answer should contain atleast 2 characters");
                else showLongToast("Your question should contain atleast 2 characters");
                return;
            }

            showProgressDialog();
            // Text-only answers are posted at once with an empty image URL. Text-only questions
            // are first sent as a search (offset 0, 5 results, mode "ASK"). Its reply comes back
            // as ASKANSWER_ASK_QUESTION_TAG and decides whether similar questions are shown.
            if (!hasImage(ivImage)) {
                if (isAnswer) {
                    new AskAnswerManager(new AskAnswerParser(), this).addUserAnswer("ASKANSWER_ADD_USER_ANSWER_TAG", Integer.parseInt(questionId), textMessage, "");
                } else {
                    new AskAnswerManager(new AskAnswerParser(), this).searchAskAnswer("ASKANSWER_ASK_QUESTION_TAG", 0, 5, textMessage, "","ASK",true);
                }
            }else {
                // With an image, the temp file is uploaded first, using a token built from the
                // package name. The question or answer itself is posted in onAPIResponse under
                // ANA_UPLOAD_IMAGE, once the image URL is known.
                String packageName = this.getPackageName();
                String token = new Quavodor().
                        initAccessKey(packageName).
                        initSecretKey("YOUR_SECRET_KEY").
                        getToken();
                new AskAnswerManager(new AskAnswerParser(), this).uploadFile("ANA_UPLOAD_IMAGE", token,getTempFile().getPath());
            }
        }else{
            CommonUtils.showToast(this, "No Internet Access! Please check your network settings and try again.");
        }
    }

    private void openCamera(){
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // getUriForFile needs a FileProvider registered under the package name plus ".provider".
        // The Uri points at the temp file, so the capture lands where the result handler reads it.
        Uri uriForFile = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", getTempFile());
        List<ResolveInfo> resInfoList = getPackageManager()
                .queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Every app that can handle the capture intent gets read and write access to the Uri,
        // because the camera app writes the photo straight into the file named in EXTRA_OUTPUT.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            this.grantUriPermission(packageName,uriForFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
        // The result arrives as REQUEST_CODE_FOR_CAMERA. The photo is then decoded from the temp
        // file, not from the returned intent.
        startActivityForResult(cameraIntent, REQUEST_CODE_FOR_CAMERA);
    }

    private void getIntentData(){
        // Question mode is set up first as the default; answer-mode extras then override the hint,
        // the title and the question card.
        cvAddQuestion.setVisibility(View.GONE);
        etAddQuesAns.setHint("Write your question here or Tap on the camera icon to upload image of your question");
        toolbar.setTitle("Ask Question");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isAnswer = bundle.getBoolean("is_answer");
            if (isAnswer) {
                questionId = bundle.getString("questionId_addanswer");
                questionAskerId = bundle.getString("QUES_OWNER_ID");
                final String question = bundle.getString("question_data");
                // Here the question image is a remote URL, loaded through the application's shared
                // Volley image loader; without the key the image area is hidden.
                if(bundle.containsKey("ques_img_uri")){
                    que_image_container.setVisibility(View.VISIBLE);
                    quesImagPath=bundle.getString("ques_img_uri");
                    IvQues.setImageUrl(quesImagPath, QuavodorApplication.getInstance().getImageLoader());
                }else que_image_container.setVisibility(View.GONE);
                // The question arrives as HTML and is shown as plain text with its first letter
                // capitalised. Tapping it opens the full text in a bottom sheet.
                tvQuestion.setText(AppUtils.makeFirstCharCapital(Html.fromHtml(question).toString()));
                cvAddQuestion.setVisibility(View.VISIBLE);
                etAddQuesAns.setHint("Write your answer here or Tap on the camera icon to upload image of your answer");
                toolbar.setTitle("Your Answer");
               tvQuestion.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       openDetailQuestionInBottomSheet(question);
                   }
               });

               // The "openCamera" extra skips the camera/gallery chooser: once both permissions
               // are held the camera opens directly. permissionGranted reads the same extra so it
               // can resume here after a grant.
               if(bundle.getBoolean("openCamera",false)){
                   if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                       requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 0, "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                   }else if(!checkPermission(Manifest.permission.CAMERA)){
                       requestPermission(this, Manifest.permission.CAMERA, 1, "Allow app to access camera ?\nGo to permission setting");
                   }else {
                       openCamera();
                   }
               }
            }else {
                // In question mode, prefilled text is placed with the cursor at its end so the
                // user can keep typing.
                if(bundle.containsKey("question_data")){
                    String questionString = bundle.getString("question_data");
                    if(!TextUtils.isEmpty(questionString)) {
                        etAddQuesAns.setText(questionString);
                        etAddQuesAns.setSelection(questionString.length());
                    }
                }

                if(bundle.containsKey("ques_img_uri")){
                    String questionImageUri = bundle.getString("ques_img_uri");
                    if(!TextUtils.isEmpty(questionImageUri)) {
                        AppUtils.hideKeyboardOnLoadingScreen(this);
                        // In question mode the ques_img_uri extra is a local file path decoded
                        // straight into the preview, unlike answer mode, where it is a URL.
                        Bitmap bitmap = BitmapFactory.decodeFile(questionImageUri);
                        ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ivImage.setImageBitmap(null);
                        ivImage.setImageBitmap(bitmap);
                        attachedImageHolder.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void openDetailQuestionInBottomSheet(String question) {
        QuestionBottomSheetFragment fragment = QuestionBottomSheetFragment.newInstance(question);
        fragment.show(getSupportFragmentManager(), "bottomSheetDialog");
    }
    public void initToolbar() {
        // The close icon finishes the activity without a result. The blank title is replaced later
        // by getIntentData.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.cross);
        toolbar.setTitle(" ");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnAPostActivity.this.finish();
            }
        });
    }

    /*
    This listener events implementation is here
     */
    @Override
    public void permissionGranted(int permissionReqCode) {
        // Resumes the permission chain started by the camera button or the openCamera extra. Code
        // 0 (write storage) goes on to request the camera if it is still missing. Codes 0 and 1
        // then open either the camera directly, when the intent asked for it, or the
        // camera/gallery chooser. Code 2, which loadImageGallery uses for read access, has no case
        // here.
        Bundle bundle = getIntent().getExtras();
        switch (permissionReqCode) {
            case 0:
                /*
                Runtime permission is granted and now checking for the camera permission
                 */
                if (!checkPermission(Manifest.permission.CAMERA)) {
                    requestPermission(this, Manifest.permission.CAMERA, 1, "Allow app to access camera ?\nGo to permission setting");
                } else {
                    if(bundle != null && bundle.getBoolean("openCamera",false)){
                        openCamera();
                    }else {
                        selectImage();
                    }
                }
                break;

            case 1:
                if(bundle != null && bundle.getBoolean("openCamera",false)){
                    openCamera();
                }else {
                    selectImage();
                }
                break;
        }
    }

    @Override
    public void permissionDenied(int permissionReqCode) {
        // A denial only shows a toast naming the missing permission; nothing is retried. Codes 0
        // and 2 share the storage message.
        switch (permissionReqCode) {
            case 0:
                showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                break;
            case 1:
                showShortToast("Allow app to access camera ?\nGo to permission setting");
                break;
            case 2:
                showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                break;

        }
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int permissionReqCode) {
        // Shows the same messages as a plain denial; the text points the user to the settings
        // screen, since the system will not ask again.
        switch (permissionReqCode) {
            case 0:
                showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                break;
            case 1:
                showShortToast("Allow app to access camera ?\nGo to permission setting");
                break;
            case 2:
                showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                break;

        }
    }


    /**
     * Showing google speech input dialog
     */
    private void startVoiceInput() {


        // Requests free-form recognition in the device's default language tag, with a prompt
        // chosen by mode; the text comes back as REQ_CODE_SPEECH_INPUT.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        if(isAnswer){
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak your answer ...");
        }else {
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Ask your question ...");
        }

        // When no app can handle recognition, startActivityForResult throws
        // ActivityNotFoundException, and a toast is shown instead of a crash.
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (ActivityNotFoundException a) {
            showLongToast("Voice recognition isn't working");
        }
    }

    /**
     * Receiving camera, gallery, image edit, speech input and follow-up screen results
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The whole switch sits in one try block, so any exception in a branch, such as a missing
        // extra, an unknown cursor column or a failed cast, ends in a toast with its message
        // rather than a crash.
        try{
            switch (requestCode) {
                case REQUEST_CODE_FOR_CAMERA:
                    if (resultCode == Activity.RESULT_OK) {

                        // Reset here so the gallery duplicate check below does not refuse a pick
                        // made after a capture.
                        lastPickedUri = null;
                        Bitmap bitmap = BitmapFactory.decodeFile(getTempFile().getPath());
                        ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ivImage.setImageBitmap(null);
                        ivImage.setImageBitmap(bitmap);
                        attachedImageHolder.setVisibility(View.VISIBLE);
                        // Every capture goes through the editor, whose result arrives as request
                        // REQUEST_EDIT_IMAGE.
                        showImageEditDialog(getTempFile().getAbsolutePath());

                    }
                    break;
                case REQUEST_CODE_FOR_GALLERY:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String filePath = getRealPathFromURI(uri);
                            // A pick whose file path cannot be resolved is dropped without a
                            // message.
                            if (filePath == null) return;

                            // The extension check ignores case: "photo.JPG" is accepted.
                            String lowerPath = filePath.toLowerCase(Locale.ROOT);
                            if (!lowerPath.endsWith(".jpg") && !lowerPath.endsWith(".jpeg") && !lowerPath.endsWith(".png")) {
                                Toast.makeText(this, "Only jpg, jpeg, png are allowed", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // A repeat pick is refused only while a preview is shown. After the
                            // delete button clears the preview, the same image can be picked
                            // again.
                            if (hasImage(ivImage) && uri.equals(lastPickedUri)) {
                                Toast.makeText(this, "Please select a different image other than the one already attached", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // The picked file is previewed and then handed to the editor by its
                            // own path.
                            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                            ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            ivImage.setImageBitmap(bitmap);
                            ivImage.setVisibility(View.VISIBLE);
                            lastPickedUri = uri;
                            showImageEditDialog(filePath);
                        }
                    }
                    break;
                // REQUEST_EDIT_IMAGE is the request code showImageEditDialog uses. "Result" true
                // reloads the preview from the temp file; false clears the bitmap and any uploaded
                // URL.
                case ImageEditActivitty.REQUEST_EDIT_IMAGE:
                    if (resultCode == Activity.RESULT_OK && data != null) {
                        boolean result = data.getBooleanExtra("Result", false);
                        if (result) {
                            Bitmap bitmap = BitmapFactory.decodeFile(getTempFile().getPath());
                            ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            ivImage.setImageBitmap(null);
                            ivImage.setImageBitmap(bitmap);
                            attachedImageHolder.setVisibility(View.VISIBLE);
                        } else {
                            ivImage.setImageBitmap(null);
                            imagePath = null;
                        }
                    } else if (resultCode == 404) {
                        Exception ex = (Exception) data.getSerializableExtra("SizeError");
                        showLongToast(ex.getMessage());
                    }
                    break;
                case REQ_CODE_SPEECH_INPUT: {
                    if (resultCode == RESULT_OK && data != null) {
                        ArrayList<String> result = data
                                .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                        if (result != null && !result.isEmpty()) {
                            // The first entry of EXTRA_RESULTS is the recogniser's best match. It
                            // replaces the whole text, and the cursor goes to the end.
                            etAddQuesAns.setText(result.get(0));
                            etAddQuesAns.setSelection(result.get(0).length());
                        }
                    }
                    break;
                }
                case ASK_SUBJECT_CHAPTER_REQUEST_CODE:{

                    // The selection is kept in a field because
                    // askQuestion's event tracking and the business event payload both read it
                    // later.
                    if (resultCode == Activity.RESULT_OK) {
                        // The picker returns batch, subject, chapter and textbook ids. askQuestion
                        // posts with them, then an "Asked Question " event is tracked with the
                        // profile's grade.
                        anAFilterData=data.getParcelableExtra("anAFilterData");
                        askQuestion(anAFilterData.getSectedBatchId(),anAFilterData.getSelectedSubjectId(),anAFilterData.getSelectedChapterId(),anAFilterData.getSelectedTextBookId());

                        Map<String, Object> eventAttributes = new HashMap<String, Object>();
                        eventAttributes.put("Grade_Id", QuavodorApplication.getInstance().getNewProfileData().getGradeId());
                        eventAttributes.put("SubjectId", anAFilterData.getSelectedSubjectId());
                        eventAttributes.put("Chapter", anAFilterData.getSelectedChapterId());
                        AppUtils.trackWebEngageEvent("Asked Question ", eventAttributes);


                    }
                    break;
                }
                case SIMILAR_QUESTION_DISPLAY_REQ_CODE:{

                    if (resultCode == Activity.RESULT_OK) {

                      // An OK result from the similar-questions screen continues to the
                      // subject/chapter picker; any other result leaves this screen as it is.
                      askForSubjectAndChapterForQuestion();


                    }
                    break;
                }

            }
        }catch (Exception e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    private void showImageEditDialog(String imagepath){
        Bundle bundle = new Bundle();
        bundle.putString("imagePath",imagepath);
        // The editor's result comes back as ImageEditActivitty.REQUEST_EDIT_IMAGE and is handled
        // in onActivityResult.
        openActivityForResult(ImageEditActivitty.class, bundle, ImageEditActivitty.REQUEST_EDIT_IMAGE);
    }
    public void loadImageGallery() {
        // Read-storage permission is requested with code 2 when missing; otherwise the system
        // picker opens, and its result comes back as REQUEST_CODE_FOR_GALLERY.
        CommonUtils.hideKeyBoard(etAddQuesAns, this);
        if (!checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, 2, "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        } else {
            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(pickPhoto, REQUEST_CODE_FOR_GALLERY);
        }
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // The progress dialog is dismissed for every reply; a null or unsuccessful reply does
        // nothing more.
        hideProgressDialog();
        if(appData != null) {
            if (appData.isSucceeded()) {
                switch (requestTag) {


                    // The server's message is shown whatever the status. On a true status, the
                    // caller gets RESULT_OK with the original intent, an answer event is tracked
                    // and the screen closes.
                    case "ASKANSWER_ADD_USER_ANSWER_TAG":
                        AskandAnswerInitData askandAnswerInitData= (AskandAnswerInitData) appData;
                        showLongToast(askandAnswerInitData.getMessage());
                        if(askandAnswerInitData.isStatus()){
                            setResult(Activity.RESULT_OK, getIntent());
                            trackAnswerEventInWE();
                            finish();
                            CommonUtils.hideMyKeyboard(AnAPostActivity.this);
                        }
                        break;
                    // This is the last step of the question flow started by askQuestion. On
                    // success, a business event is built from the response before closing; on
                    // failure the server message is shown and the user stays to try again.
                    case "ANA_ASK_QUESTION": {
                        AddAsnwerData data = (AddAsnwerData) appData;
                        if (data.isStatus()){
                            trackBusinessEvent(data);
                            showLongToast(data.getMessage());
                            finish();
                        }else{
                            showLongToast(data.getMessage());
                        }

                        break;
                    }

                    case "ANA_UPLOAD_IMAGE": {
                        HashMap<String, String> imageUploadResponse = (HashMap<String, String>) appData.getData();

                        // The upload reply map supplies DOMAIN and PATH, which are joined into the
                        // image URL; DOMAIN "d/" and PATH "p.png" give "d/p.png".
                        imagePath = imageUploadResponse.get("DOMAIN") + imageUploadResponse.get("PATH");
                        // Text is re-read from the field here, so the image-only answer
                        // placeholder is applied again.
                        String textMessage = etAddQuesAns.getText().toString().trim().replaceAll("\n", " <br/>");
                        if (isAnswer && TextUtils.isEmpty(textMessage)) {
                            textMessage = "Please find this answer";
                        }
                        // These are the same branches as the text-only path in submit, now with
                        // the image URL. Answers post directly; questions go through the
                        // similar-question search, where an empty text is sent as is and "Solve
                        // this" is only added later in askQuestion.
                        if (isAnswer) {
                            new AskAnswerManager(new AskAnswerParser(), this).addUserAnswer("ASKANSWER_ADD_USER_ANSWER_TAG", Integer.parseInt(questionId), textMessage,imagePath);
                        } else {
                            new AskAnswerManager(new AskAnswerParser(), this).searchAskAnswer("ASKANSWER_ASK_QUESTION_TAG", 0, 5, textMessage, imagePath,"ASK",true);
                        }

                        break;
                    }
                    case "ASKANSWER_ASK_QUESTION_TAG":
                        AddAsnwerData addAsnwerData =(AddAsnwerData) appData;
                        AskandAnswerInitData askandAnswer=addAsnwerData.getAskandAnswerInitData();
                        // A non-empty list of matches opens the similar-questions screen. A
                        // missing result or an empty list goes straight to the subject/chapter
                        // picker.
                        if(askandAnswer!=null &&!askandAnswer.getQuestionList().isEmpty()) {
                            gotoSimilarQuestionActivity(askandAnswer);
                        }else {
                            askForSubjectAndChapterForQuestion();
                        }

                        break;
                }
            }
        }
    }

    private void trackBusinessEvent(AddAsnwerData addAsnwerData){
        // Sends "AnA_question_asked" with the payload built below from the ask-question response.
        AppUtils.trackWebEngageBusinessEvent("AnA_question_asked", getBusinessEventJsonData(addAsnwerData));
    }
    /**
     * Builds the payload from three sources: the question JSON string in the response, the user's
     * profile and the names in anAFilterData. Each group is skipped when its source is null, so a
     * JSON parse failure only drops the question fields.
     */
    private JSONObject getBusinessEventJsonData(AddAsnwerData addAsnwerData){
        JSONObject jsonObject = new JSONObject();
        JSONObject questionJsonObject = null;
        try {
            questionJsonObject = new JSONObject(addAsnwerData.getAskQuestionJsonString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        try {
            if(questionJsonObject!=null){
                // optInt and optString fall back to 0 and "" for missing keys, so an absent
                // questionId is sent as 0.
                jsonObject.put("QuestionId",questionJsonObject.optInt("questionId"));
                jsonObject.put("QuestionText",""+questionJsonObject.optString("keywords"));
                jsonObject.put("Grade",questionJsonObject.optInt("gradeId"));
                jsonObject.put("SubjectId",questionJsonObject.optInt("subjectId"));
                jsonObject.put("ChapterId",questionJsonObject.optInt("chapterId"));
            }
            if(newProfileData!=null){
                // A school id of 0 is left out, as is a school name that is empty or is the
                // literal text "null".
                if(newProfileData.getSchoolId()!=0) {
                    jsonObject.put("SchoolId", newProfileData.getSchoolId());
                }
                if(!TextUtils.isEmpty(newProfileData.getSchoolName()) && !newProfileData.getSchoolName().equalsIgnoreCase("null")) {
                    jsonObject.put("SchoolName", "" + newProfileData.getSchoolName());
                }
                jsonObject.put("AskedBy", newProfileData.getUserId());
            }
            if(anAFilterData!=null){
                // The "" + concatenation turns a null name into the text "null" instead of leaving
                // the key out.
                jsonObject.put("SubjectName", ""+anAFilterData.getSubjectName());
                jsonObject.put("ChapterName",""+anAFilterData.getChapterName());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return jsonObject;
    }

    private void trackAnswerEventInWE(){

        // Builds the "Answered Question" event from values filled in by getIntentData: the
        // question id, the asker id, the displayed question text and the question image URL.
        Map<String, Object> eventAttributes = new HashMap<String, Object>();
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if (newProfileData != null) {
            eventAttributes.put("Grade_Id", newProfileData.getGradeId());
        }
        eventAttributes.put("Question ID",questionId);
        if(!TextUtils.isEmpty(questionAskerId)){
            eventAttributes.put("AskerUserId",questionAskerId);
        }
        if(!TextUtils.isEmpty(tvQuestion.getText().toString().trim())){
            // Long texts are cut to 98 characters: a 150-character question sends its first 98,
            // while one of exactly 99 is sent whole after trimming.
            if(tvQuestion.getText().toString().length()>99){
                eventAttributes.put("Question Text",tvQuestion.getText().toString().substring(0,98));
            }else {
                eventAttributes.put("Question Text",tvQuestion.getText().toString().trim());
            }

        }
        if(!TextUtils.isEmpty(quesImagPath)){
            eventAttributes.put("ImageURL",quesImagPath);
        }
        AppUtils.trackWebEngageEvent("Answered Question", eventAttributes);
    }


    private void gotoSimilarQuestionActivity(AskandAnswerInitData askandAnswerInitData){
        Bundle bundle=new Bundle();
        // The similar questions reach the next screen through the application object, not the
        // bundle, which stays empty.
        QuavodorApplication.getInstance().setAskandAnswerInitData(askandAnswerInitData);
        String textMessage = etAddQuesAns.getText().toString().trim().replaceAll("\n", " <br/>");
        openActivityForResult(AnASimilarQuestionsActivity.class, bundle, SIMILAR_QUESTION_DISPLAY_REQ_CODE);

    }

    @Override
    public void onInternalServerError(String errorMessage, String requestTag) {
        // Server errors and parse failures show the message and dismiss the progress dialog; the
        // screen and its input stay as they were.
        showLongToast(errorMessage);
        hideProgressDialog();
    }


    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        showLongToast(e.getMessage());
        hideProgressDialog();
    }


    private void askForSubjectAndChapterForQuestion(){
        // Opens the picker with no extras. Its result comes back as
        // ASK_SUBJECT_CHAPTER_REQUEST_CODE and carries anAFilterData.
        openActivityForResult(AnaSubjectChapterActivity.class,null, ASK_SUBJECT_CHAPTER_REQUEST_CODE);
    }


    private void askQuestion(int sectedBatchId,int selectedSubjectId,int selectedChapterId,int textbookId) {
        showProgressDialog();
        // Board 1 and grade 10 are used only when no profile is loaded.
        int  boardId=1,gradeId=10;
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if(newProfileData!=null) {
            boardId =newProfileData.getBoardId();
            gradeId=newProfileData.getGradeId();
        }
        String textMessage = etAddQuesAns.getText().toString().trim().replaceAll("\n", " <br/>");
        // An image-only question is sent as "Solve this". This also covers the upload path, where
        // the search text was left empty.
        if(hasImage(ivImage) && TextUtils.isEmpty(textMessage)){
            textMessage = "Solve this";
        }
        // imagePath is the uploaded URL, or null for a text-only question; the textbook id is
        // passed before the chapter id. The tracking call after it fires as soon as the request is
        // queued, before any reply.
        new AnAManager(new AskAnswerParser(), this).askQuestion("ANA_ASK_QUESTION", textMessage, imagePath, boardId, gradeId, selectedSubjectId,textbookId,selectedChapterId,"forceAsk",sectedBatchId,null);
        trackWebEngageEvent();
    }

    private boolean hasImage(@NonNull ImageView view) {
        // ImageView.setImageBitmap(null) can leave a BitmapDrawable that holds no bitmap. Such a
        // drawable counts as no image here, so a cleared preview reads as empty; a drawable of any
        // other type counts as an image.
        Drawable drawable = view.getDrawable();
        boolean hasImage = (drawable != null);

        if (hasImage && (drawable instanceof BitmapDrawable)) {
            hasImage = ((BitmapDrawable)drawable).getBitmap() != null;
        }

        return hasImage;
    }

    private void selectImage() {
        // The tapped label is compared with these literal strings, so renaming an item means
        // changing both places. Cancel only dismisses the dialog.
        final CharSequence[] items = {"USE CAMERA", "PICK FROM GALLERY"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("UPLOAD IMAGE");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("USE CAMERA")) {
                    openCamera();
                } else if (items[item].equals("PICK FROM GALLERY")) {
                    loadImageGallery();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private String getRealPathFromURI(Uri contentURI) {
        // With no cursor, the Uri's own path is returned. Otherwise the DATA column of the first
        // row is read and the cursor is closed in finally. If that column is absent, the error
        // reaches onActivityResult's catch and is shown as a toast.
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        String result;
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                result = cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }
        return result;
    }

    public Uri getImageUri(ImageView imageView) {
        Uri uri = null;
        try {
            // Writes the current drawable as a quality-100 JPEG into the app's private files
            // directory under a random "Image<n>.jpeg" name and returns a file Uri for it. Any
            // failure, such as a drawable that is not a BitmapDrawable, returns null.
            Bitmap bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
            File file = new File(this.getFilesDir(), "Image" + new Random().nextInt() + ".jpeg");
            FileOutputStream out = this.openFileOutput(file.getName(), Context.MODE_PRIVATE);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            //get path of a file
            String filePath = file.getAbsolutePath();
            File tempFile = new File(filePath);
            uri = Uri.fromFile(tempFile);
        } catch (Exception ex) {
        }

        return uri;
    }

    private void trackWebEngageEvent(){
        // With no profile, nothing is tracked. Every attribute is added only when it is non-empty.
        // anAFilterData is read without a check; askQuestion, the only caller, runs after
        // onActivityResult has set it.
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if(newProfileData==null){
            return;
        }

        Map<String, Object> eventAttributes = new HashMap<String, Object>();

        if(!TextUtils.isEmpty(newProfileData.getStreamName())){
            eventAttributes.put("stream_name", newProfileData.getStreamName());
        }

        if(!TextUtils.isEmpty(newProfileData.getGradeName())){
            eventAttributes.put("class_name", newProfileData.getGradeName());
        }

        ContentManager contentManager = new ContentManager();
        // The course name comes from the content manager's current course and is left out when
        // there is none.
        CourseData courseData = contentManager.getCurrentCourseData();
        if (courseData != null) {
            if(!TextUtils.isEmpty(courseData.getName())){
                eventAttributes.put("course", courseData.getName());
            }
        }
        String chapName=anAFilterData.getChapterName();
        if(!TextUtils.isEmpty(chapName)) {

            eventAttributes.put("chapter_name", chapName);
        }
        String subjectName=anAFilterData.getSubjectName();
        if(!TextUtils.isEmpty(subjectName)) {

            eventAttributes.put("subject", subjectName);
        }
        AppUtils.trackWebEngageEvent("Question_asked", eventAttributes);
    }
}
