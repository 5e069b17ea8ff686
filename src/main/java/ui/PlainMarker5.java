/*
 * Declares an interface with no members, so it carries no behaviour.
 */
package ui;

public interface PlainMarker5 {}
