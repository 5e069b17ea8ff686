package com.google.common.util.concurrent;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableCollection;

/**
 * A Runnable that packs two unrelated callbacks. The type tag decides how c and d are cast.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class b implements Runnable {
  public final int b;
  public final Object c;
  public final Object d;

  public b(int type, Object first, Object second) {
    this.b = type;
    this.c = first;
    this.d = second;
  }

  public @Override void run() {
    // 0 needs an AggregateFuture and an ImmutableCollection. Any other value needs a Supplier and
    // a Runnable.
    switch (b) {
      case 0:
        AggregateFuture.b((AggregateFuture) c, (ImmutableCollection) d);
        break;
      default:
        Callables.b((Supplier) c, (Runnable) d);
        break;
    }
  }
}
