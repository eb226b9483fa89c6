/*
 * Serializable pair of video type and URL strings. No serialVersionUID is declared, so the JVM
 * derives one from the class shape, and adding or removing a field breaks reading objects
 * serialized before the change.
 */
package com.quavodor.modules.content.model.data;

import java.io.Serializable;

public class VideoObj implements Serializable{
    
    private String mVideoType;

    public String getmVideoType() {
        return mVideoType;
    }

    public void setmVideoType(String mVideoType) {
        this.mVideoType = mVideoType;
    }

    public String getmVideoUrl() {
        return mVideoUrl;
    }

    public void setmVideoUrl(String mVideoUrl) {
        this.mVideoUrl = mVideoUrl;
    }

    private String mVideoUrl;

}
