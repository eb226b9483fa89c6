/*
 * Holds one revision note for an SLO: a flow value, the note HTML, a file name, and paid and
 * active flags kept as Strings. As a Parcelable it can move between Android components. The parcel
 * carries the five String fields, in the same order in both directions. AppData supplies the
 * shared base type.
 */
package com.quavodor.modules.content.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

public class RevisionNotesData extends AppData implements Parcelable {

  private int flow;
  private String revNotesHtml;
  private String revNoteFileName;
  /**
   * The paid and active flags are Strings, so checks against them must match the exact text
   * supplied.
   */
  private String isRevNotePaid;
  private String isRevNoteActive;
  private String sloId;

  public int getFlow() {
    return flow;
  }

  public void setFlow(int flow) {
    this.flow = flow;
  }

  public String getRevNotesHtml() {
    return revNotesHtml;
  }

  public void setRevNotesHtml(String revNotesHtml) {
    this.revNotesHtml = revNotesHtml;
  }

  public String getRevNoteFileName() {
    return revNoteFileName;
  }

  public void setRevNoteFileName(String revNoteFileName) {
    this.revNoteFileName = revNoteFileName;
  }

  public String getIsRevNotePaid() {
    return isRevNotePaid;
  }

  public void setIsRevNotePaid(String isRevNotePaid) {
    this.isRevNotePaid = isRevNotePaid;
  }

  public String getIsRevNoteActive() {
    return isRevNoteActive;
  }

  public void setIsRevNoteActive(String isRevNoteActive) {
    this.isRevNoteActive = isRevNoteActive;
  }

  public String getSloId() {
    return sloId;
  }

  public void setSloId(String sloId) {
    this.sloId = sloId;
  }

  public RevisionNotesData() {
  }

  /**
   * Reads the five Strings in the order writeToParcel writes them: HTML, file name, paid flag,
   * active flag, sloId. Changing either side alone would put values into the wrong fields.
   */
  protected RevisionNotesData(Parcel in) {
    this.revNotesHtml = in.readString();
    this.revNoteFileName = in.readString();
    this.isRevNotePaid = in.readString();
    this.isRevNoteActive = in.readString();
    this.sloId = in.readString();
  }

  /**
   * Android looks up this public static CREATOR field by name to rebuild instances from a parcel.
   */
  public static final Creator<RevisionNotesData> CREATOR = new Creator<RevisionNotesData>() {
    @Override
    public RevisionNotesData createFromParcel(Parcel in) {
      return new RevisionNotesData(in);
    }

    @Override
    public RevisionNotesData[] newArray(int size) {
      return new RevisionNotesData[size];
    }
  };

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(revNotesHtml);
    dest.writeString(revNoteFileName);
    dest.writeString(isRevNotePaid);
    dest.writeString(isRevNoteActive);
    dest.writeString(sloId);
  }
}
