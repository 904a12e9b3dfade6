/*
 * Handles incoming push messages, but acts only on those the Apptentive SDK recognizes as its own:
 * it stores that payload with the SDK and posts a system notification that opens MainActivity when
 * tapped. Other messages are dropped without any action. Each notification is posted under one
 * shared id, so a newer one replaces the one already shown.
 */
package co.dorlevo.android.services.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import co.dorlevo.android.R;
import co.dorlevo.android.app.DorleVoApplication;
import co.dorlevo.android.app.MainActivity;

import com.apptentive.android.sdk.Apptentive;
import com.google.android.gms.gcm.GcmListenerService;

public class AppGcmListenerService extends GcmListenerService {
    public static final String TAG = AppGcmListenerService.class.getName();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Messages that fail this check fall through and are ignored; nothing is logged or shown
        // for them.
        if (Apptentive.isApptentivePushNotification(data)) {
            apptentiveNotification(data);
        }

    }

    private void apptentiveNotification(Bundle data) {
        // The payload is stored with the SDK here; the intent built below carries only a boolean
        // extra and an action string, never the payload itself.
        Apptentive.setPendingPushNotification(getApplicationContext(), data);

        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP together, if MainActivity is already in the task, the
        // activities above it are closed and the existing instance receives this intent instead of
        // a new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("apptentive-notification", true);
        intent.setAction("apptentive-notification");

        // FLAG_ONE_SHOT lets this pending intent be sent only once. The request code is fixed at
        // 12 for every notification this service builds.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 12 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Title and body come from these two payload keys; if a key is absent, getString returns
        // null and the notification is built without that text.
        String title = data.getString("gcm.notification.title");
        String body = data.getString("gcm.notification.body");
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is the same for every message, so posting again updates the existing notification
        // rather than adding a second one.
        notificationManager.notify(DorleVoApplication.NOTIFICATION_ID_MESSAGE, notificationBuilder.build());
    }
}
