package co.dorlevo.android.app;

import android.content.Context;
import android.content.SharedPreferences;

import co.dorlevo.android.commands.ActivityRecognitionCommand;
import co.dorlevo.android.database.migrations.ApplicationMigrations;
import co.dorlevo.android.rules.OutgoingSmsRule;
import co.dorlevo.android.services.DorleVoService;
import co.dorlevo.android.services.RulesMediator;
import co.dorlevo.android.services.SmsReceiver;

import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(modules = {ApplicationModule.class})
public interface ApplicationComponent {

    void inject(FriendsFragment friendsFragment);
    void inject(RuleOptionAdapter ruleOptionAdapter);
    void inject(RuleListAdapter.ViewHolder viewHolder);
    void inject(RulesFragment rulesFragment);
    void inject(ActivityRecognitionCommand activityRecognitionCommand);
    void inject(OutgoingSmsRule outgoingSmsRule);
    void inject(RulesMediator rulesMediator);
    void inject(SmsReceiver smsReceiver);
    void inject(DorleVoService dorleVoService);
    void inject(ApplicationMigrations applicationMigrations);

    Context context();

    SharedPreferences sharedPreferences();

    Database database();

    Manager manager();
}
