/*
 * Shows one live class, looked up by the id passed in the launching intent, as a vertical list of
 * cards. onCreate loads the class, its study material record and related upcoming classes from
 * local managers. It then fills the list with the class card and shimmer placeholders, and starts
 * three independent loads: tests with attempt stats, chapter hotness and study videos. Each load
 * ends by finding its placeholder by card type, then either turning it into a real card or
 * removing it. Picking another class from the bottom sheet increments a generation counter so that
 * callbacks for the old class are dropped, clears per-class state and repeats the same load
 * sequence.
 */
package com.quavodor.modules.live_classes.controller;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.content.model.data.CourseData;
import com.quavodor.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.content.model.parser.ContentParser;
import com.quavodor.modules.live_classes.controller.adapters.LiveClassDetailAdapter;
import com.quavodor.modules.live_classes.controller.fragments.ChapterLiveClassBottomSheetFragment;
import com.quavodor.modules.live_classes.model.data.LiveClassData;
import com.quavodor.modules.live_classes.model.data.LiveClassSLOData;
import com.quavodor.modules.live_classes.model.manager.LiveClassManager;
import com.quavodor.modules.product.model.manager.ProductManager;
import com.quavodor.modules.test.main_test.controller.activities.TestLauncherActivity;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;

/**
 * The activity implements the API listener itself so that refreshTestCardUi can pass it directly.
 * Every other request goes through a generation-checked wrapper from currentSessionListener.
 */
