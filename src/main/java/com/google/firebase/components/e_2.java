package com.google.firebase.components;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.util.List;

/**
 * One stateless class that serves as both a DeferredHandler and a ComponentRegistrarProcessor.
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public final class e_2 implements Deferred.DeferredHandler, ComponentRegistrarProcessor {
  public @Override void handle(Provider provider) {
    OptionalProvider.b(provider);
  }

  public @Override List processRegistrar(ComponentRegistrar registrar) {
    return registrar.getComponents();
  }
}
