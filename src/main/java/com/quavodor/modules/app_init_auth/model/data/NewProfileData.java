/*
 * Maps one user's profile onto a row of the ORMLite table "user_profile" and carries it in memory
 * as a plain bean. Nearly every field is a persisted column keyed by userId; updateStatus is the
 * only field kept in memory alone. Most setters return this, so a profile can be filled in a
 * single chained expression, while a few return void and end a chain. The only derived value is
 * getStreamName, which turns the numeric stream code into a display label. ORMLite reads and
 * writes the fields themselves, so column names follow field names rather than accessor names.
 */
package com.quavodor.modules.app_init_auth.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

/**
 * The table name is fixed here, so every instance is stored in "user_profile" whatever the class
 * is called. The class declares no constructor, so Java supplies the public no-argument one that
 * ORMLite needs to build instances when it reads rows.
 */
@DatabaseTable(tableName = "user_profile")
public class NewProfileData  extends AppData {

    /**
     * id = true makes userId the table's primary key, so two objects with the same userId stand
     * for the same row. An instance whose setUserId was never called keeps the long default of 0
     * and is keyed as 0.
     */
    @DatabaseField(id = true) private long userId;

    /**
     * Fields without a columnName attribute are stored under a column named exactly like the
     * field, so renaming a field here renames its column and separates it from rows already stored
     * under the old name.
     */
    @DatabaseField private String username;
    @DatabaseField private int loginType;
    @DatabaseField private String fbUserId;
    @DatabaseField private String fbImageUrl;
    @DatabaseField private String fbFullName;
    @DatabaseField private String email;
    /**
     * Verification is kept as an int rather than a boolean, and nothing in this class checks or
     * limits its value; an unset flag reads as 0.
     */
    @DatabaseField private int isEmailVerified;
    @DatabaseField private String password;
    @DatabaseField private String alternateEmail;
    @DatabaseField private String gender;
    @DatabaseField private int boardId;
    @DatabaseField private String boardName;
    @DatabaseField private int gradeId;
    @DatabaseField private String gradeName;
    @DatabaseField private String section;
    @DatabaseField private int courseId;
    @DatabaseField private int userType;
    @DatabaseField private int stream;
    /**
     * The upper-case field name PSID is also the column name, and its accessors at the bottom of
     * the class return void from the setter, unlike the chained setters.
     */
    @DatabaseField private String PSID;
    /**
     * Stored as a String rather than a flag, so any text the caller sets is kept unchanged; it is
     * null until set.
     */
    @DatabaseField private String whatsAppOptIn;



    @DatabaseField private String firstName;
    @DatabaseField private String lastName;
    @DatabaseField private String fullName;
    @DatabaseField private String userImageUrlOriginal;
    @DatabaseField private String userImageUrlSmall;
    @DatabaseField private String userImageUrlMedium;

    @DatabaseField private String isoCountryId;
    @DatabaseField private int mnCountryId;
    @DatabaseField private String countryName;
    @DatabaseField private int mnStateId;
    @DatabaseField private String stateName;
    @DatabaseField private int mnCityId;
    @DatabaseField private String cityName;
    @DatabaseField private String address;
    @DatabaseField private String pinCode;

    @DatabaseField private String isdCode;
    @DatabaseField private String mobile10;
    /**
     * mobile10 and mobileNumber are separate columns with separate setters; nothing here keeps
     * them consistent with each other or with isdCode.
     */
    @DatabaseField private String mobileNumber;
    @DatabaseField private int isMobileVerified;


    /**
     * Held as a raw long with no unit conversion in this class; callers must agree on the unit
     * themselves, and an unset value is 0.
     */
    @DatabaseField private long dateOfBirth;
    @DatabaseField private int schoolId;
    @DatabaseField private String schoolName;
    @DatabaseField private String schoolAddress;
    @DatabaseField private String schoolImageUrl;



    @DatabaseField private int schoolCountryId;
    @DatabaseField private String schoolCountryName;
    @DatabaseField private int schoolStateId;
    @DatabaseField private String schoolStateName;
    @DatabaseField private int schoolCityId;
    @DatabaseField private String schoolCityName;

    @DatabaseField private String motherName;
    @DatabaseField private String fatherName;
    @DatabaseField private String motherMobileNumber;
    @DatabaseField private String fatherMobileNumber;
    @DatabaseField private String motherEmail;
    @DatabaseField private String fatherEmail;

