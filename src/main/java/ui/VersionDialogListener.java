package ui;

/**
 * Marker interface with no members; owner type of the version-information dialogs.
 */
public interface VersionDialogListener {
}
