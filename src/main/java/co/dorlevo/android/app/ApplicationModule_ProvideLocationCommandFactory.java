package co.dorlevo.android.app;

import android.content.Context;

import co.dorlevo.android.commands.LocationCommand;
import co.dorlevo.android.services.Collector;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds LocationCommand from the context and collector. Fetching the collector can itself throw
 * if its MQTT setup failed.
 */
public final class ApplicationModule_ProvideLocationCommandFactory
    implements Factory<LocationCommand> {
  private final ApplicationModule module;
  private final Provider<Context> contextProvider;
  private final Provider<Collector> collectorProvider;

  public ApplicationModule_ProvideLocationCommandFactory(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<Collector> collectorProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert collectorProvider != null;
    this.collectorProvider = collectorProvider;
  }

  @Override
  public LocationCommand get() {
    LocationCommand provided =
        module.provideLocationCommand(contextProvider.get(), collectorProvider.get());
    // provideLocationCommand always returns a new object, so this check holds only as long as that
    // stays true.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LocationCommand> create(
      ApplicationModule module,
      Provider<Context> contextProvider,
      Provider<Collector> collectorProvider) {
    return new ApplicationModule_ProvideLocationCommandFactory(
        module, contextProvider, collectorProvider);
  }
}