    @DatabaseField private String guardianName;
    @DatabaseField private String guardianMobileNumber;
    @DatabaseField private String guardianEmail;
    @DatabaseField private String coverPicture;
    @DatabaseField private String parentMobileNumber;
    @DatabaseField private String parentEmailId;
    /**
     * The upper-case field name is also the column name; its accessors are named differently from
     * the field, so searching for the accessor names will not find this column.
     */
    @DatabaseField private String SFRecordID;

    /**
     * These accessors sit above the field they use, which Java allows because fields are visible
     * throughout the class body regardless of order.
     */
    public int getUserTypeVerification() {
        return userTypeVerification;
    }

    /**
     * Returns void, so unlike most setters here it cannot be used inside a setter chain.
     */
    public void setUserTypeVerification(int userTypeVerification) {
        this.userTypeVerification = userTypeVerification;
    }

    /**
     * Persisted like the other int columns; only the two accessors above read or write it.
     */
    @DatabaseField private int userTypeVerification;

    @DatabaseField private int friendCount;
    @DatabaseField private int badgeCount;
    @DatabaseField private int goldCount;
    @DatabaseField private int silverCount;
    @DatabaseField private int bronzeCount;
    @DatabaseField private int points;
    @DatabaseField private int rank;
    @DatabaseField private int subscriptionStatus;
    /**
     * Initialised to false here, so a newly built profile counts as logged out until
     * setUserLoggedIn(true) is called; ORMLite overwrites the value when it loads a stored row.
     */
    @DatabaseField private boolean isUserLoggedIn = false;
    @DatabaseField private boolean isInternationalUser = false;
    /**
     * Has no initialiser but still starts as false, the Java default for boolean fields.
     */
    @DatabaseField private boolean isProfileDetailFetched;
    @DatabaseField private String created;
    /**
     * Has no DatabaseField annotation, so it is never written to or read from the table; it lives
     * only as long as this object, and a profile loaded from the database has it null.
     */
    private String updateStatus;
    /**
     * The column is named "onBoardLiveClass" instead of the field name, so renaming this field
     * does not change the stored column, but changing columnName would. Starts at 0 for a new
     * profile.
     */
    @DatabaseField(columnName = "onBoardLiveClass") private int numberOfTimeLiveClassOnBoarded = 0;

    public String getWhatsAppOptIn() {
        return whatsAppOptIn;
    }

    /**
     * Returns void, which ends any setter chain that reaches it.
     */
    public void setWhatsAppOptIn(String whatsAppOptIn) {
        this.whatsAppOptIn = whatsAppOptIn;
    }

    public int getNumberOfTimeLiveClassOnBoarded() {
        return numberOfTimeLiveClassOnBoarded;
    }

    /**
     * Overwrites the counter outright; nothing in this class increments it, so callers must read,
     * add and set it back themselves.
     */
    public void setNumberOfTimeLiveClassOnBoarded(int numberOfTimeLiveClassOnBoarded) {
        this.numberOfTimeLiveClassOnBoarded = numberOfTimeLiveClassOnBoarded;
    }

    public int getStream() {
        return stream;
    }

    /**
     * Accepts any int; only 1, 2 and 3 have labels in getStreamName below.
     */
    public void setStream(int stream) {
        this.stream = stream;
    }
    /**
     * Maps the stored code with a chain of equality checks: 1 gives "Engineering", 2 "Medical", 3
     * "Foundation", and every other value, including the default 0 of a fresh profile or a
     * negative number, gives "Unknown". The label is computed on each call and never stored, so it
     * always follows the current stream value.
     */
    public String getStreamName(){
        if(stream==1)
            return "Engineering";
        else if(stream==2)
            return "Medical";
        else if(stream==3)
            return "Foundation";
        else
            return "Unknown";
    }
    /**
     * Reads the SFRecordID column; the accessor names differ from the field name, which is why the
     * column does not share them.
     */
    public String getSalesForceRecordID() {
        return SFRecordID;
    }

    /**
     * Returns void, so it cannot be chained like the profile setters further down.
     */
    public void setSalesForceRecordID(String SFRecordID) {
        this.SFRecordID = SFRecordID;
    }

    public long getUserId() {
        return userId;
    }

    public String getCoverPicture() {
        return coverPicture;
    }

    /**
     * Always null for a profile loaded from the table, since this field is not persisted.
     */
    public String getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(String updateStatus) {
        this.updateStatus = updateStatus;
    }

