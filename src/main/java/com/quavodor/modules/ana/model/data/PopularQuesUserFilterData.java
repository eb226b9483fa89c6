/*
 * Holds one question together with its author's details: ids, HTML text, subject, school, image,
 * thumbs-up count, answer count, liker ids, expert flags, last-asked and url strings, a sort key
 * and a header flag. It builds on AnaCardTypeData. Instances sort in ascending key order through
 * compareTo. Only twelve values go into the parcel form; key, lastAsked, url and isShowHeader are
 * not written, so a rebuilt instance has 0, null, null and false for them.
 */
package com.quavodor.modules.ana.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PopularQuesUserFilterData extends AnaCardTypeData implements Parcelable,Comparable<PopularQuesUserFilterData>{

	private String questionId;
	private String userId;
	private String  questionSubjectName;
	private String  userSchoolName;
	private String userImage;
	private String  userFullName;
	private String questionHtml;
	private String noOfThumbsUp;
	private int noOfAnswers;
	private List<String> likedByUserIdsList;
	private int isExpert;
	private int hasExpertUp;
	private String lastAsked;
	private String url;
	/**
	 * The sort key read by compareTo; it starts at 0 until setKey runs.
	 */
	private int key;
	private boolean isShowHeader;

	/**
	 * Boolean accessors follow the bean form isShowHeader/setShowHeader for a showHeader property.
	 */
	public boolean isShowHeader() {
		return isShowHeader;
	}

	public void setShowHeader(boolean showHeader) {
		this.isShowHeader = showHeader;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	/**
	 * Orders by key ascending. For example, with this key 2 and another key 5 it returns -1, so
	 * this item sorts first. Comparing keys instead of subtracting them cannot overflow at the int
	 * extremes. A null argument throws NullPointerException on getKey.
	 */
	@Override
	public int compareTo(PopularQuesUserFilterData another) {
		if(another.getKey()>getKey()){
			return -1;
		}else if(another.getKey()==getKey()){
			return 0;
		}else{
			return 1;
		}
	}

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

	/**
	 * Returns the held list itself, so callers changing it change this object.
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

	public String getQuestionHtml() {
		return questionHtml;
	}

	public void setQuestionHtml(String questionHtml) {
		this.questionHtml = questionHtml;
	}

	public String getNoOfThumbsUp() {
		return noOfThumbsUp;
	}

	public void setNoOfThumbsUp(String noOfThumbsUp) {
		this.noOfThumbsUp = noOfThumbsUp;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserImage() {
		return userImage;
	}

	/**
	 * Both setUserImageUrl and setUserImage write the same userImage field and have the same
	 * effect.
	 */
	public void setUserImageUrl(String userImage) {
		this.userImage = userImage;
	}
	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public String getUserFullName() {
		return userFullName;
	}

	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}

	public String getUserSchoolName() {
		return userSchoolName;
	}

	public void setUserSchoolName(String userSchoolName) {
		this.userSchoolName = userSchoolName;
	}
	public String getQuestionSubjectName() {
		return questionSubjectName;
	}

	public void setQuestionSubjectName(String subjectName) {
		this.questionSubjectName = subjectName;
	}
	
	
	public int getNoOfAnswers() {
		return noOfAnswers;
	}

	public void setNoOfAnswers(int noOfAnswers) {
		this.noOfAnswers = noOfAnswers;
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
	 * Lets callers build an empty instance and fill it through setters.
	 */
	public PopularQuesUserFilterData(){
        //empty constructor
    }

    /**
     * Reads twelve values in the exact order writeToParcel writes them: eight strings, the answer
     * count, the liker id list, then the two expert ints.
     */
    protected PopularQuesUserFilterData(Parcel in) {
		this.questionId = in.readString();
		this.questionHtml = in.readString();
		this.noOfThumbsUp = in.readString();
		this.userId = in.readString();
		this.userImage = in.readString();
		this.userFullName = in.readString();
		this.questionSubjectName = in.readString();
		this.userSchoolName = in.readString();
		this.noOfAnswers = in.readInt();
		// readArrayList rebuilds the list that writeList wrote at this position; the null loader
		// argument is enough for the String elements stored here, and a list written as null reads
		// back as null.
		this.likedByUserIdsList = in.readArrayList(null);
		this.isExpert = in.readInt();
		this.hasExpertUp = in.readInt();
    }

    /**
     * Android finds CREATOR by this static field name; newArray only allocates, leaving null
     * slots.
     */
    public static final Creator<PopularQuesUserFilterData> CREATOR = new Creator<PopularQuesUserFilterData>() {
        @Override
        public PopularQuesUserFilterData createFromParcel(Parcel in) {
            return new PopularQuesUserFilterData(in);
        }

        @Override
        public PopularQuesUserFilterData[] newArray(int size) {
            return new PopularQuesUserFilterData[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with the Parcel constructor; key, lastAsked, url and
        // isShowHeader are not written at all.
        dest.writeString(this.questionId);
        dest.writeString(this.questionHtml);
        dest.writeString(this.noOfThumbsUp);
        dest.writeString(this.userId);
        dest.writeString(this.userImage);
        dest.writeString(this.userFullName);
        dest.writeString(this.questionSubjectName);
        dest.writeString(this.userSchoolName);
        dest.writeInt(this.noOfAnswers);
        dest.writeList(this.likedByUserIdsList);
        dest.writeInt(this.isExpert);
        dest.writeInt(this.hasExpertUp);
    }
}
