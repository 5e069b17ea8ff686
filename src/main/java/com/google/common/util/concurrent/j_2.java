package com.google.common.util.concurrent;

import java.util.function.ToLongFunction;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class j_2 implements ToLongFunction {
  // Unboxes the value, so a null value throws NullPointerException.
  public @Override long applyAsLong(Object value) {
    return (Long) value;
  }
}
