package com.google.common.primitives;

import java.util.function.DoubleConsumer;

/**
 * The type tag picks which of two Builder classes c is cast to.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class a_2 implements DoubleConsumer {
  public final int b;
  public final Object c;

  public a_2(Object builder, int type) {
    this.b = type;
    c = builder;
  }

  public @Override void accept(double item) {
    // 0 selects the com.google.common Builder. Any other value selects the relocated copy. A
    // mismatched builder throws ClassCastException.
    switch (b) {
      case 0:
        ((ImmutableDoubleArray.Builder) c).add(item);
        break;
      default:
        ((com.google.firebase.crashlytics.buildtools.reloc.com.google.common.primitives.ImmutableDoubleArray.Builder) c).add(item);
        break;
    }
  }
}
