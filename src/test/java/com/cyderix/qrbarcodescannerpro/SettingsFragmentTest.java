/*
 * Checks the settings tab against the stored settings. openSettings builds MainActivity and
 * switches to that tab. readSettingsTable opens the database through BarcodeScannerProBaseHelper
 * and reads the "settingsapp" table, which must hold exactly one row, into an AppSetting. The
 * tests compare what the switches and dialogs show with that row. They also check that a chosen
 * search engine is the one SearchEngineManager.Search uses.
 */
package com.cyderix.qrbarcodescannerpro;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.cyderix.qrbarcodescannerpro.Class.AppSetting;
import com.cyderix.qrbarcodescannerpro.database.BarcodeScannerProBaseHelper;
import com.cyderix.qrbarcodescannerpro.database.BarcodeScannerProCursorWrapper;
import com.cyderix.qrbarcodescannerpro.enums.SearchEngineType;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        TestApp.reset();
    }

    private void openSettings() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.item_settings);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens its own helper rather than going through AppSettingsData, so it sees only what was
     * written to the database.
     */
    private static AppSetting readSettingsTable() {
        SQLiteDatabase database = new BarcodeScannerProBaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        BarcodeScannerProCursorWrapper cursor = new BarcodeScannerProCursorWrapper(database.query("settingsapp", null, null, null, null, null, null));
        try {
            // A second row or none fails here, before any value is read.
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getAppSetting();
        } finally {
            // Closed in finally so a failed assertion does not leave the cursor open.
            cursor.close();
        }
    }

    @Test
    public void switchesShowTheKeptValuesAndKeepAFlip() {
        // Written before the activity exists, so the switch must show the kept false; auto-copy is
        // left alone and is expected to start on.
        AppSettingsData.getInstance(RuntimeEnvironment.getApplication()).setIsEnableBeep(false);
        openSettings();
        SwitchCompat beep = activity.findViewById(R.id.beep_switch_compat);
        SwitchCompat autoCopy = activity.findViewById(R.id.auto_copy_switch_compat);
        assertFalse(beep.isChecked());
        assertTrue(autoCopy.isChecked());

        beep.performClick();
        autoCopy.performClick();
        // Read right after the clicks, so each flip must be written at once rather than on leaving
        // the screen.
        AppSetting kept = readSettingsTable();
        assertTrue(kept.getIsEnableBeep());
        assertFalse(kept.getIsEnableAutoCopy());
    }

    @Test
    public void searchEngineDialogKeepsThePickAndSearchUsesIt() {
        openSettings();
        TextView engineRow = activity.findViewById(R.id.search_engine_text_view);
        assertEquals("Google", engineRow.getText().toString());
        engineRow.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog is found through its fragment's tag; the idle above lets the fragment show
        // first.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DIALOG_SEARCH_ENGINE")).getDialog();
        RadioGroup options = dialog.findViewById(R.id.dialog_radio_group_options);
        // One radio button per SearchEngineType, in ordinal order, labelled by the constant's
        // name, with only the first (Google) checked.
        assertEquals(SearchEngineType.values().length, options.getChildCount());
        for (int i = 0; i < options.getChildCount(); i++) {
            RadioButton option = (RadioButton) options.getChildAt(i);
            assertEquals(SearchEngineType.values()[i].name(), option.getText().toString());
            assertEquals(i == 0, option.isChecked());
        }

        options.getChildAt(SearchEngineType.DuckDuckGo.ordinal()).performClick();
        // Idled for 300 ms after the click; by then the dialog must be closed, the row updated and
        // the table holding DuckDuckGo.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(dialog.isShowing());
        assertEquals("DuckDuckGo", engineRow.getText().toString());
        assertEquals(SearchEngineType.DuckDuckGo, readSettingsTable().getSearchEngine());

        // Earlier intents are dropped so the next one read is the search.
        shadowOf(activity).clearNextStartedActivities();
        SearchEngineManager.Search(activity, "a b&c");
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The query is form-encoded: the space becomes "+" and "&" becomes "%26", so "a b&c" gives
        // q=a+b%26c.
        assertEquals("https://duckduckgo.com/?q=a+b%26c", search.getDataString());
    }

    @Test
    public void versionRowShowsTheManifestVersionName() {
        openSettings();
        TextView version = activity.findViewById(R.id.version_text_view);
        // The expected text fixes both the "Version " prefix and the " (PRO)" suffix around the
        // version name.
        assertEquals("Version 1.0 (PRO)", version.getText().toString());
    }
}
