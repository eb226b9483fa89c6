/*
 * Describes a product that ORMLite stores in the micro_products_new table, keyed by productId, and
 * that can travel through a Bundle as a Parcelable, as the payment bottom sheet does. The no-arg
 * constructor stamps createdAt with the current time; ORMLite uses it when loading rows and then
 * overwrites the columns. The parcel constructor and writeToParcel must handle the same fields in
 * the same order. isSelected travels in the parcel but is not a database column. Equality compares
 * productId alone.
 */
package com.quavodor.modules.purchase.model.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.utilities.AppUtils;

@DatabaseTable(tableName = "micro_products_new")
public class MicroProduct extends AppData implements Parcelable {

    /**
     * id = true makes productId the table's primary key; it is also the only field equals
     * compares.
     */
    @DatabaseField(id = true)
    private int productId;

    @DatabaseField
    private String orderId;

    @DatabaseField
    private String productName;

    @DatabaseField
    private int boardId;

    @DatabaseField
    private int gradeId;

    @DatabaseField
    private int categoryId;

    @DatabaseField
    private int price;

    @DatabaseField
    private int strikeThroughPrice;

    @DatabaseField
    private String offerMessage;

    @DatabaseField
    private long offerEndDate;

    @DatabaseField
    private int productEndInDays;

    @DatabaseField
    private long productEndDate;

    @DatabaseField
    private int productType;

    @DatabaseField
    private long createdAt;

    @DatabaseField
    private long modifiedAt;

    /**
     * Starts as an empty string on a new instance, though a loaded row or parcel can replace it
     * with null.
     */
    @DatabaseField
    private String productDesc = "";

    @DatabaseField
    private long startDateTimeStamp;

    @DatabaseField
    private long endDateTimeStamp;

    @DatabaseField
    private int userId;

    @DatabaseField
    private int isPurchased;

    @DatabaseField
    private String productShortDesc = "";

    /**
     * Kept as a string and defaults to "0" for a fresh instance.
     */
    @DatabaseField
    private String subscriptionType = "0";

    @DatabaseField
    private String courseIds;

    /**
     * A comma-separated string of ids; getIconId reads a number from it only when it holds a
     * single id.
     */
    @DatabaseField
    private String subjectIds;

    /**
     * Has no DatabaseField annotation, so this selection flag is never stored in the table; it
     * still goes through the parcel.
     */
    private boolean isSelected;

