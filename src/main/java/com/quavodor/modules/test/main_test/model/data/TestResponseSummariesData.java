/*
 * Carries a per-user summary of test responses, including question counts, time totals for
 * correct, incorrect and skipped answers, the matching topper figures, two strength scores,
 * descriptive text, a start time and a hotness value. It moves between Android components as a
 * Parcelable: writeToParcel and the Parcel constructor handle all 22 fields in the same fixed
 * order, and CREATOR calls that constructor. compareTo sorts by hotness with the highest first.
 */
package com.quavodor.modules.test.main_test.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

/**
 * Natural ordering uses only hotness, so two summaries with equal hotness compare as 0 even if
 * every other field differs.
 */
public class TestResponseSummariesData extends AppData implements Parcelable,
		Comparable<TestResponseSummariesData> {
	private int ectrsId;
	private int classId;
	private int batchId;
	private int subjectId;
	private int userId;
	private int correctQuestionCount;
	private int attemptedQuestionCount;
	private int totalQuestionCount;
	private int totalCorrectQuestionTime;
	private int totalInCorrectQuestionTime;
	private int totalSkippedQuestionTime;
	private int topperAttemptedQuestionCount;
	private int totalTopperCorrectQuestionTime;
	private int totalTopperInCorrectQuestionTime;
	private int totalTopperSkippedQuestionTime;
	/**
	 * Both strengths are floats and travel through writeFloat/readFloat, so they keep float
	 * precision.
	 */
	private float ectrStrength;
	private float toppersStrength;
	private String title;
	private String chapterName;
	private String description;
	private long startDateTime;
	/**
	 * Sole sort key for compareTo; it defaults to 0.0 when never set.
	 */
	private double hotness;

	public double getHotness() {
		return hotness;
	}

	public void setHotness(double hotness) {
		this.hotness = hotness;
	}

	public int getTopperAttemptedQuestionCount() {
		return topperAttemptedQuestionCount;
	}

	public void setTopperAttemptedQuestionCount(
			int topperAttemptedQuestionCount) {
		this.topperAttemptedQuestionCount = topperAttemptedQuestionCount;
	}

	public int getTotalTopperCorrectQuestionTime() {
		return totalTopperCorrectQuestionTime;
	}

	public void setTotalTopperCorrectQuestionTime(
			int totalTopperCorrectQuestionTime) {
		this.totalTopperCorrectQuestionTime = totalTopperCorrectQuestionTime;
	}

	public int getTotalTopperInCorrectQuestionTime() {
		return totalTopperInCorrectQuestionTime;
	}

	public void setTotalTopperInCorrectQuestionTime(
			int totalTopperInCorrectQuestionTime) {
		this.totalTopperInCorrectQuestionTime = totalTopperInCorrectQuestionTime;
	}

	public int getTotalTopperSkippedQuestionTime() {
		return totalTopperSkippedQuestionTime;
	}

	public void setTotalTopperSkippedQuestionTime(
			int totalTopperSkippedQuestionTime) {
		this.totalTopperSkippedQuestionTime = totalTopperSkippedQuestionTime;
	}

	public float getToppersStrength() {
		return toppersStrength;
	}

	public void setToppersStrength(float toppersStrength) {
		this.toppersStrength = toppersStrength;
	}

	public float getEctrStrength() {
		return ectrStrength;
	}

	public void setEctrStrength(float ectrStrength) {
		this.ectrStrength = ectrStrength;
	}

	public int getEctrsId() {
		return ectrsId;
	}

	public void setEctrsId(int ectrsId) {
		this.ectrsId = ectrsId;
	}

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public int getBatchId() {
		return batchId;
	}

	public void setBatchId(int batchId) {
		this.batchId = batchId;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getCorrectQuestionCount() {
		return correctQuestionCount;
	}

	public void setCorrectQuestionCount(int correctQuestionCount) {
		this.correctQuestionCount = correctQuestionCount;
	}

	public int getAttemptedQuestionCount() {
		return attemptedQuestionCount;
	}

	public void setAttemptedQuestionCount(int attemptedQuestionCount) {
		this.attemptedQuestionCount = attemptedQuestionCount;
	}

	public int getTotalQuestionCount() {
		return totalQuestionCount;
	}

	public void setTotalQuestionCount(int totalQuestionCount) {
		this.totalQuestionCount = totalQuestionCount;
	}

	public int getTotalCorrectQuestionTime() {
		return totalCorrectQuestionTime;
	}

	public void setTotalCorrectQuestionTime(int totalCorrectQuestionTime) {
		this.totalCorrectQuestionTime = totalCorrectQuestionTime;
	}

	public int getTotalInCorrectQuestionTime() {
		return totalInCorrectQuestionTime;
	}

	public void setTotalInCorrectQuestionTime(int totalInCorrectQuestionTime) {
		this.totalInCorrectQuestionTime = totalInCorrectQuestionTime;
	}

	public int getTotalSkippedQuestionTime() {
		return totalSkippedQuestionTime;
	}

	public void setTotalSkippedQuestionTime(int totalSkippedQuestionTime) {
		this.totalSkippedQuestionTime = totalSkippedQuestionTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(long startDateTime) {
		this.startDateTime = startDateTime;
	}

	/**
	 * Returns 0 because none of the written values are file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in the Parcel constructor exactly; swapping
	 * two writeInt calls, for example classId and batchId, would silently swap those values on the
	 * receiving side.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.ectrsId);
		dest.writeInt(this.classId);
		dest.writeInt(this.batchId);
		dest.writeInt(this.subjectId);
		dest.writeInt(this.userId);
		dest.writeInt(this.correctQuestionCount);
		dest.writeInt(this.attemptedQuestionCount);
		dest.writeInt(this.totalQuestionCount);
		dest.writeInt(this.totalCorrectQuestionTime);
		dest.writeInt(this.totalInCorrectQuestionTime);
		dest.writeInt(this.totalSkippedQuestionTime);
		dest.writeInt(this.topperAttemptedQuestionCount);
		dest.writeInt(this.totalTopperCorrectQuestionTime);
		dest.writeInt(this.totalTopperInCorrectQuestionTime);
		dest.writeInt(this.totalTopperSkippedQuestionTime);
		dest.writeFloat(this.ectrStrength);
		dest.writeFloat(this.toppersStrength);
		// writeString accepts null, and the matching readString returns null, so unset text fields
		// survive the round trip.
		dest.writeString(this.title);
		dest.writeString(this.chapterName);
		dest.writeString(this.description);
		dest.writeLong(this.startDateTime);
		dest.writeDouble(this.hotness);
	}

	/**
	 * Declared explicitly because adding the Parcel constructor removes the implicit no-arg one.
	 */
	public TestResponseSummariesData() {
	}

	/**
	 * Reads the same 15 ints, then 2 floats, 3 strings, the long and the double, in the order they
	 * were written.
	 */
	protected TestResponseSummariesData(Parcel in) {
		this.ectrsId = in.readInt();
		this.classId = in.readInt();
		this.batchId = in.readInt();
		this.subjectId = in.readInt();
		this.userId = in.readInt();
		this.correctQuestionCount = in.readInt();
		this.attemptedQuestionCount = in.readInt();
		this.totalQuestionCount = in.readInt();
		this.totalCorrectQuestionTime = in.readInt();
		this.totalInCorrectQuestionTime = in.readInt();
		this.totalSkippedQuestionTime = in.readInt();
		this.topperAttemptedQuestionCount = in.readInt();
		this.totalTopperCorrectQuestionTime = in.readInt();
		this.totalTopperInCorrectQuestionTime = in.readInt();
		this.totalTopperSkippedQuestionTime = in.readInt();
		this.ectrStrength = in.readFloat();
		this.toppersStrength = in.readFloat();
		this.title = in.readString();
		this.chapterName = in.readString();
		this.description = in.readString();
		this.startDateTime = in.readLong();
		this.hotness = in.readDouble();
	}

	/**
	 * The Parcelable framework looks up this static field by the name CREATOR to rebuild
	 * instances.
	 */
	public static final Parcelable.Creator<TestResponseSummariesData> CREATOR = new Parcelable.Creator<TestResponseSummariesData>() {
		@Override
		public TestResponseSummariesData createFromParcel(Parcel source) {
			return new TestResponseSummariesData(source);
		}

		@Override
		public TestResponseSummariesData[] newArray(int size) {
			// The returned array holds only nulls; the framework fills it.
			return new TestResponseSummariesData[size];
		}
	};

	@Override
	public int compareTo(TestResponseSummariesData another) {
		// The arguments are reversed to sort in descending order: with this at 2.5 and another at
		// 7.0, Double.compare(7.0, 2.5) is positive, so this sorts after the hotter item; NaN
		// counts as highest and sorts first.
		return Double.compare(another.getHotness(), getHotness());
	}
}
