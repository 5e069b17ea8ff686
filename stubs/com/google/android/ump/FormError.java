// Stand-in for the User Messaging Platform (ad consent) SDK, which no served registry has: every request
// ends at once with consent not required, except with the EEA debug geography, where consent is required
// until the (empty) consent form is shown, which records consent as obtained.
package com.google.android.ump;

public final class FormError {
    private final int errorCode;
    private final String message;

    public FormError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
