/*
 * Holds the data for one free live class and can be passed between Android components as a
 * Parcelable. Nearly every field is a plain value with a getter and setter and no checks; the
 * exceptions are cardType, which starts at -1, and professorData, a nested ProfessorData object.
 * The two FreeLiveClassItem methods both report cardType, mapping any negative value to 0, so an
 * object whose card type was never set counts as item type 0. writeToParcel and the Parcel
 * constructor move all 35 fields in one fixed sequence, and CREATOR rebuilds instances from a
 * Parcel through that constructor.
 */
package com.quavodor.modules.live_classes_free.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

import java.io.Serializable;

public class FreemiumFreeLiveClassData extends AppData implements Parcelable, FreeLiveClassItem, Serializable {


    /**
     * Android looks up this public static CREATOR when reading the object back from a Parcel;
     * createFromParcel delegates to the protected constructor, and newArray supplies a typed array
     * of the requested size.
     */
    public static final Creator<FreemiumFreeLiveClassData> CREATOR =
            new Creator<FreemiumFreeLiveClassData>() {
                @Override
                public FreemiumFreeLiveClassData createFromParcel(Parcel source) {
                    return new FreemiumFreeLiveClassData(source);
                }

                @Override
                public FreemiumFreeLiveClassData[] newArray(int size) {
                    return new FreemiumFreeLiveClassData[size];
                }
            };

    /**
     * These five int ids fill the first five slots of the Parcel, in the order classId, courseId,
     * subjectId, chapterId, batchId.
     */
    private int classId;
    private int courseId;
    private int subjectId;
    private int chapterId;
    private int batchId;

    private String title;
    private int duration;
    /**
     * Parcelled last, after classEndTimeInMillis, as a single byte 1 or 0.
     */
    private boolean isClassStared;
    private boolean hasMnRecording;
    private String resRecordingUrl;
    private String mnRecordingUrl;
    private String notesUrl;
    private String description;
    private String image;
    private String desktopThumbnailUrl;
    private String guestUrl;
    private int professorId;
    private int smapId;
    private int smapClassId;
    private String smapAttendeeUrl;
    private String classLanguage;
    private String batchName;
    /**
     * quizId is a String while the other ids are ints, so it is parcelled with writeString.
     */
    private String quizId;
    private int classAttendedStatus;
    /**
     * Stored as given; this class does not parse or check the colour strings.
     */
    private String grad1Color;
    private String grad2Color;
    private int interestedStudentCount;
    private int attendeeLimit;
    /**
     * The three long values go through writeLong and readLong, so their full 64-bit range survives
     * the Parcel; this class only stores them.
     */
    private long startTime;
    private long currentTimeInMillis;
    private long classEndTimeInMillis;

    private String chapterName;
    /**
     * -1 marks a card type that has not been set; the no-arg constructor keeps it, so a new object
     * reports item type 0 until setCardType is called.
     */
    private int cardType = -1;

    /**
     * May be null; it is parcelled as a nested Parcelable and a null value comes back as null.
     */
    private ProfessorData professorData;
    private int studentMapToClass;

    /**
     * Leaves every field at its Java default (0, false or null) except cardType, which keeps -1.
     */
    public FreemiumFreeLiveClassData() {
    }

    public boolean isClassStared() {
        return isClassStared;
    }

    public void setClassStared(boolean classStared) {
        isClassStared = classStared;
    }

    public long getCurrentTimeInMillis() {
        return currentTimeInMillis;
    }

    public void setCurrentTimeInMillis(long currentTimeInMillis) {
        this.currentTimeInMillis = currentTimeInMillis;
    }

    public long getClassEndTimeInMillis() {
        return classEndTimeInMillis;
    }

    public void setClassEndTimeInMillis(long classEndTimeInMillis) {
        this.classEndTimeInMillis = classEndTimeInMillis;
    }

    public int getStudentMapToClass() {
        return studentMapToClass;
    }

