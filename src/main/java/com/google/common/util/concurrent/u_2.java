package com.google.common.util.concurrent;

import com.google.common.base.Supplier;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class u_2 implements Supplier {
  public final int b;
  public final int c;

  // The argument order is (stripes, type), which is the reverse of the field order.
  public u_2(int stripes, int type) {
    this.b = type;
    this.c = stripes;
  }

  public @Override Object get() {
    // 0 calls Striped.c and any other value calls Striped.a. Both receive the stripe count.
    switch (b) {
      case 0:
        return Striped.c(c);
      default:
        return Striped.a(c);
    }
  }
}
