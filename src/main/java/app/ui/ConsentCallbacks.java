package app.ui;

import android.app.Activity;

import androidx.concurrent.futures.CallbackToFutureAdapter.Completer;
import androidx.concurrent.futures.CallbackToFutureAdapter.Resolver;
import androidx.privacysandbox.ads.adservices.java.internal.CoroutineAdapterKt;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Adapts consent and future callbacks to static handlers; owner and activity are untyped and cast
 * per callback.
 */
public final class ConsentCallbacks
    implements ConsentInformation.OnConsentInfoUpdateSuccessListener,
    UserMessagingPlatform.OnConsentFormLoadSuccessListener,
    Resolver {

    /**
     * Owner must be an AdConsentManager for the consent callbacks but a u.B_2 for attachCompleter,
     * so one instance serves only one role.
     */
    public final Object owner;
    public final Object activity;

    public ConsentCallbacks(Object owner, Object activity) {
        this.owner = owner;
        this.activity = activity;
    }

    /**
     * Consent information arrived, so the manager continues with this activity.
     */
    @Override
    public void onConsentInfoUpdateSuccess() {
        AdConsentManager.onConsentReady(
            (AdConsentManager) owner,
            (Activity) activity
        );
    }

    /**
     * Hands the loaded form to the manager, which decides whether to show it.
     */
    @Override
    public void onConsentFormLoadSuccess(ConsentForm form) {
        AdConsentManager.handleConsentForm(
            (AdConsentManager) owner,
            (Activity) activity,
            form
        );
    }

    @Override
    public Object attachCompleter(Completer completer) {
        return CoroutineAdapterKt.a(
            (u.B_2) owner,
            activity,
            completer
        );
    }
}
