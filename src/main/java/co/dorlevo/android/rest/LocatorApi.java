/*
 * Declares one POST that creates a locator and returns the stored one.
 */
package co.dorlevo.android.rest;

import retrofit.http.Body;
import retrofit.http.POST;

import rx.Observable;

public interface LocatorApi {
    @POST("/api/locator")
    Observable<Locator> createLocator(@Body Locator locator);
}
