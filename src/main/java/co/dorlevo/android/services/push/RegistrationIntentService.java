package co.dorlevo.android.services.push;

import android.app.IntentService;
import android.content.Intent;

import co.dorlevo.android.R;
import co.dorlevo.android.util.Log;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

/**
 * Gets this install's push token for the app's sender id and registers it with the message
 * center, so its pushes reach AppGcmListenerService. Started by MainActivity and again on every
 * token refresh.
 */
public class RegistrationIntentService extends IntentService {
    public static final String TAG = RegistrationIntentService.class.getName();

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            Log.debug(TAG, "Push token received");

            Apptentive.addGcmPushIntegration(this, token);
        } catch (IOException e) {
            // Registration runs again on the next start of MainActivity.
            Log.exception(TAG, "Error getting push token", e);
        }
    }
}
