package co.dorlevo.android.app;

import android.content.Context;
import android.content.SharedPreferences;

import co.dorlevo.android.services.Collector;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds the collector from context and preferences, fetched from their providers on each get().
 */
public final class ApplicationModule_ProvideCollectorFactory implements Factory<Collector> {
  private final ApplicationModule module;
  private final Provider<Context> contextProvider;
  private final Provider<SharedPreferences> prefsProvider;

  public ApplicationModule_ProvideCollectorFactory(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> prefsProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public Collector get() {
    Collector provided =
        module.provideCollector(contextProvider.get(), prefsProvider.get());
    // provideCollector returns null after an MqttException. The failure surfaces here instead of
    // null being injected.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Collector> create(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<SharedPreferences> prefsProvider) {
    return new ApplicationModule_ProvideCollectorFactory(module, contextProvider, prefsProvider);
  }
}
