/*
 * Callback raised on a database update, telling whether a service start is involved.
 */
package com.quavodor.modules.offline.controller;

public interface DatabaseUpdateListener
{
    void onUpdate(boolean serviceStart);
}
