/*
 * Holds an enrolment status string together with a list position and a flag for showing a toast;
 * all three are plain fields read and written through accessors, with no checks on their values.
 */
package com.quavodor.modules.live_classes_free.model.data;

import com.quavodor.application.model.data.AppData;

public class EnrollMe extends AppData {

    private int position;
    private String enrollStatus;
    private boolean isShowToastMsg;

    public int getPosition() {
        return position;
    }

    public String getEnrollStatus() {
        return enrollStatus;
    }

    public boolean isShowToastMsg() {
        return isShowToastMsg;
    }

    public void setShowToastMsg(boolean showToastMsg) {
        isShowToastMsg = showToastMsg;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setEnrollStatus(String enrollStatus) {
        this.enrollStatus = enrollStatus;
    }

}
