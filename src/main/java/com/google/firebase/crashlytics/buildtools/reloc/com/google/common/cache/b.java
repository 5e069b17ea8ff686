package com.google.firebase.crashlytics.buildtools.reloc.com.google.common.cache;

import java.util.function.BiFunction;
import java.util.function.Function;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class b implements BiFunction {
  public final int a;
  public final Object b;
  public final Object c;

  // This constructor fixes a to 1, which routes calls to LocalCache.d with a BiFunction.
  public b(Object value, BiFunction function) {
    this.a = 1;
    this.b = value;
    this.c = function;
  }

  public @Override Object apply(Object key, Object oldValue) {
    switch (a) {
      case 0:
        return LocalCache.c((Function) c, b, key, oldValue);
      default:
        return LocalCache.d(b, (BiFunction) c, key, oldValue);
    }
  }

  // This constructor fixes a to 0, which routes calls to LocalCache.c with a Function. The
  // argument order of the two constructors tells them apart.
  public b(Function function, Object value) {
    this.a = 0;
    this.c = function;
    this.b = value;
  }
}
