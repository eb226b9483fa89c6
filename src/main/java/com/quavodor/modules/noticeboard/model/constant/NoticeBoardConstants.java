/*
 * Constants for the notice board: request tags that name each notice request, and integer codes
 * for content kinds.
 */
package com.quavodor.modules.noticeboard.model.constant;

public class NoticeBoardConstants {
    public static final String REQ_TAG_GET_CAT_SUBCAT_NOTICE_LIST = "req_tag_get_cat_subcat_notice_list";
    public static final String REQ_TAG_GET_NOTICE_DETAIL = "req_tag_get_notice_detail";
    public static final String REQ_TAG_GET_UPLOAD_DETAIL = "req_tag_get_upload_detail";

    //content type
    public static final int CONTENT_TYPE_PDF = 1;
    public static final int CONTENT_TYPE_IMAGE = 2;
    public static final int CONTENT_TYPE_DOC = 3;
    public static final int CONTENT_TYPE_YOU_TUBE = 4;
    public static final int CONTENT_TYPE_YOU_WEBURL = 5;
}
