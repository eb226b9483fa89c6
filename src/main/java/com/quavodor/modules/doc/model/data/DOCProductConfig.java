/*
 * Stored app data holding a map from grade id strings to string values, read and written as a
 * whole.
 */
package com.quavodor.modules.doc.model.data;

import com.quavodor.application.model.data.AppData;

import java.util.HashMap;

public class DOCProductConfig extends AppData {
    /**
     * Name under which this config is kept.
     */
    public static final String DOC_CONFIG_FILE_NAME = "doc_chat_product_config";
    
    private HashMap<String, String> gradeIdDoubtsOnChatMap = new HashMap<>();

    public HashMap<String, String> getGradeIdDoubtsOnChatMap() {
        return gradeIdDoubtsOnChatMap;
    }

    /**
     * Replaces the map reference rather than merging, so passing null leaves no map behind the
     * getter.
     */
    public void setGradeIdDoubtsOnChatMap(HashMap<String, String> gradeIdDoubtsOnChatMap) {
        this.gradeIdDoubtsOnChatMap = gradeIdDoubtsOnChatMap;
    }
}
