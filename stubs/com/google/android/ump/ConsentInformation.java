// Stand-in for the User Messaging Platform (ad consent) SDK, which no served registry has: every request
// ends at once with consent not required, except with the EEA debug geography, where consent is required
// until the (empty) consent form is shown, which records consent as obtained.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation {
    final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure);

    int getConsentStatus();

    boolean canRequestAds();

    boolean isConsentFormAvailable();

    void reset();

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }
}
