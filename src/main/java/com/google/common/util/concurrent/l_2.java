package com.google.common.util.concurrent;

import java.util.function.Predicate;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class l_2 implements Predicate {
  // A null value throws NullPointerException when unboxed inside AtomicLongMap.a.
  public @Override boolean test(Object value) {
    return AtomicLongMap.a((Long) value);
  }
}
