/*
 * Integer product category codes 1 to 3; PG_PLUS here is numeric, unlike the string tag of the
 * same name.
 */
package com.quavodor.modules.purchase;

public interface PRODUCT_TYPE {
    // Product categories
    int PG_PLUS = 1;
    int DELIVERABLE = 2;
    int PURCHASE_CHAPTER = 3;
}
