/*
 * Searches existing questions by typed text, speech or an image and lists the matches, with a way
 * to post the query as a new question. Typing goes through performQuickSearch, which cancels the
 * in-flight request and posts a single 400 ms delayed runnable on progressBar, so only the latest
 * text reaches askAnswerManager. Voice results are written into the field with the watcher
 * detached, while images go camera or gallery, then ImageEditActivitty, then an upload of
 * getTempFile(). Every search shares ASKANSWER_ASK_QUESTION_TAG, and onAPIResponse refills
 * questionsList, the same list the adapter holds. selectedSearchMode must be set before each
 * request because the response handler and askThisAsQuestion branch on it.
 */
package com.quavodor.modules.ana.controller.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.quavodor.R;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ImageEditActivitty;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.modules.ana.controller.adapters.AnASearchAdapter;
import com.quavodor.modules.ana.model.data.AddAsnwerData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.manager.AskAnswerManager;
import com.quavodor.modules.ana.model.parser.AskAnswerParser;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.material_design_iconic_typeface_library.MaterialDesignIconic;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public class AnASearchActivity extends BaseActivity implements OnAPIResponseListener, BaseActivity.PermissionListener {
    /**
     * Request codes for camera capture and gallery pick; the same two values are also passed to
     * requestPermission, so permissionGranted can resume the matching action.
     */
    private static final int REQUEST_CODE_FOR_CAMERA = 1;
    private static final int REQUEST_CODE_FOR_GALLERY = 2;
    /**
     * One tag for text, voice and image searches, so cancelRequestByTag stops whichever is in
     * flight and onAPIResponse handles all three through one case.
     */
    private static final String ASKANSWER_ASK_QUESTION_TAG = "ASKANSWER_ASK_QUESTION_TAG";
    private AskAnswerManager askAnswerManager;
    private ProgressBar progressBar;
    private RecyclerView rcvSearchQuestions;
    private LinearLayout noResults;
    private LinearLayout initialHint;
    private LinearLayout actionButtonHolder;
    private EditText searchEditText;
    private TextView tvVoice;
    private TextView tv_camera;
    /**
     * Holds a SEARCH_MODE value; it stays 0 until a search path sets it, and with 0 onAPIResponse
     * sends no tracking event.
     */
    private int selectedSearchMode;
    /**
     * Keeps speech results apart from the camera, gallery and editor codes in the onActivityResult
     * switch.
     */
    private final int REQ_CODE_SPEECH_INPUT = 2585;
    /**
     * Last recognised phrase; it survives later typed searches and is read only when the mode is
     * VOICE.
     */
    String voiceText;
    /**
     * Shared by reference with anASearchAdapter and mutated in place; onAPIResponse may append a
     * trailing null element after the real questions.
     */
    List<AskandAnswerExpertQuestionList> questionsList = new ArrayList<>();
    private AnASearchAdapter anASearchAdapter;
    private Animation slideRightToCenterAnim;
    /**
     * The one delayed search not yet run; each new query replaces it after removing the previous
     * one from progressBar's queue.
     */
    private Runnable pendingSearch;

    /**
     * Picks which of the three panels is visible; any other value, such as 0, hides all of them.
     */
    private interface SEARCH_STATE{
        int INITIAL  = 1;
        int RESULTS  = 2;
        int NO_RESULTS  = 3;
    }

    private interface SEARCH_MODE{
        int TEXT  = 1;
        int IMAGE  = 2;
        int VOICE  = 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before initRecyclerView because the latter uses rcvSearchQuestions;
        // changeSearchState(0) falls to the default case and hides every panel until the delayed
        // hint or a search shows one.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ana_search);
        slideRightToCenterAnim = AnimationUtils.loadAnimation(this,R.anim.slide_right_to_center);
        askAnswerManager = new AskAnswerManager(new AskAnswerParser(),this);
        initViews();
        initToolBar();
        initRecyclerView();
        changeSearchState(0);

        // Open search with voice initially
        if(getIntent().getBooleanExtra("voiceSearch", false)){
            startVoiceInput();
        } else {
            AppUtils.showKeyboard(this);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.hideKeyboardOnLeavingScreen(this,searchEditText);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // The right drawable doubles as a button: the mic when empty and the cross otherwise,
            // and editTextTouchListener decides its action from the text length.
            if(s.length() == 0) {
                searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_mic_black_24dp, 0);
            } else {
                searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                        R.drawable.ic_cross_in_circle, 0);
                // One character only swaps the icon; two or more start a debounced search, so
                // typing "a" then "ab" sends nothing for "a" and schedules "ab".
                if(s.length() > 1) {
                    selectedSearchMode = SEARCH_MODE.TEXT;
                    performQuickSearch(s.toString());
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Exactly one of hint, results list and no-results panel is shown for a known state.
     */
    private void changeSearchState(int searchState){
        switch (searchState){
            case  SEARCH_STATE.INITIAL: {
                initialHint.setVisibility(View.VISIBLE);
                rcvSearchQuestions.setVisibility(View.GONE);
                noResults.setVisibility(View.GONE);
                break;
            }
            case SEARCH_STATE.NO_RESULTS:{
                initialHint.setVisibility(View.GONE);
                rcvSearchQuestions.setVisibility(View.GONE);
                noResults.setVisibility(View.VISIBLE);
                break;
            }
            case SEARCH_STATE.RESULTS: {
                initialHint.setVisibility(View.GONE);
                rcvSearchQuestions.setVisibility(View.VISIBLE);
                noResults.setVisibility(View.GONE);
                break;
            }
            default: {
                initialHint.setVisibility(View.GONE);
                rcvSearchQuestions.setVisibility(View.GONE);
                noResults.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The height of the list changes with each result set, hence setHasFixedSize(false).
     */
    private void initRecyclerView() {
        rcvSearchQuestions.setHasFixedSize(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rcvSearchQuestions.setLayoutManager(mLayoutManager);
        // The adapter's ask-anyway callback passes a null view, so askThisAsQuestion skips its own
        // tracking event and this one is sent instead.
        anASearchAdapter = new AnASearchAdapter(this,questionsList,new AnASearchAdapter.AskQuestionCallBack() {
            @Override
            public void onAskItAsQuestion() {
                askThisAsQuestion(null);
                AppUtils.trackWebEngageEvent("Search Ask Anyway");

            }
        });
        rcvSearchQuestions.setAdapter(anASearchAdapter);
    }

    /**
     * Asks for free-form recognition in the device's default locale; the mode becomes VOICE only
     * if the recogniser launched, and without one a toast is shown and the mode is unchanged.
     */
    private void startVoiceInput() {

        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Ask your question ...");
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
            selectedSearchMode = SEARCH_MODE.VOICE;
        } catch (ActivityNotFoundException a) {
            showLongToast("Voice recognition isn't working");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_FOR_GALLERY:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri selectedImageUri = data.getData();

                    if (selectedImageUri != null) {
                        // A null path means the picked item has no readable file path, and the
                        // pick is then dropped silently.
                        String path = getRealPathFromURI(selectedImageUri);

                        if (null == path) {
                            return;
                        }

                        // Only paths ending in the lowercase suffixes .jpg, .jpeg or .png go on to
                        // the editor; anything else gets a toast.
                        if (path.endsWith(".jpg")
                                || path.endsWith(".jpeg") || path.endsWith(".png")) {
                            showImageEditDialog(path);
                        } else {
                            Toast.makeText(this, "Only jpg, jpeg, png are allowed", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case REQUEST_CODE_FOR_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote into getTempFile() through EXTRA_OUTPUT, so the returned
                    // intent is not read and that file goes to the editor.
                    showImageEditDialog(getTempFile().getAbsolutePath());
                }
                break;
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (result != null && !result.isEmpty()) {
                        voiceText = result.get(0);
                        if (!TextUtils.isEmpty(voiceText)) {
                            // The watcher is detached so setText does not start a second search;
                            // because it is detached, the cross icon and the search are applied by
                            // hand here, and it is reattached afterwards.
                            searchEditText.removeTextChangedListener(searchWatcher);
                            searchEditText.setText(voiceText);
                            searchEditText.setSelection(voiceText.length());
                            searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_cross_in_circle, 0);
                            performQuickSearch(voiceText);  // Text watcher is removed so perform explicitly
                            searchEditText.addTextChangedListener(searchWatcher);
                        }
                    }

                }
                break;
            }
            // A true "Result" extra means the editor saved; the temp file is uploaded as
            // "image[0]" with the fixed text "Solve this", using the blocking progress dialog
            // rather than the inline bar.
            case ImageEditActivitty.REQUEST_EDIT_IMAGE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    boolean isSaved = data.getBooleanExtra("Result", false);
                    if (isSaved) {
                        HashMap<String, File> filesMap = new HashMap<>();
                        filesMap.put("image[0]", new File(getTempFile().getPath()));
                        showProgressDialog();
                        changeSearchState(SEARCH_STATE.RESULTS);
                        selectedSearchMode = SEARCH_MODE.IMAGE;
                        // Mode is set to IMAGE first; the single space makes the watcher show the
                        // cross so the user can clear, but a length of 1 starts no text search.
                        searchEditText.setText(" ");
                        askAnswerManager.searchAskAnswer(ASKANSWER_ASK_QUESTION_TAG, 0,10,"Solve this",filesMap,"SEARCH");
                        AppUtils.trackWebEngageEvent("Image posted for search");
                    }
                } else if (resultCode == 404) {
                    showLongToast(((Exception) data.getSerializableExtra(
                            "SizeError")).getMessage());
                }
                break;
            default:
        }

    }

    /**
     * With no cursor the URI's own path is used; otherwise the DATA column of the first row is
     * read, giving null if that column is absent or the cursor is empty, and the cursor is closed
     * in both branches.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result;
        Cursor cursor = getContentResolver()
                .query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : null;
            cursor.close();
        }
        return result;
    }

    // Called when user presses search on the keyboard
    private void performSearch(String fullText){
        // Hides the keyboard and marks TEXT mode, then reuses the debounced path, replacing any
        // pending keystroke search with the full text.
        AppUtils.hideKeyboardOnLeavingScreen(this,searchEditText);
        selectedSearchMode  = SEARCH_MODE.TEXT;
        performQuickSearch(fullText);  // Ignore quick search if not completed
    }

    private void performQuickSearch(final String runningText){
        // The request for the old query is cancelled at once. The new request fires 400 ms later.
        // A runnable posted by an earlier keystroke is removed, so only the latest query is sent.
        changeSearchState(SEARCH_STATE.RESULTS);
        // Switching to RESULTS first keeps the previous matches visible until the new response
        // replaces them.
        askAnswerManager.cancelRequestByTag(ASKANSWER_ASK_QUESTION_TAG);    // cancel ongoing search request
        progressBar.removeCallbacks(pendingSearch);
        pendingSearch = new Runnable() {
            @Override
            public void run() {
                showProgressBar(progressBar);
                startInstantSearchSearch(runningText);
            }
        };
        // progressBar only hosts the delay; typing "ab" then "abc" within 400 ms removes the "ab"
        // runnable, so only "abc" is sent.
        progressBar.postDelayed(pendingSearch,400);
    }

    private void startInstantSearchSearch(String runningText) {
        // Passing null files makes this a text-only query, in contrast to the image upload in
        // onActivityResult.
        askAnswerManager.searchAskAnswer(ASKANSWER_ASK_QUESTION_TAG, 0,10,runningText,null,"SEARCH");
    }

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        noResults = (LinearLayout) findViewById(R.id.noResults);
        initialHint = (LinearLayout) findViewById(R.id.initialHint);
        tvVoice = (TextView) findViewById(R.id.tvVoice);
        tv_camera = (TextView) findViewById(R.id.tv_camera);
        actionButtonHolder = (LinearLayout) findViewById(R.id.actionButtonHolder);
        rcvSearchQuestions = (RecyclerView) findViewById(R.id.rcvSearchQuestions);
        tvVoice.setOnClickListener(otherModeClickListener);
        tv_camera.setOnClickListener(otherModeClickListener);
        searchEditText = (EditText) findViewById(R.id.searchEditText);
        searchEditText.addTextChangedListener(searchWatcher);
        searchEditText.setOnEditorActionListener(searchAction);
        searchEditText.setOnTouchListener(editTextTouchListener);
        TextView tvHint = (TextView) findViewById(R.id.tvHint);
        // The hint starts hidden and is revealed by the runnable below only if neither result
        // panel has appeared in the meantime.
        initialHint.setVisibility(View.GONE);
        // After 1000 ms the hint appears, unless a search panel is already showing, and the
        // action buttons slide in.
        actionButtonHolder.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (rcvSearchQuestions.getVisibility() != View.VISIBLE
                        && noResults.getVisibility() != View.VISIBLE) {
                    initialHint.setVisibility(View.VISIBLE);
                }
                actionButtonHolder.startAnimation(slideRightToCenterAnim);

            }
        },1000);
    }

    /**
     * The search key triggers a search only when the trimmed text has at least two characters;
     * returning true consumes the action even for shorter text, while other actions return false.
     */
    private TextView.OnEditorActionListener searchAction = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                if(v.getText().toString().trim().length() > 1) {
                    performSearch(v.getText().toString().trim());
                    Map<String,Object> params = new HashMap<>();
                    params.put("Search Text",v.getText().toString().trim());
                    AppUtils.trackWebEngageEvent("Searched Question",params);
                }
                return true;
            }
            return false;
        }
    };


    private View.OnTouchListener editTextTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {

                // The hit zone is the drawable's width plus the mn_12dp margin, measured back from
                // the field's right edge: with getRight() 1000, margin 36 and drawable 72, touches
                // at raw x 892 or more count.
                int fieldWidth = (int) getResources().getDimension(R.dimen.mn_12dp);
                int rightDrawableWidth = searchEditText.getCompoundDrawables()[2].getBounds().width();
                int rightareaWidth = fieldWidth + rightDrawableWidth;
                int clearStartOn = searchEditText.getRight() - rightareaWidth;

                // Touch on the right drawable: mic starts voice input, cross clears the search
                if (event.getRawX() >= clearStartOn) {
                    // Empty text means the mic is showing, so voice starts; otherwise a full reset
                    // cancels the request and pending runnable, returns to INITIAL and clears the
                    // text, which lets the watcher restore the mic icon.
                    if(searchEditText.getText().toString().length() == 0){
                        startVoiceInput();
                    }else{
                        hideProgressBar(progressBar);
                        askAnswerManager.cancelRequestByTag(ASKANSWER_ASK_QUESTION_TAG);
                        progressBar.removeCallbacks(pendingSearch);
                        changeSearchState(SEARCH_STATE.INITIAL);
                        searchEditText.getText().clear();
                        questionsList.clear();
                        anASearchAdapter.notifyDataSetChanged();
                    }
                    // Consuming the touch keeps the tap on the icon from also acting on the text
                    // field.
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * A fixed file in the app's external files directory, shared by camera output, the post-edit
     * upload and askThisAsQuestion, so each image search overwrites the previous one.
     */
    private File getTempFile() {
        return new File(getExternalFilesDir(null), "image_edit.png");
    }

    /**
     * Every image source goes through the editor, whose result returns to onActivityResult under
     * REQUEST_EDIT_IMAGE.
     */
    private void showImageEditDialog(String path) {
        Bundle b = new Bundle();
        b.putString("imagePath", path);
        openActivityForResult(ImageEditActivitty.class, b, ImageEditActivitty.REQUEST_EDIT_IMAGE);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The authority is the package name plus ".provider", which must match a provider declared
        // for the app.
        Uri providerFile = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", getTempFile());

        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Read and write access is granted to every activity that can handle the capture intent,
        // so whichever camera app runs can write into the temp file.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            grantUriPermission(packageName, providerFile, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, providerFile);
        startActivityForResult(intent, REQUEST_CODE_FOR_CAMERA);

        Map<String,Object> params = new HashMap<>();
        params.put("Image Search Mode","Camera");
        AppUtils.trackWebEngageEvent("Image Search",params);
    }

    public void loadImageGallery() {
        // Without storage permission a request is made under the gallery code; a grant comes back
        // through permissionGranted, which calls this method again.
        if (checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            startActivityForResult(new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_FOR_GALLERY);
            Map<String,Object> params = new HashMap<>();
            params.put("Image Search Mode","Gallery");
            AppUtils.trackWebEngageEvent("Image Search",params);
        } else {
            requestPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_CODE_FOR_GALLERY, "Allow app to access photos, media and storage permissions ?\nGo to permission setting");
        }
    }

    private void selectImage() {
        AppUtils.hideKeyboardOnLeavingScreen(this,searchEditText);
        final CharSequence[] items = {"USE CAMERA", "PICK FROM GALLERY"};
        AlertDialog.Builder builder = new AlertDialog.Builder(AnASearchActivity.this);
        builder.setTitle("UPLOAD IMAGE");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Items are matched by their label text, so the strings here must stay identical
                // to the array above.
                if (items[item].equals("USE CAMERA")) {
                    checkCameraPermission();
                } else if (items[item].equals(
                        "PICK FROM GALLERY")) {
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

    private void checkCameraPermission() {
        if (checkPermission(android.Manifest.permission.CAMERA)) {
            openCamera();
        } else {
            requestPermission(this, android.Manifest.permission.CAMERA, REQUEST_CODE_FOR_CAMERA, "Allow app to access camera ?\nGo to permission setting");
        }
    }

    /**
     * Retries the action that needed the permission, using the request code that was passed to
     * requestPermission.
     */
    @Override
    public void permissionGranted(int permissionReqCode) {
        switch (permissionReqCode){
            case REQUEST_CODE_FOR_CAMERA:
                openCamera();
                break;
            case REQUEST_CODE_FOR_GALLERY:
                loadImageGallery();
                break;
        }
    }

    @Override
    public void permissionDenied(int permissionReqCode) {
    }

    /**
     * Only the camera code shows a dialog here; a permanent gallery refusal leaves the screen
     * unchanged.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void permissionDeniedAndToldToNeverAsk(int permissionReqCode) {
        switch (permissionReqCode){
            case REQUEST_CODE_FOR_CAMERA:
                new MaterialStyledDialog.Builder(this)
                        .setIcon(new IconicsDrawable(this).icon(MaterialDesignIconic.Icon.gmi_camera).color(Color.WHITE))
                        .withDialogAnimation(true)
                        .setTitle("Permission")
                        .setHeaderColor(R.color.color_primary)
                        .setDescription("To use camera, please allow Camera permission from app setting.")
                        .setPositiveText("Allow")
                        .withDarkerOverlay(true)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                showLongToast("Allow Camera permission");
                                // The positive button sends the user to the app's settings page,
                                // because the system will no longer show the permission prompt.
                                openAppInfoActivity();
                            }
                        })
                        .setNegativeText("Deny")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * One listener serves both the camera and voice buttons and dispatches on the view id.
     */
    private View.OnClickListener otherModeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_camera:
                    selectImage();
                    break;
                case R.id.tvVoice:
                    startVoiceInput();
                    AppUtils.trackWebEngageEvent("Voice Search");
                    break;
            }
        }
    };

    private void initToolBar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // Both indicators are hidden because text and voice searches show the inline bar while
        // image search shows the dialog.
        hideProgressBar(progressBar);
        hideProgressDialog();
        // Null or failed responses return without a state change, leaving whatever panel was last
        // shown.
        if(appData == null || !appData.isSucceeded()) {
            return;
        }
        switch (requestTag) {
            case ASKANSWER_ASK_QUESTION_TAG:    // Handle only search call result, because this call will
                                                // be used in two different methods(Quick search, image search)
                AskandAnswerInitData askandAnswerInitData =((AddAsnwerData)appData).getAskandAnswerInitData();
                Map<String,Object> params = new HashMap<>();
                if( askandAnswerInitData!= null && askandAnswerInitData.getQuestionList()!=null && !askandAnswerInitData.getQuestionList().isEmpty()) {
                    questionsList.clear();
                    questionsList.addAll(askandAnswerInitData.getQuestionList());
                    boolean questionExists = false;
                    // A result whose HTML-stripped text equals the trimmed query, ignoring case,
                    // counts as already asked, and then no null ask-anyway element is appended.
                    for (AskandAnswerExpertQuestionList question : askandAnswerInitData.getQuestionList()) {
                        String questionDetail = CommonUtils
                                .removeHTMLTags(question.getQuestion()
                                        .getHtml());
                        if (searchEditText.getText().toString().trim().equalsIgnoreCase(questionDetail.trim())) {
                            questionExists = true;
                            break;
                        }
                    }
                    // Image searches never append the null element, since the field holds only a
                    // placeholder space.
                    if(!questionExists && selectedSearchMode != SEARCH_MODE.IMAGE){
                        questionsList.add(null);
                    }
                    anASearchAdapter.notifyDataSetChanged();
                    params.put("Question Found",1);
                } else {
                    // questionsList is not cleared here; the old rows stay in the adapter but the
                    // list view is hidden.
                    changeSearchState(SEARCH_STATE.NO_RESULTS);
                    params.put("Question Found",0);
                }
                // The tracking event depends on the mode recorded when the search began, and with
                // mode 0 none is sent.
                if(selectedSearchMode == SEARCH_MODE.TEXT) {
                    AppUtils.trackWebEngageEvent("Text Search Results", params);
                }else if(selectedSearchMode == SEARCH_MODE.IMAGE) {
                    AppUtils.trackWebEngageEvent("Image Search Results", params);
                }else if(selectedSearchMode == SEARCH_MODE.VOICE) {
                    if(!TextUtils.isEmpty(voiceText)) {
                        params.put("Voice Search Text",voiceText);
                    }
                    AppUtils.trackWebEngageEvent("Voice Search Results", params);
                }
                break;
        }

    }

    @Override
    public void onInternalServerError(String message,
                                      String requestTag) {
        // Both indicators are cleared and the screen returns to INITIAL, while questionsList keeps
        // its earlier contents.
        hideProgressBar(progressBar);
        hideProgressDialog();
        showLongToast(message);
        changeSearchState(SEARCH_STATE.INITIAL);
    }

    @Override
    public void onAPIParsingException(JSONException exception,
                                      String requestTag) {
        hideProgressBar(progressBar);
        hideProgressDialog();
        showLongToast(exception.getMessage());
        changeSearchState(SEARCH_STATE.INITIAL);
    }

    /**
     * An IMAGE-mode search passes the temp file path as the question image; other modes pass the
     * trimmed field text when it is non-empty. A non-null view adds the "No Result Post Question"
     * event, while the adapter's callback passes null.
     */
    public void askThisAsQuestion(View view){
        Bundle b = new Bundle();
        b.putBoolean("is_answer",false);
        if(selectedSearchMode == SEARCH_MODE.IMAGE) {
            if (!TextUtils.isEmpty(getTempFile().getPath())) {
                b.putString("ques_img_uri", getTempFile().getPath());
            }
        } else{
            String searchText = searchEditText.getText().toString().trim();
            if(!TextUtils.isEmpty(searchText)){
                b.putString("question_data", searchText);
            }
        }
        openActivity(AnAPostActivity.class,b);
        if(view != null) {
            AppUtils.trackWebEngageEvent("No Result Post Question");
        }
    }

}
