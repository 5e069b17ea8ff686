/*
 * Forwards UMP consent failures to AdConsentManager: one handler for a failed info update and one
 * for a failed form load.
 */
package app.ui;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public final class ConsentFailureHandler
    implements ConsentInformation.OnConsentInfoUpdateFailureListener,
    UserMessagingPlatform.OnConsentFormLoadFailureListener {

    public final AdConsentManager owner;

    public ConsentFailureHandler(AdConsentManager owner) {
        this.owner = owner;
    }

    @Override
    public void onConsentInfoUpdateFailure(FormError error) {
        // The FormError is discarded, so the manager learns only which step failed, not why.
        AdConsentManager.onInfoFailure(owner);
    }

    @Override
    public void onConsentFormLoadFailure(FormError error) {
        AdConsentManager.onFormFailure(owner);
    }
}
