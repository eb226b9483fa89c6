// Stand-in for the Applozic chat SDK, which no registry serves: the chat user the app logs in with.
package com.applozic.mobicomkit.api.account.user;

/**
 * Holds the login fields the app sets, which Applozic.loginUser reads to build its request; the
 * authentication type stays null until set.
 */
public class User {

    public enum AuthenticationType {
        APPLOZIC((short) 1);

        private final Short value;

        AuthenticationType(short value) {
            this.value = value;
        }

        public Short getValue() {
            return value;
        }
    }

    private String userId;
    private String displayName;
    private String email;
    private String password;
    private String imageLink;
    private Short authenticationTypeId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    public Short getAuthenticationTypeId() {
        return authenticationTypeId;
    }

    public void setAuthenticationTypeId(Short authenticationTypeId) {
        this.authenticationTypeId = authenticationTypeId;
    }
}
