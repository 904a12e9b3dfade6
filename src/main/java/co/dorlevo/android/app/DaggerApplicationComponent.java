/*
 * Builds the application's object graph: a Builder takes an ApplicationModule, and initialize
 * wires providers for the context, database manager, both databases, preferences, collector and
 * location command, then a member injector for each class named in the inject methods.
 * Module-backed objects are wrapped in ScopedProvider, so each is created once and shared by every
 * injector and by the provision methods at the bottom. The RuleModel, FriendModel and StateModel
 * factories are not wrapped. Callers pass an instance to the matching inject method, which fills
 * its fields from those providers.
 */
package co.dorlevo.android.app;

import android.content.Context;
import android.content.SharedPreferences;

import co.dorlevo.android.commands.ActivityRecognitionCommand;
import co.dorlevo.android.commands.ActivityRecognitionCommand_MembersInjector;
import co.dorlevo.android.commands.LocationCommand;
import co.dorlevo.android.database.FriendModel;
import co.dorlevo.android.database.FriendModel_Factory;
import co.dorlevo.android.database.RuleModel;
import co.dorlevo.android.database.RuleModel_Factory;
import co.dorlevo.android.database.SensorsDatabase;
import co.dorlevo.android.database.StateModel;
import co.dorlevo.android.database.StateModel_Factory;
import co.dorlevo.android.database.migrations.ApplicationMigrations;
import co.dorlevo.android.database.migrations.ApplicationMigrations_MembersInjector;
import co.dorlevo.android.rules.OutgoingSmsRule;
import co.dorlevo.android.rules.OutgoingSmsRule_MembersInjector;
import co.dorlevo.android.services.Collector;
import co.dorlevo.android.services.DorleVoService;
import co.dorlevo.android.services.DorleVoService_MembersInjector;
import co.dorlevo.android.services.RulesMediator;
import co.dorlevo.android.services.RulesMediator_MembersInjector;
import co.dorlevo.android.services.SmsReceiver;
import co.dorlevo.android.services.SmsReceiver_MembersInjector;

