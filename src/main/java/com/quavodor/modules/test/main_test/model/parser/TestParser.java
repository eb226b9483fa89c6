/*
 * Turns the JSON bodies of the test module's server calls into AppData results, choosing a parser
 * from the request tag passed to parseApiResponse. Each parser checks a status or error field,
 * then fills model objects, lists or maps from the "data" payload; some tags just wrap the raw
 * response text. Request context is set before parsing through the constructors and
 * setTestCategory: subject, textbook and chapter ids for question lists saved to the database, a
 * syllabus position, a test category, or the questions whose sync is being confirmed. Several
 * parsers also write through TestManager, saving questions or test lists, marking questions
 * synced, or updating a stored test's status from its attempts.
 */
package com.quavodor.modules.test.main_test.model.parser;

import android.text.TextUtils;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.ServerTimerHelper;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.content.model.data.VideoDataStudyMaterial;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.QuestionData;
import com.quavodor.modules.test.main_test.model.data.QuestionHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestExamTypeData;
import com.quavodor.modules.test.main_test.model.data.TestInstructionsData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionSyncData;
import com.quavodor.modules.test.main_test.model.data.TestStartInfoData;
import com.quavodor.modules.test.main_test.model.data.TestStatsData;
import com.quavodor.modules.test.main_test.model.data.TestSyllabusData;
import com.quavodor.modules.test.main_test.model.data.TestTimeReportData;
import com.quavodor.modules.test.main_test.model.data.TopicWiseReportData;
import com.quavodor.modules.test.main_test.model.manager.TestManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The context fields below are set only through the constructors and setTestCategory, so the
 * constructor chosen must match the tag that will be parsed; fields left unset stay 0 or null and
 * flow into the parsed objects and database lookups as such.
 */
public class TestParser implements ApiParser {

    /**
     * Copied into every TestSyllabusData built by parseTestSyllabus; no other parser reads it.
     */
    private int position;
    /**
     * These three ids are stamped on NEET and previous-year questions and passed to
     * TestManager.getDbTestQuestionsList as part of the read-back key, so a parser built without
     * them looks those questions up under 0.
     */
    private int subjectId;
    private int textBookId;
    private int chapterId;
    /**
     * Category 3 makes the test list parser drop undated tests and save the list to the database;
     * the value is also stored on each listing and used to look up a stored test in
     * updateTestStatus.
     */
    private int testCategory;
    /**
     * Read only by parseSyncedQuestionResponse, which marks these questions' ids as synced when
     * the server reports success.
     */
    private ArrayList<TestQuestionSyncData> unSyncedTestQuestionsList;

    public TestParser() {
    }

    /**
     * For syllabus responses, where every parsed chapter is tagged with this position.
     */
    public TestParser(int position) {
        this.position = position;
    }

    /**
     * For NEET and previous-year question responses, whose questions are saved and then read back
     * under these subject, textbook and chapter ids.
     */
    public TestParser(int subjectId, int textBookId, int chapterId) {
        this.subjectId = subjectId;
        this.textBookId = textBookId;
        this.chapterId = chapterId;
        
    }

    /**
     * For the response to posting question data, so the questions that were sent can be marked
     * synced once the server accepts them.
     */
    public TestParser(ArrayList<TestQuestionSyncData> unSyncedTestQuestionsList) {
        this.unSyncedTestQuestionsList = unSyncedTestQuestionsList;
    }
    private String TAG = getClass().getName();
    
    /**
     * Must be called before parsing a test list or the "get_test_stats_lts_tag" stats, since both
     * read the category; left uncalled it stays 0, which never matches the category-3 branches.
     */
    public void setTestCategory(int testCategory) {
        this.testCategory = testCategory;
    }

    /**
     * Dispatches on apiTag and returns that tag's result. Tags that share a parser fall through to
     * the same return, a tag with no case returns null, and a null apiTag throws
     * NullPointerException because a switch on a String dereferences it. JSONExceptions from
     * parsers that do not catch their own errors reach the caller.
     */
    @Override
    public AppData parseApiResponse(String apiUrl, String httpApiResponse, String apiTag) throws JSONException {

        switch (apiTag) {

            case "request_tag_get_test_instructions":
                return parseTestInstructionApiResponse(httpApiResponse);

            case "request_tag_start_test":
                return parseStartTestRespone(httpApiResponse);

            // The end and pause tags fall through to the pause case, so both return the raw
            // response text as the AppData's data without parsing it.
            case "request_tag_end_test":

            case "request_tag_pause_test":
                AppData appData = new AppData();
                appData.setData(httpApiResponse);
                return appData;

            // Relies on the list passed to the sync constructor; with any other constructor that
            // list is null and nothing is marked synced.
            case "REQUEST_TAG_POST_QUESTION_DATA_TO_SERVER":
                return parseSyncedQuestionResponse(httpApiResponse);

            case "request_tag_finish_mcq_test":
                AppData mcqFinishData = new AppData();
                mcqFinishData.setData(httpApiResponse);
                return mcqFinishData;

            case "request_tag_finish_descriptive_test":
                AppData descriptiveFinishData = new AppData();
                descriptiveFinishData.setData(httpApiResponse);
                return descriptiveFinishData;

            case "request_tag_get_tg_test_instructions":
                return parseTgTestInstructionApiResponse(httpApiResponse);

            // Both tags yield a list of TestQuestionData; the board-paper tag below uses the
            // three-argument overload, which builds QuestionData instead and sorts by question
            // flow.
            case "request_tag_get_questions":
            case "board_paper_data":
                return parseTestQuestions(httpApiResponse);
            case "get_questions_for_BOARD_PAPER":
                return parseTestQuestions(apiUrl, httpApiResponse, apiTag);
            // The NEET and similar-question tags share one parser, which checks apiTag itself to
            // decide whether to stamp context ids and persist the questions.
            case "request_tag_get_neet_questions":

            case "request_tag_get_similar_questions":

                return parseNeetPracticeTestQuestions(httpApiResponse, apiTag);

            case "REQUEST_TAG_GET_PRE_YEAR_QUESTIONS":

                return parsePreYearsQuestions(httpApiResponse, apiTag);

            case "request_tag_get_exam_type":
                return parseExamTypeApiResponse(apiUrl, httpApiResponse, apiTag);

            // The full and active test lists are parsed the same way; what differs is the
            // testCategory set beforehand.
            case "get_test_list_tag":

            case "get_active_test_list_tag":
                return parseTestListApiResponse(httpApiResponse);

            case "get_test_syllabus_tag":
                return parseTestSyllabus(httpApiResponse);
            case "get_videos_req_tag":
                return parseVideosResponse(httpApiResponse);

            // Three stats tags share one parser; only "get_test_stats_lts_tag" also updates stored
            // test status from the attempts.
            case "get_test_stats_tag":
            case "get_test_stats_lts_tag":

            case "request_tag_get_single_o_test_stats":
                return parseTestStatsListApiResponse(apiTag, httpApiResponse);

            case "get_attempt_history":
                return parseAttemptHistoryData(httpApiResponse);

            case "REQUEST_TAG_GET_TIMEREPORT":
                return parseTimeReportDate(httpApiResponse);

            case "TOPIC_WISE_REPORT_TAG":
                return parseTopicReport(httpApiResponse);

            // Both tags return the raw response text unparsed.
            case "SYNC_QUESTION_TIME_TAKEN":
            case "request_tag_post_test_questions_status_to_server":
                AppData questionStatusData = new AppData();
                questionStatusData.setData(httpApiResponse);
                return questionStatusData;
        }
        // Reached only for a tag not listed above; callers get null rather than an AppData.
        return null;
    }

    /**
     * Builds a TestInstructionsData from the first element of the "data" array when status is 1;
     * otherwise copies the failure fields. A missing status, or a missing duration, instructions
     * or noOfQuestions in the first element, throws and reaches the caller.
     */
    private AppData parseTestInstructionApiResponse(String httpResponse) throws JSONException {
        JSONObject jsonResponse = new JSONObject(httpResponse);
        TestInstructionsData testInstructionData = new TestInstructionsData();

        if (jsonResponse.getInt("status") == 1) {
            Object o = jsonResponse.get("data");
            // Only the array form of "data" is parsed.
            if (!(o instanceof JSONObject) && o instanceof JSONArray) {
                JSONArray jsonDataArray = jsonResponse.getJSONArray("data");
                if (jsonDataArray != null && jsonDataArray.length() > 0) {

                    // Only the first instruction entry is read; an empty array leaves the result
                    // with no fields set and no error.
                    JSONObject jsonObjDataObject = jsonDataArray.getJSONObject(0);

                    testInstructionData.setTestName(jsonObjDataObject.optString("name"));
                    testInstructionData.setOrgTestId(jsonObjDataObject.optString("id"));
                    // Duration and question count arrive as strings; Integer.parseInt throws
                    // NumberFormatException for a non-numeric value, which is not caught here.
                    testInstructionData.setDuration(Integer.parseInt(jsonObjDataObject.getString("duration")));
                    testInstructionData.setInstructions(jsonObjDataObject.getString("instructions"));
                    testInstructionData.setNoOfQuestions(Integer.parseInt(jsonObjDataObject.getString("noOfQuestions")));
                    testInstructionData.setMarks(jsonObjDataObject.optString("marks"));
                }
            }
        } else {

            // This failure branch reads "response_code" and "message" from the top level of the
            // response, unlike the question parsers, which read them from a nested "error" object.
            testInstructionData.setErrorCode(jsonResponse.getInt("response_code"));
            testInstructionData.setErrorMessage(jsonResponse.getString("message"));
        }

        return testInstructionData;
    }

