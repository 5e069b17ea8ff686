package app.ui;

/**
 * Callback taking two ints and a boolean named water.
 */
public interface IntIntBoolListener {
    void onPair(int raw, int selected, boolean water);
}
