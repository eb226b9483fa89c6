/*
 * Defines four integer item-type codes, numbered 1 to 4, as interface constants.
 */
package com.quavodor.modules.store.model.data;

public interface STORE_ITEM_TYPE {
    int TOP_HEADER = 1;
    int TEXT_HEADER = 2;
    int PRODUCT = 3;
    int PRODUCT_PLACEHOLDER = 4;
}