    /**
     * Same result type as the standard instructions parser, but "data" is a single object and the
     * field names differ (testDuration, instruction, testUserId).
     */
    private AppData parseTgTestInstructionApiResponse(String httpResponse) throws JSONException {
        JSONObject jsonResponse = new JSONObject(httpResponse);
        TestInstructionsData testInstructionData = new TestInstructionsData();

        if (jsonResponse.getInt("status") == 1) {
            // optJSONObject returns null when "data" is absent or not an object, and the next line
            // would then throw NullPointerException, which this method does not catch.
            JSONObject jsonData = jsonResponse.optJSONObject("data");
            testInstructionData.setOrgTestId(jsonData.optString("id"));
            testInstructionData.setFeature(jsonData.optString("feature"));
            testInstructionData.setDuration(Integer.parseInt(jsonData.getString("testDuration")));
            testInstructionData.setInstructions(jsonData.getString("instruction"));
            testInstructionData.setTestUserId(Integer.parseInt(jsonData.getString("testUserId")));
            // The question count is fixed at 15 here rather than read from the response.
            testInstructionData.setNoOfQuestions(15);
        } else {

            testInstructionData.setErrorCode(jsonResponse.getInt("response_code"));
            testInstructionData.setErrorMessage(jsonResponse.getString("message"));
        }

        return testInstructionData;
    }

    /**
     * On success reads the TestUser object under "data" for the attempt id, the seconds or units
     * of time left, and the question to resume at.
     */
    private TestStartInfoData parseStartTestRespone(String httpResponse) throws JSONException {
        TestStartInfoData testStartInfoData = new TestStartInfoData();
        JSONObject jsonResponse = new JSONObject(httpResponse);
        if (jsonResponse.getInt("status") == 1) {
            JSONObject jsonData = jsonResponse.getJSONObject("data");
            JSONObject jsonTestUserObj = jsonData.getJSONObject("TestUser");
            int testUserId = AppUtils.parseInt(jsonTestUserObj.getString("id"), 0);
            int timerValue = AppUtils.parseInt(jsonTestUserObj.getString("timeLeft"), 0);
            // Unparsable id and time left fall back to 0, but the current question falls back to
            // 1, so a resumed test starts at the first question.
            int currentQuestionNo = AppUtils.parseInt(jsonTestUserObj.getString("currentQuestion"), 1);

            testStartInfoData.setTestUserId(testUserId);
            testStartInfoData.setTimeLeft(timerValue);
            testStartInfoData.setCurrentQuestion(currentQuestionNo);
        } else {
            // Any failure reading the "error" object, including its absence, is replaced by code
            // 1001 with "Api not working".
            try {
                testStartInfoData.setErrorCode(jsonResponse.getJSONObject("error").optInt("code"));
                testStartInfoData.setErrorMessage(jsonResponse.getJSONObject("error").optString("message"));
            } catch (Exception e) {
                testStartInfoData.setErrorCode(1001);
                testStartInfoData.setErrorMessage("Api not working");
            }
        }
        return testStartInfoData;
    }

    /**
     * Builds one TestQuestionData per element of "data" when status is 1. Numeric fields arrive as
     * strings and go through AppUtils.parseInt or parseFloat with the fallback given beside each.
     * A missing status, a missing "data" array or a non-object element throws JSONException to the
     * caller.
     */
    private AppData parseTestQuestions(String str) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonObject = new JSONObject(str);
        if (jsonObject.getInt("status") == 1) {
            ArrayList<TestQuestionData> testQuestionData = new ArrayList<TestQuestionData>();
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                TestQuestionData data = new TestQuestionData();
                data.setQuestionId(AppUtils.parseInt(object.optString("testQuestionId"), -1));
                // Any reading-comprehension HTML is placed in front of the question text, so
                // passage and question display as one string.
                data.setQuestion(AppUtils.parseString(object.optString("rcHtml"))+object.optString("question"));

                data.setTestId(AppUtils.parseInt(object.optString("testId"), -1));
                int flow = AppUtils.parseInt(object.optString("testQuestionFlow"), -1);
                // When the flow is missing or unparsable the fallback -1 fails the check, and the
                // 1-based array position is used instead; for example the third element (i = 2)
                // gets flow 3.
                data.setQuestionFlow(flow >= 0 ? flow : i + 1);
                data.setSolution(object.optString("solution"));
                data.setVideoIds(object.optString("videoId"));
                data.setOption1(object.optString("option1"));
                data.setOption2(object.optString("option2"));
                data.setOption3(object.optString("option3"));
                data.setOption4(object.optString("option4"));
                data.setOption5(object.optString("option5"));
                data.setAnswer(object.optString("answer"));
                data.setType(AppUtils.parseInt(object.optString("type"), -1));
                data.setFeature(object.optString("feature"));
                data.setSloId(object.optInt("sloId"));
                data.setTestPartId(AppUtils.parseInt(object.optString("testPartId"), -1));
                data.setTestPartName(AppUtils.parseString(object.optString("testPartName"), ""));
                data.setTestSectionId(AppUtils.parseInt(object.optString("testSectionId"), -1));
                data.setColumn1(object.optString("column1"));
                data.setColumn2(object.optString("column2"));
                // Questions are tagged with the logged-in user's id, not an id from the response.
                data.setUserId(QuavodorApplication.getInstance().getLoggedInUserId());
                data.setMarks(AppUtils.parseFloat(object.optString("marks"), 0f));
                data.setNegativeMark(AppUtils.parseFloat(object.optString("negativeMark"), 0f));
                // Only the string "1" turns negative marking on; any other value, including a
                // missing field, leaves it off.
                data.setHasNegativeMarking(AppUtils.parseInt(object.optString("hasNegativeMark"), 0) == 1);
                data.setMaxQsAttemptable(AppUtils.parseInt(object.optString("maxQsAttemptable"), 0));

                testQuestionData.add(data);
            }

