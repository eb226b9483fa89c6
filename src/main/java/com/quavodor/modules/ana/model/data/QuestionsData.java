/*
 * Holds one question: ids for it, its author, board and grade, its HTML text, a String thumbs-up
 * count, subject, answer count, liker ids, expert flags, last-asked and url strings, and a key. It
 * is Parcelable, and PopularQuesData parcels its question list through CREATOR. Nine values
 * survive a parcel round trip. isExpert, hasExpertUp, lastAsked, url and key are not written, so a
 * rebuilt instance has 0 or null for them.
 */
package com.quavodor.modules.ana.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

import java.util.List;

public class QuestionsData extends AppData implements Parcelable {

	private String questionId;
	private String userId;
	private String boardId;
	private String gradeId;
	private String noOfThumbsUp;
	/**
	 * subjectName and questionHtml share one declaration but are independent fields.
	 */
	private String subjectName, questionHtml;
	private int noOfAnswers;
	private List<String> likedByUserIdsList;
	private int isExpert;
	private int hasExpertUp;
	private String lastAsked;
	private String url;
    /**
     * key is a plain int that callers set; this class does not compare or sort by it.
     */
    private int key;

	public String getLastAsked() {
		return lastAsked;
	}

	public void setLastAsked(String lastAsked) {
		this.lastAsked = lastAsked;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIsExpert() {
		return isExpert;
	}

	public void setIsExpert(int isExpert) {
		this.isExpert = isExpert;
	}

	public int getHasExpertUp() {
		return hasExpertUp;
	}

	public void setHasExpertUp(int hasExpertUp) {
		this.hasExpertUp = hasExpertUp;
	}

	/**
	 * Returns the held list itself, so changes made through it alter this question.
	 */
	public List<String> getLikedByUserIdsList() {
		return likedByUserIdsList;
	}

	public void setLikedByUserIdsList(List<String> likedByUserIdsList) {
		this.likedByUserIdsList = likedByUserIdsList;
	}


	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getQuestionHtml() {
		return questionHtml;
	}

	public void setQuestionHtml(String questionHtml) {
		this.questionHtml = questionHtml;
	}

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	public String getNoOfThumbsUp() {
		return noOfThumbsUp;
	}

	public void setNoOfThumbsUp(String noOfThumbsUp) {
		this.noOfThumbsUp = noOfThumbsUp;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}
	
	
	public int getNoOfAnswers() {
		return noOfAnswers;
	}

	public void setNoOfAnswers(int noOfAnswers) {
		this.noOfAnswers = noOfAnswers;
	}



	/**
	 * Lets callers build an empty instance and fill it through setters.
	 */
	public QuestionsData(){

	}

	/**
	 * Reads seven strings, then the answer count, then the liker id list, matching writeToParcel
	 * position by position; reading one value out of order would shift every later value into the
	 * wrong field.
	 */
	protected QuestionsData(Parcel in) {
		this.questionId = in.readString();
		this.userId = in.readString();
		this.questionHtml = in.readString();
		this.boardId = in.readString();
		this.gradeId = in.readString();
		this.noOfThumbsUp = in.readString();
		this.subjectName = in.readString();
        this.noOfAnswers = in.readInt();
        // readArrayList pairs with writeList at the same position; the null loader argument is
        // enough for the String elements here, and a list written as null reads back as null.
        this.likedByUserIdsList = in.readArrayList(null);
	}

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    /**
     * Android finds CREATOR by this static field name; newArray only allocates, leaving null
     * slots.
     */
    public static final Creator<QuestionsData> CREATOR = new Creator<QuestionsData>() {
		@Override
		public QuestionsData createFromParcel(Parcel in) {
			return new QuestionsData(in);
		}

		@Override
		public QuestionsData[] newArray(int size) {
			return new QuestionsData[size];
		}
	};


	@Override
	public int describeContents() {
		return 0;
	}

	// Writes in the same order as the Parcel constructor reads
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.questionId);
		dest.writeString(this.userId);
		dest.writeString(this.questionHtml);
		dest.writeString(this.boardId);
		dest.writeString(this.gradeId);
		dest.writeString(this.noOfThumbsUp);
		dest.writeString(this.subjectName);
		dest.writeInt(this.noOfAnswers);
        // writeList writes the element count and then each element with its type tag, which
        // readArrayList in the Parcel constructor needs to rebuild the list.
        dest.writeList(this.likedByUserIdsList);
	}
}
