package com.google.firebase.crashlytics.buildtools.reloc.com.google.common.cache;

import java.util.function.BiPredicate;
import java.util.function.Predicate;

/**
 * Adapts a single-argument Predicate into a key-value BiPredicate.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class c_2 implements BiPredicate {
  public final int b;
  public final Predicate c;

  public c_2(Predicate predicate, int type) {
    this.b = type;
    this.c = predicate;
  }

  public @Override boolean test(Object key, Object value) {
    // 0 applies the EntrySet logic and any other value applies the Values logic.
    switch (b) {
      case 0:
        return LocalCache.EntrySet.a(c, key, value);
      default:
        return LocalCache.Values.a(c, key, value);
    }
  }
}
