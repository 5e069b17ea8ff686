/*
 * Forwards the dismissal of a UMP consent form to AdConsentManager with the activity that showed
 * it.
 */
package app.ui;

import android.app.Activity;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.FormError;

public final class ConsentDismissHandler implements ConsentForm.OnConsentFormDismissedListener {

    public final AdConsentManager owner;
    public final Activity activity;

    public ConsentDismissHandler(AdConsentManager owner, Activity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onConsentFormDismissed(FormError error) {
        // The FormError is not read, so a dismissal with or without an error takes the same path.
        AdConsentManager.onFormDismissed(owner, activity);
    }
}
