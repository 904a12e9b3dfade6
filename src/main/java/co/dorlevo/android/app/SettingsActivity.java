package co.dorlevo.android.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import co.dorlevo.android.R;

/**
 * Edits the default preferences that DorleVoService, LocationHandler and the MQTT start read
 * (res/xml/preferences.xml). Those readers listen for changes, so an edit acts at once.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