import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Root of most of the graph: the manager, collector, location command and several injectors read
   * from it, so initialize builds it first.
   */
  private Provider<Context> provideContextProvider;

  private Provider<Manager> provideManagerProvider;

  /**
   * Shared Couchbase Lite database handed to all three model factories and to the fragment,
   * receiver and migration injectors.
   */
  private Provider<Database> provideDatabaseProvider;

  private MembersInjector<RulesFragment> rulesFragmentMembersInjector;

  private Provider<FriendModel> friendModelProvider;

  private MembersInjector<FriendsFragment> friendsFragmentMembersInjector;

  private MembersInjector<RuleListAdapter.ViewHolder> viewHolderMembersInjector;

  /**
   * Unscoped, so nothing here caches a RuleModel; each get() goes back to RuleModel_Factory.
   */
  private Provider<RuleModel> ruleModelProvider;

  private Provider<StateModel> stateModelProvider;

  private MembersInjector<SmsReceiver> smsReceiverMembersInjector;

  private Provider<SensorsDatabase> provideSensorsDatabaseProvider;

  private Provider<SharedPreferences> provideSharePreferencesProvider;

  private MembersInjector<ActivityRecognitionCommand>
      activityRecognitionCommandMembersInjector;

  private Provider<Collector> provideCollectorProvider;

  private Provider<LocationCommand> provideLocationCommandProvider;

  private MembersInjector<OutgoingSmsRule> outgoingSmsRuleMembersInjector;

  private MembersInjector<DorleVoService> dorleVoServiceMembersInjector;

  private MembersInjector<RulesMediator> rulesMediatorMembersInjector;

  private MembersInjector<RuleOptionAdapter> ruleOptionAdapterMembersInjector;

  private MembersInjector<ApplicationMigrations> applicationMigrationsMembersInjector;

  private DaggerApplicationComponent(Builder builder) {
    // Checked only when the runtime enables Java assertions; Builder.build already rejects a
    // missing module, and only build reaches this private constructor.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each create call captures the provider objects already stored in fields, so a
   * provider must be assigned before any line that passes it on, or the dependent would receive
   * null. For example, context comes first because the manager, collector, location command and
   * three injectors take it.
   */
  private void initialize(final Builder builder) {
    // ScopedProvider keeps the first result of the module factory and returns it on later get()
    // calls, which makes the context one shared instance.
    this.provideContextProvider =
        ScopedProvider.create(ApplicationModule_ProvideContextFactory.create(builder.applicationModule));

    this.provideManagerProvider =
        ScopedProvider.create(ApplicationModule_ProvideManagerFactory.create(builder.applicationModule, provideContextProvider));

    // The chain Context to Manager to Database is why these three lines come before everything
    // that needs the database.
    this.provideDatabaseProvider =
        ScopedProvider.create(ApplicationModule_ProvideDatabaseFactory.create(builder.applicationModule, provideManagerProvider));

    this.ruleModelProvider = RuleModel_Factory.create(provideDatabaseProvider);

    this.rulesFragmentMembersInjector =
        RulesFragment_MembersInjector.create(MembersInjectors.noOp(), provideDatabaseProvider, ruleModelProvider);

    this.friendModelProvider = FriendModel_Factory.create(provideDatabaseProvider);

    this.friendsFragmentMembersInjector =
        FriendsFragment_MembersInjector.create(MembersInjectors.noOp(), friendModelProvider);

    this.viewHolderMembersInjector =
        RuleListAdapter$ViewHolder_MembersInjector.create(ruleModelProvider);

    this.stateModelProvider = StateModel_Factory.create(provideDatabaseProvider);

    // Second database opened through the same manager and handed to SmsReceiver and
    // DorleVoService.
    this.provideSensorsDatabaseProvider =
        ScopedProvider.create(ApplicationModule_ProvideSensorsDatabaseFactory.create(builder.applicationModule, provideManagerProvider));

    this.provideSharePreferencesProvider =
        ScopedProvider.create(ApplicationModule_ProvideSharePreferencesFactory.create(builder.applicationModule));

    // Collector needs both context and preferences, so preferences are built on the line above.
    this.provideCollectorProvider =
        ScopedProvider.create(ApplicationModule_ProvideCollectorFactory.create(builder.applicationModule, provideContextProvider, provideSharePreferencesProvider));

    this.provideLocationCommandProvider =
        ScopedProvider.create(ApplicationModule_ProvideLocationCommandFactory.create(builder.applicationModule, provideContextProvider, provideCollectorProvider));

    this.smsReceiverMembersInjector =
        SmsReceiver_MembersInjector.create(MembersInjectors.noOp(), provideDatabaseProvider, ruleModelProvider, stateModelProvider, friendModelProvider, provideSensorsDatabaseProvider, provideLocationCommandProvider);

    this.activityRecognitionCommandMembersInjector =
        ActivityRecognitionCommand_MembersInjector.create(provideCollectorProvider);

    this.outgoingSmsRuleMembersInjector =
        OutgoingSmsRule_MembersInjector.create(provideLocationCommandProvider, provideContextProvider, ruleModelProvider, provideSharePreferencesProvider);

    this.dorleVoServiceMembersInjector =
        DorleVoService_MembersInjector.create(MembersInjectors.noOp(), provideLocationCommandProvider, provideContextProvider, provideCollectorProvider, provideSensorsDatabaseProvider);

    this.rulesMediatorMembersInjector =
        RulesMediator_MembersInjector.create(ruleModelProvider);

    this.ruleOptionAdapterMembersInjector =
        RuleOptionAdapter_MembersInjector.create(MembersInjectors.noOp(), ruleModelProvider);

    this.applicationMigrationsMembersInjector =
        ApplicationMigrations_MembersInjector.create(provideDatabaseProvider, provideContextProvider);
  }

  @Override
  public void inject(RulesFragment rulesFragment) {
    rulesFragmentMembersInjector.injectMembers(rulesFragment);
  }

  @Override
  public void inject(FriendsFragment friendsFragment) {
    friendsFragmentMembersInjector.injectMembers(friendsFragment);
  }

  @Override
  public void inject(RuleListAdapter.ViewHolder viewHolder) {
    viewHolderMembersInjector.injectMembers(viewHolder);
  }

  @Override
  public void inject(SmsReceiver smsReceiver) {
    smsReceiverMembersInjector.injectMembers(smsReceiver);
  }

  @Override
  public void inject(ActivityRecognitionCommand activityRecognitionCommand) {
    activityRecognitionCommandMembersInjector.injectMembers(activityRecognitionCommand);
  }

  @Override
  public void inject(OutgoingSmsRule outgoingSmsRule) {
    outgoingSmsRuleMembersInjector.injectMembers(outgoingSmsRule);
  }

  @Override
  public void inject(DorleVoService dorleVoService) {
    dorleVoServiceMembersInjector.injectMembers(dorleVoService);
  }

  @Override
  public void inject(RulesMediator rulesMediator) {
    rulesMediatorMembersInjector.injectMembers(rulesMediator);
  }

  @Override
  public void inject(RuleOptionAdapter ruleOptionAdapter) {
    ruleOptionAdapterMembersInjector.injectMembers(ruleOptionAdapter);
  }

  @Override
  public void inject(ApplicationMigrations applicationMigrations) {
    applicationMigrationsMembersInjector.injectMembers(applicationMigrations);
  }

  @Override
  public Context context() {
    // Each provision method returns the scoped instance, so repeated calls and injected fields see
    // the same object.
    return provideContextProvider.get();
  }

  @Override
  public SharedPreferences sharedPreferences() {
    return provideSharePreferencesProvider.get();
  }

  @Override
  public Manager manager() {
    return provideManagerProvider.get();
  }

  @Override
  public Database database() {
    return provideDatabaseProvider.get();
  }

  /**
   * Obtained only through builder(); its one required input is the ApplicationModule.
   */
  public static final class Builder {
    private ApplicationModule applicationModule;

    private Builder() {
    }

    public ApplicationComponent build() {
      // A missing module fails here rather than as a null inside initialize.
      if (applicationModule == null) {
        throw new IllegalStateException("applicationModule must be set");
      }
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {
      // Rejects null up front; each call overwrites the field, so the last module passed is the
      // one used.
      if (applicationModule == null) {
        throw new NullPointerException("applicationModule");
      }
      this.applicationModule = applicationModule;
      return this;
    }
  }
}
