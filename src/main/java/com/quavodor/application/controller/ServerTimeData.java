/*
 * Parcelable holder for the server's current time, carried as the payload of an AppData answer;
 * ServerTimerHelper reads its milliseconds.
 */
package com.quavodor.application.controller;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

public class ServerTimeData extends AppData implements Parcelable {
    private long timeInseconds;
    private long timeInMillis;
    private String dateUtc;
    private String dateLocal;

    public long getTimeInseconds() {
        return timeInseconds;
    }

    public void setTimeInseconds(long timeInseconds) {
        this.timeInseconds = timeInseconds;
    }

    public long getTimeInMillis() {
        return timeInMillis;
    }

    public void setTimeInMillis(long timeInMillis) {
        this.timeInMillis = timeInMillis;
    }

    public String getDateUtc() {
        return dateUtc;
    }

    public void setDateUtc(String dateUtc) {
        this.dateUtc = dateUtc;
    }

    public String getDateLocal() {
        return dateLocal;
    }

    public void setDateLocal(String dateLocal) {
        this.dateLocal = dateLocal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timeInseconds);
        dest.writeLong(this.timeInMillis);
        dest.writeString(this.dateUtc);
        dest.writeString(this.dateLocal);
    }

    public ServerTimeData() {
    }

    protected ServerTimeData(Parcel in) {
        this.timeInseconds = in.readLong();
        this.timeInMillis = in.readLong();
        this.dateUtc = in.readString();
        this.dateLocal = in.readString();
    }

    /**
     * Android uses this CREATOR to rebuild instances and arrays when reading the parcel back.
     */
    public static final Creator<ServerTimeData> CREATOR = new Creator<ServerTimeData>() {
        @Override
        public ServerTimeData createFromParcel(Parcel source) {
            return new ServerTimeData(source);
        }

        @Override
        public ServerTimeData[] newArray(int size) {
            return new ServerTimeData[size];
        }
    };
}
