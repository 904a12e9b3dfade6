/*
 * Supplies FriendModel instances to dagger: get() takes a Database from the held provider and
 * passes it to the FriendModel constructor, which registers the friend views.
 */
package co.dorlevo.android.database;

import com.couchbase.lite.Database;

import dagger.internal.Factory;

import javax.inject.Provider;

public final  class FriendModel_Factory implements Factory<FriendModel> {
  private final Provider<Database> databaseProvider;

  public FriendModel_Factory(Provider<Database> databaseProvider) {  
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public FriendModel get() {  
    // No caching here: each call builds a new model and re-runs its view setup.
    return new FriendModel(databaseProvider.get());
  }

  public static Factory<FriendModel> create(Provider<Database> databaseProvider) {  
    return new FriendModel_Factory(databaseProvider);
  }
}
