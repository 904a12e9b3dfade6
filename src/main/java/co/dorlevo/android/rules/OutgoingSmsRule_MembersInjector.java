/*
 * Fills OutgoingSmsRule's four @Inject fields from Providers. Those fields have package access, so
 * this writer must sit in the same package. Each injectMembers call takes a fresh get() from every
 * provider; whether that returns a shared instance depends on the provider.
 */
package co.dorlevo.android.rules;

import android.content.Context;
import android.content.SharedPreferences;

import co.dorlevo.android.commands.LocationCommand;
import co.dorlevo.android.database.RuleModel;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OutgoingSmsRule_MembersInjector implements MembersInjector<OutgoingSmsRule> {
  private final Provider<LocationCommand> locationCommandProvider;
  private final Provider<Context> contextProvider;
  private final Provider<RuleModel> ruleModelProvider;
  private final Provider<SharedPreferences> prefsProvider;

  public OutgoingSmsRule_MembersInjector(
      Provider<LocationCommand> locationCommandProvider,
      Provider<Context> contextProvider,
      Provider<RuleModel> ruleModelProvider,
      Provider<SharedPreferences> prefsProvider) {  
    // These asserts run only when the JVM has assertions enabled. Otherwise a null provider fails
    // later, when injectMembers calls get() on it.
    assert locationCommandProvider != null;
    this.locationCommandProvider = locationCommandProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert ruleModelProvider != null;
    this.ruleModelProvider = ruleModelProvider;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public void injectMembers(OutgoingSmsRule instance) {
    // A null target fails at once with a message, before any provider is asked.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.locationCommand = locationCommandProvider.get();
    instance.context = contextProvider.get();
    instance.ruleModel = ruleModelProvider.get();
    instance.prefs = prefsProvider.get();
  }

  /**
   * Static factory equal to the constructor, returned as the MembersInjector interface.
   */
  public static MembersInjector<OutgoingSmsRule> create(
      Provider<LocationCommand> locationCommandProvider,
      Provider<Context> contextProvider,
      Provider<RuleModel> ruleModelProvider,
      Provider<SharedPreferences> prefsProvider) {  
      return new OutgoingSmsRule_MembersInjector(locationCommandProvider, contextProvider, ruleModelProvider, prefsProvider);
  }
}
