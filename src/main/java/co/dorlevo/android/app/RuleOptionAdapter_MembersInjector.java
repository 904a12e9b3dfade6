/*
 * Injects a RuleOptionAdapter. injectMembers first lets the supertype injector fill any fields of
 * the RecyclerView.Adapter base and then sets ruleModel from its provider. A null instance is
 * rejected with NullPointerException, and create builds an injector from the two dependencies.
 */
package co.dorlevo.android.app;

import android.support.v7.widget.RecyclerView;

import co.dorlevo.android.database.RuleModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RuleOptionAdapter_MembersInjector implements MembersInjector<RuleOptionAdapter> {
  private final MembersInjector<RecyclerView.Adapter<RuleOptionAdapter.ViewHolder>> supertypeInjector;
  private final Provider<RuleModel> ruleModelProvider;

  public RuleOptionAdapter_MembersInjector(MembersInjector<RecyclerView.Adapter<RuleOptionAdapter.ViewHolder>> supertypeInjector, Provider<RuleModel> ruleModelProvider) {  
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert ruleModelProvider != null;
    this.ruleModelProvider = ruleModelProvider;
  }

  @Override
  public void injectMembers(RuleOptionAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base-class fields are filled first and the subclass field second, so ruleModel is set after
    // anything the supertype injector writes.
    supertypeInjector.injectMembers(instance);
    instance.ruleModel = ruleModelProvider.get();
  }

  public static MembersInjector<RuleOptionAdapter> create(MembersInjector<RecyclerView.Adapter<RuleOptionAdapter.ViewHolder>> supertypeInjector, Provider<RuleModel> ruleModelProvider) {  
      return new RuleOptionAdapter_MembersInjector(supertypeInjector, ruleModelProvider);
  }
}
