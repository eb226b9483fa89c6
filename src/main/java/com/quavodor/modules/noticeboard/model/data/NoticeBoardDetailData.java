/*
 * Carries one notice's detail: the ids and names of its category and subcategory, a title, a short
 * description, a content type number, a downloadable flag kept as text and a list of upload items.
 * It is Parcelable so it can be passed between Android components. writeToParcel and the Parcel
 * constructor must handle the fields in the same order, and the nested items are flattened through
 * the Parcelable code of NoticeBoardUploadItems.
 */
package com.quavodor.modules.noticeboard.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;

import java.util.ArrayList;

/**
 * Detail of one notice. contentType selects the screen that shows it; isDownloadable is "1"
 * when its files may be downloaded. The upload list stays null when the notice has none.
 */
public class NoticeBoardDetailData extends AppData implements Parcelable {

    private int id;
    private String catId;
    private String subCatId;
    private String categoryName;
    private String subCategoryName;
    private String title;
    private String shortDescription;
    private int contentType;
    /**
     * The flag is text, not a boolean, so any check on it compares strings with equals.
     */
    private String isDownloadable;
    private ArrayList<NoticeBoardUploadItems> noticeBoardUploadItemsDataArrayList;

    /**
     * The no-argument constructor is for code that fills the object through setters; CREATOR uses
     * the Parcel constructor instead.
     */
    public NoticeBoardDetailData() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getSubCatId() {
        return subCatId;
    }

    public void setSubCatId(String subCatId) {
        this.subCatId = subCatId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getIsDownloadable() {
        return isDownloadable;
    }

    public void setIsDownloadable(String isDownloadable) {
        this.isDownloadable = isDownloadable;
    }

    public ArrayList<NoticeBoardUploadItems> getNoticeBoardUploadItemsDataArrayList() {
        return noticeBoardUploadItemsDataArrayList;
    }

    public void setNoticeBoardUploadItemsDataArrayList(ArrayList<NoticeBoardUploadItems> noticeBoardUploadItemsDataArrayList) {
        this.noticeBoardUploadItemsDataArrayList = noticeBoardUploadItemsDataArrayList;
    }

    @Override
    public int describeContents() {
        // Returning 0 means no file descriptors are among the written values.
        return 0;
    }

    /**
     * The read order in the Parcel constructor must match this write order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the fields declared in this class are written; super is not called, so any state
        // held by AppData is not carried across.
        dest.writeInt(this.id);
        dest.writeString(this.catId);
        dest.writeString(this.subCatId);
        dest.writeString(this.categoryName);
        dest.writeString(this.subCategoryName);
        dest.writeString(this.title);
        dest.writeString(this.shortDescription);
        dest.writeInt(this.contentType);
        dest.writeString(this.isDownloadable);
        // writeTypedList writes -1 for a null list and otherwise the size followed by each item's
        // own writeToParcel output, so a notice with no uploads reads back as null.
        dest.writeTypedList(this.noticeBoardUploadItemsDataArrayList);
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. A new field needs a write and a
     * read at the same place in both methods, or every later value is read from the wrong
     * position.
     */
    protected NoticeBoardDetailData(Parcel in) {
        this.id = in.readInt();
        this.catId = in.readString();
        this.subCatId = in.readString();
        this.categoryName = in.readString();
        this.subCategoryName = in.readString();
        this.title = in.readString();
        this.shortDescription = in.readString();
        this.contentType = in.readInt();
        this.isDownloadable = in.readString();
        this.noticeBoardUploadItemsDataArrayList = in.createTypedArrayList(NoticeBoardUploadItems.CREATOR);
    }

    /**
     * Android finds this public static field by the name CREATOR when unparceling, so its name and
     * type must stay as they are.
     */
    public static final Parcelable.Creator<NoticeBoardDetailData> CREATOR = new Parcelable.Creator<NoticeBoardDetailData>() {
        @Override
        public NoticeBoardDetailData createFromParcel(Parcel source) {
            return new NoticeBoardDetailData(source);
        }

        @Override
        public NoticeBoardDetailData[] newArray(int size) {
            return new NoticeBoardDetailData[size];
        }
    };
}
