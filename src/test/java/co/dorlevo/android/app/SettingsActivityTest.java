/*
 * Tests SettingsActivity against a signed-in service. The first test checks preference types and
 * default texts, checks that the manual driving switch depends on detection, and checks that
 * turning driving on reaches the sensors database. The second test types values into number
 * dialogs and reads back what was stored. Both tests act through tap, which clicks a row of the
 * list as a user would, and enter, which also fills in and confirms that row's dialog.
 */
package co.dorlevo.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import co.dorlevo.android.TestServers;
import co.dorlevo.android.database.SensorsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** SettingsActivity edits the settings that the running service acts on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Taps a row of the settings list, as the user does. */
    private static void tap(SettingsActivity activity, String key) {
        // The adapter's items are the Preference objects themselves, so the row is found by
        // identity and its index is then used for performItemClick.
        Preference preference = activity.findPreference(key);
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
                // Idles the main looper so the click's listeners and any dialog have been
                // processed before tap returns.
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Fails when the key has no row in the visible list.
        throw new AssertionError("no row for " + key);
    }

    @Test
    public void settingsShowWhatTheCodeReadsAndDriveTheService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestServers.signedInService(app);
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        for (String key : new String[] {"dorlevo.driving.detection", "dorlevo.driving.on", "dorlevo.driving.simulator", "dorlevo.sensors.gps"}) {
            assertTrue(key, activity.findPreference(key) instanceof CheckBoxPreference);
        }
        // Pairs of key and expected default text; getText returns a string, so the numbers are
        // compared as strings.
        String[][] texts = {{"dorlevo.sensors.collection_frequency", "1"}, {"dorlevo.calendar.pollPeriod", "5"},
                {"dorlevo.sensors.gps.time_interval", "1000"}, {"dorlevo.sensors.gps.distance_interval", "1"},
                {"dorlevo.mqtt.hostname", "localhost"}, {"dorlevo.mqtt.username", "mqtt"}};
        for (String[] text : texts) {
            assertEquals(text[0], text[1], ((EditTextPreference) activity.findPreference(text[0])).getText());
        }

        // The manual driving switch works only with detection off.
        CheckBoxPreference driving = (CheckBoxPreference) activity.findPreference("dorlevo.driving.on");
        // The switch starts disabled, meaning detection is on; one tap on detection turns it off
        // and enables manual driving.
        assertFalse(driving.isEnabled());
        tap(activity, "dorlevo.driving.detection");
        assertTrue(driving.isEnabled());
        tap(activity, "dorlevo.driving.on");
        // The tap is saved to the default shared preferences under the same key.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("dorlevo.driving.on", false));
        SensorsDatabase sensors = new SensorsDatabase(DorleVoApplication.getApplicationComponent().manager());
        // The service acts on the preference by recording a "driving" state, which is read back
        // from the sensors database.
        assertEquals("driving", sensors.getState("driving").get("state"));
    }

    /** Types a value into a number row's dialog and presses OK; returns what is stored. */
    private static String enter(SettingsActivity activity, String key, String value) {
        // Tapping a text row opens its edit dialog, which the next lines fill in and confirm.
        tap(activity, key);
        EditTextPreference preference = (EditTextPreference) activity.findPreference(key);
        preference.getEditText().setText(value);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Returns the stored string, or null if nothing was ever stored for the key.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString(key, null);
    }

    @Test
    public void aNumberItsReaderCannotParseIsRefused() throws Exception {
        TestServers.signedInService(RuntimeEnvironment.getApplication());
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);

        // An empty entry is refused and the default 1 stays; 30 parses and is kept.
        assertEquals("1", enter(activity, "dorlevo.sensors.collection_frequency", ""));
        assertEquals("30", enter(activity, "dorlevo.sensors.collection_frequency", "30"));
        // A lone dot does not parse as a number, so the distance keeps its default of 1.
        assertEquals("1", enter(activity, "dorlevo.sensors.gps.distance_interval", "."));
        // An empty poll period is refused in the same way, leaving 5.
        assertEquals("5", enter(activity, "dorlevo.calendar.pollPeriod", ""));
    }
}
