/*
 * Shows the textbook solutions for one chapter in a vertical ViewPager2 and fetches question
 * details in small windows as the user scrolls. onCreate records the chapter as recently studied,
 * checks that a profile exists and requests the chapter's question listing. onAPIResponse stores
 * that list, maps each question id to its position and requests the first window. Each detail
 * response is appended to the adapter. The three index fields tie adapter positions to list
 * positions. The floating button opens the question list, and a picked question clears the adapter
 * and restarts paging at that question.
 */
package com.quavodor.modules.content.controller.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quavodor.application.exception.AppErrorCodes;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.analytics.mn_analytics.MnActivityLifecycleCallbacks;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.widgets.CustomWebView;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.content.controller.adapter.SolutionAdapter;
import com.quavodor.modules.content.model.data.ChapterDetailsTextbookSolution;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.quicklinks.model.data.QuickLinkData;
import com.quavodor.modules.quicklinks.model.manager.QuickLinkManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class NcrtSolutionActivity extends BaseActivity implements MnActivityLifecycleCallbacks.ByPassPageViewTracking,
        OnAPIResponseListener, CustomWebView.ViewPagerStatus {

    /**
     * Request code used when launching QuestionListActivity; onActivityResult accepts any OK
     * result without checking it.
     */
    public static final int SHOW_CHAPTERLIST = 1001;
    ViewPager2 viewPager2;
    SolutionAdapter solutionAdapter;
    private TextView btCircularView;
    String key = null;
    int mSubjectId;
    private String chapterName;
    private int chapterId;
    private int textbookId;
    private String pageno;
    private ProgressBar bottomProgress;
    String gradeId;
    private ArrayList<ChapterDetailsTextbookSolution> questionList;
    ArrayList<ChapterDetailsTextbookSolution> chapterDetails;
    /**
     * Inclusive start of the most recently requested window of questionList indices.
     */
    int firstIndex = 0;
    /**
     * questionList index shown at adapter position 0; it stays 0 until a question is picked from
     * the list, so list index is directIndex + position.
     */
    int directIndex = 0;

    /**
     * Inclusive end of the current window; the initial 0..4 requests five questions.
     */
    int lastIndex = 4;
    /**
     * Question id to its index in questionList, used to jump to a question returned by the
     * question list screen.
     */
    private HashMap<String, Integer> questionMap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ncrt_solution);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //avoid sleep mode of phone
        chapterId = getIntent().getIntExtra("chapterId", 0);
        textbookId = getIntent().getIntExtra("textbookId", 0);
        mSubjectId = getIntent().getIntExtra("subjectId", 0);
        markAsRecentStudied();
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        if (profileData == null) {
            // Without a profile there is no grade id for the key, so the session is treated as
            // expired and the activity closes before any UI setup.
            handleCommonErrors(new AppData().setErrorCode(AppErrorCodes.LOG_OUT_USER).setErrorMessage("Session Expired !!"));
            finish();
            return;
        } else {
            gradeId = profileData.getGradeId() + "";
        }
        // Grade, textbook and chapter joined with underscores, e.g. grade 8, textbook 12 and
        // chapter 3 give "8_12_3".
        key = gradeId + "_" + getIntent().getIntExtra("textbookId", 0) + "_" + getIntent().getIntExtra("chapterId", 0);
        showProgressDialog();
        chapterName = getIntent().getStringExtra("chapterName");
        initlizeUi();
        setupToolbar();
        // The response comes back to onAPIResponse under the QUESTION_LISTING tag, which then
        // starts the first detail fetch.
        new ContentManager(new ContentParser(), this).getQuestionsListing("QUESTION_LISTING", chapterId, textbookId,
                "&subjectId=" + mSubjectId + "&textbook_id=" + textbookId + "&CHAPTER_ID=" + chapterId);


    }

    @Override
    public void setupToolbar() {
        String chapterName = getIntent().getStringExtra("chapterName");
        Toolbar toolbar = (Toolbar) findViewById(R.id.tlbSearch);
        toolbar.setTitle(chapterName);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }

    private void initlizeUi() {
        btCircularView = findViewById(R.id.tvFabLabel);
        bottomProgress = findViewById(R.id.bottomProgress);
        viewPager2 = findViewById(R.id.view_pager);
        viewPager2.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // Swiping is locked whenever a page settles; onStatusChanged re-enables it when
                // the page's web view reports its status.
                if (positionOffset == 0) {
                    viewPager2.setUserInputEnabled(false);
                }
                // Reaching the last loaded question fetches the next window. From 0..4 the next is
                // 5..8 and then 9..12, four questions each. Once lastIndex moves, the same page
                // does not trigger again.
                if (directIndex + position == lastIndex) {
                    firstIndex = lastIndex + 1;
                    lastIndex = lastIndex + 4;
                    getQuestionDetails(firstIndex, lastIndex);

                }
                //Fab Visiblity Change
                findViewById(R.id.fabContainer).setVisibility(View.VISIBLE);
                // adapter pages start at directIndex within the full question list
                btCircularView.setText("Page \n" + chapterDetails.get(directIndex + position).getPageNo());
                pageno = chapterDetails.get(directIndex + position).getPageNo();

            }


        });
        // Starts empty; pages appear only as QUESTION_DETAIL responses are appended.
        solutionAdapter = new SolutionAdapter(new ArrayList<>(), this);
        viewPager2.setAdapter(solutionAdapter);
        ((FloatingActionButton) findViewById(R.id.fab)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NcrtSolutionActivity.this.launchQuestionListActivity();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result restarts paging at the chosen question. For index 10, the window 10..14 is
        // requested and adapter position 0 becomes list index 10. An unknown id leaves the adapter
        // empty.
        if (resultCode == Activity.RESULT_OK) {
            solutionAdapter.clear();
            String qID = data.getStringExtra("questionId");
            if (questionMap != null && questionMap.containsKey(qID)) {
                firstIndex = questionMap.get(qID);
                directIndex = firstIndex;
                lastIndex = firstIndex + 4;
                getQuestionDetails(firstIndex, lastIndex);
            }
        } else if (requestCode == 6) {
            finish();
        }
    }

    private void launchQuestionListActivity() {
        // Does nothing until the question listing has arrived.
        if (chapterDetails != null) {
            Intent intentQuestionList = new Intent(this, QuestionListActivity.class);
            intentQuestionList.putExtra("chapterName", chapterName);
            intentQuestionList.putExtra("chapterId", chapterId);
            intentQuestionList.putExtra("textbookId", textbookId);
            intentQuestionList.putExtra("pageNo", pageno);
            intentQuestionList.putExtra("subjectId", mSubjectId);
            startActivityForResult(intentQuestionList, SHOW_CHAPTERLIST);
        }
    }

    @Override
    public void onInternalServerError(String message, String jsonRequestTag) {
        hideProgressDialog();
        hideBottomProgressBar();
        showLongToast(message);
        // Server errors and parse failures both show a toast and close the screen, as the pager
        // cannot work without data.
        finish();
    }

    @Override
    public void onAPIParsingException(JSONException ex, String jsonRequestTag) {
        hideProgressDialog();
        hideBottomProgressBar();
        showLongToast(ex.toString());
        finish();
    }

    @Override
    public void onAPIResponse(AppData data, String jsonRequestTag) {
        hideProgressDialog();
        hideBottomProgressBar();
        if (data != null && data.isSucceeded()) {
            switch (jsonRequestTag) {
                case "QUESTION_LISTING": {
                    // The full list of question stubs; detail content is fetched separately per
                    // window using their ids.
                    questionList = (ArrayList<ChapterDetailsTextbookSolution>) data.getData();
                    this.chapterDetails = questionList;
                    createHashMap();
                    getQuestionDetails(firstIndex, lastIndex);
                }
                break;
                case "QUESTION_DETAIL": {
                    ArrayList<ChapterDetailsTextbookSolution> solutionData = (ArrayList<ChapterDetailsTextbookSolution>) data.getData();
                    // Appended rather than replaced, so adapter positions keep matching
                    // directIndex + position across windows.
                    solutionAdapter.addAll(solutionData);
                }
                break;
            }
        } else {
            // Failures, including a null data object, go to the shared error handling.
            hideProgressDialog();
            hideBottomProgressBar();
            handleCommonErrors(data);
        }
    }

    private void getQuestionDetails(int firstIndex, int lastIndex) {
        // Nothing is requested once firstIndex passes the end of the list, which stops further
        // paging at the last question.
        if (questionList != null && questionList.size() > 0 && questionList.size() > firstIndex) {
            // Clamps only the local bound. With 7 questions and window 5..8 it becomes 5..6; the
            // field keeps 8, so the scroll check cannot fire again.
            if (questionList.size() <= lastIndex) {
                lastIndex = questionList.size() - 1;
            }
            // Builds a comma-separated id list for the window, e.g. "id5,id6", with no trailing
            // comma.
            StringBuilder ids = new StringBuilder();
            for (int i = firstIndex; i <= lastIndex; i++) {
                ids.append(questionList.get(i).getId());
                if (i != lastIndex) {
                    ids.append(",");
                }

            }
            // The full-screen dialog is used for a window starting at 0; later windows use the
            // small bottom bar so loaded pages stay visible.
            if (firstIndex == 0) showProgressDialog();
            else showBottomProgressBar();
            new ContentManager(new ContentParser(), this).getQuetionDetail("QUESTION_DETAIL", ids.toString(), textbookId,
                    "&subjectId=" + mSubjectId + "&textbook_id=" + textbookId + "&CHAPTER_ID=" + chapterId);
        }
    }

    //Webview Loading Status For Scrollview
    @Override
    public void onStatusChanged(boolean status) {
        // Called by the page's web view; true lets the user swipe again after onPageScrolled
        // locked input.
        viewPager2.setUserInputEnabled(status);
    }

    private void createHashMap() {
        if (questionList != null) {
            questionMap = new HashMap<>();
            for (int i = 0; i < questionList.size(); i++) {
                // Duplicate ids keep the index of their last occurrence.
                questionMap.put(questionList.get(i).getId(), i);
            }
        }
    }

    private void showBottomProgressBar() {
        if (bottomProgress != null) {
            bottomProgress.setVisibility(View.VISIBLE);
        }
    }

    private void hideBottomProgressBar() {
        if (bottomProgress != null) {
            bottomProgress.setVisibility(View.GONE);
        }
    }


    /**
     * Saves the chapter as a recent quick link and sends a view-item analytics event. Values come
     * from the intent extras with defaults, and if there are no extras nothing is recorded. The
     * local ids shadow the fields of the same name.
     */
    public void markAsRecentStudied() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) return;

        String title = extras.getString("title", "Chapter");
        String subTitle = extras.getString("subTitle", "Textbook Solutions");
        String imageUrl = extras.getString("imageUrl", null);
        int subjectId = extras.getInt("subjectId", 0);
        int textbookId = extras.getInt("textbookID", 0);
        int chapterId = extras.getInt("chapter1d", 0);


        QuickLinkManager quickLinkManager = new QuickLinkManager();
        QuickLinkData currentQuickLinkData = QuickLinkData.getTextbookSolutionQuickLink(QuickLinkData.getRecentTypeInstance(), title, subTitle, imageUrl, subjectId, textbookId, chapterId);
        quickLinkManager.addRecentQuickLinkData(currentQuickLinkData);

        //Add Firebase analytics
        Bundle bundle = new Bundle();
        bundle.putString("item_name", title + "");
        bundle.putString("item_category", subTitle + "");
        bundle.putString("item_id", chapterId + "");
        bundle.putInt("SubjectId", subjectId);
        bundle.putInt("TextbookId", textbookId);
        bundle.putInt("ChapterId", chapterId);
        AppUtils.sendFireBaseAnalyticsEvent(this, FirebaseAnalytics.Event.VIEW_ITEM, bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the question list map kept on the application instance when this screen goes
        // away.
        QuavodorApplication.getInstance().clearQuestionListMap();
    }


}
