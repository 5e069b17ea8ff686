package com.google.firebase.components;

import com.google.firebase.inject.Provider;

@SuppressWarnings({ "unchecked", "rawtypes" })
public final class d implements Provider {
  public final int a;
  public final Object b;

  public d(Object registrar, int type) {
    this.a = type;
    this.b = registrar;
  }

  public @Override Object get() {
    // 0 and 1 expect b to be a ComponentRegistrar, while any other value expects b to be a String.
    switch (a) {
      case 0:
        return ComponentRuntime.b((ComponentRegistrar) b);
      case 1:
        return ComponentRuntime.Builder.a((ComponentRegistrar) b);
      default:
        return ComponentDiscovery.a((String) b);
    }
  }
}
