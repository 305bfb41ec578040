/*
 * Builds DetailActivity from BarcodeResults made of raw strings and checks the fields each type
 * shows, the intents the main action and the action grid start, and what reaches the clipboard.
 * open rebuilds the activity for every code and idles the main looper, so each later call replaces
 * the activity field that text, pressMainAction and the grid lookups read. pressMainAction takes
 * the intent from the activity shadow, which records starts rather than running them.
 * TestApp.reset runs before every test, and the early clipboard checks rely on auto-copy being on
 * after it until a test turns it off through AppSettingsData.
 */
package com.cyderix.qrbarcodescannerpro;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyderix.qrbarcodescannerpro.Class.BarcodeResult;
import com.cyderix.qrbarcodescannerpro.enums.ActionType;
import com.cyderix.qrbarcodescannerpro.enums.SearchEngineType;
import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailFragmentTest {
    /**
     * A WPA network named home with password secret, marked hidden.
     */
    private static final String WIFI = "WIFI:T:WPA;S:home;P:secret;H:true;;";
    /**
     * Four phone lines (lower-case home, upper-case WORK, untyped, and a fourth) and two emails
     * (Cell, MOBILE) probe the three-slot contact mapping; URL and NICKNAME have no insert extra
     * of their own.
     */
    private static final String VCARD = "BEGIN:VCARD\nVERSION:3.0\nFN:John Doe\nTEL;TYPE=home:111\nTEL;TYPE=WORK:222\n"
            + "TEL:333\nTEL;TYPE=work:444\nEMAIL;TYPE=Cell:j@doe.com\nEMAIL;TYPE=MOBILE:m@doe.com\nURL:http://doe.com\n"
            + "NICKNAME:JD\nEND:VCARD";
    private DetailActivity activity;

    @Before
    public void setUp() {
        TestApp.reset();
    }

    private DetailActivity open(String text) {
        BarcodeResult result = new BarcodeResult(text, BarcodeFormat.QR_CODE, 1L);
        activity = Robolectric.buildActivity(DetailActivity.class,
                DetailActivity.newIntent(RuntimeEnvironment.getApplication(), result)).setup().get();
        // Idling runs work posted during setup before views and clipboard are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent pressMainAction() {
        activity.findViewById(R.id.main_result_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Null when nothing has been copied yet.
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    @Test
    public void eachTypeShowsItsPanelAndAutoCopyFollowsTheSetting() {
        open(WIFI);
        assertEquals("home", text(R.id.network_name_text_view));
        assertEquals("secret", text(R.id.password_text_view));
        assertEquals("WPA", text(R.id.encryption_textview));
        // The hidden flag true is shown as Yes.
        assertEquals("Yes", text(R.id.is_hidden_text_view));
        // With auto-copy on, the raw code text reaches the clipboard.
        assertEquals(WIFI, clipboardText());

        open("smsto:5551234:hello there");
        assertEquals("5551234", text(R.id.sms_phone_number_text_view));
        assertEquals("hello there", text(R.id.sms_message_text_view));

        open("MATMSG:TO:someone@example.com;SUB:Hi;BODY:Some text;;");
        assertEquals("someone@example.com", text(R.id.email_text_view));
        assertEquals("Hi", text(R.id.title_email_text_view));
        assertEquals("Some text", text(R.id.message_email_text_view));
        // With a subject the main action is shown; the next code, without a SUB field, leaves it
        // INVISIBLE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_result_action_button).getVisibility());
        open("MATMSG:TO:someone@example.com;BODY:Some text;;");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.main_result_action_button).getVisibility());

        AppSettingsData.getInstance(activity).setIsAutoCopy(false);
        // URL, vCard and plain text all show the raw code in the same text field.
        for (String code : new String[]{"https://example.com", VCARD, "plain words"}) {
            open(code);
            assertEquals(code, text(R.id.text_creation_edit_text));
        }
        // The clipboard still holds the last email, so none of the three codes opened after
        // auto-copy was turned off were copied.
        assertEquals("MATMSG:TO:someone@example.com;BODY:Some text;;", clipboardText());
    }

    @Test
    public void connectAddsAndEnablesTheNetworkThenOpensWifiSettings() {
        // Running AsyncTasks inline makes the Wi-Fi task finish inside the click, before the
        // assertions below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off so the task has to switch it on.
        wifiManager.setWifiEnabled(false);
        open(WIFI);
        // After adding the network the main action opens the system Wi-Fi settings.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, pressMainAction().getAction());

        assertTrue(wifiManager.isWifiEnabled());
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        assertEquals(1, networks.size());
        WifiConfiguration network = networks.get(0);
        assertEquals("\"home\"", network.SSID);
        // secret is not 64 hex digits, so it is stored as a quoted passphrase.
        assertEquals("\"secret\"", network.preSharedKey);
        assertTrue(network.hiddenSSID);
        assertTrue(network.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        // The network enabled last is the one just stored.
        assertEquals(network.networkId, (int) shadowOf(wifiManager).getLastEnabledNetwork().first);
    }

    @Test
    public void mainActionsSendTheirIntents() {
        open("HTTP://example.com/page");
        Intent url = pressMainAction();
        assertEquals(Intent.ACTION_VIEW, url.getAction());
        // The upper-case scheme HTTP is lower-cased in the opened URI.
        assertEquals("http://example.com/page", url.getDataString());

        open("MATMSG:TO:someone@example.com;SUB:Hi;BODY:Some text;;");
        Intent email = pressMainAction();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"someone@example.com"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Some text", email.getStringExtra(Intent.EXTRA_TEXT));

        open("smsto:5551234:hello there");
        Intent sms = pressMainAction();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Only the number goes into the smsto URI; the message travels in the sms_body extra.
        assertEquals("smsto:5551234", sms.getDataString());
        assertEquals("hello there", sms.getStringExtra("sms_body"));

        AppSettingsData.getInstance(activity).setIsAutoCopy(false);
        open("plain words");
        activity.findViewById(R.id.main_result_action_button).performClick();
        // With auto-copy off, pressing the main action for plain text copies it and relabels the
        // button.
        assertEquals("plain words", clipboardText());
        assertEquals("Copied!", text(R.id.main_result_action_button));
    }

    @Test
    public void addContactMapsNamePhonesEmailsTypesAndRows() {
        open(VCARD);
        Intent contact = pressMainAction();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, contact.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_ITEM_TYPE, contact.getType());
        assertEquals("John Doe", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));

        // Lower and upper case prefixes map; a missing type, an unknown one and a fourth number add none.
        assertEquals("111", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // Lower-case home maps to TYPE_HOME, and upper-case WORK on the next number to TYPE_WORK.
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_HOME, contact.getIntExtra(ContactsContract.Intents.Insert.PHONE_TYPE, -1));
        assertEquals("222", contact.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_WORK, contact.getIntExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, -1));
        assertEquals("333", contact.getStringExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE));
        assertFalse(contact.hasExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE));
        assertFalse(contact.getExtras().toString().contains("444"));
        assertEquals("j@doe.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertFalse(contact.hasExtra(ContactsContract.Intents.Insert.EMAIL_TYPE));
        assertEquals("m@doe.com", contact.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL));
        assertEquals(ContactsContract.CommonDataKinds.Email.TYPE_MOBILE, contact.getIntExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, -1));

        // Fields without an insert extra are passed as ContentValues rows: the website first, then
        // the nickname.
        ArrayList<ContentValues> rows = contact.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        assertEquals(2, rows.size());
        assertEquals("http://doe.com", rows.get(0).getAsString(ContactsContract.CommonDataKinds.Website.URL));
        assertEquals("JD", rows.get(1).getAsString(ContactsContract.CommonDataKinds.Nickname.NAME));
    }

    @Test
    public void actionGridCopiesSearchesWithTheChosenEngineAndShares() {
        // Settings are written through the application context; the singleton is shared with the
        // activity opened next.
        AppSettingsData.getInstance(RuntimeEnvironment.getApplication()).setIsAutoCopy(false);
        AppSettingsData.getInstance(RuntimeEnvironment.getApplication()).setSearchEngine(SearchEngineType.Bing);
        open("https://example.com");
        RecyclerView grid = activity.findViewById(R.id.action_list_recycler_view);
        assertEquals(3, grid.getChildCount());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            labels.add(((TextView) grid.getChildAt(i).findViewById(R.id.text_action_recycler)).getText().toString());
        }
        assertEquals(Arrays.asList("Copy", "Search", "Share"), labels);

        grid.getChildAt(0).performClick();
        assertEquals("https://example.com", clipboardText());

        grid.getChildAt(1).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        // The code is URL-encoded into the Bing query chosen in settings, with ':' as %3A and '/'
        // as %2F.
        assertEquals("https://www.bing.com/search?q=https%3A%2F%2Fexample.com", search.getDataString());

        // The share click is made on a freshly opened activity, whose grid is looked up again.
        open("https://example.com");
        grid = activity.findViewById(R.id.action_list_recycler_view);
        grid.getChildAt(2).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://example.com", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void typeLabelsAndActionListsFollowTheParsedType() {
        // Each row holds a code, its expected label resource and its expected actions; only the
        // Wi-Fi and URL codes get Copy.
        Object[][] cases = {
                {WIFI, R.string.wifi, Arrays.asList(ActionType.COPY, ActionType.SEARCH, ActionType.SHARE)},
                {"https://example.com", R.string.url, Arrays.asList(ActionType.COPY, ActionType.SEARCH, ActionType.SHARE)},
                {"tel:5551234", R.string.tel, Arrays.asList(ActionType.SEARCH, ActionType.SHARE)},
                {"geo:48.85,2.35", R.string.geo, Arrays.asList(ActionType.SEARCH, ActionType.SHARE)},
                {"plain words", R.string.text, Arrays.asList(ActionType.SEARCH, ActionType.SHARE)},
        };
        for (Object[] c : cases) {
            BarcodeResult result = new BarcodeResult((String) c[0], BarcodeFormat.QR_CODE, 1L);
            // The code is the assertion message, so a failure names the row.
            assertEquals((String) c[0], c[1], result.getTypeToStringNameRes());
            assertEquals((String) c[0], c[2], result.getActionList());
        }
        // A 17-character CODE_39 value is labelled with R.string.vin and offers no actions, and an
        // EAN_13 value gets R.string.product.
        BarcodeResult vin = new BarcodeResult("1M8GDM9AXKP042788", BarcodeFormat.CODE_39, 1L);
        assertEquals(R.string.vin, vin.getTypeToStringNameRes());
        assertEquals(Collections.emptyList(), vin.getActionList());
        BarcodeResult product = new BarcodeResult("5901234123457", BarcodeFormat.EAN_13, 1L);
        assertEquals(R.string.product, product.getTypeToStringNameRes());
    }
}
