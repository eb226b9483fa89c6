/*
 * Describes one SLO of a chapter: its identity and titles, counts of the content kinds attached to
 * it, worksheet and practice-test data, a score and zone, and a nested list of ChapterDetails. As
 * a Parcelable it can be passed between Android components. The Parcel constructor and
 * writeToParcel must use the same field order. The parcel carries the SLO identity, active flag,
 * the five counts, isUpdate and the chapterDetails list. AppData supplies the base type shared
 * with other model objects.
 */
package com.quavodor.modules.content.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

import java.util.List;

public class ChapterSlosData extends AppData implements Parcelable {

  private String sloId;
  /**
   * gloId, sloNumber and sloFlow are ints while sloId is a String, so the two kinds of identifier
   * cannot be compared directly.
   */
  private int gloId;
  private int sloNumber;
  private int sloFlow;
  private String sloCode;
  private String sloName;
  private String sloTitle;
  private int isActive;
  /**
   * Each noOf field is a plain count kept as an int; nothing here computes one from the other
   * fields.
   */
  private int noOfLogInQuestion;
  private int noOfLoggedOutQuestion;
  private int noOfActivity;
  private int noOfRevisionNotes;
  private int noOfPracticeQuestion;
  /**
   * Chapter ids as boxed Integers; this list is separate from chapterDetails and is set only
   * through setChapterIds.
   */
  private List<Integer> chapterIds;
  private int isUpdate;

  /**
   * hasWorksheet and hasPracticeQuestion are int flags beside the String practiceTestId; the code
   * gives them no fixed range.
   */
  private int    hasWorksheet;
  private int    hasPracticeQuestion;
  private String practiceTestId;

  /**
   * Nested chapter records, written to and read from a parcel as a typed list through
   * ChapterDetails.CREATOR.
   */
  private List<ChapterDetails> chapterDetails;
  private int score;
  private String zoneId;
  private String sloDefaultThumbnail;

  public int getHasPracticeQuestion() {
    return hasPracticeQuestion;
  }

  public void setHasPracticeQuestion(int hasPracticeQuestion) {
    this.hasPracticeQuestion = hasPracticeQuestion;
  }

  public int getHasWorksheet() {
    return hasWorksheet;
  }

  public void setHasWorksheet(int hasWorksheet) {
    this.hasWorksheet = hasWorksheet;
  }

  public String getPracticeTestId() {
    return practiceTestId;
  }

  public void setPracticeTestId(String practiceTestId) {
    this.practiceTestId = practiceTestId;
  }

  public int getScore() {
    return score;
  }

  public void setScore(int score) {
    this.score = score;
  }

  public String getZoneId() {
    return zoneId;
  }

  public void setZoneId(String zoneId) {
    this.zoneId = zoneId;
  }

  public String getSloDefaultThumbnail() {
    return sloDefaultThumbnail;
  }

  public void setSloDefaultThumbnail(String sloDefaultThumbnail) {
    this.sloDefaultThumbnail = sloDefaultThumbnail;
  }

  public String getSloId() {
    return sloId;
  }

  public void setSloId(String sloId) {
    this.sloId = sloId;
  }

  public int getGloId() {
    return gloId;
  }

  public void setGloId(int gloId) {
    this.gloId = gloId;
  }

  public int getSloNumber() {
    return sloNumber;
  }

  public void setSloNumber(int sloNumber) {
    this.sloNumber = sloNumber;
  }

  public int getSloFlow() {
    return sloFlow;
  }

  public void setSloFlow(int sloFlow) {
    this.sloFlow = sloFlow;
  }

  public String getSloCode() {
    return sloCode;
  }

  public void setSloCode(String sloCode) {
    this.sloCode = sloCode;
  }

  public String getSloName() {
    return sloName;
  }

  public void setSloName(String sloName) {
    this.sloName = sloName;
  }

  public int getIsActive() {
    return isActive;
  }

  public void setIsActive(int isActive) {
    this.isActive = isActive;
  }

  public String getSloTitle() {
    return sloTitle;
  }

  public void setSloTitle(String sloTitle) {
    this.sloTitle = sloTitle;
  }

  public int getNoOfLogInQuestion() {
    return noOfLogInQuestion;
  }

