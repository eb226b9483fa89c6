/*
 * Plain holder for one video's fields, filled by DashboardParser from the popular-videos response
 * and read through getters. That parser fills only title, thumbnail, path, subject name and id,
 * video id, slo id and title, video flow and language. The other fields keep Java defaults until
 * other code sets them.
 */
package com.quavodor.modules.dashboard.model.data;

import com.quavodor.application.model.data.AppData;

public class VideoData extends AppData {

    private String title;
    /**
     * Filled from the response key thumbnail_new.
     */
    private String thumbnail;
    /**
     * Filled from the response key full_video_path_new, not full_video_path.
     */
    private String full_video_path;
    private String subject_name;
    private String video_id;
    private String file_name;
    private int itemType;
    private String url;
    private String subjectId;
    private String slo_id;
    private String slo_title;
    /**
     * Held as a String rather than a boolean, and no conversion happens in this class.
     */
    private String isVote;
    private String mediaId;
    /**
     * Defaults to false, and the parser never sets it.
     */
    private boolean lastVideo;
    /**
     * Stays 0 when the response lacks video_flow, and the parser also passes 0 as its fallback.
     */
    private int video_flow;
    /**
     * Exposed through getLicenseAcquisitionURL and setLicenseAcquisitionURL, whose names differ
     * from the field's.
     */
    private String lAcquisitionURL;
    /**
     * Stays 0 when the response has no language key, yet the parser passes 1 as the fallback when
     * the key is present, so the two cases can end with different numbers.
     */
    private int language;

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getSlo_id() {
        return slo_id;
    }

    public void setSlo_id(String slo_id) {
        this.slo_id = slo_id;
    }
    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getLicenseAcquisitionURL() {
        return lAcquisitionURL;
    }

    public void setLicenseAcquisitionURL(String lAcquisitionURL) {
        this.lAcquisitionURL = lAcquisitionURL;
    }

    public String getIsVote() {
        return isVote;
    }

    public void setIsVote(String isVote) {
        this.isVote = isVote;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public int getVideo_flow() {
        return video_flow;
    }

    public void setVideo_flow(int video_flow) {
        this.video_flow = video_flow;
    }

    public String getSlo_title() {
        return slo_title;
    }

    public void setSlo_title(String slo_title) {
        this.slo_title = slo_title;
    }

    public boolean isLastVideo() {
        return lastVideo;
    }

    public void setLastVideo(boolean lastVideo) {
        this.lastVideo = lastVideo;
    }

    public String getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }


    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getFull_video_path() {
        return full_video_path;
    }

    public void setFull_video_path(String full_video_path) {
        this.full_video_path = full_video_path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
