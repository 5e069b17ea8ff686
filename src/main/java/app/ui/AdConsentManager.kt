package app.ui

import android.app.Activity
import app.prefs.getStoredPreference
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import com.telbedor.quickshoppingcalculator.Globals
import com.telbedor.quickshoppingcalculator.MainActivity
import com.telbedor.quickshoppingcalculator.R

/**
 * Gathers the user's ad consent through the User Messaging Platform and tells the main screen
 * when ads may be loaded.
 */
class AdConsentManager {
    /**
     * Taken from the app context, so the consent state does not depend on which activity created
     * the manager.
     */
    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(Globals.appContext)
    // The screen told when consent gathering ends.
    private var owner: MainActivity? = null

    fun canRequestAds(): Boolean {
        return consentInformation.canRequestAds()
    }

    fun resetConsentStatus() {
        // Clears the stored consent state, so the next gatherConsent asks as if for the first
        // time.
        consentInformation.reset()
    }

    /**
     * Requests the consent information, shows the consent form when one is required, and ends
     * with [MainActivity.loadAdvertisement]. With the debug consent type set in the settings, the
     * request is made as from the EEA.
     */
    fun gatherConsent(activity: Activity, owner: MainActivity) {
        // Kept so the callbacks can reach the screen through finish; a later call replaces the
        // screen to be told.
        this.owner = owner
        val params = ConsentRequestParameters.Builder()
        // Any other stored value sends no debug settings, so the device's real geography is used.
        if (getStoredPreference(activity.resources.getString(R.string.setting_data_ump_consent_type)) == activity.resources.getString(R.string.setting_data_ump_consent_type_debug)) {
            params.setConsentDebugSettings(
                ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .build()
            )
        }
        // Both the success and the failure path end in finish, so loadAdvertisement is reached
        // either way.
        consentInformation.requestConsentInfoUpdate(activity, params.build(), ConsentCallbacks(this, activity), ConsentFailureHandler(this))
    }

    // Consent gathering is over, whatever its outcome; the owner checks canRequestAds itself.
    private fun finish() {
        // Does nothing if gatherConsent was never called.
        owner?.loadAdvertisement()
    }

    companion object {
        /** The consent information is up to date: load the form when one is available. */
        @JvmStatic
        fun onConsentReady(m: AdConsentManager, activity: Activity) {
            // Without an available form there is nothing to show, so gathering ends here.
            if (m.consentInformation.isConsentFormAvailable) {
                UserMessagingPlatform.loadConsentForm(activity, ConsentCallbacks(m, activity), ConsentFailureHandler(m))
            } else {
                m.finish()
            }
        }

        /** Shows the loaded form while consent is still required. */
        @JvmStatic
        fun handleConsentForm(m: AdConsentManager, activity: Activity, form: ConsentForm) {
            // A form can load while consent is no longer required; it is then not shown.
            if (m.consentInformation.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                form.show(activity, ConsentDismissHandler(m, activity))
            } else {
                m.finish()
            }
        }

        @JvmStatic
        fun onFormDismissed(m: AdConsentManager, activity: Activity) {
            m.finish()
        }

        @JvmStatic
        fun onInfoFailure(m: AdConsentManager) {
            m.finish()
        }

        @JvmStatic
        fun onFormFailure(m: AdConsentManager) {
            m.finish()
        }
    }
}
