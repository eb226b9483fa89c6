/*
 * Callback raised each time a named table is imported during activation.
 */
package com.quavodor.modules.offline.controller;

public interface TableImportListener
{
    void onImport(String tableName);
}
