package com.google.common.util.concurrent;

import com.google.common.base.Function;

import java.time.Duration;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class s_2 implements Function {
  // Converts boxed milliseconds to a Duration. A null input throws on unboxing.
  public @Override Object apply(Object millis) {
    return Duration.ofMillis((Long) millis);
  }
}
