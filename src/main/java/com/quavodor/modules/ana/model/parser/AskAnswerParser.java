/*
 * Turns server JSON responses for the ask-and-answer module into AppData objects: parseApiResponse
 * picks a parser by request tag, and each parser returns an AppData subclass, a bare AppData
 * carrying data or error fields, or null. Constructors capture per-request context such as the
 * module status, the voting views and listener, or the ids of an asked question, and the parsers
 * copy that context into the result next to the parsed response. Question-list parsing runs
 * through getAskAndAnswerQuestionList, getQuestionsandAnswers or getAnswerObject, and
 * setAnswerObject, while getAskAndAnswerUserList fills a user map on the same
 * AskandAnswerInitData. Several paths write the static flags and counters in CommonConstants, and
 * some store values in SharedPrefUtils, so results depend on shared state and on the order in
 * which responses are parsed.
 */
package com.quavodor.modules.ana.model.parser;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.quavodor.modules.ana.model.data.AskAnswerInstantSearch;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertAnswerData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionData;
import com.quavodor.modules.ana.model.data.AskandAnswerExpertQuestionList;
import com.quavodor.modules.ana.model.data.AskandAnswerInitData;
import com.quavodor.modules.ana.model.data.AskandAnswerUserData;
import com.quavodor.modules.ana.model.data.LikeUnlikeData;
import com.quavodor.modules.ana.model.data.QuestionStatus;
import com.quavodor.modules.ana.model.data.SubjectData;
import com.quavodor.modules.ana.model.data.TextbookData;
import com.quavodor.modules.ana.utils.DateComparator;
import com.quavodor.modules.ana.utils.InitListener;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.content.model.data.ChapterData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is built per request, through whichever constructor supplies the context its tag's
 * parser reads; fields a constructor does not set keep their defaults of zero, false or null.
 */
public class AskAnswerParser implements ApiParser {
	private static final String TAG = "MERTINATONAskAnswerParser";
	/**
	 * Like/unlike and flag context, set by the view-taking constructors and the (int, String) one,
	 * and copied unchanged into LikeUnlikeData by parseLikeUnlikeResponse and
	 * parseFlagQNAResponse.
	 */
	private int messageId;
	private int ratingId;
	private String isQuestion;
	private ImageView likedImageView;
	private TextView likedTextView;
	private InitListener initListener;
	private int position;
	private View progressView;
	private ImageView unlikedImageView;
	private TextView helpfullTextView;
	/**
	 * Context of an asked question, set by the nine-argument constructor and copied into
	 * AddAsnwerData by parseAskQuestionResponse.
	 */
	private int curriculumId;
	private int gradeId;
	private int subjectId;
	private String ques;
	private boolean isRepeat;
	private String referer;
	private int textbookId;
	private int chapterId;
	private int questionId;
	private String likeUnlikeViewTag;

	/**
	 * Read by the ASK_AND_ANSWER_FILTER and MY_QUESTION_ANSWER_TAG branches and stored as the
	 * inner tab name by parseExpertAnswerResponse; when it is null, those two branches throw
	 * NullPointerException, so such requests need this constructor.
	 */
	String moduleStatus;

	public AskAnswerParser(String moduleStatus) {
		this.moduleStatus = moduleStatus;
	}

	public AskAnswerParser() {

	}

	/**
	 * Supplies the position and isQuestion values that parseFlagQNAResponse copies into its
	 * result.
	 */
	public AskAnswerParser(int pos, String isQuestion) {
		this.position = pos;
		this.isQuestion = isQuestion;
	}

	/**
	 * Same as the ten-argument constructor below, plus the likeUnlikeViewTag string that
	 * parseLikeUnlikeResponse passes on as the like/unlike view; the other constructor leaves that
	 * tag null.
	 */
	public AskAnswerParser(String likeUnlikeViewTag, int messageId,
			int ratingId, String isQuestion, ImageView yesVote,
			TextView textYesVote, InitListener initListener, int index,
			View progressView, ImageView noVote, final TextView helpfullTextView) {
		this.likeUnlikeViewTag = likeUnlikeViewTag;
		this.messageId = messageId;
		this.ratingId = ratingId;
		this.isQuestion = isQuestion;
		this.likedImageView = yesVote;
		this.likedTextView = textYesVote;
		this.initListener = initListener;
		this.position = index;
		this.progressView = progressView;
		this.unlikedImageView = noVote;
		this.helpfullTextView = helpfullTextView;
	}

	public AskAnswerParser(int messageId, int ratingId, String isQuestion,
			ImageView yesVote, TextView textYesVote,
			InitListener initListener, int index, View progressView,
			ImageView noVote, final TextView helpfullTextView) {
		this.messageId = messageId;
		this.ratingId = ratingId;
		this.isQuestion = isQuestion;
		this.likedImageView = yesVote;
		this.likedTextView = textYesVote;
		this.initListener = initListener;
		this.position = index;
		this.progressView = progressView;
		this.unlikedImageView = noVote;
		this.helpfullTextView = helpfullTextView;

	}

	public TextView getHelpfullTextView() {
		return helpfullTextView;
	}

	public void setHelpfullTextView(TextView helpfullTextView) {
		this.helpfullTextView = helpfullTextView;
	}

