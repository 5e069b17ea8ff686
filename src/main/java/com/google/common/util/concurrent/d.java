package com.google.common.util.concurrent;

import java.util.function.DoubleBinaryOperator;

/**
 * All branches compute left + right, so for example 1.5 and 2.0 give 3.5. The tag has no effect on
 * the result.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class d implements DoubleBinaryOperator {
  public @Override double applyAsDouble(double left, double right) {
    // Double.sum follows IEEE rules, so NaN propagates and overflow yields infinity.
    switch (a) {
      case 0:
        return Double.sum(left, right);
      case 1:
        return Double.sum(left, right);
      case 2:
        return Double.sum(left, right);
      default:
        return Double.sum(left, right);
    }
  }
  public final int a;

  public d(int type) {
    this.a = type;
  }
}
