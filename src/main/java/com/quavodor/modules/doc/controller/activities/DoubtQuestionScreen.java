/*
 * Lets the user ask a question as typed text, voice or a photo, then passes it through a
 * similar-question search and a subject and chapter pick before posting it to an expert. On first
 * creation it asks for storage and then camera permission and opens an OCR camera screen. A camera
 * photo is read back from a fixed temp file and sent through an image editor, while a gallery
 * choice goes to the system picker first. Submitting runs a search whose reply opens either a
 * similar-questions screen or the subject and chapter filter, and a confirmed filter result posts
 * the question. The ImageView's drawable acts as the shared "image attached" flag, and the temp
 * file, scanned text and chosen default text carry state between these steps.
 */
package com.quavodor.modules.doc.controller.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ImageEditActivitty;
import com.quavodor.application.fcm_push.PushNotificationManager;
import com.quavodor.application.fcm_push.PushNotificationParser;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.controller.activities.AnASimilarQuestionsActivity;
import com.quavodor.modules.ana.model.data.AddAsnwerData;
import com.quavodor.modules.ana.model.data.AnAFilterData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.android_vision.Ocr.OCrCustomCameraActivity;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.doc.model.manager.DocManager;
import com.quavodor.modules.doc.model.parser.DocParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;

/**
 * Both permission callbacks and network replies for the managers created here arrive through the
 * overridden methods below, because this activity is passed as the listener; they are told apart
 * by request code or request tag.
 */
