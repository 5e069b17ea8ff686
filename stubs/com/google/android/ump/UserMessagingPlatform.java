// Stand-in for the User Messaging Platform (ad consent) SDK, which no served registry has: every request
// ends at once with consent not required, except with the EEA debug geography, where consent is required
// until the (empty) consent form is shown, which records consent as obtained.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {
    private static final Information INFORMATION = new Information();

    private UserMessagingPlatform() {}

    public static ConsentInformation getConsentInformation(Context context) {
        return INFORMATION;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
            OnConsentFormLoadFailureListener failure) {
        if (INFORMATION.isConsentFormAvailable()) {
            success.onConsentFormLoadSuccess(INFORMATION);
        } else {
            failure.onConsentFormLoadFailure(new FormError(3, "no consent form outside the EEA"));
        }
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    /**
     * Consent status kept for the process: unknown until a request, then not required, or required
     * (EEA debug geography) until the form is shown. It is also the one consent form.
     */
    private static final class Information implements ConsentInformation, ConsentForm {
        private int status = ConsentStatus.UNKNOWN;
        private boolean eea;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
            eea = parameters.debugSettings != null
                    && parameters.debugSettings.debugGeography == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
            if (status != ConsentStatus.OBTAINED) {
                status = eea ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED;
            }
            // Answers at once on the calling thread; the SDK updates asynchronously.
            success.onConsentInfoUpdateSuccess();
        }

        @Override
        public void show(Activity activity, OnConsentFormDismissedListener listener) {
            // Shows nothing and dismisses at once; the SDK displays the form first.
            status = ConsentStatus.OBTAINED;
            listener.onConsentFormDismissed(null);
        }

        @Override
        public int getConsentStatus() {
            return status;
        }

        @Override
        public boolean canRequestAds() {
            return status == ConsentStatus.NOT_REQUIRED || status == ConsentStatus.OBTAINED;
        }

        @Override
        public boolean isConsentFormAvailable() {
            return eea;
        }

        @Override
        public void reset() {
            status = ConsentStatus.UNKNOWN;
            eea = false;
        }
    }
}
