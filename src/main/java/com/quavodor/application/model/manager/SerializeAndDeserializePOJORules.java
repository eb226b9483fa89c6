/*
 * Contract for saving an AppData under a key, reading it back by key, and deleting a stored file
 * by location.
 */
package com.quavodor.application.model.manager;

import android.content.Context;

import com.quavodor.application.model.data.AppData;

import java.io.IOException;

public interface SerializeAndDeserializePOJORules {
    void saveSerializedBeanObject(Context context, String key , AppData bean) throws IOException;
    AppData getDeSerializedBeanObject(Context context, String key ) throws IOException;
    boolean cleanSerializedFile(Context context, String selectedFileLocation);
}
