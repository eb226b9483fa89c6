/*
 * Builds and sends the requests of the Ask&Answer module: questions, answers, search, likes,
 * flags, ratings, subjects and chapters, and expert chat. Most methods fill a string map or a
 * query string from their arguments, a Bundle, an optional AnAFilterData, the application's
 * profile data or SharedPrefUtils. They then hand the result and the caller's tag to the inherited
 * postData, getData or uploadFiles. Several question-list calls come in twin form, one posting a
 * map and one appending the same pairs to a GET query string. The methods share no instance state
 * here, except that the one-argument askQuestionToExpert replays what the longer overload saved to
 * SharedPrefUtils, so that one must run first.
 */
package com.quavodor.modules.ana.model.manager;

import android.os.Bundle;
import android.text.TextUtils;

import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.MLog;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.model.data.AnAFilterData;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/*
 * Class to do the api calls for the Ask&Answer Module
 * */

public class AskAnswerManager extends Manager {

    /**
     * Hands the parser and the response listener to Manager, which the inherited request helpers
     * below are called through with each call's tag.
     */
    public AskAnswerManager(ApiParser apiParser, OnAPIResponseListener onApiResponseListener) {
        super(apiParser, onApiResponseListener);
    }

    public interface EXPERT_MODE {
        int TRAINEE_CHAT = 3;
        int QA = 4;
        int HOME_DEMO = 5;
        int DEFAULT = 1;
    }

    public AskAnswerManager() {
    }

    /**
     * Sent as anaSourceId by the GET and POST builders alike, so both request styles report the
     * same source.
     */
    public static final String ANA_SOURCE_ID = "2";

    /**
     * API call to post Ask&Answer QuestionList data
     *
     * @param tag             API call identifier
     * @param data            data bundle which contains list api params
     * @param anAFilterData   filter data object
     */

    public void AskandAnswerQuestionList(final String tag, Bundle data, AnAFilterData anAFilterData) {
        // Filter ids are added only when a filter object exists and reports itself applied, and a
        // zero id counts as no selection; for example subject 12 with chapter 0 sends subjectId=12
        // and no chapterId. The Bundle values are read with getString, so a key missing from data
        // puts a null value into the map.
        HashMap<String, String> params = new HashMap<>();
        if (anAFilterData != null && anAFilterData.isFilterApplied()) {
            if (anAFilterData.getSelectedSubjectId() != 0) {
                params.put("subjectId", String.valueOf(anAFilterData.getSelectedSubjectId()));
            }
            if (anAFilterData.getSelectedChapterId() != 0) {
                params.put("chapterId", String.valueOf(anAFilterData.getSelectedChapterId()));
            }
        }
        params.put("curriculumId", data.getString("curriculumId"));
        params.put("gradeId", data.getString("gradeId"));
        // These list flags are constant 1 on each call, so only the filter, curriculum, grade and
        // paging values change between calls.
        params.put("expertQuestionList", String.valueOf(1));
        params.put("userDetailFlag", String.valueOf(1));
        params.put("expertAnswerQuestionList", String.valueOf(1));
        params.put("pagingFlag", String.valueOf(1));
        params.put("offset", data.getString("offset"));
        params.put("limit", data.getString("limit"));
        params.put("anaSourceId", ANA_SOURCE_ID);//To record the source is Ask&Answer
        postData(CommonConstants.MN_ASKANDANSWER_QUESTION_ANSWERLIST, null, params, tag);
    }

    public void getAskandAnswerQuestionList(final String tag, Bundle data, AnAFilterData anAFilterData) {
        // GET twin of AskandAnswerQuestionList that sends the same pairs as a query string. Values
        // are appended as they are, without URL encoding, so the ids, offset and limit in data
        // must already be query-safe. A missing Bundle key turns into the literal text null
        // through string concatenation.
        StringBuilder stringBuilder = new StringBuilder();
        if (anAFilterData != null && anAFilterData.isFilterApplied()) {
            if (anAFilterData.getSelectedSubjectId() != 0) {
                // Each optional pair ends with its own "&" so that the fixed block below can
                // follow directly; the last pair, anaSourceId, carries none, so the query never
                // ends with a separator. With subject 12 and chapter 0 the query starts
                // "subjectId=12&curriculumId=".
                stringBuilder.append("subjectId" + "=" + anAFilterData.getSelectedSubjectId()).append("&");
            }
            if (anAFilterData.getSelectedChapterId() != 0) {
                stringBuilder.append("chapterId" + "=" + anAFilterData.getSelectedChapterId()).append("&");
            }
        }
        stringBuilder.append("curriculumId" + "=" + data.getString("curriculumId")).append("&")
                .append("gradeId" + "=" + data.getString("gradeId")).append("&")
                .append("expertQuestionList" + "=1").append("&")
                .append("userDetailFlag" + "=1").append("&")
                .append("expertAnswerQuestionList" + "=1").append("&")
                .append("pagingFlag" + "=1").append("&")
                .append("offset" + "=" + data.getString("offset")).append("&")
                .append("limit" + "=" + data.getString("limit")).append("&")
                .append("anaSourceId" + "=" + ANA_SOURCE_ID);

        // The whole query follows a single "?" placed after the list endpoint constant.
        getData(CommonConstants.MN_ASKANDANSWER_QUESTION_ANSWERLIST + "?" + stringBuilder.toString(), null, tag);
    }

