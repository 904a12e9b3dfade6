package co.dorlevo.android.commands;

import android.content.Context;

import co.dorlevo.android.app.DorleVoApplication;
import co.dorlevo.android.database.SensorsDatabase;
import co.dorlevo.android.rx.DetectDrivingAction;
import co.dorlevo.android.rx.ExponentialBackoffFunc;
import co.dorlevo.android.services.Collector;
import co.dorlevo.android.services.DorleVoSchedulers;
import co.dorlevo.android.util.ActivityRecognitionHelper;
import co.dorlevo.android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;

/**
 * Feeds each detected-activity result to four consumers: the sensors database, the collector, an
 * old-document purge and driving detection. Calling start again while started does nothing.
 */
public class ActivityRecognitionCommand implements Command {
    public static final String TAG = ActivityRecognitionCommand.class.getName();

    private Context context;
    private ConnectableObservable<ActivityRecognitionResult> connectableObservable;
    private SensorsDatabase sensorsDB;
    private List<Subscription> subscriptions;
    private boolean started = false;

    @Inject
    Collector collector;

    public ActivityRecognitionCommand(Context context, SensorsDatabase sdb) {
        this.context = context;

        sensorsDB = sdb;
        subscriptions = new ArrayList<>(4);

        // dependency injection: setup Collector
        DorleVoApplication.getApplicationComponent().inject(this);

        ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(context);

        // Results are requested every 7000 ms. After the retries run out, the error becomes null
        // and the filter drops it, so subscribers see the stream complete rather than fail.
        connectableObservable = locationProvider.getDetectedActivity(7000)
                .subscribeOn(Schedulers.io())
                .observeOn(DorleVoSchedulers.service())
                .retryWhen(new ExponentialBackoffFunc(10, 2, TimeUnit.SECONDS))
                .onErrorReturn(new Func1<Throwable, ActivityRecognitionResult>() {
                    @Override
                    public ActivityRecognitionResult call(Throwable throwable) {
                        Log.exception(TAG, "Error trying to get activity", throwable);

                        return null;
                    }
                })
                .filter(new Func1<ActivityRecognitionResult, Boolean>() {
                    @Override
                    public Boolean call(ActivityRecognitionResult activityRecognitionResult) {
                        return activityRecognitionResult != null;
                    }
                })
                .publish();
    }

    @Override
    public void start() {
        if (!started) {
            started = true;

            // Connects only once the fourth subscriber arrives. This count must equal the number
            // of subscribe calls below: with more, it never connects; with fewer, it connects
            // before every consumer is attached. The connection is kept so stop can end it too.
            Observable<ActivityRecognitionResult> observable = connectableObservable.autoConnect(4, new Action1<Subscription>() {
                @Override
                public void call(Subscription connection) {
                    subscriptions.add(connection);
                }
            });

            Subscription subDb = observable
                    .map(ActivityRecognitionHelper.activityToMapFunc())
                    .subscribe(sensorsDB.saveSensorAction());

            Subscription subCollector = observable.subscribe(new Action1<ActivityRecognitionResult>() {
                @Override
                public void call(ActivityRecognitionResult activityRecognitionResult) {
                    Map<String, Object> item = ActivityRecognitionHelper.activityToMap(activityRecognitionResult);

                    List<DetectedActivity> probableActivities = activityRecognitionResult.getProbableActivities();

                    // With no probable activities, the item is collected without a
                    // "probableActivities" key.
                    if(probableActivities.size() > 0) {
                        List<Map<String, Object>> activities = new ArrayList<>(probableActivities.size());

                        final long timestamp = activityRecognitionResult.getTime();

                        for(DetectedActivity activity : activityRecognitionResult.getProbableActivities()) {
                            activities.add(ActivityRecognitionHelper.detectedActivityToMap(activity, timestamp));
                        }

                        // Stored as an Object[] rather than a List.
                        item.put("probableActivities", activities.toArray());
                    }

                    collector.collect("data/activity", item);
                }
            });

            Subscription subPurge = observable.subscribe(new Action1<ActivityRecognitionResult>() {
                @Override
                public void call(ActivityRecognitionResult activityRecognitionResult) {
                    Log.debug(getClass().getName(), "purgeDocsAction");

                    // Runs on every result, not on a timer.
                    sensorsDB.purgeSensorDocumentsOlderThan(15 * SensorsDatabase.MINUTES);
                }
            });

            Subscription subDetectDriving = observable.subscribe(new DetectDrivingAction(
                    context,
                    sensorsDB
            ));

            subscriptions.add(subDb);
            subscriptions.add(subCollector);
            subscriptions.add(subPurge);
            subscriptions.add(subDetectDriving);
        }
    }

    /**
     * Unsubscribes all consumers and the upstream connection and clears the list, so a second stop
     * does nothing and start can subscribe again.
     */
    @Override
    public void stop() {
        for(Subscription subscription: subscriptions) {
            subscription.unsubscribe();
        }

        subscriptions.clear();

        started = false;
    }
}
