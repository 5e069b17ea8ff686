package androidx.savedstate;

/**
 * Holds generated resource ids; values change between builds, so never hardcode them.
 */
public final class R$id {
    public static final int view_tree_saved_state_registry_owner = 2131296900;

    /**
     * Private constructor blocks instantiation.
     */
    private R$id() {
    }
}
