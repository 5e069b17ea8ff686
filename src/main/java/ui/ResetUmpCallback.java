package ui;

/**
 * Callback run after the ad-consent status reset was confirmed.
 */
public interface ResetUmpCallback {
	/**
	 * Takes no values, because the confirmation itself is the whole message.
	 */
	void resetConsent();
}
