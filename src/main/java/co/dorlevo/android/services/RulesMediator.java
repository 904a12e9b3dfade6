/*
 * Turns a stream of stored rules into enabled or disabled rule controllers. start subscribes once
 * to the rule model's observable, subscribing on the io scheduler and handling each emitted rule
 * on the service scheduler; each rule is matched to a controller cached by its type, given the
 * rule, then enabled or disabled by its flag. stop unsubscribes, disables every cached controller
 * and resets the cache and flag so start can subscribe again.
 */
package co.dorlevo.android.services;

import co.dorlevo.android.app.DorleVoApplication;
import co.dorlevo.android.data.Rule;
import co.dorlevo.android.database.RuleModel;
import co.dorlevo.android.rules.OutgoingSmsRule;
import co.dorlevo.android.rules.RuleController;
import co.dorlevo.android.util.Log;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RulesMediator {

  public static final String TAG = RulesMediator.class.getName();
  private boolean started;
  private Subscription subscription;
  @Inject RuleModel ruleModel;
  private Map<String, RuleController> rules;

  public RulesMediator() {
    Log.debug(TAG, "RulesMediator@" + System.identityHashCode(this));
    // Fills ruleModel here, so it is set before start can use it.
    DorleVoApplication.getApplicationComponent().inject(this);
    rules =  new HashMap<>();
    started = false;
  }

  public void start() {
    if(!started) {
      started = true;

      Observable<Rule> observable = ruleModel.observableList();
      subscription = observable.subscribeOn(Schedulers.io())
          .observeOn(DorleVoSchedulers.service())
          .subscribe(new Action1<Rule>() {
            @Override public void call(Rule rule) {
              Log.debug(TAG, rule.id + "," + rule.type + "," + rule.createdAt + "," + rule.enabled.toString().toUpperCase());
              RuleController ruleController = getRuleController(rule);
              // Rule types without a controller yield null, and the rule is ignored.
              if(ruleController != null) {
                if (rule.enabled) {
                  ruleController.enable();
                } else {
                  ruleController.disable();
                }
              }
            }
          });
    }
  }

  public void stop() {
    if (subscription != null && !subscription.isUnsubscribed()) {
      subscription.unsubscribe();
    }
    for (RuleController ruleController: rules.values()) {
      if (ruleController != null) {
        ruleController.disable();
      }
    }
    rules = new HashMap<>();
    started = false;
  }

  private RuleController getRuleController(Rule rule) {
    RuleController ruleController;
    // Lookup uses containsKey, so a null result for an unknown type is cached too and getInstance
    // is not called again; for two "outgoing_sms" rules, the first creates an OutgoingSmsRule and
    // the second reuses it, with setRule swapping in the newer rule.
    if (rules.containsKey(rule.type)) {
       ruleController = rules.get(rule.type);
    } else {
      ruleController = getInstance(rule);
      rules.put(rule.type, ruleController);
    }
    if (ruleController != null) {
      ruleController.setRule(rule);
    }
    return ruleController;
  }

  private RuleController getInstance(Rule rule) {
    return rule.type.equals("outgoing_sms")
        ? new OutgoingSmsRule(rule)
        : null;
  }

}
