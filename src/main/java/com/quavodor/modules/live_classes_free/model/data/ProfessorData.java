/*
 * Holds a teacher's profile (a string id, name, image, qualification, experience, about text and
 * an int subject value) and is both a Parcelable and a FreeLiveClassItem. It always reports 1 as
 * its item type and flow, so a list mixing it with FreemiumFreeLiveClassData objects can tell them
 * apart unless one of those has card type 1. Its Parcel form is nested inside
 * FreemiumFreeLiveClassData's, which writes it with writeParcelable and reads it back using this
 * class's loader and CREATOR.
 */
package com.quavodor.modules.live_classes_free.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

public class ProfessorData extends AppData implements Parcelable, FreeLiveClassItem {
    private String teacherId;
    private String teacherName;
    private String teacherProfileImage;
    private String teacherQualification;
    private String experience;
    private String profAbout;
    private int profExpertInSubject;
    /**
     * Required by Parcelable: createFromParcel hands the Parcel to the protected constructor, and
     * newArray returns an array of nulls of the given size.
     */
    public static final Creator<ProfessorData> CREATOR = new Creator<ProfessorData>() {
        @Override
        public ProfessorData createFromParcel(Parcel source) {
            return new ProfessorData(source);
        }

        @Override
        public ProfessorData[] newArray(int size) {
            return new ProfessorData[size];
        }
    };

    public String getProfAbout() {
        return profAbout;
    }

    public void setProfAbout(String profAbout) {
        this.profAbout = profAbout;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public int getProfExpertInSubject() {
        return profExpertInSubject;
    }

    public void setProfExpertInSubject(int profExpertInSubject) {
        this.profExpertInSubject = profExpertInSubject;
    }

    /**
     * Leaves all strings null and profExpertInSubject 0.
     */
    public ProfessorData() {
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherProfileImage() {
        return teacherProfileImage;
    }

    public void setTeacherProfileImage(String teacherProfileImage) {
        this.teacherProfileImage = teacherProfileImage;
    }

    public String getTeacherQualification() {
        return teacherQualification;
    }

    public void setTeacherQualification(String teacherQualification) {
        this.teacherQualification = teacherQualification;
    }

    @Override
    public int getLiveClassItemType() {
        // A fixed 1, independent of any field.
        return 1;
    }

    @Override
    public int getLiveClassItemFlow() {
        return 1;
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel holds no file descriptors.
        return 0;
    }

    /**
     * Must stay in the same order as the Parcel constructor below. All seven fields are
     * written, including experience and profAbout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.teacherId);
        dest.writeString(this.teacherName);
        dest.writeString(this.teacherProfileImage);
        dest.writeString(this.teacherQualification);
        dest.writeString(this.experience);
        dest.writeString(this.profAbout);
        dest.writeInt(this.profExpertInSubject);
    }

    /**
     * Reads the seven values in writeToParcel's order; strings written as null come back null, and
     * profExpertInSubject, the only int, is read last.
     */
    protected ProfessorData(Parcel in) {
        this.teacherId = in.readString();
        this.teacherName = in.readString();
        this.teacherProfileImage = in.readString();
        this.teacherQualification = in.readString();
        this.experience = in.readString();
        this.profAbout = in.readString();
        this.profExpertInSubject = in.readInt();
    }

}