    /**
     * API call to post Recommended Question list data
     *
     * @param tag
     * @param data
     * @param anAFilterData
     */
    public void AsknAnswerRecommendedList(final String tag, Bundle data, AnAFilterData anAFilterData) {
        // Filter ids go in first, and the subjectId and chapterId keys in data come after, so when
        // both are present HashMap.put keeps the Bundle value. Filter subject 12 with a Bundle
        // subjectId of "7" sends subjectId=7.
        HashMap<String, String> params = new HashMap<>();
        if (anAFilterData != null && anAFilterData.isFilterApplied()) {
            if (anAFilterData.getSelectedSubjectId() != 0) {
                params.put("subjectId", String.valueOf(anAFilterData.getSelectedSubjectId()));
            }
            if (anAFilterData.getSelectedChapterId() != 0) {
                params.put("chapterId", String.valueOf(anAFilterData.getSelectedChapterId()));
            }
        }
        // containsKey is true even for a key stored with a null value; String.valueOf then yields
        // the text null, which is sent as the id.
        if (data.containsKey("subjectId")) {
            params.put("subjectId", String.valueOf(data.getString("subjectId")));
        }
        if (data.containsKey("chapterId")) {
            params.put("chapterId", String.valueOf(data.getString("chapterId")));
        }
        // Unlike the other list builders, curriculum is sent as a fixed "0" and any curriculumId
        // in data is ignored.
        params.put("curriculumId", "0");
        params.put("gradeId", data.getString("gradeId"));
        params.put("recommendedQuestionList", String.valueOf(1));
        params.put("userDetailFlag", String.valueOf(1));
        params.put("pagingFlag", String.valueOf(1));
        params.put("offset", data.getString("offset"));
        params.put("limit", data.getString("limit"));
        params.put("userId", Utils.getUserId());
        params.put("anaSourceId", ANA_SOURCE_ID);//To record the source is Ask&Answer
        postData(CommonConstants.MN_ASKANDANSWER_QUESTION_ANSWERLIST, null, params, tag);
    }

    /**
     * API call to get Recommended Question list data
     *
     * @param tag
     * @param data
     * @param anAFilterData
     */
    public void AsknAnswerGetRecommendedList(final String tag, Bundle data, AnAFilterData anAFilterData) {
        // GET twin of AsknAnswerRecommendedList. Here the filter pairs and the Bundle pairs are
        // both appended, not replaced, so with a filter subject and a Bundle subjectId the query
        // carries subjectId twice: filter 12 and Bundle "7" give "subjectId=12&subjectId=7&".
        StringBuilder stringBuilder = new StringBuilder();
        if (anAFilterData != null && anAFilterData.isFilterApplied()) {
            if (anAFilterData.getSelectedSubjectId() != 0) {
                stringBuilder.append("subjectId" + "=" + anAFilterData.getSelectedSubjectId()).append("&");
            }
            if (anAFilterData.getSelectedChapterId() != 0) {
                stringBuilder.append("chapterId" + "=" + anAFilterData.getSelectedChapterId()).append("&");
            }
        }
        if (data.containsKey("subjectId")) {
            stringBuilder.append("subjectId" + "=" + data.getString("subjectId")).append("&");
        }
        if (data.containsKey("chapterId")) {
            stringBuilder.append("chapterId" + "=" + data.getString("chapterId")).append("&");
        }
        stringBuilder.append("curriculumId" + "=0").append("&")
                .append("gradeId" + "=" + data.getString("gradeId")).append("&")
                .append("recommendedQuestionList" + "=1").append("&")
                .append("userDetailFlag" + "=1").append("&")
                .append("pagingFlag" + "=1").append("&")
                .append("offset" + "=" + data.getString("offset")).append("&")
                .append("limit" + "=" + data.getString("limit")).append("&")
                .append("userId" + "=" + Utils.getUserId()).append("&")
                .append("anaSourceId" + "=" + ANA_SOURCE_ID);

        getData(CommonConstants.MN_ASKANDANSWER_QUESTION_ANSWERLIST + "?" + stringBuilder.toString(), null, tag);
    }

