/*
 * Carries the hash strings and order details for a PayU payment as plain getter and setter pairs
 * over a single field list. The hash fields are read by PayUHelper.initialisePacUHashes, which
 * copies them into the SDK's PayuHashes object. The sUrl, fUrl, orderId and productInfo values are
 * held here for other callers. All fields start as null until a setter or a mapper fills them.
 */
package com.quavodor.modules.purchase.pay_u;

import com.quavodor.application.model.data.AppData;

public class MerchantServerPayUHash extends AppData {

    /**
     * The snake_case hash names echo the command strings hashed in PayUHelper, such as
     * vas_for_mobile_sdk and delete_user_card. fetch_user_cards_hash is the exception: it pairs
     * with the get_user_cards command and ends up in setStoredCardsHash.
     */
    private String paymentHash,ibiboCodesHash,vas_for_mobile_sdk_hash,payment_related_details_for_mobile_sdk_hash,delete_user_card_hash,fetch_user_cards_hash,edit_user_card_hash,save_user_card_hash,sUrl,fUrl,orderId,productInfo;

    public String getPaymentHash() {
        return paymentHash;
    }

    public void setPaymentHash(String paymentHash) {
        this.paymentHash = paymentHash;
    }

    public String getIbiboCodesHash() {
        return ibiboCodesHash;
    }

    public void setIbiboCodesHash(String ibiboCodesHash) {
        this.ibiboCodesHash = ibiboCodesHash;
    }

    public String getVas_for_mobile_sdk_hash() {
        return vas_for_mobile_sdk_hash;
    }

    public void setVas_for_mobile_sdk_hash(String vas_for_mobile_sdk_hash) {
        this.vas_for_mobile_sdk_hash = vas_for_mobile_sdk_hash;
    }

    public String getPayment_related_details_for_mobile_sdk_hash() {
        return payment_related_details_for_mobile_sdk_hash;
    }

    public void setPayment_related_details_for_mobile_sdk_hash(String payment_related_details_for_mobile_sdk_hash) {
        this.payment_related_details_for_mobile_sdk_hash = payment_related_details_for_mobile_sdk_hash;
    }

    public String getDelete_user_card_hash() {
        return delete_user_card_hash;
    }

    public void setDelete_user_card_hash(String delete_user_card_hash) {
        this.delete_user_card_hash = delete_user_card_hash;
    }

    public String getFetch_user_cards_hash() {
        return fetch_user_cards_hash;
    }

    public void setFetch_user_cards_hash(String fetch_user_cards_hash) {
        this.fetch_user_cards_hash = fetch_user_cards_hash;
    }

    public String getEdit_user_card_hash() {
        return edit_user_card_hash;
    }

    public void setEdit_user_card_hash(String edit_user_card_hash) {
        this.edit_user_card_hash = edit_user_card_hash;
    }

    public String getSave_user_card_hash() {
        return save_user_card_hash;
    }

    public void setSave_user_card_hash(String save_user_card_hash) {
        this.save_user_card_hash = save_user_card_hash;
    }

    /**
     * For sUrl and fUrl, the letter after "get" or "set" is upper case, giving getSUrl and
     * getFUrl. Any code that finds these accessors by name must use that spelling.
     */
    public String getSUrl() {
        return sUrl;
    }

    public void setSUrl(String sUrl) {
        this.sUrl = sUrl;
    }

    public String getFUrl() {
        return fUrl;
    }

    public void setFUrl(String fUrl) {
        this.fUrl = fUrl;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }


}
