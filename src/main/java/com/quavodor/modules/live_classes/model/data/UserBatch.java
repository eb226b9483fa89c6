/*
 * Holds one batch the student belongs to, stored as a row of the "userBatch" table through the
 * ORMLite annotations and passed between Android components as a Parcelable. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so a new field has
 * to be added at the same position in both or every later field is read into the wrong slot.
 */
package com.quavodor.modules.live_classes.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

@DatabaseTable(tableName = "userBatch")
public class UserBatch extends AppData implements Parcelable {

  /**
   * The database generates the id on insert, but allowGeneratedIdInsert lets a row whose id is
   * already set be inserted with that id.
   */
  @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
  private int id;

  @DatabaseField
  private int batchId;

  @DatabaseField
  private int courseId;

  /**
   * Subject ids are kept as one comma-joined string, filled from the raw subject_id value of the
   * student batch response, and are not split here.
   */
  @DatabaseField
  private String subjectIdsCommaSeparated;

  @DatabaseField
  private String batchName;

  /* Getter-Setter. */
  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getBatchId() {
    return batchId;
  }

  public void setBatchId(int batchId) {
    this.batchId = batchId;
  }

  public int getCourseId() {
    return courseId;
  }

  public void setCourseId(int courseId) {
    this.courseId = courseId;
  }

  public String getSubjectIdsCommaSeparated() {
    return subjectIdsCommaSeparated;
  }

  public void setSubjectIdsCommaSeparated(String subjectIdsCommaSeparated) {
    this.subjectIdsCommaSeparated = subjectIdsCommaSeparated;
  }

  public String getBatchName() {
    return batchName;
  }

  public void setBatchName(String batchName) {
    this.batchName = batchName;
  }

  /**
   * Returns 0 because the parcel holds only ints and strings and no file descriptors.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeInt(this.batchId);
    dest.writeInt(this.courseId);
    dest.writeString(this.subjectIdsCommaSeparated);
    dest.writeString(this.batchName);
  }

  /**
   * ORMLite needs a no-argument constructor to build objects from table rows.
   */
  public UserBatch() {
  }

  protected UserBatch(Parcel in) {
    this.id = in.readInt();
    this.batchId = in.readInt();
    this.courseId = in.readInt();
    this.subjectIdsCommaSeparated = in.readString();
    this.batchName = in.readString();
  }

  public static final Parcelable.Creator<UserBatch> CREATOR = new Parcelable.Creator<UserBatch>() {
    @Override
    public UserBatch createFromParcel(Parcel source) {
      return new UserBatch(source);
    }

    @Override
    public UserBatch[] newArray(int size) {
      return new UserBatch[size];
    }
  };
}
