package com.quavodor.modules.content.model.data;

import java.io.Serializable;

/**
 * One e-book of a chapter, from GET_PDF_LIST (online) or the SD card catalogue (offline). The id
 * is kept as the server's string; fileName and filePath are stored as given, and offline entries
 * carry no filePath.
 */
public class EBookData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String fileName;
    private String filePath;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
