/*
 * Bundles lists of questions, user records and filter entries with a total question count and a
 * server time string. It is Parcelable so it can pass between Android components. writeToParcel
 * writes the questions, users, count and time in that order. The Parcel constructor, reached
 * through CREATOR, reads them back in the same order, and each element is rebuilt by its own
 * class's CREATOR.
 */
package com.quavodor.modules.ana.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

import java.util.List;

public class PopularQuesData extends AppData implements Parcelable {

    /**
     * writeToParcel does not write this list and the Parcel constructor does not read it, so an
     * instance rebuilt from a parcel has it null.
     */
    private List<PopularQuesUserFilterData> quesUserFilterDataList;
    private List<PopularQuesUserData> quesUserDataList;
    private List<QuestionsData> questionsList;
	private int totalNoOfQuestions;
	private String currentServerTime;

	public List<PopularQuesUserFilterData> getQuesUserFilterDataList() {
		return quesUserFilterDataList;
	}

	public void setQuesUserFilterDataList(List<PopularQuesUserFilterData> quesUserFilterDataList) {
		this.quesUserFilterDataList = quesUserFilterDataList;
	}

	public String getCurrentServerTime() {
		return currentServerTime;
	}

	public void setCurrentServerTime(String currentServerTime) {
		this.currentServerTime = currentServerTime;
	}

	public int getTotalNoOfQuestions() {
		return totalNoOfQuestions;
	}
	public void setTotalNoOfQuestions(int totalNoOfQuestions) {
		this.totalNoOfQuestions = totalNoOfQuestions;
	}

	public List<PopularQuesUserData> getQuesUserDataList() {
		return quesUserDataList;
	}

	public void setQuesUserDataList(List<PopularQuesUserData> quesUserDataList) {
		this.quesUserDataList = quesUserDataList;
	}

	public List<QuestionsData> getQuestionsList() {
		return questionsList;
	}

	public void setQuestionsList(List<QuestionsData> questionsList) {
		this.questionsList = questionsList;
	}

	/**
	 * Lets callers build an empty instance and fill it through the setters, beside the Parcel
	 * constructor used by CREATOR.
	 */
	public PopularQuesData(){
        //empty constructor
    }

    // Reads in the same order as writeToParcel writes
    protected PopularQuesData(Parcel in) {
        // createTypedArrayList rebuilds each element with the given CREATOR and must match the
        // writeTypedList call in the same position; a list written as null comes back null.
        this.questionsList = in.createTypedArrayList(QuestionsData.CREATOR);
        this.quesUserDataList = in.createTypedArrayList(PopularQuesUserData.CREATOR);
		this.totalNoOfQuestions = in.readInt();
		this.currentServerTime = in.readString();
    }

    /**
     * Android finds CREATOR by this exact static field name to rebuild instances; newArray only
     * allocates, leaving every slot null.
     */
    public static final Creator<PopularQuesData> CREATOR = new Creator<PopularQuesData>() {
        @Override
        public PopularQuesData createFromParcel(Parcel in) {
            return new PopularQuesData(in);
        }

        @Override
        public PopularQuesData[] newArray(int size) {
            return new PopularQuesData[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 says the parcel form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract with the Parcel constructor; a new field must be
        // written and read at the same position in both.
        dest.writeTypedList(questionsList);
        dest.writeTypedList(quesUserDataList);
		dest.writeInt(totalNoOfQuestions);
		dest.writeString(currentServerTime);
    }
}
