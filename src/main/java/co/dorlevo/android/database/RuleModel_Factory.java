/*
 * Supplies RuleModel instances to dagger: get() takes a Database from the held provider and passes
 * it to the RuleModel constructor, which registers the rulesByCreatedAt view.
 */
package co.dorlevo.android.database;

import com.couchbase.lite.Database;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RuleModel_Factory implements Factory<RuleModel> {
  private final Provider<Database> databaseProvider;

  public RuleModel_Factory(Provider<Database> databaseProvider) {  
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public RuleModel get() {  
    // Each call builds a new RuleModel, so view setup runs again against whatever Database the
    // provider returns.
    return new RuleModel(databaseProvider.get());
  }

  public static Factory<RuleModel> create(Provider<Database> databaseProvider) {  
    return new RuleModel_Factory(databaseProvider);
  }
}
