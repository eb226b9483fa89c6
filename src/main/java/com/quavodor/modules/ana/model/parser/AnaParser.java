/*
 * Turns raw Ask-and-Answer response strings into AppData objects, choosing the branch by the
 * request tag. The popular-questions branch reads two keyed JSON objects, one of questions and one
 * of users, into lists. It then joins them on user id into a third list, so each question is
 * carried with its author's name, school and image. The ask-limit branch reads only a message and
 * a display flag. Any other tag yields null.
 */
package com.quavodor.modules.ana.model.parser;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.modules.ana.model.data.PopularQuesData;
import com.quavodor.modules.ana.model.data.PopularQuesUserData;
import com.quavodor.modules.ana.model.data.PopularQuesUserFilterData;
import com.quavodor.modules.ana.model.data.QuestionsData;
import com.quavodor.modules.ana.model.data.UserQuestionAskLimitData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnaParser implements ApiParser {

	@Override
	public AppData parseApiResponse(String url, String responseString,final String tag) throws JSONException {
		
		// Switching on a null tag throws NullPointerException.
		switch (tag) {
		
		case "popular_questions":
			return parsePopularQuesApiResponse(responseString);
		case "GET_USER_QUESTION_ASK_LIMIT":
			return parseUserQuestionAskLimit(responseString);
			
		} 
		// Tags that match no case, such as the event-tracking tag, produce null instead of an
		// error.
		return null;
	}
	
	private AppData parsePopularQuesApiResponse(String response) throws JSONException {
		List<QuestionsData> questionsDataList = new ArrayList<QuestionsData>();
		List<PopularQuesUserData> popularQuesUserDataList = new ArrayList<PopularQuesUserData>();
		PopularQuesData popularQuesData = new PopularQuesData();
		
		// A null response returns null before any parsing; malformed JSON throws JSONException
		// from the constructor below.
		if(response == null)
			return null;
		
		AppData appData = new AppData();
		JSONObject jsonObject = new JSONObject(response);
		
		// Both lists are filled and stored on popularQuesData before filterQuesAndUserData runs,
		// because that method reads them back from popularQuesData; reversing the order would join
		// empty or stale lists.
		parseQuestionsList(questionsDataList,jsonObject);
		parseUserDataList(popularQuesUserDataList,jsonObject);
		
		popularQuesData.setQuestionsList(questionsDataList);
		popularQuesData.setQuesUserDataList(popularQuesUserDataList);
		// optInt and optString fall back to 0 and "" when a key is missing, so a response without
		// totals still parses.
		popularQuesData.setTotalNoOfQuestions(jsonObject.optInt("totalQuestions"));
		popularQuesData.setCurrentServerTime(jsonObject.optString("currentServerTime"));
		popularQuesData.setQuesUserFilterDataList(filterQuesAndUserData(popularQuesData));
		
		appData.setData(popularQuesData);
		return appData;
	}

	private void parseUserDataList(List<PopularQuesUserData> popularQuesUserDataList, JSONObject jsonObject) throws JSONException {
		
		// Users are expected as an object keyed by some id. If "allUserArr" is an array or any
		// other type, it is skipped and the user list stays empty, and every question is then
		// dropped by the join.
		if (jsonObject.has("allUserArr")) {
		    Object userDataObject = jsonObject.get("allUserArr");
		    JSONObject tempObject = null;
		    if (userDataObject instanceof JSONObject) {
		        tempObject = jsonObject.getJSONObject("allUserArr");
		        Iterator<String> keysItr = tempObject.keys();
		        while (keysItr.hasNext()) {
		            String tempKey = keysItr.next();
		            // Each value must itself be an object; otherwise getJSONObject throws
		            // JSONException and the whole parse fails.
		            JSONObject userDataObj = tempObject.getJSONObject(tempKey);

		            PopularQuesUserData userData = new PopularQuesUserData();
		            userData.setUserId(userDataObj.optString("id"));
		            userData.setUserBoardId(userDataObj.optString("curriculumId"));
		            userData.setUserGradeId(userDataObj.optString("gradeId"));
		            userData.setUserFullName(userDataObj.optString("userFullName"));
		            userData.setUserSchoolName(userDataObj.optString("SchoolName"));
		            userData.setUserImageUrl(userDataObj.optString("userImageUrl"));
		            userData.setUserType(userDataObj.optInt("userType"));
		            popularQuesUserDataList.add(userData);
		        }
		    }
		}

	}

	private void parseQuestionsList(List<QuestionsData> questionsDataList, JSONObject jsonObject) throws JSONException {
		if (jsonObject.has("questionList")) {
		    Object questionListObject = jsonObject.get("questionList");
		    JSONObject tempObject = null;
		    // Only an object-shaped "questionList" is read; an array or any other type leaves the
		    // question list empty.
		    if (questionListObject instanceof JSONObject) {
		        tempObject = jsonObject.getJSONObject("questionList");
		        Iterator<String> keysItr = tempObject.keys();
		        while (keysItr.hasNext()) {
		            String tempKey = keysItr.next();
		            JSONObject quesListKeyJsonObj = tempObject.getJSONObject(tempKey);
		            QuestionsData quesData = new QuestionsData();

		            quesData.setQuestionId(quesListKeyJsonObj.optString("id"));
		            quesData.setUserId(quesListKeyJsonObj.optString("userId"));
		            quesData.setBoardId(quesListKeyJsonObj.optString("curriculumId"));
		            quesData.setGradeId(quesListKeyJsonObj.optString("gradeId"));
		            quesData.setQuestionHtml(quesListKeyJsonObj.optString("html"));
		            quesData.setNoOfThumbsUp(quesListKeyJsonObj.optString("noOfUp"));
		            quesData.setSubjectName(quesListKeyJsonObj.optString("subjectName"));
		            quesData.setNoOfAnswers(quesListKeyJsonObj.optInt("noOfAnswers"));
		            quesData.setIsExpert(quesListKeyJsonObj.optInt("isExpert"));
		            quesData.setHasExpertUp(quesListKeyJsonObj.optInt("hasExpertUp"));
		            quesData.setLastAsked(quesListKeyJsonObj.optString("lastAsked"));
		            quesData.setUrl(quesListKeyJsonObj.optString("url"));

		            // Question keys must be numeric, as in "123" giving 123; a non-numeric key
		            // throws NumberFormatException, which is not the declared JSONException.
		            quesData.setKey(Integer.parseInt(tempKey));
		            parseLikedByUserIdList(quesData,quesListKeyJsonObj);

		            questionsDataList.add(quesData);
		        }
		    }
		}
		
	}

	/**
	 * Method which will filter userDataList to match questions and return a List<PopularQuesUserFilterData> contains
	 * only the QuestionList users.
	 * @param popularQuesData
	 */
	private List<PopularQuesUserFilterData> filterQuesAndUserData(PopularQuesData popularQuesData) {
		// Nested loop over questions and users, so the cost grows with their product. Output
		// follows question order, and each question gets one entry per user with a matching id.
		// For example, with 3 questions whose authors are 2 of the parsed users, 2 entries are
		// produced; a question whose author is missing is dropped, and duplicate user ids produce
		// duplicate entries.
		List<QuestionsData> questionsDataList = popularQuesData.getQuestionsList();
		List<PopularQuesUserData> dataList= popularQuesData.getQuesUserDataList();
		List<PopularQuesUserFilterData> filteredDataList = new ArrayList<PopularQuesUserFilterData>();
	
		for (int i=0;i<questionsDataList.size();i++) {
		    for (int j=0;j<dataList.size();j++) {
		    	// Ids come from optString, so they are non-null strings and equals cannot fail on
		    	// null here.
		    	if(dataList.get(j).getUserId().equals(questionsDataList.get(i).getUserId())){
	        	PopularQuesUserFilterData filteredData = new PopularQuesUserFilterData();
	        	filteredData.setUserId(questionsDataList.get(i).getUserId());
	        	filteredData.setUserImageUrl(dataList.get(j).getUserImageUrl());
	        	filteredData.setUserFullName(dataList.get(j).getUserFullName());
	        	filteredData.setUserSchoolName(dataList.get(j).getUserSchoolName());
	        	filteredData.setQuestionId(questionsDataList.get(i).getQuestionId());
	        	filteredData.setQuestionHtml(questionsDataList.get(i).getQuestionHtml());
	        	filteredData.setNoOfThumbsUp(questionsDataList.get(i).getNoOfThumbsUp());
	        	filteredData.setQuestionSubjectName(questionsDataList.get(i).getSubjectName());
	        	filteredData.setNoOfAnswers(questionsDataList.get(i).getNoOfAnswers());
	        	filteredData.setLikedByUserIdsList(questionsDataList.get(i).getLikedByUserIdsList());
	        	filteredData.setIsExpert(questionsDataList.get(i).getIsExpert());
	        	filteredData.setHasExpertUp(questionsDataList.get(i).getHasExpertUp());
	        	filteredData.setKey(questionsDataList.get(i).getKey());
	        	filteredData.setLastAsked(questionsDataList.get(i).getLastAsked());
	        	filteredData.setUrl(questionsDataList.get(i).getUrl());	        	            
	        	filteredDataList.add(filteredData);
		    	}
		    }
		}
		return filteredDataList;
	}

	/**
	* Method to parse likedBy list of userIds & store them in QuestionData objects as List<String>
	* @param quesData
	* @param quesListKeyJsonObj
	* @throws JSONException
	*/
	private void parseLikedByUserIdList(QuestionsData quesData, JSONObject quesListKeyJsonObj) throws JSONException {
		// Every branch sets a list, so the liked-by list is never null: it is empty when "likedBy"
		// is missing or is not an object.
		List<String> likedByUserIdList = new ArrayList<String>();
		JSONObject tempObjectLikedByUserID = null;
		if (quesListKeyJsonObj.has("likedBy")) {
			Object likedByObject = quesListKeyJsonObj.get("likedBy");
			if (likedByObject instanceof JSONObject) {
				tempObjectLikedByUserID = quesListKeyJsonObj.getJSONObject("likedBy");
				Iterator<String> keysItr = tempObjectLikedByUserID.keys();
				while (keysItr.hasNext()) {
					// Only the values of "likedBy" are kept, as user ids; its keys are discarded.
					likedByUserIdList.add(tempObjectLikedByUserID.optString(keysItr.next()));
				}
				quesData.setLikedByUserIdsList(likedByUserIdList);
			} else {
				quesData.setLikedByUserIdsList(likedByUserIdList);
			}
		} else {
			quesData.setLikedByUserIdsList(likedByUserIdList);
		}
	}
	/**
	 * UserQuestionAskLimitData is returned as AppData; a missing "displayMessage" reads as false
	 * and a missing "message" as "".
	 */
	private AppData parseUserQuestionAskLimit(String response) throws JSONException {
		UserQuestionAskLimitData userData=new UserQuestionAskLimitData();
		JSONObject jsonObject= new JSONObject(response);
		boolean display=jsonObject.optBoolean("displayMessage");
		userData.setMessage(jsonObject.optString("message"));
		userData.setDisplayMessageStatus(display);
		return userData;	
	}
}
