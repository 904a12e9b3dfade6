package co.dorlevo.android.app;

import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Opens the database named by R.string.dbName through the shared Manager.
 */
public final class ApplicationModule_ProvideDatabaseFactory implements Factory<Database> {
  private final ApplicationModule module;
  private final Provider<Manager> managerProvider;

  public ApplicationModule_ProvideDatabaseFactory(
      ApplicationModule module, Provider<Manager> managerProvider) {
    assert module != null;
    this.module = module;
    assert managerProvider != null;
    this.managerProvider = managerProvider;
  }

  @Override
  public Database get() {
    Database provided = module.provideDatabase(managerProvider.get());
    // provideDatabase yields null when Couchbase fails to open the database.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Database> create(
      ApplicationModule module, Provider<Manager> managerProvider) {
    return new ApplicationModule_ProvideDatabaseFactory(module, managerProvider);
  }
}
