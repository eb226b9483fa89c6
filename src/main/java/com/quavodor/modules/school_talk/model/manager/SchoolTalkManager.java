/*
 * Builds the request parameters for the school talk endpoints and sends them through the postData,
 * getData and uploadFiles calls this class inherits from Manager. Posts and test answers with
 * images take a two-step path: createPost or uploadAnswers stores the request state in fields and
 * starts one DowngradeImageService job per image, passing the image index. Each job reports back
 * through onReceiveResult, which collects the files and uploads once the number of results equals
 * the number of images. The fields are shared by all of these calls, so a new createPost or
 * uploadAnswers call while images are still pending replaces the state that the earlier results
 * will be added to.
 */
package com.quavodor.modules.school_talk.model.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.modules.school_talk.contants.SchoolTalkConstants;
import com.quavodor.modules.school_talk.controller.Receiver.ServiceResultReceiver;
import com.quavodor.modules.school_talk.controller.service.DowngradeImageService;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolTalkManager extends Manager implements ServiceResultReceiver.Receiver {
    /**
     * Made fresh for each upload, with this manager as its callback, so results are delivered to
     * onReceiveResult.
     */
    private ServiceResultReceiver mReceiver;
    Map<String, String> params;
    String requestTag;
    String schoolId;
    /**
     * size is the number of downgrade jobs started and counter is the number of results received
     * so far; the upload fires when they are equal.
     */
    int size = 0;
    int counter = 0;
    /**
     * Multipart file parts keyed by form field name, filled in as downgraded images arrive.
     */
    Map<String, File> fileParams = new HashMap<String, File>();
    /**
     * "0" marks a post upload; any other value routes results to the answers upload and its
     * "file[...]" field names.
     */
    String testId = "0";

    public SchoolTalkManager(ApiParser parser,
                             OnAPIResponseListener onApiResponseListener) {
        super(parser, onApiResponseListener);
    }

    public SchoolTalkManager() {
    }


    public void getAllThreadComments(String requestTagId, int commentId, int limit) {
        Map<String, String> loginParams = new HashMap<String, String>();
        loginParams.put("commentId", "" + commentId);
        // The limit argument is sent as the "offset" field.
        loginParams.put("offset", "" + limit);
        loginParams.put("userDetailFlag", "1");
        postData(CommonConstants.MN_DOMAIN_NAME + "/askanswerapi/v1/getSchoolTalkAllCommentThread", null, loginParams, requestTagId);

    }
    public void postCommentReply(String requestTag, int parentCommentId, String commentReply, long userId) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("commentId", "" + parentCommentId);
        // "" + value turns a null string into the text "null" instead of leaving the field empty.
        params.put("html", "" + commentReply);
        params.put("userId", "" + userId);
        postData(CommonConstants.MN_DOMAIN_NAME + "/askanswerapi/v1/putSchoolTalkCommentReply", null, params, requestTag);
    }

    public void postSchoolTalkComment(String requestTag, String comment, long userId) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("html", "" + comment);
        params.put("userId", "" + userId);
        postData(CommonConstants.MN_DOMAIN_NAME + "/askanswerapi/v1/putSchoolTalkComment", null, params, requestTag);
    }

    public void postMarkOffensive(String requestTag, String inappropriateId, String iappropriateText, int questionId, long userId, String isQuestion) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("inappropriateId", "" + inappropriateId);
        params.put("isQuestion", "" + isQuestion);
        params.put("otherSpecifyText", "" + iappropriateText);
        params.put("questionId", "" + questionId);
        params.put("userId", "" + userId);
        // The reporter type is always sent as "Student".
        params.put("userType", "Student");
        postData(CommonConstants.MN_DOMAIN_NAME + "/askanswerapi/v1/putMarkOffensiveQuestionSchoolTalk", null, params, requestTag);
    }

    public void getSchooltalkCommentList(String requestTagId, int limit) {

        // The page size is fixed at 15 in the query string, and the limit argument is used as the
        // offset, so callers pass 0, 15, 30 and so on for successive pages.
        getData(CommonConstants.MN_DOMAIN_NAME + "/askanswerapi/v1/getSchoolTalkCommentList?limit=15&offset=" + limit + "&userDetailFlag=1", null, requestTagId);

    }


    /**
     * isHRDCam picks how each Uri is handed to the service: as a plain path with the scheme
     * stripped, or as the Uri itself for gallery images.
     */
    public void createPost(Context context, String requestTag, String story, String gradeId, String schoolId, int section, List<Uri> filePaths, boolean isHRDCam) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("story", story);
        params.put("gradeId", gradeId);
        params.put("isLink", "0");
        params.put("oType", "" + section);
        params.put("section", "");

        this.schoolId = schoolId;
        // Resetting testId to "0" makes onReceiveResult send the collected images to the post
        // endpoint and not to the answers one.
        this.testId = "0";

        this.params = params;
        this.requestTag = requestTag;

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread, and results come back on that thread.
        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        size = filePaths.size();
        counter = 0;

        // A new map keeps files from an earlier upload out of this one.
        fileParams = new HashMap<String, File>();

        // Each image is downgraded in a service; the upload starts once all results arrive
        for (int i = 0; i < filePaths.size(); i++) {

            if (isHRDCam) {

                DowngradeImageService.startDowngradeCustomCameraImage(context,
                        getPathCustomCam(filePaths.get(i).toString()), i, mReceiver);
            } else {
                DowngradeImageService.startDowngradeGalleryImage(context,
                        filePaths.get(i), i, mReceiver);
            }

        }

        // With no images no result will ever arrive, so the post is uploaded here with an empty
        // file map.
        if (filePaths.size() == 0) {

            uploadFiles(SchoolTalkConstants.ApiUrlConstants.API_CREATE_POST + schoolId + "/posts", null, params, fileParams, requestTag);

        }
    }

    public void uploadAnswers(Context context, String requestTag, String testId, int testUserId, List<Uri> filePaths, boolean isHRDCam) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("testId", testId);
        params.put("testUserId", "" + testUserId);
        // A non-"0" testId routes the collected images to FINISH_UPLOAD with "file[...]" keys.
        this.testId = testId;
        this.params = params;
        this.requestTag = requestTag;

        mReceiver = new ServiceResultReceiver(new Handler());
        mReceiver.setReceiver(this);
        size = filePaths.size();
        counter = 0;

        fileParams = new HashMap<String, File>();

        for (int i = 0; i < filePaths.size(); i++) {

            if (isHRDCam) {

                DowngradeImageService.startDowngradeCustomCameraImage(context,
                        getPathCustomCam(filePaths.get(i).toString()), i, mReceiver);
            } else {
                DowngradeImageService.startDowngradeGalleryImage(context,
                        filePaths.get(i), i, mReceiver);
            }

        }

        // Same immediate upload as in createPost when there are no images.
        if (filePaths.size() == 0) {

            uploadFiles(SchoolTalkConstants.ApiUrlConstants.FINISH_UPLOAD, null, params, fileParams, requestTag);

        }
    }

    // Strips the leading "file://" scheme
    public String getPathCustomCam(String url) {
        // Inputs shorter than seven characters throw StringIndexOutOfBoundsException.
        return url.substring(7);
    }



    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        // The count goes up even when no file comes back, so a failed image still lets the upload
        // go ahead without that image.
        counter++;
        File mFile = (File) resultData.getSerializable("imageFile");

        if (mFile != null) {
            // resultCode is used as the index in the field name: with three images and results
            // arriving as 2, 0, 1, the map ends with images[0], images[1] and images[2], and the
            // upload fires on the third result.
            if (!testId.equals("0")) {
                fileParams.put("file[" + resultCode + "]", mFile);
            } else {
                fileParams.put("images[" + resultCode + "]", mFile);
            }
        }


        if (size == counter) {
            if (!testId.equals("0")) {

                uploadFiles(SchoolTalkConstants.ApiUrlConstants.FINISH_UPLOAD, null, params, fileParams, requestTag);
            } else {
                uploadFiles(SchoolTalkConstants.ApiUrlConstants.API_CREATE_POST + schoolId + "/posts", null, params, fileParams, requestTag);
            }
        }


    }
}
