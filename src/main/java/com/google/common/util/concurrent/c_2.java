package com.google.common.util.concurrent;

import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

/**
 * Curries a DoubleBinaryOperator and an operand into a unary update function.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class c_2 implements DoubleUnaryOperator {
  public final int a;
  public final DoubleBinaryOperator b;
  public final double c;

  public c_2(int type, double value, DoubleBinaryOperator op) {
    this.a = type;
    c = value;
    this.b = op;
  }

  public @Override double applyAsDouble(double current) {
    // Tags 0 and 1 go to AtomicDouble and tags 2 and above go to AtomicDoubleArray. Every branch
    // gets the same arguments (b, c, current).
    switch (a) {
      case 0:
        return AtomicDouble.b(b, c, current);
      case 1:
        return AtomicDouble.a(b, c, current);
      case 2:
        return AtomicDoubleArray.a(b, c, current);
      default:
        return AtomicDoubleArray.b(b, c, current);
    }
  }
}
