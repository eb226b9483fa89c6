/*
 * Turns JSON responses for the school talk requests into AppData, choosing the parsing by request
 * tag. The two listing tags produce a SchoolTalkCommentListData holding question records with
 * their answers and, when present, a map of user details. The reply and offensive-report tags wrap
 * the raw response string, and unknown tags yield null.
 */
package com.quavodor.modules.school_talk.model.parser;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.school_talk.model.data.SchoolTalkCommentListData;
import com.quavodor.modules.school_talk.model.data.SchoolTalkQuestionData;
import com.quavodor.modules.school_talk.model.data.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SchoolTalkParser implements ApiParser {

    private String TAG = this.getClass().getName();

    @Override
    public AppData parseApiResponse(String requestScope, String response,
                                    String requestTag) throws JSONException {

        AppData data = null;
        // The switch uses requestTag and ignores requestScope; a null tag throws
        // NullPointerException.
        switch (requestTag) {


            case "GET_SCHOOL_TALK":

                // The tag is passed on as the scope so parseSchoolTalk can tell the list response
                // from the single-thread response.
                return parseSchoolTalk(requestTag, response);
            case "GET_SCHOOL_TALK_COMMENT_LIST":

                return parseSchoolTalk(requestTag, response);
            case "POST_COMMENT_REPLY":

                // The response text is stored as it is, with no JSON parsing.
                data = new AppData();
                data.setData(response);
                return data;

            case "MARK_POST_OFFENSIVE":
                data = new AppData();
                data.setData(response);
                return data;

            case "CREATE_POST":

                return parseCreatePostResponse(response);

            default:
                return null;
        }
    }

    private AppData parseCreatePostResponse(String response) throws JSONException {
        AppData data = new AppData();

        JSONObject createPostObj = new JSONObject(response);
        // Checking has first avoids a JSONException for a missing "created" key.
        if (createPostObj.has("created") && createPostObj.getBoolean("created")) {
            if (createPostObj.has("post")) {
                JSONObject postObj = createPostObj.optJSONObject("post");
            }
        }

        return data;
    }


    /**
     * Both scopes share the user parsing below; they differ only in where the questions come from.
     */
    private AppData parseSchoolTalk(String requestScope, String response) throws JSONException {
        AppData data = new AppData();

        SchoolTalkCommentListData schoolTalkCommentListData = new SchoolTalkCommentListData();

        JSONObject questionObj = new JSONObject(response);

        if (requestScope.equals("GET_SCHOOL_TALK")) {
            // A missing "questionList" gives an empty string, which the JSONArray constructor
            // rejects with a JSONException.
            JSONArray quesJSonArry = new JSONArray(questionObj.optString("questionList"));
            List<SchoolTalkQuestionData> quesList = parseQuestionData(quesJSonArry);
            schoolTalkCommentListData.setQuestionList(quesList);


        } else if (requestScope.equals("GET_SCHOOL_TALK_COMMENT_LIST")) {

            // For the comment list, the root object is itself the one question and becomes a
            // one-element list.
            SchoolTalkQuestionData schoolTalkQuestionData = parseQuestionData(questionObj);
            List<SchoolTalkQuestionData> quesList = new ArrayList<>();
            quesList.add(schoolTalkQuestionData);
            schoolTalkCommentListData.setQuestionList(quesList);
        }


        if (questionObj.has("allUserArr")) {
            // The tokener checks the value's type first, because the field can be something other
            // than an object, for example an array.
            Object nextValue = new JSONTokener(questionObj.optString("allUserArr")).nextValue();

            if (nextValue instanceof JSONObject) {
                JSONObject usersJsonObject = new JSONObject(questionObj.optString("allUserArr"));
                // Only a non-empty object is parsed, so the user map stays unset otherwise.
                if (usersJsonObject.length() > 0) {
                    schoolTalkCommentListData.setUserData(parseUserData(usersJsonObject));
                }
            }
        }


        data.setData(schoolTalkCommentListData);
        return data;
    }


    private List<SchoolTalkQuestionData> parseQuestionData(JSONArray jsonArray) throws JSONException {
        List<SchoolTalkQuestionData> quesDataList = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject questionObj = jsonArray.getJSONObject(i);
            // Calls the single-object overload for each array element, keeping the order of the
            // array.
            quesDataList.add(parseQuestionData(questionObj));
        }

        return quesDataList;
    }



    private SchoolTalkQuestionData parseQuestionData(JSONObject questionObj) throws JSONException {
        SchoolTalkQuestionData schoolTalkQuestionData = new SchoolTalkQuestionData();

        // The opt getters return 0 or an empty string for missing keys, so absent fields never
        // throw.
        schoolTalkQuestionData.setId(questionObj.optInt("id"));
        schoolTalkQuestionData.setUserId(questionObj.optInt("userId"));
        schoolTalkQuestionData.setSchoolId(questionObj.optInt("schoolId"));
        schoolTalkQuestionData.setGradeid(questionObj.optInt("gradeId"));
        schoolTalkQuestionData.setNoOfLikes(questionObj.optInt("noOfLikes"));
        schoolTalkQuestionData.setNoOfAnswers(questionObj.optInt("noOfAnswers"));
        schoolTalkQuestionData.setLikedByCount(questionObj.optInt("likedBy"));
        schoolTalkQuestionData.setNoOfInAppAttempt(questionObj.optString("noOfInappAttempt"));
        schoolTalkQuestionData.setHtml(questionObj.optString("html"));
        schoolTalkQuestionData.setLastAsked(questionObj.optString("lastAsked"));

        schoolTalkQuestionData.setLastAskedTimeInWords(questionObj.optString("lastAskedTimeInWords"));



        if (questionObj.has("Answer")) {
            List<SchoolTalkQuestionData> answerList = new ArrayList<>();


              // Answers are re-parsed from their string form; an "Answer" value that is not a JSON
              // array throws JSONException.
              JSONArray ansJSonArry = new JSONArray(questionObj.optString("Answer"));

              for (int i=0;i<ansJSonArry.length();i++){
                  JSONObject commentObject=ansJSonArry.getJSONObject(i);

                  // Answers get the same fields as questions but no nested answer list of their
                  // own.
                  SchoolTalkQuestionData schoolTalkAnswerData = new SchoolTalkQuestionData();

                  schoolTalkAnswerData.setId(commentObject.optInt("id"));
                  schoolTalkAnswerData.setUserId(commentObject.optInt("userId"));
                  schoolTalkAnswerData.setSchoolId(commentObject.optInt("schoolId"));
                  schoolTalkAnswerData.setGradeid(commentObject.optInt("gradeId"));
                  schoolTalkAnswerData.setNoOfLikes(commentObject.optInt("noOfLikes"));
                  schoolTalkAnswerData.setNoOfAnswers(commentObject.optInt("noOfAnswers"));
                  schoolTalkAnswerData.setLikedByCount(commentObject.optInt("likedBy"));
                  schoolTalkAnswerData.setNoOfInAppAttempt(commentObject.optString("noOfInappAttempt"));
                  schoolTalkAnswerData.setHtml(commentObject.optString("html"));
                  schoolTalkAnswerData.setLastAsked(commentObject.optString("lastAsked"));
                  schoolTalkAnswerData.setLastAskedTimeInWords(commentObject.optString("lastAskedTimeInWords"));

                  answerList.add(schoolTalkAnswerData);
              }

              schoolTalkQuestionData.setAnswerList(answerList);
        }
        return schoolTalkQuestionData;
    }


    /**
     * Parses the user objects, keyed by user id.
     */
    private HashMap<Integer, UserData> parseUserData(JSONObject userObj) throws JSONException {


        // The object's own keys are only used for iteration; each entry is keyed by its parsed
        // "id" field.
        HashMap<Integer, UserData> userDataMap = new HashMap<>();

        Iterator<String> keys = userObj.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            // Each value is re-parsed from its string form, so a value that is not an object
            // throws JSONException.
            JSONObject user = new JSONObject(userObj.optString(key));

            JSONObject badgeObject = user.optJSONObject("badgeDetails");
            int isFriend = AppUtils.parseInt(user.optString("isFriend"), -1);
            int isFriendRequestReceived = AppUtils.parseInt(user.optString("isFriendRequestReceived"), -1);
            int isBadgeEligible = AppUtils.parseInt(user.optString("isBadgeEligible"), -1);
            // -1 is passed as the second argument of AppUtils.parseInt, the same as for the other
            // integer fields except userType, which gets 0.
            int id = AppUtils.parseInt(user.optString("id"), -1);


            UserData userData = new UserData();
            userData.setUserId(id);
            userData.setUserType(AppUtils.parseInt(user.optString("userType"), 0));

            userData.setFullName(user.optString("userFullName"));
            userData.setSchoolName(user.optString("schoolName"));
            userData.setProfileImageLink(user.optString("userImageUrl"));

            userData.setCurriculumId(AppUtils.parseInt(user.optString("curriculumId"), -1));
            userData.setCurriculumName(user.optString("curriculumName"));
            userData.setGradeId(AppUtils.parseInt(user.optString("gradeId"), -1));
            userData.setGradeName(user.optString("gradeName"));

            // Two users with the same id, including two with no readable id, share a key, and the
            // later one replaces the earlier.
            userDataMap.put(id, userData);
        }

        return userDataMap;
    }
}
