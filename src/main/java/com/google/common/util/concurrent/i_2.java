package com.google.common.util.concurrent;

import java.util.function.LongBinaryOperator;

/**
 * Every branch returns left + right.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class i_2 implements LongBinaryOperator {
  public final int a;

  public i_2(int type) {
    this.a = type;
  }

  public @Override long applyAsLong(long left, long right) {
    switch (a) {
      case 0:
        // Long.sum wraps on overflow, so Long.MAX_VALUE + 1 gives Long.MIN_VALUE.
        return Long.sum(left, right);
      default:
        return Long.sum(left, right);
    }
  }
}
