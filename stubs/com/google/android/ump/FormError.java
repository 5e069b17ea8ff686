// Stand-in for the User Messaging Platform (ad consent) SDK, which no served registry has: no consent
// form exists, so every request ends at once with consent not required.
package com.google.android.ump;

public final class FormError {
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
