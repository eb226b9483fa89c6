/*
 * Shows a chapter's textbook-solution questions, grouped by page number, as swipeable tabs. The
 * question map is cached on the application singleton; when that cache is non-empty it is used
 * directly, otherwise the list is fetched from the API. getQuestionListMap groups the fetched list
 * by page and stores the result back in the cache. calculateTabs turns the map keys into tab
 * titles and picks the tab matching the "pageNo" extra, then setupTabbar builds the pager from
 * TAB_TITLES and NUMBER_OF_TABS. onCreate calls getBundleExtras before setupTabbar, so titles from
 * the cache are ready; on the network path, setupTabbar runs again once the response arrives.
 */
package com.quavodor.modules.content.controller.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.analytics.mn_analytics.MnActivityLifecycleCallbacks;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.modules.content.controller.adapter.QuestionPagerAdapter;
import com.quavodor.modules.content.model.data.ChapterDetail;
import com.quavodor.modules.content.model.data.ChapterDetailsTextbookSolution;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

public class QuestionListActivity extends BaseActivity implements MnActivityLifecycleCallbacks.ByPassPageViewTracking,
        OnAPIResponseListener {

    private ProgressBar progressBar;
    private String[] TAB_TITLES;
    private QuestionPagerAdapter questionPagerAdapter;
    //question list data corresponding to each key
    private LinkedHashMap<String, ArrayList<ChapterDetail>> questionListMap;
    /**
     * Index into the tab order, following the map's key order; defaults to 0.
     */
    private int selectedTab = 0;
    private int chapterId;
    private int textbookId;
    private int mSubjectId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first because it sets the layout that the later findViewById calls depend on.
        initUi();
        getBundleExtras();
        setupToolbar(getIntent().getStringExtra("chapterName"));
        setupTabbar();
    }

    public void initUi() {
        setContentView(R.layout.activity_questionlist);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Always equal to TAB_TITLES.length after calculateTabs; it is 0 before that.
     */
    private int NUMBER_OF_TABS;

    private void setupTabbar() {
        final ViewPager mViewPager = (ViewPager) findViewById(R.id.vpPagerTabs);
        TabLayout tabs = (TabLayout) findViewById(R.id.tabs);
        questionPagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), TAB_TITLES, NUMBER_OF_TABS);
        mViewPager.setAdapter(questionPagerAdapter);
        // The current item is set before setupWithViewPager, so the tab strip opens on the
        // selected page.
        mViewPager.setCurrentItem(selectedTab);
        tabs.setupWithViewPager(mViewPager);
    }

    public void setupToolbar(String chapterName) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(chapterName);
        toolbar.setNavigationIcon(R.drawable.arrow_back_white_24dp);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void getBundleExtras() {
        // A missing id extra reads as 0.
        chapterId = getIntent().getIntExtra("chapterId", 0);
        textbookId = getIntent().getIntExtra("textbookId", 0);
        mSubjectId = getIntent().getIntExtra("subjectId", 0);
        // Any non-empty cached map is used, and no request is sent.
        if (QuavodorApplication.getInstance().getQuestionListMap() != null && QuavodorApplication.getInstance().getQuestionListMap().size() > 0) {
            questionListMap = QuavodorApplication.getInstance().getQuestionListMap();
            calculateTabs(questionListMap);
        } else {
            showProgressBar();
            ContentManager manager = new ContentManager(new ContentParser(), this);
            // For subject 3, textbook 7 and chapter 12, the query suffix is
            // "&subjectId=3&textbook_id=7&CHAPTER_ID=12". The reply arrives in onAPIResponse under
            // QUESTION_LISTING.
            manager.getQuestionsListing("QUESTION_LISTING", chapterId, textbookId, "&subjectId=" + mSubjectId + "&textbook_id=" + textbookId + "&CHAPTER_ID=" + chapterId);
        }
    }

    /**
     * Iteration follows the LinkedHashMap's insertion order. For keys "12", "14" and "15" with
     * pageNo "14", the titles are "Page: 12", "Page: 14" and "Page: 15", and selectedTab becomes
     * 1. If no key matches, or pageNo is null, selectedTab keeps its current value.
     */
    private void calculateTabs(LinkedHashMap<String, ArrayList<ChapterDetail>> questionListMap) {
        String pageNo = getIntent().getStringExtra("pageNo");
        ArrayList<String> questionListTab = new ArrayList<>();
        // Iterate using iterator
        Iterator<Map.Entry<String, ArrayList<ChapterDetail>>> iterator = questionListMap.entrySet().iterator();
        int count = -1;
        while (iterator.hasNext()) {
            Map.Entry<String, ArrayList<ChapterDetail>> entry = iterator.next();
            questionListTab.add("Page: " + (entry.getKey()));
            count++;
            if (entry.getKey().equalsIgnoreCase(pageNo)) {
                selectedTab = count;
            }
        }

        TAB_TITLES = questionListTab.toArray(new String[questionListTab.size()]);
        NUMBER_OF_TABS = TAB_TITLES.length;
    }

    @Override
    public void onAPIResponse(AppData output, String REQUEST_TAG) {
        // The spinner is hidden before the outcome is handled, whatever that outcome is.
        hideProgressBar();
        if (REQUEST_TAG.equals("QUESTION_LISTING")) {
            if (output.isSucceeded()) {
                // An unchecked cast; the parser must deliver a list of
                // ChapterDetailsTextbookSolution for this tag.
                ArrayList<ChapterDetailsTextbookSolution> list = (ArrayList<ChapterDetailsTextbookSolution>) output.getData();
                getQuestionListMap(list);
            } else {
                handleCommonErrors(output);
            }
        } else {
            handleCommonErrors(output);
        }
    }

    @Override
    public void onInternalServerError(String message, String REQUEST_TAG) {
        hideProgressBar();
    }

    @Override
    public void onAPIParsingException(JSONException message, String REQUEST_TAG) {
        hideProgressBar();
    }

    /**
     * Copies six fields of each item into a ChapterDetail and buckets it by page number. A null
     * list changes nothing, and the tabs are not rebuilt.
     */
    private void getQuestionListMap(ArrayList<ChapterDetailsTextbookSolution> ChapterList) {
        if (ChapterList != null) {
            LinkedHashMap<String, ArrayList<ChapterDetail>> questionListMap = new LinkedHashMap<String, ArrayList<ChapterDetail>>(); //question list data corresponding to each key
            questionListMap.clear();
            for (int qc = 0; qc < ChapterList.size(); qc++) {
                ChapterDetail chapterDetail = new ChapterDetail();
                chapterDetail.setPageNo(ChapterList.get(qc).getPageNo());
                chapterDetail.setQuestionNo(ChapterList.get(qc).getQuestionNo());
                chapterDetail.setId(ChapterList.get(qc).getId());
                chapterDetail.setExerciseName(ChapterList.get(qc).getExerciseName());
                chapterDetail.setExerciseId(ChapterList.get(qc).getExerciseId());
                chapterDetail.setHasVideo(ChapterList.get(qc).getHasVideo());
                String key = chapterDetail.getPageNo();

                // The first question seen for a page creates its list, and later ones append to
                // it, so both pages and questions keep the order of the response.
                if (!questionListMap.containsKey(key)) {
                    questionListMap.put(key, new ArrayList<ChapterDetail>());
                }
                questionListMap.get(key).add(chapterDetail);
            }
            // Replaces the cached map on the singleton, so a later open of this screen uses it
            // without a request.
            QuavodorApplication.getInstance().clearQuestionListMap();
            QuavodorApplication.getInstance().setQuestionListMap(questionListMap);
            calculateTabs(questionListMap);
            setupTabbar();
        }
    }

    private void showProgressBar() {
        // The isFinishing guard skips view updates on an activity that is closing.
        if (!isFinishing()) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgressBar() {
        if (!isFinishing()) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
