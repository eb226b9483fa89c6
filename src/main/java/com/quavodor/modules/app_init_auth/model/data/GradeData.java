/*
 * Maps one row of the ORMLite table "grade" and can also be passed between screens as a
 * Parcelable, including inside a BoardData's grade list. The parcel carries every field, including
 * the unstored selected flag, so a grade picked on one screen stays picked on the next.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order.
 */
package com.quavodor.modules.app_init_auth.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

/**
 * One grade (class). Rows are looked up by the gradeId column; the selection flag is screen state
 * and is not stored.
 */
@DatabaseTable(tableName = "grade")
public class GradeData extends AppData implements Parcelable {

    /**
     * With id 0, ORMLite generates the id on insert; a preset id is inserted as given.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    /**
     * The server's grade id, distinct from the local row key above.
     */
    @DatabaseField
    private int gradeId;

    @DatabaseField
    private String gradeName;

    @DatabaseField
    private long created;

    @DatabaseField
    private long modified;

    /**
     * Not a DatabaseField, so it is false on any row read from the database.
     */
    private boolean selected;

    public GradeData() {
    }

    public void setId(int id) {
        this.id = id;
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

    public void setCreated(long created) {
        this.created = created;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means writing it here and reading it in the constructor at the same
        // position; otherwise every later field is read misaligned.
        dest.writeInt(this.id);
        dest.writeInt(this.gradeId);
        dest.writeString(this.gradeName);
        dest.writeLong(this.created);
        dest.writeLong(this.modified);
        // Written as one byte and read back as "not 0".
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in the order writeToParcel wrote.
     */
    protected GradeData(Parcel in) {
        this.id = in.readInt();
        this.gradeId = in.readInt();
        this.gradeName = in.readString();
        this.created = in.readLong();
        this.modified = in.readLong();
        this.selected = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static field to be named CREATOR; BoardData also uses it to rebuild
     * its grade list.
     */
    public static final Creator<GradeData> CREATOR = new Creator<GradeData>() {
        @Override
        public GradeData createFromParcel(Parcel source) {
            return new GradeData(source);
        }

        @Override
        public GradeData[] newArray(int size) {
            return new GradeData[size];
        }
    };
}
