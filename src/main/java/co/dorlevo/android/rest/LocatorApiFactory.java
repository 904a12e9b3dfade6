/*
 * Builds a Retrofit client for the locator service. Its requests carry the User-Agent, the API key
 * and the caller's user token.
 */
package co.dorlevo.android.rest;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class LocatorApiFactory {
	public static LocatorApi create(final String token) {
		RequestInterceptor requestInterceptor = new RequestInterceptor() {
			@Override public void intercept(RequestFacade request) {
				request.addHeader("User-Agent", "Road Rules App");
				request.addHeader("x-dorlevo-api-key", "YOUR_API_KEY");
                // The token is captured when the client is built, so each request from this client
                // repeats that same value.
                request.addHeader("x-dorlevo-api-token", token);
			}
		};

		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.BASIC)
				.setEndpoint(System.getProperty("dorlevo.locator.endpoint", "https://locator.example"))
				.setRequestInterceptor(requestInterceptor)
                .build();

		return restAdapter.create(LocatorApi.class);
	}
}
