package androidx.window.embedding;

import android.app.Activity;
import android.content.Intent;

import java.util.Set;
import java.util.function.Predicate;

/**
 * Predicate whose argument type depends on kind: an Activity for 0, an Intent for any other value.
 */
public final class b implements Predicate {

    public final int b;

    public final Set c;

    public b(Set set, int kind) {
        this.b = kind;
        this.c = set;
    }

    @Override
    public final boolean test(Object obj) {
        int kind = this.b;
        Set set = this.c;
        switch (kind) {
            case 0:
                // Passing an Intent while kind is 0 throws ClassCastException.
                return EmbeddingAdapter.a(set, (Activity) obj);

            default:
                return EmbeddingAdapter.e(set, (Intent) obj);
        }
    }
}
