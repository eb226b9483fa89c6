/*
 * Groups string request-tag constants; the value in each is the text that gets compared, and it
 * can differ from the field's name.
 */
package com.quavodor.modules.product.constants;

public class ProductConstants {
    public interface RequestTagConstants {
        String HAS_SD_CARD_PRODUCT = "HAS_SD_CARD_PRODUCT";
        String PURCHASED_PRODUCT_INFO ="ORDER_SEARCH_INFO";
        String USER_ACCESS_INFO = "ORDER_SEARCH_PAID_INFO";

    }
}
