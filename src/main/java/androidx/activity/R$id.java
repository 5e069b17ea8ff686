package androidx.activity;

public final class R$id {

    public static final int report_drawn = 2131296764;

    public static final int view_tree_on_back_pressed_dispatcher_owner = 2131296899;

    /**
     * Private constructor keeps this constants holder from ever being instantiated.
     */
    private R$id() {}
}
