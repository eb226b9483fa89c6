/*
 * Holds a result object or an error code and message, plus the card type inherited from
 * BaseCardItem; setters return this for chaining. succeeded starts true, and both error setters
 * turn it false with nothing here setting it back, while setData leaves it alone.
 */
package com.quavodor.application.model.data;

import java.io.Serializable;

public class AppData extends  BaseCardItem implements Serializable{
    private Object data;
    private int errorCode;
    private String errorMessage;
    private boolean succeeded = true;

    public AppData(){
    }

    public AppData(int cardType) {
        setMnCardType(cardType);;
    }

    public Object getData() {
        return data;
    }

    public AppData setData(Object data) {
        this.data = data;
        return this;
    }

    public boolean isSucceeded() {
        return succeeded;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public AppData setErrorCode(int errorCode) {
        this.succeeded = false;
        this.errorCode = errorCode;
        return this;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public AppData setErrorMessage(String errorMessage) {
        this.succeeded = false;
        this.errorMessage = errorMessage;
        return this;
    }
}
