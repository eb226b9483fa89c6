package com.quavodor.school.modules.live_class.freemium.model.data;

import java.io.Serializable;

/**
 * The student's enrolment in one free live class, as the student-map API reports it: the class id
 * and whether the student attended (1) or not (0). Two objects are equal when their class ids are,
 * so a probe carrying only a class id finds the enrolment with indexOf.
 */
public class FreeClassEnrollInfo implements Serializable {

    private int classId;
    private int isAttended;

    public FreeClassEnrollInfo setClassId(int classId) {
        this.classId = classId;
        return this;
    }

    public int getIsAttended() {
        return isAttended;
    }

    public void setIsAttended(int isAttended) {
        this.isAttended = isAttended;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FreeClassEnrollInfo)) {
            return false;
        }
        return classId == ((FreeClassEnrollInfo) o).classId;
    }

    @Override
    public int hashCode() {
        return classId;
    }
}
