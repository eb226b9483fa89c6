/*
 * Records one question's outcome within an attempt (chosen option, time taken, marks, correctness,
 * and the skip and review flags) and can be flattened into an Android Parcel and rebuilt from one.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. CREATOR
 * is the hook the platform calls to rebuild an instance from that stream. The file field is not
 * part of that pair, so it does not survive a parcel round trip.
 */
package com.quavodor.modules.test.main_test.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

public class QuestionHistoryData extends AppData implements Parcelable {

    private String file;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    private int testUserId;

    private int testQuestionId;

    private float negativeMarks;

    /**
     * Starts as an empty string rather than null. If null is set later, writeString and readString
     * carry the null through the parcel unchanged.
     */
    private String choosenOption = "";

    private int timeTaken;

    private float marksObtained;

    private boolean isCorrect;

    private int testUserResponseId;

    private boolean review;

    private boolean isSkipped;

    private long modified;

    public int getTestUserId() {
        return this.testUserId;
    }

    public void setTestUserId(int testUserId) {
        this.testUserId = testUserId;
    }

    public int getTestQuestionId() {
        return this.testQuestionId;
    }

    public void setTestQuestionId(int testQuestionId) {
        this.testQuestionId = testQuestionId;
    }

    /**
     * The primitive field is returned boxed, so this never returns null. The matching setter
     * unboxes its argument, so passing null throws NullPointerException.
     */
    public Boolean getIsSkipped() {
        return this.isSkipped;
    }

    public void setIsSkipped(Boolean isSkipped) {
        this.isSkipped = isSkipped;
    }

    public float getNegativeMarks() {
        return this.negativeMarks;
    }

    public void setNegativeMarks(float negativeMarks) {
        this.negativeMarks = negativeMarks;
    }

    public String getChoosenOption() {
        return this.choosenOption;
    }

    public void setChoosenOption(String choosenOption) {
        this.choosenOption = choosenOption;
    }

    public int getTimeTaken() {
        return this.timeTaken;
    }

    public void setTimeTaken(int timeTaken) {
        this.timeTaken = timeTaken;
    }

    public float getMarksObtained() {
        return this.marksObtained;
    }

    /**
     * Takes an int, which is widened into the float field, whereas getMarksObtained and the parcel
     * code both use float.
     */
    public void setMarksObtained(int marksObtained) {
        this.marksObtained = marksObtained;
    }

    /**
     * As with the skipped flag, the getter never returns null, and the setter throws
     * NullPointerException when given null because it unboxes its argument.
     */
    public Boolean getIsCorrect() {
        return this.isCorrect;
    }

    public void setIsCorrect(Boolean isCorrect) {
        this.isCorrect = isCorrect;
    }

    public int getTestUserResponseId() {
        return this.testUserResponseId;
    }

    public void setTestUserResponseId(int testUserResponseId) {
        this.testUserResponseId = testUserResponseId;
    }

    public boolean getIsReview() {
        return this.review;
    }

    public void setIsReview(boolean review) {
        this.review = review;
    }

    public long getModified() {
        return this.modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    /**
     * testUserId and file are not included in this output.
     */
    @Override
    public String toString() {
        return "ClassPojo [testQuestionId = " + testQuestionId + ", isSkipped = " + isSkipped + ", negativeMarks = " + negativeMarks + ", choosenOption = " + choosenOption + ", timeTaken = " + timeTaken + ", marksObtained = " + marksObtained + ", isCorrect = " + isCorrect + ", testUserResponseId = " + testUserResponseId + ", review = " + review + ", modified = " + modified + "]";
    }

    public QuestionHistoryData() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; swapping any two reads
     * would shift every later value. Each boolean comes back from a single byte where any nonzero
     * value means true. file is not read, so it stays null.
     */
    protected QuestionHistoryData(Parcel in) {
        testUserId = in.readInt();
        testQuestionId = in.readInt();
        negativeMarks = in.readFloat();
        choosenOption = in.readString();
        timeTaken = in.readInt();
        marksObtained = in.readFloat();
        testUserResponseId = in.readInt();
        isCorrect = in.readByte() != 0;
        isSkipped = in.readByte() != 0;
        review = in.readByte() != 0;
        modified = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(testUserId);
        dest.writeInt(testQuestionId);
        dest.writeFloat(negativeMarks);
        dest.writeString(choosenOption);
        dest.writeInt(timeTaken);
        dest.writeFloat(marksObtained);
        dest.writeInt(testUserResponseId);
        // Each boolean is written as one byte, 1 for true and 0 for false, which the constructor
        // decodes with != 0.
        dest.writeByte((byte) (isCorrect ? 1 : 0));
        dest.writeByte((byte) (isSkipped ? 1 : 0));
        dest.writeByte((byte) (review ? 1 : 0));
        dest.writeLong(modified);
    }

    /**
     * Returning 0 declares that the flattened data contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable. createFromParcel delegates to the protected constructor, and
     * newArray returns an array of the requested size filled with nulls.
     */
    public static final Creator<QuestionHistoryData> CREATOR = new Creator<QuestionHistoryData>() {
        @Override
        public QuestionHistoryData createFromParcel(Parcel in) {
            return new QuestionHistoryData(in);
        }

        @Override
        public QuestionHistoryData[] newArray(int size) {
            return new QuestionHistoryData[size];
        }
    };
}
