// Stand-in for the User Messaging Platform (ad consent) SDK, which no served registry has: every request
// ends at once with consent not required, except with the EEA debug geography, where consent is required
// until the (empty) consent form is shown, which records consent as obtained.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
