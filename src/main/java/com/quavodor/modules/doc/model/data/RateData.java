package com.quavodor.modules.doc.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One rating reason offered on the rate-expert screen, grouped by rateCategoryName ("star1" ..
 * "star5"). The parser stores every option it reads so that the screen can show them before the
 * network reply; the local row key is generated, the server's option id is kept in "id".
 */
@DatabaseTable(tableName = "RateDataTable")
public class RateData implements Serializable {

    @DatabaseField(generatedId = true)
    private int rowId;

    /**
     * The server's reason id, sent back when the user picks this reason.
     */
    @DatabaseField
    private String id;

    @DatabaseField
    private String rateCategoryName;

    @DatabaseField
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRateCategoryName() {
        return rateCategoryName;
    }

    public void setRateCategoryName(String rateCategoryName) {
        this.rateCategoryName = rateCategoryName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
