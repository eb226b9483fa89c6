/*
 * Integer codes for notice board entries: a header, five content kinds, and a generic item.
 */
package com.quavodor.modules.noticeboard.model.constant;

public interface NOTICE_BOARD_ITEM_TYPE {
    int HEADER      = 0;

    // Notice Board content type
    int PDF         = 1;
    int IMAGE       = 2;
    int DOC         = 3;
    int YOUTUBE     = 4;
    int WEBURL      = 5;

    int ITEM        = 100;
}
