package com.google.common.math;

import java.util.function.ObjDoubleConsumer;

/**
 * Every type value takes the same path, so the tag field has no effect on behaviour. The
 * accumulator must be a StatsAccumulator.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class b implements ObjDoubleConsumer {
  public final int a;

  public b(int type) {
    this.a = type;
  }

  public @Override void accept(Object accumulator, double value) {
    // Any value of a reaches the default branch.
    switch (a) {
      default:
        ((StatsAccumulator) accumulator).add(value);
    }
  }
}
