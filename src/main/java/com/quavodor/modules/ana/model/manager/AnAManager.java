/*
 * Builds the request parameters for the Ask-and-Answer endpoints and passes them to the inherited
 * postData or uploadFiles together with a caller tag. The tag comes back with the response and
 * selects the parsing branch in a parser such as AnaParser. User, grade and subscription values
 * are read from the application's profile singleton at call time, so the profile should be loaded
 * before most requests are made. getUSerMode is separate from the network calls: it maps the
 * user's purchases to a dashboard tab mode through ProductManager checks.
 */
package com.quavodor.modules.ana.model.manager;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.modules.ana.model.parser.AnaParser;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.product.model.manager.ProductManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class AnAManager extends Manager {

    /**
     * Event codes are strings so they can be passed directly as the String eventType argument of
     * trackANAEvents.
     */
    public interface ANA_EVENTS {

        String DOC_QUESTION_POSTED = "15";
        String DOC_CHAT_CONNECTED = "16";
        String DOC_CHAT_NOT_PICKED = "17";
        String DOC_POST_ASK_ANSWER = "18";
        String DOC_RETRY_ON_CHAT = "19";
        String CHAT_ENDED = "20";
        String DOC_CHAT_RATING = "21";
    }
    
    /**
     * Values returned by getUSerMode; SELF_STUDY_TAB_MODE is also its fallback when no purchase
     * check matches.
     */
    public interface AnaUserMode{
		int LIVE_CLASSES_TAB_MODE = 1;
			// 1 => user is paid only for Live classes
		int SELF_STUDY_TAB_MODE = 2;
		
		int LIVE_CLASSES_AND_MY_QNA_TAB_MODE = 3;
			// 3 => user is paid for Live classes
			// as well as other products
	}
    
    public AnAManager(Dao dao) {
        super(dao);
    }

    /**
     * Implicitly calls the superclass no-argument constructor, so no parser or response listener
     * is supplied here.
     */
    public AnAManager () {
         
    }

    public AnAManager (ApiParser apiParser, OnAPIResponseListener apiResponseListener) {
        super(apiParser, apiResponseListener);
    }

    /**
     * pageNo is sent unchanged as "offset" and is not multiplied by limit; for example, pageNo 2
     * and limit 10 send offset "2" and limit "10". The profile is dereferenced without a null
     * check, so a missing profile throws here.
     */
    public void fetchPopularQues(String subID, String chapterID, int limit, int pageNo,final String tag) {
        String requestUrl = CommonConstants.MN_DOMAIN_NAME + "/askanswerapi/v1/getQuestionList/";
        String gradeID
                = QuavodorApplication.getInstance().getNewProfileData().getGradeId() + "";
        String userID
                = QuavodorApplication.getInstance().getNewProfileData().getUserId() + "";

        Map<String, String> postParams = new HashMap<String, String>();
        postParams.put("userDetailFlag", "1");
        postParams.put("gradeId", gradeID);
        postParams.put("subjectId", subID);
        postParams.put("chapterId", chapterID);

        // With the tag "popular_questions", AnaParser turns this response into a PopularQuesData
        // holding questions, users and their joined list.
        postParams.put("popularQuestionList", "1");
        postParams.put("userId", userID);
        postParams.put("offset", pageNo + "");
        postParams.put("limit", limit + "");

        postData(requestUrl, null, postParams,tag);
    }

    /**
     * API to Call AnA Ask question page just to check for chat availability
     *
     * @param tag
     */
    public void checkDOC_Freemium(String tag) {
        NewProfileData profileData = QuavodorApplication.getInstance().getNewProfileData();
        // When no profile is loaded, nothing is posted and the listener receives no callback.
        if (profileData != null) {
            String url = CommonConstants.MN_DOMAIN_NAME + "/askanswerapi/v2/chatallowed";
            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("userId", profileData.getUserId() + "");
            postParams.put("mobile", profileData.getMobile10() + "");

            postData(url, null, postParams ,tag);
        }
    }
    /**
     * API to fetch the user's question ask limit for a subject
     * @param tag
     * @param subjectId
     */   
       
    public void getUserQuestionAskLimit(String tag, int subjectId) {
    	
    	// Unlike checkDOC_Freemium, this does not check the profile for null before reading the
    	// user id.
    	String url = CommonConstants.MN_DOMAIN_NAME + "/askanswerapi/v1/getuserquestionlimit";
    	String userId	
		=  QuavodorApplication.getInstance().getNewProfileData().getUserId() + "";
{
			
			Map<String, String> postParams = new HashMap<String, String>();
			postParams.put("anaSourceId", AskAnswerManager.ANA_SOURCE_ID);
			postParams.put("subjectId", subjectId+"");
			postParams.put("userId", userId);
			postData(url, null, postParams,tag);    

    }
}
    
    
    /**
     * Get user mode to handle UI changes related to Dashboard fragment
     * @return
     */
	public int getUSerMode() {
		// The checks run in order and the first match wins, so a user who satisfies several checks
		// gets the earliest mode; when none match, the result is 2, the same as the second branch.
		// Each check builds a new ProductManager.
		if(new ProductManager().isOnlyLiveClassPaidUser()){
			return AnAManager.AnaUserMode.LIVE_CLASSES_TAB_MODE;
		}
		else if(new ProductManager().isPaidForOtherThanLiveClass()){
			return AnAManager.AnaUserMode.SELF_STUDY_TAB_MODE;
		}
		else if(new ProductManager().isAlsoPaidForLiveAsWellAsOthers()){
			return AnAManager.AnaUserMode.LIVE_CLASSES_AND_MY_QNA_TAB_MODE;
		}
		else{
			return AnAManager.AnaUserMode.SELF_STUDY_TAB_MODE;
		}
	}
	
	public void askQuestion(String tag, String askedQuestion, String imagePath, int boardId, int gradeId, 
			int subjectId, int textbookId, int chapterId, String SubjectName, int batchid,HashMap<String, File> mQuestionImagesMap){		
		String url = CommonConstants.MN_ASK_QUESTION;
		Map<String, String> map = new HashMap<String, String>();
	    // With an image path, the question text and an img tag are merged into one html field; for
	    // example, "What is x?" and "a.png" become What is x?<br/><img src="a.png"/>.
	    if (TextUtils.isEmpty(imagePath)) {
			map.put("html", askedQuestion);
	    } else {
			map.put("html", askedQuestion + "<br/><img src=\"" + imagePath + "\"/>");
	    }
	    map.put("curriculumId", "" + boardId);
	    map.put("gradeId", "" + gradeId);
	    map.put("subjectId", "" + subjectId);
	    map.put("textbookId", "" + textbookId);
	    map.put("chapterId", "" + chapterId) ;
	    map.put("referer", SubjectName) ;
	    map.put("userId", "" + QuavodorApplication.getInstance().getLoggedInUserId()) ;
	    map.put("isPaidUser",QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus()+"");
	    map.put("anaSourceId", AskAnswerManager.ANA_SOURCE_ID);
	    //parameter for batch id
	    map.put("featureType",  "5");
	    map.put("featureId", ""+batchid);
	    
	    // A multipart upload is used only when there are image files; a null or empty map falls
	    // back to a plain form post to the same URL.
	    if (mQuestionImagesMap != null && !mQuestionImagesMap.isEmpty()) {
	        uploadFiles(url, null, map, mQuestionImagesMap, tag);
	    } else {
	        postData(url, null, map,tag);
	    }

		}

	/**
	 * This overload always goes through uploadFiles, even when filesToUpload is null or empty. It
	 * sends no featureType or featureId, and the question text is not combined with an image tag.
	 */
	public void askQuestion(String tag, String ques, HashMap<String, File> filesToUpload, 
			int boardId, int gradeId, int subjectId, int textbookId, int chapterId,
			String SubjectName) {
		
			String url = CommonConstants.MN_ASK_QUESTION;
			Map<String, String> map = new HashMap<String, String>();
			
			map.put("html", ques) ;
			map.put("curriculumId", boardId + "") ;
			map.put("gradeId", gradeId + "") ;
			map.put("subjectId", subjectId + "") ;
			map.put("textbookId", textbookId + "") ;
			map.put("chapterId", chapterId + "") ;
			map.put("referer", SubjectName) ;	    
			map.put("userId", "" + QuavodorApplication.getInstance().getLoggedInUserId()) ;
			map.put("isPaidUser",QuavodorApplication.getInstance().getNewProfileData().getSubscriptionStatus()+"");
			map.put("anaSourceId", AskAnswerManager.ANA_SOURCE_ID);
		    uploadFiles(url, null, map, filesToUpload,tag);
		}


		/**
		 * Fire-and-forget variant: the listener ignores every callback. The tag "TRACK_ANA_EVENTS"
		 * has no case in AnaParser, so parseApiResponse returns null for it.
		 */
		public static void trackANAEvents(String userId,String resourceId,String eventType){
			    OnAPIResponseListener onAPIResponseListener = new OnAPIResponseListener(){
					
					@Override
					public void onInternalServerError(String responseString, String tag) {
					}
					
					@Override
					public void onAPIResponse(AppData data, String tag) {
					}
					@Override
					public void onAPIParsingException(JSONException e, String tag) {
					}
				};
				AnAManager anAManager = new AnAManager(new AnaParser(), onAPIResponseListener);
				anAManager.trackANAEvents("TRACK_ANA_EVENTS", userId, resourceId, eventType);
			}
			
			public void trackANAEvents(String TAG, String userId,String resourceId,String eventType) {
				String url = CommonConstants.MN_DOMAIN_NAME + "/expertapi/v1/eventtracking";
				Map<String, String> postParams = new HashMap<String, String>();
					// Null or empty arguments are left out of the request instead of being sent as
					// empty values.
					if (!TextUtils.isEmpty(userId)) {
						postParams.put("userId", userId);
					}
					if (!TextUtils.isEmpty(resourceId)) {
						postParams.put("resourceId", resourceId);
					}
					if (!TextUtils.isEmpty(eventType)) {
						postParams.put("eventType", eventType);
					}
					postData(url, null, postParams,TAG);
			}
}
