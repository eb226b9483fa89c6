/*
 * Marks noticeboard entries that report an integer item type.
 */
package com.quavodor.modules.noticeboard.model.data;

public interface NoticeboardItem {
    int getNoticeboardItemType();
}
