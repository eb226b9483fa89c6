/*
 * Maps one row of the ORMLite table "board" and can also be passed between screens as a
 * Parcelable. The parcel carries every field, including gradeList and isSelected, which are not
 * stored, so a board's selection and grades survive being passed on. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order.
 */
package com.quavodor.modules.app_init_auth.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

import java.util.ArrayList;

/**
 * One curriculum (board). Rows are looked up by the boardId column; the grade list and the
 * selection flag are screen state and are not stored.
 */
@DatabaseTable(tableName = "board")
public class BoardData extends AppData implements Parcelable {

    /**
     * Local row key, separate from the server's boardId; with no setter it comes only from the
     * database or a parcel.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private int id;

    @DatabaseField
    private int boardId;

    @DatabaseField
    private String boardName;

    @DatabaseField
    private int displayOrder;

    @DatabaseField
    private long created;

    @DatabaseField
    private long modified;

    /**
     * Not a DatabaseField, so it is null on a row read from the database until setGradeList is
     * called.
     */
    private ArrayList<GradeData> gradeList;

    private boolean isSelected;

    public BoardData() {
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public String getBoardName() {
        return boardName;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public ArrayList<GradeData> getGradeList() {
        return gradeList;
    }

    public void setGradeList(ArrayList<GradeData> gradeList) {
        this.gradeList = gradeList;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }


    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.boardId);
        dest.writeString(this.boardName);
        dest.writeInt(this.displayOrder);
        dest.writeLong(this.created);
        dest.writeLong(this.modified);
        // writeTypedList also writes a null list, and createTypedArrayList reads it back as null.
        dest.writeTypedList(this.gradeList);
        // The boolean is written as a byte, read back as "not 0" in the constructor.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in the order writeToParcel wrote.
     */
    protected BoardData(Parcel in) {
        this.id = in.readInt();
        this.boardId = in.readInt();
        this.boardName = in.readString();
        this.displayOrder = in.readInt();
        this.created = in.readLong();
        this.modified = in.readLong();
        // Each grade is rebuilt by GradeData.CREATOR, so GradeData's parcel layout sits inside
        // this one.
        this.gradeList = in.createTypedArrayList(GradeData.CREATOR);
        this.isSelected = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static field to be named CREATOR; it is how Parcel rebuilds boards
     * and arrays of boards.
     */
    public static final Creator<BoardData> CREATOR = new Creator<BoardData>() {
        @Override
        public BoardData createFromParcel(Parcel source) {
            return new BoardData(source);
        }

        @Override
        public BoardData[] newArray(int size) {
            return new BoardData[size];
        }
    };
}
