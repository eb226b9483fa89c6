/*
 * Runs a timed test screen: it loads the questions and the learner's earlier attempt, shows one
 * question at a time in a fragment picked by question type, and saves each answer as the learner
 * moves between questions. Loading is a chain of tagged requests whose results all come back
 * through onAPIResponse: first the question list, then the attempt stats that restore answers and
 * the remaining time, then rendering. Navigation mode 1 sends requests through TestManager, and
 * any other mode sends them through OfflineBackgroundTaskManager. questionIndex, timeTaken and
 * timeLeft are shared by navigation, the CountDownTimer and the save calls, and timeTaken is reset
 * after each save. Tests whose testFeature is "4" follow a board-paper path that starts no timer
 * and saves no answers; it only pages through questions and opens their solutions.
 */
package com.quavodor.modules.test.main_test.controller.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.data.Subject;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.offline.model.manager.OfflineBackgroundTaskManager;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.test.main_test.controller.fragments.BoardPaperSolutionsFragment;
import com.quavodor.modules.test.main_test.controller.fragments.InputTypeKeyboardTestQuestionFragment;
import com.quavodor.modules.test.main_test.controller.fragments.MCQMultipleSelectTestQuestionFragment;
import com.quavodor.modules.test.main_test.controller.fragments.MCQSingleSelectTestQuestionFragment;
import com.quavodor.modules.test.main_test.controller.fragments.MatrixMatchTypeQuestionFragment;
import com.quavodor.modules.test.main_test.controller.fragments.Question_0_To_9_TypeFragment;
import com.quavodor.modules.test.main_test.controller.fragments.TestBaseFragment;
import com.quavodor.modules.test.main_test.controller.fragments.TestMetaDataInfoBottomSheet;
import com.quavodor.modules.test.main_test.controller.fragments.TestMetaDataInfoFragment;
import com.quavodor.modules.test.main_test.controller.fragments.TestQuestionTypeBaseFragment;
import com.quavodor.modules.test.main_test.controller.fragments.ViewSolutionBottomSheet;
import com.quavodor.modules.test.main_test.controller.fragments.WrittenTypeTestQuestionFragment;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.QuestionHistoryData;
import com.quavodor.modules.test.main_test.model.data.QuestionPartData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;

/**
 * Acts as the listener for API results, for the question fragments, for the question-summary sheet
 * and side panel, and for the board paper fragment. Each of these reports back into the same
 * questionIndex and testQuestionDataList, so any change to how those two are set affects every
 * callback below.
 */
