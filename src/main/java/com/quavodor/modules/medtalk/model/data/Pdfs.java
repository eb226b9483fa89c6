/*
 * Holds one PDF attachment of a feed post, filled by MedTalkParser from each entry of a post's
 * pdfs array with the same three keys and shape as Images.
 */
package com.quavodor.modules.medtalk.model.data;

public class Pdfs {
    private String resourceDir;

    private String resourceFile;

    private String resourceThumb;

    public String getResourceDir() {
        return resourceDir;
    }

    public void setResourceDir(String resourceDir) {
        this.resourceDir = resourceDir;
    }

    public String getResourceFile() {
        return resourceFile;
    }

    public void setResourceFile(String resourceFile) {
        this.resourceFile = resourceFile;
    }

    public String getResourceThumb() {
        return resourceThumb;
    }

    public void setResourceThumb(String resourceThumb) {
        this.resourceThumb = resourceThumb;
    }

    @Override
    public String toString() {
        // The label reads ClassPojo rather than Pdfs, so a log line can't tell it apart from
        // Images by its label alone.
        return "ClassPojo [resourceDir = " + resourceDir + ", resourceFile = " + resourceFile + ", resourceThumb = " + resourceThumb + "]";
    }
}
