package com.google.common.primitives;

import java.util.function.IntConsumer;

/**
 * The type tag picks the target ImmutableIntArray.Builder.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class b implements IntConsumer {
  public final int b;
  public final Object c;

  public b(Object builder, int type) {
    this.b = type;
    c = builder;
  }

  public @Override void accept(int item) {
    // 0 casts to the com.google.common Builder and any other value to the relocated one. The wrong
    // pairing fails with ClassCastException.
    switch (b) {
      case 0:
        ((ImmutableIntArray.Builder) c).add(item);
        break;
      default:
        ((com.google.firebase.crashlytics.buildtools.reloc.com.google.common.primitives.ImmutableIntArray.Builder) c).add(item);
        break;
    }
  }
}
