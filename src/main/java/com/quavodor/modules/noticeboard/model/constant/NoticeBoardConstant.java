/*
 * String constants for notice board category and subcategory keys, shared as plain static fields.
 */
package com.quavodor.modules.noticeboard.model.constant;

public class NoticeBoardConstant {
    public static final String CATEGORIES           = "categories";
    public static final String CATEGORY_ID           = "categoryId";
    public static final String CATEGORY_NAME         = "categoryName";
    public static final String SUBCATEGORY_ID        = "subCategoryId";
}
