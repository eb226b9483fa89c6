/*
 * Builds the test module's API requests and keeps a local ORMLite store of test questions and test
 * listings. A listing fetch runs in two stages. A public fetch method stores the listener on this
 * instance and sends the listing request through a child TestManager, with a TestParser and with
 * this instance as its response listener. onAPIResponse then keeps the parsed list, asks for
 * attempt stats for tests of type 1 or 2, merges them by test id and reports through
 * TestDataFetchListener. Answer, time-sync and finish posts normalise the selected answer the same
 * way and can attach a user event log held in a static list. The database helpers insert or update
 * questions keyed by user, test, SLO and question id, count them by attempt status, and select LTS
 * listings by completion flag and server time.
 */
package com.quavodor.modules.test.main_test.model.manager;

import android.text.TextUtils;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.content.model.manager.ContentManager;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.QuestionPartData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionSyncData;
import com.quavodor.modules.test.main_test.model.parser.TestParser;
import com.quavodor.modules.test.main_test.utils.TestConstants;
import com.quavodor.modules.test.main_test.utils.TestConstants.ApiUrlConstants;
import com.quavodor.modules.test.main_test.utils.TestConstants.QUESTION_ATTEMPT_STATUS;
import com.quavodor.modules.test.main_test.utils.TestConstants.QUESTION_TYPE;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves two roles: it builds requests, and it is the OnAPIResponseListener of the child managers
 * it creates. The listing fields below carry state from the listing response to the stats
 * response. Start one listing fetch on an instance only after the previous one has finished,
 * because the next listing response overwrites testsList.
 */
public class TestManager extends Manager implements OnAPIResponseListener {

    /**
     * Set by every public fetch method, so each fetch replaces the listener of the one before.
     * onAPIResponse also calls it for a failed response with any tag, not only for listing
     * requests.
     */
    private TestDataFetchListener testDataFetchListener;
    /**
     * Filled from the first-stage response. getTestUserStats reads test ids and types from it, and
     * handleTestStatsResponse writes attempt lists into its entries. The stats response must
     * therefore arrive after the listing response on the same instance.
     */
    private ArrayList<TestListingData> testsList;
    /**
     * Tag for the stats request. When it is null or empty, getTestUserStats uses
     * get_test_stats_tag. Only the category-taking fetchDashboardLtsTestListData overload sets it,
     * and nothing clears it afterwards.
     */
    private String ltsTestStatsRequestTag;
    /**
     * Given to the TestParser built in getTestStats. It stays 0 until the category-taking overload
     * sets it and keeps its last value after that.
     */
    private int testCategory;

    /**
     * Callbacks of the two-stage listing fetch. The one-argument success call comes when no listed
     * test needs stats. The two-argument call follows the stats response and also carries the
     * stats map keyed by test id. onDataNotFound covers a null or empty listing. onFailure covers
     * server errors, parse errors and a listing whose first entry has an error message.
     * onHandleCommonError gets any response that did not succeed.
     */
    public interface TestDataFetchListener {
        void onSuccessTestListingDataFetch(List<TestListingData> data);

        void onSuccessTestListingDataFetch(List<TestListingData> data,
                                           HashMap<String, List<AttemptHistoryData>> result);

        void onFailureTestListingDataFetch(String errorMsg);

        void onDataNotFound();

        void onHandleCommonError(AppData appData);
    }

    /**
     * Network form. The fetch methods build it with a new TestParser and the calling manager as
     * parent, so that manager's onAPIResponse is the one registered for the child's results.
     */
    public TestManager(ApiParser apiParser, OnAPIResponseListener parent) {
        super(apiParser, parent);
    }

    public TestManager(Dao dao) {
        super(dao);
    }

    /**
     * No-argument form, used by getTestListFromDb for its database-only reads.
     */
    public TestManager() {
        super();
    }

    /**
     * Static, so events added through any instance are shared by all of them. addUserEvent
     * appends, getUserEvent serialises without removing anything, and only clearUserLogEvent
     * empties the list. It is null until the first addUserEvent call.
     */
    private static ArrayList<JSONObject> userLogEventsList;

    /**
     * The listener is stored on this instance, the one the child reports to, while the request
     * goes out on the child. The caller's tag must be get_test_list_tag for onAPIResponse to go on
     * to the stats stage; any other tag leaves the listener uncalled on success.
     */
    public void fetchChapterTestListData(TestDataFetchListener testDataFetchListener, String tag, String textBookId, String courseId, String feature, String chapterId, String examTypeIds) {
        this.testDataFetchListener = testDataFetchListener;
        new TestManager(new TestParser(), this).getChapterTestList(tag, courseId, textBookId, chapterId, feature, examTypeIds);
    }

    //FETCH STUDY RESOURCE TEST LISTING

    /**
     * Fetch the list of chapter-wise tests from API.
     * @param courseId The course ID.
     * @param textBookId The textbook ID.
     * @param chapterId The chapter ID.
     * @param feature The test feature.
     */
    private void getChapterTestList(String tag, String courseId, String textBookId, String chapterId, String feature, String examTypeIds) {
        // The filters are appended straight after GET_TEST_LISTS with no separator, so that
        // constant has to end where a query parameter can start. Values are concatenated without
        // URL encoding, so examTypeIds goes out exactly as given, for example a comma list such as
        // 1,2.
        getData(ApiUrlConstants.GET_TEST_LISTS
                        + "filters[chapterId]="+chapterId
                        +"&filters[textbookId]="+textBookId
                        +"&filters[courseId]="+courseId
                        +"&filters[feature]="+feature
                        +"&mn=1&filters[examTypeId]="+examTypeIds
                , null, tag);
    }

    //FETCH SAMPLE PAPER TEST LISTING
    public void fetchSamplePapersTestListData(TestDataFetchListener testDataFetchListener, String tag, String subjectId, String courseId, String feature) {
        // Same two-stage path as the chapter listing. Here the filters select unassigned, active
        // tests for one subject and course.
        this.testDataFetchListener = testDataFetchListener;
        new TestManager(new TestParser(), this).getSamplePapersTestList(tag, courseId, subjectId, feature);
    }

    /**
     * Course-wide listing with the feature fixed at 5, not taken from the caller. It is reached
     * only through fetchDashboardSamplePapersTestListData.
     */
    private void getCourseLevelSamplePapersTestList(String tag, String courseId) {
        getData(ApiUrlConstants.GET_TEST_LISTS
                        + "filters[courseId]=" + courseId
                        +"&filters[feature]=5"
                , null, tag);
    }

    private void getSamplePapersTestList(String tag, String courseId, String subjectId, String feature) {
        // Filters are isAssigned=0, isActive=1, the caller's feature, subject and course, plus
        // mn=1.
        getData(ApiUrlConstants.GET_TEST_LISTS
                        + "filters[isAssigned]=0"
                        +"&filters[isActive]=1"
                        +"&filters[feature]="+feature
                        +"&filters[subjectId]="+subjectId
                        +"&mn=1"
                        +"&filters[courseId]="+courseId
                , null, tag);
    }

    //FETCH BOARD PAPER SOLUTIONS TEST LISTING
    public void fetchBoardPaperSolutionsTestListData(TestDataFetchListener testDataFetchListener, String tag, String subjectId, String courseId, String feature) {
        // Same two-stage flow as the sample-paper fetch. Only the feature value the caller passes
        // separates the two listings.
        this.testDataFetchListener = testDataFetchListener;
        new TestManager(new TestParser(), this).getBoardPaperSolutionsTestList(tag, courseId, subjectId, feature);
    }

    private void getBoardPaperSolutionsTestList(String tag, String courseId, String subjectId, String feature) {
        // Builds exactly the same query string as getSamplePapersTestList, so the feature argument
        // alone decides which tests come back.
        getData(ApiUrlConstants.GET_TEST_LISTS
                        + "filters[isAssigned]=0"
                        +"&filters[isActive]=1"
                        +"&filters[feature]="+feature
                        +"&filters[subjectId]="+subjectId
                        +"&mn=1"
                        +"&filters[courseId]="+courseId
                , null, tag);
    }

    //FETCH LTS TEST LISTING
    public void fetchLtsTestListData(TestDataFetchListener testDataFetchListener, String tag, String subjectId, String courseId, String feature) {
        // Two-stage listing for one subject. getLtsTestList adds the exam-year filter to the
        // request.
        this.testDataFetchListener = testDataFetchListener;
        new TestManager(new TestParser(), this).getLtsTestList(tag, courseId, subjectId, feature);
    }


    //FETCH DASHBOARD LTS TEST LISTING
    public void fetchDashboardLtsTestListData(TestDataFetchListener testDataFetchListener, String tag, String courseId, String feature,String examTypeIds) {
        // This overload leaves ltsTestStatsRequestTag and testCategory untouched. Values set by an
        // earlier call to the other overload on this instance still steer the stats request.
        this.testDataFetchListener = testDataFetchListener;
        new TestManager(new TestParser(), this).getDashboardLtsTestList(tag, courseId, feature,examTypeIds);
    }

    //FETCH DASHBOARD LTS TEST LISTING
    public void fetchDashboardLtsTestListData(TestDataFetchListener testDataFetchListener, String tag,String ltsTestStatsRequestTag, String courseId, String feature, int testCategory,String examTypeIds) {
        // Both fields are read when the listing response arrives, in getTestUserStats and
        // getTestStats, so they are set before the request is sent.
        this.testDataFetchListener = testDataFetchListener;
        this.ltsTestStatsRequestTag = ltsTestStatsRequestTag;
        this.testCategory = testCategory;
        TestParser testParser = new TestParser();
        // The listing parser gets the same category that getTestStats later gives the stats
        // parser, so both stages parse under one category.
        testParser.setTestCategory(testCategory);
        new TestManager(testParser, this).getDashboardLtsTestList(tag, courseId, feature,examTypeIds);
    }

    //FETCH DASHBOARD SAMPLE PAPERS TEST LISTING
    public void fetchDashboardSamplePapersTestListData(TestDataFetchListener testDataFetchListener, String tag, String courseId) {
        // Course-level sample-paper listing. It runs through the same listing and stats stages as
        // the other fetch methods.
        this.testDataFetchListener = testDataFetchListener;
        new TestManager(new TestParser(), this).getCourseLevelSamplePapersTestList(tag, courseId);
    }

