/*
 * Callback for the outcome of an activation: success, or an error message.
 */
package com.quavodor.modules.offline.controller;

public interface ActivationListener {
    public void onSuccess();
    public void onError(String message);
}