public class DoubtQuestionScreen extends BaseActivity implements BaseActivity.PermissionListener,
        OnAPIResponseListener
{
    /**
     * Doubles as the request code for the OCR camera screen and for the camera permission request,
     * so permissionGranted and onActivityResult both switch on it; storage permission uses the
     * literal 0 instead.
     */
    private final int REQUEST_CODE_FOR_CAMERA = 1;
    /**
     * Used both for the gallery picker result and for the read-storage permission request that may
     * come before it.
     */
    private final int REQUEST_CODE_FOR_GALLERY = 2;
    private final int REQ_CODE_SPEECH_INPUT = 2585;
    private ImageView ivImage;
    private ImageView ivDelete;
    private RelativeLayout attachedImageHolder;
    private EditText etAddQuesAns;
    private TextView submit;
    private Toolbar toolbar;
    /**
     * OCR text returned by the camera screen; submit falls back to it when the text field is
     * empty.
     */
    private String scannedText;
    private String questionAskerId;
    private String questionId;
    private String quesImagPath;
    private RelativeLayout que_image_container;
    private Uri attachedImageUri;
    /**
     * Default text chosen during the last submit that had an image; askQuestion reuses it when the
     * field is empty, so it only has a value once submit has run with an image attached.
     */
    String textToSend;
    /**
     * Default question texts loaded from preferences in onCreate and indexed by getImagetextIndex
     * during submit.
     */
    ArrayList<String> textArray = new ArrayList<>();

    /**
     * Request codes for the two follow-up screens; their results drive the flow from search to
     * posting in onActivityResult.
     */
    private final int ASK_SUBJECT_CHAPTER_REQUEST_CODE = 1987;
    private final int SIMILAR_QUESTION_DISPLAY_REQ_CODE = 1988;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_doubt_activity);
        initializeUi();
        sendFireBaseTokenToServer();
        // Only on first creation, so a recreation that restores saved state, such as a rotation,
        // doesn't launch the camera again.
        if (savedInstanceState == null)
        {
            openCameraWithPermission();
        }
        getDefaultTexts();
    }

    /**
     * Copies the stored default texts into textArray in the Set's iteration order, so which text a
     * given index selects depends on that order; a null or empty set leaves the list empty and
     * submit then has no default text.
     */
    private void getDefaultTexts()
    {
        Set<String> set = SharedPrefUtils.getDefaultQuestionText();
        if (set != null && !set.isEmpty())
        {
            for (String s : set)
            {
                textArray.add(s);
            }
        }
    }

    private void sendFireBaseTokenToServer()
    {
        // A null or empty token skips the request entirely.
        String mFirebaseToken = FirebaseInstanceId.getInstance().getToken();

        if (!TextUtils.isEmpty(mFirebaseToken))
        {
            // The params are built by one manager and sent by a second one that has the parser and
            // this activity as listener; onAPIResponse has no case for
            // "SEND_PUSH_NOTIFICATION_STATUS".
            PushNotificationManager pushNotificationManager = new PushNotificationManager();
            Map<String, String> params = pushNotificationManager.getPushParams(this,
                    mFirebaseToken, 1, true);
            pushNotificationManager = new PushNotificationManager(
                    new PushNotificationParser(), this);
            pushNotificationManager.sendPushNotificationStatus("SEND_PUSH_NOTIFICATION_STATUS",
                    params);
        }
    }

    /**
     * Binds views and click handlers; initToolbar runs last and is what assigns the toolbar field.
     */
    private void initializeUi()
    {
        ivImage = (ImageView) findViewById(R.id.iv_images);
        ivDelete = (ImageView) findViewById(R.id.ivDelete);
        attachedImageHolder = (RelativeLayout) findViewById(R.id.attachedImageHolder);
        submit = (TextView) findViewById(R.id.tv_submit);
        etAddQuesAns = (EditText) findViewById(R.id.et_add_answer);

        findViewById(R.id.tvVoice).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startVoiceInput();
            }
        });

        findViewById(R.id.tv_camera).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same chain as openCameraWithPermission: storage is requested under code 0 so
                // permissionGranted moves on to the camera check, and the camera opens directly
                // only when both permissions are already held.
                if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    requestPermission(DoubtQuestionScreen.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            0, "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
                }
                else if (!checkPermission(Manifest.permission.CAMERA))
                {
                    requestPermission(DoubtQuestionScreen.this,
                            Manifest.permission.CAMERA,
                            REQUEST_CODE_FOR_CAMERA, "Allow app to access camera ?\nGo to permission setting");
                }
                else
                {
                    openCamera();
                }

            }
        });
        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With neither trimmed text nor an attached image the tap is ignored without a
                // message; a field holding only spaces and no photo does nothing.
                if (TextUtils.isEmpty(etAddQuesAns.getText().toString().trim()) && !hasImage(
                        ivImage))
                {
                    return;
                }
                else
                {
                    submit();
                }

            }
        });

        ivDelete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Hiding the holder and clearing the bitmap makes hasImage false, so later submits
                // send no file; attachedImageUri keeps its value.
                attachedImageHolder.setVisibility(View.GONE);
                ivImage.setImageBitmap(null);
            }
        });

        initToolbar();
    }

    /**
     * When both permissions are already held the camera opens at once; otherwise the request
     * results continue in permissionGranted, where the "openCamera" extra chooses between the
     * camera and the chooser dialog.
     */
    private void openCameraWithPermission()
    {
        if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            requestPermission(DoubtQuestionScreen.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    0, "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        }
        else if (!checkPermission(Manifest.permission.CAMERA))
        {
            requestPermission(DoubtQuestionScreen.this,
                    Manifest.permission.CAMERA,
                    1, "Allow app to access camera ?\nGo to permission setting");
        }
        else
        {
            openCamera();
        }

    }

    /**
     * Fixed file in the app's external files directory, shared by the camera result, the editor
     * result and both upload paths; each new capture overwrites it, and it is always the file
     * uploaded as "image[0]".
     */
    private File getTempFile()
    {
        return new File(getExternalFilesDir(null), "image_edit.png");
    }

    /**
     * Builds the question text and starts the similar-question search; the reply comes back in
     * onAPIResponse under "ASKANSWER_ASK_QUESTION_TAG".
     */
    private void submit()
    {
        CommonUtils.hideMyKeyboard(this);
        String question = "";
        // Newlines become " <br/>", e.g. "a\nb" becomes "a <br/>b"; trimming runs first, so
        // leading and trailing newlines are dropped rather than converted.
        question = etAddQuesAns.getText().toString().trim().replaceAll("\n", " <br/>");
        if (TextUtils.isEmpty(question) || question.equals(""))
        {
            // The OCR result replaces empty text and may itself be null when no scan produced
            // text.
            question = scannedText;
        }
        if (NetworkUtils.isConnected(this))
        {
            HashMap<String, File> fileHashMap = null;
            if (hasImage(ivImage))
            {
                fileHashMap = new HashMap<>();
                File tempFile = getTempFile();
                fileHashMap.put("image" + "[" + 0 + "]", new File(tempFile.getPath()));
                // The default text is picked on every submit that has an image, even if the user
                // typed text, and this advances the stored index. The index can reach 2, so an
                // index past the stored texts gives no default text.
                int textIndex = getImagetextIndex();
                textToSend = textIndex < textArray.size() ? textArray.get(textIndex) : null;
                // Typed or scanned text wins; the default text fills in only when both were empty.
                if (TextUtils.isEmpty(question))
                {
                    question = textToSend;
                }
            }

            // Length is measured after conversion, so a single typed character is rejected while
            // "a\nb" passes; with no text and no default text, this toast shows even when an image
            // is attached.
            if (TextUtils.isEmpty(question) || question.length()<2)
            {
                showLongToast("Your question should contain atleast 2 characters");
            }
            else
            {
                showProgressDialog();
                AskAnswerManager askAnswerManager =
                        new AskAnswerManager(new DocParser(), DoubtQuestionScreen.this);
                // When no image is attached the files map stays null and only the text is sent.
                askAnswerManager.searchAskAnswer("ASKANSWER_ASK_QUESTION_TAG", 0, 5,
                        question, fileHashMap, "ASK");
            }

        }
        else
        {
            showShortToast("No Internet Access! Please check your network settings and try again.");
        }
    }

    private void openCamera()
    {
        // Its result is handled under REQUEST_CODE_FOR_CAMERA, which reads the "ocr_result" and
        // "is_gallery" extras and, for a photo, decodes getTempFile.
        Intent intent = new Intent(this, OCrCustomCameraActivity.class);
        startActivityForResult(intent, REQUEST_CODE_FOR_CAMERA);
    }

    private void getIntentData()
    {
        etAddQuesAns.setHint(
                "Write your question here or Tap on the camera icon to upload image of your question");
        toolbar.setTitle("Ask Question");
        Bundle dataBundle = getIntent().getExtras();
        if (dataBundle != null)
        {
            if (dataBundle.containsKey("question_data"))
            {
                String question_data = dataBundle.getString("question_data");
                if (!TextUtils.isEmpty(question_data))
                {
                    etAddQuesAns.setText(question_data);
                    etAddQuesAns.setSelection(question_data.length());
                }
            }
            if (dataBundle.containsKey("ques_img_uri"))
            {
                String image_uri = dataBundle.getString("ques_img_uri");
                if (!TextUtils.isEmpty(image_uri))
                {
                    AppUtils.hideKeyboardOnLoadingScreen(this);
                    Bitmap photo = BitmapFactory.decodeFile(image_uri);
                    ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ivImage.setImageBitmap(null);
                    ivImage.setImageBitmap(photo);
                    attachedImageHolder.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The title comes from the stored notification mode, and the navigation icon closes the screen
     * without setting a result.
     */
    public void initToolbar()
    {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.input_cross);
        toolbar.setTitle(getToolBarTitle());
        toolbar.setTitleTextColor(getResources().getColor(R.color.grey));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
    }

    /**
     * Modes 1, 3, 4 and 5 get their own label; mode 1 and any other value both give plain "Ask
     * Question", whereas getModeType reports other values as "NotDefined".
     */
    private String getToolBarTitle()
    {
        switch (SharedPrefUtils.getChatQuestionNotificationMode())
        {
        case 3:
            return "Ask Question [Trainee]";
        case 1:
            return "Ask Question";
        case 5:
            return "Ask Question [Premium]";
        case 4:
            return "Ask Question [QA]";
        default:
            return "Ask Question";
        }
    }

    /**
     * Free-form recognition in the device locale; a device with no recognizer is caught and shown
     * as a toast, and the top result is handled under REQ_CODE_SPEECH_INPUT.
     */
    private void startVoiceInput()
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Ask your question ...");
        try
        {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        }
        catch (ActivityNotFoundException a)
        {
            showLongToast("Voice recognition isn't working");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The try covers the whole switch, so any exception thrown in a branch, such as reading
        // extras from a null Intent, ends up as a toast with its message instead of ending the
        // activity.
        super.onActivityResult(requestCode, resultCode, data);
        try
        {
            switch (requestCode)
            {
            case REQUEST_CODE_FOR_CAMERA:
                if (resultCode == RESULT_OK)
                {
                    // The scanned text is stored even when the user then picks from the gallery,
                    // so submit can still fall back to it.
                    scannedText = data.getStringExtra("ocr_result");
                    if (data.getBooleanExtra("is_gallery", false))
                    {
                        // The gallery choice goes through the read-permission check in
                        // loadImageGallery, and the picked image arrives under
                        // REQUEST_CODE_FOR_GALLERY.
                        loadImageGallery();
                    }
                    else
                    {
                        Bitmap photo = BitmapFactory.decodeFile(getTempFile().getPath());
                        ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ivImage.setImageBitmap(null);
                        ivImage.setImageBitmap(photo);
                        attachedImageHolder.setVisibility(View.VISIBLE);
                        // Clearing it means a later gallery pick is not compared against a gallery
                        // image this photo replaced.
                        attachedImageUri = null;
                        // The captured photo is shown first and then sent to the editor. The REQUEST_EDIT_IMAGE case
                        // below replaces or clears it depending on the editor's result.
                        showImageEditDialog(getTempFile().getAbsolutePath());
                    }
                }
                break;
            case REQUEST_CODE_FOR_GALLERY:
                if (resultCode == RESULT_OK && data != null)
                {
                    Uri uri = data.getData();
                    if (uri != null)
                    {
                        // Resolves the picked Uri to a file path through the media store; a null
                        // path ends handling with no message.
                        String path = getRealPathFromURI(uri);
                        if (path == null)
                        {
                            return;
                        }
                        // The check is case-sensitive, so a path ending in ".JPG" or ".webp" is
                        // rejected with the toast.
                        if (!path.endsWith(".jpg") && !path.endsWith(".jpeg")
                                && !path.endsWith(".png"))
                        {
                            Toast.makeText(this, "Only jpg, jpeg, png are allowed",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (hasImage(ivImage))
                        {
                            // The comparison uses the Uri of the last gallery image attached
                            // against the Uri the picker returned.
                            if (uri.equals(attachedImageUri))
                            {
                                Toast.makeText(this,
                                        "Please select a different image other than the one already attached",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                        }

                        // The gallery image is shown right away, but submit always uploads
                        // getTempFile, so what is sent depends on the editor result handled under
                        // REQUEST_EDIT_IMAGE rather than on this path.
                        Bitmap photo = BitmapFactory
                                .decodeFile(path);
                        ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ivImage.setImageBitmap(photo);
                        ivImage.setVisibility(View.VISIBLE);
                        attachedImageUri = uri;
                        showImageEditDialog(path);
                    }

                }
                break;
            case REQ_CODE_SPEECH_INPUT:
                if (resultCode == RESULT_OK && null != data)
                {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (result != null && !result.isEmpty())
                    {
                        // Only the top recognition result is used, and it replaces any typed text
                        // rather than adding to it.
                        etAddQuesAns.setText(result.get(0));
                        etAddQuesAns.setSelection(result.get(0).length());
                    }

                }
                break;
            case SIMILAR_QUESTION_DISPLAY_REQ_CODE:
                // An OK result moves on to the subject and chapter pick; any other result leaves
                // the user on this form.
                if (resultCode == RESULT_OK)
                {
                    askForSubjectAndChapterForQuestion();
                }
                break;
            case ASK_SUBJECT_CHAPTER_REQUEST_CODE:
                if (resultCode == RESULT_OK)
                {
                    submit.setText("Done");
                    // The filter result must carry "anAFilterData"; its subject, chapter and
                    // textbook ids go straight into askQuestion.
                    AnAFilterData anAFilterData = data.getParcelableExtra("anAFilterData");
                    askQuestion(anAFilterData.getSelectedSubjectId(),
                            anAFilterData.getSelectedChapterId(),
                            anAFilterData.getSelectedTextBookId(),
                            data.getBooleanExtra("isFreemiumMode", false));
                }
                break;
            // REQUEST_EDIT_IMAGE is the request code used in showImageEditDialog. A false "Result" removes the
            // attachment, so cancelling the editor leaves no image.
            case ImageEditActivitty.REQUEST_EDIT_IMAGE:
                if (resultCode == RESULT_OK && data != null)
                {
                    boolean result = data.getBooleanExtra("Result", false);
                    if (result)
                    {
                        Bitmap photo = BitmapFactory.decodeFile(getTempFile().getPath());
                        ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ivImage.setImageBitmap(null);
                        ivImage.setImageBitmap(photo);
                        attachedImageHolder.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        attachedImageHolder.setVisibility(View.GONE);
                        ivImage.setImageBitmap(null);
                    }
                }
                else if (resultCode == 404)
                {
                    // A 404 result carries the editor's exception under "SizeError"; its message
                    // is shown and the current image is left as it is.
                    Exception error = (Exception) data.getSerializableExtra("SizeError");
                    showLongToast(error.getMessage());
                }
                break;
            }
        }
        catch (Exception e)
        {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void showImageEditDialog(String imagepath)
    {
        // The editor gets the image path in "imagePath", and its result is handled in the
        // REQUEST_EDIT_IMAGE case.
        Bundle extras = new Bundle();
        extras.putString("imagePath", imagepath);
        openActivityForResult(ImageEditActivitty.class, extras, ImageEditActivitty.REQUEST_EDIT_IMAGE);
    }



    /**
     * Reached from the camera result, the chooser dialog and permissionGranted; without read
     * permission the request uses REQUEST_CODE_FOR_GALLERY, so a grant calls back into this
     * method.
     */
    public void loadImageGallery()
    {
        CommonUtils.hideKeyBoard(etAddQuesAns, this);
        if (!checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            requestPermission(DoubtQuestionScreen.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    REQUEST_CODE_FOR_GALLERY, "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        }
        else
        {
            startActivityForResult(new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_FOR_GALLERY);
        }
    }

    @Override
    public void onAPIResponse(AppData data, String requestTag)
    {
        // Runs before the tag check for every reply; null or unsuccessful data is dropped without
        // a message, and a tag with no case does nothing.
        hideProgressDialog();
        if (data != null && data.isSucceeded())
        {
            switch (requestTag)
            {

            case "ANA_ASK_QUESTION":
                AddAsnwerData addAsnwerData = (AddAsnwerData) data;
                if (addAsnwerData.isStatus())
                {
                    showLongToast(addAsnwerData.getMessage());
                    // Records the question id, broadcasts "action_question_posted", opens the
                    // connecting screen with the id, and finishes so that going back doesn't
                    // return to the filled form.
                    DocManager docManager = new DocManager();
                    docManager.enterQuesStatus(addAsnwerData.getQuestionId());
                    notifyQuestionPosted();
                    Bundle extra = new Bundle();
                    extra.putInt("questionId", addAsnwerData.getQuestionId());
                    openActivity(ConnectingToExpertActivity.class, extra);
                    finish();
                }
                else
                {
                    showLongToast(addAsnwerData.getMessage());
                }

                break;
            case "ASKANSWER_ADD_USER_ANSWER_TAG":
                AskandAnswerInitData askandAnswerInitData = (AskandAnswerInitData) data;
                showLongToast(askandAnswerInitData.getMessage());
                if (askandAnswerInitData.isStatus())
                {
                    setResult(RESULT_OK, getIntent());
                    finish();
                    CommonUtils.hideMyKeyboard(this);
                }
                break;
            case "ASKANSWER_ASK_QUESTION_TAG":
                AddAsnwerData askAQuestionData = (AddAsnwerData) data;
                AskandAnswerInitData initData = askAQuestionData.getAskandAnswerInitData();
                // With no init data or an empty list the user goes straight to the subject and
                // chapter pick; otherwise similar questions are shown first, and both paths end
                // under ASK_SUBJECT_CHAPTER_REQUEST_CODE.
                if (initData == null || initData.getQuestionList().isEmpty())
                {
                    askForSubjectAndChapterForQuestion();
                }
                else
                {
                    gotoSimilarQuestionActivity(initData);
                }
            }
        }
    }

    private void notifyQuestionPosted()
    {
        Intent intent = new Intent();
        intent.setAction("action_question_posted");
        // Sent through LocalBroadcastManager, so only receivers registered in this app process get
        // it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Puts the search result on the application instance, not in the Bundle, then sets
     * "hideAskAnyWay" when the typed text equals any similar question once HTML is removed,
     * ignoring case and outer spaces. For example, "What is force?" matches "<p>what is
     * force?</p>" if tag removal yields "what is force?". Only the field's text is compared, so
     * text from a scan or a default never sets the flag.
     */
    private void gotoSimilarQuestionActivity(AskandAnswerInitData questionAnswerData)
    {
        Bundle bundle = new Bundle();
        QuavodorApplication.getInstance().setAskandAnswerInitData(questionAnswerData);
        String question = "";
        question = etAddQuesAns.getText().toString().trim().replaceAll("\n", " <br/>");
        for (AskandAnswerExpertQuestionList askandAnswerExpertQuestionList : questionAnswerData.getQuestionList())
        {
            String similarQuestion = CommonUtils
                    .removeHTMLTags(askandAnswerExpertQuestionList.getQuestion().getHtml());
            if (question.trim().equalsIgnoreCase(similarQuestion.trim()))
            {
                bundle.putBoolean("hideAskAnyWay", true);
                break;
            }
        }
        openActivityForResult(AnASimilarQuestionsActivity.class, bundle,
                SIMILAR_QUESTION_DISPLAY_REQ_CODE);
    }

    /**
     * The error is shown as a toast and the dialog hidden; the request is not retried.
     */
    @Override
    public void onInternalServerError(String error, String requestTag)
    {
        showLongToast(error);
        hideProgressDialog();
    }

    @Override
    public void onAPIParsingException(JSONException exception, String requestTag)
    {
        showLongToast(exception.getMessage());
        hideProgressDialog();
    }

    private void askForSubjectAndChapterForQuestion()
    {
        // Opened with no extras; its result is handled under ASK_SUBJECT_CHAPTER_REQUEST_CODE.
        openActivityForResult(DoubtsFilterActivity.class, null,
                ASK_SUBJECT_CHAPTER_REQUEST_CODE);
    }

    /**
     * Posts the question under "ANA_ASK_QUESTION", and the reply is handled in onAPIResponse.
     * Board and grade come from the current profile, or are 1 and 10 when there is none. The text
     * is read again from the field; if it is empty and an image is attached, the textToSend from
     * the last submit is used, and scannedText is not consulted here.
     */
    private void askQuestion(int subjectId, int chapterId, int textBookId, boolean isFreemiumMode)
    {
        showProgressDialog();
        NewProfileData currentUserProfile =
                QuavodorApplication.getInstance().getNewProfileData();
        int boardId;
        int gradeId;
        if (currentUserProfile != null)
        {
            boardId = currentUserProfile.getBoardId();
            gradeId = currentUserProfile.getGradeId();
        }
        else
        {
            boardId = 1;
            gradeId = 10;
        }

        HashMap<String, File> fileHashMap = null;
        String question = "";
        question = etAddQuesAns.getText().toString().trim().replaceAll("\n", " <br/>");
        if (hasImage(ivImage))
        {
            fileHashMap = new HashMap<>();
            File tempFile = getTempFile();
            fileHashMap.put("image" + "[" + 0 + "]", tempFile);
            // The uploaded file's path is saved to preferences under the same key as the upload
            // part, "image[0]".
            SharedPrefUtils.saveHashMap("image" + "[" + 0 + "]", tempFile.getPath());
            if (TextUtils.isEmpty(question))
            {
                question = textToSend;
            }
        }
        DocManager docManager = new DocManager(new DocParser(), this);
        docManager
                .askQuestionToExpert("ANA_ASK_QUESTION", question, fileHashMap, boardId,
                        gradeId, subjectId, textBookId, chapterId, "forceAsk");
        // The analytics event is sent right after the request starts, so it is recorded before the
        // server replies, including when the post later fails.
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("SubjectId", subjectId);
        attributes.put("ChapterId", chapterId);
        attributes.put("QuestionText", question);
        attributes.put("QuestionType", getModeType());
        attributes.put("isFreemiumMode", isFreemiumMode);
        AppUtils.trackWebEngageEvent("DOC_Question_Posted", attributes);
    }

    private boolean hasImage(@NonNull ImageView view)
    {
        // A missing drawable means no image, and a BitmapDrawable counts only if it holds a
        // bitmap, so clearing with setImageBitmap(null) also reads as no image.
        Drawable drawable = view.getDrawable();
        boolean hasImage = (drawable != null);

        if (hasImage && (drawable instanceof BitmapDrawable))
        {
            hasImage = ((BitmapDrawable) drawable).getBitmap() != null;
        }

        return hasImage;
    }

    /**
     * Chooser shown from permissionGranted when the "openCamera" extra is absent; each item leads
     * into the camera or gallery flow above.
     */
    private void selectImage()
    {
        final CharSequence[] items = {"USE CAMERA", "PICK FROM GALLERY"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("UPLOAD IMAGE");
        builder.setItems(items, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                if (items[item].equals("USE CAMERA"))
                    openCamera();
                else if (items[item].equals("PICK FROM GALLERY"))
                    loadImageGallery();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Reads the DATA column of the first row returned for the Uri; when the query returns no
     * cursor, the Uri's own path is used instead.
     */
    private String getRealPathFromURI(Uri contentURI)
    {
        String result;
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null)
        { // No provider row for this URI; fall back to its raw path
            result = contentURI.getPath();
        }
        else
        {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }

    public Uri getImageUri(ImageView imageview)
    {
        Uri URI = null;

        try
        {
            Bitmap imageBitmap = ((BitmapDrawable) imageview.getDrawable()).getBitmap();
            File f = new File(getFilesDir(), "Image" + new Random().nextInt() + ".jpeg");
            FileOutputStream fos = openFileOutput(f.getName(), Context.MODE_PRIVATE);
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            String path = f.getAbsolutePath();
            URI = Uri.fromFile(new File(path));
        }
        catch (Exception e)
        {

        }


        return URI;
    }

    // Rotates the default-text index through 0, 1 and 2
    private int getImagetextIndex()
    {
        // A stored 0 gives the sequence 1, 2, 0, 1 over successive submits with an image, and the
        // value is persisted on every call, so the rotation carries across screens and restarts.
        int last = SharedPrefUtils.getLastUsedTextIndex();
        if (last < 2)
        {
            last += 1;
            SharedPrefUtils.putLastUsedTextIndex(last);
            return last;
        }
        else
        {
            SharedPrefUtils.putLastUsedTextIndex(0);
            return 0;
        }
    }

    /**
     * Label sent as "QuestionType" in the analytics event from askQuestion; it maps the same modes
     * as getToolBarTitle.
     */
    private String getModeType()
    {
        switch (SharedPrefUtils.getChatQuestionNotificationMode())
        {
        case 1:
            return "Live";
        case 3:
            return "Trainee";
        case 5:
            return "Premium";
        case 4:
            return "QA";
        default:
            return "NotDefined";
        }
    }

    @Override
    public void permissionGranted(int reqCode)
    {
        // Continues the chain started by the camera button or openCameraWithPermission, using the
        // same codes.
        Bundle bundle = getIntent().getExtras();
        switch (reqCode)
        {
        case 0:
            // Storage was just granted, so the camera is checked next and requested under
            // REQUEST_CODE_FOR_CAMERA if missing; if it is already held, the "openCamera" extra
            // chooses between the camera directly and the chooser dialog.
            if (!checkPermission(Manifest.permission.CAMERA))
            {
                requestPermission(DoubtQuestionScreen.this,
                        Manifest.permission.CAMERA,
                        REQUEST_CODE_FOR_CAMERA, "Allow app to access camera ?\nGo to permission setting");
            }
            else
            {
                if (bundle != null && bundle.getBoolean("openCamera", false))
                {
                    openCamera();
                }
                else
                {
                    selectImage();
                }
            }

            break;
        case REQUEST_CODE_FOR_CAMERA:
            if (bundle != null && bundle.getBoolean("openCamera", false))
            {
                openCamera();
            }
            else
            {
                selectImage();
            }
            break;
        case REQUEST_CODE_FOR_GALLERY:
            loadImageGallery();
            break;
        }
    }

    @Override
    public void permissionDenied(int reqCode)
    {
        // A denial only shows a toast, and the chain stops with no screen opened; storage (code 0)
        // and gallery share the same message.
        switch (reqCode)
        {
        case REQUEST_CODE_FOR_CAMERA:
            showShortToast("Allow app to access camera ?\nGo to permission setting");
            break;
        case REQUEST_CODE_FOR_GALLERY:
        case 0:
            showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
            break;
        }
    }

    @Override
    public void permissionDeniedAndToldToNeverAsk(int reqCode)
    {
        // Shows the same messages as a plain denial; nothing here opens the system permission
        // settings.
        switch (reqCode)
        {
        case REQUEST_CODE_FOR_CAMERA:
            showShortToast("Allow app to access camera ?\nGo to permission setting");
            break;
        case REQUEST_CODE_FOR_GALLERY:
        case 0:
            showShortToast("Allow app to access photos, media and storage permissions ?\nGo to permission setting");
            break;
        }
    }
}
