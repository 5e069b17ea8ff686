package androidx.window.embedding;

import android.util.Pair;

import java.util.Set;
import java.util.function.Predicate;

/**
 * Predicate over Pair values; kind selects which EmbeddingAdapter check runs against the captured
 * set.
 */
public final class a_2 implements Predicate {

    public final int b;

    public final EmbeddingAdapter c;

    public final Set d;

    public a_2(EmbeddingAdapter adapter, Set set, int kind) {
        this.b = kind;
        this.c = adapter;
        this.d = set;
    }

    @Override
    public final boolean test(Object obj) {
        int kind = this.b;
        EmbeddingAdapter adapter = this.c;
        Set set = this.d;
        switch (kind) {
            case 0:
                // The argument must be a Pair, or the cast throws ClassCastException.
                return EmbeddingAdapter.c(adapter, set,
                        (Pair) obj);

            default:
                return EmbeddingAdapter.d(adapter, set,
                        (Pair) obj);
        }
    }
}
