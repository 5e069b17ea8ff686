package app.ui;

/**
 * Callback taking an int value and a boolean named flags.
 */
public interface IntBoolListener2 {
    void onValueChanged(int value, boolean flags);
}
