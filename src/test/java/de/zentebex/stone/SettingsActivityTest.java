/*
 * Opens SettingsActivity and checks the defaults and input type of its three preferences. It then
 * shows that a changed slideshow timer reaches detailGallery, which is built afterwards with
 * one-item lists given as both the image and the name extras.
 */
package de.zentebex.stone;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.SwitchPreference;
import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void settingsHoldTheThreeKeysAndTheReadersGetTheirValues() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ListPreference startScreen = (ListPreference) settings.findPreference("sp_startScreen");
        EditTextPreference diaTimer = (EditTextPreference) settings.findPreference("et_diaTimer");
        SwitchPreference fullSearch = (SwitchPreference) settings.findPreference("sw_enableFullsearch");
        assertEquals("Default", startScreen.getValue());
        // sp_startScreen offers exactly these four values, in this order.
        assertEquals(Arrays.asList("Default", "Bibliothek", "Neu", "Gallery"), Arrays.asList(startScreen.getEntryValues()));
        assertEquals("5", diaTimer.getText());
        // The timer is entered as a number of seconds.
        assertEquals(InputType.TYPE_CLASS_NUMBER, diaTimer.getEditText().getInputType());
        assertFalse(fullSearch.isChecked());

        diaTimer.setText("3");
        ArrayList<String> one = new ArrayList<>(Arrays.asList("x"));
        Intent intent = new Intent().putStringArrayListExtra("imageList", one).putStringArrayListExtra("nameList", one);
        // Setting "3" through the preference gives a diaTimer of 3000: the seconds times 1000, in
        // milliseconds.
        assertEquals(3000, Robolectric.buildActivity(detailGallery.class, intent).setup().get().diaTimer);
    }
}