    //FETCH TOPIC TEST LISTING
    private void getTopicTestList(String tag) {
    }

    //FETCH LTS TEST LISTING
    private void getLtsTestList(String tag, String courseId, String subjectId, String feature) {
        // Uses the same unassigned, active, subject and course filters as the sample-paper
        // listing, plus the exam-year filter added below.
        String url = ApiUrlConstants.GET_TEST_LISTS
                + "filters[isAssigned]=0"
                +"&filters[isActive]=1"
                +"&filters[feature]="+feature
                +"&filters[subjectId]="+subjectId
                +"&mn=1"
                +"&filters[courseId]="+courseId;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so 5 is June. From June to December the request asks for
        // next year's exam, and from January to May for the current year. For example, month index
        // 6 in year Y gives ltsExamYear Y+1, while index 4 keeps Y.
        if (month >= 5 && month <= 12) {
            year = year + 1;
        }
        getData(url + "&filters[ltsExamYear]="+year, null, tag);
    }

    //FETCH DASHBOARD LTS TEST LISTING
    private void getDashboardLtsTestList(String tag, String courseId, String feature,String examTypeIds) {
        // Dashboard listing by course, feature and exam types, with no subject and no isAssigned
        // filter.
        getData(ApiUrlConstants.GET_TEST_LISTS
                        + "filters[courseId]="+courseId
                        +"&filters[feature]="+feature
                        +"&filters[isActive]=1"
                        +"&mn=1&filters[examTypeId]="+examTypeIds
                , null, tag);
    }

    //FETCH TESTSTATS
    private void getTestStats(String userId, String allTestIds, String tag, String params) {
        // Runs on a new child manager whose parser carries testCategory, with this instance passed
        // as its listener. The tag chosen in getTestUserStats is what onAPIResponse later matches.
        TestParser testParser = new TestParser();
        testParser.setTestCategory(testCategory);
        TestManager testManager =  new TestManager(testParser, this);
        // params is appended after the id filter. getTestUserStats passes an empty string, so the
        // URL ends with the comma-joined ids.
        String url = ApiUrlConstants.GET_TEST_STATS
                + "&user_id=" + userId
                + "&filters[testStcMapId]=" + allTestIds;
        testManager.getData(url+params, null, tag);
    }

    /**
     * Sends from this instance itself, not a child, and filters on one numeric test id.
     */
    public void getTestStatsforSingleTest(String userId, int testStcMapId, String tag, String params) {
        String url = ApiUrlConstants.GET_TEST_STATS
                + "&user_id=" + userId
                + "&filters[testStcMapId]=" + testStcMapId;
        getData(url+params, null, tag);
    }

    //FETCH ACTIVE TEST LIST
    public void getActiveTestForCourse(String tag, int courseId, String feature) {
        // Active tests for a course, limited by currentlyActive=1 as well as isActive=1.
        getData(ApiUrlConstants.GET_ACTIVE_TEST_LISTS
                + "&filters[isActive]=1"
                +"&filters[feature]="+feature
                +"&filters[courseId]="+courseId
                +"&filters[currentlyActive]=1", null, tag);
    }

    public void getActiveTestForSubject(String tag, int subjectId, int courseId, String feature) {
        // Same filters as the course version, with a subject filter added.
        getData(ApiUrlConstants.GET_ACTIVE_TEST_LISTS
                + "&filters[isActive]=1"
                +"&filters[feature]="+feature
                +"&filters[courseId]="+courseId
                +"&filters[subjectId]="+subjectId
                +"&filters[currentlyActive]=1", null, tag);
    }

    /**
     * The user id is read from profile data, not from getUSerId, which uses the logged-in user id.
     */
    public void getAtemptHistory(String tag, String testUserId){
        getData(ApiUrlConstants.GET_TEST_STATS
                + "&filters[testUserId]=" + testUserId
                + "&filters[user_id]=" + QuavodorApplication.getInstance().getNewProfileData().getUserId(), null, tag);
    }

    public void getTestReportForTestGen(String testUserId, String userId, String tag){
        // The test-user id is appended straight after the report constant, followed by the user
        // filter.
        getData(ApiUrlConstants.TG_TEST_REPORT + testUserId + "&filters[user_id]=" + userId, null, tag);
    }

    public void doTimewiseReport(String tag, int testId, int testUserId){
        // Sent as a POST with both ids turned into strings. doTopicWiseReport builds the same two
        // fields for its own endpoint.
        String url = ApiUrlConstants.API_TIME_TAKEN_REPORT;
        Map<String, String> params = new HashMap<>();
        params.put("testId", "" + testId);
        params.put("testUserId", "" + testUserId);
        postData(url, null, params, tag);
    }

    //FETCH TEST INSTRUCTIONS
    public void getTestInstructions(String tag, int testId) {
        // The numeric test id is appended directly to the instructions URL.
        getData(ApiUrlConstants.GET_TEST_INSTRUCTIONS + testId, null, tag);
    }

    //FETCH QUESTION LISTING
    public void getTestQuestions(String tag, String testId) {
        // The filter begins with "?", so GET_TEST_QUESTIONS must not already hold a query string
        // here.
        getData(ApiUrlConstants.GET_TEST_QUESTIONS +"?filters[testStcMapId]="+testId, null, tag);
    }

    //FETCH QUESTION LISTING
    public void getTGTestQuestions(String tag, int testUserId){
        // The test-user id is appended directly after the generator question URL.
        getData(ApiUrlConstants.GET_TG_QUESTIONS+testUserId, null, tag);
    }

    //FETCH QUESTION LISTING
    public void getBoardPaperTestQuestions(String tag, String testId) {
        // The id sits between the constant and mn=1, so the constant has to end with the parameter
        // that takes the id.
        getData(ApiUrlConstants.GET_BOARD_PAPER_TEST_QUESTIONS+testId+"&mn=1", null, tag);
    }

    //FETCH QUESTION LISTING
    public void fetchCourseLevelPreviousYearQuestions(TestDataFetchListener testDataFetchListener, String tag, String courseId) {
        // Two-stage listing of previous-year papers for a course, sent through a child manager
        // like the other fetch methods.
        this.testDataFetchListener = testDataFetchListener;
        new TestManager(new TestParser(), this).getCourseLevelPreviousYearQuestions(tag, courseId);
    }

    public void getCourseLevelPreviousYearQuestions(String tag, String courseId) {
        // Feature is fixed at 3. This builder is public, unlike most listing builders, so a child
        // manager can be driven with it directly.
        getData(ApiUrlConstants.GET_TEST_LISTS
                        + "filters[courseId]=" + courseId
                        +"&filters[feature]=3"
                , null, tag);
    }


    public void getPreviousyearQuestions(String tag, String comma_seperated_id) {
        // The SLO id list is trimmed but not split, so " 11,12 " goes out as 11,12. Course comes
        // from the application, and source, exam names and feature are fixed. The projection
        // limits which question fields the server returns.
        getData(ApiUrlConstants.GET_TEST_QUESTIONS + "?" +
                "filters[courseId]=" + QuavodorApplication.getInstance().getCourseId() +
                "&filters[sourceId]=2" +
                "&filters[sloId]=" + comma_seperated_id.trim() +
                "&filters[examNameId]=" + "2,4,10" +
                "&filters[testFeature]=3"
                +"&projection=id,question,testQuestionFlow,examYear,examName,examType,sloId"
                , null, tag);

    }

    public void getSimilarQuestionsDetail(String tag, String questionId) {
        // Single question by path id, limited to sourceId 2.
        getData(ApiUrlConstants.GET_TEST_QUESTIONS + "/" + questionId + "?filters[sourceId]=2", null, tag);
    }

    //POST SAVE QUESTION RESPONSE
    public void postSaveQuestionResponse(String tag, int testCategory, TestQuestionData testQuestionData, int testUserId, String testId, int testExpirationId) {
        // Generator tests post through postTgQuestionResponse, which nests the answer in a JSON
        // string. Every other category posts flat form fields through postTestQuestionResponse.
        if(testCategory == TestConstants.TEST_CATEGORY.TEST_GENERATOR) {
            postTgQuestionResponse(tag, testQuestionData, testUserId, testId, testExpirationId);
        }else {
            postTestQuestionResponse(tag, testQuestionData, testUserId, testId, testExpirationId);
        }
    }

    public void postTestQuestionResponse(String tag, TestQuestionData testQuestionData, int testUserId, String testId, int testExpirationId) {
        // Posts one answered or visited question as form fields. The answer is normalised below
        // before it is sent.
        String url = ApiUrlConstants.SAVE_QUESTION_RESPONSE;
        Map<String, String> params = new HashMap<>();
        params.put("testUserId", "" + testUserId);
        params.put("testStcMapId", "" + testId);
        params.put("testExpirationId", "" + testExpirationId);
        params.put("questionResponse[TestQuestionId]", "" + testQuestionData.getQuestionId());
        // A null selection becomes an empty string, so the answer field is never null.
        String answerToSend = TextUtils.isEmpty(testQuestionData.getUserSelectedOptions()) ? "" : testQuestionData.getUserSelectedOptions();
        if(!TextUtils.isEmpty(answerToSend)) {
            // Matrix-match answers are replaced by getMatrixMatchChoosenOption, and the two 0-9
            // choice types drop their commas, so a selection of 1,3 is sent as 13. This only
            // happens when something is selected, so an empty selection stays empty for every
            // type.
            if(testQuestionData.getType() == QUESTION_TYPE.MATRIX_MATCH) {
                answerToSend = testQuestionData.getMatrixMatchChoosenOption();
            }
            else if(testQuestionData.getType() == QUESTION_TYPE.Q_TYPE_0_9_CHOICE_1ST_PLACE
                || testQuestionData.getType() == QUESTION_TYPE.Q_TYPE_0_9_CHOICE_10TH_PLACE) {
                answerToSend = answerToSend.replaceAll(",", "");
            }
        }
        params.put("questionResponse[TestQuestionAnswer]", answerToSend);
        params.put("questionResponse[TestQuestionTimeTaken]", ""+ testQuestionData.getTimeTaken());
        // Skipped is 1 only when nothing is selected and the question is not marked for review. A
        // marked question with no answer counts as not skipped.
        params.put("questionResponse[TestQuestionisSkipped]", (TextUtils.isEmpty(testQuestionData.getUserSelectedOptions()) && !testQuestionData.isMarkQuestionStatus()? "1" : "0"));
        params.put("currentQuestion", "" + testQuestionData.getQuestionFlow());
        params.put("timeLeft", "" + testQuestionData.getTimeLeft());
        params.put("isReview", "" + (testQuestionData.isMarkQuestionStatus() ? "1" : "0"));
        // The event log is attached only while the remote-config flag test_event_logging is true.
        // It is not cleared here, so the same events are sent again with later posts until
        // clearUserLogEvent runs.
        if (FirebaseRemoteConfig.getInstance().getBoolean("test_event_logging")) {
            params.put("userEvent", getUserEvent());
        }
        postData(url, null, params, tag);
    }

