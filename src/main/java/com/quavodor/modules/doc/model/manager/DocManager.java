/*
 * Builds request parameter maps for the expert chat and question endpoints and hands them, with
 * the caller's tag, to the inherited postData, getData or uploadFiles. The tag is passed through
 * unchanged, and results go to the OnAPIResponseListener given at construction. It also reads and
 * writes local ORMLite tables for question status, saved chat messages, rating options and
 * rate-expert reminders. Database errors are printed and swallowed, and the list and row lookups
 * return null both for no rows and for a failed query, so callers must check for null.
 */
package com.quavodor.modules.doc.model.manager;

import android.text.TextUtils;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.doc.constants.DocConstants;
import com.quavodor.modules.doc.model.data.ChatMessageInfo;
import com.quavodor.modules.doc.model.data.QuestionStatus;
import com.quavodor.modules.doc.model.data.RateData;
import com.quavodor.modules.doc.model.data.RateExpertTableData;
import com.quavodor.modules.doc.model.parser.DocParser;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;

public class DocManager extends Manager {
    /**
     * Int mode codes kept as constants; nothing in this class reads them.
     */
    public interface EXPERT_MODE{
        int DEFAULT = 1;
        int TRAINEE_CHAT = 3;
        int QA = 4;
        int HOME_DEMO= 5;
    }
    /**
     * String event codes in the form trackANAEvents sends as eventType.
     */
    public interface ANA_EVENTS{
        String DOC_QUESTION_POSTED = "15";
        String DOC_CHAT_CONNECTED = "16";
        String DOC_CHAT_NOT_PICKED= "17";
        String DOC_POST_ASK_ANSWER = "18";
        String DOC_RETRY_ON_CHAT = "19";
        String CHAT_ENDED = "20";
        String DOC_CHAT_RATING = "21";
    }

    public DocManager(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener) {
        super(apiParser, onAPIResponseListener);
    }

    public DocManager() {

    }

    /**
     * Fire-and-forget helper: it builds a throwaway manager whose listener methods are all empty,
     * so any response, parsing error or server error is dropped, and it uses the fixed tag
     * "TRACK_ANA_EVENTS".
     */
    public static void trackANAEvents(String userId, String resourceId, String eventType){
        DocManager docManager = new DocManager(new DocParser(), new OnAPIResponseListener() {
            @Override
            public void onAPIResponse(AppData appData, String tag) {

            }

            @Override
            public void onAPIParsingException(JSONException e, String tag) {

            }

            @Override
            public void onInternalServerError(String errorMsg, String tag) {

            }
        });
        docManager.trackANAEvents("TRACK_ANA_EVENTS",userId,resourceId,eventType);
    }

    /**
     * Only non-empty arguments become parameters, so a null or "" userId, resourceId or eventType
     * is left out of the post rather than sent blank.
     */
    public void trackANAEvents(String tag, String userId, String resourceId, String eventType){
        String url = CommonConstants.MN_DOMAIN_NAME+"/expertapi/v1/eventtracking";
        HashMap<String,String> params = new HashMap<>();
        if(!TextUtils.isEmpty(userId)){
            params.put("userId",userId);
        }
        if(!TextUtils.isEmpty(resourceId)){
            params.put("resourceId",resourceId);
        }
        if(!TextUtils.isEmpty(eventType)){
            params.put("eventType",eventType);
        }
        postData(url,null,params,tag);
    }

    /**
     * Int arguments are turned into strings, e.g. offset 20 and limit 10 are sent as "20" and
     * "10"; the remaining flags are fixed for every call.
     */
    public void getChatQuestionList(String tag, int offset, int limit, int answerableQuestions, int expertQuestions){
        Map<String, String> params = new HashMap<>();
        params.put("answerableQuestionList",""+answerableQuestions);
        params.put("expertQuestionList",""+expertQuestions);
        params.put("myAnswer","0");
        params.put("myQuestion","1");
        params.put("userId", QuavodorApplication.getInstance().getLoggedInUserId() + "");
        params.put("offset", offset + "");
        params.put("limit", limit + "");
        params.put("qType", "1");
        params.put("userDetailFlag", "1");
        params.put("pagingFlag", "1");
        params.put("totalQuestions", "1");
        postData(DocConstants.ApiUrlConstants.MN_GET_CHAT_QUESTIONLIST,null,params,tag);
    }

    /**
     * Sends nothing when no profile is loaded, so no response with this tag arrives in that case.
     */
    public void checkDOC_Freemium(String tag){
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        if(newProfileData!=null){
            String url = CommonConstants.MN_DOMAIN_NAME+"/askanswerapi/v2/chatallowed";
            Map<String, String> params = new HashMap<>();
            params.put("userId",""+newProfileData.getUserId());
            params.put("mobile",""+newProfileData.getMobile10());
            postData(url,null,params,tag);
        }
    }

