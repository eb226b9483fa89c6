/*
 * Holds a displayMessageStatus flag and a message string behind plain accessors; unlike
 * SubjectData and TextbookData, it declares neither Parcelable nor Serializable.
 */
package com.quavodor.modules.ana.model.data;

import com.quavodor.application.model.data.AppData;

public class UserQuestionAskLimitData extends AppData {

    private boolean displayMessageStatus;
    private String message;

    public boolean isDisplayMessageStatus() {
        return displayMessageStatus;
    }

    public void setDisplayMessageStatus(boolean displayMessageStatus) {
        this.displayMessageStatus = displayMessageStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
