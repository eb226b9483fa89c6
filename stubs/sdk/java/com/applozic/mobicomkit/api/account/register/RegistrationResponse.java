// Stand-in for the Applozic chat SDK, which no registry serves: the answer of a login or push
// registration against the replacement server, passed to AlLoginHandler / AlPushNotificationHandler.
package com.applozic.mobicomkit.api.account.register;

public class RegistrationResponse {

    private final boolean success;
    private final String message;

    public RegistrationResponse(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    @Override
    public String toString() {
        return "RegistrationResponse{success=" + success + ", message='" + message + "'}";
    }
}
