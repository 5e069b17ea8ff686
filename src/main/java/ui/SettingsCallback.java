package ui;

/**
 * Callback that receives the index of the chosen language.
 */
public interface SettingsCallback {
	/**
	 * newLanguage is a position among the offered choices, not a locale tag.
	 */
	void applyLanguage(int newLanguage);
}
