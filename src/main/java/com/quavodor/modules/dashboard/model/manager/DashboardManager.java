/*
 * Fetches dashboard data by two routes. Popular videos go through the inherited getData with a URL
 * built from the course id and a field projection, so parsing happens in whichever ApiParser the
 * manager was given. Promotional banners come from a remote-config JSON string that is parsed on a
 * background thread, sorted by index and handed to a callback on the UI thread.
 */
package com.quavodor.modules.dashboard.model.manager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.j256.ormlite.dao.Dao;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.model.manager.Manager;
import com.quavodor.application.model.parser.ApiParser;
import com.quavodor.modules.dashboard.constants.DashboardConstants;
import com.quavodor.modules.dashboard.model.data.PromotionalData;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardManager extends Manager {
    PromotionalBannerCallback promotionalBannerCallback;

    public DashboardManager(ApiParser apiParser, OnAPIResponseListener onAPIResponseListener) {
        super(apiParser, onAPIResponseListener);
    }
    public DashboardManager(Dao dbDao) {
        super(dbDao);

    }

    public DashboardManager() {
        super();
    }





    /**
     * The projection requests full_video_path_new, thumbnail_new, subject_id, slo_id and video_id,
     * which DashboardParser reads. With that parser the request tag must be "GET_POPULAR_VIDEOS",
     * or parsing returns null.
     */
    public void getPopularVideosList(String requestTag, String courseDetailId) {
        String url = DashboardConstants.ApiUrlConstants.GET_DASHBOARD_POPULAR_VIDEOS + courseDetailId + "&projection=title,full_video_path_new,thumbnail_new,file_name,video_path,subject_name,"
                + "thumbnail_large,thumbnail_medium,thumbnail_small,subject_id,slo_id,video_id";
        getData(url,null,requestTag);
    }

    public void getPromotionalBanner(PromotionalBannerCallback callback) {
        promotionalBannerCallback = callback;
        QuavodorApplication.getInstance().runInBackground(() -> {
            ArrayList<PromotionalData> promotionalDataArrayList = new ArrayList<>();
            try {
                String dataCourseRemoteValue = FirebaseRemoteConfig.getInstance().getString("marketing_banner_json");

                // Malformed or missing config text makes this throw, which lands in the catch
                // below with an empty list.
                JSONObject dataJsonObject = new JSONObject(dataCourseRemoteValue);
                if(dataJsonObject.has("banners")){
                    JSONArray jsonArray = dataJsonObject.getJSONArray("banners");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        PromotionalData promotionalData = new PromotionalData();
                        if(jsonObject.has("index")){
                            promotionalData.setIndex(jsonObject.getInt("index"));
                        }
                        if(jsonObject.has("img")){
                            promotionalData.setImg(jsonObject.getString("img"));
                        }
                        if(jsonObject.has("url")){
                            promotionalData.setUrl(jsonObject.getString("url"));
                        }
                        if(jsonObject.has("campaign_name")){
                            // Spaces become underscores, so "Summer Sale" turns into
                            // "Summer_Sale".
                            promotionalData.setCampaign_name(jsonObject.getString("campaign_name").replaceAll(" ", "_"));
                        }
                        promotionalDataArrayList.add(promotionalData);
                    }
                    // Sorts ascending by index. Collections.sort is stable, so banners with equal
                    // index keep their JSON order.
                    Collections.sort(promotionalDataArrayList, (t1, t2) -> (t1.getIndex()- t2.getIndex()));
                }
            }catch (Exception e){
                // Any failure, even partway through the loop, drops the banners already parsed, so
                // the callback gets all or nothing.
                promotionalDataArrayList = new ArrayList<>();
            }
            // The list variable is reassigned above, so an effectively final copy is needed for
            // the lambda to capture it.
            ArrayList<PromotionalData> finalPromotionalDataArrayList = promotionalDataArrayList;
            // Runs on the UI thread after every attempt, on success or failure, and passes the
            // result to the callback argument.
            QuavodorApplication.getInstance().runOnUiThread(() -> callback.onPromotionalBannerDataInitialize(finalPromotionalDataArrayList));
        });

    }

    public interface PromotionalBannerCallback {
        void onPromotionalBannerDataInitialize(ArrayList<PromotionalData> promotionalDataArrayList);

    }


}