    public MicroProduct() {
        createdAt = System.currentTimeMillis();
        setMnCardType(3);
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Returns a number only for one all-digit id: "7" gives 7, while "7,9", "a", "" and null all
     * give 0.
     */
    public int getIconId(){
        if(!TextUtils.isEmpty(subjectIds) && subjectIds.contains(",") == false && TextUtils.isDigitsOnly(subjectIds) ) {
            // The 0 passed to AppUtils.parseInt is the fallback value.
            return AppUtils.parseInt(subjectIds, 0);
        }

        return 0;
    }

    public String getSubjectIds() {
        return subjectIds;
    }

    public void setSubjectIds(String subjectIds) {
        this.subjectIds = subjectIds;
    }

    public String getCourseIds() {
        return courseIds;
    }

    public void setCourseIds(String courseIds) {
        this.courseIds = courseIds;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public String getProductShortDesc() {
        return productShortDesc;
    }

    public void setProductShortDesc(String productShortDesc) {
        this.productShortDesc = productShortDesc;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getIsPurchased() {
        return isPurchased;
    }

    public void setIsPurchased(int isPurchased) {
        this.isPurchased = isPurchased;
    }

    public long getStartDateTimeStamp() {
        return startDateTimeStamp;
    }

    public void setStartDateTimeStamp(long startDateTimeStamp) {
        this.startDateTimeStamp = startDateTimeStamp;
    }

    public long getEndDateTimeStamp() {
        return endDateTimeStamp;
    }

    public void setEndDateTimeStamp(long endDateTimeStamp) {
        this.endDateTimeStamp = endDateTimeStamp;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getOfferEndDate() {
        return offerEndDate;
    }

    public void setOfferEndDate(long offerEndDate) {
        this.offerEndDate = offerEndDate;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getBoardId() {
        return boardId;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    public int getGradeId() {
        return gradeId;
    }

    public void setGradeId(int gradeId) {
        this.gradeId = gradeId;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getStrikeThroughPrice() {
        return strikeThroughPrice;
    }

    public void setStrikeThroughPrice(int strikeThroughPrice) {
        this.strikeThroughPrice = strikeThroughPrice;
    }

    public String getOfferMessage() {
        return offerMessage;
    }

    public void setOfferMessage(String offerMessage) {
        this.offerMessage = offerMessage;
    }

    public int getProductEndInDays() {
        return productEndInDays;
    }

    public void setProductEndInDays(int productEndInDays) {
        this.productEndInDays = productEndInDays;
    }

    public long getProductEndDate() {
        return productEndDate;
    }

    public void setProductEndDate(long productEndDate) {
        this.productEndDate = productEndDate;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getModifiedAt() {
        return modifiedAt;
    }

    public void setModifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    /**
     * Runs instead of the no-arg constructor, so createdAt comes from the parcel and only the
     * fields read here are restored.
     */
    protected MicroProduct(Parcel in) {
        productId = in.readInt();
        orderId = in.readString();
        productName = in.readString();
        boardId = in.readInt();
        gradeId = in.readInt();
        categoryId = in.readInt();
        price = in.readInt();
        strikeThroughPrice = in.readInt();
        offerMessage = in.readString();
        offerEndDate = in.readLong();
        productEndInDays = in.readInt();
        productEndDate = in.readLong();
        productType = in.readInt();
        createdAt = in.readLong();
        modifiedAt = in.readLong();
        productDesc = in.readString();
        startDateTimeStamp = in.readLong();
        endDateTimeStamp = in.readLong();
        userId = in.readInt();
        isPurchased = in.readInt();
        productShortDesc = in.readString();
        subscriptionType = in.readString();
        courseIds = in.readString();
        subjectIds = in.readString();
        // The boolean is sent as one byte, 1 for true and 0 for false, matching the write in
        // writeToParcel.
        isSelected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(productId);
        dest.writeString(orderId);
        dest.writeString(productName);
        dest.writeInt(boardId);
        dest.writeInt(gradeId);
        dest.writeInt(categoryId);
        dest.writeInt(price);
        dest.writeInt(strikeThroughPrice);
        dest.writeString(offerMessage);
        dest.writeLong(offerEndDate);
        dest.writeInt(productEndInDays);
        dest.writeLong(productEndDate);
        dest.writeInt(productType);
        dest.writeLong(createdAt);
        dest.writeLong(modifiedAt);
        dest.writeString(productDesc);
        dest.writeLong(startDateTimeStamp);
        dest.writeLong(endDateTimeStamp);
        dest.writeInt(userId);
        dest.writeInt(isPurchased);
        dest.writeString(productShortDesc);
        dest.writeString(subscriptionType);
        dest.writeString(courseIds);
        dest.writeString(subjectIds);
        // This last write must stay in step with the last read in the parcel constructor; any
        // added field needs the same position in both.
        dest.writeByte(isSelected ? (byte) 1 : (byte) 0);
    }

    /**
     * The Android framework looks up CREATOR to rebuild the object, e.g. when getParcelable reads
     * it from a Bundle.
     */
    public static final Creator<MicroProduct> CREATOR = new Creator<MicroProduct>() {
        @Override
        public MicroProduct createFromParcel(Parcel in) {
            return new MicroProduct(in);
        }

        @Override
        public MicroProduct[] newArray(int size) {
            return new MicroProduct[size];
        }
    };

    /**
     * A null argument counts as id 0, so it equals a product whose id is 0. An object of any other
     * type makes the cast throw ClassCastException.
     */
    @Override
    public boolean equals(Object o) {
        int input = 0;
        if(o != null) {
            input = ((MicroProduct)o).productId;
        }

        return this.productId == input;
    }
}
