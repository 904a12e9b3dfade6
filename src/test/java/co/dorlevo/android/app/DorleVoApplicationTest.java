/*
 * Tests what the app does at start. Robolectric has already run onCreate once before each test,
 * and the tests call it again to act as later starts. After each start they check the stored
 * version, the rules in the database, and which services were started with which extras.
 */
package co.dorlevo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import co.dorlevo.android.data.Rule;
import co.dorlevo.android.database.RuleModel;
import co.dorlevo.android.services.DorleVoService;
import co.dorlevo.android.services.MqttService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The start of the app, as the host runs DorleVoApplication.onCreate. */
@RunWith(RobolectricTestRunner.class)
public class DorleVoApplicationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** The starts of a service asked for since the last look. */
    private List<Intent> started(List<Intent> all, Class<?> service) {
        // getNextStartedService removes each intent it returns. Intents drained by an earlier call
        // therefore survive only in the caller's list, which is why one list is passed through a
        // whole test.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) all.add(i);
        List<Intent> started = new ArrayList<>();
        for (Intent i : all) {
            // Matches by the component's class name, so only explicit intents aimed at the given
            // service are counted.
            if (i.getComponent().getClassName().equals(service.getName())) started.add(i);
        }
        return started;
    }

    private List<Rule> rules() {
        // Reads the rules through the database held by the component that the app's start set up.
        return new RuleModel(DorleVoApplication.getApplicationComponent().database()).list();
    }

    @Test
    public void signedOutStartRunsMqttOnly() {
        // These values come from the start Robolectric ran before the test body: no user was
        // stored, so no rules and no DorleVoService start.
        assertEquals("1.0 (1)", prefs.getString("dorlevo.version", null));
        assertEquals(0, rules().size());
        List<Intent> all = new ArrayList<>();
        assertEquals(0, started(all, DorleVoService.class).size());
        List<Intent> mqtt = started(all, MqttService.class);
        assertEquals(1, mqtt.size());
        // With no hostname stored, the broker URL uses the default host with the ssl scheme and
        // port 8883.
        assertEquals("ssl://mqtt.broker.example:8883", mqtt.get(0).getStringExtra(MqttService.BROKER_URL));
        assertEquals("mqtt", mqtt.get(0).getStringExtra(MqttService.USERNAME));
        assertNull(mqtt.get(0).getStringExtra(MqttService.PASSWORD));

        // A user id without a token is not signed in.
        prefs.edit().putString("dorlevo.user.id", "u1").commit();
        app.onCreate();
        // The list still holds the first MQTT start. This new start adds another MQTT start, but a
        // user id alone still brings no DorleVoService start.
        assertEquals(0, started(all, DorleVoService.class).size());
        assertEquals(0, rules().size());
    }

    @Test
    public void signedInStartMigratesOnceAndRunsTheService() {
        prefs.edit().putString("dorlevo.user.id", "u1").putString("dorlevo.user.token", "t1")
                .putString("dorlevo.mqtt.hostname", "broker.test").putString("dorlevo.version", "old").commit();
        app.onCreate();
        // A second start with the same preferences. Ending with two rules, not four, shows that it
        // adds nothing.
        app.onCreate();

        assertEquals("1.0 (1)", prefs.getString("dorlevo.version", null));
        List<Rule> rules = rules();
        assertEquals(2, rules.size());
        RuleModel model = new RuleModel(DorleVoApplication.getApplicationComponent().database());
        for (String type : new String[] {"outgoing_sms", "auto_respond_sms"}) {
            Rule rule = model.getRuleByType(type);
            assertTrue(type, rule.enabled);
            assertEquals("u1", rule.userId);
        }
        List<Intent> all = new ArrayList<>();
        // Index 0 is the start made before these preferences existed, with the default host.
        // Indexes 1 and 2 are the two explicit starts, and both use the stored host "broker.test".
        assertEquals("ssl://broker.test:8883", started(all, MqttService.class).get(2).getStringExtra(MqttService.BROKER_URL));
        // Each signed-in start asks for DorleVoService once, so two starts give two intents.
        assertEquals(2, started(all, DorleVoService.class).size());
    }
}
