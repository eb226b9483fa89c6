package com.quavodor.modules.content.model.data;

import java.io.Serializable;

/**
 * One study-material video (entity fat_video), carried as the data of an AppData. The playable
 * URL is fullVideoPath + videoFileName and the thumbnail URL is fullVideoPath + thumbnailPath,
 * both relative to the content domain.
 */
public class VideoDataStudyMaterial implements Serializable {

    private static final long serialVersionUID = 1L;

    private String videoId;
    private String thumbnailPath;
    private String videoFileName;
    private String fullVideoPath;
    private int width;
    private int height;
    private String title;
    private String videoType;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    public String getFullVideoPath() {
        return fullVideoPath;
    }

    public void setFullVideoPath(String fullVideoPath) {
        this.fullVideoPath = fullVideoPath;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
}
