package app.ui;

/**
 * Marker interface with no members: the owner of a TaxTargetDialog (the list screen, which the
 * dialog casts to ListActivity to answer).
 */
public interface ListTaxSettingListener {}
