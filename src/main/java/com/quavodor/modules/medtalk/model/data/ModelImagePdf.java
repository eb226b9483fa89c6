package com.quavodor.modules.medtalk.model.data;

import android.net.Uri;

/**
 * An attachment picked for a new post: its content uri, MedTalkConstants.ITEM_IMAGE or ITEM_PDF,
 * and the file name shown in the list.
 */
public class ModelImagePdf {

    private Uri uri;
    private int itemType;
    private String fileName;

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
