package app.ui;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context wrapper; without a base (the no-argument form) any call that delegates to the base
 * context would fail.
 */
public final class PlaceholderContext extends ContextWrapper {

    /**
     * Minimal placeholder Context subclass whose constructor passes null to ContextWrapper,
     * so it has no base context.
     */
    protected PlaceholderContext() {
        super(null);
    }

    /**
     * Wraps base, e.g. a configuration context carrying the app's locale.
     */
    public PlaceholderContext(Context base) {
        super(base);
    }
}
