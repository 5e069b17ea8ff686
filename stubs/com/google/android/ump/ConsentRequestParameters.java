// Stand-in for the User Messaging Platform (ad consent) SDK, which no served registry has: every request
// ends at once with consent not required, except with the EEA debug geography, where consent is required
// until the (empty) consent form is shown, which records consent as obtained.
package com.google.android.ump;

public final class ConsentRequestParameters {
    final ConsentDebugSettings debugSettings;

    private ConsentRequestParameters(ConsentDebugSettings debugSettings) {
        this.debugSettings = debugSettings;
    }

    public static final class Builder {
        private ConsentDebugSettings debugSettings;

        public Builder setConsentDebugSettings(ConsentDebugSettings settings) {
            debugSettings = settings;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(debugSettings);
        }
    }
}
