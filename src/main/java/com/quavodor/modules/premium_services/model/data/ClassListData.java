/*
 * Carries one mentor slot's details plus whether the student is enrolled in it, as plain fields
 * with getters and setters on top of AppData. The setters store values exactly as given, with no
 * parsing or checks.
 */
package com.quavodor.modules.premium_services.model.data;

import com.quavodor.application.model.data.AppData;

public class ClassListData extends AppData {

    /**
     * Availability is kept as text rather than a number or flag, so callers have to compare it as
     * a string.
     */
    private String mentor_slot_available;
    private String mentor_slot_date;
    private String mentor_slot_end_time;
    /**
     * The only numeric field; it stays 0 until it is set.
     */
    private int mentor_slot_id;
    private String mentor_slot_start_time;
    /**
     * Defaults to false and is not tied to any of the slot fields, so it has to be set on its own.
     */
    private boolean enrolled;

    public boolean isEnrolled() {
        return enrolled;
    }

    public void setEnrolled(final boolean enrolled) {
        this.enrolled = enrolled;
    }

    public String getMentor_slot_available() {
        return mentor_slot_available;
    }

    public void setMentor_slot_available(final String mentor_slot_available) {
        this.mentor_slot_available = mentor_slot_available;
    }


    public String getMentor_slot_date() {
        return mentor_slot_date;
    }

    public void setMentor_slot_date(final String mentor_slot_date) {
        this.mentor_slot_date = mentor_slot_date;
    }

    public String getMentor_slot_end_time() {
        return mentor_slot_end_time;
    }

    public void setMentor_slot_end_time(final String mentor_slot_end_time) {
        this.mentor_slot_end_time = mentor_slot_end_time;
    }

    public int getMentor_slot_id() {
        return mentor_slot_id;
    }

    public void setMentor_slot_id(final int mentor_slot_id) {
        this.mentor_slot_id = mentor_slot_id;
    }

    public String getMentor_slot_start_time() {
        return mentor_slot_start_time;
    }

    public void setMentor_slot_start_time(final String mentor_slot_start_time) {
        this.mentor_slot_start_time = mentor_slot_start_time;
    }
}