public class LiveClassDetailActivity extends BaseActivity implements OnAPIResponseListener, TestConstants.TestActionBtnCallbackListener,
        ChapterLiveClassBottomSheetFragment.SessionChangeListener {

    private FloatingActionButton fabBtnChapterMoreLiveClass;
    private RecyclerView rvLiveClassDetail;
    private Toolbar mToolbar;

    //add card data types and shimmer loaders as per item types
    private List<AppData> liveClassDetailList = new CopyOnWriteArrayList<>();

    private LiveClassDetailAdapter liveClassDetailAdapter;

    //data
    private ChapterData chapterDataWithHotness;
    /**
     * Replaced by the test list response, and its entries are later updated in place with attempt
     * lists. The same list instance becomes the test card's data.
     */
    private ArrayList<TestListingData> testList = new ArrayList<>();
    /**
     * Holds the first study material record tagged with the current class, or null when there is
     * none. Null makes the concepts placeholder get removed.
     */
    private LiveClassSLOData liveClassSLoData;
    /**
     * Set by startTest so that a successful return from the test launcher refreshes stats for only
     * that test.
     */
    private TestListingData clickedTestListingData;

    private int subjectId;
    private int chapterId;
    /**
     * Read from the "passed_live_class_id" extra and defaults to 0. changeSession replaces it.
     */
    private long classId;

    private LiveClassData liveClassData;
    /**
     * Holds upcoming classes in the same course, subject and chapter. The list is handed to the
     * bottom sheet.
     */
    private ArrayList<LiveClassData> moreLiveClassDataList;
    /**
     * Written as a side effect of isPastClass.
     */
    private boolean isLiveClassOver;
    /**
     * Holds the position last chosen in the bottom sheet. It is passed back to newInstance when
     * the sheet is opened again.
     */
    private int selectedTextbookIndex;
    /**
     * Incremented on every session change. Wrapped listeners capture this value when a request is
     * made and drop any callback whose value no longer matches.
     */
    private int sessionGeneration;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_class_detail);
        initUi();
        // getIntentData must run before getLiveClassData, which looks up classId. initUi must run
        // before both, because getMoreLiveClassData sets the visibility of the floating button.
        getIntentData();
        // A true result means no class was found for classId, so the screen reports it and closes
        // before any list is built.
        if(getLiveClassData()){
            showLongToast("Invalid Live class");
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Invalid Live class ID passed, claas Id = "+classId));
            finish();
            return;
        }
        // The study material record must be loaded before setAdapter and fetchDataFromServer.
        // fetchStudyHtmlVideos reads it, and every response path needs the placeholders already in
        // the list.
        getStudyMaterialData();
        setAdapter();
        fetchDataFromServer();
    }

    private void initUi() {
        rvLiveClassDetail = findViewById(R.id.rvLiveClassDetail);
        mToolbar = findViewById(R.id.tlbSearch);
        // With no item animator, turning placeholders into cards and removing them redraws without
        // change animations.
        rvLiveClassDetail.setItemAnimator(null);
        rvLiveClassDetail.setNestedScrollingEnabled(true);
        rvLiveClassDetail.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rvLiveClassDetail.setLayoutManager(linearLayoutManager);

        fabBtnChapterMoreLiveClass = findViewById(R.id.fabBtnChapterMoreLiveClass);

        // The button stays wired even when hidden; getMoreLiveClassData decides whether it is
        // visible.
        fabBtnChapterMoreLiveClass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoreLiveClasssFromChapter();
            }
        });
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras, classId keeps its default.
        if(bundle == null)
            return;
        classId = bundle.getLong("passed_live_class_id", 0);
    }

    /**
     * The three loads are independent and each resolves only its own placeholder, so they may
     * finish in any order.
     */
    private void fetchDataFromServer(){
        getTestList();
        getChapterHotness();
        fetchStudyHtmlVideos();
    }


    /**
     * getLiveClassData calls this with the chapter name, or with the class title when the chapter
     * name is empty.
     */
    public void setupToolbar(String toolbarTitle) {
        mToolbar =  findViewById(R.id.tlbSearch);
        mToolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
        mToolbar.setTitle(toolbarTitle);

    }

    private void setMoreLiveClasssFromChapter() {
        // Nothing happens until a class has loaded. This activity is registered with the fragment,
        // and its changeSession implements the fragment's SessionChangeListener.
        if(liveClassData!=null) {
            ChapterLiveClassBottomSheetFragment textbookBottomSheetFragment = ChapterLiveClassBottomSheetFragment.newInstance(selectedTextbookIndex, moreLiveClassDataList);
            textbookBottomSheetFragment.show(getSupportFragmentManager(), "Dialog");
            textbookBottomSheetFragment.setOnTextbookSelectionListener(this);
        }
    }


    /**
     * Builds the initial card order: hotness placeholder, class card, optional download-notes
     * card, tests placeholder, concepts placeholder. Placeholders are later replaced in place or
     * removed, which shifts positions, so cards must be found through getIndexOfCard rather than
     * fixed indices.
     */
    private void setAdapter(){

        AppData appDataHotnessMeterShimmer = new AppData();
        appDataHotnessMeterShimmer.setMnCardType(LiveClassDetailItemType.HOTNESS_METER_SHIMMER_LOADER);
        liveClassDetailList.add(appDataHotnessMeterShimmer);


        AppData appDataSessionCard = new AppData();
        appDataSessionCard.setMnCardType(LiveClassDetailItemType.LIVE_CLASS_CARD);
        appDataSessionCard.setData(liveClassData);
        liveClassDetailList.add(appDataSessionCard);


        // The download-notes card is added only when the user has paid for this class's subject in
        // the current course and isPastClass reports the class as over.
        if(isUserPaid(liveClassData.getSubjectId()) && isPastClass(liveClassData)) {
            AppData appDataDownloadNotes = new AppData();
            appDataDownloadNotes.setMnCardType(LiveClassDetailItemType.DOWNLOAD_NOTES);
            appDataDownloadNotes.setData(liveClassData);
            liveClassDetailList.add(appDataDownloadNotes);
        }


        AppData appDataTestShimmer = new AppData();
        appDataTestShimmer.setMnCardType(LiveClassDetailItemType.TESTS_SHIMMER_LOADER);
        liveClassDetailList.add(appDataTestShimmer);


        AppData appDataConceptShimmer = new AppData();
        appDataConceptShimmer.setMnCardType(LiveClassDetailItemType.CONCEPTS_SHIMMER_LOADER);
        liveClassDetailList.add(appDataConceptShimmer);


        // The adapter gets the shared list itself, so later edits to the list followed by notify
        // calls update the view.
        liveClassDetailAdapter = new LiveClassDetailAdapter(this, liveClassDetailList, rvLiveClassDetail);
        rvLiveClassDetail.setAdapter(liveClassDetailAdapter);
    }



    /**
     * Returns true to signal failure, when there is no class for classId. On success it sets the
     * toolbar title, caches the subject and chapter ids, and loads related classes.
     */
    private boolean getLiveClassData() {
        LiveClassManager liveClassManager = new LiveClassManager();
        liveClassData = liveClassManager.getLiveClassDetails(classId);
        if (liveClassData == null) {
            return true;
        }
        setupToolbar(TextUtils.isEmpty(liveClassData.getChapterName()) ? liveClassData.getClassTitle() : liveClassData.getChapterName());

        subjectId = liveClassData.getSubjectId();
        chapterId = liveClassData.getChapterId();

        getMoreLiveClassData();
        return false;
    }


    private void getMoreLiveClassData() {
        LiveClassManager liveClassManager = new LiveClassManager();
        int courseId = QuavodorApplication.getInstance().getCourseId();
        // Related classes are filtered by the application's current course id plus the subject and
        // chapter ids cached just before this call.
        moreLiveClassDataList = (ArrayList<LiveClassData>) liveClassManager.getAllUpComingClasses(courseId,subjectId,chapterId);

        // The button shows only when at least two classes come back; zero or one hides it.
        if (moreLiveClassDataList != null && moreLiveClassDataList.size()> 1) {
            fabBtnChapterMoreLiveClass.setVisibility(View.VISIBLE);
        } else {
            fabBtnChapterMoreLiveClass.setVisibility(View.GONE);
        }
    }

    private void getStudyMaterialData() {

        LiveClassManager liveClassManager = new LiveClassManager();
        // Study material records are matched on the class id wrapped in '#', so class 512 gives
        // the key "#512#", and only the first match is kept. When nothing matches, the field keeps
        // its prior value, which is why changeSession sets it to null first.
        List<LiveClassSLOData> liveClassSLOData = liveClassManager.getLiveClassSloDataList("#" + classId + "#");
        if (liveClassSLOData != null && liveClassSLOData.size() > 0) {
            liveClassSLoData = liveClassSLOData.get(0);
        }
    }


    private void getChapterHotness() {

        // A chapter id of 0 or less means there is no hotness. Resolving at once removes the
        // placeholder, because chapterDataWithHotness is still null.
        if (liveClassData.getChapterId() <= 0) {
            onChapterHotnessApiResponse();
            return;
        }
        ContentManager contentManager = new ContentManager();
        CourseData courseData = contentManager.getCurrentCourseData();
        // Hotness is only requested for courses tagged #14# or #15# that are not tagged #13#
        if (courseData == null
                || courseData.getCourseTags().contains("#13#"))
        {
            onChapterHotnessApiResponse();
        }else if (courseData.getCourseTags().contains("#14#") || courseData.getCourseTags().contains("#15#"))
        {
            // The response comes back tagged "GET_CHAPTER_HOTNESS" through the generation-checked
            // listener. Every other branch resolves the placeholder immediately.
            ContentManager hotnessContentManager = new ContentManager(new ContentParser(), currentSessionListener());
            hotnessContentManager.getChapterHotness("GET_CHAPTER_HOTNESS", "" + liveClassData.getChapterId());
        }
        else{
            onChapterHotnessApiResponse();
        }
    }



    /**
     * With no tagged test ids, the tests placeholder is removed at once. Otherwise the list
     * response leads to a stats request in handleTestListResponse before the card is filled.
     */
    private void getTestList() {
        String testIds = getAllTestIdsFromSessionList();
        if(TextUtils.isEmpty(testIds)){
            onTestApiResponse();
        }else {
            TestManager testManager = new TestManager(new TestParser(), currentSessionListener());
            testManager.getTestList("get_test_list_tag", testIds);
        }
    }

    private String getAllTestIdsFromSessionList(){
        if(liveClassData == null)
            return "";
        String testIds = liveClassData.getTaggedClassTestIds();
        // Every '#' is removed, so "#101#" becomes "101". The tagged-id string is expected to be
        // non-null.
        return testIds.replaceAll("#", "");
    }


    private void fetchStudyHtmlVideos() {
        if (liveClassSLoData == null) {
            onStudyMaterialApiResponse();
            return;
        }
        // The record's id serves both as the parser's expiration id and as the content id
        // requested. The response is tagged "get_videos_req_tag".
        int expirationId = liveClassSLoData.getId();
        ContentManager contentManager = new ContentManager(new ContentParser(expirationId, 0L), currentSessionListener());
        contentManager.fetchStudyContentVideos("" + liveClassSLoData.getId(), "get_videos_req_tag");
    }


    private boolean isUserPaid(int subjectID) {
        ProductManager productManager = new ProductManager();
        int courseId = QuavodorApplication.getInstance().getCourseId();
        // The subject id is passed as a string and checked against the course currently set on the
        // application.
        return productManager.isPaidForCourseLiveSubjectId(courseId, "" + subjectID);
    }

    /**
     * Uses server time, not device time. A start time of -1 means no schedule and returns false.
     * The result is also stored in isLiveClassOver.
     */
    private boolean isPastClass(LiveClassData sessionData) {
        isLiveClassOver = false;
        if(sessionData.getStartTime() != -1) {
            long currentTime = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
            long startTime = sessionData.getStartTime();
            long endTime = sessionData.getEndTime();


            Calendar calendarToday = Calendar.getInstance();
            calendarToday.setTimeInMillis(currentTime);
            calendarToday.set(Calendar.HOUR_OF_DAY, 0);
            calendarToday.set(Calendar.MINUTE, 0);
            calendarToday.set(Calendar.SECOND, 0);
            calendarToday.set(Calendar.MILLISECOND, 0);
            Date startOfDay = calendarToday.getTime();


            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(currentTime);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            calendar.set(Calendar.MILLISECOND, 59);
            Date endOfToday = calendar.getTime();

            Calendar calendarStartDay = Calendar.getInstance();
            calendarStartDay.set(Calendar.HOUR_OF_DAY, 0);
            calendarStartDay.set(Calendar.MINUTE, 0);
            calendarStartDay.set(Calendar.SECOND, 0);
            calendarStartDay.set(Calendar.MILLISECOND, 0);
            // setTimeInMillis runs after the field sets and replaces them. So classStart, classEnd
            // and today hold exact instants, not midnights; only startOfDay and endOfToday are day
            // bounds.
            calendarStartDay.setTimeInMillis(startTime);
            Date classStart = calendarStartDay.getTime();



            Calendar calendarEndDay = Calendar.getInstance();
            calendarEndDay.set(Calendar.HOUR_OF_DAY, 0);
            calendarEndDay.set(Calendar.MINUTE, 0);
            calendarEndDay.set(Calendar.SECOND, 0);
            calendarEndDay.set(Calendar.MILLISECOND, 0);
            calendarEndDay.setTimeInMillis(endTime);
            Date classEnd = calendarEndDay.getTime();



            Calendar calendarTodayOnly = Calendar.getInstance();
            calendarTodayOnly.set(Calendar.HOUR_OF_DAY, 0);
            calendarTodayOnly.set(Calendar.MINUTE, 0);
            calendarTodayOnly.set(Calendar.SECOND, 0);
            calendarTodayOnly.set(Calendar.MILLISECOND, 0);
            calendarTodayOnly.setTimeInMillis(currentTime);
            Date today = calendarTodayOnly.getTime();





            // Both branches come down to whether now is after the class end. For an end of 11:00,
            // a current time of 12:00 gives true and 10:30 gives false, whether or not the class
            // starts today.
            if (classStart.after(startOfDay) && classStart.before(endOfToday)
            ) {
                if (today.after(classEnd)) {
                    isLiveClassOver = true;
                } else if (today.after(classStart)) {
                    isLiveClassOver = false;
                } else {
                    isLiveClassOver = false;
                }
            } else if (today.after(classEnd)) {
                isLiveClassOver = true;
            }
        }
        return isLiveClassOver;

    }

    /**
     * The thumbnail is the video's base path joined with its thumbnail path; with no video data
     * the record is left unchanged. liveClassSLoData is non-null here because the request is only
     * made when it exists, and stale responses are dropped by the generation check.
     */
    private void setStudyVideosData(AppData appData) {
        VideoDataStudyMaterial videoDataStudyMaterial = (VideoDataStudyMaterial) appData.getData();
        if (videoDataStudyMaterial != null) {
            liveClassSLoData.setVideoThumbnail(videoDataStudyMaterial.getFullVideoPath() + videoDataStudyMaterial.getThumbnailPath());
        }
    }

    private void handleTestListResponse(AppData appData) {
        // This replaces the field with the response list. An empty list removes the placeholder; a
        // non-empty one needs stats first.
        testList = (ArrayList<TestListingData>) appData.getData();
        if(!testList.isEmpty()) {
            getTestStats();
        }else{
            onTestApiResponse();
        }
    }



    private void getTestStats() {
        String testIds = getAllTestIdsFromSessionList();
        String user_id = "" + QuavodorApplication.getInstance().getNewProfileData().getUserId();
        TestManager testManager = new TestManager(new TestParser(), currentSessionListener());
        // Asks for attempt stats for the current user on the same ids as the list request. The
        // response is tagged "get_test_stats_tag".
        testManager.getTestUserStats(user_id, testIds, "get_test_stats_tag","");
    }

    /**
     * Captures the generation at request time, and forwards a callback only if no changeSession
     * has happened since. For example, a request made at generation 0 that returns after one
     * session change, now generation 1, is dropped, so old class data never fills the new list.
     */
    private OnAPIResponseListener currentSessionListener() {
        final int requestGeneration = sessionGeneration;
        return new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String requestTag) {
                if (requestGeneration == sessionGeneration) {
                    LiveClassDetailActivity.this.onAPIResponse(appData, requestTag);
                }
            }

            @Override
            public void onInternalServerError(String message, String requestTag) {
                if (requestGeneration == sessionGeneration) {
                    LiveClassDetailActivity.this.onInternalServerError(message, requestTag);
                }
            }

            @Override
            public void onAPIParsingException(JSONException e, String requestTag) {
                if (requestGeneration == sessionGeneration) {
                    LiveClassDetailActivity.this.onAPIParsingException(e, requestTag);
                }
            }
        };
    }

    /**
     * Attaches attempt lists to tests whose id is a key in the response map. Tests without a key
     * keep their current list, and the test card is then filled.
     */
    public void onTestStatsApiResponse(AppData appData) {
        HashMap<String, List> testAttemptsMap = (HashMap<String, List>) appData.getData();
        int size = testList.size();

        for (int i = 0; i < size; i++) {
            String keyTestId = testList.get(i).getTestId();
            if (testAttemptsMap.containsKey(keyTestId)) {
                testList.get(i).setAttemptsList(testAttemptsMap.get(keyTestId));
            }
        }
        onTestApiResponse();
    }




    private void onTestApiResponse(){

        // Returns early when no tests placeholder exists, for example after it was already
        // resolved.
        int testsShimmerLoaderIndex = getIndexOfCard(LiveClassDetailItemType.TESTS_SHIMMER_LOADER);
        if(testsShimmerLoaderIndex == -1){
            return;
        }

        // A null or empty list removes the placeholder. Otherwise the placeholder becomes a
        // TEST_CARD in place, holding testList.
        if (testList == null || testList.isEmpty()) {
            liveClassDetailList.remove(testsShimmerLoaderIndex);
            liveClassDetailAdapter.notifyItemRemoved(testsShimmerLoaderIndex);
        } else {
            AppData appDataTests = liveClassDetailList.get(testsShimmerLoaderIndex);
            appDataTests.setMnCardType(LiveClassDetailItemType.TEST_CARD);
            appDataTests.setData(testList);
            liveClassDetailAdapter.notifyItemChanged(testsShimmerLoaderIndex);
        }

    }


    private void onChapterHotnessApiResponse(){
        // Same pattern as the tests card: keep and convert the placeholder when hotness data
        // arrived, remove it otherwise.
        int hotnessMeterIndex = getIndexOfCard(LiveClassDetailItemType.HOTNESS_METER_SHIMMER_LOADER);
        if(hotnessMeterIndex == -1){
            return;
        }

        if(chapterDataWithHotness == null){
            liveClassDetailList.remove(hotnessMeterIndex);
            liveClassDetailAdapter.notifyItemRemoved(hotnessMeterIndex);
        }else{
            AppData appDataHotness = liveClassDetailList.get(hotnessMeterIndex);
            appDataHotness.setMnCardType(LiveClassDetailItemType.HOTNESS_METER_CARD);
            appDataHotness.setData(chapterDataWithHotness);
            liveClassDetailAdapter.notifyItemChanged(hotnessMeterIndex);
        }
    }


    private void onStudyMaterialApiResponse(){
        // A known study material record turns the placeholder into a concepts card even if no
        // thumbnail was set.
        int materialShimmerLoaderIndex = getIndexOfCard(LiveClassDetailItemType.CONCEPTS_SHIMMER_LOADER);
        if(materialShimmerLoaderIndex == -1){
            return;
        }

        if(liveClassSLoData == null){
            liveClassDetailList.remove(materialShimmerLoaderIndex);
            liveClassDetailAdapter.notifyItemRemoved(materialShimmerLoaderIndex);
        }else {
            AppData appDataMaterial = liveClassDetailList.get(materialShimmerLoaderIndex);
            appDataMaterial.setMnCardType(LiveClassDetailItemType.CONCEPTS_CARD);
            appDataMaterial.setData(liveClassSLoData);
            liveClassDetailAdapter.notifyItemChanged(materialShimmerLoaderIndex);
        }
    }


    /**
     * Scans in order and returns the first card of the given type, or -1. Positions shift after
     * removals, so callers look the index up again each time.
     */
    private int getIndexOfCard(int cardType){
        if (liveClassDetailList != null) {
            for (int i = 0; i < liveClassDetailList.size(); i++) {
                if(liveClassDetailList.get(i).getMnCardType() == cardType){
                    return i;
                }
            }
        }
        return -1;
    }


    @Override
    public void onAPIResponse(AppData appData, String requestTag) {
        // Null data is ignored, which leaves the matching placeholder in place. Unsuccessful
        // responses go to handleCommonErrors, and unknown tags are ignored.
        if (appData != null) {
            if (appData.isSucceeded()) {
                switch (requestTag) {
                    case "get_videos_req_tag":
                        setStudyVideosData(appData);
                        onStudyMaterialApiResponse();
                        break;
                    case "GET_CHAPTER_HOTNESS":
                        // The hotness response object is itself the chapter data.
                        chapterDataWithHotness =  (ChapterData) appData;
                        onChapterHotnessApiResponse();
                        break;
                    case "get_test_list_tag":
                        handleTestListResponse(appData);
                        break;
                    case "get_test_stats_tag":
                        onTestStatsApiResponse(appData);
                        break;
                    case "request_tag_get_single_o_test_stats": {
                        handleSingleTestStatsResponse(appData);
                        break;
                    }
                }
            }else{
                handleCommonErrors(appData);
            }
        }
    }

    @Override
    public void onInternalServerError(String message, String requestTag) {
        // Only shows a toast, so the placeholder for the failed request stays.
        showShortToast(message);
    }

    @Override
    public void onAPIParsingException(JSONException e, String requestTag) {
        // A parse failure on videos still turns the placeholder into a concepts card, since the
        // record is set, just without a thumbnail. Other tags only show the message.
        switch (requestTag){
            case "get_videos_req_tag":
                onStudyMaterialApiResponse();
                break;
            default:
                showShortToast(e.getMessage());
                break;
        }
    }

    @Override
    public void startTest(TestListingData testListingData) {
        clickedTestListingData = testListingData;
        Bundle bundle = getIntent().getExtras();
        bundle.putString("passedTestName", testListingData.getTestDisplayName());
        bundle.putString("testId", testListingData.getTestId());
        bundle.putString("testType", testListingData.getTestType());
        bundle.putString("testFeature", testListingData.getTestFeature());
        bundle.putInt("testCategory", TestConstants.TEST_CATEGORY.CLASS_TESTS);
        bundle.putInt("IS_PAUSE", testListingData.getIsPause());
        bundle.putString("testScreenNavigation", "TestInstruction");
        bundle.putInt("TestExpirationId", AppUtils.parseInt(testListingData.getTestExpirationId(),0));
        bundle.putString("TEST_MARKS", testListingData.getTestmarks());
        bundle.putString("TOTAL_QUESTIONS", testListingData.getNoOfQuestions());
        openActivityForResult(TestLauncherActivity.class, bundle, TestConstants.REQUEST_CODE.OPEN_TEST_LAUNCHER_SCREEN_REQUEST_CODE);
    }

    @Override
    public void openViewSolutionsScreen(TestListingData testListingData) {

    }

    @Override
    public void openTestReportScreen(TestListingData testListingData) {
        Bundle bundle = getIntent().getExtras();
        bundle.putString("passedTestName", testListingData.getTestDisplayName());
        bundle.putString("testId", testListingData.getTestId());
        bundle.putString("testType", testListingData.getTestType());
        bundle.putString("testFeature", testListingData.getTestFeature());
        bundle.putInt("testCategory", TestConstants.TEST_CATEGORY.CLASS_TESTS);
        bundle.putString("testScreenNavigation", "View Report");
        openActivityForResult(TestLauncherActivity.class, bundle, TestConstants.REQUEST_CODE.OPENT_REPORT_SCREEN_REQUEST_CODE);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the test launcher request code triggers a refresh.
        switch (requestCode) {
            case TestConstants.REQUEST_CODE.OPEN_TEST_LAUNCHER_SCREEN_REQUEST_CODE:
                refreshTestCardUi(resultCode);
                break;
        }
    }

    private void refreshTestCardUi(int resultCode) {
        // Runs only on RESULT_OK with a profile and a remembered test. It re-fetches stats for
        // just that test, with this activity as a direct listener, so no generation check applies.
        if (resultCode == RESULT_OK && QuavodorApplication.getInstance().getNewProfileData() != null &&
                clickedTestListingData != null) {
            String testIds = clickedTestListingData.getTestId();
            String user_id = "" + QuavodorApplication.getInstance().getNewProfileData().getUserId();
            TestManager testManager = new TestManager(new TestParser(), LiveClassDetailActivity.this);
            testManager.getTestUserStats(user_id, testIds, "request_tag_get_single_o_test_stats","");
        }
    }

    /**
     * Merges the new attempt lists into testList. The test card's data is the testList instance
     * set in onTestApiResponse, so updating its entries and notifying the first TEST_CARD position
     * redraws it.
     */
    private void handleSingleTestStatsResponse(AppData appData) {
        if (appData != null && !liveClassDetailList.isEmpty()) {
            // Update local test list with updated test data
            HashMap<String, List> testAttemptsMap = (HashMap<String, List>) appData.getData();
            int size = testList.size();
            for (int i = 0; i < size; i++) {
                String keyTestId = testList.get(i).getTestId();
                if (testAttemptsMap.containsKey(keyTestId)) {
                    testList.get(i).setAttemptsList(testAttemptsMap.get(keyTestId));
                }
            }

            //Notify adapter
            size = liveClassDetailList.size();
            for (int i = 0; i < size; i++) {
                AppData appDataObj = liveClassDetailList.get(i);
                if (appDataObj != null && appDataObj.getMnCardType() == LiveClassDetailItemType.TEST_CARD) {
                    appData.setData(testList);
                    liveClassDetailAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }


    @Override
    public void changeSession(LiveClassData passedSessionData, int position) {

        selectedTextbookIndex = position;

        liveClassData = passedSessionData;
        classId = liveClassData.getClassId();
        sessionGeneration++;


        chapterDataWithHotness = null;
        liveClassDetailList.clear();
        testList.clear();
        testList.clear();
        liveClassSLoData = null;
        clickedTestListingData = null;
        // setAdapter builds a new adapter over the cleared list, replacing the detached one.
        rvLiveClassDetail.setAdapter(null);

        getStudyMaterialData();
        setAdapter();
        fetchDataFromServer();
    }

    /**
     * Card type codes for this screen. getIndexOfCard relies on each being unique. The values are
     * not in display order; DOWNLOAD_NOTES is 7 and sits between the class card and the tests
     * placeholder.
     */
    public interface LiveClassDetailItemType{
        int HOTNESS_METER_SHIMMER_LOADER = 0;
        int HOTNESS_METER_CARD = 1;
        int LIVE_CLASS_CARD = 2;
        int DOWNLOAD_NOTES = 7;
        int TESTS_SHIMMER_LOADER = 3;
        int TEST_CARD = 4;
        int CONCEPTS_SHIMMER_LOADER = 5;
        int CONCEPTS_CARD = 6;

    }
}