	/**
	 * The ids are stored under their own names even though the parameter order (textbook before
	 * question, subject, chapter) differs from the order of the response array built in
	 * parseAskQuestionResponse.
	 */
	public AskAnswerParser(int curriculumId, int gradeId, int textbookId,
			int questionId, int subjectId, int chapterId, String ques,
			boolean isRepeat, String referer) {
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
	 * Dispatches on exact, case-sensitive tag matches in a fixed chain; a tag matching none of
	 * them returns null. Several branches write CommonConstants.isSearch before parsing, so that
	 * static flag holds the last parsed list type.
	 */
	@Override
	public AppData parseApiResponse(String url, String response, String tag)
			throws JSONException {
		if (tag.equals("ASK_AND_ANSWER_TAG")) {

			CommonConstants.isSearch = false;
			return parseExpertAnswerResponse(response,
					CommonConstants.isSearch, false, "");
		} else if (tag
				.equals("ASK_AND_ANSWER_RECOMMENDED_TAG")) {

			CommonConstants.isSearch = false;
			return parseExpertAnswerResponse(response,
					CommonConstants.isSearch, false, "");
		} else if (tag.equals("ASK_AND_ANSWER_SUBJECT")) {
			return parseAnaSubjects(response);
		} else if (tag.equals("ASK_AND_ANSWER_CHAPTERS")) {
			return parseAnaChapters(response);
		} else if (tag.equals("ASK_AND_ANSWER_FILTER")) {
			// open questions and filter searches are parsed as search results
			boolean isFilterSearch = false;
			// Example: moduleStatus "filter_search" gives isSearch true and isFilterSearch true;
			// "openQuestions" gives true and false; any other value gives false and false.
			if (moduleStatus
					.equalsIgnoreCase("openQuestions")
					|| moduleStatus
							.equalsIgnoreCase("filter_search")) {
				CommonConstants.isSearch = true;
				if (moduleStatus
						.equalsIgnoreCase("filter_search")) {
					isFilterSearch = true;
				} else {
					isFilterSearch = false;
				}
			} else {
				CommonConstants.isSearch = false;
			}
			return parseExpertAnswerResponse(response, CommonConstants.isSearch,
					isFilterSearch, "");
		} else if (tag.equals("ASKANSWER_SEARCH_TAG")) {
			return parseAskAnswerSearchResponse(response);
		} else if (tag.equals("ASKANSWER_INSTANT_SEARCH_TAG")) {
			return parseAskAnswerInstantSearchResponse(response);
		} else if (tag.equals("ASKANSWER_ADD_USER_ANSWER_TAG")) {
			return parseAddUSerAnswerResponse(response);
		} else if (tag.equals("ASKANSWER_ASK_QUESTION_TAG")
				|| tag.equals("ANA_ASK_QUESTION")) {
			return parseAskQuestionResponse(response);
		} else if (tag.equals("POST_OPEN_QUESTION_TAG")) {
			CommonConstants.isSearch = true;
			return parseExpertAnswerResponse(response, CommonConstants.isSearch,
					false, "");
		} else if (tag.equals("ASKANSWER_QUESTION_THREAD_TAG")) {
			return parseQuestionThreadResponse(response);
		} else if (tag.equals("ASKANSWER_LIKE_UNLIKE_TAG")) {
			return parseLikeUnlikeResponse(response);
		} else if (tag.equals("ASKANSWER_FLAG_MARKED_TAG")) {
			return parseFlagQNAResponse(response);
		} else if (tag.equals("MY_QUESTION_ANSWER_TAG")) {
			// Both branches parse as search results (isSearch true); the module status passed on
			// decides whether answers are collected for the current user or chosen by expert seal.
			if (moduleStatus.equalsIgnoreCase(CommonConstants.MYANSWERS)) {
				return parseExpertAnswerResponse(response, true, false,
						CommonConstants.MYANSWERS);
			} else {
				return parseExpertAnswerResponse(response, true, false,
						CommonConstants.MYQUESTIONS);
			}
		} else if (tag.equals("ASKANSWER_FOLLOW_TAG")) {
			return parseFollowQuestionResponse(response);
		} else if (tag.equals("ASKANSWER_EXPERT_RATING_DOWN_TAG")) {
			return parseExpertRatingDownReasonResponse(response);
		} else if (tag.equals("ANA_SUBJECT")) {
			return parseAnaSubjectResponse(response);
		} else if (tag
				.equals("ANA_SUBJECT_TEXTBOOK_CHAPTERS")) {
			return parseAnaTextbookChapterResponse(response);
		} else if (tag.equals("req_tag_get_rating_options")) {
			return getRatingOption(response);
		} else if (tag.equals("req_tag_send_rating")) {
			// Sending a rating, ending a chat and sending a notification are not parsed; the raw
			// response string is handed back as data.
			AppData appData = new AppData();
			appData.setData(response);
			return appData;
		} else if (tag.equals("req_tag_move_ques_to_normal")) {
			return parseNormalAsked(response);
		} else if (tag.equals("req_tag_end_chat")
				|| tag.equals("req_tag_send_notification")) {
			AppData appData = new AppData();
			appData.setData(response);
			return appData;
		} else if (tag.equals("req_tag_get_config")) {
			return parseConfigApi(response);
		} else if (tag.equals("req_tag_get_ans_info")) {
			return parseAnswerInfo(response);
		} else if (tag.equals("req_tag_get_expertid")) {
			return parseExpertInfo(response);
		} else if (tag.equals("req_tag_get_expert_detail")) {
			return parseExpertDetail(response);
		} else if (tag.equals("req_tag_get_chat_questionlist")) {
			return parseChatQuestionsResponse(response, false, false, "");
		} else if (tag.equals("REQ_TAG_GET_LEFT_TIME")) {
			return parseLeftTimeApiResponse(response);
		} else if (tag.equals("req_tag_get_filtered_subjects")) {
			return parseFilteredSubject(response);
		} else if ("GET_CHAT_EXPERT_DETAIL".equals(tag)) {
			return parseGetAssignedExpert(response);
		} else if ("CHECK_DOC_FREEMIUM".equals(tag)) {
			return parseFreemiumCheckResponse(response);
		} else if ("myQuestionStatusTimeLine".equals(tag)) {
			return parseMyQuestionStatus(response);
		} else if ("allQuestionStatus".equals(tag)) {
			return parseAllQuestionStatus(response);
		} else if (tag.equals("MY_BATCH_QUESTION_ANSWER_TAG")) {
			CommonConstants.isSearch = false;
			return parseExpertAnswerResponse(response, CommonConstants.isSearch,
					false, "");
		} else if (tag.equals("ANA_UPLOAD_IMAGE")) {
			return parseUploadImageResponse(response);

		}
		return null;
	}

	/**
	 * The freemium settings are stored in SharedPrefUtils, and the returned AppData is always
	 * empty. A status other than 1, or a missing "data", stores nothing; a missing "status" throws
	 * JSONException.
	 */
	private AppData parseFreemiumCheckResponse(String response) throws JSONException {
		AppData appData = new AppData();
		JSONObject json = new JSONObject(response);
		int status = json.getInt("status");
		if (status == 1 && json.has("data")) {
			JSONObject data = json.getJSONObject("data");
			// The "allowed" value is read as a string and parsed with a fallback of 0; any result
			// above 0 marks the user as freemium, so "1" gives true and "0" gives false.
			boolean isFreemiumUser = AppUtils.parseInt(data.optString("allowed"), 0) > 0;
			int questionCount = AppUtils.parseInt(data.optString("questionCount"), 0);
			SharedPrefUtils.setDOCFreemiumConfig(isFreemiumUser, questionCount);
		}
		return appData;
	}

	/**
	 * Stores the chat waiting time and the default image-question texts in SharedPrefUtils and
	 * returns null on every path; JSON errors are printed and otherwise ignored.
	 */
	private AppData parseConfigApi(String response) {
		try {
			JSONObject json = new JSONObject(response);
			int status = json.getInt("status");
			if (status == 1
					&& json.has("data")) {
				JSONObject data = json.optJSONObject("data");
				// optInt gives 0 when CHAT_WAIT_TIME is absent, which stores 0 ms. Example: 5
				// minutes becomes 5 * 60 * 1000 = 300000 ms. The product is an int, so values
				// above 35791 minutes overflow.
				int waitingTime = data
						.optInt("CHAT_WAIT_TIME");
				// minutes to milliseconds
				SharedPrefUtils
						.putChatWaitingTime(waitingTime * 60 * 1000);
				// The default texts are stored only when the key holds a non-empty array; a
				// missing or empty array leaves the stored value as it was.
				if (data.has("IMAGE_QUESTION_DEFAULT_TEXT")
						&& data.optJSONArray("IMAGE_QUESTION_DEFAULT_TEXT") != null
						&& data.optJSONArray("IMAGE_QUESTION_DEFAULT_TEXT").length() > 0) {
					SharedPrefUtils.putDefaultQuestionText(data.optJSONArray("IMAGE_QUESTION_DEFAULT_TEXT"));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * On status 1 the expert's user id, group id and chat end time are put into a Bundle under the
	 * keys userId, questionId and chatEndTime. Otherwise the nested "error" object's code and
	 * message are copied, and a missing error object throws JSONException.
	 */
	private AppData parseGetAssignedExpert(String response)
			throws JSONException {

		JSONObject json = new JSONObject(response);
		AppData appData = new AppData();

		int status = json.getInt("status");

		if (status == 1) {

			JSONObject data = json.getJSONObject("data");
			Bundle bundle = new Bundle();

			bundle.putString("userId",
					data.getString("e_user_id"));
			bundle.putString("questionId",
					data.getString("e_group_id"));

			// e_chat_time is a string parsed with a fallback of 0, so a non-numeric value gives a
			// chat end time of 0.
			bundle.putInt("chatEndTime",
					AppUtils.parseInt(data.getString("e_chat_time"),
							0));

			appData.setData(bundle);
		} else {

			JSONObject error = json
					.getJSONObject("error");

			appData.setErrorCode(error
					.getInt("code"));
			appData.setErrorMessage(error
					.getString("message"));
		}
		return appData;
	}

	/**
	 * A missing "status" is treated as failure and goes to the error branch, which then requires
	 * an "error" object with a "message"; on success a missing timeLeft gives 0.
	 */
	private AppData parseLeftTimeApiResponse(String response)
			throws JSONException {

		JSONObject jsonObject = new JSONObject(response);
		AnAConfigData chatChannelData = new AnAConfigData();
		if (jsonObject.has("status") && jsonObject.getInt("status") == 1) {
			JSONObject data = jsonObject.getJSONObject("data");
			int time = data.optInt("timeLeft", 0);
			chatChannelData.setChatMaxTime(time);

		} else {
			JSONObject errorJsonObject = jsonObject
					.getJSONObject("error");
			chatChannelData.setErrorCode(errorJsonObject.optInt("code"));
			chatChannelData.setErrorMessage(errorJsonObject
					.getString("message"));

		}
		return chatChannelData;
	}

	/**
	 * Unlike parseExpertAnswerResponse, this one reads the question list, user map and total count
	 * from inside a nested "data" object. A JSON error within that object returns null; a failed
	 * status returns an AppData with the error message and an error code of 0.
	 */
	public static AppData parseChatQuestionsResponse(String response,
			boolean isSearch, boolean isInstantSearch, String moduleStatus)
			throws JSONException {
		JSONObject jsonObject = null;
		Gson gson = new Gson();
		jsonObject = new JSONObject(response);
		if (jsonObject.has("status")
				&& jsonObject.getInt("status") == 1) {
			AskandAnswerInitData askandAnswerInitData = new AskandAnswerInitData();
			try {
				JSONObject dataJsonObject = jsonObject
						.getJSONObject("data");
				askandAnswerInitData.setTOTALQUESTIONS(dataJsonObject
						.optString("totalQuestions"));
				getAskAndAnswerQuestionList(dataJsonObject, gson,
						askandAnswerInitData, isSearch, isInstantSearch,
						moduleStatus);
				getAskAndAnswerUserList(dataJsonObject, gson,
						askandAnswerInitData);
			} catch (JSONException e) {
				return null;
			}
			return askandAnswerInitData;
		} else {
			AppData appData = new AppData();
			JSONObject error = jsonObject
					.optJSONObject("error");
			String message = error.getString("message");
			appData.setErrorMessage(message);
			appData.setErrorCode(0);
			return appData;
		}

	}

	/**
	 * Reads totalQuestions, questionList and allUserArr from the top level of the response. Any
	 * JSONException returns null. The isSearch, isInstantSearch and moduleStatus arguments choose
	 * how each question is parsed, while the inner tab name comes from the moduleStatus field
	 * instead.
	 */
	public AskandAnswerInitData parseExpertAnswerResponse(String response,
			boolean isSearch, boolean isInstantSearch, String moduleStatus) {
		JSONObject jsonObject = null;
		Gson gson = new Gson();
		AskandAnswerInitData askandAnswerInitData = new AskandAnswerInitData();
		askandAnswerInitData.setMyQnaInnerTabItemName(this.moduleStatus);
		try {
			jsonObject = new JSONObject(response);
			askandAnswerInitData.setTOTALQUESTIONS(jsonObject
					.optString(CommonConstants.TOTAL_QUESTIONS));
			getAskAndAnswerQuestionList(jsonObject, gson, askandAnswerInitData,
					isSearch, isInstantSearch, moduleStatus);
			getAskAndAnswerUserList(jsonObject, gson, askandAnswerInitData);
		} catch (JSONException e) {
			return null;
		}

		// Only an exact, case-sensitive match with MYQUESTIONS sets the my-question flag; the ""
		// passed by most callers gives false.
		if (moduleStatus.equals(CommonConstants.MYQUESTIONS)) {
			askandAnswerInitData.setMyQuestion(true);
		} else {
			askandAnswerInitData.setMyQuestion(false);
		}

		return askandAnswerInitData;
	}

	/**
	 * Expects the response to be a JSON array of objects with "html" and "url"; a single malformed
	 * element makes the whole result null.
	 */
	public static AskAnswerInstantSearch parseInstantSearchResponse(
			String response, boolean isSearch, boolean isInstantSearch,
			String moduleStatus) {
		Gson gson = new Gson();
		AskAnswerInstantSearch askAndAnswerInstantSearch = new AskAnswerInstantSearch();
		try {

			getInstantSearchQuestionAndUrlList(response, gson,
					askAndAnswerInstantSearch, isSearch, isInstantSearch,
					moduleStatus);
		} catch (JSONException e) {
			return null;
		}
		return askAndAnswerInstantSearch;
	}

	/**
	 * Fills the user map of askandAnswerInitData from the optional "allUserArr" object; when that
	 * key is absent the map is left untouched.
	 */
	private static void getAskAndAnswerUserList(JSONObject jsonObjectMain,
			Gson gson, AskandAnswerInitData askandAnswerInitData)
			throws JSONException {

		JSONObject jsonObject = jsonObjectMain
				.optJSONObject("allUserArr");
		if (jsonObject != null) {
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				// Each key is passed to parseDouble purely as a check: a non-numeric key throws
				// NumberFormatException, which the JSONException handlers in the callers do not
				// catch.
				String key = keys.next();
				// keys are expected to be numeric user ids
				Double.parseDouble(key);

				AskandAnswerUserData askandAnswerUserData;
				JSONObject userJsonObject = jsonObject.optJSONObject(key);
				if (userJsonObject != null) {
					// The user is stored under the id taken from the deserialized user object, not
					// under the JSON key it was found at.
					askandAnswerUserData = gson.fromJson(userJsonObject
							.toString(), AskandAnswerUserData.class);
					askandAnswerInitData.setUsersMap(String
							.valueOf(askandAnswerUserData.getId()),
							askandAnswerUserData);
				}

			}

		}

	}

	/**
	 * Builds the question list from the "questionList" object, keyed by question id. A missing
	 * questionList throws JSONException, which the callers turn into a null result; an empty one
	 * leaves the list and fetched count unset.
	 */
	private static void getAskAndAnswerQuestionList(JSONObject jsonObjectMain,
			Gson gson, AskandAnswerInitData askandAnswerInitData,
			boolean isSearch, boolean isInstantSearch, String moduleStatus)
			throws JSONException {

		JSONObject jsonObject = jsonObjectMain
				.getJSONObject("questionList");
		if (jsonObject != null && jsonObject.length() > 0) {
			Iterator<String> keys = jsonObject.keys();
			int keyCount = 0;
			int totalCountFetched = 0;
			while (keys.hasNext()) {
				totalCountFetched++;
				String key = keys.next();
				JSONObject questionJSONObject = jsonObject
						.getJSONObject(key);
				// Search-style lists are deserialized directly with Gson; other lists go through
				// getQuestionsandAnswers, which reads just the first answer of each question.
				if (isSearch) {
					AskandAnswerExpertQuestionData askandAnswerExpertQuestionData = gson
							.fromJson(questionJSONObject.toString(),
									AskandAnswerExpertQuestionData.class);
					// The id is read again from the raw JSON with getString, so a question without
					// "id" throws JSONException and fails the whole parse.
					askandAnswerExpertQuestionData
							.setId(questionJSONObject.getString("id"));

					if (moduleStatus
							.equalsIgnoreCase(CommonConstants.MYANSWERS)) {
						getAnswerObject(questionJSONObject,
								askandAnswerExpertQuestionData, moduleStatus);
					} else if (moduleStatus
							.equalsIgnoreCase(CommonConstants.MYQUESTIONS)) {

						// For my-questions, answers are attached only to questions whose own
						// expertSeal or hasExpertUp is "1"; Gson leaves these strings null when
						// they are absent, which would throw NullPointerException here.
						if (askandAnswerExpertQuestionData.getExpertSeal()
								.equalsIgnoreCase("1")
								|| askandAnswerExpertQuestionData
										.getHasExpertUp()
										.equalsIgnoreCase("1")) {
							getAnswerObject(questionJSONObject,
									askandAnswerExpertQuestionData, moduleStatus);
						}
					}
					AskandAnswerExpertQuestionList askandAnswerExpertQuestionList = new AskandAnswerExpertQuestionList();
					askandAnswerExpertQuestionList
							.setQuestion(askandAnswerExpertQuestionData);
					// The JSON key must be an integer string; a key such as "12a" throws
					// NumberFormatException out of the parser.
					askandAnswerExpertQuestionList.setKey(Integer
							.parseInt(key));
					// Instant-search results carry the first answer of each question so the list
					// can show it inline.
					if (isInstantSearch) {
						setSearchAnser(questionJSONObject,
								askandAnswerExpertQuestionList);
					}
					askandAnswerInitData
							.setQuestionList(askandAnswerExpertQuestionList);
					// on the last key of a page, a null entry marks the search list position
					if (isInstantSearch && keyCount == (jsonObject.length() - 1)
							&& ((CommonConstants.size - CommonConstants.counter) == 5)) {
						askandAnswerInitData.setQuestionList(null);
						askandAnswerInitData
								.addSearchListPos(askandAnswerInitData
										.getQuestionList().size() - 1);

						// Both counters are set to the last index of the question list after the
						// null marker, so size minus counter is 0 until other code moves them
						// apart again. Example: with 10 questions plus the marker, the marker
						// index, counter and size all become 10.
						CommonConstants.counter = askandAnswerInitData
								.getQuestionList().size() - 1;
						CommonConstants.size = askandAnswerInitData
								.getQuestionList().size() - 1;
					}
				} else {
					getQuestionsandAnswers(questionJSONObject, gson,
							askandAnswerInitData, key);
				}
				keyCount++;
			}
			// Counts every key visited, including questions that getQuestionsandAnswers drops
			// after a failed parse.
			askandAnswerInitData.setQuestionsFetched(totalCountFetched);
		}

	}

	/**
	 * The isSearch, isInstantSearch and moduleStatus parameters are passed through by the caller
	 * but do not affect this array parse.
	 */
	private static void getInstantSearchQuestionAndUrlList(String jsonObjectMain,
			Gson gson, AskAnswerInstantSearch askAndAnswerInstantSearch,
			boolean isSearch, boolean isInstantSearch, String moduleStatus)
					throws JSONException {

		JSONArray jsonObject = new JSONArray(jsonObjectMain);
		{
			for (int i = 0; i < jsonObject.length(); i++) {

				AskAnswerInstantSearch askAndAnswerInstant = new AskAnswerInstantSearch();

				// getJSONObject throws JSONException for an element that is not an object, making
				// parseInstantSearchResponse return null.
				JSONObject questionJSONObject = jsonObject.getJSONObject(i);
				setHtmlList(askAndAnswerInstant, questionJSONObject);

				askAndAnswerInstantSearch
				.setQuestionList(askAndAnswerInstant);

			}
		}

	}

	/**
	 * Copies the required "html" and "url" strings onto the given object and returns that same
	 * object.
	 */
	public static AskAnswerInstantSearch setHtmlList(
			AskAnswerInstantSearch askAndAnswerInstant,
			JSONObject questionJSONObject) throws JSONException {

		askAndAnswerInstant.setHtml(questionJSONObject
				.getString("html"));
		askAndAnswerInstant.setUrl(questionJSONObject.getString("url"));

		return askAndAnswerInstant;

	}

	/**
	 * Builds one list entry from a question and the first entry of its "Answer" object. Any
	 * exception is printed and the question is left out; an empty Answer object, for example,
	 * makes next() throw NoSuchElementException, so that question is skipped.
	 */
	private static void getQuestionsandAnswers(JSONObject jsonObjectMain,
			Gson gson, AskandAnswerInitData askandAnswerInitData, String key) {
		try {
			JSONObject answerJsonObject;
			AskandAnswerExpertQuestionList askandAnswerExpertQuestionList = new AskandAnswerExpertQuestionList();
			answerJsonObject = jsonObjectMain
					.optJSONObject("Answer");

			if (key.equalsIgnoreCase("5309")) {

			}
			if (answerJsonObject != null) {
				Iterator keyPosition = answerJsonObject.keys();
				JSONObject json = answerJsonObject
						.optJSONObject((String) keyPosition.next());

				if (key.equalsIgnoreCase("4")) {

				}

				if (json != null) {
					AskandAnswerExpertAnswerData askandAnswerExpertAnswerData = new AskandAnswerExpertAnswerData();
					setAnswerObject(askandAnswerExpertAnswerData, json);
					askandAnswerExpertQuestionList
							.setAnswer(askandAnswerExpertAnswerData);
				}

			}
			// The question is deserialized from the whole question object, including its nested
			// Answer data, and the answer built above is attached separately.
			askandAnswerExpertQuestionList.setQuestion(gson.fromJson(
					jsonObjectMain.toString(),
					AskandAnswerExpertQuestionData.class));
			// A non-numeric key throws NumberFormatException here, which the catch below absorbs,
			// so that question is dropped.
			askandAnswerExpertQuestionList.setKey(Integer.parseInt(key));
			askandAnswerInitData
					.setQuestionList(askandAnswerExpertQuestionList);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills an answer from its JSON and returns the same object. Fields read with getString are
	 * required, and any missing one throws JSONException; linkedQustionAnswer and noOfComments
	 * default to "" when absent.
	 */
	public static AskandAnswerExpertAnswerData setAnswerObject(
			AskandAnswerExpertAnswerData askandAnswerExpertAnswerData,
			JSONObject answerJsonObject) throws JSONException {
		askandAnswerExpertAnswerData.setLinkedQustionAnswer(answerJsonObject
				.optString("linkedQustionAnswer"));
		askandAnswerExpertAnswerData.setId(answerJsonObject
				.getString("id"));
		askandAnswerExpertAnswerData.setUserId(answerJsonObject
				.getString("userId"));

		// The raw html is kept in htmlOrg, while html holds the version passed through
		// CommonUtils.removeMathTag, so both forms stay available.
		String htmlOrg = answerJsonObject.getString("html");
		askandAnswerExpertAnswerData.setHtmlOrg(htmlOrg);

		askandAnswerExpertAnswerData.setHtml(CommonUtils
				.removeMathTag(htmlOrg));

		askandAnswerExpertAnswerData.setLastAsked(answerJsonObject
				.getString("lastAsked"));

		askandAnswerExpertAnswerData.setNoOfComments(answerJsonObject
				.optString("noOfComments"));

		askandAnswerExpertAnswerData.setIsExpert(answerJsonObject
				.getString("isExpert"));

		askandAnswerExpertAnswerData.setHasExpertUp(answerJsonObject
				.getString("hasExpertUp"));

		askandAnswerExpertAnswerData.setExpertSeal(answerJsonObject
				.getString("expertSeal"));

		askandAnswerExpertAnswerData.setNoOfInappAttempt(answerJsonObject
				.getString("noOfInappAttempt"));

		askandAnswerExpertAnswerData.setNoOfUp(answerJsonObject
				.getString("noOfUp"));
		return askandAnswerExpertAnswerData;

	}

	/**
	 * Attaches the first answer, in the Answer object's key order, to the list entry. JSON errors
	 * are printed and leave the entry without an answer; an empty Answer object throws
	 * NoSuchElementException, which this catch does not handle.
	 */
	public static void setSearchAnser(JSONObject jsonObjectMain,
			AskandAnswerExpertQuestionList askandAnswerExpertQuestionList) {
		JSONObject json;
		JSONObject answerJsonObject;

		try {
			answerJsonObject = jsonObjectMain
					.optJSONObject("Answer");
			if (answerJsonObject != null) {
				Iterator keyPosition = answerJsonObject.keys();
				json = answerJsonObject
						.optJSONObject((String) keyPosition.next());
				if (json != null) {
					AskandAnswerExpertAnswerData askandAnswerExpertAnswerData = new AskandAnswerExpertAnswerData();
					setAnswerObject(askandAnswerExpertAnswerData, json);
					askandAnswerExpertQuestionList
							.setAnswer(askandAnswerExpertAnswerData);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * For my-questions, attaches the first answer in key order whose expertSeal or hasExpertUp is
	 * "1" and stops there. For my-answers, collects every answer written by the current user, then
	 * chooses one of them with the one-argument overload. Any other module status builds the
	 * answers but stores none of them.
	 */
	public static void getAnswerObject(JSONObject questionJSONObject,
			AskandAnswerExpertQuestionData askandAnswerExpertQuestionData,
			String moduleStatus) throws JSONException {
		Iterator keys;
		JSONObject answersJsonObject = questionJSONObject
				.optJSONObject("Answer");
		if (answersJsonObject != null && answersJsonObject.length() > 0) {
			keys = answersJsonObject.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				JSONObject answerJsonObject = answersJsonObject
						.getJSONObject(key);
				AskandAnswerExpertAnswerData askandAnswerExpertAnswerData = new AskandAnswerExpertAnswerData();
				setAnswerObject(askandAnswerExpertAnswerData, answerJsonObject);
				if (moduleStatus
						.equalsIgnoreCase(CommonConstants.MYQUESTIONS)) {
					if (askandAnswerExpertAnswerData
							.getExpertSeal()
							.equalsIgnoreCase("1")
							|| askandAnswerExpertAnswerData
									.getHasExpertUp()
									.equalsIgnoreCase("1")) {

						askandAnswerExpertQuestionData
								.setAnswerData(askandAnswerExpertAnswerData);
						break;
					}
				} else if (moduleStatus
						.equalsIgnoreCase(CommonConstants.MYANSWERS)) {
					// The comparison uses equalsIgnoreCase on the answer's userId, so an answer
					// with a missing userId would already have failed in setAnswerObject.
					if (askandAnswerExpertAnswerData.getUserId()
							.equalsIgnoreCase(Utils.getUserId())) {
						askandAnswerExpertQuestionData
								.addAnswersList(askandAnswerExpertAnswerData);
					}

				}
			}
		}

		// Runs even when there is no Answer object, in which case the collected list is empty and
		// the answer data is set to null.
		if (moduleStatus.equalsIgnoreCase(CommonConstants.MYANSWERS)) {
			askandAnswerExpertQuestionData
					.setAnswerData(getAnswerObject(askandAnswerExpertQuestionData));
		}
	}

	/**
	 * Picks one answer from the question's collected answers: null for none, the single answer for
	 * one, otherwise a choice based on noOfUp and then on DateComparator.
	 */
	public static AskandAnswerExpertAnswerData getAnswerObject(
			final AskandAnswerExpertQuestionData askandAnswerExpertQuestionData) {
		ArrayList<AskandAnswerExpertAnswerData> arrayList = askandAnswerExpertQuestionData
				.getAnswersList();
		ArrayList<AskandAnswerExpertAnswerData> tempArrayList = null;

		if (arrayList.size() == 0) {
			return null;
		} else if (arrayList.size() == 1) {
			return askandAnswerExpertQuestionData.getAnswersList().get(0);
		} else if (arrayList.size() > 1) {
			// Sorting uses the natural ordering defined by AskandAnswerExpertAnswerData itself;
			// the loop below treats the last element after that sort as the reference.
			Collections.sort(arrayList);
			// keep the answers sharing the top vote count, then pick the latest by date
			tempArrayList = new ArrayList<AskandAnswerExpertAnswerData>();
			// Each element is compared with the last one by noOfUp, and the last element always
			// matches itself, so tempArrayList never ends up empty. Example: sorted vote counts 1,
			// 3, 3 keep the two answers with 3.
			for (int i = 0; i <= arrayList.size() - 1; i++) {
				AskandAnswerExpertAnswerData first = arrayList.get(i);
				AskandAnswerExpertAnswerData second = arrayList
						.get(arrayList.size() - 1);
				int firstInt = Utils.convertStringToInt(first.getNoOfUp());
				int secondInt = Utils.convertStringToInt(second.getNoOfUp());
				if (firstInt == secondInt) {
					tempArrayList.add(first);
				}
			}
			if (tempArrayList.size() == 1) {
				return tempArrayList.get(tempArrayList.size() - 1);
			} else {
				// With two or more equal counts, the last element after sorting with
				// DateComparator is returned.
				Collections.sort(tempArrayList, new DateComparator());

				for (int i = 0; i < tempArrayList.size(); i++) {

				}
				return tempArrayList.get(tempArrayList.size() - 1);
			}

		}
		return null;

	}

	/**
	 * A present status other than 1 is a failure; a missing status is treated as success and then
	 * requires a "data" array whose entries each have an integer "id" and a "name".
	 */
	private AppData parseAnaSubjects(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		List<SubjectData> list = new ArrayList<SubjectData>();
		AppData appDataBaseClass = new AppData();
		if (jsonObject.has("status") && jsonObject.getInt("status") != 1) {
			if (jsonObject.has("error")) {
				JSONObject errorJsonObject = jsonObject
						.getJSONObject("error");
				appDataBaseClass.setErrorCode(errorJsonObject
						.optInt("code"));
				appDataBaseClass.setErrorMessage(errorJsonObject
						.optString("message"));
				// The "failed" marker set here is replaced by the empty list at the end of the
				// method, so on failure the returned data is that empty list and only the error
				// fields show the failure.
				appDataBaseClass.setData("failed");

			} else {
				appDataBaseClass.setErrorCode(0);
				appDataBaseClass.setErrorMessage(jsonObject.optString(
						"error", "Unknown Error"));
				appDataBaseClass.setData("failed");
			}
		} else {
			JSONArray jsonArray = jsonObject
					.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject subjectJsonObject = jsonArray.getJSONObject(i);

				SubjectData subjectData = new SubjectData();
				subjectData
						.setSubjectId(subjectJsonObject.getInt("id"));
				subjectData.setName(subjectJsonObject
						.getString("name"));

				list.add(subjectData);

			}
		}
		appDataBaseClass.setData(list);
		return appDataBaseClass;
	}

	/**
	 * Same status handling as parseAnaSubjects, but each data entry is a textbook whose optional
	 * "chapters" array becomes its chapter list.
	 */
	private AppData parseAnaChapters(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		AppData appDataBaseClass = new AppData();
		List<TextbookData> list = new ArrayList<TextbookData>();
		if (jsonObject.has("status") && jsonObject.getInt("status") != 1) {
			if (jsonObject.has("error")) {
				JSONObject errorJsonObject = jsonObject
						.getJSONObject("error");
				appDataBaseClass.setErrorCode(errorJsonObject
						.optInt("code"));
				appDataBaseClass.setErrorMessage(errorJsonObject
						.optString("message"));
				appDataBaseClass.setData("failed");

			} else {
				appDataBaseClass.setErrorCode(0);
				appDataBaseClass.setErrorMessage(jsonObject.optString(
						"error", "Unknown Error"));
				appDataBaseClass.setData("failed");
			}
		} else {
			JSONArray jsonArray = jsonObject
					.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject textbookJsonObject = jsonArray.getJSONObject(i);

				TextbookData textbookData = new TextbookData();
				textbookData.setTextbookId(textbookJsonObject
						.getInt("id"));
				textbookData.setName(textbookJsonObject
						.getString("name"));

				if (textbookJsonObject.has("chapters")) {
					List<ChapterData> chapterDataList = new ArrayList<ChapterData>();
					JSONArray chapterJsonArray = textbookJsonObject
							.getJSONArray("chapters");
					for (int j = 0; j < chapterJsonArray.length(); j++) {
						JSONObject chapterJsonObject = chapterJsonArray
								.getJSONObject(j);
						ChapterData chapterData = new ChapterData();
						chapterData.setChapterId(chapterJsonObject
								.getInt("id"));
						chapterData.setChapterName(chapterJsonObject
								.getString("name"));

						chapterDataList.add(chapterData);

						// The list is set again on every chapter, but it is the same list each
						// time; a textbook whose chapters array is empty never gets
						// setChapterDataList called.
						textbookData.setChapterDataList(chapterDataList);
					}

				}
				list.add(textbookData);

			}
		}
		appDataBaseClass.setData(list);
		return appDataBaseClass;
	}

	/**
	 * Parses a nested object of subjects, each holding a "textbooks" object with subjectName,
	 * subjectId and one entry per textbook, each of those holding a "chapters" object. JSON errors
	 * outside a single chapter stop the parse and return whatever subjects had been stored so far.
	 */
	public static AppData parseUtilForAskandAnswerSubjects(String response) {
		AppData appDataBaseClass = new AppData();
		List<SubjectData> list = new ArrayList<SubjectData>();
		try {

			JSONObject jsonObject = new JSONObject(response);

			Iterator<String> subjectIterator = jsonObject.keys();
			while (subjectIterator.hasNext()) {

				SubjectData subjectData = new SubjectData();
				List<TextbookData> textbookDatas = new ArrayList<TextbookData>();

				JSONObject subjectJsonObject = jsonObject
						.getJSONObject(subjectIterator.next());

				// The subject name and id are read from inside the textbooks object, not from the
				// subject object itself.
				JSONObject textbooksJsonObject = subjectJsonObject
						.getJSONObject("textbooks");

				subjectData.setName(textbooksJsonObject
						.getString("subjectName"));
				subjectData.setSubjectId(textbooksJsonObject
						.getInt("subjectId"));

				Iterator<String> iterator = textbooksJsonObject.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();

					// every other key of the subject object is a textbook
					if (key.equals("subjectId")
							|| key.equals("subjectName")) {
						continue;
					}

					MLog.e(TAG, "key" + key);

					List<ChapterData> chapterDataList = new ArrayList<ChapterData>();

					TextbookData textbookData = new TextbookData();

					JSONObject textBookJson = textbooksJsonObject.getJSONObject(key);
					// Textbooks whose hideInFeature is non-zero are skipped; a textbook without
					// that key throws JSONException, which ends the whole parse.
					if(textBookJson.getInt("hideInFeature") != 0){
						continue;
					}
					MLog.e(TAG, "textBookJson" + textBookJson);

					textbookData.setName(textBookJson
							.getString("textbookName"));
					textbookData
					.setTextbookId(textBookJson
							.getInt("textbookId"));
					JSONObject chaptersJson = textBookJson.getJSONObject("chapters");

					Iterator<String> chapterIterator = chaptersJson.keys();

					while (chapterIterator.hasNext()) {
						String chapterkey = chapterIterator.next();

						// A malformed chapter is printed and skipped, and its siblings and
						// textbook are kept; a missing chapterId gives 0 and does not count as
						// malformed.
						try {
							ChapterData chapterData = new ChapterData();
							JSONObject chapterJson = chaptersJson
									.getJSONObject(chapterkey);

							chapterData.setChapterId(chapterJson
									.optInt("chapterId"));

							MLog.e(
									TAG,
									"chapterJson.getString(JsonConstants.CHAPTER_NAME)"
											+ chapterJson
													.getString("chapterName"));
							chapterData
									.setChapterName(chapterJson
											.getString("chapterName"));
							chapterDataList.add(chapterData);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					textbookData.setChapterDataList(chapterDataList);
					textbookDatas.add(textbookData);

				}
				MLog.e(TAG,
						"textbookList" + textbookDatas.size());
				subjectData.setTextBookList(textbookDatas);

				list.add(subjectData);
				// The same list object is set after each subject, so the data is present as soon
				// as one subject has parsed; if the first subject fails, no data is set at all.
				appDataBaseClass.setData(list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return appDataBaseClass;
	}

	/**
	 * Sets the static isSearch flag and parses the response as an instant-search question list
	 * with an empty module status.
	 */
	private AppData parseAskAnswerSearchResponse(String response)
			throws JSONException {
		AppData appDataBaseClass = new AppData();
		CommonConstants.isSearch = true;

		return parseExpertAnswerResponse(response, CommonConstants.isSearch,
				true, "");
	}

	/**
	 * Sets the static isInstantSearch flag and parses the response as a JSON array of html/url
	 * pairs.
	 */
	private AppData parseAskAnswerInstantSearchResponse(String response)
			throws JSONException {
		AppData appDataBaseClass = new AppData();
		CommonConstants.isInstantSearch = true;

		return parseInstantSearchResponse(response,
				CommonConstants.isInstantSearch, true, "");
	}

	/**
	 * Returns an AskandAnswerInitData whose status and message report the outcome; it never
	 * returns null.
	 */
	private AppData parseAddUSerAnswerResponse(String response) {
		AskandAnswerInitData appDataBaseClass = new AskandAnswerInitData();
		// The literal text "null" is treated the same as a missing or empty response.
		if (response != null && !response.equalsIgnoreCase("null")
				&& !response.isEmpty()) {
			try {
				JSONObject jsonObject = new JSONObject(response);
				// Any "error" key means failure, with its value as the message; any other JSON
				// object counts as success, whatever else it holds.
				if (jsonObject.has("error")) {

					appDataBaseClass.setMessage(jsonObject
							.optString("error"));
					appDataBaseClass.setStatus(false);
				} else {
					appDataBaseClass
							.setMessage("Thank You! Your answer has been submitted successfully");
					appDataBaseClass.setStatus(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				appDataBaseClass
						.setMessage("Sorry,there is a problem");
				appDataBaseClass.setStatus(false);
			}
		} else {
			appDataBaseClass
					.setMessage("Sorry! Something went wrong. Please try again later.");
			appDataBaseClass.setStatus(false);
		}

		return appDataBaseClass;
	}

	/**
	 * Returns null for a null, "null" or empty response; otherwise an AddAsnwerData that carries
	 * the raw response, the constructor's ids and question, a status and message, and possibly a
	 * parsed question list.
	 */
	private AppData parseAskQuestionResponse(String response)
			throws JSONException {

		AskandAnswerInitData appDataBaseClass = null;
		if (response != null && !response.equalsIgnoreCase("null")
				&& !response.isEmpty()) {

			AddAsnwerData addAsnwerData = new AddAsnwerData();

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

				JSONObject jsonObject = new JSONObject(response);
				// Three outcomes: an "error" key fails; a "Message" key succeeds with the server's
				// message and question id; anything else is parsed as a question list and succeeds
				// with a null message.
				if (jsonObject.has("error")) {

					addAsnwerData.setMessage(jsonObject
							.optString("error"));
					addAsnwerData.setStatus(false);
				} else if (jsonObject.has("Message")) {
					String message = jsonObject.getString("Message");
					// optInt gives 0 when questionId is absent, replacing the id passed to the
					// constructor.
					addAsnwerData.setQuestionId(jsonObject
							.optInt("questionId"));
					addAsnwerData.setMessage(message);

					addAsnwerData.setStatus(true);

					// The array order is curriculum, grade, textbook, subject, chapter, question
					// text. Example: ids 3, 8, 12, 5, 40 and question "x" give {"3", "8", "12",
					// "5", "40", "x"}.
					String[] array = { curriculumId + "", gradeId + "",
							textbookId + "", subjectId + "", chapterId + "",
							ques };

					addAsnwerData.setResponseArray(array);

				} else {
					// This branch sets the static isSearch flag to false, and only here is a
					// question list attached; the parse may still yield null if the object lacks a
					// questionList.
					CommonConstants.isSearch = false;
					appDataBaseClass = parseExpertAnswerResponse(response,
							CommonConstants.isSearch, false, "");
					addAsnwerData.setMessage(null);

					addAsnwerData.setStatus(true);

					String[] array = { curriculumId + "", gradeId + "",
							textbookId + "", subjectId + "", chapterId + "",
							ques };

					addAsnwerData.setResponseArray(array);
				}

			} catch (JSONException e) {
				addAsnwerData
						.setMessage("Sorry! Something went wrong. Please try again later.");
				addAsnwerData.setStatus(false);
			}
			// In the error and Message branches this stores null, since appDataBaseClass is
			// assigned only in the last branch.
			addAsnwerData.setAskandAnswerInitData(appDataBaseClass);

			return addAsnwerData;
		}
		return null;

	}

	/**
	 * Nothing is parsed here; the raw response is bundled with the message id, rating id, views,
	 * listener and position captured at construction, so the result refers to the item that made
	 * the request.
	 */
	private AppData parseLikeUnlikeResponse(String response)
			throws JSONException {

		LikeUnlikeData likeUnlikeData = new LikeUnlikeData();
		likeUnlikeData.setJsonResponse(response);
		likeUnlikeData.setMessageId(messageId);
		likeUnlikeData.setRatingId(ratingId);
		likeUnlikeData.setIsQuestion(isQuestion);
		likeUnlikeData.setLikedImageView(likedImageView);
		likeUnlikeData.setLikedTextView(likedTextView);
		likeUnlikeData.setInitListener(initListener);
		likeUnlikeData.setPosition(position);
		likeUnlikeData.setProgressView(progressView);
		likeUnlikeData.setUnLikedImageView(unlikedImageView);
		likeUnlikeData.setHelpfullTextView(helpfullTextView);
		likeUnlikeData.setLikeUnlikeView(likeUnlikeViewTag);

		return likeUnlikeData;
	}

	private AppData parseQuestionThreadResponse(String response)
			throws JSONException {
		AppData appDataBaseClass = new AskandAnswerInitData();
		if (response != null && !response.isEmpty()) {
			try {

				JSONObject jsonObject = new JSONObject(response);
				// A response that is not a JSON object is printed and falls through to the thread
				// parse below.
				if (jsonObject.has("error")) {
					appDataBaseClass.setErrorCode(0);
					appDataBaseClass.setErrorMessage(jsonObject
							.getString("error"));
					return appDataBaseClass;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Otherwise the result is the thread parse, which is null when the response is not a
			// JSON object. An empty response returns an empty AskandAnswerInitData.
			appDataBaseClass = parseExpertAnswerResponse(response);
		}

		return appDataBaseClass;
	}

	/**
	 * Parses a single question thread whose question fields, Answer object and allUserArr sit at
	 * the top level; any JSONException returns null.
	 */
	public static AskandAnswerInitData parseExpertAnswerResponse(String response) {
		JSONObject jsonObject = null;
		Gson gson = new Gson();
		AskandAnswerInitData askandAnswerInitData = new AskandAnswerInitData();
		try {
			jsonObject = new JSONObject(response);
			getAskAndAnswer_Question_Screen_List(jsonObject, gson,
					askandAnswerInitData);
			getAskAndAnswerUserList(jsonObject, gson, askandAnswerInitData);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return null;
		}
		return askandAnswerInitData;
	}

	private static void getAskAndAnswer_Question_Screen_List(
			JSONObject jsonObject, Gson gson,
			AskandAnswerInitData askandAnswerInitData) throws JSONException {
		ArrayList<String> likedList, FollowedByList;

		// Gson fills the question from the whole object, and the liked and followed lists are then
		// set from their JSON objects, which may leave them null.
		AskandAnswerExpertQuestionData askandAnswerExpertQuestionData = gson
				.fromJson(jsonObject.toString(),
						AskandAnswerExpertQuestionData.class);
		likedList = getLikedList(jsonObject);
		FollowedByList = getFollowUpByList(jsonObject);
		askandAnswerExpertQuestionData.setLikedList(likedList);
		askandAnswerExpertQuestionData.setFollowedByList(FollowedByList);
		JSONObject answerJsonObject = jsonObject
				.optJSONObject("Answer");

		// Each entry of the Answer object becomes one answer with its own liked and unliked lists,
		// its JSON key as an integer key, and the question's subjectName.
		if (answerJsonObject != null && answerJsonObject.length() > 0) {
			Iterator keys = answerJsonObject.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				JSONObject questionJsonObject = answerJsonObject
						.getJSONObject(key);
				AskandAnswerExpertAnswerData askandAnswerExpertAnswerData = new AskandAnswerExpertAnswerData();
				setAnswerObject(askandAnswerExpertAnswerData, questionJsonObject);
				ArrayList<String> answerLikedList, unLikedList;
				answerLikedList = getLikedList(questionJsonObject);
				unLikedList = getUnlikedList(questionJsonObject);
				askandAnswerExpertAnswerData.setLikedList(answerLikedList);
				askandAnswerExpertAnswerData.setUnLikedList(unLikedList);

				// expertSeal is set again with optString, so it falls back to "" rather than
				// staying as the value setAnswerObject read.
				askandAnswerExpertAnswerData.setExpertSeal(questionJsonObject.optString("expertSeal"));
				// A non-numeric answer key throws NumberFormatException, which the JSONException
				// catch in the caller does not handle.
				askandAnswerExpertAnswerData.setKey(Integer.parseInt(key));
				askandAnswerExpertAnswerData.setSubjectName(jsonObject.optString("subjectName"));
				askandAnswerExpertQuestionData
						.addAnswersList(askandAnswerExpertAnswerData);
			}

			ArrayList<AskandAnswerExpertAnswerData> tempArrayList = new ArrayList<AskandAnswerExpertAnswerData>();
			ArrayList<AskandAnswerExpertAnswerData> arrayList;

			arrayList = askandAnswerExpertQuestionData.getAnswersList();

			// most up-voted answers first
			Collections.sort(arrayList,
					new Comparator<AskandAnswerExpertAnswerData>() {

				@Override
				public int compare(AskandAnswerExpertAnswerData lhs,
						AskandAnswerExpertAnswerData rhs) {
					// Example: noOfUp values "2", "7", "4" sort to 7, 4, 2. Each noOfUp must be an
					// integer string, or Integer.parseInt throws NumberFormatException out of the
					// sort.
					return Integer.parseInt(rhs.getNoOfUp())
							- Integer.parseInt(lhs.getNoOfUp());
				}
			});
			askandAnswerExpertQuestionData.setAnswersList(arrayList);

		}

		askandAnswerInitData
				.setAskandAnswerExpertQuestionData(askandAnswerExpertQuestionData);

	}

	/**
	 * Collects the values, not the keys, of the "likedBy" object. Example: {"0":"15","1":"22"}
	 * gives ["15", "22"]. It returns null rather than an empty list when the object is absent or
	 * empty.
	 */
	public static ArrayList<String> getLikedList(JSONObject questionJsonObject) {
		JSONObject likedByObject;
		Iterator keys;
		likedByObject = questionJsonObject
				.optJSONObject("likedBy");
		if (likedByObject != null) {
			keys = likedByObject.keys();
			ArrayList<String> yesVoterList = new ArrayList<String>();

			while (keys.hasNext()) {
				String key = (String) keys.next();
				String usertId = likedByObject.optString(key);
				yesVoterList.add(usertId);

			}
			if (yesVoterList.size() > 0) {
				return yesVoterList;
			}

		}
		return null;

	}

	/**
	 * Same as getLikedList, but reads the "unLikedBy" object; it also returns null for an absent
	 * or empty object.
	 */
	public static ArrayList<String> getUnlikedList(JSONObject questionJsonObject) {
		JSONObject unLikedByObject;
		Iterator keys;
		unLikedByObject = questionJsonObject
				.optJSONObject("unLikedBy");
		if (unLikedByObject != null) {
			keys = unLikedByObject.keys();
			ArrayList<String> NoVoterList = new ArrayList<String>();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				String usertId = unLikedByObject.optString(key);
				NoVoterList.add(usertId);
			}
			if (NoVoterList.size() > 0) {
				return NoVoterList;
			}
		}
		return null;

	}

	/**
	 * Same as getLikedList, but reads the "followUpBy" object; it also returns null for an absent
	 * or empty object.
	 */
	public static ArrayList<String> getFollowUpByList(JSONObject questionJsonObject) {
		JSONObject followUpBy;
		Iterator keys;
		followUpBy = questionJsonObject
				.optJSONObject("followUpBy");
		if (followUpBy != null) {
			keys = followUpBy.keys();
			ArrayList<String> FollowUpList = new ArrayList<String>();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				String usertId = followUpBy.optString(key);
				FollowUpList.add(usertId);

			}
			if (FollowUpList.size() > 0) {
				return FollowUpList;
			}
		}
		return null;
	}

	/**
	 * Nothing is parsed here; the raw response is returned with the position and isQuestion values
	 * supplied to the constructor.
	 */
	private AppData parseFlagQNAResponse(String response) throws JSONException {
		LikeUnlikeData likeUnlikeData = new LikeUnlikeData();
		likeUnlikeData.setJsonResponse(response);
		likeUnlikeData.setPosition(position);
		likeUnlikeData.setIsQuestion(isQuestion);

		return likeUnlikeData;
	}

	/**
	 * An "error" key sets error code 0 and its message; any other object gives an empty AppData.
	 * Input that is not a JSON object throws JSONException.
	 */
	private AppData parseFollowQuestionResponse(String response)
			throws JSONException {

		AppData appDataBaseClass = new AppData();
		JSONObject jsonObject = new JSONObject(response);
		if (jsonObject.has("error")) {
			appDataBaseClass.setErrorCode(0);
			appDataBaseClass.setErrorMessage(jsonObject.optString(
					"error", ""));
		}
		return appDataBaseClass;
	}

	/**
	 * Three outcomes: "error" gives error code 0 and a message, "success" gives the data
	 * "success", and anything else gives an empty LikeUnlikeData.
	 */
	private AppData parseExpertRatingDownReasonResponse(String response)
			throws JSONException {

		LikeUnlikeData likeUnlikeData = new LikeUnlikeData();
		JSONObject jsonObject = new JSONObject(response);
		if (jsonObject.has("error")) {
			likeUnlikeData.setErrorCode(0);
			likeUnlikeData.setErrorMessage(jsonObject.optString(
					"error", ""));
		} else if (jsonObject.has("success")) {
			likeUnlikeData.setData("success");
		}

		return likeUnlikeData;
	}

	private AppData parseAnaSubjectResponse(String response)
			throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		// A SubjectData serves as the container, and its data is the list of subjects; the list is
		// set only when status is 1 and "data" is present.
		AppData appDataBaseClass = new SubjectData();
		if (jsonObject.has("error")) {
			appDataBaseClass.setErrorCode(0);
			appDataBaseClass.setErrorMessage(jsonObject.optString(
					"error", ""));

		} else {
			List<SubjectData> subjectDatas = new ArrayList<SubjectData>();
			if (jsonObject.has("data")
					&& jsonObject.has("status")
					&& (jsonObject.optInt("status") == 1)) {

				JSONArray jsonArray = jsonObject
						.getJSONArray("data");

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject subjectJsonObject = jsonArray.getJSONObject(i);

					// optInt gives 0 for a missing or non-numeric id, and the string round-trip
					// through Integer.parseInt yields the same int.
					String subjectId = String.valueOf(subjectJsonObject
							.optInt("id"));
					String subjectName = subjectJsonObject
							.optString("name");

					SubjectData subjectData = new SubjectData();
					subjectData.setSubjectId(Integer.parseInt(subjectId));
					subjectData.setName(subjectName);
					subjectDatas.add(subjectData);

				}

				appDataBaseClass.setData(subjectDatas);
			}

		}
		return appDataBaseClass;
	}

	/**
	 * Returns a TextbookData whose data is a flat list of ChapterData, with textbooks marked by
	 * isTextBook; the list is set only when status is 1 and "data" is present.
	 */
	private AppData parseAnaTextbookChapterResponse(String response)
			throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		AppData appDataBaseClass = new TextbookData();
		if (jsonObject.has("error")) {
			appDataBaseClass.setErrorCode(0);
			appDataBaseClass.setErrorMessage(jsonObject.optString(
					"error", ""));

		} else {
			List<ChapterData> chapterDatas = new ArrayList<ChapterData>();
			if (jsonObject.has("data")
					&& jsonObject.has("status")
					&& (jsonObject.optInt("status") == 1)) {

				JSONArray jsonArray = jsonObject
						.getJSONArray("data");

				// each textbook entry is followed by its chapters in one flat list
				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject textbookJsonObject = jsonArray.getJSONObject(i);

					String textbookId = String.valueOf(textbookJsonObject
							.optInt("id"));
					String name = textbookJsonObject.optString("name");

					// Textbook rows reuse ChapterData, with the textbook id as both chapter id and
					// textbook id. Example: textbook 12 with chapters 40 and 41 gives rows (12,
					// textbook), (40, textbook 12), (41, textbook 12).
					ChapterData chapterData = new ChapterData();
					chapterData.setChapterId(Integer.parseInt(textbookId));
					chapterData.setChapterName(name);
					chapterData.setIsTextBook(true);
					chapterData.setChapterTextbookId(AppUtils.parseLong(
							textbookId, 0L));
					chapterDatas.add(chapterData);

					JSONArray chapterJsonArray = textbookJsonObject
							.getJSONArray("chapters");
					// The "chapters" array is required for every textbook; a textbook without one
					// throws JSONException and fails the whole response.
					for (int j = 0; j < chapterJsonArray.length(); j++) {
						JSONObject chapterJsonObject = chapterJsonArray
								.getJSONObject(j);
						String chapterId = String.valueOf(chapterJsonObject
								.optInt("id"));
						String chapterName = chapterJsonObject
								.optString("name");
						ChapterData data = new ChapterData();
						data.setIsTextBook(false);
						data.setChapterId(Integer.parseInt(chapterId));
						data.setChapterTextbookId(Integer.parseInt(textbookId));
						data.setChapterName(chapterName);
						chapterDatas.add(data);

					}
				}

				appDataBaseClass.setData(chapterDatas);
			}

		}
		return appDataBaseClass;
	}

	private AppData getRatingOption(String response) throws JSONException {
		AppData baseClass = new AppData();

		return baseClass;

	}

	/**
	 * On status 1, builds a question with its answer from data.Question and data.Answer; any other
	 * status returns an empty AppData. A missing "status" throws JSONException.
	 */
	private AppData parseAnswerInfo(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		JSONObject json = null;
		AppData appData = new AppData();

		if (jsonObject.getInt("status") == 1) {

			JSONObject dataJsonObj = jsonObject
					.optJSONObject("data");

			AskandAnswerExpertAnswerData askandAnswerExpertAnswerData = new AskandAnswerExpertAnswerData();

			JSONObject AnswerJsonObject = dataJsonObj.optJSONObject("Answer");

			if (AnswerJsonObject != null && AnswerJsonObject.length() > 0) {
				Iterator keys = AnswerJsonObject.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					// Each answer entry overwrites the same answer object, so with several entries
					// the fields of the last one in key order remain.
					json = AnswerJsonObject.getJSONObject(key);

					askandAnswerExpertAnswerData.setId(json
							.getString("id"));

					String htmlOrg = json.getString("html");
					askandAnswerExpertAnswerData.setHtmlOrg(htmlOrg);

					askandAnswerExpertAnswerData.setHtml(CommonUtils
							.removeMathTag(htmlOrg));

					askandAnswerExpertAnswerData.setExpertSeal(json
							.getString("expertSeal"));

					// isExpert is taken from data.expertId, not from the answer, and it is "" when
					// that key is absent.
					askandAnswerExpertAnswerData
							.setIsExpert(dataJsonObj
									.optString("expertId"));
				}
			}

			// The question's id, html and expertSeal are required; a missing one throws
			// JSONException. When there is no Answer object the question still gets an empty
			// answer object.
			JSONObject questionJsonObject = dataJsonObj
					.optJSONObject("Question");
			AskandAnswerExpertQuestionData askandAnswerExpertQuestionData = new AskandAnswerExpertQuestionData();

			askandAnswerExpertQuestionData
					.setAnswerData(askandAnswerExpertAnswerData);

			askandAnswerExpertQuestionData.setId(questionJsonObject
					.getString("id"));

			String htmlOrg = questionJsonObject.getString("html");
			askandAnswerExpertQuestionData.setHtmlOrg(htmlOrg);

			askandAnswerExpertQuestionData.setHtml(CommonUtils
					.removeMathTag(htmlOrg));

			askandAnswerExpertQuestionData.setExpertSeal(questionJsonObject
					.getString("expertSeal"));

			// optInt gives 0 for a missing userId, which is stored as the string "0"; lastAsked is
			// taken from the question's "created" value.
			askandAnswerExpertQuestionData.setUserId(String
					.valueOf(questionJsonObject
							.optInt("userId")));

			askandAnswerExpertQuestionData.setLastAsked(questionJsonObject
					.optString("created"));

			appData.setData(askandAnswerExpertQuestionData);
		}

		return appData;
	}

	/**
	 * On status 1 the data is the "data" object, or null if it is absent or not an object; any
	 * other status gives an empty AppData.
	 */
	private AppData parseExpertInfo(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		AppData appData = new AppData();
		if (jsonObject.getInt("status") == 1) {

			appData.setData(jsonObject.optJSONObject("data"));

		}
		return appData;

	}

	/**
	 * The data is set only when status is 1 and both data and data.ExpertInfo are objects;
	 * otherwise the AppData is empty.
	 */
	private AppData parseExpertDetail(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		AppData appData = new AppData();
		if (jsonObject.getInt("status") == 1) {
			JSONObject json = jsonObject.optJSONObject("data");
			if (json != null) {
				json = json.optJSONObject("ExpertInfo");
				if (json != null) {

					appData.setData(json);
				}
			}

		}
		return appData;
	}

	/**
	 * On status 1 with a "data" object, that object is re-serialized and parsed by
	 * parseUtilForAskandAnswerSubjects; otherwise this returns null.
	 */
	private AppData parseFilteredSubject(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		if (jsonObject.getInt("status") == 1) {

			JSONObject json = jsonObject.optJSONObject("data");
			if (json != null) {
				return parseUtilForAskandAnswerSubjects(json.toString());
			}

		}
		return null;
	} 

	/**
	 * Status 1 returns the raw response string as data; otherwise the error code (default 0) and
	 * message are copied when an "error" object exists, and an empty AppData is returned when it
	 * does not.
	 */
	private AppData parseNormalAsked(String response) throws JSONException {
		JSONObject jsonObject = new JSONObject(response);
		AppData appData = new AppData();

		int status = jsonObject.getInt("status");

		if (status == 1) {

			appData.setData(response);
		} else if (jsonObject.has("error")) {

			JSONObject errorJsonObj = jsonObject
					.getJSONObject("error");

			int code = errorJsonObj.optInt("code", 0);
			String message = errorJsonObj
					.optString("message");
			appData.setErrorCode(code);
			appData.setErrorMessage(message);
		}
		return appData;

	}

	/**
	 * Expects a JSON array of status events and returns one QuestionStatus per element, in array
	 * order; an element that is not an object throws ClassCastException.
	 */
	private AppData parseMyQuestionStatus(String response) throws JSONException {

		AppData appData = new AppData();

		JSONArray jsonArray = new JSONArray(response);
		List<QuestionStatus> list = new ArrayList<QuestionStatus>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			QuestionStatus questionStatus = new QuestionStatus();
			if (jsonObject
					.has("questionmode")) {
				questionStatus.setState(jsonObject
						.getString("questionmode"));
			}
			// datetime is in seconds. Example: 90 becomes 90000 ms since the epoch. Date and time
			// are formatted in the device's default time zone and locale, and an element missing a
			// key still adds an entry with that field unset.
			if (jsonObject.has("datetime")) {
				long time = jsonObject
						.getLong("datetime");
				// seconds to milliseconds
				time = time * 1000;
				Date date = new Date(time);

				SimpleDateFormat formatDate = new SimpleDateFormat("dd MMM");
				SimpleDateFormat formatTime = new SimpleDateFormat("hh:mm a");

				questionStatus.setDate(formatDate.format(date));
				questionStatus.setTime(formatTime.format(date));
			}

			list.add(questionStatus);
		}

		appData.setData(list);

		return appData;
	}

	/**
	 * Returns a readable duration from the asked_question event to the closed_question event, or
	 * "" when there is no positive gap.
	 */
	private AppData parseAllQuestionStatus(String response) throws JSONException {

		AppData appData = new AppData();

		JSONArray jsonArray = new JSONArray(response);

		long timeStart = 0;
		long timeEnd = 0;
		long timeDiff = 0;

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = (JSONObject) jsonArray.get(i);
			if (jsonObject
					.has("questionmode")) {

				String state = jsonObject
						.getString("questionmode");

				// Later events of the same kind overwrite earlier ones, so the last asked and last
				// closed timestamps in array order are used.
				if (state.equals("asked_question")) {
					long time = jsonObject
							.getLong("datetime");
					timeStart = time * 1000;
				} else if (state.equals("closed_question")) {
					long time = jsonObject
							.getLong("datetime");
					timeEnd = time * 1000;
				}
			}
		}

		// Example: asked at 100 s and closed at 460 s give 360000 ms. A missing close gives a
		// negative gap and so "".
		timeDiff = timeEnd - timeStart;

		if (timeDiff > 0) {
			appData.setData(CommonUtils.getTimeDiffInString(timeDiff));
		} else {
			appData.setData("");
		}

		return appData;
	}

	/**
	 * On status 1 the first element of the "data" array becomes a map with DOMAIN and PATH
	 * entries; any other status, or a missing status, gives an empty AppData.
	 */
	private AppData parseUploadImageResponse(String response)
			throws JSONException {

		AppData appData = new AppData();
		JSONObject jsonObject = new JSONObject(response);
		if (jsonObject.has("status")) {
			if (jsonObject.getInt("status") == 1) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// An empty data array makes getJSONObject(0) throw JSONException, and elements
				// after the first are ignored.
				JSONObject data = jsonArray.getJSONObject(0);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("DOMAIN", data.optString("domain"));
				map.put("PATH", data.optString("path"));
				appData.setData(map);
			}
		}
		return appData;
	}
}
