package co.dorlevo.android.commands;

import android.content.Context;
import android.location.Location;

import co.dorlevo.android.rx.ExponentialBackoffFunc;
import co.dorlevo.android.services.Collector;
import co.dorlevo.android.services.DorleVoSchedulers;
import co.dorlevo.android.util.Log;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;

/**
 * Streams high-accuracy location updates to the collector for a window of time seconds, after
 * which the updates end.
 */
public class LocationCommand implements Command {
    public static final String TAG = LocationCommand.class.getName();

    private long startedAt;
    /**
     * Window length; defaults to 15*60 = 900 s.
     */
    private long time; //seconds
    private Context context;
    private ReactiveLocationProvider locationProvider;
    private Collector collector;
    private List<Subscription> subscriptions;
    private boolean started;

    public LocationCommand(Context context, Collector collector) {
        this.context = context;
        this.collector = collector;
        this.time = 15 * 60L;
        this.started = false;

        locationProvider = new ReactiveLocationProvider(context);
        subscriptions = new ArrayList<>(1);
    }

    private void restart() {
        if(started) {
            stop();
        }

        start();
    }

    private void restart(long time) {
        this.time = time;
        restart();
    }

    /**
     * Extends the window only if now + time ends later than the current window, restarting it from
     * now. Example: started at 0 with 900 s, runFor(600) at 600 s gives 1200 > 900, so it
     * restarts; runFor(200) gives 800 and changes nothing. Before any start, startedAt is 0, so
     * any call starts it.
     */
    public void runFor(long time) {
        long finishesAt = startedAt + (this.time * 1000L);
        long now = new Date().getTime();

        if(now + (time * 1000L) > finishesAt) {
            restart(time);
        }
    }

    @Override
    public void start() {
        if (!started) {
            started = true;

            startedAt = new Date().getTime();

            // Intervals are in ms; displacement is 0.1 m.
            LocationRequest locationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setFastestInterval(500)
                    .setInterval(750)
                    .setSmallestDisplacement(0.1f);

            // retryWhen resubscribes through take, so a retry restarts the time window.
            ConnectableObservable<Location> connectableObservable = locationProvider.getUpdatedLocation(locationRequest)
                    .take(time, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(DorleVoSchedulers.service())
                    .retryWhen(new ExponentialBackoffFunc(7, 2, TimeUnit.SECONDS))
                    .onErrorReturn(new Func1<Throwable, Location>() {
                        @Override
                        public Location call(Throwable throwable) {
                            Log.exception(TAG, "Error trying to get location", throwable);

                            return null;
                        }
                    })
                    .filter(new Func1<Location, Boolean>() {
                        @Override
                        public Boolean call(Location location) {
                            return location != null;
                        }
                    })
                    .publish();

            // Connects on the first and only subscriber.
            Observable<Location> observable = connectableObservable.autoConnect(1);

            Subscription subCollect = observable
                    .subscribe(new Action1<Location>() {
                        @Override
                        public void call(Location location) {
                            Log.debug(TAG, location.getLatitude() + "," + location.getLongitude());

                            Map<String, Object> map = new HashMap<>();

                            map.put("altitude", location.getAltitude());
                            map.put("accuracy", location.getAccuracy());
                            map.put("bearing", location.getBearing());
                            map.put("speed", location.getSpeed());
                            map.put("latitude", location.getLatitude());
                            map.put("longitude", location.getLongitude());
                            map.put("timestamp", location.getTime());

                            // Without a collector, locations are only logged.
                            if (collector != null) {
                                collector.collect("data/location", map);
                            }
                        }
                    });

            subscriptions.add(subCollect);
        }
    }

    @Override
    public void stop() {
        for(Subscription subscription: subscriptions) {
            subscription.unsubscribe();
        }

        subscriptions.clear();

        started = false;
    }
}
