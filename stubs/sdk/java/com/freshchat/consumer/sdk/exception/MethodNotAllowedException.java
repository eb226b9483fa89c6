// Stand-in for the Freshchat SDK's exception, which no registry serves: thrown by user calls made
// before Freshchat is initialised.
package com.freshchat.consumer.sdk.exception;

public class MethodNotAllowedException extends Exception {

    public MethodNotAllowedException(String message) {
        super(message);
    }
}
