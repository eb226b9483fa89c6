// Stand-in for the Applozic chat SDK, which no registry serves: the server's description of an uploaded
// attachment (what /applozic/attachment/upload answers and messages carry as "fileMeta").
package com.applozic.mobicomkit.api.attachment;

import org.json.JSONObject;

import java.util.Locale;

public class FileMeta {

    private String blobKey;
    private String name;
    private long size;
    private String contentType;
    private String thumbnailUrl;

    public static FileMeta fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        FileMeta fileMeta = new FileMeta();
        fileMeta.blobKey = json.optString("blobKey", null);
        fileMeta.name = json.optString("name", null);
        fileMeta.size = json.optLong("size");
        fileMeta.contentType = json.optString("contentType", "");
        fileMeta.thumbnailUrl = json.optString("thumbnailUrl", null);
        return fileMeta;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("blobKey", blobKey);
            json.put("name", name);
            json.put("size", size);
            json.put("contentType", contentType);
            json.put("thumbnailUrl", thumbnailUrl);
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getBlobKey() {
        return blobKey;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType != null ? contentType : "";
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /** e.g. "512 B", "12 KB", "3.4 MB". */
    public String getSizeInReadableFormat() {
        if (size < 1024) {
            return size + " B";
        }
        if (size < 1024 * 1024) {
            return (size / 1024) + " KB";
        }
        return String.format(Locale.US, "%.1f MB", size / (1024f * 1024f));
    }
}
