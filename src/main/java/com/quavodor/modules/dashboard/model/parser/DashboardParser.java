/*
 * Turns API response text into AppData by request tag, and only the popular-videos tag is handled.
 * A status of 1 yields a list of VideoData built key by key. Any other status puts error fields on
 * the same AppData instead.
 */
package com.quavodor.modules.dashboard.model.parser;

import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.application.utilities.AppUtils;
import com.quavodor.modules.dashboard.model.data.VideoData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardParser  implements ApiParser {
    @Override
    public AppData parseApiResponse(String apiURL, String apiResponse, String requestTag) throws JSONException {
        // Any tag other than "GET_POPULAR_VIDEOS" yields null rather than an AppData.
        switch (requestTag){
            case "GET_POPULAR_VIDEOS":
                return parseVideosApiResponse(apiResponse);
        }
        return null;
    }


    private AppData parseVideosApiResponse(String apiResponse) throws JSONException {
        AppData appData = new AppData();
        JSONObject videosJsonObject = new JSONObject(apiResponse);

        // A missing status or any value other than 1 takes the error branch. A success response
        // with no data array throws JSONException out of this method.
        if (videosJsonObject.has("status") && videosJsonObject.getInt("status") == 1){
            JSONArray dataJsonArray = videosJsonObject.getJSONArray("data");
            ArrayList<VideoData> videoDataArrayList = new ArrayList<>();
            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject videoDataJsonObject = dataJsonArray.getJSONObject(i);
                VideoData videoData = new VideoData();
                // Each key is copied only when present, so absent keys leave VideoData's defaults:
                // null strings and 0 ints.
                if (videoDataJsonObject.has("title")) {
                    videoData.setTitle(videoDataJsonObject.getString("title"));
                }

                if (videoDataJsonObject.has("thumbnail_new")) {
                    videoData.setThumbnail(videoDataJsonObject.getString("thumbnail_new"));
                }

                if (videoDataJsonObject.has("full_video_path_new")) {
                    videoData.setFull_video_path(videoDataJsonObject.getString("full_video_path_new"));
                }

                if (videoDataJsonObject.has("subject_name")) {
                    videoData.setSubject_name(videoDataJsonObject.getString("subject_name"));
                }

                if (videoDataJsonObject.has("video_id")) {
                    videoData.setVideo_id(videoDataJsonObject.getString("video_id"));
                }

                if (videoDataJsonObject.has("slo_title")) {
                    videoData.setSlo_title(AppUtils.parseString(videoDataJsonObject.getString("slo_title")));
                }
                if (videoDataJsonObject.has("slo_id")) {
                    videoData.setSlo_id(videoDataJsonObject.optString("slo_id"));
                }
                if (videoDataJsonObject.has("subject_id")) {
                    videoData.setSubjectId(videoDataJsonObject.optString("subject_id"));
                }
                if (videoDataJsonObject.has("video_flow")) {
                    // Video flow uses 0 as its parse fallback and language uses 1. When the key is
                    // absent, both fields stay 0 instead.
                    videoData.setVideo_flow(AppUtils.parseInt(videoDataJsonObject.optString("video_flow"),0));
                }
                if (videoDataJsonObject.has("language")) {
                    videoData.setLanguage(AppUtils.parseInt(videoDataJsonObject.optString("language"),1));
                }
                videoDataArrayList.add(videoData);
            }
            // An empty data array still sets an empty list, so a success with no videos differs
            // from the error branch, where no data is set.
            appData.setData(videoDataArrayList);
        }else {
            // optInt and optString give 0 and an empty string when the error object lacks code or
            // message.
            JSONObject errorJsonObject = videosJsonObject.optJSONObject("error");
            if(errorJsonObject != null){
                appData.setErrorCode(errorJsonObject.optInt("code"));
                appData.setErrorMessage(errorJsonObject.optString("message"));
            }else{
                // When there is no error object, the error code is left untouched and only this
                // fixed message is set.
                appData.setErrorMessage("Course not Found");
            }
        }
        return appData;
    }



}