    public void postTgQuestionResponse(String tag, TestQuestionData testQuestionData, int testUserId, String testId, int testExpirationId) {
        // Generator variant: the per-question answer is sent as one JSON string instead of
        // separate form fields.
        String url = ApiUrlConstants.SAVE_TG_QUESTION_RESPONSE;
        Map<String, String> params = new HashMap<>();
        params.put("testUserId", "" + testUserId);
        try {
            params.put("testId", "" + testUserId);
            // Answer fields use the same normalisation and skipped rule as the flat variant.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("TestQuestionId", ""+ testQuestionData.getQuestionId());
            jsonObject.put("TestQuestionTimeTaken", ""+ testQuestionData.getTimeTaken());
            String answerToSend = TextUtils.isEmpty(testQuestionData.getUserSelectedOptions()) ? "" : testQuestionData.getUserSelectedOptions();
            if(!TextUtils.isEmpty(answerToSend)) {
                if(testQuestionData.getType() == QUESTION_TYPE.MATRIX_MATCH) {
                    answerToSend = testQuestionData.getMatrixMatchChoosenOption();
                }
                else if(testQuestionData.getType() == QUESTION_TYPE.Q_TYPE_0_9_CHOICE_1ST_PLACE
                        || testQuestionData.getType() == QUESTION_TYPE.Q_TYPE_0_9_CHOICE_10TH_PLACE) {
                    answerToSend = answerToSend.replaceAll(",", "");
                }
            }
            jsonObject.put("TestQuestionAnswer", answerToSend);
            jsonObject.put("TestQuestionisSkipped", (TextUtils.isEmpty(testQuestionData.getUserSelectedOptions()) && !testQuestionData.isMarkQuestionStatus()? "1" : "0"));
            JSONObject responsesByIndex = new JSONObject();
            // The entry is wrapped twice under key 0, which gives
            // questionResponse={"0":{"0":{"TestQuestionId":...,"TestQuestionAnswer":...}}}.
            responsesByIndex.put(String.valueOf(0), jsonObject);

            JSONObject questionResponse = new JSONObject();
            questionResponse.put(String.valueOf(0), responsesByIndex);
            params.put("questionResponse", questionResponse.toString());
        }catch (Exception e){

        }
        // If building the JSON throws, questionResponse is left out, but the position, time and
        // review fields below are still posted.
        params.put("currentQuestion", "" + testQuestionData.getQuestionFlow());
        params.put("timeLeft", "" + testQuestionData.getTimeLeft());
        params.put("isReview", "" + (testQuestionData.isMarkQuestionStatus() ? "1" : "0"));
        if (FirebaseRemoteConfig.getInstance().getBoolean("test_event_logging")) {
            params.put("userEvent", getUserEvent());
        }
        postData(url, null, params, tag);
    }

    //FETCH INSTRUCTIONS
    public void getInstructions(String tag, int testId){
        // Sends the same request as getTestInstructions.
        getData(ApiUrlConstants.GET_TEST_INSTRUCTIONS + testId, null, tag);
    }

