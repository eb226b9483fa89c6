/*
 * Receives the MnResponse produced by SuperTabTask, which may be null.
 */
package com.quavodor.application.model.manager;

import com.quavodor.application.model.data.MnResponse;

public interface SuperTabTaskCallback {
    void onSuperTabTaskResponse(MnResponse response);
}
