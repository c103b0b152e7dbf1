// Stand-in for Google's User Messaging Platform FormError (the UMP SDK is not served).
package com.google.android.ump;

/** A consent request or form failure: a code and a message. */
public class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
