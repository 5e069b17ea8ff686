package com.google.common.primitives;

import java.util.function.LongConsumer;

/**
 * Forwards each long to one of two ImmutableLongArray.Builder types.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class c_2 implements LongConsumer {
  public final int b;
  public final Object c;

  public c_2(Object builder, int type) {
    this.b = type;
    c = builder;
  }

  public @Override void accept(long item) {
    // 0 selects the com.google.common Builder and other values select the relocated copy. The
    // builder's class must match the tag.
    switch (b) {
      case 0:
        ((ImmutableLongArray.Builder) c).add(item);
        break;
      default:
        ((com.google.firebase.crashlytics.buildtools.reloc.com.google.common.primitives.ImmutableLongArray.Builder) c).add(item);
        break;
    }
  }
}
