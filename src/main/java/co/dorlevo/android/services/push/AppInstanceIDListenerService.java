/*
 * Reacts to a refreshed instance ID token by logging the event and starting
 * RegistrationIntentService, using an intent that carries no extras.
 */
package co.dorlevo.android.services.push;

import android.content.Intent;

import co.dorlevo.android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class AppInstanceIDListenerService extends InstanceIDListenerService {
    public static final String TAG = AppInstanceIDListenerService.class.getName();

    /**
     * Called if the InstanceID token is updated; starts the registration service.
     */
    @Override
    public void onTokenRefresh() {
        Log.debug(TAG, "onTokenRefresh");
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }
}
