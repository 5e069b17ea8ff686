// Stand-in for the User Messaging Platform (ad consent) SDK, which no served registry has: no consent
// form exists, so every request ends at once with consent not required.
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
        failure.onConsentFormLoadFailure(new FormError(3, "no consent form in this stand-in"));
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError error);
    }

    /** Consent status kept for the process: unknown until a request, then not required. */
    private static final class Information implements ConsentInformation {
        private int status = ConsentStatus.UNKNOWN;

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters parameters,
                OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
            status = ConsentStatus.NOT_REQUIRED;
            success.onConsentInfoUpdateSuccess();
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
            return false;
        }

        @Override
        public void reset() {
            status = ConsentStatus.UNKNOWN;
        }
    }
}
