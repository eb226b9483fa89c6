/*
 * Holds one user's identity (id and type), display details (name, school, profile image link) and
 * placement (curriculum and grade, each kept as an id plus a name) as a plain bean with no logic.
 * Every getter returns the field exactly as last set, and the int fields read 0 until they are
 * set.
 */
package com.quavodor.modules.school_talk.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * A user appearing in a School Talk thread (poster or commenter). userType 6 marks an expert.
 * Text fields start empty rather than null.
 */
public class UserData extends AppData {

    private int userId;
    private int userType;
    /**
     * The setters accept any value, including null, so the empty-string default holds only until a
     * setter is called with null.
     */
    private String fullName = "";
    private String schoolName = "";
    private String profileImageLink = "";
    /**
     * Each id and its matching name are separate fields with separate setters; nothing here keeps
     * curriculumId and curriculumName, or gradeId and gradeName, in step.
     */
    private int curriculumId;
    private String curriculumName = "";
    private int gradeId;
    private String gradeName = "";

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getProfileImageLink() {
        return profileImageLink;
    }

    public void setProfileImageLink(String profileImageLink) {
        this.profileImageLink = profileImageLink;
    }

    public int getCurriculumId() {
        return curriculumId;
    }

    public void setCurriculumId(int curriculumId) {
        this.curriculumId = curriculumId;
    }

    public String getCurriculumName() {
        return curriculumName;
    }

    public void setCurriculumName(String curriculumName) {
        this.curriculumName = curriculumName;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }
}