    public void getConfig(String tag){
        getData(CommonConstants.MN_DOMAIN_NAME+"/expertapi/v1/mnexpertconfig",null,tag);
    }

    /**
     * Records that a question was posted. Inside a batch task it looks up the row for the id: an
     * existing row only gets a new postedTime and keeps its chatAcceptStatus, while a missing row
     * is created from the object built here with the accept flag false.
     */
    public void enterQuesStatus(final int questionId){
        final QuestionStatus questionData = new QuestionStatus();
        questionData.setQuestionId(questionId);
        questionData.setChatAcceptStatus(false);
        questionData.setPostedTime(System.currentTimeMillis());
        try {
            QuavodorApplication.getInstance().getHelper().getQuesStatusDao().callBatchTasks(new Callable<QuestionStatus>() {
                @Override
                public QuestionStatus call() throws Exception {
                    List<QuestionStatus> quesData = null;
                    quesData = QuavodorApplication.getInstance().getHelper().getQuesStatusDao().queryBuilder().where().eq("questionId", questionId).query();
                    if(quesData!=null && quesData.size()>0){
                        // This local shadows the outer questionData, so the update applies to the
                        // stored row and not to the new object.
                        QuestionStatus questionData = quesData.get(0);
                        questionData.setPostedTime(System.currentTimeMillis());
                        QuavodorApplication.getInstance().getHelper().getQuesStatusDao().update(questionData);
                    }else {
                        QuavodorApplication.getInstance().getHelper().getQuesStatusDao().create(questionData);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the status row for a question once its chat is accepted. The accept flag is set only
     * on the loaded object, and the row is then deleted, so afterwards getQuesStatus returns null
     * for this id. An id with no row does nothing.
     */
    public void updateQuesStatus(final int questionId){
        try {
            List<QuestionStatus> quesData  = QuavodorApplication.getInstance().getHelper().getQuesStatusDao().queryBuilder().where().eq("questionId",questionId).query();
            if(quesData!=null && quesData.size()>0){
                final QuestionStatus questionData = quesData.get(0);
                questionData.setChatAcceptStatus(true);
                QuavodorApplication.getInstance().getHelper().getQuesStatusDao().callBatchTasks(new Callable<QuestionStatus>() {
                    @Override public QuestionStatus call() throws Exception {
                        QuavodorApplication.getInstance().getHelper().getQuesStatusDao().delete(questionData);
                        return null;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the single row for the id, or null when there is none or the query fails.
     */
    public QuestionStatus getQuesStatus(final int questionId){
        try {
            List<QuestionStatus> quesData  = QuavodorApplication.getInstance().getHelper().getQuesStatusDao().queryBuilder().where().eq("questionId",questionId).query();
            if(quesData!=null && quesData.size()>0){
                return quesData.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts a new question with its images as a multipart upload. isPaidUser and mobile are added
     * only when a profile is loaded.
     */
    public void askQuestionToExpert(String tag, String question, HashMap<String, File> imagesFileMap, int curriculumId, int gradeId, int subjectId, int textbookId, int chapterId, String referer){
        NewProfileData newProfileData = QuavodorApplication.getInstance().getNewProfileData();
        Map<String, String> params = new HashMap<>();
        params.put("html", question);
        params.put("curriculumId", curriculumId + "");
        params.put("gradeId", gradeId + "");
        params.put("subjectId", subjectId + "");
        params.put("textbookId", textbookId + "");
        params.put("chapterId", chapterId + "");
        params.put("notificationUser", "" + SharedPrefUtils.getChatQuestionNotificationMode());
        params.put("sourceKey", "connectExpert");
        params.put("referer", referer);
        params.put("userId", QuavodorApplication.getInstance().getLoggedInUserId() + "");
        if(newProfileData!=null) {
            params.put("isPaidUser", newProfileData.getSubscriptionStatus() + "");
            params.put("mobile", newProfileData.getMobile10() + "");
        }
        // Saved before the upload so the one-argument overload below can send the question again
        // later.
        SharedPrefUtils.savePostParamsQuestionInfo(question, curriculumId, gradeId, subjectId, textbookId, chapterId, referer);
        uploadFiles(DocConstants.ApiUrlConstants.MN_ASK_QUESTION,null, params, imagesFileMap,tag);

    }

    /**
     * Sends again whatever SharedPrefUtils returns for the saved parameters and the "image[0]"
     * image map, with no fresh userId or profile fields added here.
     */
    public void askQuestionToExpert(String tag) { // resends the question params saved in shared preferences
        Map<String, String> params = SharedPrefUtils.getPostParamsHashMap();
        HashMap<String, File> imagesFileMap = SharedPrefUtils.getHashMap("image[0]");
        uploadFiles(DocConstants.ApiUrlConstants.MN_ASK_QUESTION,null, params, imagesFileMap,tag);
    }

    public void getFilteredSubjects(String tag, String curriculumId, String gradeId){
        Map<String, String> params = new HashMap<>();
        params.put("userId", Utils.getUserId());
        params.put("curriculumId", curriculumId + "");
        params.put("gradeId", gradeId + "");
        // Sent as "1" or "0" depending on the application's debugging status.
        params.put("debug", (QuavodorApplication.getInstance().getDebuggingStatus()?"1":"0"));
        postData(CommonConstants.MN_DOMAIN_NAME + "/expertapi/v1/getsubjecttextbookchapters", null, params, tag);
    }

    /**
     * The question id goes both into the URL path and into the posted parameters.
     */
    public void getCheckAssignedExpert(String tag, int questionId){
        String url = CommonConstants.MN_DOMAIN_NAME + "/expertapi/v1/question/"+questionId+"/_assigned_expert";
        Map<String, String> params = new HashMap<>();
        params.put("questionId", questionId + "");
        postData(url, null, params, tag);
    }

    public void sendQuestionNotification(String tag, int questionId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", Utils.getUserId());
        params.put("questionId", questionId + "");
        params.put("notificationUser", SharedPrefUtils.getChatQuestionNotificationMode() + "");
        postData(DocConstants.ApiUrlConstants.SEND_NOTIFICATION, null, params, tag);
    }

    public void chatToNormalQuestion(String tag, int questionId) {
        Map<String, String> params = new HashMap<>();
        params.put("questionId", questionId + "");
        postData(CommonConstants.MN_DOMAIN_NAME + "/expertapi/v1/movechattonormalquestion", null, params, tag);
    }

    /**
     * Same endpoint as getAnswerInfo with expertSeal fixed at 0.
     */
    public void getLeftTime(String tag, String questionId){
        String url = CommonConstants.MN_DOMAIN_NAME + "/expertapi/v1/question/"+questionId+"/_answers?expertSeal=0";
        getData(url, null, tag);
    }

    /**
     * Also returns the URL it requested, e.g. questionId "42" and expertSeal "1" give
     * ".../expertapi/v1/question/42/_answers?expertSeal=1".
     */
    public String getAnswerInfo(String tag, String questionId, String expertSeal){
        String url = CommonConstants.MN_DOMAIN_NAME + "/expertapi/v1/question/"+questionId+"/_answers?expertSeal="+expertSeal;
        getData(url, null, tag);
        return url;
    }

    /**
     * Returns every stored chat message, or null when the table is empty or the query fails, never
     * an empty list.
     */
    public List<ChatMessageInfo> getSavedChats(){
        try {
            List<ChatMessageInfo> chatData = QuavodorApplication.getInstance().getHelper().getChatInfoDao().queryBuilder().query();
            if(chatData!=null && chatData.size()>0){
                return chatData;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up the message by its "id" column and deletes it in a batch task; an unknown id does
     * nothing.
     */
    public void deleteChatEntry(final int chatId){
        try {
            List<ChatMessageInfo> chatData  = QuavodorApplication.getInstance().getHelper().getChatInfoDao().queryBuilder().where().eq("id",chatId).query();
            if(chatData!=null && chatData.size()>0){
                final ChatMessageInfo chatMessageInfo = chatData.get(0);
                QuavodorApplication.getInstance().getHelper().getChatInfoDao().callBatchTasks(new Callable<ChatMessageInfo>() {
                    @Override public ChatMessageInfo call() throws Exception {
                        QuavodorApplication.getInstance().getHelper().getChatInfoDao().delete(chatMessageInfo);
                        return null;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses a multipart upload only when at least one image is given; a null or empty map falls
     * back to a plain post with the same parameters.
     */
    public void putChat(String tag, String questionId, String htmlText, HashMap<String, File> imagesFileMap){
        Map<String, String> params = new HashMap<>();
        params.put("userId", Utils.getUserId());
        params.put("questionId", questionId);
        params.put("html", htmlText);
        params.put("chatAnswer", "1");
        params.put("isUserExpert", "0");
        String url = CommonConstants.MN_DOMAIN_NAME + "/expertapi/v1/question/"+questionId+"/_putAnswer";
        if(imagesFileMap!=null && imagesFileMap.size()>0){
            uploadFiles(url, null, params, imagesFileMap, tag);
        }else {
            postData(url, null, params, tag);
        }
    }

    /**
     * Always reports the ending side as a non-expert with isExpert "0".
     */
    public void endChat(String tag, String questionId, String chatUserId){
        Map<String, String> params = new HashMap<>();
        params.put("userId", Utils.getUserId());
        params.put("questionId", questionId);
        params.put("chatUserId", chatUserId);
        params.put("isExpert", "0");
        postData(DocConstants.ApiUrlConstants.END_CHAT, null, params, tag);
    }

    /**
     * Stores one chat message locally, stamped with the current time in milliseconds; every call
     * adds a new row.
     */
    public void enterChatMessage(final String questionId, final String chatMsg, final String imgFilePath, final boolean hasImage){
        final ChatMessageInfo chatMessageInfo = new ChatMessageInfo();
        chatMessageInfo.setQuestionId(questionId);
        chatMessageInfo.setChatMsg(chatMsg);
        chatMessageInfo.setImgFilePath(imgFilePath);
        chatMessageInfo.setHasImage(hasImage);
        chatMessageInfo.setTimeStamp(System.currentTimeMillis());

        try {
            QuavodorApplication.getInstance().getHelper().getChatInfoDao().callBatchTasks(new Callable<ChatMessageInfo>() {
                @Override
                public ChatMessageInfo call() throws Exception {
                    QuavodorApplication.getInstance().getHelper().getChatInfoDao().create(chatMessageInfo);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The "" + concatenation turns a null argument into the string "null", so no parameter is ever
     * missing from the request.
     */
    public void putRating(String tag, String answerId, String rating, String reasonId, String comment){
        Map<String, String> params = new HashMap<>();
        params.put("userId", ""+Utils.getUserId());
        params.put("answerId", ""+answerId);
        params.put("rating", ""+rating);
        params.put("reasonId", ""+reasonId);
        params.put("comment", ""+comment);
        postData(DocConstants.ApiUrlConstants.PUT_RATING, null, params, tag);
    }

    /**
     * Adds one to the trial count of the reminder row keyed by the question id; a missing row is
     * ignored. Together with getRateExpertTableRow this limits how often one row is offered.
     */
    public void increaseRateTryFor(String questionId){
        try {
            RateExpertTableData entry = getHelper().getRateExpertTableDataDao().queryForId(questionId);
            if(entry!=null){
                entry.setTrials(entry.getTrials()+1);
                getHelper().getRateExpertTableDataDao().update(entry);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored rating options, or null when there are none or the query fails.
     */
    public List<RateData> getRateOptions(){
        try {
            List<RateData> rateOptions = QuavodorApplication.getInstance().getHelper().getRateDataIntegerDao().queryBuilder().query();
            if(rateOptions!=null && rateOptions.size()>0){
                return rateOptions;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public void getQuestionRatingOptions(String tag){
        Map<String, String> params = new HashMap<>();
        params.put("ratingType", "2");
        postData(DocConstants.ApiUrlConstants.GET_RATING, null, params, tag);
    }
    /**
     * Deletes every RateData row; enterRateOptions adds rows one at a time, so entering options
     * without clearing first adds to the old set.
     */
    public void clearRateOptions(){
        try {
            TableUtils.clearTable(getHelper().getConnectionSource(),RateData.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Inserts one option per call inside a batch task.
     */
    public void enterRateOptions(final RateData rateData){
        try {
            QuavodorApplication.getInstance().getHelper().getRateDataIntegerDao().callBatchTasks(new Callable<RateData>() {
                @Override
                public RateData call() throws Exception {
                    QuavodorApplication.getInstance().getHelper().getRateDataIntegerDao().create(rateData);
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the reminder row whose id is the question id; a missing id is not an error here.
     */
    public void deleteRateExpertEntry(String questionId){
        try {
            getHelper().getRateExpertTableDataDao().deleteById(questionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enterRateExpertData(RateExpertTableData rateExpertTableData){
        try {
            getHelper().getRateExpertTableDataDao().create(rateExpertTableData);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first reminder row with fewer than 3 trials. When none qualifies it returns null
     * but first sets every row with 3 or more trials back to 2, so the next call can return those
     * rows again. Example: a row at trials 3 is reset to 2, is returned on the next call, and
     * after one increaseRateTryFor reaches 3 and is skipped until the next reset.
     */
    public RateExpertTableData getRateExpertTableRow(){
        try {

            List<RateExpertTableData> rateExpertTableData = getHelper().getRateExpertTableDataDao().queryBuilder().where().lt("trials",3).query();
            if(rateExpertTableData!=null && rateExpertTableData.size()>0){
                return rateExpertTableData.get(0);
            }else {
                UpdateBuilder<RateExpertTableData, String> updateBuilder = getHelper().getRateExpertTableDataDao().updateBuilder();
                updateBuilder.updateColumnValue("trials",2).where().ge("trials", 3);
                updateBuilder.update();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
