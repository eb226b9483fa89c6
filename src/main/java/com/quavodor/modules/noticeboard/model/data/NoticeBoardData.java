/*
 * One notice board entry, or a category holding a nested list of entries, usable as a dashboard
 * item and passable between Android components through a Parcel. writeToParcel and the Parcel
 * constructor must move the fields in the same order. The static CREATOR rebuilds an instance with
 * that constructor, and nested entries are rebuilt through the same CREATOR.
 */
package com.quavodor.modules.noticeboard.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.quavodor.application.model.data.AppData;
import com.quavodor.modules.dashboard.model.DashboardItem;

import java.util.ArrayList;

public class NoticeBoardData extends AppData implements DashboardItem, Parcelable {
    private String id;
    private String categoryId;
    private String categoryName;
    private String flow;
    private String contentId;
    private String noticeTitle;
    /**
     * Kept as a string rather than a boolean, exactly as it was set.
     */
    private String isDownloadable;
    private int contentType;
    private long created;
    private String subjectId;
    private String subcategoryId;
    private String subCategoryName;
    /**
     * Holds child entries of the same type, so a category entry can carry its notices and be
     * parcelled as one tree.
     */
    private ArrayList<NoticeBoardData> noticeList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getFlow() {
        return flow;
    }

    public void setFlow(String flow) {
        this.flow = flow;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getIsDownloadable() {
        return isDownloadable;
    }

    public void setIsDownloadable(String isDownloadable) {
        this.isDownloadable = isDownloadable;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public ArrayList<NoticeBoardData> getNoticeList() {
        return noticeList;
    }

    public void setNoticeList(ArrayList<NoticeBoardData> noticeList) {
        this.noticeList = noticeList;
    }

    public String getSubcategoryId() {
        return subcategoryId;
    }

    public void setSubcategoryId(String subcategoryId) {
        this.subcategoryId = subcategoryId;
    }

    public String getSubCategoryName() {
        return subCategoryName;
    }

    public void setSubCategoryName(String subCategoryName) {
        this.subCategoryName = subCategoryName;
    }

    @Override
    public int getDashboardItemType() {
        // Fixed type 23 sets single notice entries apart from the card type 24.
        return 23;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here differs from field declaration order; the Parcel constructor reads
        // in exactly this order, so a field added, removed or moved on one side must change on the
        // other too, or every later value is read into the wrong field.
        dest.writeString(this.categoryId);
        dest.writeString(this.subcategoryId);
        dest.writeString(this.categoryName);
        dest.writeString(this.noticeTitle);
        dest.writeString(this.isDownloadable);
        dest.writeInt(this.contentType);
        dest.writeLong(this.created);
        dest.writeString(this.subjectId);
        dest.writeString(this.subCategoryName);
        dest.writeString(this.id);
        dest.writeString(this.flow);
        dest.writeString(this.contentId);
        // A null list is written as a null marker and comes back as null from
        // createTypedArrayList, not as an empty list.
        dest.writeTypedList(this.noticeList);
    }

    public NoticeBoardData() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them: strings, then contentType as an int,
     * created as a long, more strings, then the nested list.
     */
    protected NoticeBoardData(Parcel in) {
        this.categoryId = in.readString();
        this.subcategoryId = in.readString();
        this.categoryName = in.readString();
        this.noticeTitle = in.readString();
        this.isDownloadable = in.readString();
        this.contentType = in.readInt();
        this.created = in.readLong();
        this.subjectId = in.readString();
        this.subCategoryName = in.readString();
        this.id = in.readString();
        this.flow = in.readString();
        this.contentId = in.readString();
        // The nested list is rebuilt through the same CREATOR, so each child entry is read by this
        // constructor in turn.
        this.noticeList = in.createTypedArrayList(NoticeBoardData.CREATOR);
    }

    /**
     * Parcelable requires this static field to rebuild instances from a Parcel and to make typed
     * arrays of them.
     */
    public static final Parcelable.Creator<NoticeBoardData> CREATOR = new Parcelable.Creator<NoticeBoardData>() {
        @Override
        public NoticeBoardData createFromParcel(Parcel source) {
            return new NoticeBoardData(source);
        }

        @Override
        public NoticeBoardData[] newArray(int size) {
            return new NoticeBoardData[size];
        }
    };
}