  public void setNoOfLogInQuestion(int noOfLogInQuestion) {
    this.noOfLogInQuestion = noOfLogInQuestion;
  }

  public int getNoOfLoggedOutQuestion() {
    return noOfLoggedOutQuestion;
  }

  public void setNoOfLoggedOutQuestion(int noOfLoggedOutQuestion) {
    this.noOfLoggedOutQuestion = noOfLoggedOutQuestion;
  }

  public int getNoOfActivity() {
    return noOfActivity;
  }

  public void setNoOfActivity(int noOfActivity) {
    this.noOfActivity = noOfActivity;
  }

  public int getNoOfRevisionNotes() {
    return noOfRevisionNotes;
  }

  public void setNoOfRevisionNotes(int noOfRevisionNotes) {
    this.noOfRevisionNotes = noOfRevisionNotes;
  }

  public int getNoOfPracticeQuestion() {
    return noOfPracticeQuestion;
  }

  public void setNoOfPracticeQuestion(int noOfPracticeQuestion) {
    this.noOfPracticeQuestion = noOfPracticeQuestion;
  }

  public List<Integer> getChapterIds() {
    return chapterIds;
  }

  public void setChapterIds(List<Integer> chapterIds) {
    this.chapterIds = chapterIds;
  }

  public int getIsUpdate() {
    return isUpdate;
  }

  public void setIsUpdate(int isUpdate) {
    this.isUpdate = isUpdate;
  }

  public List<ChapterDetails> getChapterDetails() {
    return chapterDetails;
  }

  public void setChapterDetails(List<ChapterDetails> chapterDetails) {
    this.chapterDetails = chapterDetails;
  }

  /**
   * Static accessor that returns the same CREATOR instance the Parcelable framework reads from the
   * public field.
   */
  public static Creator<ChapterSlosData> getCREATOR() {
    return CREATOR;
  }

  /**
   * Android looks up this exact public static field named CREATOR to rebuild instances; renaming
   * it or making it non-public breaks unparceling.
   */
  public static final Creator<ChapterSlosData> CREATOR = new Creator<ChapterSlosData>() {
    @Override
    public ChapterSlosData createFromParcel(Parcel in) {
      return new ChapterSlosData(in);
    }

    @Override
    public ChapterSlosData[] newArray(int size) {
      return new ChapterSlosData[size];
    }
  };

  /**
   * The no-argument constructor builds an empty instance for code that fills it through setters.
   */
  public ChapterSlosData() {
  }

  /**
   * Reads values in the order writeToParcel writes them: sloId, gloId, sloNumber, sloFlow, three
   * Strings, isActive, five counts, isUpdate, then the list. Adding a field means inserting a read
   * here and a write there at the same position, or every later value shifts.
   */
  public ChapterSlosData(Parcel in) {
    sloId = in.readString();
    gloId = in.readInt();
    sloNumber = in.readInt();
    sloFlow = in.readInt();
    sloCode = in.readString();
    sloName = in.readString();
    sloTitle = in.readString();
    isActive = in.readInt();
    noOfLogInQuestion = in.readInt();
    noOfLoggedOutQuestion = in.readInt();
    noOfActivity = in.readInt();
    noOfRevisionNotes = in.readInt();
    noOfPracticeQuestion = in.readInt();
    isUpdate = in.readInt();
    // A null list written by writeTypedList comes back as null, so a null chapterDetails survives
    // the round trip instead of becoming empty.
    chapterDetails = in.createTypedArrayList(ChapterDetails.CREATOR);
  }

  @Override
  public int describeContents() {
    // Returns 0 because the parcel holds no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(sloId);
    dest.writeInt(gloId);
    dest.writeInt(sloNumber);
    dest.writeInt(sloFlow);
    dest.writeString(sloCode);
    dest.writeString(sloName);
    dest.writeString(sloTitle);
    dest.writeInt(isActive);
    dest.writeInt(noOfLogInQuestion);
    dest.writeInt(noOfLoggedOutQuestion);
    dest.writeInt(noOfActivity);
    dest.writeInt(noOfRevisionNotes);
    dest.writeInt(noOfPracticeQuestion);
    dest.writeInt(isUpdate);
    // Written last to match the read in the Parcel constructor; each element uses its own
    // writeToParcel.
    dest.writeTypedList(chapterDetails);
  }
}
