/*
 * Callback pair for a short and a long home press.
 */
package com.quavodor.application.controller;

public interface OnHomePressedListener {

    public void onHomePressed();
    public void onHomeLongPressed();
}
