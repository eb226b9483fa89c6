/*
 * Callback that reports whether an SD card product is present.
 */
package com.quavodor.modules.offline.controller;

public interface HasSDCardProductListener
{
    void hasSDCard(boolean has);
}
