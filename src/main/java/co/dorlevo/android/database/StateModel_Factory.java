/*
 * Supplies StateModel instances for Dagger injection, building a new StateModel from the provided
 * Database on each get call.
 */
package co.dorlevo.android.database;

import com.couchbase.lite.Database;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StateModel_Factory implements Factory<StateModel> {
  private final Provider<Database> databaseProvider;

  public StateModel_Factory(Provider<Database> databaseProvider) {
    // The assert only takes effect when JVM assertions are enabled.
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public StateModel get() {
    return new StateModel(databaseProvider.get());
  }

  public static Factory<StateModel> create(Provider<Database> databaseProvider) {
    return new StateModel_Factory(databaseProvider);
  }
}
