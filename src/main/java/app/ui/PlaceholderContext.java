package app.ui;

import android.content.ContextWrapper;

/**
 * Context with no base; any call that delegates to the base context would fail.
 */
public final class PlaceholderContext extends ContextWrapper {

    /**
     * Minimal placeholder Context subclass whose constructor passes null to ContextWrapper,
     * so it has no base context.
     */
    protected PlaceholderContext() {
        super(null);
    }
}