public class TestQuestionActivity extends TestBaseActivity implements TestMetaDataInfoBottomSheet.MetaDataInfoBottomSheetCallbackListener, OnAPIResponseListener,
        TestBaseFragment.OnFragmentInteractionListener, BoardPaperSolutionsFragment.BoardPaperSolutionsFragmentCallbackListener {

    private TextView tvNodata;
    private Toolbar toolbar;
    private TextView btnNextQuestion;
    private TextView btnPreviousQuestion;
    private ProgressBar progressBar;
    private TextView tvTimer;
    private CardView cvBottom;
    private FloatingActionButton fab;
    private BoardPaperSolutionsFragment boardPaperSolutionsFragment;
    private TestQuestionTypeBaseFragment testQuestionTypeBaseFragment;
    private AlertDialog closePopUp;
    /**
     * Holds a timer only while a countdown is running. Both callers of startTimer call stopTimer
     * first, and stopTimer cancels the timer and sets this field to null, so at most one timer
     * ticks at a time.
     */
    private CountDownTimer countDownTimer;
    private TestMetaDataInfoBottomSheet bottomSheet;
    /**
     * Set by initTimer once the stats step has run. onResume restarts the countdown only when this
     * is true, so a resume before the questions are loaded does not start the clock early.
     */
    private boolean isTimerStarted;
    /**
     * Read from remote config. onTick calls syncQuestionTimeTaken whenever timeTaken is a multiple
     * of this value. For example, with 30 a sync happens after 30, 60 and 90 seconds on the same
     * question.
     */
    private long questionTimeTakenSyncTime;
    private int testCategory;
    private boolean shouldLogEvents;

    /**
     * Direction tokens for getFilteredQuestionIndex. INCREMENT moves the filter cursor forward,
     * DECREMENT moves it back, and NUTRAL leaves it where it is and only re-reads the entry at the
     * cursor.
     */
    interface Operator {
        String INCREMENT = "++";
        String DECREMENT = "--";
        String NUTRAL = "";

    }

    /**
     * These strings are both the text shown on the next button and the values onClickView compares
     * against. Changing END changes the visible caption and the check that decides whether a tap
     * ends the test.
     */
    interface ActionBtnCaption {
        String PAUSE_TEST = "PAUSE_TEST";
        String STOP_TEST = "STOP_TEST";
        String END = "END";
        String NEXT = "NEXT";
    }

    /**
     * Filled from the question or board-paper response and replaced as a whole on each load. Every
     * index field in this class points into this list, so it must not be reordered after rendering
     * starts.
     */
    private ArrayList<TestQuestionData> testQuestionDataList = new ArrayList<>();// list of questions
    /**
     * Zero-based position of the question on screen. getQuestionData returns null when this is out
     * of range, and every save and render path checks for that null before going on.
     */
    private int questionIndex = 0;
    /**
     * Filter result from TestManager. Its entries are used directly as positions in
     * testQuestionDataList, not as question ids. While the list is non-empty, setQuestionIndex
     * routes every move through it.
     */
    private ArrayList<Integer> filteredQuestionsIdsList;
    /**
     * Passed to the summary sheet and the side panel inside a Bundle so they can hand back a
     * chosen question id. The Handler binds delivery to the looper of the thread that builds the
     * activity, so onReceiveResultData can touch views.
     */
    private ResultReceiver resultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            onReceiveResultData(resultData);
        }
    };

    /**
     * Cursor into filteredQuestionsIdsList. It is reset to 0 whenever a new filter is set, and may
     * step one place past either end before getFilteredQuestionIndex drops the filter.
     */
    private int filteredQuestionIndex = 0;

    /**
     * Test duration in seconds, read from the "testDuration" extra. startTimer multiplies the
     * remaining seconds by 1000 to get milliseconds.
     */
    private int totalTime = 0;
    /**
     * Seconds spent on the current question since its last save. It is added to the question's
     * stored time in saveCurrentQuestion and then reset to 0 by both save paths, so no second is
     * counted twice.
     */
    private int timeTaken = 0;
    /**
     * Seconds left for the whole test. It starts at totalTime, is replaced by the server value
     * when an attempt is resumed, and goes down by one on each tick.
     */
    private int timeLeft = 0;
    /**
     * When the whole seconds left equal this value, onTick switches the timer text to the warning
     * colour.
     */
    private int warningTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //use to check for 10 inch tablet
        isThisActivity10InchCompatible = 1;
        // Assigned before super.onCreate, so the base class already has this value while its own
        // onCreate runs.
        super.onCreate(savedInstanceState);
        initViewsForPortraitModeAndGetQuestions();
    }

    /**
     * Builds the layout and reads the intent before any request is sent, because the response
     * handlers write into views that initViews looks up. On 10-inch tablets in portrait the
     * progress bar is shown but no request is made; loading waits for onConfigurationChanged.
     */
    private void initViewsForPortraitModeAndGetQuestions() {
        // Both remote config values are read again each time the screen is built, so a rebuild
        // after rotation picks up any values fetched in the meantime.
        questionTimeTakenSyncTime = FirebaseRemoteConfig.getInstance().getLong("test_timer_update_threshold");
        shouldLogEvents = FirebaseRemoteConfig.getInstance().getBoolean("test_event_logging");
        initViews();
        initData();
        showProgressBar(progressBar);
        if (checkIsTablet10Inch()) {
            // on 10 inch tabs questions are loaded only in landscape mode
            if (getCurrentOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                getQuestions();
            }
        } else {
            getQuestions();
        }
    }

    /**
     * Runs the full rebuild and reload with no orientation check. setContentView replaces every
     * view, so initViews must run before initData and before the new responses arrive.
     */
    private void reInitViewsForLandscapeModeAndGetQuestions() {
        questionTimeTakenSyncTime = FirebaseRemoteConfig.getInstance().getLong("test_timer_update_threshold");
        shouldLogEvents = FirebaseRemoteConfig.getInstance().getBoolean("test_event_logging");
        initViews();
        initData();
        getQuestions();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only when the activity handles configuration changes itself. On
        // 10-inch tablets any such change, including a turn back to portrait, reloads the
        // questions from scratch.
        if (checkIsTablet10Inch()) {
            reInitViewsForLandscapeModeAndGetQuestions();
        }
    }

    /**
     * testFeature "4" selects the board-paper flow. Every other value, including a missing extra
     * (which reads as ""), goes to the regular question flow.
     */
    private void getQuestions() {
        Bundle extras = getIntent().getExtras();
        int testCategory = extras.getInt("testCategory", -1);
        String testFeature = extras.getString("testFeature", "");
        {
            switch (testFeature) {
                case "4":
                    getBoardPaperTestQuestions();
                    break;
                default:
                    getTestQuestionsData();
                    break;
            }
        }

    }

    /**
     * Category 5 fetches questions by testUserId. Other categories fetch by testId through
     * TestManager in mode 1, or through the offline task in any other mode. All three use the same
     * request tag, so their results meet in onTestQuestionApiResponse.
     */
    private void getTestQuestionsData() {

        Bundle extras = getIntent().getExtras();
        int testCategory = extras.getInt("testCategory", -1);

        switch (testCategory) {

            case 5:
                getTGTestQuestions();
                break;

            default:
                showProgressBar(progressBar);
                String testId = getIntent().getStringExtra("testId");

                // getAppNavigationMode decides where the data comes from. Mode 1 calls
                // TestManager, and any other value hands the whole extras bundle to
                // OfflineBackgroundTaskManager.
                int navigationSource = getAppNavigationMode(extras);
                switch (navigationSource) {
                    case 1:
                        new TestManager(new TestParser(), this).getTestQuestions("request_tag_get_questions", testId);
                        break;

                    default:
                        new OfflineBackgroundTaskManager("request_tag_get_questions", extras, this).execute();
                        break;
                }
        }

    }

    /**
     * The default of 0 is sent as is when "testUserId" is missing.
     */
    public void getTGTestQuestions() {
        showProgressBar(progressBar);
        Bundle bundle = getIntent().getExtras();
        int testUserId = bundle.getInt("testUserId", 0);
        new TestManager(new TestParser(), this).getTGTestQuestions("request_tag_get_questions", testUserId);
    }

    /**
     * The solutions fragment is committed before the request goes out, so it is already in place
     * when setBoardPaperQuestionData passes it the first question from the "board_paper_data"
     * response.
     */
    public void getBoardPaperTestQuestions() {
        Bundle bundle = getIntent().getExtras();
        boardPaperSolutionsFragment = BoardPaperSolutionsFragment.newInstance(bundle);
        boardPaperSolutionsFragment.setCallBackListener(this);
        commitFragment(boardPaperSolutionsFragment);
        String testId = getIntent().getStringExtra("testId");
        new TestManager(new TestParser(), this).getBoardPaperTestQuestions("board_paper_data", testId);
    }

    /**
     * The title is set only when the name is non-empty, so an empty name keeps the toolbar's
     * existing title. The navigation icon goes through onBackPressed, so toolbar back follows the
     * same pop-up rules as the system back key.
     */
    protected void setupToolbar(final String testName) {

        if (!TextUtils.isEmpty(testName)) {
            toolbar.setTitle(testName);
        }
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Paints the toolbar with the fixed two-colour gradient used by setGradient.
        setGradient(toolbar,
                Color.parseColor("#26A9E1"),
                Color.parseColor("#12C0BE"));
    }

    /**
     * A restart picks up from timeLeft, which onTick has kept current, so the countdown resumes
     * from the seconds that were left when onPause stopped it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isTimerStarted) {
            stopTimer();
            startTimer();
        }
    }

    /**
     * Stopping here keeps the clock from running while the screen is in the background; onResume
     * starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopTimer();
    }

    /**
     * Chooses the question fragment from questionData.getType(), keeps it in
     * testQuestionTypeBaseFragment so onClearResponse can reach it, and logs a display event. Any
     * type not listed commits no fragment and leaves the previous fragment reference in place,
     * though the display event is still logged.
     */
    private void renderQuestion(TestQuestionData questionData) {

        Bundle extras = getIntent().getExtras();
        // The fragment receives the question under "questionData" together with all the test
        // extras from the intent.
        extras.putParcelable("questionData", questionData);

        // Types 5 and 8 share the written-answer fragment, and types 3 and 7 share the 0-to-9
        // fragment. A new type needs its own case here and in saveCurrentQuestion if its answer
        // string needs normalising.
        switch (questionData.getType()) {

            case 1:
                MCQSingleSelectTestQuestionFragment mcqSingleSelectTestQuestionFragment =
                        MCQSingleSelectTestQuestionFragment.newInstance(extras);
                testQuestionTypeBaseFragment = mcqSingleSelectTestQuestionFragment;
                commitFragment(mcqSingleSelectTestQuestionFragment);
                // The listener is set after commitFragment, which only schedules the transaction,
                // so the fragment has it before it attaches.
                mcqSingleSelectTestQuestionFragment.setOnFragmentInteractionListener(this);
                break;
            case 2:
                MCQMultipleSelectTestQuestionFragment mcqMultipleSelectTestQuestionFragment =
                        MCQMultipleSelectTestQuestionFragment.newInstance(extras);
                testQuestionTypeBaseFragment = mcqMultipleSelectTestQuestionFragment;
                commitFragment(mcqMultipleSelectTestQuestionFragment);
                mcqMultipleSelectTestQuestionFragment.setOnFragmentInteractionListener(this);
                break;
            case 4:
                MatrixMatchTypeQuestionFragment matrixMatchTypeQuestionFragment =
                        MatrixMatchTypeQuestionFragment.newInstance(extras);
                testQuestionTypeBaseFragment = matrixMatchTypeQuestionFragment;
                commitFragment(matrixMatchTypeQuestionFragment);
                matrixMatchTypeQuestionFragment.setOnFragmentInteractionListener(this);
                break;
            case 5:
            case 8:
                WrittenTypeTestQuestionFragment writtenTypeTestQuestionFragment =
                        WrittenTypeTestQuestionFragment.newInstance(extras);
                testQuestionTypeBaseFragment = writtenTypeTestQuestionFragment;
                commitFragment(writtenTypeTestQuestionFragment);
                writtenTypeTestQuestionFragment.setOnFragmentInteractionListener(this);
                break;
            case 6:
                InputTypeKeyboardTestQuestionFragment inputTypeKeyboardTestQuestionFragment =
                        InputTypeKeyboardTestQuestionFragment.newInstance(extras);
                testQuestionTypeBaseFragment = inputTypeKeyboardTestQuestionFragment;
                commitFragment(inputTypeKeyboardTestQuestionFragment);
                inputTypeKeyboardTestQuestionFragment.setOnFragmentInteractionListener(this);
                break;
            case 3:
            case 7:
                Question_0_To_9_TypeFragment question_0_to9TypeFragment =
                        Question_0_To_9_TypeFragment.newInstance(extras);
                testQuestionTypeBaseFragment = question_0_to9TypeFragment;
                commitFragment(question_0_to9TypeFragment);
                question_0_to9TypeFragment.setOnFragmentInteractionListener(this);
                break;
        }
        // The "question shown" event is added to the log of user events.
        new TestManager().addUserEvent(TestConstants.UserEvents.DISP_QUE, questionData.getQuestionFlow() + "", questionData);
    }

    /**
     * Replaces whatever is in rlQuestionContainer, so only one question fragment is shown at a
     * time. A null fragment is ignored.
     */
    private void commitFragment(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.rlQuestionContainer, fragment);
            // Complete the changes added above
            try {
                // Results and timer callbacks can arrive after the activity state is saved.
                // commitAllowingStateLoss lets the swap go ahead then, and any exception is
                // printed instead of being thrown.
                ft.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the category, the duration and the starting question. "CurrentQuestion" counts from 1,
     * so a value of 3 gives questionIndex 2; 0 or a missing value leaves questionIndex as it was.
     * timeLeft starts at the full duration until the stats response replaces it.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            showLongToast("Sorry! Something went wrong. Please try again later.");
            finish();
        }

        String passedTestName = "";
        testCategory = bundle.getInt("testCategory", -1);
        totalTime = bundle.getInt("testDuration", 0);

        /* current question number, starting from 1 */
        int currentQuestion = bundle.getInt("CurrentQuestion", 0);


        passedTestName = bundle.getString("passedTestName", "");
        if (currentQuestion > 0) {
            questionIndex = currentQuestion - 1;
        }

        timeLeft = totalTime;

        setupToolbar(passedTestName);
    }

    /**
     * setContentView runs first because every findViewById below depends on it. It also replaces
     * all views on each rebuild, so listeners and visibility are set up again here.
     */
    private void initViews() {
        setContentView(R.layout.activity_test_question);
        tvNodata = (TextView) findViewById(R.id.tvNodata);
        toolbar = (Toolbar) findViewById(R.id.toolBar);

        btnNextQuestion = (TextView) findViewById(R.id.btnNextQuestion);
        btnPreviousQuestion = (TextView) findViewById(R.id.btnPreviousQuestion);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tvTimer = (TextView) findViewById(R.id.tvTimer);

        cvBottom = (CardView) findViewById(R.id.cvBottom);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        // The button stays hidden until setQuestions runs, so the summary sheet cannot open before
        // questions exist.
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMetaDataQuestionBottomSheet();
            }
        });

    }

    /**
     * Opens the same question summary sheet as the floating button.
     */
    public void onClickMore(View view) {
        openDetailQuestionInBottomSheet();
    }


    /**
     * When the caption already reads END, a tap logs FINISH and asks whether to stop instead of
     * moving. Otherwise the question moves forward and the caption is recomputed.
     * setPreviousBtnVisibility then sets both the back button's visibility and the caption again
     * from the new index.
     */
    public void onClickView(View view) {
        switch (view.getId()) {

            case R.id.btnNextQuestion:
                if (btnNextQuestion.getText().toString().equalsIgnoreCase(ActionBtnCaption.END)) {
                    new TestManager().addUserEvent(TestConstants.UserEvents.FINISH, "", getQuestionData());
                    showClosePopUp(ActionBtnCaption.STOP_TEST);
                } else {
                    onclickNextBtn();
                    if (isLastQuestionReached()) {
                        btnNextQuestion.setText(ActionBtnCaption.END);
                    } else {
                        btnNextQuestion.setText(ActionBtnCaption.NEXT);
                    }
                }
                setPreviousBtnVisibility();
                break;

            case R.id.btnPreviousQuestion:
                onclickPreviousBtn();
                break;
        }
    }

    /**
     * Refreshes the side panel only on a 10-inch tablet held in landscape, which is the only case
     * where setDataFor10InchTab adds that panel.
     */
    @Override
    public void onRefresh10InchTabData() {
        if (checkIsTablet10Inch() && getCurrentOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            refreshMetaDataFragData();
        }
    }

    /**
     * Clears the stored answer, marks it NOT_SYNCED so it is sent again, and lets setAttemptStatus
     * work out the new status before the fragment wipes its inputs. The cleared state is then
     * saved under the regular status tag. A null question does nothing.
     */
    @Override
    public void onClearResponse(TestQuestionData questionData) {
        if (questionData != null) {
            /*reset data*/
            questionData.setUserSelectedOptions(null);
            questionData.setSyncStatus(TestConstants.QuestionSyncStatus.NOT_SYNCED);
            setAttemptStatus(questionData);
            new TestManager().addUserEvent(TestConstants.UserEvents.CLEAR_ALL_OPTION, "", questionData);
            if (testQuestionTypeBaseFragment != null) {
                testQuestionTypeBaseFragment.onClearScreen();
            }
            saveCurrentQuestion("request_tag_post_test_questions_status_to_server");
        }
    }


    @Override
    public void openMetaDataQuestionBottomSheet() {
        openDetailQuestionInBottomSheet();
    }

    /**
     * Any filter is dropped first so that a jump chosen in the sheet is not remapped by a stale
     * filter list. The sheet gets one QuestionPartData per question, the current part and index,
     * and resultReceiver for sending back the chosen question id.
     */
    private void openDetailQuestionInBottomSheet() {

        resetAppliedFilter();

        // The same fields are copied in refreshMetaDataFragData and setDataFor10InchTab; a field
        // added here must be added in both of them for the tablet panel to match this sheet.
        ArrayList<QuestionPartData> questionPartList = new ArrayList<>();
        for (int i = 0; i < testQuestionDataList.size(); i++) {
            TestQuestionData questionData = testQuestionDataList.get(i);
            QuestionPartData questionPartData = new QuestionPartData();
            questionPartData.setQuestionId(questionData.getQuestionId());
            questionPartData.setQuestionFlow(questionData.getQuestionFlow());
            questionPartData.setSectionId(questionData.getTestSectionId());
            questionPartData.setPartId(questionData.getTestPartId());
            questionPartData.setPartName(questionData.getTestPartName());
            questionPartData.setAttemptStatus(questionData.getAttemptStatus());
            questionPartData.setMarkQuestionStatus(questionData.isMarkQuestionStatus());
            questionPartData.setMaxQsAttemptable(questionData.getMaxQsAttemptable());

            questionPartList.add(questionPartData);
        }

        Bundle bundle = getIntent().getExtras();
        // "questionPart" and "currentQuestionIndex" are set only when there are questions and the
        // current index is valid; otherwise the sheet gets the list without them.
        if (!questionPartList.isEmpty()) {

            //need to pass current question part Id
            TestQuestionData testQuestionData = getQuestionData();
            if (testQuestionData != null) {
                bundle.putInt("questionPart", testQuestionData.getTestPartId());
                bundle.putInt("currentQuestionIndex", questionIndex);
            }
        }

        bundle.putSerializable("QuestionPartDataList", questionPartList);
        // Passing the receiver is how the sheet's choice gets back to onReceiveResultData.
        bundle.putParcelable("receiver", resultReceiver);

        bottomSheet = TestMetaDataInfoBottomSheet.newInstance(bundle);
        bottomSheet.setCallBackListener(this);
        bottomSheet.show(getSupportFragmentManager(), "bottomSheetDialog");
    }

    /**
     * Sends the sheet's result down the board-paper path or the question path, using the same
     * testFeature rule as getQuestions.
     */
    private void onReceiveResultData(Bundle bundle) {

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            showLongToast("Sorry! Something went wrong. Please try again later.");
            finish();
        }
        int testCategory = extras.getInt("testCategory", -1);
        String testFeature = extras.getString("testFeature", "");
        {
            switch (testFeature) {
                case "4":
                    onReceiveResultBoardPaperSolution(bundle);
                    break;
                default:
                    onReceiveResultTestQuestion(bundle);
                    break;
            }
        }
    }

    /**
     * Finds the question whose id matches "TestQuestionId" and shows it in the solutions fragment.
     * No answer is saved on this path. An unknown id leaves the current question as it is.
     */
    private void onReceiveResultBoardPaperSolution(Bundle bundle) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }

        // set data to current question
        if (testQuestionDataList == null || testQuestionDataList.isEmpty()) {
            showLongToast("Sorry! Something went wrong. Please try again later.");
            return;
        }
        // Linear search by question id; the first match wins, so duplicate ids always resolve to
        // the earliest position.
        for (int i = 0; i < testQuestionDataList.size(); i++) {
            if (testQuestionDataList.get(i).getQuestionId() == bundle.getInt("TestQuestionId")) {
                setQuestionIndex(i, Operator.NUTRAL);
                setBoardPaperQuestionData();
                break;
            }
        }

    }

    /**
     * On a match, the question being left is saved before questionIndex moves, so its answer and
     * time are stored under its own data. The screen and the tablet panel are then refreshed for
     * the new question. An id that matches nothing only dismisses the sheet.
     */
    private void onReceiveResultTestQuestion(Bundle bundle) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }

        // set data to current question
        if (testQuestionDataList == null || testQuestionDataList.isEmpty()) {
            showLongToast("Sorry! Something went wrong. Please try again later.");
            return;
        }
        for (int i = 0; i < testQuestionDataList.size(); i++) {
            if (testQuestionDataList.get(i).getQuestionId() == bundle.getInt("TestQuestionId")) {
                new TestManager().addUserEvent(TestConstants.UserEvents.JUMP_QUE, testQuestionDataList.get(i).getQuestionFlow() + "", testQuestionDataList.get(i));
                // Saving here uses the old questionIndex; calling setQuestionIndex first would
                // store this answer under the target question.
                saveCurrentQuestion("request_tag_post_test_questions_status_to_server");
                new TestManager().clearUserLogEvent();
                // If a filter list is active, setQuestionIndex replaces i with the filter entry at
                // the cursor.
                setQuestionIndex(i, Operator.NUTRAL);
                setQuestionData();
                onRefresh10InchTabData();
                break;
            }
        }
    }


    /**
     * The sheet is dismissed before the dialog opens so the dialog is not left under it.
     */
    @Override
    public void onclickPauseBtn() {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }

        showClosePopUp(ActionBtnCaption.PAUSE_TEST);
    }

    /**
     * Same as pause, except the dialog is built for the stop caption.
     */
    @Override
    public void onclickStopBtn() {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
        }
        showClosePopUp(ActionBtnCaption.STOP_TEST);

    }

    @Override
    public void setFilteredQuestionsParts(int attemptStatus) {
        // The cursor starts at 0, so the first INCREMENT returns the entry at position 1; the
        // entry at 0 is reached only through a NUTRAL call.
        filteredQuestionIndex = 0;
        filteredQuestionsIdsList = new TestManager().getFilteredQuestionsList(testQuestionDataList, attemptStatus);
        MLog.d("filteredQuestionsIdsList", "" + filteredQuestionsIdsList);
    }

    @Override
    public void setNotConsideredForEvaluationFilteredQuestionsParts(int qsType) {

        filteredQuestionIndex = 0;
        filteredQuestionsIdsList = new TestManager().getNotConsideredForEvaluationFilteredQuestionsList(testQuestionDataList,
                qsType);
        MLog.d("filteredQuestionsIdsList", "" + filteredQuestionsIdsList);
    }

    /**
     * Moves the filter cursor and returns the position it lands on. If the cursor leaves the list,
     * the filter is cleared and the current questionIndex is returned, so navigation falls back to
     * plain order. Example: with list [3,7,9] and cursor 0, INCREMENT returns 7, then 9; a third
     * one moves to 3, clears the list and returns questionIndex.
     */
    private int getFilteredQuestionIndex(String operator) {
        if (filteredQuestionsIdsList != null && !filteredQuestionsIdsList.isEmpty()) {

            // The cursor can step to exactly size, which is out of range and makes the check below
            // end the filter.
            if (operator.equalsIgnoreCase(Operator.INCREMENT)) {
                if (filteredQuestionIndex < filteredQuestionsIdsList.size()) {
                    filteredQuestionIndex++;
                }
            }
            // A DECREMENT from 0 moves the cursor to -1, which also ends the filter below.
            if (operator.equalsIgnoreCase(Operator.DECREMENT) && filteredQuestionIndex >= 0) {
                filteredQuestionIndex--;
            }

            if (filteredQuestionIndex >= 0 && filteredQuestionIndex < filteredQuestionsIdsList.size()) {
                return filteredQuestionsIdsList.get(filteredQuestionIndex);
            } else {
                // Clearing rather than nulling keeps the list object, and setQuestionIndex stops
                // remapping as soon as it is empty.
                filteredQuestionsIdsList.clear();
                return questionIndex;
            }
        } else {
            return questionIndex;
        }

    }


    /**
     * Three stops with the first colour repeated, spread evenly from bottom-left to top-right. The
     * first half of the gradient is solid color1, and it then blends into color2.
     */
    private void setGradient(View view, int color1, int color2) {
        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.BL_TR,
                new int[]{color1, color1, color2});

        view.setBackgroundDrawable(gd);
    }

    /**
     * Back never closes a regular test directly: it opens the pause dialog. Board papers return
     * straight away with NAVIGATION_BACK because there is nothing to save.
     */
    @Override
    public void onBackPressed() {
        String testFeature = getIntent().getExtras().getString("testFeature", "");
        if (testFeature.equalsIgnoreCase("4")) {
            navigateToTestLauncherActivity("NAVIGATION_BACK");
        } else {
            showClosePopUp(ActionBtnCaption.PAUSE_TEST);
        }
    }

    /**
     * Stores the given position, then lets an active filter override it. With no filter, the
     * position is used as given, even if it is outside the list; getQuestionData then returns
     * null.
     */
    private void setQuestionIndex(int position, String operator) {

        questionIndex = position;
        // in case of filter applied questionIndex value will show corresponding position of filtered list
        if (filteredQuestionsIdsList != null && filteredQuestionsIdsList.size() > 0) {
            questionIndex = getFilteredQuestionIndex(operator);
        }

    }

    /**
     * The regular flow logs NEXT_QUE, saves the current answer while questionIndex still points at
     * it, clears the user log and only then moves. With no current question nothing moves. Board
     * papers move without saving.
     */
    private void onclickNextBtn() {
        String testFeature = getIntent().getExtras().getString("testFeature", "");
        {
            switch (testFeature) {
                case "4":
                    // The pre-increment updates questionIndex before setQuestionIndex runs;
                    // setQuestionIndex then stores the same value again or replaces it with the
                    // next filter entry.
                    setQuestionIndex(++questionIndex, Operator.INCREMENT);
                    setBoardPaperQuestionData();
                    break;
                default:
                    TestQuestionData testQuestionData = getQuestionData();
                    new TestManager().addUserEvent(TestConstants.UserEvents.NEXT_QUE, "", testQuestionData);
                    if (testQuestionData != null) {
                        // The save must come before the index changes, because saveCurrentQuestion
                        // reads the question at questionIndex.
                        saveCurrentQuestion("request_tag_post_test_questions_status_to_server");
                        new TestManager().clearUserLogEvent();
                        setQuestionIndex(++questionIndex, Operator.INCREMENT);
                        setQuestionData();
                    }
                    break;
            }
        }
    }

    /**
     * Mirrors onclickNextBtn with PREV_QUE and DECREMENT. The save again comes first so the answer
     * goes with the question being left.
     */
    private void onclickPreviousBtn() {
        String testFeature = getIntent().getExtras().getString("testFeature", "");
        {
            switch (testFeature) {
                case "4":
                    setQuestionIndex(--questionIndex, Operator.DECREMENT);
                    setBoardPaperQuestionData();
                    break;
                default:
                    TestQuestionData testQuestionData = getQuestionData();
                    new TestManager().addUserEvent(TestConstants.UserEvents.PREV_QUE, "", testQuestionData);
                    if (testQuestionData != null) {
                        saveCurrentQuestion("request_tag_post_test_questions_status_to_server");
                        new TestManager().clearUserLogEvent();
                        setQuestionIndex(--questionIndex, Operator.DECREMENT);
                        setQuestionData();
                    }
                    break;
            }
        }
    }

    /**
     * Hides the back button on the first question and re-sets the next caption. For example, with
     * 10 questions, index 9 shows END and index 8 shows NEXT.
     */
    private void setPreviousBtnVisibility() {
        if (questionIndex <= 0) {
            btnPreviousQuestion.setVisibility(View.GONE);
        } else {
            btnPreviousQuestion.setVisibility(View.VISIBLE);
        }

        if (isLastQuestionReached()) {
            btnNextQuestion.setText(ActionBtnCaption.END);
        } else {
            btnNextQuestion.setText(ActionBtnCaption.NEXT);
        }
    }

    /**
     * Visible for any index of 0 or more, so the next button stays visible on the last question,
     * where its caption is END.
     */
    private void setNextBtnVisibility() {
        if (questionIndex >= 0) {
            btnNextQuestion.setVisibility(View.VISIBLE);
        } else {
            btnNextQuestion.setVisibility(View.GONE);
        }
    }

    /**
     * Renders the current question and updates both buttons. It does nothing when getQuestionData
     * returns null, so an out-of-range index leaves the previous question on screen.
     */
    private void setQuestionData() {
        TestQuestionData questionData = getQuestionData();

        if (questionData == null) {
            return;
        }

        // The question carries its own position so the fragment that shows it knows its index.
        questionData.setQuestionIndex(questionIndex);
        renderQuestion(questionData);
        setNextBtnVisibility();
        setPreviousBtnVisibility();
    }

    /**
     * Returns null for a null or empty list and for any index outside 0..size-1. This is the
     * bounds check every caller depends on.
     */
    private TestQuestionData getQuestionData() {
        if (testQuestionDataList != null && !testQuestionDataList.isEmpty()) {
            if (questionIndex >= 0 && questionIndex < testQuestionDataList.size()) {
                return testQuestionDataList.get(questionIndex);
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    /**
     * Every response first clears the dialog, the progress bar and the progress dialog, whatever
     * its tag. A null response stops there. A failed response goes to handleCommonErrors and
     * closes the screen. A successful one is routed by request tag to the next step of the chain.
     */
    @Override
    public void onAPIResponse(AppData responseData, String requestType) {
        closePopUp();
        hideProgressBar(progressBar);
        hideProgressDialog();
        if (responseData == null) {
            return;
        }

        if (responseData.isSucceeded()) {
            switch (requestType) {

                // Attempt history restores answers and time before setQuestions renders, so the
                // first question shown already holds its saved answer.
                case "get_test_stats_tag":
                    onTestStatsApiResponse(responseData);
                    setQuestions();
                    break;

                case "request_tag_get_questions":
                    onTestQuestionApiResponse(responseData);
                    break;

                case "request_tag_pause_test":
                    new TestManager().clearUserLogEvent();
                    navigateToTestLauncherActivity("NAVIGATION_BACK");
                    break;

                case "request_tag_end_test":
                    // The dialog was just hidden at the top of this method, so it is shown again
                    // while the finish request runs. This step follows the final save sent by
                    // finishTest.
                    showProgressDialog();
                    callFinishTestApi();
                    break;

                case "request_tag_finish_mcq_test":
                    onFinishTestApiResponse();
                    break;

                case "request_tag_finish_descriptive_test":
                    new TestManager().clearUserLogEvent();
                    navigateToTestLauncherActivity("NAVIGATION_BACK");
                    break;

                case "SYNC_QUESTION_TIME_TAKEN":
                    new TestManager().clearUserLogEvent();
                    break;

                case "board_paper_data":
                    onBoardPaperTestQuestionApiResponse(responseData);
                    break;
            }
        } else {
            handleCommonErrors(responseData);
            finish();
            return;
        }
    }

    /**
     * Clears the user log, then returns either to a report or back. When
     * TestUtils.canNavigateToReportScreen allows a report, 10-inch tablets open
     * AttemptHistoryActivity for request code 1001 and finish, while other devices return "View
     * Report" to the caller.
     */
    private void onFinishTestApiResponse() {
        new TestManager().clearUserLogEvent();
        Bundle bundle = getIntent().getExtras();
        String testFeature = bundle.getString("testFeature", "");

        String testEndDate = bundle.getString("TEST_END_DATE", "");

        if (TestUtils.canNavigateToReportScreen(testEndDate, testFeature)) {
            if (checkIsTablet10Inch()) {
                openActivityForResultTestModule(AttemptHistoryActivity.class, getIntent().getExtras(), 1001);
                finish();
            } else {
                navigateToTestLauncherActivity("View Report");
            }
        } else {
            navigateToTestLauncherActivity("NAVIGATION_BACK");
        }
    }

    /**
     * If the stats request fails, the timer still starts and the questions are shown without
     * restored history, so a failed stats call does not block the test. Other tags only show the
     * server text.
     */
    @Override
    public void onInternalServerError(String response, String requestType) {
        closePopUp();
        hideProgressBar(progressBar);
        hideProgressDialog();
        //API - didnot fetch proper data

        if (requestType.equalsIgnoreCase("get_test_stats_tag")) {

            // The timer starts before rendering, matching the order used after a successful stats
            // response.
            initTimer();
            setQuestions();

        } else {
            showShortToast(response);
        }
    }

    /**
     * Handles a parsing failure the same way as a server error: stats fall back to a fresh start,
     * and other tags show the exception message.
     */
    @Override
    public void onAPIParsingException(JSONException exception, String requestType) {
        closePopUp();
        hideProgressBar(progressBar);
        hideProgressDialog();

        // Keeps the test usable when the stats body cannot be parsed.
        if (requestType.equalsIgnoreCase("get_test_stats_tag")) {
            initTimer();
            setQuestions();
        } else {
            showShortToast(exception.getMessage());
        }
    }

    /**
     * Looks up the attempt list for this test's mapping id and uses its first entry unless that
     * entry's status is "2". The entry restores answers and timer values. RESUME_TEST is logged
     * when the entry has question history, otherwise START_TEST, and the timer then starts.
     */
    public void onTestStatsApiResponse(AppData responseData) {

        // The response data is cast to a map keyed by mapping id; a different payload type would
        // fail here.
        Map<String, List<AttemptHistoryData>> attemptHistoryDataListMap = (HashMap<String, List<AttemptHistoryData>>) responseData
                .getData();

        AttemptHistoryData attemptHistoryData = null;

        String testMappingId = getTestMappingId();

        if (attemptHistoryDataListMap != null && !attemptHistoryDataListMap.isEmpty()
                && attemptHistoryDataListMap.containsKey(testMappingId)) {
            List<AttemptHistoryData> attemptHistoryDataList = attemptHistoryDataListMap.get(testMappingId);
            // Only the first attempt in the list is checked. When its status is "2", the test
            // starts fresh with the full duration and no restored answers.
            if (attemptHistoryDataList != null && attemptHistoryDataList.size() > 0 && !String.valueOf(attemptHistoryDataList.get(0).getStatus()).equals("2")) {

                attemptHistoryData = attemptHistoryDataList.get(0);
                if (attemptHistoryData != null) {
                    setAttemptHistoryData(attemptHistoryData);
                    reInitialiseTimerParams(attemptHistoryData);
                }
            }
        }
        // A resume needs question-level history. An attempt with an empty history counts as a
        // start, even though reInitialiseTimerParams may already have changed timeLeft.
        if (attemptHistoryData != null
                && attemptHistoryData.getQuestionHistory() != null
                && attemptHistoryData.getQuestionHistory().size() > 0) {
            new TestManager().addUserEvent(TestConstants.UserEvents.RESUME_TEST, "", getQuestionData());
        } else {
            new TestManager().addUserEvent(TestConstants.UserEvents.START_TEST, "", getQuestionData());
        }
        // Runs on both the resume and the start path, so the countdown always begins from the
        // current timeLeft.
        initTimer();
    }

    /**
     * Mode 1 keys stats by the "testId" string, and other modes by the "testStcMapId" integer
     * turned into text. For example, 42 becomes "42", and a missing extra gives "0".
     */
    String getTestMappingId() {
        String testMappingId;
        int navigationSource = getAppNavigationMode(getIntent().getExtras());
        switch (navigationSource) {
            case 1:
                testMappingId = getIntent().getStringExtra("testId");
                break;
            default:
                testMappingId = "" + getIntent().getIntExtra("testStcMapId", 0);
                break;
        }

        return testMappingId;
    }

    /**
     * The flag is set before starting so a later onResume also restarts the clock. Stopping first
     * leaves only one timer ticking.
     */
    private void initTimer() {
        isTimerStarted = true;
        stopTimer();
        startTimer();
    }

    /**
     * Puts the chosen target into "testScreenNavigation", returns all the test extras with
     * RESULT_OK, stops the timer and closes. The caller reads values such as "NAVIGATION_BACK" or
     * "View Report".
     */
    private void navigateToTestLauncherActivity(String screenNavigation) {
        closePopUp();
        hideProgressBar(progressBar);
        hideProgressDialog();
        Bundle bundle = getIntent().getExtras();
        // This is the only value this method adds to the extras; everything else is returned as it
        // came in.
        bundle.putString("testScreenNavigation", screenNavigation);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        stopTimer();
        finish();
    }


    /**
     * Stores the question list and builds the section maps before asking for stats. The stats step
     * needs the full list so that setAttemptHistoryData can match history entries by question id.
     */
    private void onTestQuestionApiResponse(AppData responseData) {
        testQuestionDataList = (ArrayList<TestQuestionData>) responseData.getData();

        // With no questions the screen shows the no-data text, hides navigation and the timer, and
        // sends no stats request, so the chain ends here.
        if (testQuestionDataList == null || testQuestionDataList.isEmpty()) {
            tvNodata.setVisibility(View.VISIBLE);
            btnNextQuestion.setVisibility(View.GONE);
            btnPreviousQuestion.setVisibility(View.GONE);
            stopTimer();
            tvTimer.setVisibility(View.GONE);
            return;
        }

        //get list of section and question data
        ArrayList<LinkedHashMap> sectionQuestionDataListMap = new TestManager()
                .getTestSections(testQuestionDataList);
        // Element 0 of the TestManager result is used as the per-section attempt limits and
        // element 1 as the per-section question lists; the order is fixed by getTestSections.
        if (sectionQuestionDataListMap != null && !sectionQuestionDataListMap.isEmpty()) {
            sectionMapWithMaxAttemptLimit = sectionQuestionDataListMap.get(0);
            sectionMapWithQuestionList = sectionQuestionDataListMap.get(1);
        }

        // get stats to set question data

        getTestStats();

    }

    /**
     * Final step of loading. Tablets also build the side panel; phones show the timer and bottom
     * bar straight away. The summary button appears only from here on.
     */
    private void setQuestions() {

        hideProgressBar(progressBar);
        if (checkIsTablet10Inch()) {
            setDataFor10InchTab();
        } else {
            setDataForMobile();
        }

        fab.setVisibility(View.VISIBLE);
    }

    /**
     * Indexes the questions by id, copies each history entry's review mark, chosen option and time
     * onto the matching question, and sets its attempt status from those values. It then records
     * attempted questions per section in sectionAttemptedQuestionIdsMap. History ids with no
     * matching question are skipped.
     */
    private void setAttemptHistoryData(AttemptHistoryData attemptHistoryData) {

        // If two questions share an id, the later one in the list wins in this map.
        Map<Integer, TestQuestionData> testQuestionDataMap = new HashMap<>();

        for (int i = 0; i < testQuestionDataList.size(); i++) {
            testQuestionDataMap.put(testQuestionDataList.get(i).getQuestionId(), testQuestionDataList.get(i));
        }

        if (attemptHistoryData != null && attemptHistoryData.getQuestionHistory() != null
                && attemptHistoryData.getQuestionHistory().size() > 0) {

            for (int i = 0; i < attemptHistoryData.getQuestionHistory().size(); i++) {
                QuestionHistoryData questionHistoryData = attemptHistoryData.getQuestionHistory().get(i);
                TestQuestionData questionData = testQuestionDataMap
                        .get(questionHistoryData.getTestQuestionId());
                if (questionData != null) {
                    questionData.setLastresumedQuestionHistory(questionHistoryData);

                    // The status comes from two inputs: marked with no answer gives
                    // NOT_ATTEMPTED_AND_MARKED; marked with an answer gives ATTEMPTED_AND_MARKED;
                    // unmarked with an answer gives ATTEMPTED. An unmarked question with no answer
                    // keeps its current status. Answered questions are flagged SYNCED because the
                    // server already has them.
                    if (questionData.getLastresumedQuestionHistory() != null) {
                        questionData.setMarkQuestionStatus(
                                questionData.getLastresumedQuestionHistory().getIsReview());
                        questionData.setUserSelectedOptions(questionData.getLastresumedQuestionHistory().getChoosenOption());
                        questionData.setTimeTaken(questionData.getLastresumedQuestionHistory().getTimeTaken());
                        String userChoosenOptions = questionData.getUserSelectedOptions();
                        // and set the question status
                        if (questionData.isMarkQuestionStatus()) {
                            if (TextUtils.isEmpty(userChoosenOptions)) {
                                questionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED_AND_MARKED);
                            } else {
                                questionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED_AND_MARKED);
                                questionData.setSyncStatus(TestConstants.QuestionSyncStatus.SYNCED);
                            }
                        } else {
                            if (!TextUtils.isEmpty(userChoosenOptions)) {
                                questionData.setAttemptStatus(TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED);
                                questionData.setSyncStatus(TestConstants.QuestionSyncStatus.SYNCED);
                            }
                        }
                    }
                }
            }

        }

        //update map
        for (int i = 0; i < testQuestionDataList.size(); i++) {
            TestQuestionData questionData = testQuestionDataList.get(i);

            // Only sections with a positive attempt limit are tracked, and only questions whose
            // status counts as attempted are added.
            if (questionData.getMaxQsAttemptable() > 0
                    && (questionData.getAttemptStatus() == TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED
                    || questionData.getAttemptStatus() == TestConstants.QUESTION_ATTEMPT_STATUS.ATTEMPTED_AND_MARKED)) {

                // One set of question ids per section id. The set is created on first use, and a
                // repeated id has no effect.
                Set<Integer> hashSet = sectionAttemptedQuestionIdsMap
                        .get(questionData.getTestSectionId());

                boolean setNeedToAdd = false;

                if (hashSet == null) {
                    hashSet = new HashSet<>();
                    setNeedToAdd = true;
                }
                hashSet.add(questionData.getQuestionId());

                if (setNeedToAdd) {
                    sectionAttemptedQuestionIdsMap
                            .put(questionData.getTestSectionId(), hashSet);
                }
            }
        }

    }


    /**
     * A null or empty board-paper list shows the no-data text; otherwise the question at the
     * current index is shown.
     */
    private void onBoardPaperTestQuestionApiResponse(AppData responseData) {


        testQuestionDataList = (ArrayList<TestQuestionData>) responseData.getData();
        if (testQuestionDataList == null || testQuestionDataList.isEmpty()) {
            tvNodata.setVisibility(View.VISIBLE);
        } else {
            setBoardPaperQuestionData();
        }

    }

    /**
     * Passes the current question to the solutions fragment committed in
     * getBoardPaperTestQuestions and hides the timer. An invalid index shows the no-data text
     * instead.
     */
    private void setBoardPaperQuestionData() {
        final TestQuestionData testQuestionData = getQuestionData();

        if (testQuestionData == null) {
            tvNodata.setVisibility(View.VISIBLE);
            return;
        }

        testQuestionData.setQuestionIndex(questionIndex);
        setNextBtnVisibility();
        setPreviousBtnVisibility();
        // boardPaperSolutionsFragment is set in getBoardPaperTestQuestions, which runs before any
        // board-paper response can arrive.
        boardPaperSolutionsFragment.setData(testQuestionData);


        // The listener captures this question, so it is replaced on every call to keep the
        // solution sheet tied to the question on screen.
        TextView btnViewSolution = (TextView) findViewById(R.id.btnViewSolution);
        btnViewSolution.setVisibility(View.VISIBLE);
        tvTimer.setVisibility(View.GONE);
        btnViewSolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("TestQuestionData", testQuestionData);
                ViewSolutionBottomSheet bottomSheetFragment = ViewSolutionBottomSheet.newInstance(bundle);
                bottomSheetFragment.show(getSupportFragmentManager(), "bottomSheetDialog");
            }
        });

    }

    /**
     * Creates the tablet side panel if it is not there yet, or else sends the existing panel a
     * fresh summary bundle. Creating it goes through setDataFor10InchTab, which also renders the
     * current question again.
     */
    private void refreshMetaDataFragData() {
        TestMetaDataInfoFragment testMetaDataInfoFragment = (TestMetaDataInfoFragment) getSupportFragmentManager()
                .findFragmentByTag("TestMetaDataInfoFragmentTag");
        // The lookup uses the tag given in setDataFor10InchTab; the two tags must stay the same.
        if (testMetaDataInfoFragment == null) {
            setDataFor10InchTab();
        } else {
            // Same per-question summary as the bottom sheet, rebuilt so the panel shows the latest
            // attempt and mark status.
            ArrayList<QuestionPartData> questionPartList = new ArrayList<>();
            for (int i = 0; i < testQuestionDataList.size(); i++) {
                TestQuestionData questionData = testQuestionDataList.get(i);
                QuestionPartData questionPartData = new QuestionPartData();
                questionPartData.setQuestionId(questionData.getQuestionId());
                questionPartData.setQuestionFlow(questionData.getQuestionFlow());
                questionPartData.setSectionId(questionData.getTestSectionId());
                questionPartData.setPartId(questionData.getTestPartId());
                questionPartData.setPartName(questionData.getTestPartName());
                questionPartData.setAttemptStatus(questionData.getAttemptStatus());
                questionPartData.setMarkQuestionStatus(questionData.isMarkQuestionStatus());
                questionPartData.setMaxQsAttemptable(questionData.getMaxQsAttemptable());

                questionPartList.add(questionPartData);
            }

            Bundle bundle = getIntent().getExtras();
            if (!questionPartList.isEmpty()) {

                //need to pass current question part Id
                TestQuestionData testQuestionData = getQuestionData();
                if (testQuestionData != null) {
                    bundle.putInt("questionPart", testQuestionData.getTestPartId());
                    bundle.putInt("currentQuestionIndex", questionIndex);
                }
            }

            bundle.putSerializable("QuestionPartDataList", questionPartList);
            bundle.putParcelable("receiver", resultReceiver);

            testMetaDataInfoFragment.setBundleData(bundle);
        }
    }

    /**
     * On phones the timer and bottom bar are shown at once, after the first question is rendered.
     */
    private void setDataForMobile() {

        setQuestionData();

        tvTimer.setVisibility(View.VISIBLE);
        cvBottom.setVisibility(View.VISIBLE);
    }

    /**
     * Renders the question, then in landscape puts TestMetaDataInfoFragment into
     * fragmentContainerLayout with the summary bundle. Portrait layouts without that container get
     * no panel. The timer and bottom bar appear after a one-second delay.
     */
    private void setDataFor10InchTab() {

        setQuestionData();

        ArrayList<QuestionPartData> questionPartList = new ArrayList<>();
        for (int i = 0; i < testQuestionDataList.size(); i++) {
            TestQuestionData questionData = testQuestionDataList.get(i);
            QuestionPartData questionPartData = new QuestionPartData();
            questionPartData.setQuestionId(questionData.getQuestionId());
            questionPartData.setQuestionFlow(questionData.getQuestionFlow());
            questionPartData.setSectionId(questionData.getTestSectionId());
            questionPartData.setPartId(questionData.getTestPartId());
            questionPartData.setPartName(questionData.getTestPartName());
            questionPartData.setAttemptStatus(questionData.getAttemptStatus());
            questionPartData.setMarkQuestionStatus(questionData.isMarkQuestionStatus());
            questionPartData.setMaxQsAttemptable(questionData.getMaxQsAttemptable());

            questionPartList.add(questionPartData);
        }

        Bundle bundle = getIntent().getExtras();
        if (!questionPartList.isEmpty()) {

            //need to pass current question part Id
            TestQuestionData testQuestionData = getQuestionData();
            if (testQuestionData != null) {
                bundle.putInt("questionPart", testQuestionData.getTestPartId());
                bundle.putInt("currentQuestionIndex", questionIndex);
            }
        }

        bundle.putSerializable("QuestionPartDataList", questionPartList);
        bundle.putParcelable("receiver", resultReceiver);

        // The panel is added only in landscape and only when the layout has the container,
        // matching the landscape-only check in onRefresh10InchTabData.
        if (getCurrentOrientation() == Configuration.ORIENTATION_LANDSCAPE) {

            FrameLayout fragmentContainerLayout = (FrameLayout) findViewById(R.id.fragmentContainerLayout);
            if (fragmentContainerLayout != null) {
                TestMetaDataInfoFragment fragment = TestMetaDataInfoFragment.newInstance(bundle);
                if (fragment != null) {

                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    try {
                        // The tag is how refreshMetaDataFragData finds this fragment again.
                        ft.replace(R.id.fragmentContainerLayout, fragment, "TestMetaDataInfoFragmentTag");
                        ft.commitAllowingStateLoss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    fragment.setCallBackListener(this);
                }

            }
        }

        // Both views are shown 1000 ms after this call rather than right away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tvTimer.setVisibility(View.VISIBLE);
                cvBottom.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    /**
     * True on the last position or beyond. For example, size 10 with index 9 gives true. With an
     * empty list the bound is -1, so any index of 0 or more counts as last.
     */
    private boolean isLastQuestionReached() {
        MLog.d("questionCounter", " " + questionIndex + "\t" + testQuestionDataList.size());
        return questionIndex >= testQuestionDataList.size() - 1;
    }

    /**
     * Counts down from timeLeft seconds in one-second ticks. Each tick moves one second from
     * timeLeft to timeTaken and redraws the clock. The warning colour, the periodic time sync and
     * the end-of-test call all hang off this timer.
     */
    public void startTimer() {
        countDownTimer = new CountDownTimer(timeLeft * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // These counters are what the save and sync calls send, so they must change
                // exactly once per tick.
                timeTaken++;
                timeLeft--;
                // The display comes from millisUntilFinished, not from timeLeft. For example,
                // 3725000 ms is 3725 s, which shows as 01:02:05.
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) (millisUntilFinished / (1000 * 60 * 60));

                // The check compares whole seconds, so the colour changes only on the tick that
                // lands exactly on warningTime.
                if (((int) (millisUntilFinished / 1000)) == warningTime) {
                    tvTimer.setTextColor(Color.parseColor("#ff6c00"));
                }
                tvTimer.setText(getPaddedString(hours) + ":" + getPaddedString(minutes) + ":" + getPaddedString(seconds));
                // timeTaken restarts at 0 after each save, so syncs fire every
                // questionTimeTakenSyncTime seconds spent on a question without a save.
                if (timeTaken % questionTimeTakenSyncTime == 0) {
                    syncQuestionTimeTaken();
                }
            }

            @Override
            public void onFinish() {
                // When time runs out, the end is logged and the test is finished as if End had
                // been chosen.
                new TestManager().addUserEvent(TestConstants.UserEvents.FINISH_TIMER, "", getQuestionData());
                finishTest();

            }
        }.start();
    }

    /**
     * Safe to call repeatedly. Setting the field to null keeps a cancelled timer from being
     * reused.
     */
    private void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Pads to two digits: 7 gives "07" and 12 gives "12".
     */
    synchronized private String getPaddedString(int time) {
        return time < 10 ? "0" + time : time + "";
    }

    /**
     * Category 5 gets the dialog without a pause option; every other category gets the full one.
     */
    private void showClosePopUp(String actionBtnCaption) {

        Bundle bundle = getIntent().getExtras();
        int testCategory = bundle.getInt("testCategory", -1);
        if (testCategory == 5) {
            showTgClosePopUp(actionBtnCaption);
        } else {
            showTestClosePopUp(actionBtnCaption);
        }

    }


    /**
     * Builds a dialog that cannot be cancelled: End finishes the test, Pause saves and leaves
     * (shown only when "IS_PAUSE" is positive), and Cancel just closes it. Each choice logs its
     * own user event first.
     */
    private void showTestClosePopUp(String actionBtnCaption) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        TestManager testManager = new TestManager();

        // The count shown is the sum of the TestManager counts for statuses 2, 4 and 0.
        String remainingQuestionMsg = "You have "
                + (testManager.getFilteredQuestionsCount(testQuestionDataList, 2)
                + testManager.getFilteredQuestionsCount(testQuestionDataList, 4)
                + testManager.getFilteredQuestionsCount(testQuestionDataList, 0))
                + " Unattempted questions!";

        StringBuilder message = new StringBuilder(remainingQuestionMsg);

        message.append("\n\nPausing the test will allow you to resume the test at later time.");
        message.append("\n\nEnding the test will mark this attempt as done and you will be able to view the report.");

        //setting message
        alertDialogBuilder.setTitle("Leave this test ?");
        alertDialogBuilder.setMessage(message.toString());

        alertDialogBuilder.setPositiveButton("End",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new TestManager().addUserEvent(TestConstants.UserEvents.FINISH_YES, "", getQuestionData());
                finishTest();
            }
        });

        Bundle extras = getIntent().getExtras();

        // getInt returns 0 when the key is missing, so tests without "IS_PAUSE" show no Pause
        // button.
        if (extras != null && extras.getInt("IS_PAUSE") > 0) {
            alertDialogBuilder.setNegativeButton("Pause",new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    new TestManager().addUserEvent(TestConstants.UserEvents.PAUSE_TEST, "", getQuestionData());
                    pauseTest();
                }
            });
        }

        alertDialogBuilder.setNeutralButton("Cancel",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new TestManager().addUserEvent(TestConstants.UserEvents.FINISH_NO, "", getQuestionData());
                closePopUp();
            }
        });

        closePopUp = alertDialogBuilder.create();
        // Back and outside taps cannot close the dialog, so it closes only through one of its
        // buttons or through closePopUp.
        closePopUp.setCancelable(false);
        closePopUp.show();
    }

    /**
     * Same dialog as showTestClosePopUp without the pause text or the Pause button, so a category
     * 5 test can only be ended or continued.
     */
    private void showTgClosePopUp(String actionBtnCaption) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        TestManager testManager = new TestManager();

        String remainingQuestionMsg = "You have "
                + (testManager.getFilteredQuestionsCount(testQuestionDataList, 2)
                + testManager.getFilteredQuestionsCount(testQuestionDataList, 4)
                + testManager.getFilteredQuestionsCount(testQuestionDataList, 0))
                + " Unattempted questions!";

        StringBuilder message = new StringBuilder(remainingQuestionMsg);

        message.append("\n\nEnding the test will mark this attempt as done and you will be able to view the report.");

        //setting message
        alertDialogBuilder.setTitle("Leave this test ?");
        alertDialogBuilder.setMessage(message.toString());

        alertDialogBuilder.setPositiveButton("End",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new TestManager().addUserEvent(TestConstants.UserEvents.FINISH_YES, "", getQuestionData());
                finishTest();
            }
        });

        alertDialogBuilder.setNeutralButton("Cancel",new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                new TestManager().addUserEvent(TestConstants.UserEvents.FINISH_NO, "", getQuestionData());
                closePopUp();
            }
        });

        closePopUp = alertDialogBuilder.create();
        closePopUp.setCancelable(false);
        closePopUp.show();
    }

    /**
     * Cancels only a dialog that is showing, so every response handler can call this whether or
     * not a dialog is open.
     */
    private void closePopUp() {
        if (closePopUp != null && closePopUp.isShowing()) {
            closePopUp.cancel();
        }
    }

    /**
     * Saves the current answer under the pause tag; onAPIResponse then clears the user log and
     * returns to the caller with NAVIGATION_BACK.
     */
    private void pauseTest() {
        showProgressDialog();
        saveCurrentQuestion("request_tag_pause_test");
    }


    /**
     * Sends the test down one of three paths by "testType": "1" saves the last answer and then
     * calls the finish request through the "request_tag_end_test" response; "2" runs
     * finishDescriptiveTest; any other value, including a missing one, just leaves. The analytics
     * event is sent before any of these.
     */
    private void finishTest() {
        // Nothing happens when there is no current question, so the timer's onFinish and the End
        // button do nothing on an empty test.
        if (getQuestionData() == null) return;
        showProgressDialog();
        String testType = getIntent().getStringExtra("testType");
        if (TextUtils.isEmpty(testType)) {
            testType = "";
        }

        trackWebEngageEvent();

        if (testType.equalsIgnoreCase("1")) {
            saveCurrentQuestion("request_tag_end_test");
        } else if (testType.equalsIgnoreCase("2")) {
            finishDescriptiveTest();
        } else {
            navigateToTestLauncherActivity("NAVIGATION_BACK");
        }
    }

    /**
     * Only mode 1 sends a finish request, and its response returns with NAVIGATION_BACK. Other
     * modes return straight away.
     */
    private void finishDescriptiveTest() {

        int navigationSource = getAppNavigationMode(getIntent().getExtras());
        switch (navigationSource) {
            default:
                navigateToTestLauncherActivity("NAVIGATION_BACK");
                break;

            case 1:
                String testId = getIntent().getStringExtra("testId");
                new TestManager(new TestParser(), this).finishDescriptiveTest("request_tag_finish_descriptive_test", testId);
                break;
        }
    }

    /**
     * Normalises the stored answer for the current question, adds the time spent since the last
     * save, records the remaining time and sends the question to the online or offline save.
     * requestTag decides what onAPIResponse does next, such as pausing or ending. It does nothing
     * without a current question.
     */
    private void saveCurrentQuestion(String requestTag) {

        TestQuestionData questionData = getQuestionData();

        if (questionData == null) {
            return;
        }

        int type = questionData.getType();

        // Types 1, 2 and 3 share the comma-list format. Type 4 has its own format. Other types are
        // saved as stored.
        switch (type) {
            case 1:
            case 2:
            case 3:

                if (!TextUtils.isEmpty(questionData.getUserSelectedOptions())) {
                    // Splits on commas, drops blank entries, sorts and joins again. For example,
                    // "3, ,1,2" becomes "1,2,3". The sort compares strings, so "10" is placed
                    // before "2".
                    String[] arr = questionData.getUserSelectedOptions().split("\\,");
                    if (arr != null && arr.length > 0) {
                        ArrayList<String> userSelectedOptionList = new ArrayList<>();
                        for (int i = 0; i < arr.length; i++) {
                            if (!TextUtils.isEmpty(arr[i])
                                    && !TextUtils.isEmpty(arr[i].trim())) {
                                userSelectedOptionList.add(arr[i]);
                            }
                        }

                        if (!userSelectedOptionList.isEmpty()) {
                            Collections.sort(userSelectedOptionList);
                            String selectedOptionIds = "";
                            for (int i = 0; i < userSelectedOptionList.size(); i++) {
                                selectedOptionIds += userSelectedOptionList.get(i) + ",";
                            }
                            // Removing the last character drops the trailing comma added by the
                            // loop above.
                            questionData.setUserSelectedOptions(
                                    selectedOptionIds.substring(0, selectedOptionIds.length() - 1));
                        }
                    }
                }
                break;

            case 4:
                saveMatrixMatchTypeQuestion(questionData);
                break;
        }

        // Adds this visit's seconds to the stored total. For example, a stored 40 plus 15 counted
        // now gives 55. Both save paths then reset timeTaken, so those 15 seconds are never added
        // twice.
        int totalTimeTaken = timeTaken + questionData.getTimeTaken();
        questionData.setTimeTaken(totalTimeTaken);
        questionData.setTimeLeft(timeLeft);
        MLog.d("timeTaken", "sending to  server question response total time taken" + totalTimeTaken);

        int navigationSource = getAppNavigationMode(getIntent().getExtras());
        switch (navigationSource) {

            case 1:
                callOnlineSaveQuestionResponseApi(requestTag, questionData);
                break;

            default:
                callOfflineLineSaveQuestionResponseApi(requestTag, questionData);
                break;
        }
    }

    private void callOnlineSaveQuestionResponseApi(String requestTag,
                                                   TestQuestionData lastQuestionData) {

        /* save last question */
        new TestManager().saveTestQuestion(lastQuestionData);

        // These ids come from the intent and default to 0 when missing; they are sent with the
        // answer so the server can match the attempt.
        String assignmentId = getIntent().getStringExtra("testId");
        int testUserId = getIntent().getIntExtra("testUserId", 0);
        int tgTestExpiryDateId = getIntent().getIntExtra("TestExpirationId", 0);

        // make current question attempt status
        setAttemptStatus(lastQuestionData);

        TestParser testParser = new TestParser();
        TestManager testManager = new TestManager(testParser, this);
        // save question
        testManager.postSaveQuestionResponse(requestTag, testCategory, lastQuestionData, testUserId, assignmentId,
                tgTestExpiryDateId);
        // Resetting here starts the count for the next question at zero.
        timeTaken = 0;
    }

    /**
     * Computes the attempt status, then gives the question to the offline task under the same
     * request tag, so its result comes back through the same onAPIResponse cases as the online
     * save.
     */
    private void callOfflineLineSaveQuestionResponseApi(String requestTag,
                                                        TestQuestionData lastQuestionData) {
        // calling offline
        setAttemptStatus(lastQuestionData);
        OfflineBackgroundTaskManager offlineBackgroundTaskManager = new OfflineBackgroundTaskManager(requestTag, getIntent().getExtras(), this);
        offlineBackgroundTaskManager.setAppData(lastQuestionData);// setting question data to be saved
        offlineBackgroundTaskManager.execute();
        // Same reset as the online path, so the offline path counts time the same way.
        timeTaken = 0;
    }


    /**
     * Regroups a matrix answer of the form "row#col|row#col" by row, sorts the rows and the
     * columns within each row, and stores it with setMatrixMatchChoosenOption. For example,
     * "2#3|1#4|2#1" becomes "1#4|2#1,3". An empty answer is left unchanged.
     */
    private void saveMatrixMatchTypeQuestion(TestQuestionData questionData) {
        String selectedValue = questionData.getUserSelectedOptions();
        if (!TextUtils.isEmpty(selectedValue)) {

            Map<Integer, ArrayList<Integer>> optionMap = new HashMap<>();
            // The pipe is escaped because split takes a regular expression.
            String[] matrixMatchAnswerArray = questionData.getUserSelectedOptions().split("\\|");

            for (int i = 0; i < matrixMatchAnswerArray.length; i++) {

                String data = matrixMatchAnswerArray[i];

                // data format 1#2
                String[] single_row_choice = data.split("#");
                // Pairs with an empty row or column are skipped rather than stored.
                if (TextUtils.isEmpty(single_row_choice[0])
                        || TextUtils.isEmpty(single_row_choice[1])) {
                    continue;
                }

                Integer row = Integer.parseInt(single_row_choice[0]);
                Integer column = Integer.parseInt(single_row_choice[1]);

                if (optionMap.containsKey(row)) {
                    ArrayList<Integer> subOptionList = optionMap.get(row);
                    subOptionList.add(column);
                    optionMap.put(row, subOptionList);
                } else {
                    ArrayList<Integer> subOptionList = new ArrayList<>();
                    subOptionList.add(column);
                    optionMap.put(row, subOptionList);
                }
            }

            // Copying into a TreeMap orders the rows by number, so equal answers always produce
            // the same string.
            Map<Integer, ArrayList<Integer>> map = new TreeMap<Integer, ArrayList<Integer>>(
                    optionMap);

            String finalSelectedAnswer = "";
            Set<Integer> setKeys = map.keySet();
            int key;
            for (Iterator<Integer> iterator = setKeys.iterator(); iterator
                    .hasNext(); ) {
                key = iterator.next();
                ArrayList<Integer> list = map.get(key);
                Collections.sort(list);
                String subString = "";

                for (int i = 0; i < list.size(); i++) {
                    subString += list.get(i) + ",";
                }

                // Each row's column list loses its trailing comma here, and the final pipe is
                // removed after the loop.
                finalSelectedAnswer += key + "#" + subString.substring(0, subString.length() - 1) + "|";
            }
            questionData.setMatrixMatchChoosenOption(
                    finalSelectedAnswer.substring(0, finalSelectedAnswer.length() - 1));
        }

    }

    /**
     * Mode 1 asks TestManager for stats using the user id from the application profile and the
     * test id; other modes use the offline task. Both report back under "get_test_stats_tag".
     */
    private void getTestStats() {

        String assignmentId = getIntent().getStringExtra("testId");

        showProgressBar(progressBar);
        int navigationSource = getAppNavigationMode(getIntent().getExtras());
        switch (navigationSource) {
            case 1:
                // In mode 1 the request is sent only when "testId" is non-empty.
                if (!TextUtils.isEmpty(assignmentId)) {
                    String userId = "" + QuavodorApplication.getInstance().getNewProfileData().getUserId();
                    new TestManager(new TestParser(), this).getTestUserStats(userId, assignmentId, "get_test_stats_tag", "");
                }
                break;
            default:
                new OfflineBackgroundTaskManager("get_test_stats_tag", getIntent().getExtras(), this).execute();
                break;

        }
    }


    /**
     * Adds the server's time for the current question to what setAttemptHistoryData restored, and
     * takes the remaining test time from the server. For example, a restored 40 with a current
     * value of 12 gives 52. timeTaken restarts at 0 so the running count starts from here.
     */
    private void reInitialiseTimerParams(AttemptHistoryData attemptHistoryData) {
        int currentQuestionTimeTaken = attemptHistoryData.getCurrentQuestionTimeTaken();
        if (currentQuestionTimeTaken > 0) {
            TestQuestionData questionData = getQuestionData();
            if (questionData != null) {
                // The current question here is the one chosen by "CurrentQuestion" in initData,
                // since no navigation has happened yet.
                questionData.setTimeTaken(questionData.getTimeTaken() + currentQuestionTimeTaken);
            }
        }
        // This replaces the full duration set in initData, so a resumed test counts down only the
        // time it had left.
        timeLeft = attemptHistoryData.getTime_left();
        timeTaken = 0;
        MLog.d("timeTaken", "reInitialiseTimerParams  from server currentQuestionTimeTaken" + " " + currentQuestionTimeTaken + " " + getQuestionData().getTimeTaken());
    }


    /**
     * Reports the running time in the background without saving the answer. Mode 1 posts timeTaken
     * and timeLeft for the current question, and the response clears the user log. Other modes
     * only store timeLeft for the test user. timeTaken is not reset here, so each sync sends the
     * total since the last save.
     */
    private void syncQuestionTimeTaken() {
        // calling sync time taken api

        String assignmentId = getIntent().getStringExtra("testId");
        int testUserId = getIntent().getIntExtra("testUserId", 0);
        int tgTestExpiryDateId = getIntent().getIntExtra("TestExpirationId", 0);
        TestQuestionData questionData = getQuestionData();
        if (questionData == null) {
            return;
        }

        int navigationSource = getAppNavigationMode(getIntent().getExtras());
        // The sync tag's response only clears the user log and never changes what is on screen.
        if (navigationSource == 1) {
            MLog.d("timeTaken", "sending to  server time " + timeTaken + "  ");
            new TestManager(new TestParser(), this).syncQuestionTimeTaken("SYNC_QUESTION_TIME_TAKEN", questionData, testUserId,
                    assignmentId, tgTestExpiryDateId, timeTaken, timeLeft);
        } else {
            // The offline path records only the remaining time, keyed by testUserId.
            Quavodor.offlineController.updateTestRemainingTime(testUserId, timeLeft);
        }


    }

    /**
     * Empties the list instead of setting it to null, so setQuestionIndex sees no filter and uses
     * positions as given.
     */
    private void resetAppliedFilter() {
        if (filteredQuestionsIdsList != null) {
            filteredQuestionsIdsList.clear();
        }
    }


    /**
     * Builds an analytics event from the profile, the current course, the intent extras and the
     * question list, and sends it as "test_attempted" through AppUtils. Each property is added
     * only when its value is non-empty or positive. Nothing is sent without a profile.
     */
    private void trackWebEngageEvent() {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();

        if (profileData == null) {
            return;
        }
        Map<String, Object> eventValueMap = new HashMap<>();
        if (!TextUtils.isEmpty(profileData.getStreamName())) {
            eventValueMap.put("stream_name", profileData.getStreamName());
        }
        if (!TextUtils.isEmpty(profileData.getGradeName())) {
            eventValueMap.put("class_name", profileData.getGradeName());
        }

        ContentManager contentManager = new ContentManager();
        CourseData courseData = contentManager.getCurrentCourseData();

        if (courseData != null && !TextUtils.isEmpty(courseData.getName())) {
            eventValueMap.put("course", courseData.getName());
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String chapterName = bundle.getString("CHAPTER_NAME", "");
            if (!TextUtils.isEmpty(chapterName)) {
                eventValueMap.put("chapter_name", chapterName);
            }

            int subjectId = bundle.getInt("subjectId", 0);
            Subject subjectData = contentManager.getSubjectByCourseAndSubjectId(QuavodorApplication.getInstance().getCourseId() + "", subjectId + "");
            String subjectName = subjectData == null ? "" : subjectData.getSubjectName();
            if (!TextUtils.isEmpty(subjectName)) {
                eventValueMap.put("subject", subjectName);
            }

            String testFeature = bundle.getString("testFeature", "");
            if (!TextUtils.isEmpty(testFeature) && !TextUtils.isEmpty(TestConstants.getTestFeatureName(testFeature))) {
                eventValueMap.put("test type", TestConstants.getTestFeatureName(testFeature));
            }

            String mainMark = bundle.getString("TEST_MARKS", "");
            if (!TextUtils.isEmpty(mainMark) && Utils.parseInt(mainMark, 0) > 0) {
                eventValueMap.put("test max marks", Utils.parseInt(mainMark, 0));
            }

            String totalQuestions = bundle.getString("TOTAL_QUESTIONS", "");
            if (!TextUtils.isEmpty(totalQuestions) && Utils.parseInt(totalQuestions, 0) > 0) {
                eventValueMap.put("test questions", Utils.parseInt(totalQuestions, 0));
            }

            String passedTestName = bundle.getString("passedTestName", "");
            if (!TextUtils.isEmpty(passedTestName)) {
                eventValueMap.put(" test name", passedTestName);
            }
        }

        // Any question whose status is not NOT_SEEN is counted, including ones that were opened
        // but left unanswered.
        int attemptedCount = 0;
        if (testQuestionDataList != null) {
            for (TestQuestionData testQuestionData : testQuestionDataList) {
                if (testQuestionData.getAttemptStatus() != TestConstants.QUESTION_ATTEMPT_STATUS.NOT_SEEN) {
                    attemptedCount++;
                }
            }
            if (attemptedCount > 0) {
                eventValueMap.put("test attempted questions", attemptedCount);
            }
        }
        AppUtils.trackWebEngageEvent("test_attempted", eventValueMap);
    }

    /**
     * Sends the whole question list to finish the test: mode 1 through TestManager with the ids,
     * category and feature; other modes through the offline task with the list wrapped in AppData.
     * Both use "request_tag_finish_mcq_test", so either path ends in onFinishTestApiResponse.
     */
    private void callFinishTestApi() {

        // calling finish test
        String assignmentId = getIntent().getStringExtra("testId");

        int testUserId = getIntent().getExtras().getInt("testUserId", 0);
        int tgTestExpiryDateId = getIntent().getIntExtra("TestExpirationId", 0);
        Bundle bundle = getIntent().getExtras();
        String testFeature = bundle.getString("testFeature", "");
        int testCategory = bundle.getInt("testCategory", -1);

        int navigationSource = getAppNavigationMode(getIntent().getExtras());
        // Mode 1 goes through TestManager.finishMcqTest; any other mode goes through
        // OfflineBackgroundTaskManager.
        if (navigationSource == 1) {
            new TestManager(new TestParser(), this).finishMcqTest("request_tag_finish_mcq_test", testQuestionDataList,
                    testUserId, assignmentId, tgTestExpiryDateId, testCategory, testFeature);
        } else {
            AppData data = new AppData();
            data.setData(testQuestionDataList);
            OfflineBackgroundTaskManager offlineBackgroundTaskManager = new OfflineBackgroundTaskManager("request_tag_finish_mcq_test",
                    getIntent().getExtras(), this);
            offlineBackgroundTaskManager.setAppData(data);// setting question data for the offline task
            offlineBackgroundTaskManager.execute();

        }
    }

    /**
     * Takes no action here; the activity reads each answer from the current TestQuestionData when
     * it saves.
     */
    @Override
    public void onAttemptQuestion(TestQuestionData testQuestionData) {

    }
}