    public void postOpenQuestionList(final String tag, Bundle data, AnAFilterData anAFilterData) {
        // Same filter rule as the other list builders: ids are added only from an applied filter
        // and only when they are not zero.
        HashMap<String, String> params = new HashMap<>();
        if (anAFilterData != null && anAFilterData.isFilterApplied()) {
            if (anAFilterData.getSelectedSubjectId() != 0) {
                params.put("subjectId", String.valueOf(anAFilterData.getSelectedSubjectId()));
            }
            if (anAFilterData.getSelectedChapterId() != 0) {
                params.put("chapterId", String.valueOf(anAFilterData.getSelectedChapterId()));
            }
        }
        params.put("curriculumId", data.getString("curriculumId"));
        params.put("gradeId", data.getString("gradeId"));
        params.put("userDetailFlag", String.valueOf(1));
        // The total-questions and answerable-list parameter names come from CommonConstants here,
        // while the GET twin below writes its names as literals, so a change to one name must be
        // made in both places.
        params.put(CommonConstants.TOTAL_QUESTIONS, String.valueOf(1));
        params.put("pagingFlag", String.valueOf(1));
        params.put("offset", data.getString("offset"));
        params.put("limit", data.getString("limit"));
        params.put(CommonConstants.ANSWERABLE_QUESTION_LIST, String.valueOf(1));
        params.put("expertQuestionList", String.valueOf(1));
        params.put("anaSourceId", ANA_SOURCE_ID);//To record the source is Ask&Answer
        postData(CommonConstants.MN_ASKANDANSWER_QUESTION_ANSWERLIST, null, params, tag);
    }

    /**
     * API call to get Open Question data
     *
     * @param tag
     * @param data
     * @param anAFilterData
     */

    public void getOpenQuestionList(final String tag, Bundle data, AnAFilterData anAFilterData) {
        // GET twin of postOpenQuestionList, with the same filter handling and "&" joining as
        // getAskandAnswerQuestionList and no encoding of the Bundle values.
        StringBuilder stringBuilder = new StringBuilder();
        if (anAFilterData != null && anAFilterData.isFilterApplied()) {
            if (anAFilterData.getSelectedSubjectId() != 0) {
                stringBuilder.append("subjectId" + "=" + anAFilterData.getSelectedSubjectId()).append("&");
            }
            if (anAFilterData.getSelectedChapterId() != 0) {
                stringBuilder.append("chapterId" + "=" + anAFilterData.getSelectedChapterId()).append("&");
            }
        }
        stringBuilder.append("curriculumId" + "=" + data.getString("curriculumId")).append("&")
                .append("gradeId" + "=" + data.getString("gradeId")).append("&")
                .append("userDetailFlag" + "=1").append("&")
                .append("totalQuestions" + "=1").append("&")
                .append("pagingFlag" + "=1").append("&")
                .append("offset" + "=" + data.getString("offset")).append("&")
                .append("limit" + "=" + data.getString("limit")).append("&")
                .append("answerableQuestionList" + "=1").append("&")
                .append("expertQuestionList" + "=1").append("&")
                .append("anaSourceId" + "=" + ANA_SOURCE_ID);

        getData(CommonConstants.MN_ASKANDANSWER_QUESTION_ANSWERLIST + "?" + stringBuilder.toString(), null, tag);
    }

    /**
     * API call to  get Search keyword details
     *
     * @param tag
     * @param requestedOffset
     * @param requestedLimit
     * @param keyWord
     * @param mFileMap
     * @param source
     */

    public void searchAskAnswer(final String tag, final int requestedOffset
            , final int requestedLimit, String keyWord, HashMap<String, File> mFileMap, String source) {
        // Offset and limit are the caller's ints turned into text; a null keyWord goes through
        // String.valueOf and is sent as the text null.
        HashMap<String, String> params = new HashMap<>();
        params.put("userDetailFlag", String.valueOf(1));
        params.put("offset", String.valueOf(requestedOffset));
        params.put("limit", String.valueOf(requestedLimit));
        params.put(CommonConstants.KEYWORD, String.valueOf(keyWord));
        params.put("source", source);
        params.put("anaSourceId", ANA_SOURCE_ID);//To record the source is Ask&Answer
        // Multipart upload is chosen only when there is at least one file; a null or empty map
        // sends a plain post of the same params to the same search endpoint.
        if (mFileMap != null && mFileMap.size() > 0)
            uploadFiles(CommonConstants.MN_ASKANDANSWER_SEARCH_LIST, null, params, mFileMap, tag);
        else
            postData(CommonConstants.MN_ASKANDANSWER_SEARCH_LIST, null, params, tag);

        // The log line is written after the request has been handed off, whichever of the two
        // branches ran.
        MLog.d("ApiParser", "callSearchApiResponse");
    }

