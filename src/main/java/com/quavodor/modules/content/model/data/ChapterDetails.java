/*
 * Carries a chapter id, map id, map active flag, flow value and cover image URL between Android
 * components as a Parcelable. writeToParcel writes these five values in a fixed order, the
 * protected Parcel constructor reads them in the same order, and CREATOR links the two when
 * unparcelling. The class carries no ORMLite annotations.
 */
package com.quavodor.modules.content.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

public class ChapterDetails extends AppData implements Parcelable {

    private int chapterId;
    private int mapId;
    private int mapIsActive;
    private int flow;

    public String getChapterCoverImgUrl() {
        return chapterCoverImgUrl;
    }

    public void setChapterCoverImgUrl(String chapterCoverImgUrl) {
        this.chapterCoverImgUrl = chapterCoverImgUrl;
    }

    private String chapterCoverImgUrl;


    public int getFlow() {
        return flow;
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public int getMapId() {
        return mapId;
    }

    public void setMapId(int mapId) {
        this.mapId = mapId;
    }

    public int getMapIsActive() {
        return mapIsActive;
    }

    public void setMapIsActive(int mapIsActive) {
        this.mapIsActive = mapIsActive;
    }

    /**
     * Empty no-argument constructor that leaves all ints at 0 and the URL null, so callers fill in
     * the fields through the setters.
     */
    public ChapterDetails() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here is chapterId, mapId, mapIsActive, flow, then the URL. The Parcel constructor
     * must read in exactly this sequence, and the flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.chapterId);
        dest.writeInt(this.mapId);
        dest.writeInt(this.mapIsActive);
        dest.writeInt(this.flow);
        dest.writeString(this.chapterCoverImgUrl);
    }

    /**
     * Reads the four ints and then the string in the order they were written. A null URL written
     * earlier comes back as null.
     */
    protected ChapterDetails(Parcel in) {
        this.chapterId = in.readInt();
        this.mapId = in.readInt();
        this.mapIsActive = in.readInt();
        this.flow = in.readInt();
        this.chapterCoverImgUrl = in.readString();
    }

    /**
     * Android finds this static CREATOR by name when it unparcels ChapterDetails, and newArray
     * returns an array of nulls.
     */
    public static final Creator<ChapterDetails> CREATOR = new Creator<ChapterDetails>() {
        @Override
        public ChapterDetails createFromParcel(Parcel source) {
            return new ChapterDetails(source);
        }

        @Override
        public ChapterDetails[] newArray(int size) {
            return new ChapterDetails[size];
        }
    };
}