    /**
     * Returns void, unlike most of the setters that follow.
     */
    public void setCoverPicture(String coverPicture) {
        this.coverPicture = coverPicture;
    }

    /**
     * Returns this so calls can be chained, for example new
     * NewProfileData().setUserId(5).setUsername(name). ORMLite sets the fields directly when
     * loading rows, so the return type makes no difference to persistence.
     */
    public NewProfileData setUserId(long userId) {
        this.userId = userId;
        return this;
    }

    public String getUsername() {
        return username;
    }

    public NewProfileData setUsername(String username) {
        this.username = username;
        return this;
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Stores the raw int as given; no set of allowed login types is checked here.
     */
    public NewProfileData setLoginType(int loginType) {
        this.loginType = loginType;
        return this;
    }

    public String getFbUserId() {
        return fbUserId;
    }

    public NewProfileData setFbUserId(String fbUserId) {
        this.fbUserId = fbUserId;
        return this;
    }

    public String getFbImageUrl() {
        return fbImageUrl;
    }

    public NewProfileData setFbImageUrl(String fbImageUrl) {
        this.fbImageUrl = fbImageUrl;
        return this;
    }

    public String getFbFullName() {
        return fbFullName;
    }

    public NewProfileData setFbFullName(String fbFullName) {
        this.fbFullName = fbFullName;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public NewProfileData setEmail(String email) {
        this.email = email;
        return this;
    }

    public int getIsEmailVerified() {
        return isEmailVerified;
    }

    /**
     * Same int flag convention as isEmailVerified's declaration: the value is stored as given and
     * not limited to 0 and 1.
     */
    public NewProfileData setIsEmailVerified(int isEmailVerified) {
        this.isEmailVerified = isEmailVerified;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public NewProfileData setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getAlternateEmail() {
        return alternateEmail;
    }

    public NewProfileData setAlternateEmail(String alternateEmail) {
        this.alternateEmail = alternateEmail;
        return this;
    }

    public String getGender() {
        return gender;
    }

    public NewProfileData setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public int getBoardId() {
        return boardId;
    }

    public NewProfileData setBoardId(int boardId) {
        this.boardId = boardId;
        return this;
    }

    public String getBoardName() {
        return boardName;
    }

    public NewProfileData setBoardName(String boardName) {
        this.boardName = boardName;
        return this;
    }

    public int getGradeId() {
        return gradeId;
    }

    public NewProfileData setGradeId(int gradeId) {
        this.gradeId = gradeId;
        return this;
    }

    public String getGradeName() {
        return gradeName;
    }

    public NewProfileData setGradeName(String gradeName) {
        this.gradeName = gradeName;
        return this;
    }

    public String getSection() {
        return section;
    }

    public NewProfileData setSection(String section) {
        this.section = section;
        return this;
    }

    public int getCourseId() {
        return courseId;
    }

    public NewProfileData setCourseId(int courseId) {
        this.courseId = courseId;
        return this;
    }

    public int getUserType() {
        return userType;
    }

    public NewProfileData setUserType(int userType) {
        this.userType = userType;
        return this;
    }

    // User Detail

    public String getFirstName() {
        return firstName;
    }

    public NewProfileData setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public NewProfileData setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public String getFullName() {
        return fullName;
    }

    public NewProfileData setFullName(String fullName) {
        this.fullName = fullName;
        return this;
    }

    public String getUserImageUrlOriginal() {
        return userImageUrlOriginal;
    }

    public NewProfileData setUserImageUrlOriginal(String userImageUrlOriginal) {
        this.userImageUrlOriginal = userImageUrlOriginal;
        return this;
    }

    public String getUserImageUrlSmall() {
        return userImageUrlSmall;
    }

    public NewProfileData setUserImageUrlSmall(String userImageUrlSmall) {
        this.userImageUrlSmall = userImageUrlSmall;
        return this;
    }

    public String getUserImageUrlMedium() {
        return userImageUrlMedium;
    }

    public NewProfileData setUserImageUrlMedium(String userImageUrlMedium) {
        this.userImageUrlMedium = userImageUrlMedium;
        return this;
    }

    // User Country/State/City Data

    public String getIsoCountryId() {
        return isoCountryId;
    }

    public NewProfileData setIsoCountryId(String isoCountryId) {
        this.isoCountryId = isoCountryId;
        return this;
    }

    public int getMnCountryId() {
        return mnCountryId;
    }

    public NewProfileData setMnCountryId(int mnCountryId) {
        this.mnCountryId = mnCountryId;
        return this;
    }

    public String getCountryName() {
        return countryName;
    }

    public NewProfileData setCountryName(String countryName) {
        this.countryName = countryName;
        return this;
    }

    public int getMnStateId() {
        return mnStateId;
    }

    public NewProfileData setMnStateId(int mnStateId) {
        this.mnStateId = mnStateId;
        return this;
    }

    public String getStateName() {
        return stateName;
    }

    public NewProfileData setStateName(String stateName) {
        this.stateName = stateName;
        return this;
    }

    public int getMnCityId() {
        return mnCityId;
    }

    public NewProfileData setMnCityId(int mnCityId) {
        this.mnCityId = mnCityId;
        return this;
    }

    public String getCityName() {
        return cityName;
    }

    public NewProfileData setCityName(String cityName) {
        this.cityName = cityName;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public NewProfileData setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getPinCode() {
        return pinCode;
    }

    public NewProfileData setPinCode(String pinCode) {
        this.pinCode = pinCode;
        return this;
    }

    public String getIsdCode() {
        return isdCode;
    }

    public NewProfileData setIsdCode(String isdCode) {
        this.isdCode = isdCode;
        return this;
    }

    public String getMobile10() {
        return mobile10;
    }

    public NewProfileData setMobile10(String mobile10) {
        this.mobile10 = mobile10;
        return this;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public NewProfileData setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
        return this;
    }

    public int getIsMobileVerified() {
        return isMobileVerified;
    }

    /**
     * Stores whatever int is passed, with no check against isMobileVerified's previous value or
     * the mobile number fields.
     */
    public NewProfileData setIsMobileVerified(int isMobileVerified) {
        this.isMobileVerified = isMobileVerified;
        return this;
    }

    public long getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * Copies the long straight into the column; no date validation or conversion happens here.
     */
    public NewProfileData setDateOfBirth(long dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
        return this;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public NewProfileData setSchoolId(int schoolId) {
        this.schoolId = schoolId;
        return this;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public NewProfileData setSchoolName(String schoolName) {
        this.schoolName = schoolName;
        return this;
    }

    public String getSchoolAddress() {
        return schoolAddress;
    }

    public NewProfileData setSchoolAddress(String schoolAddress) {
        this.schoolAddress = schoolAddress;
        return this;
    }

    public String getSchoolImageUrl() {
        return schoolImageUrl;
    }

    public NewProfileData setSchoolImageUrl(String schoolImageUrl) {
        this.schoolImageUrl = schoolImageUrl;
        return this;
    }

    public int getSchoolCountryId() {
        return schoolCountryId;
    }

    public NewProfileData setSchoolCountryId(int schoolCountryId) {
        this.schoolCountryId = schoolCountryId;
        return this;
    }

    public String getSchoolCountryName() {
        return schoolCountryName;
    }

    public NewProfileData setSchoolCountryName(String schoolCountryName) {
        this.schoolCountryName = schoolCountryName;
        return this;
    }

    public int getSchoolStateId() {
        return schoolStateId;
    }

    public NewProfileData setSchoolStateId(int schoolStateId) {
        this.schoolStateId = schoolStateId;
        return this;
    }

    public String getSchoolStateName() {
        return schoolStateName;
    }

    public NewProfileData setSchoolStateName(String schoolStateName) {
        this.schoolStateName = schoolStateName;
        return this;
    }

    public int getSchoolCityId() {
        return schoolCityId;
    }

    public NewProfileData setSchoolCityId(int schoolCityId) {
        this.schoolCityId = schoolCityId;
        return this;
    }

    public String getSchoolCityName() {
        return schoolCityName;
    }

    public NewProfileData setSchoolCityName(String schoolCityName) {
        this.schoolCityName = schoolCityName;
        return this;
    }

    public String getMotherName() {
        return motherName;
    }

    public NewProfileData setMotherName(String motherName) {
        this.motherName = motherName;
        return this;
    }

    public String getFatherName() {
        return fatherName;
    }

    public NewProfileData setFatherName(String fatherName) {
        this.fatherName = fatherName;
        return this;
    }

    public String getMotherMobileNumber() {
        return motherMobileNumber;
    }

    public NewProfileData setMotherMobileNumber(String motherMobileNumber) {
        this.motherMobileNumber = motherMobileNumber;
        return this;
    }

    public String getFatherMobileNumber() {
        return fatherMobileNumber;
    }

    public NewProfileData setFatherMobileNumber(String fatherMobileNumber) {
        this.fatherMobileNumber = fatherMobileNumber;
        return this;
    }

    public String getMotherEmail() {
        return motherEmail;
    }

    public NewProfileData setMotherEmail(String motherEmail) {
        this.motherEmail = motherEmail;
        return this;
    }

    public String getFatherEmail() {
        return fatherEmail;
    }

    public NewProfileData setFatherEmail(String fatherEmail) {
        this.fatherEmail = fatherEmail;
        return this;
    }

    public String getGuardianName() {
        return guardianName;
    }

    public NewProfileData setGuardianName(String guardianName) {
        this.guardianName = guardianName;
        return this;
    }

    public String getGuardianMobileNumber() {
        return guardianMobileNumber;
    }

    public NewProfileData setGuardianMobileNumber(String guardianMobileNumber) {
        this.guardianMobileNumber = guardianMobileNumber;
        return this;
    }

    public String getGuardianEmail() {
        return guardianEmail;
    }

    public NewProfileData setGuardianEmail(String guardianEmail) {
        this.guardianEmail = guardianEmail;
        return this;
    }

    public String getParentMobileNumber() {
        return parentMobileNumber;
    }

    public NewProfileData setParentMobileNumber(String parentMobileNumber) {
        this.parentMobileNumber = parentMobileNumber;
        return this;
    }

    public String getParentEmailId() {
        return parentEmailId;
    }

    public NewProfileData setParentEmailId(String parentEmailId) {
        this.parentEmailId = parentEmailId;
        return this;
    }

    public int getFriendCount() {
        return friendCount;
    }

    /**
     * The count and medal setters below each overwrite one column; none of them recompute
     * badgeCount from the gold, silver and bronze counts, so callers must keep those totals
     * consistent.
     */
    public NewProfileData setFriendCount(int friendCount) {
        this.friendCount = friendCount;
        return this;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public NewProfileData setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
        return this;
    }

    public int getGoldCount() {
        return goldCount;
    }

    public NewProfileData setGoldCount(int goldCount) {
        this.goldCount = goldCount;
        return this;
    }

    public int getSilverCount() {
        return silverCount;
    }

    public NewProfileData setSilverCount(int silverCount) {
        this.silverCount = silverCount;
        return this;
    }

    public int getBronzeCount() {
        return bronzeCount;
    }

    public NewProfileData setBronzeCount(int bronzeCount) {
        this.bronzeCount = bronzeCount;
        return this;
    }

    public int getPoints() {
        return points;
    }

    public NewProfileData setPoints(int points) {
        this.points = points;
        return this;
    }

    public int getRank() {
        return rank;
    }

    /**
     * Rank is stored as given; it is not derived from points anywhere in this class.
     */
    public NewProfileData setRank(int rank) {
        this.rank = rank;
        return this;
    }

    public int getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public NewProfileData setSubscriptionStatus(int subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
        return this;
    }

    public boolean isUserLoggedIn() {
        return isUserLoggedIn;
    }

    /**
     * The setter drops the "is" prefix used by the field, so the column is still named
     * isUserLoggedIn even though the accessors are named without it.
     */
    public NewProfileData setUserLoggedIn(boolean userLoggedIn) {
        isUserLoggedIn = userLoggedIn;
        return this;
    }

    public boolean isProfileDetailFetched() {
        return isProfileDetailFetched;
    }

    /**
     * Like the other boolean setters, it writes the is-prefixed field, which is also the column
     * name.
     */
    public NewProfileData setProfileDetailFetched(boolean profileDetailFetched) {
        isProfileDetailFetched = profileDetailFetched;
        return this;
    }

    public String getCreated() {
        return created;
    }

    /**
     * Created is kept as free text; no format is parsed or enforced here.
     */
    public NewProfileData setCreated(String created) {
        this.created = created;
        return this;
    }

    public boolean isInternationalUser() {
        return isInternationalUser;
    }

    /**
     * Overrides the false default set at the field declaration.
     */
    public NewProfileData setInternationalUser(boolean internationalUser) {
        isInternationalUser = internationalUser;
        return this;
    }

	/**
	 * The accessors for PSID are tab-indented and sit after the chained setters; the setter below
	 * returns void.
	 */
	public String getPSID() {
		return PSID;
	}
	/**
	 * Assigns the upper-case field from a parameter with a different case, so the assignment needs
	 * no this prefix.
	 */
	public void setPSID(String pSID) {
		PSID = pSID;
	}
}
