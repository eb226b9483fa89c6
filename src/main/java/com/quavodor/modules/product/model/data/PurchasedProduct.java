/*
 * ORMLite-mapped row: each annotated field is a column of the PurchasedProduct table, and the
 * generated id is assigned by the database on insert. For that reason id has no getter or setter,
 * and a new object holds 0 until it is saved. Like the other cached product tables, it extends
 * AppData.
 */
package com.quavodor.modules.product.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.quavodor.application.model.data.AppData;

/**
 * A product the user holds an active order for (order_search_info), as listed on the purchased
 * products screen. Dates are epoch milliseconds.
 */
@DatabaseTable(tableName = "PurchasedProduct")
public class PurchasedProduct extends AppData {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int productId;

    @DatabaseField
    private String productName;

    @DatabaseField
    private int userId;

    /**
     * Epoch milliseconds; with endDate it bounds the order, e.g. a start of 1700000000000 and an
     * end of 1702592000000 span 2592000000 ms, which is 30 days.
     */
    @DatabaseField
    private long startDate;

    @DatabaseField
    private long endDate;

    @DatabaseField
    private String productDescription;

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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }
}
