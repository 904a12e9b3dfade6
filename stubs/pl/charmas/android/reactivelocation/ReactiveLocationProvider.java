/*
 * Stand-in for the reactive location library (pl.charmas.android:android-reactive-location), not
 * served here; its work goes through the Play services app, absent on every machine here.
 * Fixes come from the device's LocationManager (GPS provider); activity results are those
 * broadcast to the app as ActivityRecognitionResult.ACTION_RESULT, in the form
 * ActivityRecognitionResult.extractResult reads.
 */
package pl.charmas.android.reactivelocation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.LocationRequest;

import rx.Observable;
import rx.subscriptions.Subscriptions;

@SuppressWarnings("deprecation")
public class ReactiveLocationProvider {
    private final Context context;

    public ReactiveLocationProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * GPS fixes at the request's interval and displacement, on the main thread, completing when the
     * request expires; a refused request is an error.
     */
    public Observable<Location> getUpdatedLocation(final LocationRequest request) {
        return Observable.create(subscriber -> {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Handler handler = new Handler(Looper.getMainLooper());
            LocationListener listener = subscriber::onNext;
            Runnable expire = () -> {
                manager.removeUpdates(listener);
                subscriber.onCompleted();
            };
            try {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(),
                        request.getSmallestDisplacement(), listener, Looper.getMainLooper());
            } catch (RuntimeException e) {
                subscriber.onError(e);
                return;
            }
            if (request.getExpirationTime() != Long.MAX_VALUE) {
                handler.postDelayed(expire, Math.max(0, request.getExpirationTime() - SystemClock.elapsedRealtime()));
            }
            subscriber.add(Subscriptions.create(() -> {
                handler.removeCallbacks(expire);
                manager.removeUpdates(listener);
            }));
        });
    }

    /** Each activity result broadcast while subscribed; the sender keeps the pace asked. */
    public Observable<ActivityRecognitionResult> getDetectedActivity(int detectionIntervalMillis) {
        return Observable.create(subscriber -> {
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (ActivityRecognitionResult.hasResult(intent)) {
                        subscriber.onNext(ActivityRecognitionResult.extractResult(intent));
                    }
                }
            };
            context.registerReceiver(receiver, new IntentFilter(ActivityRecognitionResult.ACTION_RESULT),
                    Context.RECEIVER_EXPORTED);
            subscriber.add(Subscriptions.create(() -> context.unregisterReceiver(receiver)));
        });
    }
}
