/*
 * Receives the two success callbacks of the UMP consent flow, consent info updated and consent
 * form loaded, and forwards each to AdConsentManager together with the activity it was created
 * with.
 */
package app.ui;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Adapts consent callbacks to static handlers; owner and activity are untyped and cast per
 * callback.
 */
public final class ConsentCallbacks
    implements ConsentInformation.OnConsentInfoUpdateSuccessListener,
    UserMessagingPlatform.OnConsentFormLoadSuccessListener {

    /**
     * Owner must be an AdConsentManager.
     */
    public final Object owner;
    /**
     * This must be an Activity, because both callbacks cast it to one.
     */
    public final Object activity;

    public ConsentCallbacks(Object owner, Object activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onConsentInfoUpdateSuccess() {
        // Called once consent information has been refreshed, and hands control back to
        // AdConsentManager to decide what to do next.
        AdConsentManager.onConsentReady(
            (AdConsentManager) owner,
            (Activity) activity
        );
    }

    @Override
    public void onConsentFormLoadSuccess(ConsentForm form) {
        // Passes on the loaded form so that AdConsentManager, not this adapter, decides whether
        // and when to show it.
        AdConsentManager.handleConsentForm(
            (AdConsentManager) owner,
            (Activity) activity,
            form
        );
    }
}