            // An empty "data" array sets neither data nor an error, so callers see an AppData with
            // neither.
            if (!testQuestionData.isEmpty()) {
                appData.setData(testQuestionData);
            }
        } else {
            try {
                // The error object and its code and message must be present; a missing piece
                // throws into the catch below, which reports code 1001.
                JSONObject jsonError = jsonObject.getJSONObject("error");
                int errorCode = jsonError.getInt("code");

                // Known error codes are passed on; any other code is reported as 0.
                switch (errorCode) {
                    case 3:
                    case 1475:
                    case 1527:
                    case 2007:
                    case 10002:
                    case 140011:
                        appData.setErrorCode(errorCode);
                        break;

                    default:
                        appData.setErrorCode(0);
                        break;
                }

                appData.setErrorMessage(jsonError.getString("message"));
            } catch (Exception e) {
                appData.setErrorCode(1001);
                appData.setErrorMessage("Api not working");
            }
        }
        return appData;
    }

    /**
     * Parses NEET or similar-question lists, sorts them by exam year, renumbers their flow and,
     * for the NEET tag only, saves them and returns the saved copy. The whole body sits in one
     * try, so any failure, including a status other than 1 with no readable error, ends as code
     * 1001.
     */
    private AppData parseNeetPracticeTestQuestions(String str, String apiTag) throws JSONException {
        AppData appData = new AppData();

        // Any exception, including malformed JSON, is caught below. A bad response therefore
        // yields an AppData with error code 1001, and the declared JSONException is
        // never thrown.
        try {

            JSONObject jsonObject = new JSONObject(str);
            if (jsonObject.getInt("status") == 1) {
                ArrayList<TestQuestionData> testQuestionData = new ArrayList<TestQuestionData>();
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    TestQuestionData data = new TestQuestionData();

                    // Context ids and the current profile's user id are stamped only for NEET
                    // questions, because only those are written to the database below; similar
                    // questions keep whatever defaults TestQuestionData has.
                    if ("request_tag_get_neet_questions".equals(apiTag))//Required when jsonArray data is parsed both for similar questions and neet questions
                    {
                        data.setUserId(QuavodorApplication.getInstance().getNewProfileData().getUserId());
                        data.setCourseId(QuavodorApplication.getInstance().getCourseId());
                        data.setSubjectId(subjectId);
                        data.setTextbookId(textBookId);
                        data.setChapterId(chapterId);
                    }
                    data.setQuestionId(AppUtils.parseInt(object.optString("id"), -1));
                    data.setQuestion(AppUtils.parseString(object.optString("rcHtml"))+object.optString("question"));
                    data.setSolution(object.optString("solution"));
                    data.setOption1(object.optString("option1"));
                    data.setOption2(object.optString("option2"));
                    data.setOption3(object.optString("option3"));
                    data.setOption4(object.optString("option4"));
                    data.setOption5(object.optString("option5"));
                    data.setAnswer(object.optString("answer"));
                    // Unlike the other question parsers, sloId here is read as a string and falls
                    // back to -1 when missing or unparsable.
                    data.setSloId(AppUtils.parseInt(object.optString("sloId"), -1));

                    // The "meta" object is optional; when absent, none of the concept, reference,
                    // case, DR or similar-question fields are set.
                    JSONObject jsonMetaObject = object.optJSONObject("meta");
                    if (jsonMetaObject != null) {
                        String underlyingConcept = jsonMetaObject.optString("UC");
                        String ncertReference = jsonMetaObject.optString("NR");
                        String possibleCases = jsonMetaObject.optString("NPC");
                        String dr1 = jsonMetaObject.optString("DR1");
                        String dr2 = jsonMetaObject.optString("DR2");
                        String dr3 = jsonMetaObject.optString("DR3");
                        String dr4 = jsonMetaObject.optString("DR4");                        
                        data.setUnderlyingConcept(underlyingConcept);
                        data.setNcertReference(ncertReference);
                        data.setPossibleCases(possibleCases);
                        data.setdR1(dr1);
                        data.setdR2(dr2);
                        data.setdR3(dr3);
                        data.setdR4(dr4);
                        data.setSimilarQuestionIds(jsonMetaObject.optString("NPQ"));
                    }
                    testQuestionData.add(data);
                }

                if (!testQuestionData.isEmpty()) {
                    // Sorts by exam year, newest first, with an unparsable year counting as 0; for
                    // years 2019, 2021 and none the order becomes 2021, 2019, then the yearless
                    // one. Collections.sort is stable, so equal years keep response order.
                    Collections.sort(testQuestionData, new Comparator<TestQuestionData>() {
                        @Override
                        public int compare(TestQuestionData testQuestionData1, TestQuestionData testQuestionData2) {
                            int year1 = AppUtils.parseInt(testQuestionData1.getExamYear(), 0);
                            int year2 = AppUtils.parseInt(testQuestionData2.getExamYear(), 0);
                            return year2 - year1;
                        }
                    });
                    ArrayList<Integer> listQuestionIds = new ArrayList<Integer>();

                    // Flow is renumbered 0-based after sorting, so it reflects year order, not
                    // response order, and the ids are collected in that same order for the
                    // database read-back.
                    for (int i = 0; i < testQuestionData.size(); i++) {
                        testQuestionData.get(i).setQuestionFlow(i);
                        listQuestionIds.add(testQuestionData.get(i).getQuestionId());
                    }

                    if ("request_tag_get_neet_questions".equals(apiTag))//Required when jsonArray data is parsed both for similar questions and neet questions
                    {
                        // Questions are saved first and then read back by id and context, so the
                        // returned list carries whatever the database holds for them; if the
                        // read-back is null or empty the freshly parsed list is returned instead.
                        TestManager testManager = new TestManager();
                        testManager.persistTestQuestions(testQuestionData);

                        List<TestQuestionData> testQuestionDataList = testManager.getDbTestQuestionsList(listQuestionIds, subjectId, textBookId, chapterId);
                        if (testQuestionDataList != null && !testQuestionDataList.isEmpty()) {
                            appData.setData(testQuestionDataList);
                        } else {
                            appData.setData(testQuestionData);
                        }
                    } else {
                        appData.setData(testQuestionData);
                    }
                }

            } else {
                // A failure response carries its code and message in an "error" object; if that
                // object or its fields cannot be read, code 1001 is used.
                try {
                    appData.setErrorCode(jsonObject.getJSONObject("error").optInt("code"));
                    appData.setErrorMessage(jsonObject.getJSONObject("error").optString("message"));
                } catch (Exception e) {
                    appData.setErrorCode(1001);
                    appData.setErrorMessage("Api not working");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            appData.setErrorCode(1001);
            appData.setErrorMessage("Api not working");
        }

        return appData;
    }

    /**
     * Builds the test listing for the tags that return tests, or an error entry. An invalid body
     * returns the generic error AppData; a body whose "data" is missing or not an array returns
     * null, so callers must handle both an AppData and null.
     */
    private AppData parseTestListApiResponse(String str) throws JSONException {

        if (!isValidResponse(str))
            return getAppData();

        JSONObject jsonResponse;
        JSONArray jsonArrayData;
        AppData appData = new AppData();
        ArrayList<TestListingData> testList = new ArrayList<TestListingData>();
        jsonResponse = new JSONObject(str);

        // A server error is reported as a one-element list holding a TestListingData with the code
        // and message, not as an error on the AppData itself, so callers inspect the first list
        // item.
        if (jsonResponse.has("error")) {
            JSONObject jsonError = jsonResponse.getJSONObject("error");
            int errorCode = jsonError.optInt("code");

            TestListingData testData = new TestListingData();
            testData.setErrorMessage(jsonError.optString("message"));
            testData.setErrorCode(errorCode);
            testList.add(testData);
            appData.setData(testList);
        } else {

            jsonArrayData = jsonResponse.optJSONArray("data");
            if (jsonArrayData == null) {
                return null;
            }
            int size = jsonArrayData.length();

            for (int i = 0; i < size; i++) {
                JSONObject jsonObject = null;
                // optJSONObject yields null for a non-object element, and such elements are
                // skipped rather than failing the whole list.
                jsonObject = jsonArrayData.optJSONObject(i);
                TestListingData testData = null;
                if (jsonObject != null) {
                    testData = new TestListingData();

                    testData.setTestId(jsonObject.optString("testStcMapId"));
                    testData.setNoOfQuestions(jsonObject.optString("noOfQuestions"));
                    // The "flow" value becomes the test index that sortTestList orders by; an
                    // unparsable flow falls back to 0 and sorts ahead of numbered tests.
                    testData.setTestIndex(Utils.parseInt(jsonObject.optString("flow"), 0));

                    testData.setTestStartDate(jsonObject.optString("startDate"));
                    // Start and end times are converted to milliseconds from the date strings just
                    // stored; an empty or "null" date gives 0.
                    testData.setTestStartTimeInMillis(getTimeInMillis(testData.getTestStartDate()));
                    testData.setTestEndDate(jsonObject.optString("endDate"));
                    testData.setTestEndTimeInMillis(getTimeInMillis(testData.getTestEndDate()));
                    testData.setTestName(jsonObject.optString("displayName"));
                    // Marks are normalised through a float to a string such as "50.0";
                    // getUserPercentage later parses this string back with Float.valueOf.
                    testData.setTestmarks("" + AppUtils.parseFloat(jsonObject.optString("marks"), 0f));
                    testData.setDuration(jsonObject.optString("duration"));
                    testData.setIsPaid(jsonObject.optString("isPaid"));
                    testData.setIsPause(jsonObject.optInt("isPause"));
                    testData.setHasAccess(jsonObject.optString("hasAccess"));
                    testData.setTestmaxAttempts(jsonObject.optString("maxAttempt"));


                    JSONArray jsonStcMapData = jsonObject.optJSONArray("stcMapData");
                    // Only the first stcMapData entry's feature is used; a missing or empty array
                    // leaves the feature unset.
                    if (jsonStcMapData != null && jsonStcMapData.length() > 0) {
                        JSONObject jsonFeature = jsonStcMapData.getJSONObject(0);
                        testData.setTestFeature(jsonFeature.optString("feature"));
                    }


                    testData.setTestType(jsonObject.optString("type"));
                    testData.setTestActualName(jsonObject.optString("name"));
                    testData.setTestDisplayName(jsonObject.optString("displayName"));
                    testData.setTestExpirationId(jsonObject.optString("expirationId"));
                    testData.setTestGradeId(jsonObject.optString("gradeId"));

                    // Decided from the start date against the server clock at parse time, not
                    // later when the list is displayed.
                    testData.setTestCanStart(getTestCanStartFlag(jsonObject));

                    testData.setLocation(jsonObject.optString("testLocationName"));

                    testData.setPreNotes(jsonObject.optString("preNotes"));
                    testData.setPostNotes(jsonObject.optString("postNotes"));
                    testData.setClassId(jsonObject.optString("classId"));
                    testData.setCourseId(jsonObject.optString("courseId"));
                    testData.setDifficultyLevel(jsonObject.optInt("difficultyLevel"));

                    testData.setExamName(jsonObject.optString("examName"));
                    testData.setExamNameId(Utils.parseInt(jsonObject.optString("examNameId"), -1));
                    testData.setExamTypeId(Utils.parseInt(jsonObject.optString("examTypeId"), 0));
                    testData.setTestCategory(testCategory);

                    // For category 3 a test is kept only when both dates are present and neither
                    // is the text "null" nor blank; other categories keep every test.
                    if (testCategory == 3) {
                        String startDate = testData.getTestStartDate();
                        String endDate = testData.getTestEndDate();
                        if (!TextUtils.isEmpty(startDate) && !startDate.equalsIgnoreCase("null") && !startDate.trim().equals("") && !TextUtils.isEmpty(endDate) && !endDate.equalsIgnoreCase("null") && !endDate.trim().equals("")) {
                            testList.add(testData);
                        }
                    } else {
                        testList.add(testData);
                    }
                }
            }

            // Sorting runs after filtering, so the list is in ascending flow order when it is
            // returned and, for category 3, when it is saved.
            sortTestList(testList);
            appData.setData(testList);
            // Only category-3 lists are written to the database, which is where updateTestStatus
            // later finds them.
            if (testCategory == 3) {
                new TestManager().saveTestListInDB(testList);
            }
        }
        return appData;
    }

    /**
     * Returns 0 for an empty date, the text "null" in any case, or whitespace; otherwise returns
     * the value AppUtils converts the date string to.
     */
    private long getTimeInMillis(String testStartDate) {
        long currentTimeInMillis = 0;
        if (!TextUtils.isEmpty(testStartDate) && !testStartDate.equalsIgnoreCase("null") && !testStartDate.trim().equals(
                "")) {
            currentTimeInMillis = AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(testStartDate);
        }
        return currentTimeInMillis;
    }

    /**
     * Returns "1" once the server clock has reached the test's start time and "0" otherwise,
     * including when the start date is empty, "null" or blank. For example a start of 10:00 gives
     * "0" at 09:59 and "1" from 10:00 on.
     */
    public static String getTestCanStartFlag(JSONObject jsonTestObject) {
        String canStartFlag = "0";
        String testStartDate = jsonTestObject.optString("startDate");
        if (!TextUtils.isEmpty(testStartDate) && !testStartDate.equalsIgnoreCase("null") && !testStartDate.trim().equals("")) {
            long startDateInMillis = AppUtils.convert_yyyyMMdd_HHMMSS_IntoMillis(testStartDate);
            if (ServerTimerHelper.getInstance().getCurrentTimeInMillis() >= startDateInMillis) {
                canStartFlag = "1";
            }
        }
        return canStartFlag;
    }

    /**
     * Rejects null, the empty string and the literal text "null" before any JSON parsing is
     * attempted.
     */
    private boolean isValidResponse(String str) {
        return str != null && !str.equals("") && !str.equals("null");
    }

    /**
     * The generic failure result carries only a message; no error code is set on it.
     */
    private AppData getAppData() {
        AppData data = new AppData();
        data.setErrorMessage("Something went wrong");
        return data;
    }

    /**
     * Orders tests by ascending test index in place; the caller's list is modified directly.
     */
    private void sortTestList(ArrayList<TestListingData> testList) {
        Collections.sort(testList, new Comparator<TestListingData>() {
            @Override
            public int compare(TestListingData testL, TestListingData testR) {
                return testL.getTestIndex() - testR.getTestIndex();
            }
        });
    }

    /**
     * Maps each test's testStcMapId to its parsed attempts, or returns a one-element error list
     * when the response has an "error" object. Only the first element of "data" is examined, and
     * only when it has "test_stats"; tests without "attempt_history" are left out of the map.
     */
    private AppData parseTestStatsListApiResponse(String apiTag, String str) throws JSONException {
        if (!isValidResponse(str))
            return getAppData();

        AppData appData = new AppData();
        ArrayList<TestListingData> testList = new ArrayList<>();

        JSONObject rootJsonObj = new JSONObject(str);

        if (rootJsonObj.has("error")) {
            JSONObject jsonError = rootJsonObj.getJSONObject("error");
            int errorCode = jsonError.optInt("code");

            TestListingData testData = new TestListingData();
            testData.setErrorMessage(jsonError.optString("message"));
            testData.setErrorCode(errorCode);
            testList.add(testData);
            appData.setData(testList);
        } else {

            HashMap<String, List<AttemptHistoryData>> testIdVsAttemptHistoryListMap = new HashMap<String, List<AttemptHistoryData>>();
            // getJSONArray throws when "data" is missing, and that JSONException reaches the
            // caller; an empty array yields an empty map.
            if (rootJsonObj.getJSONArray("data").length() > 0 && rootJsonObj.getJSONArray("data").getJSONObject(0).has("test_stats")) {
                JSONArray testStatsArray = rootJsonObj.getJSONArray("data").getJSONObject(0).getJSONArray("test_stats");
                for (int i = 0; i < testStatsArray.length(); i++) {
                    JSONObject object = testStatsArray.getJSONObject(i);
                    // The test id stays a string for the map key and is parsed to an int, falling
                    // back to 0, for the attempt objects.
                    String testid = object.getString("testStcMapId");
                    if (object.has("attempt_history")) {
                        object.optString("percentile");
                        JSONArray attemepArray = object.getJSONArray("attempt_history");
                        List<AttemptHistoryData> attemptInfoDataList = new ArrayList<AttemptHistoryData>();
                        for (int j = 0; j < attemepArray.length(); j++) {
                            JSONObject attemptobj = attemepArray.getJSONObject(j);
                            AttemptHistoryData attemptInfo = new AttemptHistoryData();
                            attemptInfo.setTestId(AppUtils.parseInt(testid, 0));
                            attemptInfo.setStatus(AppUtils.parseInt(attemptobj.optString("status"), 0));
                            attemptInfo.setMarksSecured(AppUtils.parseFloat(attemptobj.optString("marks_secured"), 0.0f));
                            attemptInfo.setAttempt(AppUtils.parseInt(attemptobj.optString("attempt"), 0));
                            attemptInfo.setCurrentQuestion(AppUtils.parseInt(attemptobj.optString("current_question"), 0));
                            attemptInfo.setTotalQuesAttempt(attemptobj.optInt("TotalQuesAttempt"));

                            attemptInfo.setTestUserId(AppUtils.parseInt(attemptobj.optString("testUserId"), 0));
                            attemptInfo.setCorrectTime(AppUtils.parseInt(attemptobj.optString("correct_time"), 0));
                            attemptInfo.setInCorrectTime(AppUtils.parseInt(attemptobj.optString("inCorrect_time"), 0));
                            attemptInfo.setSkippedTime(AppUtils.parseInt(attemptobj.optString("skipped_time"), 0));
                            attemptInfo.setTime_left(AppUtils.parseInt(attemptobj.optString("time_left"), 0));

                            attemptInfo.setIncorrectQues(AppUtils.parseInt(attemptobj.optString("incorrect_ques"), 0));
                            attemptInfo.setSkippedQues(AppUtils.parseInt(attemptobj.optString("skipped_ques"), 0));
                            // Each attempt records its index in the response, so order 0 is the
                            // first listed attempt, which updateTestStatus treats as the latest.
                            attemptInfo.setOrder(j);

                            // A literal "null" date gives 0; a missing field or a date not in
                            // "yyyy-MM-dd HH:mm:ss" throws, is caught and leaves the attempt date
                            // unset.
                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date attemptDate = null;
                                if (!attemptobj.getString("attemp_date").equals("null")) {
                                    attemptDate = sdf.parse(attemptobj.getString("attemp_date"));
                                }

                                if (attemptDate != null) {
                                    attemptInfo.setAttempDate(attemptDate.getTime());
                                } else {
                                    attemptInfo.setAttempDate(0);
                                }
                            } catch (Exception e) {
                            }

                            try {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date modifiedDate = null;
                                if (!attemptobj.getString("modified_date").equals("null")) {
                                    modifiedDate = sdf.parse(attemptobj.getString("modified_date"));
                                }

                                if (modifiedDate != null) {
                                    attemptInfo.setModifiedDate(modifiedDate.getTime());
                                } else {
                                    attemptInfo.setModifiedDate(0);
                                }
                            } catch (Exception e) {
                            }

                            attemptInfo.setCurrentQuestionTimeTaken(attemptobj.optInt("current_question_timetaken"));

                            if (attemptobj.has("question_history")) {
                                // Question history is linked to this attempt's testUserId and the
                                // test id, falling back to 0 when the id does not parse.
                                List<QuestionHistoryData> quesHistoryDataList = parseQuestionHistoryData(attemptobj, attemptInfo.getTestUserId(), AppUtils.parseInt(testid, 0));
                                attemptInfo.setQuestionHistory(quesHistoryDataList);
                            }
                            attemptInfoDataList.add(attemptInfo);
                        }
                        // A repeated testStcMapId in the response replaces the earlier entry in
                        // the map.
                        testIdVsAttemptHistoryListMap.put(testid, attemptInfoDataList);
                        // Only the lts stats tag updates stored test state; the tag comparison
                        // ignores case.
                        if (apiTag.equalsIgnoreCase("get_test_stats_lts_tag")) {
                            updateTestStatus(testid, attemptInfoDataList);
                        }
                    }
                }
            }
            appData.setData(testIdVsAttemptHistoryListMap);
        }

        return appData;
    }

    /**
     * Reads the "question_history" array of one attempt into QuestionHistoryData objects; the
     * caller must check that the array exists, because getJSONArray throws when it is missing.
     */
    private List<QuestionHistoryData> parseQuestionHistoryData(JSONObject attemptsobj, int testUserId, int testId) throws JSONException {
        List<QuestionHistoryData> questionHistoryDataList = new ArrayList<QuestionHistoryData>();
        JSONArray array = attemptsobj.getJSONArray("question_history");
        for (int i = 0; i < array.length(); i++) {
            QuestionHistoryData quesData = new QuestionHistoryData();
            JSONObject obj = array.getJSONObject(i);

            quesData.setTestUserId(testUserId);
            quesData.setTestUserResponseId(AppUtils.parseInt(obj.optString("testUserResponseId"), -1));

            // JSON null values are skipped, leaving the chosen option, correctness and skipped
            // flags at their defaults rather than parsing them.
            if (!obj.isNull("choosenOption"))
                quesData.setChoosenOption(AppUtils.parseString(obj.optString("choosenOption"), ""));

            // Only the string "1" counts as true for correct and skipped; any other present value
            // gives false.
            if (!obj.isNull("isCorrect"))
                quesData.setIsCorrect(obj.optString("isCorrect").equals("1") ? true : false);

            if (!obj.isNull("isSkipped"))
                quesData.setIsSkipped(obj.optString("isSkipped").equals("1") ? true : false);

            // Marks and ids fall back to -1 when missing or unparsable, so -1 means no value
            // rather than a score.
            quesData.setMarksObtained(AppUtils.parseInt(obj.optString("marksObtained"), -1));

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date modifiedDate = null;
                // Same date handling as the attempt dates: "null" gives 0, a parse failure is
                // caught and leaves the modified time unset.
                if (!obj.getString("modified").equals("null")) {
                    modifiedDate = sdf.parse(obj.getString("modified"));
                }
                if (modifiedDate != null) {
                    quesData.setModified(modifiedDate.getTime());
                } else {
                    quesData.setModified(0);
                }
            } catch (Exception e) {
            }

            quesData.setFile(obj.optString("file"));
            quesData.setNegativeMarks(AppUtils.parseFloat(obj.optString("negativeMarks"), 0f));
            quesData.setIsReview(obj.optString("review").equals("1") ? true : false);
            quesData.setTestQuestionId(AppUtils.parseInt(obj.optString("testQuestionId"), -1));
            quesData.setTimeTaken(AppUtils.parseInt(obj.optString("timeTaken"), -1));

            questionHistoryDataList.add(quesData);

        }
        return questionHistoryDataList;
    }

    /**
     * Parses previous-year questions with exam name, type and year, stamps them with the user,
     * course and context ids, sorts them newest year first, saves them and returns the saved copy.
     * Every failure is caught and reported as code 1001.
     */
    private AppData parsePreYearsQuestions(String httpResponse, String apiTag) {
        AppData appData = new AppData();

        // Every exception is caught below, so a malformed response returns an AppData with error
        // code 1001.
        try {

            JSONObject jsonObject = new JSONObject(httpResponse);
            if (jsonObject.getInt("status") == 1) {

                ArrayList<TestQuestionData> testQuestionData = new ArrayList<TestQuestionData>();
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    TestQuestionData data = new TestQuestionData();
                    //Setting extra fields When previous year questions are parsed. They are used to save these questions to DB
                    data.setUserId(QuavodorApplication.getInstance().getNewProfileData().getUserId());
                    data.setCourseId(QuavodorApplication.getInstance().getCourseId());
                    data.setSubjectId(subjectId);
                    data.setTextbookId(textBookId);
                    data.setChapterId(chapterId);
                    // sloId uses optInt here, so a missing value becomes 0 rather than the -1 used
                    // by the NEET parser.
                    data.setSloId(object.optInt("sloId"));

                    data.setQuestionId(AppUtils.parseInt(object.optString("id"), -1));
                    data.setQuestion(AppUtils.parseString(object.optString("rcHtml"))+object.optString("question"));
                    data.setExamName(AppUtils.parseString(object.optString("examName"), ""));
                    data.setExamType(AppUtils.parseString(object.optString("examType")));
                    data.setExamYear(AppUtils.parseString(object.optString("examYear")));
                    data.setQuestionFlow(AppUtils.parseInt(object.optString("testQuestionFlow"), -1));


                    testQuestionData.add(data);
                }

                if (!testQuestionData.isEmpty()) {
                    // Newest exam year first, with unparsable years as 0 at the end; stable
                    // sorting keeps same-year questions in response order. After sorting, flows
                    // are renumbered 0, 1, 2 in that order.
                    Collections.sort(testQuestionData, new Comparator<TestQuestionData>() {
                        @Override
                        public int compare(TestQuestionData testQuestionData1, TestQuestionData testQuestionData2) {
                            int year1 = AppUtils.parseInt(testQuestionData1.getExamYear(), 0);
                            int year2 = AppUtils.parseInt(testQuestionData2.getExamYear(), 0);
                            return year2 - year1;
                        }
                    });
                    ArrayList<Integer> listQuestionIds = new ArrayList<Integer>();

                    for (int i = 0; i < testQuestionData.size(); i++) {
                        testQuestionData.get(i).setQuestionFlow(i);
                        listQuestionIds.add(testQuestionData.get(i).getQuestionId());
                    }

                    // Previous-year questions are always saved and read back by their ids and the
                    // constructor's context ids, with the parsed list returned when nothing comes
                    // back.
                    TestManager testManager = new TestManager();
                    testManager.persistTestQuestions(testQuestionData);

                    List<TestQuestionData> testQuestionDataList = testManager.getDbTestQuestionsList(listQuestionIds, subjectId, textBookId, chapterId);

                    if (testQuestionDataList != null && !testQuestionDataList.isEmpty()) {
                        appData.setData(testQuestionDataList);
                    } else {
                        appData.setData(testQuestionData);
                    }

                }
            } else {
                try {
                    appData.setErrorCode(jsonObject.getJSONObject("error").optInt("code"));
                    appData.setErrorMessage(jsonObject.getJSONObject("error").optString("message"));
                } catch (Exception e) {
                    appData.setErrorCode(1001);
                    appData.setErrorMessage("Api not working");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            appData.setErrorCode(1001);
            appData.setErrorMessage("Api not working");
        }

        return appData;
    }

    /**
     * Confirms a question-data upload: on status 1, every question id in the list passed to the
     * constructor is marked synced in the database. Exceptions, including malformed JSON, are
     * printed and caught, and the AppData is returned with whatever error fields were set before
     * the failure.
     */
    private AppData parseSyncedQuestionResponse(String httpApiResponse) throws JSONException {
        AppData appData = new AppData();

        try {

            JSONObject jsonObject = new JSONObject(httpApiResponse);

            if (jsonObject.getInt("status") == 1) {
                // A null or empty list makes a successful response a no-op.
                if (unSyncedTestQuestionsList != null && !unSyncedTestQuestionsList.isEmpty()) {
                    ArrayList<Integer> listNeetTestQuestionsSyncedIds = new ArrayList<Integer>();
                    for (int i = 0; i < unSyncedTestQuestionsList.size(); i++) {
                        // Question ids are stored as strings and parsed here, falling back to 0
                        // when unparsable.
                        listNeetTestQuestionsSyncedIds.add(AppUtils.parseInt(unSyncedTestQuestionsList.get(i).getQuestionId(), 0));
                    }

                    new TestManager().markQuestionSynced(listNeetTestQuestionsSyncedIds);
                }
            } else {
                try {
                    appData.setErrorCode(jsonObject.getJSONObject("error").optInt("code"));
                    appData.setErrorMessage(jsonObject.getJSONObject("error").optString("message"));
                } catch (Exception e) {
                    appData.setErrorCode(1001);
                    appData.setErrorMessage("Api not working");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return appData;
    }

    /**
     * Builds a TestStatsData for every test in every "data" element's "test_stats" array, with
     * attempts attached when present. On a status other than 1 with an "error" object, the fixed
     * code 5 is set and the whole response object is stored as data; without an "error" object the
     * AppData stays empty.
     */
    private AppData parseAttemptHistoryData(String str) throws JSONException {

        JSONObject responseObj = new JSONObject(str);
        AppData appData = new AppData();
        if (responseObj.getInt("status") == 1) {

            ArrayList<TestStatsData> testStatsList = new ArrayList<TestStatsData>();
            JSONArray dataObject = responseObj.getJSONArray("data");

            for (int i = 0; i < dataObject.length(); i++) {

                // Every "data" element must hold a "test_stats" array; getJSONArray throws
                // otherwise and the exception reaches the caller.
                JSONArray testStatsArray = dataObject.getJSONObject(i).getJSONArray("test_stats");

                for (int j = 0; j < testStatsArray.length(); j++) {

                    TestStatsData testStats = new TestStatsData();

                    JSONObject object = testStatsArray.getJSONObject(j);
                    testStats.setTestId(AppUtils.parseInt(object.optString("test_id"), 0));
                    testStats.setTestStcMapId(AppUtils.parseInt(object.optString("testStcMapId"), 0));

                    testStats.setTestName(object.optString("test_name"));
                    testStats.setMaxMarks(AppUtils.parseFloat(object.optString("max_marks"), 0f));
                    testStats.setTotalQuestions(AppUtils.parseInt(object.optString("total_questions"), 0));
                    testStats.setMaxTime(object.optInt("max_time"));
                    testStats.setMaxAttempt(AppUtils.parseInt(object.optString("maxAttempt"), 0));
                    testStats.setIsAttempted(object.optInt("is_attempted"));
                    testStats.setPercentile(AppUtils.parseString(object.optString("percentile"), ""));
                    testStats.setTest_group_percentile(AppUtils.parseString(object.optString("test_group_percentile"), "") + "");
                    testStats.setRank(object.optString("rank"));
                    testStats.setRefRank(object.optString("refRank"));

                    if (object.has("attempt_history")) {

                        // Attempts are tied to the parsed test_id, not to testStcMapId, which is
                        // stored separately on the stats object.
                        testStats.setAttemptHistory(parseAttemptHistory(object, testStats.getTestId()));
                    }
                    testStatsList.add(testStats);
                }
            }

            appData.setData(testStatsList);

        } else {


            if (responseObj.has("error")) {
                JSONObject jsonError = responseObj.getJSONObject("error");
                jsonError.optInt("code");
                appData.setErrorMessage(jsonError.optString("message"));
                // The server's own error code is not passed on; callers see 5 whenever the
                // response reports an error.
                appData.setErrorCode(5);
                appData.setData(responseObj);
            }

        }
        return appData;
    }

    /**
     * Parses an "attempt_history" array into AttemptHistoryData in response order, recording each
     * index as the attempt order. Unlike the stats parser, the modified date is not read here.
     */
    private List<AttemptHistoryData> parseAttemptHistory(JSONObject object, int testId) throws JSONException {

        List<AttemptHistoryData> attemptHistoryDataList = new ArrayList<>();

        JSONArray attemptArray = object.getJSONArray("attempt_history");

        for (int j = 0; j < attemptArray.length(); j++) {
            JSONObject attemptObject = attemptArray.getJSONObject(j);

            AttemptHistoryData attemptData = new AttemptHistoryData();
            attemptData.setTestId(testId);
            attemptData.setStatus(AppUtils.parseInt(attemptObject.optString("status"), 0));
            attemptData.setMarksSecured(AppUtils.parseFloat(attemptObject.optString("marks_secured"), 0f));
            attemptData.setAttempt(AppUtils.parseInt(attemptObject.optString("attempt"), 0));
            attemptData.setCurrentQuestion(AppUtils.parseInt(attemptObject.optString("current_question"), 0));
            attemptData.setTotalQuesAttempt(attemptObject.optInt("TotalQuesAttempt"));

            attemptData.setTestUserId(AppUtils.parseInt(attemptObject.optString("testUserId"), 0));
            attemptData.setCorrectTime(AppUtils.parseInt(attemptObject.optString("correct_time"), 0));
            attemptData.setInCorrectTime(AppUtils.parseInt(attemptObject.optString("inCorrect_time"), 0));
            attemptData.setSkippedTime(AppUtils.parseInt(attemptObject.optString("skipped_time"), 0));
            attemptData.setTime_left(AppUtils.parseInt(attemptObject.optString("time_left"), 0));

            attemptData.setIncorrectQues(AppUtils.parseInt(attemptObject.optString("incorrect_ques"), 0));
            attemptData.setSkippedQues(AppUtils.parseInt(attemptObject.optString("skipped_ques"), 0));
            attemptData.setOrder(j);

            // A literal "null" attempt date gives 0, while a missing or malformed date is caught
            // and leaves the date unset.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date attemptDate = null;
                if (!attemptObject.getString("attemp_date").equals("null")) {
                    attemptDate = sdf.parse(attemptObject.getString("attemp_date"));
                }

                if (attemptDate != null) {
                    attemptData.setAttempDate(attemptDate.getTime());
                } else {
                    attemptData.setAttempDate(0);
                }
            } catch (Exception e) {
            }

            if (attemptObject.has("question_history")) {
                List<QuestionHistoryData> quesHistoryDataList = parseQuestionHistoryData(attemptObject, attemptData.getTestUserId(), testId);
                attemptData.setQuestionHistory(quesHistoryDataList);
            }

            attemptHistoryDataList.add(attemptData);
        }
        return attemptHistoryDataList;
    }


    /**
     * Groups the time report into a map keyed 0 to 4: correct in less time, correct in more time,
     * wrong in less time, wrong in more time, and skipped. Any exception is reported as code 1001
     * with "Api not working".
     */
    private AppData parseTimeReportDate(String httpApiResponse) {
        AppData appData = new AppData();
        try {

            HashMap<Integer, ArrayList<TestTimeReportData>> resultMap = new HashMap<>();

            JSONObject jsonResponse = new JSONObject(httpApiResponse);

            ArrayList<TestTimeReportData> correctLessList = new ArrayList<TestTimeReportData>();
            ArrayList<TestTimeReportData> correctMoreList = new ArrayList<TestTimeReportData>();
            ArrayList<TestTimeReportData> wrongLesList = new ArrayList<TestTimeReportData>();
            ArrayList<TestTimeReportData> wrongMoreList = new ArrayList<TestTimeReportData>();
            ArrayList<TestTimeReportData> skippedQuesList = new ArrayList<TestTimeReportData>();

            JSONArray correctlessArray, correctMoreArray, wrongLesArray, wrongMoreArray, skippedQuesArray;

            correctlessArray = jsonResponse.optJSONArray("correctLessTimeTaken");
            correctMoreArray = jsonResponse.optJSONArray("correctMoreTimeTaken");
            wrongLesArray = jsonResponse.optJSONArray("wrongLessTimeTaken");
            wrongMoreArray = jsonResponse.optJSONArray("wrongMoreTimeTaken");
            skippedQuesArray = jsonResponse.optJSONArray("skippedQuestion");

            // All five arrays must be present: optJSONArray returns null for a missing one, the
            // length call then throws, and the catch turns the whole report into code 1001.
            for (int i = 0; i < correctlessArray.length(); i++) {
                TestTimeReportData testTimeReportData = new TestTimeReportData();
                JSONObject jsonObject = correctlessArray.getJSONObject(i);

                testTimeReportData.setFlow(jsonObject.optInt("flow"));
                testTimeReportData.setAvgTimeTaken(jsonObject.optInt("avgTimeTaken"));
                testTimeReportData.setChapterName(jsonObject.optString("chapterName"));
                testTimeReportData.setTimeTaken(jsonObject.optInt("timeTaken"));
                testTimeReportData.setQueHtml(jsonObject.optString("queHtml"));
                correctLessList.add(testTimeReportData);
            }

            for (int i = 0; i < correctMoreArray.length(); i++) {
                TestTimeReportData testTimeReportData = new TestTimeReportData();
                JSONObject jsonObject = correctMoreArray.getJSONObject(i);

                testTimeReportData.setFlow(jsonObject.optInt("flow"));
                testTimeReportData.setAvgTimeTaken(jsonObject.optInt("avgTimeTaken"));
                testTimeReportData.setChapterName(jsonObject.optString("chapterName"));
                testTimeReportData.setTimeTaken(jsonObject.optInt("timeTaken"));
                testTimeReportData.setQueHtml(jsonObject.optString("queHtml"));
                correctMoreList.add(testTimeReportData);
            }

            for (int i = 0; i < wrongLesArray.length(); i++) {
                TestTimeReportData testTimeReportData = new TestTimeReportData();
                JSONObject jsonObject = wrongLesArray.getJSONObject(i);

                testTimeReportData.setFlow(jsonObject.optInt("flow"));
                testTimeReportData.setAvgTimeTaken(jsonObject.optInt("avgTimeTaken"));
                testTimeReportData.setChapterName(jsonObject.optString("chapterName"));
                testTimeReportData.setTimeTaken(jsonObject.optInt("timeTaken"));
                testTimeReportData.setQueHtml(jsonObject.optString("queHtml"));
                wrongLesList.add(testTimeReportData);
            }

            for (int i = 0; i < wrongMoreArray.length(); i++) {
                TestTimeReportData testTimeReportData = new TestTimeReportData();
                JSONObject jsonObject = wrongMoreArray.getJSONObject(i);

                testTimeReportData.setFlow(jsonObject.optInt("flow"));
                testTimeReportData.setAvgTimeTaken(jsonObject.optInt("avgTimeTaken"));
                testTimeReportData.setChapterName(jsonObject.optString("chapterName"));
                testTimeReportData.setTimeTaken(jsonObject.optInt("timeTaken"));
                testTimeReportData.setQueHtml(jsonObject.optString("queHtml"));
                wrongMoreList.add(testTimeReportData);
            }

            for (int i = 0; i < skippedQuesArray.length(); i++) {
                TestTimeReportData testTimeReportData = new TestTimeReportData();
                JSONObject jsonObject = skippedQuesArray.getJSONObject(i);

                testTimeReportData.setFlow(jsonObject.optInt("flow"));
                testTimeReportData.setAvgTimeTaken(jsonObject.optInt("avgTimeTaken"));
                testTimeReportData.setChapterName(jsonObject.optString("chapterName"));
                testTimeReportData.setTimeTaken(jsonObject.optInt("timeTaken"));
                testTimeReportData.setQueHtml(jsonObject.optString("queHtml"));
                skippedQuesList.add(testTimeReportData);
            }
            // Empty groups get no key, so callers must check whether a key exists instead of
            // expecting all five.
            if (correctLessList.size() > 0)
                resultMap.put(0, correctLessList);

            if (correctMoreList.size() > 0)
                resultMap.put(1, correctMoreList);

            if (wrongLesList.size() > 0)
                resultMap.put(2, wrongLesList);

            if (wrongMoreList.size() > 0)
                resultMap.put(3, wrongMoreList);

            if (skippedQuesList.size() > 0)
                resultMap.put(4, skippedQuesList);

            appData.setData(resultMap);

        } catch (Exception e) {
            appData.setErrorCode(1001);
            appData.setErrorMessage("Api not working");
        }
        return appData;
    }

    /**
     * Splits chapters into a map with strong chapters under key 0 and weak chapters under key 1.
     * Either array may be missing; its key is simply absent, and a malformed response is reported
     * as code 1001.
     */
    private AppData parseTopicReport(String apiResponse) {
        AppData appData = new AppData();
        try {

            HashMap<Integer, ArrayList<TopicWiseReportData>> resultMap = new HashMap<>();

            JSONObject jsonResponse = new JSONObject(apiResponse);

            ArrayList<TopicWiseReportData> bestTopic = new ArrayList<TopicWiseReportData>();
            ArrayList<TopicWiseReportData> weekTopic = new ArrayList<TopicWiseReportData>();

            JSONArray weekChaptersArray = null, strongChaptersArray = null;

            weekChaptersArray = jsonResponse.optJSONArray("weekChapters");
            strongChaptersArray = jsonResponse.optJSONArray("strongChapters");

            if (weekChaptersArray != null)
                for (int i = 0; i < weekChaptersArray.length(); i++) {
                    TopicWiseReportData topicwise = new TopicWiseReportData();
                    JSONObject jsonObject = weekChaptersArray.getJSONObject(i);

                    topicwise.setAttempted(jsonObject.optInt("attempted"));
                    // optDouble returns NaN when the percentage is missing or not numeric, so the
                    // stored float is NaN rather than 0.
                    topicwise.setPercentage((float) jsonObject.optDouble("percentage"));
                    topicwise.setChapterName(jsonObject.optString("chapterName"));
                    topicwise.setNoOfQuestion(jsonObject.optInt("noOfQuestion"));
                    topicwise.setCorrect(jsonObject.optInt("correct"));
                    topicwise.setQuesFlows(jsonObject.optString("quesFlows"));

                    weekTopic.add(topicwise);

                }

            if (strongChaptersArray != null)
                for (int i = 0; i < strongChaptersArray.length(); i++) {
                    TopicWiseReportData topicwise = new TopicWiseReportData();
                    JSONObject jsonObject = strongChaptersArray.getJSONObject(i);

                    topicwise.setAttempted(jsonObject.optInt("attempted"));
                    topicwise.setPercentage((float) jsonObject.optDouble("percentage"));
                    topicwise.setChapterName(jsonObject.optString("chapterName"));
                    topicwise.setNoOfQuestion(jsonObject.optInt("noOfQuestion"));
                    topicwise.setCorrect(jsonObject.optInt("correct"));
                    topicwise.setQuesFlows(jsonObject.optString("quesFlows"));

                    bestTopic.add(topicwise);

                }
            // Only non-empty groups are added; a response with neither array yields an empty map
            // and no error.
            if (weekTopic.size() > 0)
                resultMap.put(1, weekTopic);

            if (bestTopic.size() > 0)
                resultMap.put(0, bestTopic);
            appData.setData(resultMap);

        } catch (Exception e) {
            appData.setErrorCode(1001);
            appData.setErrorMessage("Api not working");
        }
        return appData;
    }

    /**
     * Builds a map from video id to video details in response order, keeping only the first entry
     * for each id. A failure response goes to handleFailure.
     */
    private AppData parseVideosResponse(String httpApiResponse) throws JSONException {
        AppData appData = new AppData();
        JSONObject jsonresponse = new JSONObject(httpApiResponse);
        Map<Integer, VideoDataStudyMaterial> map = new LinkedHashMap<>();
        // && binds tighter than ||, so this reads as (status present and "1") or (message present
        // and "Success"); either alone counts as success.
        if (jsonresponse.has("status") && jsonresponse.getString("status").equals("1") || jsonresponse.has("message") && jsonresponse.getString("message").equals("Success")) {
            JSONArray jsonarray = jsonresponse.getJSONArray("data");
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject obj = jsonarray.getJSONObject(i);

                // Integer.valueOf throws NumberFormatException for a missing or non-numeric
                // video_id, and that exception is not caught in this method; for a duplicate id
                // the later entry is skipped, not merged.
                if (!map.containsKey(Integer.valueOf(obj.optString("video_id")))) {

                    VideoDataStudyMaterial vdm = new VideoDataStudyMaterial();

                    vdm.setVideoId(obj.optString("video_id"));
                    vdm.setThumbnailPath(obj.optString("thumbnail"));
                    vdm.setVideoFileName(obj.optString("file_name"));
                    vdm.setFullVideoPath(obj.optString("full_video_path"));
                    vdm.setWidth(obj.optInt("width"));
                    vdm.setHeight(obj.optInt("height"));
                    vdm.setTitle(obj.optString("title"));
                    vdm.setVideoType(obj.optString("video_type"));

                    map.put(Integer.valueOf(vdm.getVideoId()), vdm);
                }
            }

            appData.setData(map);
        } else {
            handleFailure(jsonresponse, appData);
        }
        return appData;
    }

    /**
     * Copies the error code and message onto the AppData when an "error" object exists; getInt and
     * getString throw JSONException if that object lacks either field. Without "error" the AppData
     * is left unchanged.
     */
    public void handleFailure(JSONObject response, AppData appData) throws JSONException {
        if (response.has("error")) {
            JSONObject jsonError = response.getJSONObject("error");
            int errroCode = jsonError.getInt("code");

            appData.setErrorMessage(jsonError.getString("message"));
            appData.setErrorCode(errroCode);
        }
    }

    /**
     * Returns the syllabus chapters as a list, or a one-element list holding the error. An invalid
     * body gives the generic failure result, and a body with neither "error" nor "data" gives an
     * empty list.
     */
    private AppData parseTestSyllabus(String httpApiResonse) throws JSONException {

        if (!isValidResponse(httpApiResonse))
            return getAppData();

        AppData appData = new AppData();
        List<TestSyllabusData> syllabusData = new ArrayList<TestSyllabusData>();
        JSONObject jsonResponse = new JSONObject(httpApiResonse);

        // The error is placed inside the list as a TestSyllabusData rather than on the AppData, so
        // callers inspect the first list item.
        if (jsonResponse.has("error")) {
            JSONObject jsonError = jsonResponse.getJSONObject("error");
            int errorCode = jsonError.optInt("code");

            TestSyllabusData testData = new TestSyllabusData();
            testData.setErrorMessage(jsonError.optString("message"));
            testData.setErrorCode(errorCode);
            syllabusData.add(testData);
        } else if (jsonResponse.has("data")) {
            JSONArray jsonArray = jsonResponse.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                TestSyllabusData testSyllabusData = new TestSyllabusData();
                // getString throws when chapterId or chapterName is missing, and the JSONException
                // reaches the caller.
                testSyllabusData.setChapterId(object.getString("chapterId"));
                testSyllabusData.setChapterName(object.getString("chapterName"));
                testSyllabusData.setPosition(position);
                syllabusData.add(testSyllabusData);
            }

        }
        appData.setData(syllabusData);
        return appData;
    }

    /**
     * Board-paper variant building QuestionData with test, part, section and exam fields, sorted
     * by question flow. Exceptions are printed and caught; a failure before the status check
     * returns an AppData with no data and no error set.
     */
    private AppData parseTestQuestions(String apiUrl, String str, String apiTag) {
        AppData appData = new AppData();
        try {
            JSONObject jsonObject = new JSONObject(str);
            if (jsonObject.getInt("status") == 1) {
                ArrayList<QuestionData> questionDataList = new ArrayList<>();
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    QuestionData questionData = new QuestionData();

                    questionData.setTestStcMapId(Utils.parseInt(object.optString("testStcMapId"), -1));
                    questionData.setId(Utils.parseInt(object.optString("id"), -1));
                    // Reading-comprehension HTML is put in front of the question text, and each
                    // HTML field passes through replaceImageUrls, which returns its text as given.
                    questionData.setQuestion(replaceImageUrls(apiUrl, Utils.parseString(object.optString("rcHtml"))+object.optString("question")));
                    questionData.setSolution(replaceImageUrls(apiUrl, object.optString("solution")));
                    questionData.setOption1(replaceImageUrls(apiUrl, object.optString("option1")));
                    questionData.setOption2(replaceImageUrls(apiUrl, object.optString("option2")));
                    questionData.setOption3(replaceImageUrls(apiUrl, object.optString("option3")));
                    questionData.setOption4(replaceImageUrls(apiUrl, object.optString("option4")));
                    questionData.setOption5(replaceImageUrls(apiUrl, object.optString("option5")));

                    questionData.setIsActive(object.optString("isActive").equals("1"));
                    questionData.setType(Utils.parseInt(object.optString("type"), -1));
                    questionData.setIsTemplate(object.optString("isTemplate").equals("1"));
                    questionData.setDifficutyLevel(Utils.parseInt(object.optString("difficultyLevel"), -1));
                    questionData.setQtype(object.optString("qType"));
                    questionData.setSetNo(object.optString("setNo"));
                    questionData.setColumn1(object.optString("column1"));
                    questionData.setColumn2(object.optString("column2"));
                    questionData.setAnswer(replaceImageUrls(apiUrl, object.optString("answer")));
                    questionData.setTestType(Utils.parseInt(object.optString("testType"), -1));
                    questionData.setFeature(Utils.parseInt(object.optString("feature"), -1));
                    questionData.setSloId(Utils.parseInt(object.optString("sloId"), -1));
                    questionData.setQuestionSloMapId(Utils.parseInt(object.optString("questionSloMapId"), -1));
                    questionData.setQuestionSloMapIsActive(object.optString("questionSloMapIsActive").equals("1"));
                    questionData.setRcId(Utils.parseInt(object.optString("rcId"), -1));
                    questionData.setTestQuestionId(Utils.parseInt(object.optString("testQuestionId"), -1));
                    questionData.setTestId(Utils.parseInt(object.optString("testId"), -1));
                    questionData.setTestPartId(Utils.parseInt(object.optString("testPartId"), -1));
                    questionData.setTestPartName(Utils.parseString(object.optString("testPartName")));
                    questionData.setTestSectionId(Utils.parseInt(object.optString("testSectionId"), -1));

                    questionData.setTestQuestionIsActive(object.optString("testQuestionIsActive").equals("1"));
                    questionData.setTestQuestionFlow(Utils.parseInt(object.optString("testQuestionFlow"), -1));
                    questionData.setTestPartSubjectId(Utils.parseInt(object.optString("testPartSubjectId"), -1));
                    // Marks are stored as the string form of a double, so "2" becomes "2.0" and a
                    // missing value becomes "0.0".
                    questionData.setMarks("" + Utils.parseDouble(object.optString("marks"), 0d));
                    questionData.setNegativeMark("" + Utils.parseDouble(object.optString("negativeMark"), 0d));

                    questionData.setExamName(Utils.parseString(object.optString("examName")));
                    questionData.setExamType(Utils.parseString(object.optString("examType")));
                    questionData.setExamYear(Utils.parseString(object.optString("examYear")));

                    // The sloMap array is flattened into a comma-separated string: [4, 7, 9]
                    // becomes "4,7,9"; a missing or empty array leaves the field unset.
                    JSONArray jsonArraySlo = object.optJSONArray("sloMap");
                    if (jsonArraySlo != null && jsonArraySlo.length() > 0) {
                        String sloMap = "";
                        for (int j = 0; j < jsonArraySlo.length(); j++) {
                            try {
                                // A comma is added after every element but the last, so the string
                                // has no trailing separator.
                                sloMap += j != jsonArraySlo.length() - 1 ? jsonArraySlo.get(j) + "," : jsonArraySlo.get(j);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        questionData.setSloMap(sloMap);
                    }
                    questionDataList.add(questionData);
                }

                // Ascending question flow; questions with an unparsable flow carry -1 and come
                // first.
                Collections.sort(questionDataList, new Comparator<QuestionData>() {
                    @Override
                    public int compare(QuestionData questionData1, QuestionData questionData2) {
                        return questionData1.getTestQuestionFlow() - questionData2.getTestQuestionFlow();
                    }
                });
                appData.setData(questionDataList);
            } else {
                try {
                    appData.setErrorCode(jsonObject.getJSONObject("error").optInt("code"));
                    appData.setErrorMessage(jsonObject.getJSONObject("error").optString("message"));
                } catch (Exception e) {
                    appData.setErrorCode(1001);
                    appData.setErrorMessage("Api not working");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appData;
    }

    /**
     * Updates the stored listing for a test from its attempts, where the first attempt is the
     * latest: its status sets the test state, and the chosen attempt sets the percentage and
     * testUserId before the listing is written back. An empty list, or no stored listing for this
     * id and category, changes nothing.
     */
    private void updateTestStatus(String testStcMapId, List<AttemptHistoryData> attemptsList) {

        if (attemptsList == null || attemptsList.isEmpty()) {
            return;
        }

        TestManager testManager = new TestManager();

        TestListingData testListingData = testManager.getTestData(testStcMapId, testCategory);
        // Attempt status 1 maps to state 2, status 2 maps to state 3 and also marks the test
        // completed with 4, and any other status maps to state 1; for example a latest attempt
        // with status 2 stores state 3.
        int testStatus = 1;
        if (attemptsList.get(0).getStatus() == 1) {
            testStatus = 2;
        } else if (attemptsList.get(0).getStatus() == 2) {
            testStatus = 3;
            if (testListingData != null) {
                testListingData.setIsTestCompleted(4);
            }
        } else {
            testStatus = 1;
        }

        // Computed before the null check on the listing; getUserPercentage itself returns 0 when
        // the listing is null.
        float userPercentage = getUserPercentage(testListingData, attemptsList);
        if (testListingData != null) {
            testListingData.setTestStateStatus(testStatus);
            testListingData.setPercentage(userPercentage);
            testListingData.setTestUserId(getTestUserId(attemptsList));
            testManager.updateTestDataInDb(testListingData);
        }
    }

    /**
     * Picks the testUserId of the latest attempt when that attempt has status 2, else of the
     * second attempt when there is one, else -1. A null list returns -1, but the list must not be
     * empty, since the first element is read unchecked.
     */
    public int getTestUserId(List<AttemptHistoryData> attemptsList) {
        int testUserId = -1;
        if (attemptsList == null)
            return testUserId;

        /*
         * If the latest attempt is complete its testUserId is used, else the second attempt's testUserId.
         */
        if (attemptsList.get(0).getStatus() == 2) {
            testUserId = attemptsList.get(0).getTestUserId();
        } else if (attemptsList.size() > 1) {
            testUserId = attemptsList.get(1).getTestUserId();
        }
        return testUserId;
    }

    /**
     * Uses the same attempt choice as getTestUserId: the first attempt's marks if its status is 2,
     * otherwise the second attempt's. Zero or negative marks, or a missing listing, give 0.
     */
    private float getUserPercentage(TestListingData testListingData, List<AttemptHistoryData> attemptsList) {
        float userPercentage = 0f;
        float userMarks = 0;
        if (attemptsList.get(0).getStatus() == 2) {
            userMarks = attemptsList.get(0).getMarksSecured();
        } else if (attemptsList.size() > 1) {
            userMarks = attemptsList.get(1).getMarksSecured();
        }

        if (userMarks <= 0 || testListingData == null)
            return 0.0f;

        // The test's marks string is trimmed and parsed; for marks "200.0" and 150 secured the
        // result is 75.0. Float.valueOf throws NumberFormatException if the stored marks are not
        // numeric, which is not caught here.
        userPercentage = getUserPreviousPerformanceRating(Float.valueOf(testListingData.getTestmarks().trim()), userMarks);

        if (userPercentage < 0) {
            userPercentage = 0;
        }
        return userPercentage;
    }

    /**
     * Returns a list of exam-type entries holding only their ids, with 0 for an unparsable id. A
     * status other than 1 returns an empty AppData without an error, and an invalid body gives the
     * generic failure result.
     */
    private AppData parseExamTypeApiResponse(String requestUrl, String httpApiResponse, String apiTag) throws JSONException {
        if (!isValidResponse(httpApiResponse))
            return getAppData();

        AppData appData = new AppData();
        JSONObject mainObject = new JSONObject(httpApiResponse);
        if (mainObject.getInt("status") == 1) {
            ArrayList<TestExamTypeData> examTypeList = new ArrayList<TestExamTypeData>();
            JSONArray jsonArray = mainObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                TestExamTypeData testExamTypeData = new TestExamTypeData();
                testExamTypeData.setExamNameTypeId(AppUtils.parseInt(obj.optString("id"), 0));
                examTypeList.add(testExamTypeData);
            }
            appData.setData(examTypeList);
        }
        return appData;
    }

    /**
     * Percentage of maximum marks secured, or 0 when the maximum is zero or negative, which avoids
     * dividing by zero; 30 of 40 gives 75.0.
     */
    private float getUserPreviousPerformanceRating(float testMaxMarks, float usersecuredMarks) {
        float rating = 0f;
        if (testMaxMarks > 0) {
            rating = (usersecuredMarks / testMaxMarks) * 100;
        }

        return rating;
    }

    /**
     * Returns the given HTML as is; apiUrl is not read.
     */
    private String replaceImageUrls(String apiUrl, String rcHtml) {
        return rcHtml;
    }

}
