/*
 * Builds the social API requests for the med talk feed and hands each one to the inherited
 * getData, postData or uploadFiles of Manager, tagged with the caller's requestTag. MedTalkParser
 * picks its parse branch from that same tag, so a caller has to pass a tag it recognises or the
 * response parses to null. Post and comment lists are fetched in pages of ten.
 */
package com.quavodor.modules.medtalk.model.manager;

import com.quavodor.application.constants.CommonConstants;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.SharedPrefUtils;
import com.quavodor.modules.medtalk.constants.MedTalkConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MedTalkManager extends Manager {

    public MedTalkManager(ApiParser apiParser,
            OnAPIResponseListener onApiResponseListener) {
        super(apiParser, onApiResponseListener);
    }
    public void getMedTalkAllPost(String requestTag, int pageCount){
        // The limit is fixed at 10 and pageCount is passed as the page number, e.g. pageCount 2
        // gives filters[page]=2 with filters[limit]=10.
        getData(CommonConstants.MN_DOMAIN_NAME+"/socialapi/v1/post?filters[limit]=10&filters[page]="+pageCount, null, requestTag);
    }
    public void getMedTalkMyPost(String requestTag, String userId, int pageCount){
        // Adds the user tag and the userId filter to the same paged query used for all posts.
        getData(CommonConstants.MN_DOMAIN_NAME+"/socialapi/v1/post?filters[tag]=user&filters[limit]=10&filters[userId]="+userId+"&filters[page]="+pageCount, null, requestTag);
    }
    
    public void uploadFiles(Map<String, String> postParams,Map<String, String> mime,Map<String, File> fileInputs, String requestTag){
        // Uses the configured upload domain rather than MN_DOMAIN_NAME. The inherited overload
        // takes its arguments in a different order, with fileInputs before requestTag and mime
        // last.
        uploadFiles(SharedPrefUtils.getUploadDomainNameConfig() + MedTalkConstants.UPLOAD_FILES, null, postParams,fileInputs, requestTag,mime);
          
    }
    
    public void postFeed(Map<String, String> postParams, String requestTag){
        postData(CommonConstants.MN_DOMAIN_NAME+"/socialapi/v1/post", null, postParams, requestTag);
    }
    
    public void likeAPost(String requestTag,String postId){
        // Like and unlike send no form parameters; the post id travels only in the path.
        postData(CommonConstants.MN_DOMAIN_NAME+"/socialapi/v1/post/"+postId+"/_like", null, null, requestTag);
    }
    
    public void unLikeAPost(String requestTag,String postId){
        postData(CommonConstants.MN_DOMAIN_NAME+"/socialapi/v1/post/"+postId+"/_unlike", null, null, requestTag);
    }
    
    public void postAComment(String requestTag,String postId,String comment){
        String url = CommonConstants.MN_DOMAIN_NAME+"/socialapi/v1/comment";
        Map<String, String> data = new HashMap<String, String>();
        data.put("comment", comment);
        data.put("postId", postId);
        // The comment text and post id are sent as form parameters rather than in the URL.
        postData(url, null, data, requestTag);
    }
    
    public void getComments(String requestTag,String postId, int pageCount){
        // Pages the same way as the post lists: ten per page, with pageCount as the page number.
        getData(CommonConstants.MN_DOMAIN_NAME+"/socialapi/v1/comment?filters[page]="+pageCount+"&filters[limit]="+10+"&filters[postId]="+postId, null, requestTag);
    }
}
