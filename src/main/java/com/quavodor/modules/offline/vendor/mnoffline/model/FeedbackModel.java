/*
 * Reads all feedback rows for one content id.
 */
package com.quavodor.modules.offline.vendor.mnoffline.model;

import android.content.Context;

import org.json.JSONArray;

public class FeedbackModel extends Model {

    public FeedbackModel(Context applicationContext) {
        super(applicationContext);
    }

    public JSONArray getVideoFeedback(int contentId){
        try {
            String query = "SELECT * FROM `feedback` WHERE `contentId`="+contentId;
            return sqlite.queryObject(query);
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null on any failure, which differs from the empty array returned when no
            // rows match, so callers must handle both.
            return null;
        }
    }
}
