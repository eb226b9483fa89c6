// Stand-in for the Applozic chat SDK, which no registry serves: the error handed to chat callbacks.
package com.applozic.mobicomkit.exception;

public class ApplozicException extends Exception {

    public ApplozicException(String message) {
        super(message);
    }
}