    public void searchAskAnswer(final String tag, final int requestedOffset
            , final int requestedLimit, String keyWord, String imageUrl, String source, boolean hasImage) {

        // Variant for an image that already has a URL: the picture is embedded in the html
        // parameter instead of being uploaded as a file.
        HashMap<String, String> params = new HashMap<>();
        params.put("userDetailFlag", String.valueOf(1));
        params.put("offset", String.valueOf(requestedOffset));
        params.put("limit", String.valueOf(requestedLimit));
        params.put(CommonConstants.KEYWORD, String.valueOf(keyWord));
        params.put("source", source);
        params.put("anaSourceId", ANA_SOURCE_ID); //To record the source is Ask&Answer
        // TextUtils.isEmpty is true for both null and "", and in either case html is the keyword
        // alone. With keyword "area" and URL "u", html becomes "area<br/><img src=\"u\"/>".
        if (TextUtils.isEmpty(imageUrl)) {
            params.put("html", String.valueOf(keyWord));
        } else {
            params.put("html", keyWord + "<br/><img src=\"" + imageUrl + "\"/>");
        }
        postData(CommonConstants.MN_ASKANDANSWER_SEARCH_LIST, null, params, tag);

        MLog.d("ApiParser", "callSearchApiResponse");
    }

    /**
     * API call to get Instant Search data
     *
     * @param tag
     * @param requestedOffset
     * @param requestedLimit
     * @param keyWord
     */
    public void instantSearchAskAnswer(final String tag, final int requestedOffset
            , final int requestedLimit, String keyWord) {

        MLog.d("ApiParser", "callSearchApiResponse");

        try {
            // The keyword is URL-encoded as UTF-8 before it goes into the query, and
            // truncationLength is fixed at 45; offset and limit are not part of this request.
            getData(CommonConstants.MN_ASKANDANSWER_INSTANT_SEARCH_LIST + "/?searchterm=" + URLEncoder.encode(keyWord, "UTF-8") + "&truncationLength=45", null, tag);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * common library for file uploading
     *
     * @param tag
     * @param token
     * @param filePath
     */
    public void uploadFile(final String tag, String token, String filePath) {

        // Builds a one-file upload. The file key "file[0]" is used in both fileParams and mimeMap,
        // so the MIME type set here pairs with that file.
        Map<String, String> postParams = new HashMap<>();
        Map<String, File> fileParams = new HashMap<>();
        Map<String, String> mimeMap = new HashMap<>();

        postParams.put("token", token);
        postParams.put("module", "ana");
        // new File only wraps the path; nothing here checks that the file exists or is readable
        // before the upload is started.
        fileParams.put("file[0]", new File(filePath));
        // The MIME type is always image/jpeg, whatever the file at filePath actually holds.
        mimeMap.put("file[0]", "image/jpeg");

        uploadFile(tag, postParams, fileParams, mimeMap);
    }

    /**
     * General form of the upload. Each key in mimeMap is expected to match a key in fileParams, as
     * the three-argument overload arranges.
     */
    public void uploadFile(final String tag, Map<String, String> postParams, Map<String, File> fileParams, Map<String, String> mimeMap) {
        // The upload endpoint is on the API domain setting (the fixed upload host could not be had).
        uploadFiles(CommonConstants.MN_DOMAIN_NAME + "/file/upload/", null, postParams, fileParams, tag, mimeMap);
    }


    /**
     * API call to post User Answer
     *
     * @param tag
     * @param questionId
     * @param htmlAnswer
     * @param imagesFileMap
     */
    public void addUserAnswer(final String tag, int questionId, String htmlAnswer, HashMap<String, File> imagesFileMap) {

        // The question id is turned into text by concatenation and sent next to the answer html
        // and the current user id.
        HashMap<String, String> params = new HashMap<>();
        params.put("questionId", "" + questionId);
        params.put("html", htmlAnswer);
        params.put("userId", Utils.getUserId());

        params.put("anaSourceId", ANA_SOURCE_ID);//    2- Ana

        // This overload always goes through uploadFiles, passing imagesFileMap as given, even when
        // it is empty or null; the imageUrl overload below is the plain-post path.
        uploadFiles(CommonConstants.MN_PUT_ANSWER, null, params, imagesFileMap, tag);
    }

    public void addUserAnswer(final String tag, int questionId, String htmlAnswer, String imageUrl) {

        HashMap<String, String> params = new HashMap<>();
        params.put("questionId", "" + questionId);

        // Same html rule as the URL-based search: an empty or null imageUrl sends the answer
        // alone, otherwise an img tag with the URL is appended after a line break.
        if (TextUtils.isEmpty(imageUrl)) {
            params.put("html", htmlAnswer);
        } else {
            params.put("html", htmlAnswer + "<br/><img src=\"" + imageUrl + "\"/>");
        }
        params.put("userId", Utils.getUserId());

        params.put("anaSourceId", ANA_SOURCE_ID);//    2- Ana

        postData(CommonConstants.MN_PUT_ANSWER, null, params, tag);
    }


    /**
     * API Call to Ask a Question
     *
     * @param tag            API call identifier
     * @param curriculumId   curriculum id
     * @param gradeId        grade id
     * @param textbookId     textbook id
     * @param questionId     question id
     * @param subjectId      subject id
     * @param chapterId      chapter id
     * @param htmlQuestion   question in html
     * @param isAlternateQue is question from alternate question list
     * @param comeFrom       referer
     * @param imagesFileMap  images map
     * @param flag           flag for ask question
     */
    public void askQuestion(final String tag, final int curriculumId, final int gradeId,
                            final int textbookId, final int questionId, final int subjectId,
                            final int chapterId, String htmlQuestion, boolean
                                    isAlternateQue, String comeFrom, HashMap<String, File> imagesFileMap
            , boolean flag) {

        // flag selects between two request shapes sent to the same ask endpoint. false sends the
        // full question with its curriculum, grade, subject, textbook and chapter ids, referer,
        // html and paid status as a multipart upload. true sends only the user id, plus the
        // question id for an alternate question, as a plain post.
        HashMap<String, String> params = new HashMap<>();
        if (!flag) {
            params.put("curriculumId", "" + curriculumId);
            params.put("gradeId", "" + gradeId);
            params.put("subjectId", "" + subjectId);
            params.put("textbookId", "" + textbookId);
            params.put("chapterId", "" + chapterId);
            // The question id is sent only for a question from the alternate list; otherwise
            // questionId is left out even when a value was passed.
            if (isAlternateQue)
                params.put("questionId", "" + questionId);
            params.put("referer", comeFrom);
            params.put("html", htmlQuestion);
            // getNewProfileData is dereferenced without a check, so the application profile must
            // be loaded before this call or a NullPointerException is thrown.
            params.put("userId", "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
            MLog.d("REASK-QUES  ", "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
            params.put("isPaidUser", "" + QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus());
            uploadFiles(CommonConstants.MN_ASK_QUESTION, null, params, imagesFileMap, tag);

        } else {
            if (isAlternateQue)
                params.put("questionId", "" + questionId);
            params.put("userId", "" + QuavodorApplication.getInstance().getNewProfileData().getUserId());
            postData(CommonConstants.MN_ASK_QUESTION, null, params, tag);
        }
    }

    /**
     * API call to get Question details with comments bases on QuestionId
     *
     * @param tag
     * @param questionId
     * @param navigatedFrom
     */
    public void getQuestionThread(final String tag, String questionId, String
            navigatedFrom) {

        // Fetches one question with its answers. Both detail flags are fixed at 1, and the
        // parameter name isQuesitonLike is sent spelled exactly as shown.
        HashMap<String, String> params = new HashMap<>();
        params.put("userDetailFlag", String.valueOf(1));
        params.put("isQuesitonLike", String.valueOf(1));
        params.put("questionId", questionId);
        params.put("anaSourceId", ANA_SOURCE_ID);//To record the source is Ask&Answer
        // Any non-empty navigatedFrom, whatever its value, marks the request with source SEARCH;
        // null or "" leaves source out.
        if (!TextUtils.isEmpty(navigatedFrom))
            params.put("source", "SEARCH");

        postData(CommonConstants.MN_ASKANDANSWER_ANSWERS_FOR_QUSTIONS, null, params, tag);
    }

    /**
     * API call to  update Folow/Like of the Question
     *
     * @param tag
     * @param messageId
     * @param ratingId
     * @param type
     */
    public void likeQuestion(final String tag, int messageId, int ratingId, String type) {
        // Question and answer likes use the same request; the difference travels only in type,
        // which is sent as isQuestion.
        likeQuestionAnswer(tag, messageId, ratingId, type);
    }

    /**
     * API call to  update Folow/Like of the Answer
     *
     * @param tag
     * @param messageId
     * @param ratingId
     * @param type
     */
    public void likeAnswer(final String tag, int messageId, int ratingId, String type) {
        likeQuestionAnswer(tag, messageId, ratingId, type);
    }

    /**
     * common API call to  update Folow/Like
     *
     * @param tag
     * @param messageId
     * @param ratingId
     * @param type
     */

    public void likeQuestionAnswer(final String tag, int messageId, int ratingId, String type) {

        // messageId and ratingId are sent as decimal text under messageId and rating, together
        // with the current user id.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", Utils.getUserId());
        params.put("messageId", String.valueOf(messageId));
        params.put("rating", String.valueOf(ratingId));
        params.put("isQuestion", type);
        postData(CommonConstants.MN_ASK_LIKE, null, params, tag);
    }

    /**
     * API call to do the flage marking of the question or Answer
     *
     * @param tag         API call identifier
     * @param questionId
     * @param mReasonId
     * @param mReasonName
     * @param type
     */
    public void flagQuestionAnswer(final String tag, String questionId, int mReasonId, String mReasonName, String type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("questionId", questionId);
        params.put("userId", Utils.getUserId());
        params.put("isQuestion", type);
        params.put("inappropriateId", String.valueOf(mReasonId));
        // Free text is attached only for reason id 3; for any other id the otherSpecifyText key is
        // left out entirely.
        if (mReasonId == 3) {
            params.put("otherSpecifyText", String.valueOf(mReasonName));
        }
        postData(CommonConstants.MN_ASKANDANSWER_FLAG_MARKED, null, params, tag);
    }

    /**
     * API call to do the post reason for expert rating down
     *
     * @param tag
     * @param answerId
     * @param mReasonId
     * @param mReasonName
     */
    public void expertRatingDownReason(final String tag, String answerId
            , int mReasonId, String mReasonName) {

        // Reports why an expert's answer was rated down, keyed by answer id and the current user.
        HashMap<String, String> params = new HashMap<>();
        params.put("answerId", answerId);
        params.put("userId", Utils.getUserId());
        params.put("inappropriateId", String.valueOf(mReasonId));
        // Here reason id 9 carries the free text, and any other id sends otherSpecifyText as an
        // empty string, so the key is always present, unlike in flagQuestionAnswer.
        if (mReasonId == 9) {
            params.put("otherSpecifyText", String.valueOf(mReasonName));
        } else {
            params.put("otherSpecifyText", "");
        }

        postData(CommonConstants.MN_ASKANDANSWER_EXPERT_RATING_DOWN, null, params, tag);
    }

    /**
     * API call to get My Questions or My Answers data
     *
     * @param tag  API call identifier
     * @param data data bundle with offset, limit and questionStatus
     */
    public void muQuestionAnswerData(final String tag, Bundle data) {

        HashMap<String, String> params = new HashMap<>();
        params.put("userDetailFlag", String.valueOf(1));
        params.put(CommonConstants.TOTAL_QUESTIONS, String.valueOf(1));
        params.put("pagingFlag", String.valueOf(1));
        params.put("offset", data.getString("offset"));
        params.put("limit", data.getString("limit"));
        // The Bundle's questionStatus value is used as a parameter name, not a value: if it holds
        // "X" the request carries X=1. A missing questionStatus gives a null key, which HashMap
        // accepts.
        params.put(data.getString("questionStatus"), String.valueOf(1));
        params.put("userId", Utils.getUserId());
        params.put("anaSourceId", ANA_SOURCE_ID);//To record the source is Ask&Answer
        postData(CommonConstants.MN_ASKANDANSWER_QUESTION_ANSWERLIST, null, params, tag);
    }

    /**
     * API call to get My Batches question and Answer data
     *
     * @param tag
     * @param data
     * @param anAFilterData
     */
    public void myBatchQuestionAnswerData(final String tag, Bundle data, AnAFilterData anAFilterData) {
        Map<String, String> params = new HashMap<>();
        // With an applied filter its non-zero ids are used; without one, subjectId falls back to
        // the Bundle value, which is null when data has no such key.
        if (anAFilterData != null && anAFilterData.isFilterApplied()) {
            if (anAFilterData.getSelectedSubjectId() != 0) {
                params.put("subjectId", "" + anAFilterData.getSelectedSubjectId());
            }
            if (anAFilterData.getSelectedChapterId() != 0) {
                params.put("chapterId", "" + anAFilterData.getSelectedChapterId());
            }
        } else {
            params.put("subjectId", data.getString("subjectId"));
        }

        params.put("userDetailFlag", String.valueOf(1));
        params.put(CommonConstants.ANSWERABLE_QUESTION_LIST, String.valueOf(1));
        params.put("expertQuestionList", String.valueOf(1));
        // featureType is a fixed "5" for this list, and the topic id is read from data and sent
        // under the same CommonConstants.TOPIC_ID key.
        params.put("featureType", "5");
        params.put("offset", data.getString("offset"));
        params.put("limit", data.getString("limit"));
        params.put(CommonConstants.TOPIC_ID, data.getString(CommonConstants.TOPIC_ID));
        params.put("anaSourceId", ANA_SOURCE_ID);//To record the source is Ask&Answer
        postData(CommonConstants.MN_ASKANDANSWER_QUESTION_ANSWERLIST, null, params, tag);
    }

    /**
     * API call ana get Subjects
     *
     * @param tag
     */
    public void getAnaSubjects(String tag) {
        // Asks for the subject list of the profile's own board and grade; the overload below takes
        // the grade from its argument instead.
        HashMap<String, String> params = new HashMap<>();
        params.put("resource", "subjects");
        params.put("curriculumId", "" + QuavodorApplication.getInstance().getNewProfileData().getBoardId());
        params.put("gradeId", "" + QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        postData(CommonConstants.MN_ANA_SUBJECTS, null, params, tag);
    }

    /**
     * API call to get ANA filter Subjects
     *
     * @param tag
     * @param gradId
     */
    public void getAnaSubjects(String tag, int gradId) {
        // The board still comes from the profile, so only the grade can differ from the logged-in
        // user's.
        HashMap<String, String> params = new HashMap<>();
        params.put("resource", "subjects");
        params.put("curriculumId", "" + QuavodorApplication.getInstance().getNewProfileData().getBoardId());
        params.put("gradeId", "" + gradId);
        postData(CommonConstants.MN_ANA_SUBJECTS, null, params, tag);
    }

    /**
     * API call to get Chapters
     *
     * @param tag
     * @param subjectId
     */
    public void getAnaChapters(String tag, int subjectId) {
        // Same endpoint as the subject calls; the resource value textbooksWithChapters together
        // with the subject id chooses the chapter data.
        HashMap<String, String> params = new HashMap<>();
        params.put("resource", "textbooksWithChapters");
        params.put("curriculumId", "" + QuavodorApplication.getInstance().getNewProfileData().getBoardId());
        params.put("gradeId", "" + QuavodorApplication.getInstance().getNewProfileData().getGradeId());
        params.put("subjectId", "" + subjectId);
        postData(CommonConstants.MN_ANA_SUBJECTS, null, params, tag);
    }

    /**
     * API call to get Subject chapter details
     * @param tag
     * @param subjectId
     * @param gradId
     */

    public void getAnaChapters(String tag, int subjectId, int gradId) {
        // Chapter lookup for a given grade; the board is still taken from the profile data.
        HashMap<String, String> params = new HashMap<>();
        params.put("resource", "textbooksWithChapters");
        params.put("curriculumId", "" + QuavodorApplication.getInstance().getNewProfileData().getBoardId());
        params.put("gradeId", "" + gradId);
        params.put("subjectId", "" + subjectId);
        postData(CommonConstants.MN_ANA_SUBJECTS, null, params, tag);

    }

    /**
     * API call to post Question to Add
     *
     * @param tag
     * @param question
     * @param imageFileMap
     * @param mCurrSelectedBoardId
     * @param mCurrSelectedGradeId
     * @param mCurrSelectedSubjectId
     * @param mCurrSelectedTextbookId
     * @param chapterId
     * @param comeFrom
     */
    public void askQuestionToExpert(final String tag, String question, HashMap<String, File> imageFileMap, int mCurrSelectedBoardId, int mCurrSelectedGradeId, int mCurrSelectedSubjectId, int mCurrSelectedTextbookId, int chapterId, String comeFrom) {

        // The profile may be null here. It is checked before isPaidUser and mobile are read, and
        // both keys are omitted when it is null. The user id comes from getLoggedInUserId instead.
        NewProfileData userProfileData = QuavodorApplication.getInstance().getNewProfileData();
        HashMap<String, String> params = new HashMap<>();
        params.put("html", question);
        params.put("curriculumId", "" + mCurrSelectedBoardId);
        params.put("gradeId", "" + mCurrSelectedGradeId);
        params.put("subjectId", "" + mCurrSelectedSubjectId);
        params.put("textbookId", "" + mCurrSelectedTextbookId);
        params.put("chapterId", "" + chapterId);
        // The notification mode and the connectExpert source key are fixed parts of an expert
        // question and are not taken from the arguments.
        params.put("notificationUser", "" + SharedPrefUtils.getChatQuestionNotificationMode());
        params.put("sourceKey", "connectExpert");
        params.put("referer", comeFrom);
        params.put("userId", "" + QuavodorApplication.getInstance().getLoggedInUserId());
        if (userProfileData != null) {
            params.put("isPaidUser", "" + userProfileData.getSubscriptionStatus());
            params.put("mobile", "" + userProfileData.getMobile10());
        }
        // The question details are written to SharedPrefUtils before the upload starts, so that
        // the one-argument overload can send the question again later.
        SharedPrefUtils.savePostParamsQuestionInfo(question, mCurrSelectedBoardId, mCurrSelectedGradeId, mCurrSelectedSubjectId, mCurrSelectedTextbookId, chapterId, comeFrom);
        uploadFiles(CommonConstants.MN_ASK_QUESTION, null, params, imageFileMap, tag);

    }

    public void askQuestionToExpert(final String tag) {
        // Replays a stored question: the post params come from SharedPrefUtils, and the image map
        // is read from the entry named "image[0]". It sends whatever was last stored, so an
        // earlier save is a precondition.
        Map<String, String> params = SharedPrefUtils.getPostParamsHashMap();
        HashMap<String, File> imageFilMap = SharedPrefUtils.getHashMap("image[0]");
        uploadFiles(CommonConstants.MN_ASK_QUESTION, null, params, imageFilMap, tag);

    }

    public void getChatQuestionList(final String tag, final int offset, final int limit, int open, int close) {

        // open and close are sent as given under answerableQuestionList and expertQuestionList;
        // the remaining values fix the list to the user's own questions of qType 1, with paging
        // and totals switched on.
        HashMap<String, String> params = new HashMap<>();
        params.put("answerableQuestionList", "" + open);
        params.put("expertQuestionList", "" + close);
        params.put("myAnswer", "0");
        params.put("myQuestion", "1");
        params.put("userId", "" + QuavodorApplication.getInstance().getLoggedInUserId());
        params.put("offset", "" + offset);
        params.put("limit", "" + limit);
        params.put("qType", "1");
        params.put("userDetailFlag", "1");
        params.put("pagingFlag", "1");
        params.put("totalQuestions", "1");
        postData(CommonConstants.MN_GET_CHAT_QUESTIONLIST, null, params, tag);
    }

    public void getQuestionRatingOptions(final String tag) {
        Map<String, String> params = new HashMap<>();
        // The rating type is fixed at "2", so this returns only the options for that type.
        params.put("ratingType", "2");
        postData(CommonConstants.GET_RATING, null, params, tag);
    }

    public void putRating(final String tag, String answerId, String rating, String comment) {
        // Each value is joined to "" before it is put in, so a null answerId, rating or comment is
        // sent as the text null.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", "" + Utils.getUserId());
        params.put("answerId", "" + answerId);
        params.put("rating", "" + rating);
        params.put("comment", "" + comment);
        postData(CommonConstants.PUT_RATING, null, params, tag);
    }

    public void putChat(final String tag, String questionId, String text, HashMap<String, File> imagesFileMap) {
        // Sends one chat message as a user's answer. chatAnswer is 1 and isUserExpert is 0, and
        // the question id goes both into the URL path and into the params.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", Utils.getUserId());
        params.put("questionId", questionId);
        params.put("html", text);
        params.put("chatAnswer", "1");
        params.put("isUserExpert", "0");
        // Multipart is used only when at least one image is attached; otherwise the same URL gets
        // a plain post.
        if (imagesFileMap != null && imagesFileMap.size() > 0) {
            uploadFiles(CommonConstants.MN_DOMAIN_NAME + "/expertapi/v1/question/" + questionId + "/_putAnswer", null, params, imagesFileMap, tag);

        } else {
            postData(CommonConstants.MN_DOMAIN_NAME + "/expertapi/v1/question/" + questionId + "/_putAnswer", null, params, tag);

        }
    }

    public void endChat(final String tag, String questionId, String chatUserId) {
        // Closes a chat from the user side, so isExpert is fixed at "0" and the other party is
        // named by chatUserId.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", Utils.getUserId());
        params.put("questionId", questionId);
        params.put("chatUserId", chatUserId);
        params.put("isExpert", "0");
        postData(CommonConstants.END_CHAT, null, params, tag);
    }

    public String getAnswerInfo(final String tag, String questionId, String expertSeal) {

        // The question id and expertSeal are placed in the URL without encoding. The same string
        // is passed to getData and returned, so the caller has the exact URL that was requested.
        String URL = CommonConstants.MN_DOMAIN_NAME + "/expertapi/v1/question/" + questionId + "/_answers?expertSeal=" + expertSeal;
        getData(URL, null, tag);
        return URL;
    }

    public void sendQuestionNotification(final String tag, int questionId) {
        // Sends a notification request for a question, with the same notification mode from
        // SharedPrefUtils that askQuestionToExpert sends.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", Utils.getUserId());
        params.put("questionId", "" + questionId);
        params.put("notificationUser", "" + SharedPrefUtils.getChatQuestionNotificationMode());
        postData(CommonConstants.SEND_NOTIFICATION, null, params, tag);
    }

    public void chatToNormalQuestion(final String tag, int questionId) {
        HashMap<String, String> params = new HashMap<>();
        // Only the question id is sent; the user is not identified in these params.
        params.put("questionId", "" + questionId);
        postData(CommonConstants.MN_DOMAIN_NAME + "/expertapi/v1/movechattonormalquestion", null, params, tag);
    }

    public void getConfig(final String tag) {

        // Plain GET of the expert configuration on the API domain, with no parameters.
        getData(CommonConstants.MN_DOMAIN_NAME + "/expertapi/v1/mnexpertconfig", null, tag);
    }

    public void getExpertDetail(final String tag, String userId) {
        // The userId is placed in the URL path as given, without encoding.
        getData(CommonConstants.MN_DOMAIN_NAME + "/expertapi/v1/expert/" + userId + "/_detail", null, tag);
    }

    public void getLeftTime(final String tag, String questionId) {
        // Same request as getAnswerInfo with expertSeal fixed at 0, but the URL is not returned.
        getData(CommonConstants.MN_DOMAIN_NAME + "/expertapi/v1/question/" + questionId + "/_answers?expertSeal=0", null, tag);
    }

    public void followQuestion(final String tag, int questionId, String ratingId) {
    }

    public void getFilteredSubjects(final String tag, String boardId, String gradeId) {
        // debug is 1 or 0 according to the application's debugging status, and is sent together
        // with the user id, board and grade.
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", Utils.getUserId());
        params.put("curriculumId", "" + boardId);
        params.put("gradeId", "" + gradeId);
        params.put("debug", QuavodorApplication.getInstance().getDebuggingStatus() ? "1" : "0");
        postData(CommonConstants.MN_DOMAIN_NAME + "/expertapi/v1/getsubjecttextbookchapters", null, params, tag);
    }

    /**
     * The parameter order here is questionId first and tag second, the reverse of the other
     * methods. The id is appended straight after the MN_MY_QUESTION_STATUS constant with no
     * separator added.
     */
    public void getQuestionStatus(String questionId, final String tag) {
        getData(CommonConstants.MN_MY_QUESTION_STATUS + questionId, null, tag);

    }
}
