package com.google.common.util.concurrent;

import com.google.common.base.Supplier;

import java.util.concurrent.locks.ReentrantReadWriteLock;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class v_2 implements Supplier {
  // Creates a fresh lock on every call. The tag picks its kind, and tags 3 and above delegate to
  // Striped.b.
  public @Override Object get() {
    switch (b) {
      case 0:
        return new Striped.WeakSafeReadWriteLock();
      case 1:
        return new Striped.PaddedLock();
      case 2:
        return new ReentrantReadWriteLock();
      default:
        return Striped.b();
    }
  }
  public final int b;

  public v_2(int type) {
    this.b = type;
  }
}
