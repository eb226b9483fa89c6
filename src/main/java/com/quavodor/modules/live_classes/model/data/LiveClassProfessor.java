/*
 * Maps one row of the ORMLite table LiveClassProfessor to four columns: id, name, qualification
 * and profile picture url. Getters and setters store and return values without checks, and
 * Serializable lets a whole instance travel as a Serializable extra.
 */
package com.quavodor.modules.live_classes.model.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A professor who teaches paid live classes, keyed by the server's prof_id. LiveClassData rows
 * refer to it through professorId.
 */
@DatabaseTable(tableName = "LiveClassProfessor")
public class LiveClassProfessor implements Serializable {

    /**
     * This is the primary key but it is not generated, so the caller must set it before the row is
     * saved; two saves with the same id address the same row.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String qualification;
    @DatabaseField
    private String profilePicUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQualification() {
        return qualification;
    }

    public void setQualification(String qualification) {
        this.qualification = qualification;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }
}
