/*
 * Holds one user's id, full name, grade, board, school, image URL and an int user type. The Parcel
 * constructor reads these values in the same order that writeToParcel writes them. PopularQuesData
 * carries a list of these records and rebuilds them through CREATOR.
 */
package com.quavodor.modules.ana.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

public class PopularQuesUserData extends AppData implements Parcelable {

	private String userId;
	private String userFullName;
	private String userGradeId;
	private String userBoardId;
	private String userSchoolName;
	/**
	 * userType is the only int; ids and the image URL are kept as Strings.
	 */
	private int userType;
	private String userImageUrl;

	public String getUserImageUrl() {
		return userImageUrl;
	}

	public void setUserImageUrl(String userImageUrl) {
		this.userImageUrl = userImageUrl;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getUserBoardId() {
		return userBoardId;
	}
	public void setUserBoardId(String userBoardId) {
		this.userBoardId = userBoardId;
	}
	public String getUserGradeId() {
		return userGradeId;
	}

	public void setUserGradeId(String userGradeId) {
		this.userGradeId = userGradeId;
	}

	public String getUserFullName() {
		return userFullName;
	}
	public void setUserFullName(String userFullName) {
		this.userFullName = userFullName;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserSchoolName() {
		return userSchoolName;
	}
	public void setUserSchoolName(String userSchoolName) {
		this.userSchoolName = userSchoolName;
	}

	/**
	 * Lets callers build an empty instance and fill it through setters.
	 */
	public PopularQuesUserData(){

    }

    /**
     * Reads four strings, then the userType int, then the image URL and the school name. This
     * matches writeToParcel but not the field declaration order, so a new field must go at the
     * same position in both methods, or every later value is read from the wrong slot.
     */
    protected PopularQuesUserData(Parcel in) {
        this.userId = in.readString();
        this.userFullName = in.readString();
        this.userGradeId = in.readString();
        this.userBoardId = in.readString();
        this.userType = in.readInt();
        this.userImageUrl = in.readString();
        this.userSchoolName = in.readString();
    }

    /**
     * Android finds CREATOR by this static field name; newArray only allocates, leaving null
     * slots.
     */
    public static final Creator<PopularQuesUserData> CREATOR = new Creator<PopularQuesUserData>() {
        @Override
        public PopularQuesUserData createFromParcel(Parcel in) {
            return new PopularQuesUserData(in);
        }

        @Override
        public PopularQuesUserData[] newArray(int size) {
            return new PopularQuesUserData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here pairs with the read at the same position in the Parcel constructor.
        dest.writeString(this.userId);
        dest.writeString(this.userFullName);
        dest.writeString(this.userGradeId);
        dest.writeString(this.userBoardId);
        dest.writeInt(this.userType);
        dest.writeString(this.userImageUrl);
        dest.writeString(this.userSchoolName);

    }
}
