package com.quavodor.modules.school_talk.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * Holds one posted resource's file name, directory, thumbnail, property strings and dimensions.
 * Every field is a String that stays null until set, so height and width such as "480" must be
 * parsed by callers.
 */
public class PostUserObjectResource extends AppData {

    /**
     * Dimensions are kept as text, not numbers; no parsing or checking happens here.
     */
    private String height;
    private String width;
    private String resourceFile;
    private String resourceDir;
    private String resourceProperties;
    private String resourceThumb;
    private String thumbProperties;

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getResourceDir() {
        return resourceDir;
    }

    public void setResourceDir(String resourceDir) {
        this.resourceDir = resourceDir;
    }

    public String getResourceFile() {
        return resourceFile;
    }

    public void setResourceFile(String resourceFile) {
        this.resourceFile = resourceFile;
    }

    public String getResourceProperties() {
        return resourceProperties;
    }

    public void setResourceProperties(String resourceProperties) {
        this.resourceProperties = resourceProperties;
    }

    public String getResourceThumb() {
        return resourceThumb;
    }

    public void setResourceThumb(String resourceThumb) {
        this.resourceThumb = resourceThumb;
    }

    public String getThumbProperties() {
        return thumbProperties;
    }

    public void setThumbProperties(String thumbProperties) {
        this.thumbProperties = thumbProperties;
    }
}
