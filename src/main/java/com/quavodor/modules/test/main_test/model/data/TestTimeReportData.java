/*
 * Carries one question's timing figures, a flow number, a chapter name, its own and an average
 * time taken, and an HTML string, between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must keep the same field order, since the parcel is read back by position
 * alone.
 */
package com.quavodor.modules.test.main_test.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

public class TestTimeReportData extends AppData implements Parcelable{
    private int flow;
    private String chapterName;
    /**
     * Stored separately from timeTaken; this class never computes it.
     */
    private int avgTimeTaken;
    private int timeTaken;
    /**
     * Kept as a plain String and not parsed here.
     */
    private String queHtml;
        
    public int getFlow() {
        return flow;
    }

    public void setFlow(int flow) {
        this.flow = flow;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getAvgTimeTaken() {
        return avgTimeTaken;
    }

    public void setAvgTimeTaken(int avgTimeTaken) {
        this.avgTimeTaken = avgTimeTaken;
    }

    public int getTimeTaken() {
        return timeTaken;
    }

    public void setTimeTaken(int timeTaken) {
        this.timeTaken = timeTaken;
    }

    public String getQueHtml() {
        return queHtml;
    }

    public void setQueHtml(String queHtml) {
        this.queHtml = queHtml;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order written here: flow, chapterName, avgTimeTaken, timeTaken, queHtml; the Parcel
     * constructor reads in this same order.
     */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeInt(this.flow);
        // writeString accepts null, and readString then returns null for this field.
        dest.writeString(this.chapterName);
        dest.writeInt(this.avgTimeTaken);
        dest.writeInt(this.timeTaken);
        dest.writeString(this.queHtml);
    }

    public TestTimeReportData() {
    }

    /**
     * Any field added to writeToParcel must be read here at the same position, or every later
     * field gets the wrong value.
     */
    protected TestTimeReportData(android.os.Parcel in) {
        this.flow = in.readInt();
        this.chapterName = in.readString();
        this.avgTimeTaken = in.readInt();
        this.timeTaken = in.readInt();
        this.queHtml = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<TestTimeReportData> CREATOR = new Parcelable.Creator<TestTimeReportData>() {
        @Override
        public TestTimeReportData createFromParcel(android.os.Parcel source) {
            return new TestTimeReportData(source);
        }

        @Override
        public TestTimeReportData[] newArray(int size) {
            return new TestTimeReportData[size];
        }
    };
}
