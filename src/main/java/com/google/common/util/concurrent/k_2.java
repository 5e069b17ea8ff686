package com.google.common.util.concurrent;

import java.util.function.LongBinaryOperator;
import java.util.function.LongUnaryOperator;

/**
 * Binds the operator b and the operand c into a unary update function.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class k_2 implements LongUnaryOperator {
  public final int a;
  public final LongBinaryOperator b;
  public final long c;

  public k_2(LongBinaryOperator op, long value, int type) {
    this.a = type;
    this.b = op;
    c = value;
  }

  public @Override long applyAsLong(long current) {
    // 0 and 1 go to the com.google.common AtomicLongMap. 2 and above go to the relocated class.
    // Each branch passes the same three arguments.
    switch (a) {
      case 0:
        return AtomicLongMap.e(b, c, current);
      case 1:
        return AtomicLongMap.b(b, c, current);
      case 2:
        return com.google.firebase.crashlytics.buildtools.reloc.com.google.common.util.concurrent.AtomicLongMap.e(b, c, current);
      default:
        return com.google.firebase.crashlytics.buildtools.reloc.com.google.common.util.concurrent.AtomicLongMap.d(b, c, current);
    }
  }
}