    public void setStudentMapToClass(int studentMapToClass) {
        this.studentMapToClass = studentMapToClass;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDesktopThumbnailUrl() {
        return desktopThumbnailUrl;
    }

    public void setDesktopThumbnailUrl(String desktopThumbnailUrl) {
        this.desktopThumbnailUrl = desktopThumbnailUrl;
    }

    public String getGuestUrl() {
        return guestUrl;
    }

    public void setGuestUrl(String guestUrl) {
        this.guestUrl = guestUrl;
    }

    public int getProfessorId() {
        return professorId;
    }

    public void setProfessorId(int professorId) {
        this.professorId = professorId;
    }

    public int getSmapId() {
        return smapId;
    }

    public void setSmapId(int smapId) {
        this.smapId = smapId;
    }

    public int getSmapClassId() {
        return smapClassId;
    }

    public void setSmapClassId(int smapClassId) {
        this.smapClassId = smapClassId;
    }

    public String getSmapAttendeeUrl() {
        return smapAttendeeUrl;
    }

    public void setSmapAttendeeUrl(String smapAttendeeUrl) {
        this.smapAttendeeUrl = smapAttendeeUrl;
    }

    public String getClassLanguage() {
        return classLanguage;
    }

    public void setClassLanguage(String classLanguage) {
        this.classLanguage = classLanguage;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public String getQuizId() {
        return quizId;
    }

    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }

    public int getClassAttendedStatus() {
        return classAttendedStatus;
    }

    public void setClassAttendedStatus(int classAttendedStatus) {
        this.classAttendedStatus = classAttendedStatus;
    }

    public String getGrad1Color() {
        return grad1Color;
    }

    public void setGrad1Color(String grad1Color) {
        this.grad1Color = grad1Color;
    }

    public String getGrad2Color() {
        return grad2Color;
    }

    public void setGrad2Color(String grad2Color) {
        this.grad2Color = grad2Color;
    }

    public int getInterestedStudentCount() {
        return interestedStudentCount;
    }

    public void setInterestedStudentCount(int interestedStudentCount) {
        this.interestedStudentCount = interestedStudentCount;
    }

    public int getAttendeeLimit() {
        return attendeeLimit;
    }

    public void setAttendeeLimit(int attendeeLimit) {
        this.attendeeLimit = attendeeLimit;
    }

    public int getCardType() {
        return cardType;
    }

    /**
     * Any int is accepted and stored as is; negatives are only reported as 0 by the item getters.
     */
    public void setCardType(int cardType) {
        this.cardType = cardType;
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

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getNotesUrl() {
        return notesUrl;
    }

    public void setNotesUrl(String notesUrl) {
        this.notesUrl = notesUrl;
    }

    public String getMnRecordingUrl() {
        return mnRecordingUrl;
    }

    public void setMnRecordingUrl(String mnRecordingUrl) {
        this.mnRecordingUrl = mnRecordingUrl;
    }

    public String getResRecordingUrl() {
        return resRecordingUrl;
    }

    public void setResRecordingUrl(String resRecordingUrl) {
        this.resRecordingUrl = resRecordingUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean getHasMnRecording() {
        return hasMnRecording;
    }

    public void setHasMnRecording(boolean hasMnRecording) {
        this.hasMnRecording = hasMnRecording;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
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

    @Override
    public int getLiveClassItemType() {
        // Examples: cardType -1 or -5 returns 0, cardType 0 returns 0, cardType 3 returns 3.
        if (cardType < 0){
            return 0;
        }
        return cardType;
    }

    @Override
    public int getLiveClassItemFlow() {
        // Same mapping as getLiveClassItemType, so for this class the item flow always equals the
        // item type.
        if (cardType < 0){
            return 0;
        }
        return cardType;
    }

    public ProfessorData getProfessorData() {
        return professorData;
    }

    public void setProfessorData(ProfessorData professorData) {
        this.professorData = professorData;
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel holds no file descriptors.
        return 0;
    }

    /**
     * The write order here is the contract with the Parcel constructor: each value must be read
     * back at the same position and with the matching type, or every later field is read from the
     * wrong bytes. It follows its own sequence rather than the declaration order: hasMnRecording
     * and startTime come right after duration, and studentMapToClass, currentTimeInMillis,
     * classEndTimeInMillis and isClassStared come after professorData at the end.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.classId);
        dest.writeInt(this.courseId);
        dest.writeInt(this.subjectId);
        dest.writeInt(this.chapterId);
        dest.writeInt(this.batchId);
        // writeString accepts null, so a null title, like any null string field here, comes back
        // as null rather than "".
        dest.writeString(this.title);
        dest.writeInt(this.duration);
        // Booleans travel as one byte, 1 for true and 0 for false; the constructor reads any
        // non-zero byte as true.
        dest.writeByte(this.hasMnRecording ? (byte) 1 : (byte) 0);
        dest.writeLong(this.startTime);
        dest.writeString(this.resRecordingUrl);
        dest.writeString(this.mnRecordingUrl);
        dest.writeString(this.notesUrl);
        dest.writeString(this.description);
        dest.writeString(this.image);
        dest.writeString(this.desktopThumbnailUrl);
        dest.writeString(this.guestUrl);
        dest.writeInt(this.professorId);
        dest.writeInt(this.smapId);
        dest.writeInt(this.smapClassId);
        dest.writeString(this.smapAttendeeUrl);
        dest.writeString(this.classLanguage);
        dest.writeString(this.batchName);
        dest.writeString(this.quizId);
        dest.writeInt(this.classAttendedStatus);
        dest.writeString(this.grad1Color);
        dest.writeString(this.grad2Color);
        dest.writeInt(this.interestedStudentCount);
        dest.writeInt(this.attendeeLimit);
        dest.writeString(this.chapterName);
        dest.writeInt(this.cardType);
        // writeParcelable stores the ProfessorData class name before its fields, or a null marker
        // when professorData is null.
        dest.writeParcelable(this.professorData, flags);
        dest.writeInt(this.studentMapToClass);
        dest.writeLong(this.currentTimeInMillis);
        dest.writeLong(this.classEndTimeInMillis);
        dest.writeByte(this.isClassStared ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds an object by reading the values in exactly the order writeToParcel wrote them;
     * being protected, it is reached from outside the package and subclasses only through CREATOR.
     */
    protected FreemiumFreeLiveClassData(Parcel in) {
        this.classId = in.readInt();
        this.courseId = in.readInt();
        this.subjectId = in.readInt();
        this.chapterId = in.readInt();
        this.batchId = in.readInt();
        this.title = in.readString();
        this.duration = in.readInt();
        this.hasMnRecording = in.readByte() != 0;
        this.startTime = in.readLong();
        this.resRecordingUrl = in.readString();
        this.mnRecordingUrl = in.readString();
        this.notesUrl = in.readString();
        this.description = in.readString();
        this.image = in.readString();
        this.desktopThumbnailUrl = in.readString();
        this.guestUrl = in.readString();
        this.professorId = in.readInt();
        this.smapId = in.readInt();
        this.smapClassId = in.readInt();
        this.smapAttendeeUrl = in.readString();
        this.classLanguage = in.readString();
        this.batchName = in.readString();
        this.quizId = in.readString();
        this.classAttendedStatus = in.readInt();
        this.grad1Color = in.readString();
        this.grad2Color = in.readString();
        this.interestedStudentCount = in.readInt();
        this.attendeeLimit = in.readInt();
        this.chapterName = in.readString();
        this.cardType = in.readInt();
        // The class loader lets readParcelable resolve the stored class name and find
        // ProfessorData.CREATOR; the result is null if null was written.
        this.professorData = in.readParcelable(ProfessorData.class.getClassLoader());
        this.studentMapToClass = in.readInt();
        this.currentTimeInMillis = in.readLong();
        this.classEndTimeInMillis = in.readLong();
        // Read last because isClassStared was written last.
        this.isClassStared = in.readByte() != 0;
    }

}
