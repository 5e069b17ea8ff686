package com.google.common.util.concurrent;

import java.util.concurrent.Callable;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class r_2 implements Runnable {
  public final int b;
  public final Object c;

  public r_2(Object target, int type) {
    this.b = type;
    this.c = target;
  }

  // 0 needs a ListenableFutureAdapter target and any other value needs a Callable.
  public @Override void run() {
    switch (b) {
      case 0:
        JdkFutureAdapters.ListenableFutureAdapter.g((JdkFutureAdapters.ListenableFutureAdapter) c);
        break;
      default:
        WrappingExecutorService.a((Callable) c);
        break;
    }
  }
}
