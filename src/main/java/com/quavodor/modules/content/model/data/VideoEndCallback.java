/*
 * Callback with a single no-argument end() method that implementers fill in.
 */
package com.quavodor.modules.content.model.data;

public interface VideoEndCallback {

    void end();
}
