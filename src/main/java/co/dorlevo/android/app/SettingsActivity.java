package co.dorlevo.android.app;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import co.dorlevo.android.R;

/**
 * Edits the default preferences that DorleVoService, LocationHandler and the MQTT start read
 * (res/xml/preferences.xml). Those readers listen for changes, so an edit acts at once.
 */
public class SettingsActivity extends PreferenceActivity {

    /**
     * Refuses a number that its reader (DorleVoService, LocationHandler) could not parse, such as
     * an emptied field, so the stored value stays.
     */
    private final Preference.OnPreferenceChangeListener numberCheck = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String value = (String) newValue;
            try {
                if ("dorlevo.sensors.collection_frequency".equals(preference.getKey())) {
                    Integer.parseInt(value);
                } else if ("dorlevo.sensors.gps.distance_interval".equals(preference.getKey())) {
                    Float.parseFloat(value);
                } else {
                    Long.parseLong(value);
                }
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        for (String key : new String[] {"dorlevo.sensors.collection_frequency", "dorlevo.calendar.pollPeriod",
                "dorlevo.sensors.gps.time_interval", "dorlevo.sensors.gps.distance_interval"}) {
            findPreference(key).setOnPreferenceChangeListener(numberCheck);
        }
    }
}
