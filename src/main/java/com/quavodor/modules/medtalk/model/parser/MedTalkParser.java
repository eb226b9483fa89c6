/*
 * Turns the JSON text of each med talk API response into an AppData, picking a parse method by
 * request tag. Every parse method checks for status equal to 1: on success it stores a model
 * object or list as data, otherwise it copies the code and message from an error object, or falls
 * back to a fixed message when there is none. The position given at construction ties like and
 * unlike responses to one list row. Malformed JSON or a missing required key throws JSONException
 * back to the caller.
 */
package com.quavodor.modules.medtalk.model.parser;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.modules.medtalk.model.data.CommentData;
import com.quavodor.modules.medtalk.model.data.FeedData;
import com.quavodor.modules.medtalk.model.data.Images;
import com.quavodor.modules.medtalk.model.data.LikeData;
import com.quavodor.modules.medtalk.model.data.MEDIUM;
import com.quavodor.modules.medtalk.model.data.Pdfs;
import com.quavodor.modules.medtalk.model.data.Thumbnails;
import com.quavodor.modules.medtalk.model.data.UploadFileData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MedTalkParser implements ApiParser {
    /**
     * Row index of the post being liked or unliked, copied into each LikeData result; it is 0 when
     * the no-argument constructor is used.
     */
    private int position;
    
    /**
     * Leaves position at 0, so this instance matches like and unlike tags only when they end in 0.
     */
    public MedTalkParser(){
        
    }
    public MedTalkParser(int pos){ 
        this.position = pos;
        
    }

    /**
     * Returns null for any tag it does not recognise, and that includes a like tag with another
     * suffix; e.g. a parser built with 3 handles MED_TALK_LIKE_POST_3 but not
     * MED_TALK_LIKE_POST_4.
     */
    @Override
    public AppData parseApiResponse(String url, String data, String requestTag) throws JSONException {
        // Like/unlike tags carry the list position as a suffix
        if(requestTag.equals("MED_TALK_LIKE_POST_"+position)){
            // These tags are tested before the switch because the position suffix makes them
            // non-constant, and Java case labels must be constants.
            return parseLikeAPostResponse(data);
        }else if(requestTag.equals("MED_TALK_UN_LIKE_POST_"+position)){
            return parseUnLikeAPostResponse(data);
        }
        switch (requestTag) {
            case "MED_TALK_ALL_POST":
            // Both post list tags are read by the same parser and produce a list of FeedData.
            case "MED_TALK_MY_POST":
                return parseMedTalkPostResponse(data);
            // The POST_FEED tag is parsed as a list of upload results, while SUBMIT_FILE_DATA
            // yields a post id.
            case "MED_TALK_POST_FEED":
                return parseMedTalkUploadFeedResponse(data);
            case "MED_TALK_POST_COMMENT":
                return parseMedTalkPostCommentResponse(data);
            case "MED_TALK_SUBMIT_FILE_DATA":
                return parseMedTalkSubmitFeedResponse(data);
            case "MED_TALK_GET_COMMENTS":
                return parseMedTalkGetCommentsResponse(data);

            default:
                // Unknown tags produce neither an AppData nor an error, only null.
                return null;
                
        }
    }

    /**
     * Builds a LikeData with status 1 only when data is exactly Liked; any other success string
     * leaves the AppData with neither data nor an error set.
     */
    private AppData parseLikeAPostResponse(String data) throws JSONException {
        AppData appData = new AppData();
        JSONObject responseJson = new JSONObject(data);
        // The has check guards the getInt call, but a status that is not numeric still throws
        // JSONException.
        if (responseJson.has("status") && responseJson.getInt("status") == 1) {
            // getString throws if data is missing, even when status is 1.
            String dataString = responseJson.getString("data");
            if(dataString.equals("Liked")){
                LikeData likeData = new LikeData();
                likeData.setPosition(position);
                likeData.setLikeStatus(1);
                appData.setData(likeData);
            }
        }else{
            // optJSONObject returns null when error is missing or is not an object, and that null
            // selects the fallback message.
            JSONObject errorJson = responseJson.optJSONObject("error");
            if (errorJson != null) {
                // optInt gives 0 when code is missing or not numeric.
                appData.setErrorCode(errorJson.optInt("code"));
                appData.setErrorMessage(errorJson.optString("message"));
            } else {
                // No error code is set on this path, only the fixed text.
                appData.setErrorMessage("Course not Found");
            }
        }
        return appData;
    }
    /**
     * Mirrors the like parser: only the exact string UnLiked yields a LikeData, with status 0 and
     * the same position.
     */
    private AppData parseUnLikeAPostResponse(String data) throws JSONException {
        AppData appData = new AppData();
        JSONObject responseJson = new JSONObject(data);
        if (responseJson.has("status") && responseJson.getInt("status") == 1) {
            String dataString = responseJson.getString("data");
            if(dataString.equals("UnLiked")){
                LikeData likeData = new LikeData();
                likeData.setPosition(position);
                likeData.setLikeStatus(0);
                appData.setData(likeData);
            }
            
        }else{
            JSONObject errorJson = responseJson.optJSONObject("error");
            if (errorJson != null) {
                appData.setErrorCode(errorJson.optInt("code"));
                appData.setErrorMessage(errorJson.optString("message"));
            } else {
                appData.setErrorMessage("Course not Found");
            }
        }
        return appData;
    }

    /**
     * Reads each entry of data into a CommentData. All five keys are required, so one entry
     * missing any of them throws and the whole page is lost. An empty array yields an empty list,
     * not null.
     */
    private AppData parseMedTalkGetCommentsResponse(String data) throws JSONException {
        AppData appData = new AppData();
        ArrayList<CommentData> commentDataList;
        JSONObject responseJson = new JSONObject(data);
        JSONArray dataArray;
        CommentData postData;
        JSONObject postObject;
        if (responseJson.has("status") && responseJson.getInt("status") == 1) {
            // On success, data must be an array, or JSONException is thrown.
            dataArray = responseJson.getJSONArray("data");
            commentDataList = new ArrayList<CommentData>();
            for (int i = 0; i < dataArray.length(); i++) {
                // The cast throws ClassCastException, not JSONException, when an entry is not an
                // object.
                postObject = (JSONObject) dataArray.get(i);
                postData = new CommentData();
                postData.setId(postObject.getString("id"));
                postData.setComment(postObject.getString("comment"));
                postData.setName(postObject.getString("name"));
                postData.setUserImage(postObject.getString("userImage"));
                postData.setCreated(postObject.getString("created"));
                commentDataList.add(postData);
            }
            appData.setData(commentDataList);
        }else{
            JSONObject errorJson = responseJson.optJSONObject("error");
            if (errorJson != null) {
                appData.setErrorCode(errorJson.optInt("code"));
                appData.setErrorMessage(errorJson.optString("message"));
            } else {
                appData.setErrorMessage("Course not Found");
            }
        }
        return appData;
    }

    /**
     * Parses the list of upload results. Unlike the other list parsers, every key here is
     * optional, so an entry with none of them still adds an UploadFileData with all fields null.
     */
    private AppData parseMedTalkUploadFeedResponse(String data) throws JSONException {
        AppData appData = new AppData();
        ArrayList<UploadFileData> commentDataList;
        JSONObject responseJson = new JSONObject(data);
        JSONArray dataArray;
        JSONObject postObject;
        if (responseJson.has("status") && responseJson.getInt("status") == 1) {
            dataArray = responseJson.getJSONArray("data");
            commentDataList = new ArrayList<UploadFileData>();
            for (int i = 0; i < dataArray.length(); i++) {
                postObject = (JSONObject) dataArray.get(i);
                UploadFileData uploadData = new UploadFileData();
                if (postObject.has("domain")) {
                    uploadData.setDomain(postObject.getString("domain"));
                }
                if (postObject.has("path")) {
                    uploadData.setPath(postObject.getString("path"));
                }
                // thumbnails is set even when it lacks MEDIUM, so a non-null Thumbnails may hold a
                // null MEDIUM.
                if (postObject.has("thumbnails")) {
                  JSONObject  thumbObject = postObject.getJSONObject("thumbnails");
                  Thumbnails thumbnails = new Thumbnails();
                  if(thumbObject.has("MEDIUM")){
                      JSONObject  mediumObject = thumbObject.getJSONObject("MEDIUM");
                      MEDIUM medium = new MEDIUM();
                      if(mediumObject.has("domain")){
                          medium.setDomain(mediumObject.getString("domain"));
                          
                      }
                      if(mediumObject.has("path")){
                          medium.setPath(mediumObject.getString("path"));
                      }
                      thumbnails.setMEDIUM(medium);
                  }
                  uploadData.setThumbnails(thumbnails);
                }
                commentDataList.add(uploadData);
            }
            appData.setData(commentDataList);
        }else{
            JSONObject errorJson = responseJson.optJSONObject("error");
            if (errorJson != null) {
                appData.setErrorCode(errorJson.optInt("code"));
                appData.setErrorMessage(errorJson.optString("message"));
            } else {
                appData.setErrorMessage("Course not Found");
            }
        }
        return appData;
    }

    /**
     * On success, data is an object, not an array. Its postId is stored with whatever type the
     * JSON holds, so a number is not turned into a String.
     */
    private AppData parseMedTalkSubmitFeedResponse(String data) throws JSONException {
        AppData appData = new AppData();
        JSONObject responseJson = new JSONObject(data);
        JSONObject postObject;
        if (responseJson.has("status") && responseJson.getInt("status") == 1) {
            // getJSONObject throws if data is a string or an array.
            postObject = responseJson.getJSONObject("data");
            // get never returns Java null, so isNull is used to skip a JSON null postId.
            if(postObject.has("postId") && !postObject.isNull("postId")){
                appData.setData(postObject.get("postId"));
            }else{
                // A missing or JSON-null postId on success gives an AppData with null data and no
                // error.
                appData.setData(null);
            }
        }else{
            JSONObject errorJson = responseJson.optJSONObject("error");
            if (errorJson != null) {
                appData.setErrorCode(errorJson.optInt("code"));
                appData.setErrorMessage(errorJson.optString("message"));
            } else {
                appData.setErrorMessage("Course not Found");
            }
        }
        return appData;
    }
    /**
     * Passes the success data string through unchanged, without parsing the comment.
     */
    private AppData parseMedTalkPostCommentResponse(String data) throws JSONException {
        AppData appData = new AppData();
        JSONObject responseJson = new JSONObject(data);
        if (responseJson.has("status") && responseJson.getInt("status") == 1) {
            // getString throws when data is missing, even though status was 1.
            String dataString = responseJson.getString("data");
            appData.setData(dataString);
        }else{
            JSONObject errorJson = responseJson.optJSONObject("error");
            if (errorJson != null) {
                appData.setErrorCode(errorJson.optInt("code"));
                appData.setErrorMessage(errorJson.optString("message"));
            } else {
                appData.setErrorMessage("Course not Found");
            }
        }
        return appData;
    }

    /**
     * Builds one FeedData per post. Most keys are required and throw when missing, but
     * isLikedByYou is optional and is set only when present.
     */
    private AppData parseMedTalkPostResponse(String data) throws JSONException {
        AppData appData = new AppData();
        ArrayList<FeedData> feedDataList;
        JSONObject responseJson = new JSONObject(data);
        JSONArray dataArray;
        FeedData postData;
        JSONObject postObject;
        if (responseJson.has("status") && responseJson.getInt("status") == 1) {
            dataArray = responseJson.getJSONArray("data");
            feedDataList = new ArrayList<FeedData>();
            for (int i = 0; i < dataArray.length(); i++) {
                // getJSONObject throws JSONException on an entry that is not an object, while the
                // inner loops cast and throw ClassCastException instead.
                postObject = dataArray.getJSONObject(i);
                postData = new FeedData();
                postData.setId(postObject.getString("id"));
                postData.setUserId(postObject.getString("userId"));
                postData.setCreated(postObject.getString("created"));
                postData.setStory(postObject.getString("story"));
                postData.setLikeCount(postObject.getString("likeCount"));
                postData.setCommentCount(postObject.getString("commentCount"));
                postData.setShareCount(postObject.getString("shareCount"));
                postData.setName(postObject.getString("name"));
                if(postObject.has("isLikedByYou")){
                    postData.setLiked(postObject.getInt("isLikedByYou"));
                }
                postData.setUserImage(postObject.getString("userImage"));
                // getJSONArray throws when images is missing. An empty array leaves images unset,
                // so [] gives no Images array rather than a zero-length one.
                JSONArray imageArray = postObject.getJSONArray("images");
                if (imageArray != null && imageArray.length() > 0) {
                    // The array is sized to the JSON length and filled by index, so element j
                    // mirrors entry j.
                    Images[] images = new Images[imageArray.length()];
                    for (int j = 0; j < imageArray.length(); j++) {
                        Images image = new Images();
                        JSONObject imageObject = (JSONObject) imageArray.get(j);
                        image.setResourceDir(imageObject.getString("resourceDir"));
                        image.setResourceFile(imageObject.getString("resourceFile"));
                        image.setResourceThumb(imageObject.getString("resourceThumb"));
                        images[j] = image;
                    }
                    postData.setImages(images);
                }
                // pdfs follows the same rules as images: the key is required, and an empty array
                // leaves pdfs unset.
                JSONArray pdfArray = postObject.getJSONArray("pdfs");
                if (pdfArray != null && pdfArray.length() > 0) {
                    Pdfs[] pdfs = new Pdfs[pdfArray.length()];
                    for (int j = 0; j < pdfArray.length(); j++) {
                        Pdfs pdf = new Pdfs();
                        JSONObject imageObject = (JSONObject) pdfArray.get(j);
                        pdf.setResourceDir(imageObject.getString("resourceDir"));
                        pdf.setResourceFile(imageObject.getString("resourceFile"));
                        pdf.setResourceThumb(imageObject.getString("resourceThumb"));
                        pdfs[j] = pdf;
                    }
                    postData.setPdfs(pdfs);
                }
                feedDataList.add(postData);
            }
            // In this method, success always stores a list, which may be empty.
            appData.setData(feedDataList);
        }else{
            JSONObject errorJson = responseJson.optJSONObject("error");
            if (errorJson != null) {
                appData.setErrorCode(errorJson.optInt("code"));
                appData.setErrorMessage(errorJson.optString("message"));
            } else {
                appData.setErrorMessage("Course not Found");
            }
        }
        return appData;
    }
}
