/*
 * Builds a Locator record from the caller's details and submits it through the REST locator API,
 * adding the device's current location when one arrives quickly. getLocator asks for location
 * updates and keeps only the first. After a short wait it falls back to no location, so the
 * returned Observable yields whatever createLocator yields.
 */
package co.dorlevo.android.rx;

import android.content.Context;
import android.location.Location;

import co.dorlevo.android.rest.Locator;
import co.dorlevo.android.rest.LocatorApi;
import co.dorlevo.android.rest.LocatorApiFactory;

import com.google.android.gms.location.LocationRequest;

import java.util.concurrent.TimeUnit;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;
import rx.functions.Func1;

public class LocatorProvider {
    Context context;

    public LocatorProvider(Context context) {
        this.context = context;
    }

    public Observable<Locator> getLocator(String userToken, final String name, final String email, final String address, final long expires) {
        final ReactiveLocationProvider locationProvider = new ReactiveLocationProvider(context);

        final LocatorApi api = LocatorApiFactory.create(userToken);

        // Four seconds bounds both the location request's lifetime and the timeout below; the
        // five-second interval matters little because only the first fix is used.
        final long LOCATION_EXPIRATION = TimeUnit.SECONDS.toMillis(4);
        final long LOCATION_INTERVAL = TimeUnit.SECONDS.toMillis(5);


        LocationRequest locationRequest = LocationRequest.create()
                .setExpirationDuration(LOCATION_EXPIRATION)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(LOCATION_INTERVAL);

        return locationProvider.getUpdatedLocation(locationRequest)
            .timeout(LOCATION_EXPIRATION, TimeUnit.MILLISECONDS, Observable.just((Location) null))
            .first()
            .flatMap(new Func1<Location, Observable<Locator>>() {
                @Override
                public Observable<Locator> call(Location location) {
                    Locator locator = new Locator();
                    locator.name = name;
                    locator.email = email;
                    locator.expires = expires;
                    if (location != null) {
                        locator.latitude = location.getLatitude();
                        locator.longitude = location.getLongitude();
                        locator.accuracy = location.getAccuracy();
                        locator.altitude = location.getAltitude();
                    }
                    return api.createLocator(locator);
                }
            });
    }
}
