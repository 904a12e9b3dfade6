/*
 * Supplies ApplicationMigrations with its injected Database and Context, taking each from its own
 * Provider on every injection. Each call therefore gets whatever the providers return at that
 * moment.
 */
package co.dorlevo.android.database.migrations;

import android.content.Context;

import com.couchbase.lite.Database;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApplicationMigrations_MembersInjector implements MembersInjector<ApplicationMigrations> {
  private final Provider<Database> databaseProvider;

  private final Provider<Context> contextProvider;

  public ApplicationMigrations_MembersInjector(
      Provider<Database> databaseProvider, Provider<Context> contextProvider) {
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public void injectMembers(ApplicationMigrations instance) {
    // Fails fast so a null target is reported here rather than when a field is assigned.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.database = databaseProvider.get();
    instance.context = contextProvider.get();
  }

  public static MembersInjector<ApplicationMigrations> create(
      Provider<Database> databaseProvider, Provider<Context> contextProvider) {
      // Static factory matching the constructor, so callers can obtain the injector without naming
      // the class.
      return new ApplicationMigrations_MembersInjector(databaseProvider, contextProvider);
  }
}
