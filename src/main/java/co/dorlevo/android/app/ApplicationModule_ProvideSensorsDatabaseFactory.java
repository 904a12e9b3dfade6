package co.dorlevo.android.app;

import co.dorlevo.android.database.SensorsDatabase;

import com.couchbase.lite.Manager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Wraps the shared Manager in a SensorsDatabase, one per component.
 */
public final class ApplicationModule_ProvideSensorsDatabaseFactory
    implements Factory<SensorsDatabase> {
  private final ApplicationModule module;
  private final Provider<Manager> managerProvider;

  public ApplicationModule_ProvideSensorsDatabaseFactory(
      ApplicationModule module, Provider<Manager> managerProvider) {
    assert module != null;
    this.module = module;
    assert managerProvider != null;
    this.managerProvider = managerProvider;
  }

  @Override
  public SensorsDatabase get() {
    SensorsDatabase provided = module.provideSensorsDatabase(managerProvider.get());
    // Null here means the SensorsDatabase constructor threw CouchbaseLiteException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SensorsDatabase> create(
      ApplicationModule module, Provider<Manager> managerProvider) {
    return new ApplicationModule_ProvideSensorsDatabaseFactory(module, managerProvider);
  }
}
