/*
 * Single-method callback through which a listener is told something changed.
 */
package app.ui;

public interface Notifier {

    void notifyChanged();
}
