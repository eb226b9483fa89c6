/*
 * Builder-style attachment choice holding string id, label and icon.
 */
package com.quavodor.modules.doc.model.data;

public class AttachmentOption {
    private String id, text, icon;

    public String getId() {
        return id;
    }

    /**
     * Each setter returns this so an option can be built in one chained expression.
     */
    public AttachmentOption setId(String id) {
        this.id = id;
        return this;
    }

    public String getText() {
        return text;
    }

    public AttachmentOption setText(String text) {
        this.text = text;
        return this;
    }

    public String getIcon() {
        return icon;
    }

    public AttachmentOption setIcon(String icon) {
        this.icon = icon;
        return this;
    }

    /**
     * Package-private int ids for the camera, gallery and file choices.
     */
    interface OPTION_ID {
        int CAMERA = 0;
        int GALLERY = 1;
        int FILE = 2;
    }
}
