/*
 * Common contract letting each dashboard entry report its DASHBOARD_ITEM_TYPE code.
 */
package com.quavodor.modules.dashboard.model;

public interface DashboardItem {

    int getDashboardItemType();

}
