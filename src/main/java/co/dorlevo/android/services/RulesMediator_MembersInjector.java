/*
 * Injects the rule model into a mediator: injectMembers rejects a null instance and assigns
 * ruleModel from the provider on each call, while create wraps the provider in a new injector. No
 * supertype injector is applied.
 */
package co.dorlevo.android.services;

import co.dorlevo.android.database.RuleModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RulesMediator_MembersInjector implements MembersInjector<RulesMediator> {
  private final Provider<RuleModel> ruleModelProvider;

  public RulesMediator_MembersInjector(Provider<RuleModel> ruleModelProvider) {  
    assert ruleModelProvider != null;
    this.ruleModelProvider = ruleModelProvider;
  }

  @Override
  public void injectMembers(RulesMediator instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.ruleModel = ruleModelProvider.get();
  }

  public static MembersInjector<RulesMediator> create(Provider<RuleModel> ruleModelProvider) {  
      return new RulesMediator_MembersInjector(ruleModelProvider);
  }
}
