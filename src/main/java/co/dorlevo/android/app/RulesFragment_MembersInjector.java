/*
 * Fills the injected fields of a RulesFragment from providers handed in at construction.
 * injectMembers first runs the injector for the Fragment supertype, then sets database and
 * ruleModel from provider calls, in that order. Whether each get returns a shared or new instance
 * is up to the provider. create is a static factory that does the same as the constructor.
 */
package co.dorlevo.android.app;

import android.app.Fragment;

import co.dorlevo.android.database.RuleModel;

import com.couchbase.lite.Database;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RulesFragment_MembersInjector implements MembersInjector<RulesFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<Database> databaseProvider;
  private final Provider<RuleModel> ruleModelProvider;

  public RulesFragment_MembersInjector(
      MembersInjector<Fragment> supertypeInjector,
      Provider<Database> databaseProvider,
      Provider<RuleModel> ruleModelProvider) {
    // These asserts only check for null when assertions are enabled; otherwise a null provider is
    // stored and fails at injection time.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert ruleModelProvider != null;
    this.ruleModelProvider = ruleModelProvider;
  }

  @Override
  public void injectMembers(RulesFragment instance) {
    // A null target is rejected with a clear message before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.database = databaseProvider.get();
    instance.ruleModel = ruleModelProvider.get();
  }

  public static MembersInjector<RulesFragment> create(
      MembersInjector<Fragment> supertypeInjector,
      Provider<Database> databaseProvider,
      Provider<RuleModel> ruleModelProvider) {
    return new RulesFragment_MembersInjector(supertypeInjector, databaseProvider, ruleModelProvider);
  }
}
