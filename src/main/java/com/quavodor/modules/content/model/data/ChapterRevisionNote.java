package com.quavodor.modules.content.model.data;

import com.quavodor.application.model.data.AppData;

/**
 * Result of GET_NOTES. type is "pdf" when the chapter has a single note file, and then
 * revisionNotesHtml holds that file name; it is "html" when the notes were joined into one page,
 * and then revisionNotesHtml holds the finished HTML. type stays null when no note came back.
 * Errors use the AppData error fields.
 */
public class ChapterRevisionNote extends AppData {

    private String type;
    private String revisionNotesHtml;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRevisionNotesHtml() {
        return revisionNotesHtml;
    }

    public void setRevisionNotesHtml(String revisionNotesHtml) {
        this.revisionNotesHtml = revisionNotesHtml;
    }
}
