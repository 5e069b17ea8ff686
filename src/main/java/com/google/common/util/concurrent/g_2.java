package com.google.common.util.concurrent;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiFunction;

/**
 * A BiFunction of the kind used by map compute methods. It shares the merged flag b and the value
 * c across calls.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class g_2 implements BiFunction {
  public final int a;
  public final AtomicBoolean b;
  public final long c;

  public g_2(AtomicBoolean merged, long value, int type) {
    this.a = type;
    this.b = merged;
    this.c = value;
  }

  public @Override Object apply(Object key, Object oldValue) {
    // 0 goes to the com.google.common AtomicLongMap and other values go to the relocated one.
    // oldValue must be a Long or null, otherwise the cast throws.
    switch (a) {
      case 0:
        return AtomicLongMap.g(b, c, key, (Long) oldValue);
      default:
        return com.google.firebase.crashlytics.buildtools.reloc.com.google.common.util.concurrent.AtomicLongMap.b(b, c, key, (Long) oldValue);
    }
  }
}
