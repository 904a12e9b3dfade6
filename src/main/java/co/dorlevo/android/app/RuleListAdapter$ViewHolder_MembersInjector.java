/*
 * Fills the injected RuleModel field of a RuleListAdapter.ViewHolder from the provider given at
 * construction. injectMembers rejects a null holder with NullPointerException, and create is the
 * factory that builds the injector.
 */
package co.dorlevo.android.app;

import co.dorlevo.android.database.RuleModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RuleListAdapter$ViewHolder_MembersInjector implements MembersInjector<RuleListAdapter.ViewHolder> {
  private final Provider<RuleModel> ruleModelProvider;

  public RuleListAdapter$ViewHolder_MembersInjector(Provider<RuleModel> ruleModelProvider) {  
    assert ruleModelProvider != null;
    this.ruleModelProvider = ruleModelProvider;
  }

  @Override
  public void injectMembers(RuleListAdapter.ViewHolder instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again; whether holders share one RuleModel depends on how the
    // component scopes that binding.
    instance.ruleModel = ruleModelProvider.get();
  }

  public static MembersInjector<RuleListAdapter.ViewHolder> create(Provider<RuleModel> ruleModelProvider) {  
      return new RuleListAdapter$ViewHolder_MembersInjector(ruleModelProvider);
  }
}
