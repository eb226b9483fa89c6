/*
 * String tags that label API requests so responses can be routed by tag, as the product parser
 * does with ORDER_SEARCH_PAID_INFO, whose value matches its case label. Most values repeat the
 * constant name in capitals, but POST_ADDRESS, VALIDATE_PIN_CODE_REQ_TAG and
 * GET_PURCHASE_PRODUCT_LIST use lowercase strings, so match on the value, not the name.
 */
package com.quavodor.modules.purchase;

public interface RequestTagConstants {
    String GET_ALL_MICRO_PRODUCTS = "GET_ALL_MICRO_PRODUCTS";
    String GET_SINGLE_CHAPTER_PRODUCT = "GET_SINGLE_CHAPTER_PRODUCT";

    String POST_ADDRESS = "post_address";
    String GET_STATES_LIST = "GET_STATES_LIST";
    String GET_CITIES_LIST = "GET_CITIES_LIST";
    String VALIDATE_PIN_CODE_REQ_TAG = "validate_pincode";


    String CREATE_PURCHASE_ORDER = "CREATE_PURCHASE_ORDER";
    String GET_PAU_U_HASH = "GET_PAU_U_HASH";
    String GET_SUBSCRIPTION_ID = "GET_SUBSCRIPTION_ID";
    String VERIFY_PAYMENT_TAG = "VERIFY_PAYMENT_TAG";
    String VERIFY_PAY_U_PAYMENT = "VERIFY_PAY_U_PAYMENT";
    String CANCEL_RAZORPAY_SUBSCRIPTION = "CANCEL_RAZORPAY_SUBSCRIPTION";
    String UNSUBSCRIBE_PAYTM_RECURRING_PAYMENT = "UNSUBSCRIBE_PAYTM_RECURRING_PAYMENT";

    String GET_PRODUCT_DETAIL = "GET_PRODUCT_DETAIL";
    String GET_PURCHASE_PRODUCT_LIST = "get_purchase_product_list";
    String ORDER_SEARCH_PAID_INFO = "ORDER_SEARCH_PAID_INFO";

}
