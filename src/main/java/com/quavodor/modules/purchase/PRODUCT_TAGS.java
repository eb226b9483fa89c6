/*
 * String product tag constants; it holds only the PG_PLUS tag.
 */
package com.quavodor.modules.purchase;

public interface PRODUCT_TAGS {
    // Tags
    String PG_PLUS = "PG_PLUS";
}
