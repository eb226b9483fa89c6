/*
 * Holds one upload entry: an int flow value, a title, a url, an upload id and a file name with its
 * extension, each with a plain getter and setter. It is parceled field by field in a fixed order.
 * NoticeBoardDetailData writes its list of these with writeTypedList and reads it back through the
 * CREATOR here.
 */
package com.quavodor.modules.noticeboard.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

/**
 * A file or link attached to a notice (detail uploadItems), or the file details of one upload
 * (uploaditemdetail: url is the file path, uploadfileName and ext the name parts).
 */
public class NoticeBoardUploadItems extends AppData implements Parcelable {

    private int flow;
    private String title;
    private String url;
    private String uploadId;
    private String uploadfileName;
    private String ext;

    public NoticeBoardUploadItems() {
    }

    public int getFlow() {
        return flow;
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUploadId() {
        return uploadId;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadfileName() {
        return uploadfileName;
    }

    public void setUploadfileName(String uploadfileName) {
        this.uploadfileName = uploadfileName;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    /**
     * Nothing special such as a file descriptor is written, so 0 is returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read order in the Parcel constructor must match this write order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString stores a null marker for null, and readString returns null for it, so unset
        // name parts stay null after the round trip; flow reads back as 0 when it was never set.
        dest.writeInt(this.flow);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.uploadId);
        dest.writeString(this.uploadfileName);
        dest.writeString(this.ext);
    }

    protected NoticeBoardUploadItems(Parcel in) {
        this.flow = in.readInt();
        this.title = in.readString();
        this.url = in.readString();
        this.uploadId = in.readString();
        this.uploadfileName = in.readString();
        this.ext = in.readString();
    }

    /**
     * NoticeBoardDetailData's createTypedArrayList also uses this CREATOR to rebuild each item of
     * its upload list, so changing this layout changes that class's parcels too.
     */
    public static final Parcelable.Creator<NoticeBoardUploadItems> CREATOR = new Parcelable.Creator<NoticeBoardUploadItems>() {
        @Override
        public NoticeBoardUploadItems createFromParcel(Parcel source) {
            return new NoticeBoardUploadItems(source);
        }

        @Override
        public NoticeBoardUploadItems[] newArray(int size) {
            return new NoticeBoardUploadItems[size];
        }
    };
}
