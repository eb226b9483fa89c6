/*
 * Builds a cart from a fixed list of product ids, loading the matching products through
 * PurchaseManager.getProductList on construction and on reset. Total price and the comma-joined id
 * string are derived lazily and cached. setOrderId hands the ids and payment id to
 * PurchaseManager.updateMicroProductsList, then resets, which clears both caches and reloads the
 * list.
 */
package com.quavodor.modules.purchase.model.data;

import android.text.TextUtils;

import com.quavodor.modules.purchase.model.manager.PurchaseManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProductCart {

    private List<MicroProduct> productList = new ArrayList<>();
    private int totalPrice;
    private String productName = "PG+ Products";
    private String multipleProductIdsCommaSeparated;
    private ArrayList<Integer> productIds;

    public ProductCart(ArrayList<Integer> ids) {
        this.productIds = ids;
        init();
    }

    public void reset() {
        totalPrice = 0;
        multipleProductIdsCommaSeparated = null;
        init();
    }

    private void init(){
        PurchaseManager purchaseManager = new PurchaseManager();
        productList = purchaseManager.getProductList(productIds);
    }

    public List<MicroProduct> getProductList() {
        return productList;
    }

    public void setProductList(List<MicroProduct> productList) {
        this.productList = productList;
    }

    public int getTotalPrice() {
        // 0 means not yet computed, so prices 100 and 250 are summed once and 350 is cached. A
        // nonzero value from setTotalPrice skips the sum.
        if( totalPrice == 0 && productList != null ) {
            for (int i = 0; i < productList.size(); i++) {
                totalPrice += productList.get(i).getPrice();
            }
        }
        return totalPrice;
    }

    public void setTotalPrice(int totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getProductName() {
        // Exactly one product gives its own name. An empty, null or larger list gives a fixed
        // label that also overwrites any name set by setProductName.
        if(productList != null && productList.size() == 1){
            return productList.get(0).getProductName();
        }
        productName = "Aakash Digital Multiple Products" ;
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getMultipleProductIdsCommaSeparated() {
        // Null or empty means not built. For ids 3, 8 and 12 the result is "3,8,12". An empty list
        // returns "" without caching it.
        if( TextUtils.isEmpty(multipleProductIdsCommaSeparated) && productList != null ){
            Iterator<MicroProduct> iterator = productList.iterator();
            if (!iterator.hasNext()) {
                return "";
            }else {
                StringBuilder builder = new StringBuilder();
                builder.append(iterator.next().getProductId());
                while (iterator.hasNext()) {
                    builder.append(",");
                    builder.append(iterator.next().getProductId());
                }
                multipleProductIdsCommaSeparated = builder.toString();
            }
        }
        return multipleProductIdsCommaSeparated;
    }

    public void setMultipleProductIdsCommaSeparated(String multipleProductIdsCommaSeparated) {
        this.multipleProductIdsCommaSeparated = multipleProductIdsCommaSeparated;
    }

    public void setOrderId(String orderPaymentId) {
        PurchaseManager purchaseManager = new PurchaseManager();
        purchaseManager.updateMicroProductsList(productIds,orderPaymentId);
        // reset zeroes the caches so the next getter calls recompute from the reloaded products.
        reset();
    }
}
