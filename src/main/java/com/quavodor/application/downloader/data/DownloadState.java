/*
 * Holds the progress record for one download: its URL, target file path, bytes received so far,
 * expected total and an integer state code. ORMLite maps the fields to the downloading_state
 * table, and the Parcelable side lets the same record move between Android components.
 * writeToParcel and the Parcel constructor must handle the six fields in the same order.
 */
package com.quavodor.application.downloader.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "downloading_state")
public class DownloadState implements Serializable, Parcelable {

    /**
     * Parcelable requires this static CREATOR. It rebuilds instances through the protected Parcel
     * constructor and sizes arrays for typed array reads.
     */
    public static final Creator<DownloadState> CREATOR = new Creator<DownloadState>() {
        @Override
        public DownloadState createFromParcel(Parcel source) {
            return new DownloadState(source);
        }

        @Override
        public DownloadState[] newArray(int size) {
            return new DownloadState[size];
        }
    };
    /**
     * ORMLite generates this on insert, so an unsaved record keeps 0. The parcel carries it, so a
     * copy still names the same row.
     */
    @DatabaseField(generatedId = true)
    private int _id;
    /**
     * Unique column: the database rejects a second row with the same URL, so the table holds at
     * most one progress record per URL.
     */
    @DatabaseField(unique = true)
    private String downloadUrl;
    @DatabaseField
    private String downloadFilePath;
    @DatabaseField
    private long downloadedBytesSoFar = 0;
    @DatabaseField
    private long totalBytes = 0;
    @DatabaseField
    private int downloadState;

    /**
     * ORMLite creates rows through this no-argument constructor and then fills in the fields.
     */
    public DownloadState() {

    }

    protected DownloadState(Parcel in) {
        this._id = in.readInt();
        this.downloadUrl = in.readString();
        this.downloadFilePath = in.readString();
        this.downloadedBytesSoFar = in.readLong();
        this.totalBytes = in.readLong();
        this.downloadState = in.readInt();
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadFilePath() {
        return downloadFilePath;
    }

    public void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    public long getDownloadedBytesSoFar() {
        return downloadedBytesSoFar;
    }

    public void setDownloadedBytesSoFar(long downloadedBytesSoFar) {
        this.downloadedBytesSoFar = downloadedBytesSoFar;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly; reordering only one side shifts
     * every later value read back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this._id);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.downloadFilePath);
        dest.writeLong(this.downloadedBytesSoFar);
        dest.writeLong(this.totalBytes);
        dest.writeInt(this.downloadState);
    }
}
