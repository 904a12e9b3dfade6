package co.dorlevo.android.app;

import android.content.Context;

import com.couchbase.lite.Manager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Opens the Couchbase Manager on the context from its provider.
 */
public final class ApplicationModule_ProvideManagerFactory implements Factory<Manager> {
  private final ApplicationModule module;
  private final Provider<Context> contextProvider;

  public ApplicationModule_ProvideManagerFactory(
      ApplicationModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public Manager get() {
    Manager provided = module.provideManager(contextProvider.get());
    // provideManager yields null when Couchbase cannot set up its storage.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Manager> create(
      ApplicationModule module, Provider<Context> contextProvider) {
    return new ApplicationModule_ProvideManagerFactory(module, contextProvider);
  }
}
