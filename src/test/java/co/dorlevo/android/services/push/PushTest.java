/*
 * Sends pushes to AppGcmListenerService as c2dm RECEIVE intents and follows token refresh. A plain
 * notification push posts nothing. A push with an "apptentive" extra posts notification 2000,
 * whose content intent opens MainActivity as single-top with the "apptentive-notification" flag.
 * Launching MainActivity with that intent, signed in and with MqttService bindable, shows the
 * Message Center dialog, and a later push does not reopen it on resume. Token refresh runs
 * AppInstanceIDListenerService and then the RegistrationIntentService it started, and ends with
 * the new token stored in the "apptentive" preferences.
 */
package co.dorlevo.android.services.push;

import static co.dorlevo.android.TestServers.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.dorlevo.android.R;
import co.dorlevo.android.TestServers;
import co.dorlevo.android.app.MainActivity;
import co.dorlevo.android.services.MqttService;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Pushes and push token refresh. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** A push as it reaches the app: an intent starting its listener service. */
    private void push(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "000000000000");
        // Extras come in key/value pairs; an odd count throws ArrayIndexOutOfBoundsException when
        // extras[i + 1] is read.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // Each push builds a fresh service instance and delivers the intent with flags 0 and start
        // id 1.
        Robolectric.buildService(AppGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void messageCenterPushPostsANotificationWhoseMainActivityOpensTheMessageCenter() {
        push("gcm.notification.title", "Title", "gcm.notification.body", "Other", "collapse_key", "x");
        // The push without an "apptentive" extra posts no notification at all.
        assertEquals(0, shadowOf(notifications).size());

        push("apptentive", "{\"conversation\":1}", "gcm.notification.title", "New message",
                "gcm.notification.body", "You have a reply");
        Notification notification = shadowOf(notifications).getNotification(2000);
        assertNotNull(notification);
        assertEquals("New message", shadowOf(notification).getContentTitle().toString());
        assertEquals("You have a reply", shadowOf(notification).getContentText().toString());
        // The saved intent is the one the PendingIntent would send on a tap, so it can be launched
        // directly below.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("apptentive-notification", false));
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        // The tap opens MainActivity (signed in, its MqttService binding served) with that intent.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("dorlevo.user.id", "u1").putString("dorlevo.user.token", "t1").commit();
        // MainActivity binds to MqttService; the shadow answers that bind with the binder of a
        // separately created instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                Robolectric.buildService(MqttService.class).create().get().onBind(null));
        // setup() runs the activity through create, start and resume with the tapped
        // notification's intent.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, open).setup();
        AlertDialog center = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(center.isShowing());
        assertEquals("Message Center", shadowOf(center).getTitle().toString());

        // A later push waits for its own tap: coming back to the screen does not open it.
        center.dismiss();
        push("apptentive", "{\"conversation\":2}", "gcm.notification.title", "New message",
                "gcm.notification.body", "Another reply");
        // Pause and resume make the activity visible again; assertSame shows that no newer dialog
        // was shown for the second push.
        main.pause().resume();
        assertSame(center, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tokenRefreshRegistersTheNewToken() throws Exception {
        String sender = app.getString(R.string.gcm_defaultSenderId);
        // The token before the refresh, kept to show the refresh changed it.
        String old = InstanceID.getInstance(app).getToken(sender, GoogleCloudMessaging.INSTANCE_ID_SCOPE);

        // Play services renews the token and tells the app's listener, which starts registration.
        Robolectric.buildService(AppInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        // The listener only starts RegistrationIntentService; the test then runs that service
        // itself with the same intent.
        Intent registration = TestServers.lastStartedService(app, RegistrationIntentService.class);
        assertNotNull(registration);
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);

        // The message center keeps the token it is given.
        SharedPreferences kept = app.getSharedPreferences("apptentive", Context.MODE_PRIVATE);
        // The token is written asynchronously, so the test waits until the preference appears.
        idleUntil(() -> kept.getString("push.token", null) != null);
        String token = InstanceID.getInstance(app).getToken(sender, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
        assertEquals(token, kept.getString("push.token", null));
        assertNotEquals(old, token);
    }
}
