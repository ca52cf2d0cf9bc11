package de.zentebex.stone;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Writes the settings that the other screens read from the default SharedPreferences:
 * "sp_startScreen", "et_diaTimer" and "sw_enableFullsearch".
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
