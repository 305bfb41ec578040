/*
 * Checks the language picker on the settings tab by choosing a dialog entry by index and comparing
 * four texts: the bottom-bar item 3 title, the settings header, the beep switch label and the
 * language row. Index 0 is expected to give English, 1 Vietnamese and 2 Simplified Chinese.
 * Building a new activity after a choice checks that the choice is kept.
 */
package com.cyderix.qrbarcodescannerpro;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    /**
     * Replaced by every startOnSettings call, so chooseLanguage always works on the most recently
     * built activity.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestApp.reset();
    }

    private MainActivity startOnSettings() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) controller.get().findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.item_settings);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private MainActivity chooseLanguage(int which) {
        controller.get().findViewById(R.id.language_option_text_view).performClick();
        // The cast needs the picker to be a framework android.app.AlertDialog; clickOnItem then
        // selects list entry which.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(which);
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is read from the controller again after idling rather than held from before
        // the choice.
        return controller.get();
    }

    private static void assertTexts(MainActivity activity, String settings, String beep, String language) {
        Menu menu = ((BottomNavigationView) activity.findViewById(R.id.nav_bottom)).getMenu();
        // Item 3 is the fourth bottom-bar entry, the settings tab.
        assertEquals(settings, menu.getItem(3).getTitle().toString());
        assertEquals(settings, ((TextView) activity.findViewById(R.id.title_text_view_menu)).getText().toString());
        assertEquals(beep, ((SwitchCompat) activity.findViewById(R.id.beep_switch_compat)).getText().toString());
        assertEquals(language, ((TextView) activity.findViewById(R.id.language_option_text_view)).getText().toString());
    }

    @Test
    public void chosenLanguageChangesTheTextsAndStaysAfterARestart() {
        startOnSettings();
        assertTexts(chooseLanguage(1), "Cài đặt", "Âm báo", "Tiếng việt");
        // A second, new activity must show the same texts, so the choice outlives the activity
        // that made it.
        assertTexts(startOnSettings(), "Cài đặt", "Âm báo", "Tiếng việt");

        // The language row for Chinese is expected to read in English, "Simplified Chinese", while
        // the other texts switch to Chinese.
        assertTexts(chooseLanguage(2), "设置", "提示音", "Simplified Chinese");
        assertTexts(chooseLanguage(0), "Settings", "Beep", "English");
    }
}
