/*
 * Serves test screens from local offline storage instead of the network, with getData routing each
 * request tag to a method that calls Quavodor.offlineController. Results are returned directly, or
 * wrapped as JSON and passed through TestParser under the same tags used for server replies, so
 * callers receive the usual AppData types. Listing runs getChapterTestList, then
 * prepareTestListing, then setTestStats, then getTestStats, then getTestStatsOrReportJsonString,
 * which builds a server-style envelope around the stored attempt history. Scoring is done here:
 * saveQuestionResponse stores each answer's marks, and callOfflineFinishTestApi totals the whole
 * attempt before finishTest.
 */
package com.quavodor.modules.test.main_test.model.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.modules.offline.vendor.mnoffline.Quavodor;
import com.quavodor.modules.offline.vendor.mnoffline.pojo.Test;
import com.quavodor.modules.test.main_test.model.data.AttemptHistoryData;
import com.quavodor.modules.test.main_test.model.data.TestInstructionsData;
import com.quavodor.modules.test.main_test.model.data.TestListingData;
import com.quavodor.modules.test.main_test.model.data.TestQuestionData;
import com.quavodor.modules.test.main_test.model.data.TestStartInfoData;
import com.quavodor.modules.test.main_test.model.parser.TestParser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineTestManager extends Manager {

	public OfflineTestManager(ApiParser apiParser,
			OnAPIResponseListener onApiResponseListener) {
		super(apiParser, onApiResponseListener);
	}

	public OfflineTestManager() {

	}

	/**
	 * Hands the Dao to the single-argument Manager constructor; nothing else is set up here.
	 */
	public OfflineTestManager(Dao apiParser) {
		super(apiParser);
	}

	/**
	 * Returns null, not an empty list, when the chapter has no tests, when the lookup returns
	 * null, or when a SQLException or JSONException is thrown, so callers must check for null.
	 */
	public ArrayList<TestListingData> getChapterTestList(int chapterId) {
		try {
			ArrayList<Test> testArrayList = Quavodor.offlineController
					.getChapterTests(chapterId);
			if (testArrayList != null && !testArrayList.isEmpty()) {
				return prepareTestListing(testArrayList);
			} else {
				MLog.d("testArrayList", "testArrayList");
			}

		} catch (SQLException e) {
			e.printStackTrace();
			e.getMessage();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private ArrayList<TestListingData> prepareTestListing(
			ArrayList<Test> offlineTestArrayList) {
		ArrayList<TestListingData> testListingDataArrayList = new ArrayList<TestListingData>();
		for (Test offlineTest : offlineTestArrayList) {
			TestListingData testListingData = new TestListingData();
			// Numeric fields from the stored Test are turned into strings by concatenating with
			// "", because TestListingData holds them as text.
			testListingData.setTestId(offlineTest.getId()+ "");
			testListingData.setTestStcMapId(offlineTest.getTestStcMapId());
			testListingData.setNoOfQuestions(offlineTest
					.getNoOfQuestions() + "");
			testListingData.setTestName(offlineTest.getName());
			testListingData.setTestmarks(offlineTest.getMarks()+ "");
			testListingData.setDuration(offlineTest.getDuration()+ "");
			testListingData
					.setTestFeature(offlineTest.getFeature() + "");
			testListingData.setTestType(offlineTest.getType()+ "");
			testListingData.setTestActualName(offlineTest.getName());
			testListingData.setTestDisplayName(offlineTest.getName());
			testListingData.setTestGradeId(offlineTest
					.getGradeId() + "");
			testListingData
					.setClassId(offlineTest.getClassId() + "");
			testListingData.setCourseId(offlineTest
					.getCourseId() + "");
			testListingData.setTestmaxAttempts(offlineTest.getTestmaxAttempts());
			// Every listed test gets pause flag 1 whatever its stored state.
			testListingData.setIsPause(1); 
			// A resumable test with at least one attempt gets start info from its first attempt's
			// testUserId, the current question looked up for that id, and the time left stored on
			// the test itself; a resumable test with no attempts gets none.
			if (offlineTest.isResume()) {
				if(offlineTest.getTestAttempts() != null && !offlineTest.getTestAttempts().isEmpty()){
					TestStartInfoData data = new TestStartInfoData();
					data.setTestUserId(offlineTest.getTestAttempts().get(0).getTestUserId());
					data.setCurrentQuestion(getCurrentQuestion(data.getTestUserId()));
					data.setTimeLeft(offlineTest.getTimeLeft());
					testListingData.setData(data);
				}	
			}
			// Runs for every test, resumable or not, so the attempt history is attached even when
			// no start info was built.
			setTestStats(testListingData); //set test stats (contains attempt history)
			testListingDataArrayList.add(testListingData);
		}
		return testListingDataArrayList;
	}

	/**
	 * Sets TestStartInfoData in testListingData.
	 * 
	 * @param testListingData
	 */
	public TestStartInfoData getTestStartInfoData(TestListingData testListingData) {
		// Only the first attempt is examined, and start info is built only when its status, turned
		// into a string, equals "1"; otherwise null is returned and testListingData is left
		// unchanged. On a match the data is also stored on testListingData as a side effect.
		TestStartInfoData data = null;
		List<AttemptHistoryData> attemptsList = testListingData.getAttemptsList();
		if(attemptsList != null && !attemptsList.isEmpty()){
			String resumeStatus = String.valueOf(attemptsList.get(0).getStatus());//test status in attempts history
				if (!TextUtils.isEmpty(resumeStatus) && resumeStatus.equals("1")) {
					data = new TestStartInfoData();
					data.setTestUserId(attemptsList.get(0).getTestUserId());
					data.setCurrentQuestion(getCurrentQuestion(data.getTestUserId()));
					data.setTimeLeft(attemptsList.get(0).getTime_left());
					testListingData.setData(data);
				}
		}
		return data;
	}

	/**
	 * @param testUserId
	 * @return the current question of the attempt, 1 if it is not known
	 */
	private int getCurrentQuestion(int testUserId) {

		// Starts at 1, so a missing or empty detail array gives question 1; an exception such as a
		// missing "currentQuestion" key also leaves 1. An unparsable value instead gets the
		// fallback 0 passed to AppUtils.parseInt.
		int currentQuestion = 1;
		JSONArray arr = Quavodor.offlineController
				.getTestUserDetails(testUserId);
		try {
			if (arr != null && arr.length() > 0) {
				JSONObject obj = arr.getJSONObject(0);
				currentQuestion = AppUtils.parseInt(
						obj.getString("currentQuestion"), 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return currentQuestion;
	}

	/**
	 * Test percentage from Test Report JSON for offline tests.
	 * 
	 * @param offlineTest
	 * @return
	 */
	private float getPercentage(Test offlineTest) {
		float percentage = 0;
		// Reads the first attempt without checks, so the test must have at least one attempt or
		// this throws.
		int testUserId = offlineTest.getTestAttempts().get(0).getTestUserId();
		int testId = offlineTest.getId();
		TestListingData testListingData = new TestManager().getTestDataForOfflineMode(testUserId, testId);
		if (testListingData != null) {
			percentage = testListingData.getPercentage();
		}
		return percentage;
	}

	private void setTestStats(TestListingData testListingData) {
		OfflineTestManager offlineTestManager = new OfflineTestManager();
		// Passing false leaves out question history, so only attempts are fetched for listing.
		AppData appData = offlineTestManager.getTestStats(testListingData.getTestId(), testListingData.getTestUserId(), false); // get attempt history only, not question history
		if(appData != null){
			// The parser's result for get_test_stats_tag is cast to a map from testStcMapId string
			// to attempts; the list is set only when that key is present, otherwise the attempts
			// list keeps its prior value.
			HashMap<String, List<AttemptHistoryData>> testStatsMap = (HashMap<String, List<AttemptHistoryData>>) appData.getData(); 
			String key = testListingData.getTestStcMapId()+"";
			if(testStatsMap != null && !testStatsMap.isEmpty() && testStatsMap.containsKey(key) ){
				testListingData.setAttemptsList(testStatsMap.get(key));
			}
		}
	}

	public AppData getTestInstructions(Bundle data) throws SQLException,
			JSONException {

		// The test id arrives as a string; a missing or unparsable value becomes -1 before the
		// lookup.
		int offlineTestId = AppUtils.parseInt(data.getString("testId", ""),-1);

		String jsonResponse = Quavodor.offlineController
				.getTestDetails(offlineTestId);
		return new TestParser().parseApiResponse("", jsonResponse,
				"request_tag_get_test_instructions");
	}

	public TestStartInfoData getTestProceedData(Bundle data) {
		TestStartInfoData offlineTestObj = null;
		QuavodorApplication application = QuavodorApplication.getInstance();

		// Test, subject, textbook and chapter ids come from the bundle, while user, board, grade
		// and course come from the application profile; the long textbook id is cast to int for
		// startTest. The key "chapter1d" is read exactly as written.
		int offlineTestId = AppUtils.parseInt(data.getString("testId", ""),-1);
		int offlineTestduration = data.getInt("testDuration", 0);
		int testStcMapId = data.getInt("testStcMapId", 0);
		long offlineLoggedInUserId = application.getLoggedInUserId();
		int offlineBoardId = application.getNewProfileData().getBoardId();
		int offlineGradeId = application.getNewProfileData().getGradeId();
		int offlineCourseId = application.getCourseId();
		int offlineSubjectId = data.getInt("subjectId", 0);
		long offlineTextbookId = data.getLong("textbookID", 0);
		int offlineChapterId = data.getInt("chapter1d", 0);

		offlineTestObj = Quavodor.offlineController.startTest(
				testStcMapId, offlineTestId,
				offlineLoggedInUserId, offlineTestduration, offlineBoardId,
				offlineGradeId, offlineSubjectId, (int) offlineTextbookId,
				offlineChapterId, offlineCourseId);

		return offlineTestObj;
	}

	public AppData saveQuestionResponse(Bundle data, AppData appData)
			throws SQLException, JSONException {
		TestQuestionData testQuestionData = (TestQuestionData) appData;
		// True only when nothing is selected and the question is not marked; a blank answer marked
		// for review counts as marked, not unanswered.
		boolean is_unanswered = (TextUtils.isEmpty(testQuestionData
				.getUserSelectedOptions()) && !testQuestionData
				.isMarkQuestionStatus()) ? true : false;
		boolean is_markforreview = testQuestionData
				.isMarkQuestionStatus();

		// Correctness comes from TestManager.questionIsCorrect, the same check
		// callOfflineFinishTestApi uses, so per-question and final marks agree.
		boolean is_correct = new TestManager()
		.questionIsCorrect(testQuestionData);

		float marksSecured = 0f;
		float marksDeducted = 0f;
		// Marks are added only for a correct answer. A negative mark is recorded for any non-blank
		// response questionIsCorrect rejects, and only when the question has negative marking.
		if (is_correct) {
			marksSecured = testQuestionData.getMarks();
		} else {
			// Example: with marks 4 and negative mark 1, answer "B" judged wrong stores secured 0
			// and deducted 1; a blank answer stores 0 and 0.
			if (testQuestionData.hasNegativeMarking()
					&& !TextUtils.isEmpty(testQuestionData.getUserSelectedOptions())
					&& !testQuestionData.getUserSelectedOptions().equalsIgnoreCase("null")) {
				marksDeducted = testQuestionData.getNegativeMark();
			}
		}

		// A missing testUserId becomes 0 and is passed to the save call unchanged.
		int testUserId = data
				.getInt("testUserId", 0);
		
		Quavodor.offlineController.saveQuestionResponse(testUserId,
				testQuestionData.getQuestionId(),
				testQuestionData.getUserSelectedOptions(),
				testQuestionData.getTimeTaken(), is_unanswered,
				is_markforreview, testQuestionData.getQuestionFlow(),
				testQuestionData.getTimeLeft(), is_correct, marksSecured,
				marksDeducted);

		// "Success" is returned whenever the save call returns; failures reach the caller only as
		// thrown exceptions.
		AppData successData = new AppData();
		successData.setData("Success");
		return successData;
	}

	public AppData getTestQuestions(Bundle data) throws SQLException,
			JSONException {
		String jsonString = "";
		// Unlike getTestInstructions, an unparsable test id falls back to 0 here.
		int offlineTestId = AppUtils.parseInt(data.getString("testId", ""), 0);

		jsonString = Quavodor.offlineController
				.getTestQuestions(offlineTestId);

		return new TestParser().parseApiResponse("", jsonString,
				"request_tag_get_questions");
	}

	public AppData callOfflineFinishTestApi(Bundle data, AppData appData)
			throws SQLException, JSONException {

		int testUserId = data
				.getInt("testUserId", 0);
		// appData must hold an ArrayList of TestQuestionData, or this cast fails.
		ArrayList<TestQuestionData> questionList = (ArrayList<TestQuestionData>) appData
				.getData();
		int timeSecuredWithCorrectAtmpt = 0;
		int timeLostWithIncorrectAtmpt = 0;
		int timeLostWithUnattmptedQ = 0;
		int incorrectAttmpts = 0;
		int skippedQuestions = 0;
		int attemptedQuestions = 0;
		float marksSecured = 0;
		TestManager testManager = new TestManager();
		for (int i = 0; i < questionList.size(); i++) {
			TestQuestionData question = questionList.get(i);
			// An answer counts as attempted only when it is non-empty and not the literal text
			// "null"; everything else is skipped.
			if (!TextUtils.isEmpty(question.getUserSelectedOptions())
					&& !question.getUserSelectedOptions().equalsIgnoreCase(
							"null")
					&& question.getUserSelectedOptions().length() > 0) {
				attemptedQuestions++;
				// Example: three questions worth 4 with negative mark 1, answered correctly in
				// 30s, wrongly in 20s and left blank for 10s, give attempted 2, incorrect 1,
				// skipped 1, marks 3 and times 30/20/10. Deductions come off the same running
				// total, so marksSecured can go below zero.
				if (testManager.questionIsCorrect(question)) {
					timeSecuredWithCorrectAtmpt += question.getTimeTaken();
					marksSecured += question.getMarks();
				} else {
					timeLostWithIncorrectAtmpt += question.getTimeTaken();
					incorrectAttmpts++;
					if (question.hasNegativeMarking()) {
						marksSecured -= question.getNegativeMark();
					}
				}
			} else {
				timeLostWithUnattmptedQ += question.getTimeTaken();
				skippedQuestions++;
			}

		}
		// The number of correct answers is not passed on its own; it equals attempted minus
		// incorrect.
		Quavodor.offlineController.finishTest(testUserId,
				timeSecuredWithCorrectAtmpt, timeLostWithIncorrectAtmpt,
				timeLostWithUnattmptedQ, incorrectAttmpts, skippedQuestions,
				attemptedQuestions, marksSecured);
		AppData successData = new AppData();
		successData.setData("Success");
		return successData;

	}

	/**
	 * Get Test Stats(Attempt History) (contains attempt history)
	 * 
	 * @param testId
	 * @param testUserId
	 * @return
	 */
	public AppData getTestStats(String testId, int testUserId, boolean isQuestionHistory) {
		// Returns null if parsing throws a JSONException, such as when the builder gives back ""
		// after its own failure.
		AppData appData = null;
		String response = getTestStatsOrReportJsonString(testId, testUserId, isQuestionHistory);
		try {
			appData = new TestParser().parseApiResponse("", response, "get_test_stats_tag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appData;
	}

	public AppData getTestStats(Bundle data, AppData appData)
			throws SQLException, JSONException {

		String testId = data.getString("testId");
		int testUserId = data.getInt("testUserId", 0);
		// Always asks for question history, unlike the listing path, which passes false.
		String JSONString = getTestStatsOrReportJsonString(testId, testUserId, true);
		return new TestParser().parseApiResponse("", JSONString,
				"get_test_stats_tag");

	}

	/**
	 * Builds {status:1, response_code:200, message:"Success", data:[{uid, test_stats:[...]}]} so
	 * TestParser reads it like a server reply. With no stored attempts, test_stats is an empty
	 * array; any SQL or JSON exception in the outer try gives "".
	 */
	private String getTestStatsOrReportJsonString(String testId, int testUserId, boolean isQuestionHistory){
		try {
			JSONArray test_stats = new JSONArray();
			JSONArray arr = Quavodor.offlineController.getUserTestAttemptHistory(AppUtils.parseInt(testId,0));
			
			if (arr != null && arr.length() > 0) {
				// copy the stored attempt fields to the keys the parser expects
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
						// Each stored field is copied under the name the parser expects, keeping
						// the original keys too; a missing source key throws JSONException and the
						// whole method returns "".
						obj.put("testUserId", obj.getString("id"));
						obj.put("incorrect_ques", obj.getString("noOfIncorrectQ"));
						obj.put("skipped_ques", obj.getString("noOfSkippedQ"));
						obj.put("marks_secured", obj.getString("marks"));
						obj.put("time_left", obj.getString("timeLeft"));
						obj.put("maxAttempt", obj.getString("attempt"));
				}
				JSONObject data = new JSONObject();
				// The first attempt supplies testStcMapId for the single stats entry and later
				// receives the question history.
				JSONObject obj = arr.getJSONObject(0);
				
				data.put("testStcMapId", ""+obj.getString("testStcMapId"));
				data.put("test_id", testId);
				
				// A failed instruction lookup is caught here, so the name, max marks and question
				// count are simply left out while the attempt history is still returned.
				try {
					String testInstructionJSON = Quavodor.offlineController.getTestDetails(AppUtils.parseInt(testId,0));
					TestInstructionsData testInstructionsData = (TestInstructionsData) new TestParser().parseApiResponse("", testInstructionJSON,"request_tag_get_test_instructions");
					if(testInstructionsData != null){
						data.put("test_name",testInstructionsData.getTestName());
						data.put("max_marks", testInstructionsData.getMarks());
						data.put("total_questions",""+testInstructionsData.getNoOfQuestions());
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (JSONException e) {  
					e.printStackTrace();
				}
				
				// arr is stored before question history is added, but obj is the same object
				// inside arr, so the later puts still appear in the output string.
				data.put("attempt_history", arr);
				if(isQuestionHistory){
				// The report is looked up by testUserId, not by test id; TotalQuesAttempt is the
				// number of entries it holds.
				JSONArray testReportQuestionHistory = Quavodor.offlineController.getTestReport(testUserId);
				
					if (testReportQuestionHistory != null && testReportQuestionHistory.length() > 0) {
							obj.put("question_history", testReportQuestionHistory);
							obj.put("TotalQuesAttempt", testReportQuestionHistory.length());
					}
				}
				test_stats.put(data);
			}
			JSONObject dataObj = new JSONObject();
			// uid comes from the current profile, not from the stored attempts.
			dataObj.put("uid",""+ QuavodorApplication.getInstance().getNewProfileData().getUserId());
			dataObj.put("test_stats", test_stats);
			
			JSONArray data = new JSONArray();
			data.put(dataObj);

			JSONObject obj = new JSONObject();
			obj.put("status", 1);
			obj.put("response_code", 200);
			obj.put("message", "Success");
			obj.put("data", data);
			return obj.toString();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}  catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public AppData getTestReport(Bundle data, AppData appData)
			throws SQLException, JSONException {

		String testId = data.getString("testId");
		int testUserId = data.getInt("testUserId", 0);
		String JSONString = getTestStatsOrReportJsonString(testId, testUserId, true);
		// Builds the same JSON as the Bundle form of getTestStats but parses it under
		// "get_attempt_history".
		return new TestParser().parseApiResponse("", JSONString, "get_attempt_history");
	}

	public AppData getData(String requestTag, Bundle data, AppData appData)
			throws SQLException, JSONException {
		// Pause, end and status-post tags all save one question response; an unmatched tag falls
		// through to null, and a null tag throws NullPointerException from the string switch.
		switch (requestTag) {		
		case "request_tag_pause_test":
		case "request_tag_end_test":
		case "request_tag_post_test_questions_status_to_server":
			return saveQuestionResponse(data, appData);

		case "request_tag_finish_mcq_test":
			return callOfflineFinishTestApi(data, appData);

		case "request_tag_get_test_instructions":
			return getTestInstructions(data);

		case "request_tag_start_test":
			return getTestProceedData(data);

		case "request_tag_get_questions":
			return getTestQuestions(data);

		case "get_test_stats_tag":
			return getTestStats(data, appData);

		case "get_attempt_history":
			return getTestReport(data, appData);
		}
		return null;

	}

}
