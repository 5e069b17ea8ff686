/*
 * Callback taking three ints in order: parentItemIndex, tinyIndex and childPosition.
 */
package app.ui;

public interface TripleIntListener {
    void onTriple(int parentItemIndex, int tinyIndex, int childPosition);
}
