// Stand-in for the User Messaging Platform (ad consent) SDK, which no served registry has: every request
// ends at once with consent not required, except with the EEA debug geography, where consent is required
// until the (empty) consent form is shown, which records consent as obtained.
package com.google.android.ump;

import android.content.Context;

public final class ConsentDebugSettings {
    public static final class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
    }

    final int debugGeography;

    private ConsentDebugSettings(int debugGeography) {
        this.debugGeography = debugGeography;
    }

    public static final class Builder {
        private int debugGeography;

        public Builder(Context context) {}

        public Builder setDebugGeography(int geography) {
            // Honoured on every device here; the SDK requires test devices.
            debugGeography = geography;
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(debugGeography);
        }
    }
}
