/*
 * Holds one chapter's row of a topic-wise report: question count, attempted and correct counts, a
 * percentage and a String of question flows. It is passed between Android components as a
 * Parcelable; writeToParcel and the Parcel constructor must list the fields in the same order,
 * since the parcel is read back by position alone.
 */
package com.quavodor.modules.test.main_test.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

public class TopicWiseReportData extends AppData implements Parcelable{
    private String chapterName;
    /**
     * Set directly by the caller, not computed from correct and noOfQuestion, so changing those
     * counts does not update it.
     */
    private float percentage;
    private int noOfQuestion;
    private int attempted;
    private int correct;
    /**
     * Kept as one String; nothing in this class splits or parses it.
     */
    private String quesFlows;

    public String getQuesFlows() {
        return quesFlows;
    }

    public void setQuesFlows(String quesFlows) {
        this.quesFlows = quesFlows;
    }
    
    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }
    
    public int getAttempted() {
        return attempted;
    }

    public void setAttempted(int attempted) {
        this.attempted = attempted;
    }
    
    public int getNoOfQuestion() {
        return noOfQuestion;
    }

    public void setNoOfQuestion(int noOfQuestion) {
        this.noOfQuestion = noOfQuestion;
    }
    
    public float getPercentage() {
        return percentage;
    }

    public void setPercentage(float percentage) {
        this.percentage = percentage;
    }
    
    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order written here: chapterName, percentage, noOfQuestion, attempted, correct, quesFlows;
     * the Parcel constructor must read the same order.
     */
    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(this.chapterName);
        // percentage is written as a float, so the reader must use readFloat at this position, not
        // readInt.
        dest.writeFloat(this.percentage);
        dest.writeInt(this.noOfQuestion);
        dest.writeInt(this.attempted);
        dest.writeInt(this.correct);
        dest.writeString(this.quesFlows);
    }

    public TopicWiseReportData() {
    }

    /**
     * Reads back in writeToParcel order; swapping two int reads would silently exchange values
     * such as attempted and correct.
     */
    protected TopicWiseReportData(android.os.Parcel in) {
        this.chapterName = in.readString();
        this.percentage = in.readFloat();
        this.noOfQuestion = in.readInt();
        this.attempted = in.readInt();
        this.correct = in.readInt();
        this.quesFlows = in.readString();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<TopicWiseReportData> CREATOR = new Parcelable.Creator<TopicWiseReportData>() {
        @Override
        public TopicWiseReportData createFromParcel(android.os.Parcel source) {
            return new TopicWiseReportData(source);
        }

        @Override
        public TopicWiseReportData[] newArray(int size) {
            return new TopicWiseReportData[size];
        }
    };
}
