/*
 * Turns JSON responses from the doc and ask-and-answer API into AppData results, picking a parser
 * by request tag in parseApiResponse and returning null for unknown tags. The instance fields hold
 * the question context given to the long constructor, and only parseAskQuestionResponse copies
 * them into its result. The static helpers build question lists, chosen answers and user maps, and
 * both the ask-question and chat-question paths reuse them. Some parsers also change state outside
 * the result: SharedPrefUtils settings, rate options stored through DocManager, and the static
 * search and paging fields in CommonConstants.
 */
package com.quavodor.modules.doc.model.parser;

import android.os.Bundle;

import com.google.gson.Gson;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.application.utilities.CommonUtils;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.model.data.AddAsnwerData;
import com.quavodor.modules.ana.model.data.AnAConfigData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.data.AskandAnswerUserData;
import com.quavodor.modules.ana.model.data.SubjectData;
import com.quavodor.modules.ana.model.data.TextbookData;
import com.quavodor.modules.ana.utils.DateComparator;
import com.quavodor.modules.content.model.data.ChapterData;
import com.quavodor.modules.doc.model.data.RateData;
import com.quavodor.modules.doc.model.manager.DocManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocParser implements ApiParser {

	/**
	 * Log tag passed to MLog in parseUtilForAskandAnswerSubjects.
	 */
	static String TAG = "DocParser";
	/**
	 * Context of the question being asked. parseAskQuestionResponse copies it into each
	 * AddAsnwerData it returns, so one instance carries one question.
	 */
	private String ques, referer;
	private int questionId, subjectId, gradeId, curriculumId, textbookId,
			chapterId;
	private boolean isRepeat;

	/**
	 * The fields keep their defaults (0, null, false), so an ask-question response parsed through
	 * this instance carries empty context.
	 */
	public DocParser() {
		super();
	}

	public DocParser(int curriculumId, int gradeId, int textbookId,
			int questionId, int subjectId, int chapterId, String ques,
			boolean isRepeat, String referer) {
		super();
		this.curriculumId = curriculumId;
		this.gradeId = gradeId;
		this.subjectId = subjectId;
		this.ques = ques;
		this.isRepeat = isRepeat;
		this.referer = referer;
		this.textbookId = textbookId;
		this.chapterId = chapterId;
		this.questionId = questionId;
	}

	/**
	 * Tags are matched exactly and case-sensitively in the order below. The first check calls
	 * tag.equals, so tag must be non-null. A tag not listed returns null.
	 */
	@Override
	public AppData parseApiResponse(String url, String response, String tag)
			throws JSONException {
		if (tag.equals("ASKANSWER_ASK_QUESTION_TAG")
				|| tag.equals("ANA_ASK_QUESTION")) {
			return parseAskQuestionResponse(response);
		} else if (tag.equals("req_tag_get_filtered_subjects")) {
			return parseFilteredSubject(response);
		} else if ("CHECK_DOC_FREEMIUM".equals(tag)) {
			return parseFreemiumCheckResponse(response);
		} else if (tag.equals("req_tag_get_config")) {
			return parseConfigApi(response);
		} else if ("GET_CHAT_EXPERT_DETAIL".equals(tag)) {
			return parseGetAssignedExpert(response);
		} else if (tag.equals("req_tag_end_chat")
				|| tag.equals("req_tag_send_notification")) {
			// Ending a chat and sending a notification need no parsing. The raw response string
			// becomes the data.
			AppData appData = new AppData();
			appData.setData(response);
			return appData;
		} else if (tag.equals("req_tag_move_ques_to_normal")) {
			return parseNormalAsked(response);
		} else if (tag.equals("REQ_TAG_GET_LEFT_TIME")) {
			return parseLeftTimeApiResponse(response);
		} else if (tag.equals("req_tag_get_expertid")) {
			return parseExpertInfo(response);
		} else if (tag.equals("req_tag_send_rating")) {
			// A sent rating is handed back as the raw response string, with no status check.
			AppData appData = new AppData();
			appData.setData(response);
			return appData;
		} else if (tag.equals("req_tag_get_rating_options")) {
			return getRatingOption(response);
		} else if (tag.equals("req_tag_get_ans_info")) {
			return parseAnswerInfo(response);
		} else if (tag.equals("req_tag_get_chat_questionlist")) {
			// isSearch is false, so each question goes through getQuestionsandAnswers rather than
			// the search path.
			return parseChatQuestionsResponse(response, false, false, "");
		}

		return null;
	}

	/**
	 * An error object takes priority over status. Without one, "status" must exist or getInt
	 * throws. On success the settings are only saved, so the returned AppData carries no data.
	 */
	private AppData parseFreemiumCheckResponse(String response)
			throws JSONException {

		AppData appData = new AppData();
		JSONObject jsonObject = new JSONObject(response);
		if (jsonObject.has("error")) {
			JSONObject errorObject = jsonObject
					.getJSONObject("error");
			appData.setErrorCode(errorObject.getInt("code"));
			appData.setErrorMessage(errorObject.getString("message"));
		} else if (jsonObject.getInt("status") == 1
				&& jsonObject.has("data")) {
			JSONObject responseObject = jsonObject
					.getJSONObject("data");
			// "allowed" and "questionCount" are read as strings and parsed with a default of 0.
			// Example: allowed "1" and questionCount "3" store (true, 3). A missing allowed stores
			// false.
			int msgAllowed = AppUtils.parseInt(
					responseObject.optString("allowed"),
					0);
			int msgCount = AppUtils.parseInt(
					responseObject.optString("questionCount"),
					0);
			SharedPrefUtils.setDOCFreemiumConfig(
					msgAllowed > 0, msgCount);
		}
		return appData;
	}

	/**
	 * Returns null when status is not 1 or "data" is not an object. The data object is turned back
	 * into a string because the subject parser takes text and parses it again.
	 */
	private AppData parseFilteredSubject(String response) throws JSONException {

		JSONObject jsonObject = new JSONObject(response);
		if (jsonObject.getInt("status") == 1) {
			JSONObject dataObject = jsonObject.optJSONObject("data");
			if(dataObject != null) {
				return parseUtilForAskandAnswerSubjects(dataObject.toString());
			}
			
		} 
		return null;
	}

	private AppData parseAskQuestionResponse(String response)
			throws JSONException {
		// The response is checked for null before the string calls, and the literal text "null" in
		// any case is treated like no response.
		if (response != null && !response.equalsIgnoreCase("null")
				&& !response.isEmpty()) {
			AddAsnwerData addAsnwerData = new AddAsnwerData();
			AskandAnswerInitData askandAnswerInitData = null;
			addAsnwerData.setAskQuestionJsonString(response);
			addAsnwerData.setCurriculumId(curriculumId);
			addAsnwerData.setGradeId(gradeId);
			addAsnwerData.setSubjectId(subjectId);
			addAsnwerData.setQues(ques);
			addAsnwerData.setIsRepeat(isRepeat);
			addAsnwerData.setReferer(referer);
			addAsnwerData.setTextbookId(textbookId);
			addAsnwerData.setChapterId(chapterId);
			addAsnwerData.setQuestionId(questionId);

			try {
				JSONObject json = new JSONObject(response);
				if (json.has("error")) {
					// optString also accepts an error given as an object and stores it in its JSON
					// text form.
					String error = json.optString("error");
					addAsnwerData.setMessage(error);
					addAsnwerData.setStatus(false);
				} else if (json.has("Message")) {
					String message = json.getString("Message");
					// Replaces the questionId given to the constructor with the one from the
					// server, or 0 when the key is missing.
					int questionId = json.optInt("questionId");
					addAsnwerData.setQuestionId(questionId);
					addAsnwerData.setMessage(message);
					addAsnwerData.setStatus(true);
					// Order is curriculum, grade, textbook, subject, chapter, question text.
					// Readers of the array depend on this order.
					addAsnwerData.setResponseArray(new String[] { curriculumId
							+ "", gradeId + "", textbookId + "", subjectId + "",
							chapterId + "", ques });

				} else {
					// Sets the shared static flag as well as passing it, so later readers of
					// CommonConstants.isSearch see false. parseExpertAnswerResponse handles its
					// own JSONException by returning null, so status can be true while the
					// attached init data is null.
					CommonConstants.isSearch = false;
					askandAnswerInitData = parseExpertAnswerResponse(response,
							CommonConstants.isSearch, false, "");
					addAsnwerData.setMessage(null);
					addAsnwerData.setStatus(true);
					addAsnwerData.setResponseArray(new String[] { curriculumId
							+ "", gradeId + "", textbookId + "", subjectId + "",
							chapterId + "", ques });
				}
			} catch (JSONException e) {
				// Reached when the response is not a JSON object or a "Message" value cannot be
				// read as a string. The context fields set above are still returned.
				addAsnwerData
						.setMessage("Sorry! Something went wrong. Please try again later.");
				addAsnwerData.setStatus(false);
			}

			addAsnwerData.setAskandAnswerInitData(askandAnswerInitData);
			return addAsnwerData;
		}
		return null;
	}

	/**
	 * Reads the total count under the CommonConstants.TOTAL_QUESTIONS key, then the required
	 * "questionList" object and the optional "allUserArr". Any JSONException from these helpers
	 * makes the whole result null rather than partial.
	 */
	public static AskandAnswerInitData parseExpertAnswerResponse(
			String response, boolean isSearch, boolean isLoadMore,
			String apiNameLog) {
		Gson gson = new Gson();
		AskandAnswerInitData askandAnswerInitData = new AskandAnswerInitData();

		try {
			JSONObject jsonObjectMain = new JSONObject(response);
			askandAnswerInitData
					.setTOTALQUESTIONS(jsonObjectMain
							.optString(CommonConstants.TOTAL_QUESTIONS));

			getAskAndAnswerQuestionList(jsonObjectMain, gson,
					askandAnswerInitData, isSearch, isLoadMore, apiNameLog);

			getAskAndAnswerUserList(jsonObjectMain, gson, askandAnswerInitData);
			return askandAnswerInitData;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Keys are taken in the order the JSONObject iterates them, and position is their 0-based
	 * index. Every key must parse as an int. On the search path a non-numeric key throws
	 * NumberFormatException, which the JSONException handlers do not catch.
	 */
	private static void getAskAndAnswerQuestionList(
			JSONObject jsonObjectMain, Gson gson,
			AskandAnswerInitData askandAnswerInitData, boolean isSearch,
			boolean isLoadMore, String apiNameLog) throws JSONException {
		JSONObject jsonObject = jsonObjectMain
				.getJSONObject("questionList");
		if (jsonObject != null && jsonObject.length() > 0) {
			Iterator<String> key_set = jsonObject.keys();
			int count = 0, position = -1;
			while (key_set.hasNext()) {
				count++;
				position++;
				String key = key_set.next();
				JSONObject jsonObjectQues = jsonObject.getJSONObject(key);
				AskandAnswerExpertQuestionList askandAnswerExpertQuestionList = null;
				if (isSearch) {

					AskandAnswerExpertQuestionData askandAnswerExpertQuestionData = gson
							.fromJson(jsonObjectQues.toString(),
									AskandAnswerExpertQuestionData.class);
					askandAnswerExpertQuestionData.setId(jsonObjectQues
							.getString("id"));
					// For my-answers every answer is examined and the best is picked later. For
					// my-questions the answers are read only when the question itself has an
					// expert seal or an expert upvote of "1".
					if (apiNameLog.equalsIgnoreCase(CommonConstants.MYANSWERS)) {
						getAnswerObject(jsonObjectQues,
								askandAnswerExpertQuestionData, apiNameLog);
					} else if (apiNameLog
							.equalsIgnoreCase(CommonConstants.MYQUESTIONS)) {
						if (askandAnswerExpertQuestionData.getExpertSeal()
								.equalsIgnoreCase("1")
								|| askandAnswerExpertQuestionData
										.getHasExpertUp()
										.equalsIgnoreCase("1")) {
							getAnswerObject(jsonObjectQues,
									askandAnswerExpertQuestionData, apiNameLog);
						}
					}

					askandAnswerExpertQuestionList = new AskandAnswerExpertQuestionList();
					askandAnswerExpertQuestionList
							.setQuestion(askandAnswerExpertQuestionData);
					askandAnswerExpertQuestionList.setKey(Integer
							.parseInt(key));

					// Load-more pages also attach the first answer to each list entry through
					// setSearchAnser.
					if (isLoadMore) {
						setSearchAnser(jsonObjectQues,
								askandAnswerExpertQuestionList);

					}

					askandAnswerInitData
							.setQuestionList(askandAnswerExpertQuestionList);
					// Runs only on the last key of a load-more page when CommonConstants.size
					// minus counter is exactly 5. Example: size 25 and counter 20 qualify. If
					// getQuestionList then has 30 entries, index 29 is recorded and both counters
					// become 29, so their difference is 0 until a caller changes them.
					if (isLoadMore
							&& position == jsonObject.length() - 1
							&& ((CommonConstants.size - CommonConstants.counter) == 5)) {
						askandAnswerInitData.setQuestionList(null);
						askandAnswerInitData
								.addSearchListPos(askandAnswerInitData
										.getQuestionList().size() - 1);
						CommonConstants.counter = askandAnswerInitData
								.getQuestionList().size() - 1;
						CommonConstants.size = askandAnswerInitData
								.getQuestionList().size() - 1;
					}

				} else {
					getQuestionsandAnswers(jsonObjectQues, gson,
							askandAnswerInitData, key);
				}
			}
			// count equals the number of keys visited. On the non-search path it also counts
			// questions whose parsing failed and was swallowed in getQuestionsandAnswers.
			askandAnswerInitData.setQuestionsFetched(count);
		}
	}

	private static void getAskAndAnswerUserList(JSONObject jsonObject,
			Gson gson, AskandAnswerInitData askandAnswerInitData)
			throws JSONException {
		jsonObject = jsonObject.optJSONObject("allUserArr");
		if (jsonObject != null) {
			Iterator<String> key_set = jsonObject.keys();
			while (key_set.hasNext()) {
				String key = key_set.next();
				// Throws if the user key is not numeric
				Double.parseDouble(key);
				// Values that are not JSON objects are skipped. The map is keyed by the id inside
				// the parsed user, not by the JSON key.
				if (jsonObject.optJSONObject(key) != null) {
					JSONObject jObject = jsonObject.optJSONObject(key);
					AskandAnswerUserData askandAnswerUserData = gson.fromJson(
							jObject.toString(), AskandAnswerUserData.class);
					askandAnswerInitData.setUsersMap(
							String.valueOf(askandAnswerUserData.getId()),
							askandAnswerUserData);
				}
			}
		}
	}

	/**
	 * Walks the Answer entries in key order. For my-questions it keeps the first answer with an
	 * expert seal or expert upvote of "1" and stops. For my-answers it collects the current user's
	 * answers, then picks one with the list overload. For any other apiNameLog each answer is
	 * parsed but none is kept. An answer missing a required field throws from setAnswerObject.
	 */
	public static void getAnswerObject(JSONObject jsonObjectQues,
			AskandAnswerExpertQuestionData askandAnswerExpertQuestionData,
			String apiNameLog) throws JSONException {
		JSONObject jsonObjectAnswer = jsonObjectQues
				.optJSONObject("Answer");
		if (jsonObjectAnswer != null && jsonObjectAnswer.length() > 0) {
			Iterator<String> key_set_answer = jsonObjectAnswer.keys();
			while (key_set_answer.hasNext()) {
				String key = key_set_answer.next();
				JSONObject jsonObject = jsonObjectAnswer.getJSONObject(key);
				AskandAnswerExpertAnswerData askandAnswerExpertAnswerData = new AskandAnswerExpertAnswerData();
				setAnswerObject(askandAnswerExpertAnswerData, jsonObject);
				if (apiNameLog.equalsIgnoreCase(CommonConstants.MYQUESTIONS)) {
					if (askandAnswerExpertAnswerData.getExpertSeal()
							.equalsIgnoreCase("1")
							|| askandAnswerExpertAnswerData.getHasExpertUp()
									.equalsIgnoreCase("1")) {
						askandAnswerExpertQuestionData
								.setAnswerData(askandAnswerExpertAnswerData);
						break;
					}
				} else {
					if (apiNameLog.equalsIgnoreCase(CommonConstants.MYANSWERS)
							&& askandAnswerExpertAnswerData.getUserId()
									.equalsIgnoreCase(AppUtils.getUserId())) {
						askandAnswerExpertQuestionData
								.addAnswersList(askandAnswerExpertAnswerData);
					}
				}
			}
		}
		if (apiNameLog.equalsIgnoreCase(CommonConstants.MYANSWERS)) {
			askandAnswerExpertQuestionData
					.setAnswerData(getAnswerObject(askandAnswerExpertQuestionData));
		}
	}

	/**
	 * No answers gives null and one gives that answer. With more, the list is sorted in place by
	 * its natural order, and the answers whose noOfUp equals that of the last element are kept.
	 * Example: noOfUp values 2, 5, 5 after sorting keep the two 5s. Those are then sorted with
	 * DateComparator, and the last one is returned.
	 */
	public static AskandAnswerExpertAnswerData getAnswerObject(
			final AskandAnswerExpertQuestionData askandAnswerExpertQuestionData) {
		ArrayList<AskandAnswerExpertAnswerData> answersList = askandAnswerExpertQuestionData
				.getAnswersList();
		if (answersList.size() == 0) {
			return null;
		}
		if (answersList.size() == 1) {
			return askandAnswerExpertQuestionData.getAnswersList().get(0);
		}
		if (answersList.size() > 1) {
			Collections.sort(answersList);
			ArrayList<AskandAnswerExpertAnswerData> answerList = new ArrayList<AskandAnswerExpertAnswerData>();
			for (int i = 0; i <= answersList.size() - 1; i++) {
				AskandAnswerExpertAnswerData askandAnswerExpertAnswerData = answersList.get(i);
				AskandAnswerExpertAnswerData askandAnswerExpertAnswerDatalast = answersList.get(answersList.size() - 1);
				if ((AppUtils.convertStringToInt(askandAnswerExpertAnswerData.getNoOfUp())) == (AppUtils.convertStringToInt(askandAnswerExpertAnswerDatalast.getNoOfUp()))) {
					answerList.add(askandAnswerExpertAnswerData);
				}
			}
			if (answerList.size() == 1) {
				return answerList.get(answerList.size() - 1);
			}
			Collections.sort(answerList, new DateComparator());
			for (int i = 0; i < answerList.size(); i++) {
			}
			return answerList.get(answerList.size() - 1);

		}
		return null;
	}

	/**
	 * Only the first key under Answer is read. An Answer object with no keys is skipped.
	 */
	public static void setSearchAnser(JSONObject jsonObjectQues,
			AskandAnswerExpertQuestionList askandAnswerExpertQuestionList) {
		// A first value that is not an object leaves the entry without an answer. A missing
		// required answer field is logged, and the entry keeps no answer.
		try {
			JSONObject jsonObjectAnswer = jsonObjectQues.optJSONObject("Answer");
			if (jsonObjectAnswer != null && jsonObjectAnswer.length() > 0) {
				Iterator<String> key_set_answer = jsonObjectAnswer.keys();
				String key = key_set_answer.next();
				jsonObjectAnswer = jsonObjectAnswer.optJSONObject(key);
				if (jsonObjectAnswer != null) {
					AskandAnswerExpertAnswerData askandAnswerExpertAnswerData = new AskandAnswerExpertAnswerData();
					setAnswerObject(askandAnswerExpertAnswerData, jsonObjectAnswer);
					askandAnswerExpertQuestionList.setAnswer(askandAnswerExpertAnswerData);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fields read with getString are required, and a missing one throws after earlier setters have
	 * already run, leaving the object partly filled. linkedQustionAnswer and noOfComments fall
	 * back to empty strings. The raw html goes in htmlOrg, and the copy passed through
	 * CommonUtils.removeMathTag goes in html. Returns the same instance it was given.
	 */
	public static AskandAnswerExpertAnswerData setAnswerObject(
			AskandAnswerExpertAnswerData askandAnswerExpertAnswerData,
			JSONObject jsonObject) throws JSONException {
		askandAnswerExpertAnswerData.setLinkedQustionAnswer(jsonObject
				.optString("linkedQustionAnswer"));
		askandAnswerExpertAnswerData.setId((jsonObject.getString("id")));
		askandAnswerExpertAnswerData
				.setUserId((jsonObject.getString("userId")));
		String htmlOrg = (jsonObject.getString("html"));
		askandAnswerExpertAnswerData.setHtmlOrg(htmlOrg);
		askandAnswerExpertAnswerData.setHtml(CommonUtils.removeMathTag(htmlOrg));
		askandAnswerExpertAnswerData.setLastAsked((jsonObject
				.getString("lastAsked")));
		askandAnswerExpertAnswerData.setNoOfComments((jsonObject
				.optString("noOfComments")));
		askandAnswerExpertAnswerData.setIsExpert((jsonObject
				.getString("isExpert")));
		askandAnswerExpertAnswerData.setHasExpertUp((jsonObject
				.getString("hasExpertUp")));
		askandAnswerExpertAnswerData.setExpertSeal((jsonObject
				.getString("expertSeal")));
		askandAnswerExpertAnswerData.setNoOfInappAttempt((jsonObject
				.getString("noOfInappAttempt")));
		askandAnswerExpertAnswerData.setNoOfUp((jsonObject
				.getString("noOfUp")));

		return askandAnswerExpertAnswerData;

	}

	/**
	 * Only the first key under Answer is used. An Answer object with no keys makes next() throw,
	 * and the catch-all then drops the whole question, as it does for a non-numeric key or a Gson
	 * failure.
	 */
	private static void getQuestionsandAnswers(JSONObject jsonObjectMain,
			Gson gson, AskandAnswerInitData askandAnswerInitData, String key) {
		try {
			AskandAnswerExpertQuestionList askandAnswerExpertQuestionList = new AskandAnswerExpertQuestionList();
			JSONObject jsonObjectAnswer = jsonObjectMain
					.optJSONObject("Answer");
			if (key.equalsIgnoreCase("5309")) {

			}
			if (jsonObjectAnswer != null) {
				Iterator<String> key_set_answer = jsonObjectAnswer.keys();
				String keyAnswer = key_set_answer.next();
				if (key.equalsIgnoreCase("4")) {
					
				}
				jsonObjectAnswer = jsonObjectAnswer.optJSONObject(keyAnswer);
				if (jsonObjectAnswer != null) {
					AskandAnswerExpertAnswerData askandAnswerExpertAnswerData = new AskandAnswerExpertAnswerData();
					setAnswerObject(askandAnswerExpertAnswerData,
							jsonObjectAnswer);
					askandAnswerExpertQuestionList
							.setAnswer(askandAnswerExpertAnswerData);
				}

			}

			AskandAnswerExpertQuestionData askandAnswerExpertQuestionData = gson
					.fromJson(jsonObjectMain.toString(),
							AskandAnswerExpertQuestionData.class);

			askandAnswerExpertQuestionList
					.setQuestion(askandAnswerExpertQuestionData);

			askandAnswerExpertQuestionList.setKey(Integer.parseInt(key));

			askandAnswerInitData.setQuestionList(askandAnswerExpertQuestionList);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always returns null. The useful output is written to SharedPrefUtils.
	 */
	private AppData parseConfigApi(String apiResponse) {
		try {
			JSONObject jsonResponse = new JSONObject(apiResponse);
			if (jsonResponse.getInt("status") == 1
					&& jsonResponse.has("data")) {
				JSONObject jsonData = jsonResponse.optJSONObject("data");
				// The wait time arrives in minutes and is stored in milliseconds. Example: 5
				// becomes 5 * 60 * 1000 = 300000. A missing value stores 0.
				SharedPrefUtils.putChatWaitingTime(jsonData.optInt("CHAT_WAIT_TIME") * 60 * 1000);
				// The default question texts are replaced only when a non-empty array is sent.
				// Otherwise the stored texts are kept.
				if(jsonData.has("IMAGE_QUESTION_DEFAULT_TEXT") && jsonData.optJSONArray("IMAGE_QUESTION_DEFAULT_TEXT") != null 
						&& jsonData.optJSONArray("IMAGE_QUESTION_DEFAULT_TEXT").length() > 0) {
					SharedPrefUtils.putDefaultQuestionText(jsonData.optJSONArray("IMAGE_QUESTION_DEFAULT_TEXT"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private AppData parseGetAssignedExpert(String apiResponse)
			throws JSONException {
		AppData appData = new AppData();
		JSONObject jsonResponse = new JSONObject(apiResponse);
		if (jsonResponse.getInt("status") == 1) {
			JSONObject jsonData = jsonResponse
					.getJSONObject("data");
			// The Bundle keys "userId", "questionId" and "chatEndTime" are what readers of this
			// result look up. The chat time falls back to 0 when it does not parse as an int.
			Bundle args = new Bundle();
			args.putString("userId",
					jsonData.getString("e_user_id"));
			args.putString("questionId",
					jsonData.getString("e_group_id"));
			args.putInt(
					"chatEndTime",
					AppUtils.parseInt(
							jsonData.getString("e_chat_time"),
							0));
			appData.setData(args);
		} else {
			JSONObject jsonError = jsonResponse
					.getJSONObject("error");
			appData.setErrorCode(jsonError.getInt("code"));
			appData.setErrorMessage(jsonError.getString("message"));
		}
		return appData;
	}

	private AppData parseNormalAsked(String apiResponse) throws JSONException {
		JSONObject jsonObject = new JSONObject(apiResponse);
		AppData appData = new AppData();

		// Success hands back the raw response string. Without status 1 or an error object, the
		// returned AppData is empty.
		if (jsonObject.getInt("status") == 1) {
			appData.setData(apiResponse);
			return appData;
		} else if (jsonObject.has("error")) {
			JSONObject errorObject = jsonObject
					.getJSONObject("error");
			appData.setErrorCode(errorObject.optInt("code", 0));
			appData.setErrorMessage(errorObject.optString("message"));
		}
		return appData;
	}

	private AppData parseLeftTimeApiResponse(String response)
			throws JSONException {
		AnAConfigData anAConfigData = new AnAConfigData();
		JSONObject jsonObject = new JSONObject(response);
		// A missing status takes the error branch as well, and that branch needs an "error" object
		// with a "message".
		if (jsonObject.has("status")
				&& jsonObject.getInt("status") == 1) {
			JSONObject jsondata = jsonObject
					.getJSONObject("data");
			// timeLeft is passed through unchanged and defaults to 0.
			anAConfigData
					.setChatMaxTime(jsondata.optInt(
							"timeLeft",
							0));
		} else {
			JSONObject errorObject = jsonObject
					.getJSONObject("error");
			anAConfigData.setErrorCode(errorObject.optInt("code"));
			anAConfigData
					.setErrorMessage(errorObject.getString("message"));
		}
		return anAConfigData;
	}

	private AppData parseExpertInfo(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		AppData appData = new AppData();
		if (jsonObject.getInt("status") == 1) {
			// The data is the JSONObject itself, or null when "data" is absent. Any other status
			// gives an empty AppData.
			appData.setData(jsonObject.optJSONObject("data"));
		}
		return appData;
	}

	private AppData getRatingOption(String response) throws JSONException {
		AppData appData = new AppData();
		JSONObject jsonObject = new JSONObject(response);
		if (jsonObject.getInt("status") == 1) {
			JSONObject dataObject = jsonObject
					.optJSONObject("data");
			// A missing data object is treated as empty. The result is then an empty map, and the
			// stored options stay as they were.
			if (dataObject == null) {
				dataObject = new JSONObject();
			}
			// The stored options are cleared only when new ones arrived, so a failed or empty
			// fetch keeps the earlier set.
			if (dataObject.length() > 0) {
				new DocManager().clearRateOptions();
			}
			HashMap<String, List<RateData>> ratingOptions = new HashMap<String, List<RateData>>();
			Iterator<String> key_set = dataObject.keys();
			while (key_set.hasNext()) {
				String key = key_set.next();
				JSONArray jsonArrayAllRateOptionType = dataObject
						.optJSONArray(key);
				// Each key is a rating category holding an array of options. Values that are not
				// arrays are skipped.
				if (jsonArrayAllRateOptionType != null) {
					List<RateData> rateOptionsList = new ArrayList<RateData>();
					for (int i = 0; i < jsonArrayAllRateOptionType.length(); i++) {
						RateData rateData = new RateData();
						JSONObject object = jsonArrayAllRateOptionType
								.getJSONObject(i);
						rateData.setRateCategoryName(key);
						rateData.setId(object.getString("id"));
						rateData.setDescription(object
								.getString("description"));
						rateOptionsList.add(rateData);
						// Each option is stored as soon as it is built. A missing id or
						// description throws after the clear, leaving only the options entered
						// before it.
						new DocManager().enterRateOptions(rateData);
					}
					ratingOptions.put(key, rateOptionsList);
				}
			}
			appData.setData(ratingOptions);
		} else {
			// A status other than 1 is reported as error code 2, with no message.
			appData.setErrorCode(2);
		}
		return appData;
	}

	private AppData parseAnswerInfo(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		AppData appData = new AppData();
		if (jsonObject.getInt("status") == 1) {
			JSONObject dataObject = jsonObject
					.optJSONObject("data");
			AskandAnswerExpertAnswerData answerData = new AskandAnswerExpertAnswerData();
			// Each key under Answer writes into the same answerData, so with several answers the
			// last in key order wins.
			JSONObject answerObject = dataObject
					.optJSONObject("Answer");
			if (answerObject != null && answerObject.length() > 0) {
				Iterator<String> key_set_answer = answerObject.keys();
				while (key_set_answer.hasNext()) {
					String key = key_set_answer.next();
					JSONObject jsonObjectAnswer = answerObject
							.getJSONObject(key);
					answerData.setId(jsonObjectAnswer
							.getString("id"));
					String htmlOrg = jsonObjectAnswer
							.getString("html");
					answerData.setHtmlOrg(htmlOrg);
					answerData.setHtml(CommonUtils.removeMathTag(htmlOrg));
					answerData.setExpertSeal(jsonObjectAnswer
							.getString("expertSeal"));
					// isExpert is taken from the data's expertId, not from the answer entry.
					answerData.setIsExpert(dataObject
							.optString("expertId"));
				}
			}
			// The Question object and its id, html and expertSeal are required. A missing userId
			// becomes "0", and the creation time is stored as lastAsked.
			JSONObject jsonObjectQuestion = dataObject
					.optJSONObject("Question");
			AskandAnswerExpertQuestionData askandAnswerExpertQuestionData = new AskandAnswerExpertQuestionData();
			askandAnswerExpertQuestionData.setAnswerData(answerData);

			askandAnswerExpertQuestionData.setId(jsonObjectQuestion
					.getString("id"));
			String htmlOrg = jsonObjectQuestion
					.getString("html");
			askandAnswerExpertQuestionData.setHtmlOrg(htmlOrg);
			askandAnswerExpertQuestionData.setHtml(CommonUtils
					.removeMathTag(htmlOrg));
			askandAnswerExpertQuestionData.setExpertSeal(jsonObjectQuestion
					.getString("expertSeal"));
			askandAnswerExpertQuestionData.setUserId(jsonObjectQuestion
					.optInt("userId") + "");
			askandAnswerExpertQuestionData.setLastAsked(jsonObjectQuestion
					.optString("created"));
			appData.setData(askandAnswerExpertQuestionData);
		}
		return appData;
	}

	/**
	 * The status check runs outside the try, so an unreadable response throws to the caller. A
	 * JSONException while reading the data gives null instead.
	 */
	public static AppData parseChatQuestionsResponse(String response,
			boolean isSearch, boolean isLoadMore, String apiNameLog)
			throws JSONException {
		JSONObject jsonObject = null;
		jsonObject = new JSONObject(response);
		if(jsonObject.has("status") && jsonObject.getInt("status") == 1) {
			Gson gson = new Gson();
			AskandAnswerInitData askandAnswerInitData = new AskandAnswerInitData();
			try {
				JSONObject dataObject = jsonObject
						.getJSONObject("data");
				// Unlike parseExpertAnswerResponse, the count is read from inside "data" under the
				// literal key "totalQuestions".
				askandAnswerInitData.setTOTALQUESTIONS(dataObject
						.optString("totalQuestions"));

				getAskAndAnswerQuestionList(dataObject, gson,
						askandAnswerInitData, isSearch, isLoadMore, apiNameLog);

				getAskAndAnswerUserList(dataObject, gson, askandAnswerInitData);
				return askandAnswerInitData;

			} catch (JSONException e) {
				return null;
			}
		} else {
			AppData appData = new AppData();
			// Any response without status 1 is read as an error with a code and a message.
			JSONObject jsonError = jsonObject.optJSONObject("error");
			appData.setErrorCode(jsonError.getInt("code"));
			appData.setErrorMessage(jsonError.getString("message"));
			return appData;
		}
	}

	/**
	 * Each top-level key is a subject, and its "textbooks" object mixes subjectName and subjectId
	 * with one entry per textbook. An empty input returns an AppData with no data set.
	 */
	public static AppData parseUtilForAskandAnswerSubjects(String data) {

		AppData appData = new AppData();
		List<SubjectData> subjectDataList = new ArrayList<SubjectData>();
		try {
			JSONObject subjectsJson = new JSONObject(data);
			Iterator<String> keySet = subjectsJson.keys();
			while (keySet.hasNext()) {
				SubjectData subjectData = new SubjectData();
				List<TextbookData> textbookList = new ArrayList<TextbookData>();
				JSONObject jsonObject = subjectsJson
						.getJSONObject(keySet.next());
				JSONObject textbooksJson = jsonObject
						.getJSONObject("textbooks");
				subjectData.setName(textbooksJson
						.getString("subjectName"));
				subjectData.setSubjectId(textbooksJson
						.getInt("subjectId"));
				Iterator<String> keySetTextbook = textbooksJson.keys();
				while (keySetTextbook.hasNext()) {
					String keyTextbooks = keySetTextbook.next();
					// The subjectId and subjectName keys sit beside the textbooks and are not
					// textbooks themselves.
					if (!(keyTextbooks.equals("subjectId") || keyTextbooks
							.equals("subjectName"))) {
						MLog.e(TAG, "key" + keyTextbooks);
						List<ChapterData> chapterList = new ArrayList<ChapterData>();
						TextbookData textbookData = new TextbookData();
						JSONObject jsonObjectTextbook = textbooksJson
								.getJSONObject(keyTextbooks);
						// Any hideInFeature value other than 0 hides the textbook.
						int hideInFeature = jsonObjectTextbook
								.getInt("hideInFeature");
						if (hideInFeature != 0) {
							continue;
						}
						MLog.e(TAG, "textBookJson" + jsonObjectTextbook);
						textbookData.setName(jsonObjectTextbook
								.getString("textbookName"));
						textbookData.setTextbookId(jsonObjectTextbook
								.getInt("textbookId"));
						JSONObject chaptersJson = jsonObjectTextbook
								.getJSONObject("chapters");
						Iterator<String> keySetChapter = chaptersJson
								.keys();
						while (keySetChapter.hasNext()) {
							// A bad chapter is logged and skipped alone, so the rest of the
							// textbook's chapters are still kept.
							try {
								ChapterData chapterData = new ChapterData();
								JSONObject chapterJson = chaptersJson
										.getJSONObject(keySetChapter.next());
								chapterData.setChapterId(chapterJson
										.optInt("chapterId"));
								MLog.e(TAG,
										"chapterJson.getString(JsonConstants.CHAPTER_NAME)"
												+ chapterJson
														.getString("chapterName"));
								chapterData
										.setChapterName(chapterJson
												.getString("chapterName"));
								chapterList.add(chapterData);

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						textbookData.setChapterDataList(chapterList);
						textbookList.add(textbookData);
					} else {
						continue;
					}
				}
				MLog.e(TAG, "textbookList" + textbookList.size());
				subjectData.setTextBookList(textbookList);
				subjectDataList.add(subjectData);
				// The same list is set after each subject. If a later subject or textbook throws,
				// the catch ends the loop and the subjects already added are still returned.
				// Example: A parses and B lacks "textbooks", so the data holds only A.
				appData.setData(subjectDataList);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appData;
	}
}
