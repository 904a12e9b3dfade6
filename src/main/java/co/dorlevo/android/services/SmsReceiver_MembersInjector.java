/*
 * Sets the injected fields of an SmsReceiver using Dagger's MembersInjector. It keeps one Provider
 * per injected field, plus the injector for BroadcastReceiver. injectMembers runs the supertype
 * injector first, then sets each field from its provider's get(). create is a static factory that
 * passes the same arguments, in the same order, to the constructor.
 */
package co.dorlevo.android.services;

import android.content.BroadcastReceiver;

import co.dorlevo.android.commands.LocationCommand;
import co.dorlevo.android.database.FriendModel;
import co.dorlevo.android.database.RuleModel;
import co.dorlevo.android.database.SensorsDatabase;
import co.dorlevo.android.database.StateModel;

import com.couchbase.lite.Database;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SmsReceiver_MembersInjector implements MembersInjector<SmsReceiver> {
  private final MembersInjector<BroadcastReceiver> supertypeInjector;
  private final Provider<Database> databaseProvider;
  private final Provider<RuleModel> ruleModelProvider;
  private final Provider<StateModel> stateModelProvider;
  private final Provider<FriendModel> friendModelProvider;
  private final Provider<SensorsDatabase> sensorsDatabaseProvider;
  private final Provider<LocationCommand> locationCommandProvider;

  public SmsReceiver_MembersInjector(
      MembersInjector<BroadcastReceiver> supertypeInjector,
      Provider<Database> databaseProvider,
      Provider<RuleModel> ruleModelProvider,
      Provider<StateModel> stateModelProvider,
      Provider<FriendModel> friendModelProvider,
      Provider<SensorsDatabase> sensorsDatabaseProvider,
      Provider<LocationCommand> locationCommandProvider) {
    // These checks run only when Java assertions are enabled; otherwise a null provider is stored
    // as is.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert databaseProvider != null;
    this.databaseProvider = databaseProvider;
    assert ruleModelProvider != null;
    this.ruleModelProvider = ruleModelProvider;
    assert stateModelProvider != null;
    this.stateModelProvider = stateModelProvider;
    assert friendModelProvider != null;
    this.friendModelProvider = friendModelProvider;
    assert sensorsDatabaseProvider != null;
    this.sensorsDatabaseProvider = sensorsDatabaseProvider;
    assert locationCommandProvider != null;
    this.locationCommandProvider = locationCommandProvider;
  }

  @Override
  public void injectMembers(SmsReceiver instance) {
    // A null instance is rejected before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The base type's members are injected before this class's fields.
    supertypeInjector.injectMembers(instance);
    // The fields are package-private, so this class can assign them directly because it is in the
    // same package.
    instance.database = databaseProvider.get();
    instance.ruleModel = ruleModelProvider.get();
    instance.stateModel = stateModelProvider.get();
    instance.friendModel = friendModelProvider.get();
    instance.sensorsDatabase = sensorsDatabaseProvider.get();
    instance.locationCommand = locationCommandProvider.get();
  }

  /**
   * Callers get the injector as the MembersInjector interface, not the concrete class.
   */
  public static MembersInjector<SmsReceiver> create(
      MembersInjector<BroadcastReceiver> supertypeInjector,
      Provider<Database> databaseProvider,
      Provider<RuleModel> ruleModelProvider,
      Provider<StateModel> stateModelProvider,
      Provider<FriendModel> friendModelProvider,
      Provider<SensorsDatabase> sensorsDatabaseProvider,
      Provider<LocationCommand> locationCommandProvider) {
    return new SmsReceiver_MembersInjector(
        supertypeInjector,
        databaseProvider,
        ruleModelProvider,
        stateModelProvider,
        friendModelProvider,
        sensorsDatabaseProvider,
        locationCommandProvider);
  }
}
