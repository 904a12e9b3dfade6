/*
 * Declares the account calls as Retrofit POSTs. Each call sends its request object as the body and
 * returns an RxJava Observable of the parsed reply.
 */
package co.dorlevo.android.rest;

import retrofit.http.Body;
import retrofit.http.POST;

import rx.Observable;

public interface DorleVoApi {
	@POST("/login")
	Observable<AuthResponse> login(@Body LoginRequest credentials);

	@POST("/login/google")
	Observable<AuthResponse> googleSignIn(@Body GoogleSignInRequest request);

	@POST("/register")
	Observable<User> register(@Body RegistrationRequest credentials);

    @POST("/account/password/reset")
    Observable<GenericResponse> resetPassword(@Body PasswordResetRequest request);
}
