/*
 * ORMLite row in the Mapping table that links one textbookId to one chapterId under a generated
 * id. There is no unique constraint, so the same pair can be inserted twice as two rows. The
 * fields are package-private, so code in the same package can bypass the setters.
 */
package com.quavodor.modules.content.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "Mapping")
public class TextbookChapterMapping {

    @DatabaseField( generatedId = true)
    int id;

    @DatabaseField
    long textbookId;

    @DatabaseField
    int chapterId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getTextbookId() {
        return textbookId;
    }

    public void setTextbookId(long textbookId) {
        this.textbookId = textbookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public void setChapterId(int chapterId) {
        this.chapterId = chapterId;
    }

}
