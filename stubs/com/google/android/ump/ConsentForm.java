// Stand-in for the User Messaging Platform (ad consent) SDK, which no served registry has: no consent
// form exists, so every request ends at once with consent not required.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
