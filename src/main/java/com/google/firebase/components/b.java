package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.inject.Provider;

import java.util.Map;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class b implements Runnable {
  public final int b;
  public final Object d;
  public final Object c;

  // For tags 0 and 1, c must be a Provider. For the default tag, d must be a Map.Entry and c must
  // be an Event.
  public b(int type, Object target, Object value) {
    this.b = type;
    this.d = target;
    this.c = value;
  }

  public @Override void run() {
    switch (b) {
      case 0:
        ComponentRuntime.d((OptionalProvider) d, (Provider) c);
        break;
      case 1:
        ComponentRuntime.c((LazySet) d, (Provider) c);
        break;
      default:
        EventBus.a((Map.Entry) d, (Event) c);
        break;
    }
  }
}
