package com.quavodor.modules.live_classes.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A concept (SLO) taught in paid live classes. One row per SLO id; taggedClassIds lists the classes
 * that cover it as "#classId#" tokens joined by commas, e.g. "#101#,#102#", so a LIKE on
 * "%#101#%" finds the SLOs of class 101. The video thumbnail is filled from the study content once
 * the detail screen loads it.
 */
@DatabaseTable(tableName = "LiveClassSLOData")
public class LiveClassSLOData implements Serializable {

    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String description;
    @DatabaseField(columnName = "taggedClassIds")
    private String taggedClassIds;
    @DatabaseField
    private String videoThumbnail;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTaggedClassIds() {
        return taggedClassIds;
    }

    public void setTaggedClassIds(String taggedClassIds) {
        this.taggedClassIds = taggedClassIds;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public void setVideoThumbnail(String videoThumbnail) {
        this.videoThumbnail = videoThumbnail;
    }
}
