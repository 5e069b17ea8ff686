package com.google.common.util.concurrent;

import java.util.function.LongUnaryOperator;

/**
 * Binds a long delta into a LongUnaryOperator applied to the current value.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class e_2 implements LongUnaryOperator {
  public final int a;
  public final long b;

  public e_2(long delta, int type) {
    this.a = type;
    b = delta;
  }

  public @Override long applyAsLong(long current) {
    // 0 calls the com.google.common AtomicLongMap and any other value calls the relocated copy.
    switch (a) {
      case 0:
        return AtomicLongMap.d(b, current);
      default:
        return com.google.firebase.crashlytics.buildtools.reloc.com.google.common.util.concurrent.AtomicLongMap.f(b, current);
    }
  }
}
