// Stand-in for the Applozic chat SDK (mobicommons), which no registry serves: a chat user as known locally
// (from channel member lists and messages).
package com.applozic.mobicommons.people.contact;

public class Contact {

    private String userId;
    private String displayName;
    private boolean blocked;
    private boolean blockedBy;
    private boolean deleted;

    public Contact(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    public String getUserId() {
        return userId;
    }

    /** Falls back to the part of the user id before '@' when no name is known. */
    public String getDisplayName() {
        if (displayName != null && !displayName.isEmpty()) {
            return displayName;
        }
        if (userId == null) {
            return "";
        }
        int at = userId.indexOf('@');
        return at > 0 ? userId.substring(0, at) : userId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isBlockedBy() {
        return blockedBy;
    }

    public void setBlockedBy(boolean blockedBy) {
        this.blockedBy = blockedBy;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public String toString() {
        return "Contact{userId='" + userId + "', displayName='" + displayName + "'}";
    }
}
