/*
 * Method-less interface; implementing it only marks a type.
 */
package app.ui;

public interface MarkerListener {
}
