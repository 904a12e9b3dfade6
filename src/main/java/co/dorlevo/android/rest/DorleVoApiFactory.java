/*
 * Builds a Retrofit client for the account API in which every request carries a fixed User-Agent
 * header and an API key header.
 */
package co.dorlevo.android.rest;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

public class DorleVoApiFactory {
	public static DorleVoApi create() {
		RequestInterceptor requestInterceptor = new RequestInterceptor() {
			@Override public void intercept(RequestFacade request) {
				request.addHeader("User-Agent", "Road Rules App");
				request.addHeader("x-dorlevo-api-key", "YOUR_API_KEY");
			}
		};

		RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(System.getProperty("dorlevo.api.endpoint", "https://rest.example"))
				.setRequestInterceptor(requestInterceptor)
                .build();

		// Retrofit implements the interface at runtime, turning each annotated method into a
		// request against the endpoint above.
		return restAdapter.create(DorleVoApi.class);
	}
}