    public void getTGInstructions(String sloIds, int textBookId, int subjectId, HashMap<String, Integer> chapterIds, String tag){
        // ContentManager turns the chapter map into the chapterId value. Board and grade come from
        // the profile data, and the question count is fixed at 15.
        ContentManager contentManager = new ContentManager();
        String chapters = contentManager.getChapterIdsFromChapterMap(chapterIds);
        Map<String, String> params = new HashMap<>();
        params.put("curriculumId", ""+QuavodorApplication.getInstance().getNewProfileData().getBoardId());
        params.put("textbookId", ""+textBookId);
        params.put("gradeId", ""+QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        params.put("subjectId", ""+subjectId);
        params.put("chapterId", chapters);
        params.put("sloId", sloIds);
        params.put("number_of_question", "15");
        postData(ApiUrlConstants.GET_TG_INSTRUCTIONS, null, params, tag);
    }

    public void startTest(String tag, String testId, String testExpirationId){
        // testExpirationId is passed through as the caller's string, and testSource is always 0.
        String url = ApiUrlConstants.START_TEST;
        Map<String, String> params = new HashMap<>();
        params.put("testStcMapId", ""+testId);
        params.put("testExpirationId", testExpirationId);
        params.put("testSource", "0");
        postData(url, null, params, tag);
    }

    //FINISH TEST
    public void finishMcqTest(String tag, List<TestQuestionData> testQuestions, int testId, String testStcMapId, int testExpirationId, int testCategory, String feature) {
        // The testId argument is the test-user id: it goes out as testUserId, while testStcMapId
        // goes out as testId. For generator tests, testId is then overwritten with the test-user
        // id.
        String url = null;
        Map<String, String> params = new HashMap<>();
        params.put("testId", "" + testStcMapId);
        params.put("testExpirationId", "" + testExpirationId);
        params.put("default_curriculmnId", "1");
        // Generator tests send only the ids, with no per-question payload.
        if (testCategory == TestConstants.TEST_CATEGORY.TEST_GENERATOR) {
            url = ApiUrlConstants.FINISH_TG_TEST;
            params.put("testUserId", "" + testId);
            params.put("testId", "" + testId);


        } else {
            // Builds full_qestion_resp as an object keyed by question id, with one entry for each
            // question whose status is not NOT_SEEN. Each entry repeats the test ids and the
            // question's position, and nests the answer under questionResponse. Two seen questions
            // 101 and 102 give {"101":{...,"questionResponse":{...}},"102":{...}}.
            url = ApiUrlConstants.FINISH_MCQ_TEST_REQUEST;
            params.put("testUserId", ""+testId);
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < testQuestions.size(); i++) {
                TestQuestionData testQuestionData = testQuestions.get(i);
                try {
                    if(testQuestionData.getAttemptStatus() != QUESTION_ATTEMPT_STATUS.NOT_SEEN) {
                        JSONObject questionEntry = new JSONObject();
                        JSONObject questionResponse = new JSONObject();
                        questionEntry.put("testId", "" + testStcMapId);
                        questionEntry.put("testExpirationId", "" + testExpirationId);
                        questionEntry.put("testUserId", ""+ testId);
                        // Unlike the per-question posts, these values keep their JSON number types
                        // here instead of being turned into strings.
                        questionEntry.put("currentQuestion", testQuestionData.getQuestionFlow());
                        questionEntry.put("timeLeft", testQuestionData.getTimeLeft());
                        questionEntry.put("isReview", testQuestionData.isMarkQuestionStatus() ? "1" : "0");
                        questionResponse.put("TestQuestionId", "" + testQuestionData.getQuestionId());
                        // Same answer normalisation and skipped rule as postTestQuestionResponse,
                        // so the final payload agrees with what was posted per question.
                        String answerToSend = TextUtils.isEmpty(testQuestionData.getUserSelectedOptions()) ? "" : testQuestionData.getUserSelectedOptions();
                        if (!TextUtils.isEmpty(answerToSend)) {
                            if (testQuestionData.getType() == QUESTION_TYPE.MATRIX_MATCH) {
                                answerToSend = testQuestionData.getMatrixMatchChoosenOption();
                            } else if (testQuestionData.getType() == QUESTION_TYPE.Q_TYPE_0_9_CHOICE_1ST_PLACE
                                    || testQuestionData.getType() == QUESTION_TYPE.Q_TYPE_0_9_CHOICE_10TH_PLACE) {
                                answerToSend = answerToSend.replaceAll(",", "");
                            }
                        }
                        questionResponse.put("TestQuestionAnswer", answerToSend);
                        questionResponse.put("TestQuestionTimeTaken", testQuestionData.getTimeTaken());
                        questionResponse.put("TestQuestionisSkipped", (TextUtils.isEmpty(testQuestionData.getUserSelectedOptions()) && !testQuestionData.isMarkQuestionStatus() ? "1" : "0"));
                        questionEntry.put("questionResponse", questionResponse);
                        // The entry is stored only after all its fields are set, so a
                        // JSONException partway through leaves that question out instead of adding
                        // it half-built.
                        jsonObject.put(testQuestionData.getQuestionId() + "", questionEntry);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            params.put("full_qestion_resp", jsonObject.toString());
            // Logs the whole parameter map, including the serialised answers.
            MLog.e("Params", params.toString());
        }
        // Event log attached under the same remote-config flag as the other posts.
        if (FirebaseRemoteConfig.getInstance().getBoolean("test_event_logging")) {
            params.put("userEvent", getUserEvent());
        }
        if(testCategory == TestConstants.TEST_CATEGORY.TEST_GENERATOR){
            postData(url, null, params, tag);
        } else {
            postData(url, null, params, tag);
        }

    }

    //FINISH TEST
    public void finishDescriptiveTest(String tag, String testId) {
        // Descriptive tests finish with only the test id and the optional event log.
        String url = ApiUrlConstants.FINISH_DESCRIPTIVE_TEST_REQUEST;
        Map<String, String> params = new HashMap<>();
        params.put("testId", "" + testId);
        if (FirebaseRemoteConfig.getInstance().getBoolean("test_event_logging")) {
            params.put("userEvent", getUserEvent());
        }
        postData(url, null, params, tag);
    }

    //FETCH STUDY CONTENT VIDEOS
    public void fetchStudyContentVideos(String videoIds, String tag){
        // The video ids are appended as given, with no encoding or trimming.
        getData(ApiUrlConstants.VIDEO_API_URL + videoIds, null, tag);
    }

    /**
     * Null or empty lists are ignored. Every row goes through one callBatchTasks call, so ORMLite
     * runs them as one batch. A failure on one question is logged and the loop moves on; a failure
     * of the batch as a whole is logged by the outer catches.
     */
    public void persistTestQuestions(final ArrayList<TestQuestionData> testQuestionsList) {
        if(testQuestionsList!=null && !testQuestionsList.isEmpty()) {
            try {

                // Final because the anonymous Callable below uses it.
                final Dao<TestQuestionData, Integer> testQuestionDataDao = getHelper().getTestQuestionDao();
                testQuestionDataDao.callBatchTasks(new Callable<Void>() {
                        @Override
                        public Void call () throws Exception {
                        for (TestQuestionData testQuestionData : testQuestionsList) {
                            try {
                                // The existing row is matched on the logged-in user, test, SLO and
                                // question id. The incoming object's own userId plays no part in
                                // the match.
                                TestQuestionData questionData = getExistingTestQuestion(testQuestionDataDao,
                                        testQuestionData);
                                // A new question is stored as received, attempt fields included.
                                // An existing one gets only its content refreshed, through the
                                // three-argument update.
                                if (questionData == null) {
                                    //not exist in db
                                    testQuestionDataDao.create(testQuestionData);
                                } else {
                                    updateTestQuestion(testQuestionDataDao, testQuestionData, questionData);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }
                    });
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the first row matching the four keys, or null when nothing matches or the query
     * fails. It matches the same way as getTestQuestion but uses the Dao passed in, which inside
     * persistTestQuestions is the one running the batch.
     */
    private TestQuestionData getExistingTestQuestion(Dao<TestQuestionData, Integer> testQuestionDataDao, TestQuestionData testQuestionData) {

        try {

            QueryBuilder<TestQuestionData, Integer> queryBuilder = testQuestionDataDao.queryBuilder();

            // eq on a null testId or sloId would not match rows stored with those values, so such
            // questions count as new.
            queryBuilder.where().
                    eq("userId", getUSerId())
                    .and().eq("testId", testQuestionData.getTestId())
                    .and().eq("sloId", testQuestionData.getSloId())
                    .and().eq("questionId", testQuestionData.getQuestionId());

            List<TestQuestionData> allRows = testQuestionDataDao.queryForAll();
            List<TestQuestionData> record = queryBuilder.query();
            if(record!=null && record.size() > 0) {
                return record.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Refreshes only the owner and the content fields, the NEET explanation included. Attempt
     * state already stored for the question, such as attempt status, selected options and review
     * mark, is written back unchanged, so storing the same test again keeps the user's progress.
     */
    private void updateTestQuestion(Dao<TestQuestionData, Integer> testQuestionDataDao, TestQuestionData testQuestionData, TestQuestionData existingQuestionData) {
        try {

            // userId is set from the logged-in user, not the incoming question, so it stays in
            // line with the key getExistingTestQuestion matched on.
            existingQuestionData.setUserId(getUSerId());
            existingQuestionData.setSloId(testQuestionData.getSloId());
            existingQuestionData.setQuestionId(testQuestionData.getQuestionId());
            existingQuestionData.setQuestion(testQuestionData.getQuestion());
            existingQuestionData.setSolution(testQuestionData.getSolution());
            existingQuestionData.setOption1(testQuestionData.getOption1());
            existingQuestionData.setOption2(testQuestionData.getOption2());
            existingQuestionData.setOption3(testQuestionData.getOption3());
            existingQuestionData.setOption4(testQuestionData.getOption4());
            existingQuestionData.setOption5(testQuestionData.getOption5());
            existingQuestionData.setAnswer(testQuestionData.getAnswer());
            // The NEET detail fetch brings the explanation and similar questions that the first
            // (previous-year) fetch of the same question lacked.
            existingQuestionData.setUnderlyingConcept(testQuestionData.getUnderlyingConcept());
            existingQuestionData.setNcertReference(testQuestionData.getNcertReference());
            existingQuestionData.setPossibleCases(testQuestionData.getPossibleCases());
            existingQuestionData.setdR1(testQuestionData.getdR1());
            existingQuestionData.setdR2(testQuestionData.getdR2());
            existingQuestionData.setdR3(testQuestionData.getdR3());
            existingQuestionData.setdR4(testQuestionData.getdR4());
            existingQuestionData.setSimilarQuestionIds(testQuestionData.getSimilarQuestionIds());

            // update
            int updateValue = testQuestionDataDao.update(existingQuestionData);
            // The logged count is the number of rows the update changed.
            MLog.d("DBOPERATION", "updateTestQuestion" + updateValue);
        }catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the logged-in user's rows whose questionId is in the list, in the order the query
     * returns them, not the order of questionIds. On an SQL error the method returns an empty
     * list.
     */
    public ArrayList<TestQuestionData> getDbTestQuestionsList(ArrayList<Integer> questionIds) {
        ArrayList<TestQuestionData> testQuestionList = new ArrayList<>();
        try {
            Dao<TestQuestionData, Integer> testQuestionDataDao = getHelper().getTestQuestionDao();
            QueryBuilder<TestQuestionData, Integer> queryBuilder = testQuestionDataDao.queryBuilder();
            Where<TestQuestionData, Integer> where = queryBuilder.where();
            where.in("questionId", questionIds).and().eq("userId", getUSerId());
            testQuestionList = (ArrayList<TestQuestionData>) queryBuilder.query();

            if(testQuestionList!=null && testQuestionList.size() > 0)
            return testQuestionList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return testQuestionList;
    }
    /**
     * Chapter-scoped form. The user id comes from profile data, and the course id is compared as
     * the string form of the application's course id. Subject, textbook and chapter must all
     * match.
     */
    public ArrayList<TestQuestionData> getDbTestQuestionsList(ArrayList<Integer> questionIds,int subjectId,long textBookId,int chapterId) {
        ArrayList<TestQuestionData> testQuestionList = new ArrayList<>();
        try {
            Dao<TestQuestionData, Integer> testQuestionDataDao = getHelper().getTestQuestionDao();
            QueryBuilder<TestQuestionData, Integer> queryBuilder = testQuestionDataDao.queryBuilder();
            Where<TestQuestionData, Integer> where = queryBuilder.where();
            where.in("questionId", questionIds)
                    .and().eq("userId",QuavodorApplication.getInstance().getNewProfileData().getUserId())
                    .and().eq("courseId",""+QuavodorApplication.getInstance().getCourseId())
                    .and().eq("subjectId",subjectId)
                    .and().eq("textbookId",textBookId)
                    .and().eq("chapterId",chapterId);
            testQuestionList = (ArrayList<TestQuestionData>) queryBuilder.query();

            if(testQuestionList!=null && testQuestionList.size() > 0)
                return testQuestionList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return testQuestionList;
    }
    /**
     * Unlike persistTestQuestions, the update path here copies attempt state (status, answer flag,
     * review mark and selection) from the incoming object. This is the path that records a user's
     * progress on a stored question.
     */
    public void saveTestQuestion(TestQuestionData testQuestionData) {
        TestQuestionData dbTestQuestionData= getTestQuestion(testQuestionData);
        if (dbTestQuestionData == null) {
            insertTestQuestion(testQuestionData);
        } else {
            updateTestQuestion(testQuestionData, dbTestQuestionData);
        }
    }
    /**
     * Used by the question lookups that are not scoped by chapter. The chapter-scoped queries read
     * the user id from profile data instead.
     */
    public long getUSerId (){
        return QuavodorApplication.getInstance().getLoggedInUserId();
    }

    /**
     * Same four-key match as getExistingTestQuestion, but it opens its own Dao. Returns null on no
     * match or on an SQL error.
     */
    private TestQuestionData getTestQuestion(TestQuestionData testQuestionData) {

        try {
            Dao<TestQuestionData, Integer> testQuestionDataDao = getHelper().getTestQuestionDao();
            QueryBuilder<TestQuestionData, Integer> questionDataQueryBuilder = testQuestionDataDao.queryBuilder();

            questionDataQueryBuilder.where().
                    eq("userId", getUSerId())
                    .and().eq("testId", testQuestionData.getTestId())
                    .and().eq("sloId", testQuestionData.getSloId())
                    .and().eq("questionId", testQuestionData.getQuestionId());

            List<TestQuestionData> record = questionDataQueryBuilder.query();
            if(record!=null && record.size() > 0) {
                return record.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Inner errors from create and errors from getting the Dao are both only logged, so the caller
     * cannot tell whether the insert happened.
     */
    private void insertTestQuestion(TestQuestionData questionStatusData) {
        try {
            Dao<TestQuestionData, Integer> testQuestionDataDao = getHelper().getTestQuestionDao();
            try {
                int createValue = testQuestionDataDao.create(questionStatusData);
                MLog.d("DBOPERATION", "insertTestQuestion" + createValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Exam name, type and year keep their stored value when the incoming one is empty, so a later
     * save without exam metadata does not wipe them. Every other field here, userId included,
     * takes the incoming value as it is.
     */
    private void updateTestQuestion(TestQuestionData testQuestionData, TestQuestionData dbTestQuestionData) {
        try {
            dbTestQuestionData.setUserId(testQuestionData.getUserId());
            dbTestQuestionData.setCourseId(testQuestionData.getCourseId());
            dbTestQuestionData.setSubjectId(testQuestionData.getSubjectId());
            dbTestQuestionData.setTextbookId(testQuestionData.getTextbookId());
            dbTestQuestionData.setChapterId(testQuestionData.getChapterId());
            dbTestQuestionData.setSloId(testQuestionData.getSloId());
            dbTestQuestionData.setQuestionId(testQuestionData.getQuestionId());
            if(!TextUtils.isEmpty(testQuestionData.getExamName())){
                dbTestQuestionData.setExamName(testQuestionData.getExamName());
            }else {
                dbTestQuestionData.setExamName(dbTestQuestionData.getExamName());
            }
            if(!TextUtils.isEmpty(testQuestionData.getExamType())){
                dbTestQuestionData.setExamType(testQuestionData.getExamType());
            }else {
                dbTestQuestionData.setExamType(dbTestQuestionData.getExamType());
            }
            if(!TextUtils.isEmpty(testQuestionData.getExamYear())){
                dbTestQuestionData.setExamYear(testQuestionData.getExamYear());
            }
            else {
                dbTestQuestionData.setExamYear(dbTestQuestionData.getExamYear());
            }
            // Attempt state is overwritten unconditionally, so the incoming object must carry the
            // current status, answer flag, review mark and selection.
            dbTestQuestionData.setQuestionFlow(testQuestionData.getQuestionFlow());
            dbTestQuestionData.setAttemptStatus(testQuestionData.getAttemptStatus());
            dbTestQuestionData.setUserAnswerStatus(testQuestionData.getUserAnswerStatus());
            dbTestQuestionData.setMarkQuestionStatus(testQuestionData.isMarkQuestionStatus());
            dbTestQuestionData.setUserSelectedOptions(testQuestionData.getUserSelectedOptions());


            Dao<TestQuestionData, Integer> testQuestionDataDao = getHelper().getTestQuestionDao();

            // update
            int updateValue = testQuestionDataDao.update(dbTestQuestionData);
            MLog.d("DBOPERATION", "updateTestQuestion" + updateValue);
        }catch (SQLException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Counts the logged-in user's rows with the given status across all stored tests. Returns 0
     * when nothing matches or the query fails.
     */
    public int getFilteredQuestionsCountFromDb(int questionStatus) {
        ArrayList<TestQuestionData> filteredTestQuestionList = new ArrayList<>();
        try {
            Dao<TestQuestionData, Integer> testQuestionDataDao = getHelper().getTestQuestionDao();
            QueryBuilder<TestQuestionData, Integer> queryBuilder = testQuestionDataDao.queryBuilder();
            Where<TestQuestionData, Integer> where = queryBuilder.where();
            where.eq("attemptStatus", questionStatus).and().eq("userId", getUSerId());
            filteredTestQuestionList = (ArrayList<TestQuestionData>) queryBuilder.query();

            if(filteredTestQuestionList!=null && filteredTestQuestionList.size() > 0)
                return filteredTestQuestionList.size();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Null or empty input gives an empty map. A status outside the five cases falls through the
     * switch uncounted but still counts toward keys 5 and 6 when the part has an attempt limit.
     * For example, parts with statuses NOT_SEEN, ATTEMPTED and NOT_ATTEMPTED_AND_MARKED, the last
     * two with maxQsAttemptable 2, give 0→1, 1→1, 4→1, 5→2, 6→1, and 0 for keys 2 and 3.
     */
    public LinkedHashMap<Integer,Integer> getFilteredQuestionsPartCount(List<QuestionPartData> quesPartDataList){
        LinkedHashMap<Integer,Integer> countMap=new LinkedHashMap<>();
        if(quesPartDataList!=null && !quesPartDataList.isEmpty()) {
            int totalUnvisitedQues = 0, totalNotAnswerdQues = 0, totalAnswerdQues = 0;
            int totalMarkedQues = 0, totalAnswerdMarkedQues = 0;
            int totalMaxQsAttemptableQues = 0, maxQsAttemptable = 0;
            for (int i = 0; i < quesPartDataList.size(); i++) {
                QuestionPartData partData = quesPartDataList.get(i);
                switch (partData.getAttemptStatus()) {
                    case QUESTION_ATTEMPT_STATUS.NOT_SEEN:
                        totalUnvisitedQues++;
                        break;
                    case QUESTION_ATTEMPT_STATUS.ATTEMPTED:
                        totalAnswerdQues++;
                        break;
                    case QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED:
                        totalNotAnswerdQues++;
                        break;
                    case QUESTION_ATTEMPT_STATUS.ATTEMPTED_AND_MARKED:
                        totalAnswerdMarkedQues++;
                        break;
                    case QUESTION_ATTEMPT_STATUS.NOT_ATTEMPTED_AND_MARKED:
                        totalMarkedQues++;
                        break;
                }
                // A positive maxQsAttemptable marks a question with an attempt limit. Key 6 counts
                // only ATTEMPTED and ATTEMPTED_AND_MARKED among those, not questions marked but
                // unanswered.
                if (partData.getMaxQsAttemptable() > 0) {
                    if (partData.getAttemptStatus() == QUESTION_ATTEMPT_STATUS.ATTEMPTED || partData.getAttemptStatus() == QUESTION_ATTEMPT_STATUS.ATTEMPTED_AND_MARKED) {
                        maxQsAttemptable++;
                    }
                    totalMaxQsAttemptableQues++;
                }

            }
            // keys 0-4: count per attempt status, 5: questions with an attempt limit, 6: attempted ones among them
            countMap.put(1,totalAnswerdQues);
            countMap.put(2,totalNotAnswerdQues);
            countMap.put(3,totalAnswerdMarkedQues);
            countMap.put(4,totalMarkedQues);
            // Key 0 is inserted fifth, so iterating the LinkedHashMap gives keys 1, 2, 3, 4, 0, 5,
            // 6. Callers that walk the map instead of looking keys up see the unvisited count
            // after the four other statuses.
            countMap.put(0,totalUnvisitedQues);
            countMap.put(5,totalMaxQsAttemptableQues);
            countMap.put(6,maxQsAttemptable);
        }
        return countMap;
    }

    /**
     * In-memory count over the given list. Null or empty input gives 0.
     */
    public int getFilteredQuestionsCount(List<TestQuestionData> finishTestQuestionDataList, int questionStatus) {

        if(finishTestQuestionDataList!=null && !finishTestQuestionDataList.isEmpty()) {
            int itemCount = 0;
            for (int i = 0; i < finishTestQuestionDataList.size(); i++) {
                TestQuestionData testQuestionData = finishTestQuestionDataList.get(i);
                if(testQuestionData.getAttemptStatus() == questionStatus) {
                    itemCount++;
                }
            }
            return itemCount;
        }
        return 0;
    }

    /**
     * Returns positions in the given list, not question ids. For example, statuses [x, y, x]
     * filtered by x give [0, 2]. The list must be non-null, since there is no guard before size().
     */
    public ArrayList<Integer> getFilteredQuestionsList(List<TestQuestionData> finishTestQuestionDataList, int questionStatus) {

        ArrayList<Integer> filteredTestQuestionList = new ArrayList<>();
        for (int i = 0; i < finishTestQuestionDataList.size(); i++) {
            TestQuestionData testQuestionData = finishTestQuestionDataList.get(i);
            if(testQuestionData.getAttemptStatus() == questionStatus) {
                filteredTestQuestionList.add(i);
            }
        }
        return filteredTestQuestionList;
    }

    /**
     * Scans from index startIndex onward and returns the positions of questions that have an attempt
     * limit. A startIndex at or past the end gives an empty list.
     */
    public ArrayList<Integer> getNotConsideredForEvaluationFilteredQuestionsList(List<TestQuestionData> finishTestQuestionDataList, int startIndex) {

        ArrayList<Integer> filteredTestQuestionList = new ArrayList<>();
        for (int i = startIndex; i < finishTestQuestionDataList.size(); i++) {
            TestQuestionData testQuestionData = finishTestQuestionDataList.get(i);
            if(testQuestionData.getMaxQsAttemptable() > 0) {
                filteredTestQuestionList.add(i);
            }
        }
        return filteredTestQuestionList;
    }

    /**
     * Unlike the counting methods, this returns null, not an empty list, when nothing matches or
     * the query fails, so callers must check for null.
     */
    public ArrayList<TestQuestionData> getFilteredQuestionsListFromDb(int questionStatus) {
        ArrayList<TestQuestionData> filteredTestQuestionList = new ArrayList<>();
        try {
            Dao<TestQuestionData, Integer> testQuestionDataDao = getHelper().getTestQuestionDao();
            QueryBuilder<TestQuestionData, Integer> queryBuilder = testQuestionDataDao.queryBuilder();
            Where<TestQuestionData, Integer> where = queryBuilder.where();
            where.eq("attemptStatus", questionStatus).and().eq("userId", getUSerId());
            filteredTestQuestionList = (ArrayList<TestQuestionData>) queryBuilder.query();

            if(filteredTestQuestionList!=null && filteredTestQuestionList.size() > 0)
                return filteredTestQuestionList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * CALLBACK FROM API MANAGER
     */
    @Override
    public void onAPIResponse(AppData appData, String tag) {

        // A null response is dropped without calling the listener.
        if(appData != null) {
            if(appData.isSucceeded()){
                // Only the listing tag and the two stats tags are handled. A success with any
                // other tag falls to default and reports nothing, and that includes a custom
                // ltsTestStatsRequestTag other than get_test_stats_lts_tag.
                switch (tag) {
                    case "get_test_list_tag": {
                        handleTestListingResponse(appData);
                        break;
                    }
                    case "get_test_stats_tag":
                    case "get_test_stats_lts_tag": {
                        handleTestStatsResponse(appData);
                        break;
                    }
                    default: break;
                }
            }else {
                // Unsuccessful responses go to onHandleCommonError whatever their tag, as long as
                // a listener has been stored.
                if(testDataFetchListener != null) {
                    testDataFetchListener.onHandleCommonError(appData);
                }
            }
        }

    }

    @Override
    public void onInternalServerError(String errorMessage, String tag) {
        // Server errors are reported as listing failures whatever the tag.
        handleErrorCases(errorMessage);
    }

    @Override
    public void onAPIParsingException(JSONException e, String tag) {
        // Parse errors report only the exception message.
        handleErrorCases(e.getMessage());
    }

    /**
     * HANDLE TEST LISTING API SUCCESS RESPONSE
     */
    private void handleTestListingResponse(AppData appData) {
        // The listing replaces testsList before the stats stage starts. Only the first entry's
        // error message is checked; when it is set, the whole listing is reported as unavailable
        // with a fixed message and no stats are requested.
        testsList = (ArrayList<TestListingData>) appData.getData();
        if(testsList !=null && !testsList.isEmpty()) {
            if(testsList.get(0).getErrorMessage() == null) {
                getTestUserStats();
            }else {
                handleErrorCases("Test is currently not available");
            }
        } else {
            if( testDataFetchListener != null) {
                testDataFetchListener.onDataNotFound();
            }
        }

    }

    /**
     * HANDLE TEST STATS API SUCCESS RESPONSE
     */
    private void handleTestStatsResponse(AppData appData) {
        if(appData==null) return;
        // The stats map is keyed by test id as a string. Listing entries with no key in the map
        // keep their current attempts list. For example, with 12→[a,b] in the map and tests 12 and
        // 15 listed, test 12 gets [a,b] and test 15 is left unchanged.
        HashMap<String, List<AttemptHistoryData>> result = (HashMap<String, List<AttemptHistoryData>>) appData.getData();
        for(int i=0; i<testsList.size(); i++) {
            String testId = testsList.get(i).getTestId();
            if(result.containsKey(testId)) {
                testsList.get(i).setAttemptsList(result.get(testId));
            }
        }
        if(testDataFetchListener != null) {
            // The whole map is also passed on, so the listener can use stats for ids beyond those
            // merged above.
            testDataFetchListener.onSuccessTestListingDataFetch(testsList, result);
        }
    }

    /**
     * WHEN API METHOD FAILS OR NO TEST IS AVAILABLE
     */
    private void handleErrorCases(String errorMsg) {
        // Reports the message only when a listener has been stored; otherwise the failure is
        // dropped.
        if( testDataFetchListener != null) {
            testDataFetchListener.onFailureTestListingDataFetch(errorMsg);
        }
    }

    /**
     * PREPARE TEST IDS AND FETCH TEST STATS
     */
    private void getTestUserStats() {
        // Only tests whose type is the string 1 or 2 are sent for stats. When none qualify, the
        // listing is reported at once through the one-argument callback and no stats request is
        // sent.
        ArrayList<String> allIds = new ArrayList<>();
        for(int i=0; i<testsList.size(); i++) {
            if(testsList.get(i).getTestType().equals("1") || testsList.get(i).getTestType().equals("2")) {
                allIds.add(testsList.get(i).getTestId());
            }
        }
        String allTestIds= extractTestIds(allIds);
        if(allTestIds.equals("")) {
            if(testDataFetchListener != null) {
                testDataFetchListener.onSuccessTestListingDataFetch(testsList);
            }
        } else {
            // The user id comes from profile data. The tag falls back to get_test_stats_tag when
            // no LTS tag was set, and no extra params are added.
            getTestStats(""+QuavodorApplication.getInstance().getNewProfileData().getUserId(), allTestIds, TextUtils.isEmpty(ltsTestStatsRequestTag) ?
                    "get_test_stats_tag" : ltsTestStatsRequestTag, "");
        }
    }


    /**
     * FETCH TEST STATS FOR THE GIVEN TEST IDS
     */
    public void getTestUserStats(String userId, String allTestIds, String tag, String params) {
        // Public form that uses MN_TEST_STATS instead of GET_TEST_STATS and sends from this
        // instance, not from a child.
        String url = ApiUrlConstants.MN_TEST_STATS
                + "&user_id=" + userId
                + "&filters[testStcMapId]=" + allTestIds;
        getData(url+params, null, tag);
    }

    /**
     * CONCATENATE ALL TEST-IDS
     */
    private String extractTestIds(ArrayList<String> allIds) {
        // Joins the ids with commas and no trailing comma, so ["12","15"] gives "12,15". An empty
        // list gives "", which getTestUserStats treats as having no stats to fetch.
        String str="";
        int size = allIds.size();
        if(size > 0) {
            for(int i=0; i<size; i++) {
                str += allIds.get(i);
                if(i != size-1) {
                    str += ",";
                }
            }
        }
        return str;
    }


    /**
     * Rows matching the chapter keys with attemptStatus 1. The course id is compared in its string
     * form, and the user id comes from profile data.
     */
    public ArrayList<TestQuestionData> getNeetAllAttemptedQuestionsList(ArrayList<Integer> questionIds,int subjectId,int textBookId,int chapterId) {
        ArrayList<TestQuestionData> testQuestionList = new ArrayList<>();
        try {
            Dao<TestQuestionData, Integer> testQuestionDataDao = getHelper().getTestQuestionDao();
            QueryBuilder<TestQuestionData, Integer> queryBuilder = testQuestionDataDao.queryBuilder();
            Where<TestQuestionData, Integer> where = queryBuilder.where();
            where.in("questionId", questionIds)
                    .and().eq("userId",QuavodorApplication.getInstance().getNewProfileData().getUserId())
                    .and().eq("courseId",""+QuavodorApplication.getInstance().getCourseId())
                    .and().eq("subjectId",subjectId)
                    .and().eq("textbookId",textBookId)
                    .and().eq("chapterId",chapterId)
                    .and().eq("attemptStatus",1);

            testQuestionList = (ArrayList<TestQuestionData>) queryBuilder.query();

            if(testQuestionList!=null && testQuestionList.size() > 0)
                return testQuestionList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return testQuestionList;
    }

    /**
     * Same chapter keys with attemptStatus not 1. Here the course id is compared as the number
     * itself, not its string form.
     */
    public ArrayList<TestQuestionData> getAllUnAttemptedQuestionsList(ArrayList<Integer> questionIds,int subjectId,int textBookId,int chapterId) {
        ArrayList<TestQuestionData> testQuestionList = new ArrayList<>();
        try {
            Dao<TestQuestionData, Integer> testQuestionDataDao = getHelper().getTestQuestionDao();
            QueryBuilder<TestQuestionData, Integer> queryBuilder = testQuestionDataDao.queryBuilder();
            Where<TestQuestionData, Integer> where = queryBuilder.where();
            where.in("questionId", questionIds)
                    .and().eq("userId",QuavodorApplication.getInstance().getNewProfileData().getUserId())
                    .and().eq("courseId",QuavodorApplication.getInstance().getCourseId())
                    .and().eq("subjectId",subjectId)
                    .and().eq("textbookId",textBookId)
                    .and().eq("chapterId",chapterId)
                    .and().ne("attemptStatus",1);

            testQuestionList = (ArrayList<TestQuestionData>) queryBuilder.query();

            if(testQuestionList!=null && testQuestionList.size() > 0)
                return testQuestionList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return testQuestionList;
    }

    /**
     * Narrows the attemptStatus 1 set to rows whose userAnswerStatus is true.
     */
    public ArrayList<TestQuestionData> getNeetCorrectQuestionsList(ArrayList<Integer> questionIds,int subjectId,int textBookId,int chapterId) {
        ArrayList<TestQuestionData> testQuestionList = new ArrayList<>();
        try {
            Dao<TestQuestionData, Integer> testQuestionDataDao = getHelper().getTestQuestionDao();
            QueryBuilder<TestQuestionData, Integer> queryBuilder = testQuestionDataDao.queryBuilder();
            Where<TestQuestionData, Integer> where = queryBuilder.where();
            where.in("questionId", questionIds)
                    .and().eq("userId",QuavodorApplication.getInstance().getNewProfileData().getUserId())
                    .and().eq("courseId",""+QuavodorApplication.getInstance().getCourseId())
                    .and().eq("subjectId",subjectId)
                    .and().eq("textbookId",textBookId)
                    .and().eq("chapterId",chapterId)
                    .and().eq("attemptStatus",1)
                    .and().eq("userAnswerStatus",true);

            testQuestionList = (ArrayList<TestQuestionData>) queryBuilder.query();

            if(testQuestionList!=null && testQuestionList.size() > 0)
                return testQuestionList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return testQuestionList;
    }

    /**
     * The filter is on questionId only, so every stored row with a listed question id gets
     * syncStatus 1, whatever its user, test or chapter.
     */
    public void markQuestionSynced(ArrayList<Integer> questionIds) {
        try {
            Dao<TestQuestionData, Integer> testQuestionDataDao = getHelper().getTestQuestionDao();
            UpdateBuilder<TestQuestionData, Integer> updateBuilder = testQuestionDataDao.updateBuilder();
            Where<TestQuestionData, Integer> where = updateBuilder.where();
            where.in("questionId", questionIds);
            updateBuilder.updateColumnValue("syncStatus", 1);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sent as a JSON body. When the list is null or empty, getDataToSync returns null and that
     * null is what is passed as the body.
     */
    public void postQuestionDataToServer(String tag, ArrayList<TestQuestionSyncData> dataList) {
        JSONObject params = getDataToSync(dataList);
        String url = TestConstants.ApiUrlConstants.POST_TEST_QUESTIONS_TO_SERVER;
        postJSONRequest(url, null, params, tag);
    }

    /**
     * Each entry uses the logged-in user and the application's course id, not the ones stored on
     * the sync data, and every value is sent as a string. Output has the form
     * {"question_responses":[{"userId":"...","questionId":"...","isCorrect":"1",...}]}.
     */
    private JSONObject getDataToSync(ArrayList<TestQuestionSyncData> dataList) {
        JSONObject params = null;
        if(dataList !=null && !dataList.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for(int i=0; i<dataList.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                TestQuestionSyncData data = dataList.get(i);
                putStringInJSONObject(jsonObject,"userId","" +QuavodorApplication.getInstance().getLoggedInUserId());
                putStringInJSONObject(jsonObject,"courseId",""+QuavodorApplication.getInstance().getCourseId());
                putStringInJSONObject(jsonObject,"subjectId",""+data.getSubjectId());
                putStringInJSONObject(jsonObject,"textbookId",""+data.getTextBookId());
                putStringInJSONObject(jsonObject,"chapterId",""+data.getChapterId());
                putStringInJSONObject(jsonObject,"questionId",""+data.getQuestionId());
                putStringInJSONObject(jsonObject,"isCorrect",""+data.getIsCorrect());
                putStringInJSONObject(jsonObject,"isNPQ", "" + data.getIsNPQ());
                jsonArray.put(jsonObject);
            }
            params = new JSONObject();
            putObjectInJSONObject(params, "question_responses", jsonArray);

        }
        return params;
    }

    /**
     * Builds a one-element list from the arguments and the current user and course; it reads
     * nothing from the database.
     */
    public ArrayList<TestQuestionSyncData> getUnSyncedTestQuestionsDataList(String subjectId, String textbookId,String chapterId,String questionId, int isCorrect, int isNPQ) {
        ArrayList<TestQuestionSyncData> data = new ArrayList<>();
        TestQuestionSyncData bean = new TestQuestionSyncData();
        bean.setUserId(""+QuavodorApplication.getInstance().getLoggedInUserId());
        bean.setCourseId(""+QuavodorApplication.getInstance().getCourseId());
        bean.setQuestionId(questionId);
        bean.setSubjectId(subjectId);
        bean.setTextBookId(textbookId);
        bean.setChapterId(chapterId);
        bean.setIsCorrect("" + isCorrect);
        bean.setIsNPQ("" + isNPQ);
        data.add(bean);
        return data;
    }

    public void getQuestionDetail(String tag, String id) {
        // Question detail with metaInfo=1 and sourceId 2, fetched by path id.
        getData(ApiUrlConstants.GET_TEST_QUESTIONS +"/"+id
                +"?filters[metaInfo]=1&filters[sourceId]=2", null, tag);
    }

    public void doTopicWiseReport(String tag, int testId, int testUserId){
        // POST with the test and test-user ids as strings, like doTimewiseReport but sent to the
        // topic report endpoint.
        String url = ApiUrlConstants.GET_TOPIC_REPORT;
        Map<String, String> params = new HashMap<>();
        params.put("testId", "" + testId);
        params.put("testUserId", "" + testUserId);
        postData(url, null, params, tag);
    }

    /**
     * Every stored row for the chapter, whatever its attempt status. The user id comes from
     * profile data, and the course id is compared as the number.
     */
    public ArrayList<TestQuestionData> getAllTestQuestionsListByChapter(int subjectId, long textbookId,int chapterId) {
        ArrayList<TestQuestionData> testQuestionList = new ArrayList<>();
        try {
            Dao<TestQuestionData, Integer> testQuestionDataDao = getHelper().getTestQuestionDao();
            QueryBuilder<TestQuestionData, Integer> queryBuilder = testQuestionDataDao.queryBuilder();
            Where<TestQuestionData, Integer> where = queryBuilder.where();
            where
                    .eq("userId",QuavodorApplication.getInstance().getNewProfileData().getUserId())
                    .and().eq("courseId",QuavodorApplication.getInstance().getCourseId())
                    .and().eq("subjectId",subjectId)
                    .and().eq("textbookId",textbookId)
                    .and().eq("chapterId",chapterId);

            testQuestionList = (ArrayList<TestQuestionData>) queryBuilder.query();

            if(testQuestionList!=null && testQuestionList.size() > 0)
                return testQuestionList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return testQuestionList;
    }

    public void getTestSyllabus(String testId, String tag) {
        // The test id is appended directly to the syllabus URL.
        getData(ApiUrlConstants.GET_SYLLABUS + testId, null, tag);
    }

    public void getTestList(String tag, String testId){
        // Builds the full URL from the domain constant instead of an ApiUrlConstants entry.
        getData(CommonConstants.MN_DOMAIN_NAME+"/contentapi/v2/tests?filters[testStcMapId]="+testId, null, tag);
    }

    public void getAllBoardPaperQuestions(String tag, String comma_seperated_id) {
        // The SLO ids are trimmed and appended, then restricted to question feature 4.
        getData(TestConstants.GET_QUESTIONS_BY_SLOID + comma_seperated_id.trim() + "&filters[questionFeatureId]=4", null, tag);
    }

    public void getCbseBoardPaperQuestions(String tag, String comma_seperated_id) {
        // Same request as getAllBoardPaperQuestions, further restricted to exam name id 2.
        getData(TestConstants.GET_QUESTIONS_BY_SLOID + comma_seperated_id.trim() + "&filters[questionFeatureId]=4&filters[examNameId]=2", null, tag);
    }

    public void saveTestListInDB(List<TestListingData> dataList) {

        // The table is emptied before the null check, so passing null or an empty list leaves no
        // listings stored.
        getHelper().clearTestListingTable();

        if(dataList!=null && !dataList.isEmpty()) {
            try {
                final Dao<TestListingData, String> dataDao = getHelper().getTestListingDataDao();
                // All inserts run inside one callBatchTasks call. A failure on one listing is
                // logged and the rest continue.
                dataDao.callBatchTasks(() -> {
                    for (TestListingData data : dataList) {
                        try {
                            // Because the table was just cleared, a match here can only be a row
                            // created earlier in this same batch, which means dataList holds a
                            // duplicate testId and category. The duplicate then only rewrites that
                            // row's category.
                            TestListingData dbTestListingData = getTestData(data.getTestId(), data.getTestCategory());
                            if (dbTestListingData == null) {
                                dataDao.create(data);
                            } else {
                                dbTestListingData.setTestCategory(data.getTestCategory());
                                updateTestDataInDb(dbTestListingData);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return null;
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            List<TestListingData> record = null;
            try {
                // Reads every row back only to log it; the result is not returned.
                record = getHelper().getTestListingDataDao().queryForAll();
            }catch (SQLException e)
            {
                e.printStackTrace();
            }

            MLog.d("testQuestionListQuerys",""+record);
        }
    }

    /**
     * First listing with the given test id and category, or null when none matches or the query
     * fails.
     */
    public TestListingData getTestData(String testId, int testCategory) {
        try {
            Dao<TestListingData, String> testListingDataDao = getHelper().getTestListingDataDao();
            QueryBuilder<TestListingData, String> queryBuilder = testListingDataDao.queryBuilder();
            Where<TestListingData, String> where = queryBuilder.where();
            where
                    .eq("testId", testId)
                    .and()
                    .eq("testCategory", testCategory);

            List<TestListingData> testListingDataList = queryBuilder.query();

            if (testListingDataList != null && testListingDataList.size() > 0)
                return testListingDataList.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the row by its id. The logged count is the number of rows changed.
     */
    public void updateTestDataInDb(TestListingData dbTestListingData) {
        try {
            Dao<TestListingData, String> testListingDataDao = getHelper().getTestListingDataDao();
            // update
            int updateValue = testListingDataDao.update(dbTestListingData);
            MLog.d("DBOPERATION", "updateTestQuestion" + updateValue);
        }catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Completed LTS listings are those with isTestCompleted 4 and testCategory 3, whatever their
     * times. They are sorted by testIndex ascending, and the method returns null when there are
     * none.
     */
    public List<TestListingData> getCompletedLtsTests() {
        long currentTimeMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        try {
            Dao<TestListingData, String> testListingDataDao = getHelper().getTestListingDataDao();
            final QueryBuilder<TestListingData, String> queryBuilder = testListingDataDao.queryBuilder();
            Where<TestListingData, String> where = queryBuilder.where();
            where.eq("isTestCompleted",4).and().eq("testCategory",3);
            queryBuilder.orderBy("testIndex", true);
            List<TestListingData> testListingDataList = queryBuilder.query();

            if (testListingDataList != null && testListingDataList.size() > 0)
                return testListingDataList;

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Missed means category 3, an end time earlier than the server's current time, and not
     * completed (isTestCompleted other than 4). Sorted by testIndex; returns null when there are
     * none.
     */
    public List<TestListingData> getMissedLtsTests() {
        long currentTimeMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        try {
            Dao<TestListingData, String> testListingDataDao = getHelper().getTestListingDataDao();
            QueryBuilder<TestListingData, String> queryBuilder = testListingDataDao.queryBuilder();
            Where<TestListingData, String> where = queryBuilder.where();
            where
                    .eq("testCategory", 3)
                    .and()
                    .lt("testEndTimeInMillis", currentTimeMillis)
                    .and()
                    .ne("isTestCompleted", 4);
            queryBuilder.orderBy("testIndex", true);
            List<TestListingData> testListingDataList = queryBuilder.query();

            if (testListingDataList != null && testListingDataList.size() > 0)
                return testListingDataList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Upcoming means not completed, category 3, and a start time later than the server's current
     * time.
     */
    public List<TestListingData> getUpcomingLtsTests() {
        long currentTimeMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        try {
            Dao<TestListingData, String> testListingDataDao = getHelper().getTestListingDataDao();
            QueryBuilder<TestListingData, String> queryBuilder = testListingDataDao.queryBuilder();
            Where<TestListingData, String> where = queryBuilder.where();
            where.not().eq("isTestCompleted",4)
                    .and()
                    .eq("testCategory", 3)
                    .and()
                    .gt("testStartTimeInMillis", currentTimeMillis);

            queryBuilder.orderBy("testIndex", true);
            List<TestListingData> testListingDataList = queryBuilder.query();

            if(testListingDataList!=null && testListingDataList.size() > 0)
                return testListingDataList;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Active means not completed, category 3, started at or before now and ending after now. For
     * example, with start 1000 and end 2000, a time of 1500 is active, 500 is upcoming, and 2500
     * is missed unless the test was completed.
     */
    public List<TestListingData> getActiveLtsTests() {
        long currentTimeMillis = ServerTimerHelper.getInstance().getCurrentTimeInMillis();
        try {
            Dao<TestListingData, String> testListingDataDao = getHelper().getTestListingDataDao();
            QueryBuilder<TestListingData, String> queryBuilder = testListingDataDao.queryBuilder();
            Where<TestListingData, String> where = queryBuilder.where();
            where.not().eq("isTestCompleted",4)
                    .and()
                    .eq("testCategory", 3)
                    .and()
                    .le("testStartTimeInMillis", currentTimeMillis)
                    .and()
                    .gt("testEndTimeInMillis", currentTimeMillis);

            queryBuilder.orderBy("testIndex", true);
            List<TestListingData> testListingDataList = queryBuilder.query();

            if(testListingDataList!=null && testListingDataList.size() > 0){
                return testListingDataList;
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The elapsed and remaining times come from the arguments. Only the question position is read
     * from the question object.
     */
    public void syncQuestionTimeTaken(String tag, TestQuestionData testQuestionData, int testUserId, String testId, int testExpirationId, int timeTaken, int timeLeft) {
        String url = ApiUrlConstants.SYNC_QUESTION_TIME_TAKEN;
        Map<String, String> params = new HashMap<>();
        params.put("timeLeft", "" + timeLeft);
        params.put("testId", "" + testId);
        params.put("testExpirationId", "" + testExpirationId);
        params.put("testUserId", ""+testUserId);
        params.put("currentQuestion", ""+ testQuestionData.getQuestionFlow());
        params.put("questTimeTaken", "" + timeTaken);
        if (FirebaseRemoteConfig.getInstance().getBoolean("test_event_logging")) {
            params.put("userEvent", getUserEvent());
        }
        postData(url, null, params, tag);
    }

    /**
     * Returns an empty string when no events are held. Otherwise it returns a JSON array string in
     * the order the events were added; the list is left as it is.
     */
    public String getUserEvent(){
        if (userLogEventsList != null && !userLogEventsList.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (JSONObject jsonObject : userLogEventsList) {
                jsonArray.put(jsonObject);
            }
            return jsonArray.toString();
        }
        return "";
    }

    /**
     * EVENT HAPPENING
     * @param eventId
     * @param info
     * @param testQuestionData
     */
    public void addUserEvent(int eventId, String info, TestQuestionData testQuestionData) {
        // The list is created on first use. Because it is static, every instance adds to the same
        // log.
        if (userLogEventsList == null) {
            userLogEventsList = new ArrayList<>();
        }
        JSONObject jsonObject = new JSONObject();
        putStringInJSONObject(jsonObject, "event_id", eventId + "");
        putStringInJSONObject(jsonObject, "event_value", info + "");
        // Time is stored in whole seconds, so 5,500 ms becomes 5.
        long epoch = System.currentTimeMillis()/1000;
        putStringInJSONObject(jsonObject, "time", epoch + "");
        // Question position and id are added only when a question is given.
        if(testQuestionData != null) {
            putStringInJSONObject(jsonObject, "currQue", testQuestionData.getQuestionFlow() + "");
            putStringInJSONObject(jsonObject, "testQuestionId", testQuestionData.getQuestionId() + "");
        }
        userLogEventsList.add(jsonObject);
        MLog.d("userLogEventsList ", "userLogEventsList added .size " + userLogEventsList.size()+" "+eventId);
    }

    /**
     * Empties the shared list but keeps it allocated, so later additions reuse it.
     */
    public void clearUserLogEvent() {
        if(userLogEventsList != null) {
            userLogEventsList.clear();
            MLog.d("userLogEventsList ", "userLogEventsList cleared.size " + userLogEventsList.size());
        }
    }

    public void getExamTypeFromApi(String tag) {
        // Filter options for the profile user, restricted to active entries with user_status 1.
        getData(TestConstants.ApiUrlConstants.GET_TEST_FILTERS+"?user_id="+QuavodorApplication.getInstance().getNewProfileData().getUserId()
                +"&filters[user_status]=1&filters[is_active]=1", null, tag);
    }

    /**
     * Each case reads through a new TestManager. An unknown filter falls back to the active list,
     * and a null result from a query method is passed on unchanged.
     */
    public List<TestListingData> getTestListFromDb(final  String filterTag) {
        switch (filterTag) {
            case "ACTIVE":
                return new TestManager().getActiveLtsTests();
            case "UPCOMING":
                return new TestManager().getUpcomingLtsTests();
            case "COMPLETED":
                return new TestManager().getCompletedLtsTests();
            case "MISSED":
                return new TestManager().getMissedLtsTests();
        }
        return new TestManager().getActiveLtsTests();
    }


    /**
     * Compares the selection, in the form it is posted online (type 4 the matrix-match choice,
     * types 3 and 7 without commas, so "1,3" matches "13"), with the stored answer as an exact
     * string match. Nothing selected is never correct.
     */
    public boolean questionIsCorrect(TestQuestionData testQuestionData) {
        boolean isCorrect = false;
        String answerToCheck = TextUtils.isEmpty(testQuestionData.getUserSelectedOptions()) ? "" : testQuestionData.getUserSelectedOptions();
        if (!TextUtils.isEmpty(answerToCheck)) {
            if (testQuestionData.getType() == QUESTION_TYPE.MATRIX_MATCH) {
                answerToCheck = testQuestionData.getMatrixMatchChoosenOption();
            } else if (testQuestionData.getType() == QUESTION_TYPE.Q_TYPE_0_9_CHOICE_1ST_PLACE || testQuestionData.getType() == QUESTION_TYPE.Q_TYPE_0_9_CHOICE_10TH_PLACE) {
                answerToCheck = answerToCheck.replaceAll(",", "");
            }
        }
        if(answerToCheck != null && !answerToCheck.equals("") && answerToCheck.equals(testQuestionData.getAnswer())){
          isCorrect = true;
        }
        return isCorrect;
    }

    /**
     * Groups questions by getTestPartId into a LinkedHashMap, keeping parts in first-seen order
     * and questions in input order within each part.
     */
    public void getTestParts(ArrayList<TestQuestionData> testQuestions) {
        LinkedHashMap<Integer, List<TestQuestionData>> linkedHashMap=new LinkedHashMap<>();
        for (int i = 0; i < testQuestions.size(); i++) {
            TestQuestionData testQuestionData = testQuestions.get(i);
            if (linkedHashMap.containsKey(testQuestionData.getTestPartId())) {
                linkedHashMap.get(testQuestionData.getTestPartId()).add(testQuestionData);
            } else {
                List<TestQuestionData> questionDataList = new ArrayList<>();
                questionDataList.add(testQuestionData);
                linkedHashMap.put(testQuestionData.getTestPartId(), questionDataList);
            }
        }
    }

    /**
     * Returns a two-element list. Index 0 maps each section id to the maxQsAttemptable of the
     * first question seen in it; index 1 maps each section id to its questions. Both keep
     * first-seen section order. For example, questions in sections 7, 7, 9 with limits 2, 3, 0
     * give [{7→2, 9→0}, {7→[q1,q2], 9→[q3]}].
     */
    public ArrayList<LinkedHashMap> getTestSections(List<TestQuestionData> questionDataList) {
        int count=0;
        ArrayList<TestQuestionData> finalList=new ArrayList<>();
        LinkedHashMap<Integer, List<TestQuestionData>> linkedHashMap=new LinkedHashMap<>();
        LinkedHashMap<Integer,Integer> maxQsAttemptablePerSect=new LinkedHashMap<>();
        for (int i = 0; i < questionDataList.size(); i++) {
            TestQuestionData testQuestionData = questionDataList.get(i);
            // Only the first question of a section sets its limit; values on later questions in
            // the same section are ignored.
            if(!maxQsAttemptablePerSect.containsKey(testQuestionData.getTestSectionId())){
                maxQsAttemptablePerSect.put(testQuestionData.getTestSectionId(),testQuestionData.getMaxQsAttemptable());
            }
            if (linkedHashMap.containsKey(testQuestionData.getTestSectionId())) {
                linkedHashMap.get(testQuestionData.getTestSectionId()).add(testQuestionData);
                finalList.add(testQuestionData);
            } else {
                // Each new section also gets a header entry with card type 2, a label Section N
                // counted from 1 in first-seen order, the part name, and the part id held in its
                // testId field.
                TestQuestionData sectionHeaderBean=new TestQuestionData();
                sectionHeaderBean.setMnCardType(2);
                sectionHeaderBean.setSectionName("Section "+ ++count);
                List<TestQuestionData> sectionQuestions = new ArrayList<>();
                sectionQuestions.add(testQuestionData);
                linkedHashMap.put(testQuestionData.getTestSectionId(), sectionQuestions);
                sectionHeaderBean.setTestPartName(testQuestionData.getTestPartName());
                sectionHeaderBean.setTestId(testQuestionData.getTestPartId());
                finalList.add(sectionHeaderBean);
                finalList.add(testQuestionData);
            }
        }
        ArrayList<LinkedHashMap> linkedHashMaps=new ArrayList<>();
        linkedHashMaps.add(maxQsAttemptablePerSect);
        linkedHashMaps.add(linkedHashMap);
        return linkedHashMaps;
    }

    /**
     * Counts ATTEMPTED and ATTEMPTED_AND_MARKED questions in the list. Null or empty input gives
     * 0.
     */
    public int getNoOfAttemptedAndSyncedQsOfSection(List<TestQuestionData> attemptList) {
        int count=0;
        if(attemptList!=null && !attemptList.isEmpty()){
            for (TestQuestionData questionData : attemptList) {
                if(questionData.getAttemptStatus()==QUESTION_ATTEMPT_STATUS.ATTEMPTED || questionData.getAttemptStatus()==QUESTION_ATTEMPT_STATUS.ATTEMPTED_AND_MARKED){
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * createOrUpdate inserts the listing, or replaces the stored row with the same id.
     */
    public void updateTestPercentageForOfflineMode(TestListingData testListingData){
        try {
            Dao<TestListingData, String> mnTestStatsDataDao = getHelper().getTestListingDataDao();
            mnTestStatsDataDao.createOrUpdate(testListingData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * like is given no wildcard, so it matches the test id as a whole value. The method returns
     * the first row that also has the given test-user id, or null when there is none or the query
     * fails.
     */
    public TestListingData getTestDataForOfflineMode(int testUserId, int testId) {
        try {
            Dao<TestListingData, String> mndao = getHelper().getTestListingDataDao();
            QueryBuilder<TestListingData, String> builder = mndao.queryBuilder();
            builder.limit(1L)
                    .where().like("testId", testId)
                    .and().eq("testUserId", testUserId);
            List<TestListingData> result = builder.query();
            if (result != null && result.size() > 0) {
                TestListingData data = result.get(0);
                if (data != null) {
                    return data;
                }
            }
        }catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }
}
