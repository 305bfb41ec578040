/*
 * Checks the history screen and the HistoryData store behind it under Robolectric. Each test puts
 * codes into the store with addBarcodeResult, where true files a code as scanned and false as
 * created. It then opens the activity on the history tab and reads the bound rows of the
 * RecyclerView. A row is read as three strings (icon resource id, title, type) so one helper can
 * compare all of them. The last test works on the store alone, with no activity.
 */
package com.cyderix.qrbarcodescannerpro;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyderix.qrbarcodescannerpro.Class.BarcodeResult;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    /**
     * Fetched in setUp after the reset, so each test writes into it before building any activity.
     */
    private HistoryData history;

    @Before
    public void setUp() {
        TestApp.reset();
        history = HistoryData.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Every code is a QR_CODE with time 1, so rows differ only by their text and the last test can
     * compare the stored time exactly.
     */
    private static BarcodeResult code(String text) {
        return new BarcodeResult(text, BarcodeFormat.QR_CODE, 1L);
    }

    private static String[] row(RecyclerView list, int position) {
        // Scrolling and then idling the main looper lets the RecyclerView lay out and bind the
        // holder; without it findViewHolderForAdapterPosition can return null for a row not yet
        // bound.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        ImageView icon = holder.itemView.findViewById(R.id.history_icon_type_image_view);
        // The icon is compared by the drawable resource id it was created from, turned into a
        // string so it fits in the same array as the two texts.
        return new String[]{
                String.valueOf(shadowOf(icon.getDrawable()).getCreatedFromResId()),
                ((TextView) holder.itemView.findViewById(R.id.history_title_barcode_text_view)).getText().toString(),
                ((TextView) holder.itemView.findViewById(R.id.history_type_barcode_text_view)).getText().toString()};
    }

    /**
     * Each field is read through its own call to row, so every assertion scrolls to the position
     * again before reading.
     */
    private static void assertRow(RecyclerView list, int position, int icon, String title, String type) {
        assertEquals(String.valueOf(icon), row(list, position)[0]);
        assertEquals(title, row(list, position)[1]);
        assertEquals(type, row(list, position)[2]);
    }

    private static MainActivity openHistory() {
        // setup() takes the activity through create, start and resume; selecting the history item
        // then only queues the fragment change, which the idle below runs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.item_history);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    @Test
    public void tabsListScannedThenCreatedCodesAndATapOpensTheDetail() {
        // Five scanned codes and one created one; the list is expected in insertion order, so
        // position 0 is the first code added.
        history.addBarcodeResult(code("WIFI:T:WPA;S:home;P:secret;;"), true);
        history.addBarcodeResult(code("smsto:5551234:hello"), true);
        history.addBarcodeResult(code("MATMSG:TO:someone@example.com;SUB:Hi;BODY:Body;;"), true);
        history.addBarcodeResult(code("MECARD:N:Doe,John;TEL:5551111;;"), true);
        history.addBarcodeResult(code("a text longer than twelve"), true);
        history.addBarcodeResult(code("created"), false);

        MainActivity activity = openHistory();
        RecyclerView list = activity.findViewById(R.id.history_list_recycler);
        // Only the five scanned codes count here; the created code belongs to the second tab.
        assertEquals(5, list.getAdapter().getItemCount());
        assertRow(list, 0, R.drawable.wifi, "home", "Wi-Fi");
        assertRow(list, 1, R.drawable.sms, "5551234", "SMS");
        assertRow(list, 2, R.drawable.email, "someone@example.com", "Email");
        assertRow(list, 3, R.drawable.vcard, "John Doe", "Contact");
        // Titles are cut to 12 characters plus "...": "a text longer than twelve" keeps "a text
        // longe" (a, space, t, e, x, t, space, l, o, n, g, e).
        assertRow(list, 4, R.drawable.ic_text, "a text longe...", "Text");

        // Clicks the SMS row at position 1; the started intent must carry that same BarcodeResult
        // under "EXTRA_DETAIL".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("smsto:5551234:hello", ((BarcodeResult) detail.getSerializableExtra("EXTRA_DETAIL")).getText());

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The list is looked up again after the tab switch, so the assertions read the
        // RecyclerView that carries that id once the second tab is shown.
        list = activity.findViewById(R.id.history_list_recycler);
        assertEquals(1, list.getAdapter().getItemCount());
        assertRow(list, 0, R.drawable.ic_text, "created", "Text");
    }

    @Test
    public void contactWithoutANameAndMailWithoutARecipientListWithAnEmptyTitle() {
        // A vCard with a phone number but no name, and a mailto with only a subject; both are
        // expected to keep their icon and type with an empty title.
        history.addBarcodeResult(code("BEGIN:VCARD\nTEL:5551111\nEND:VCARD"), true);
        history.addBarcodeResult(code("mailto:?subject=Hi"), true);

        RecyclerView list = openHistory().findViewById(R.id.history_list_recycler);
        assertRow(list, 0, R.drawable.vcard, "", "Contact");
        assertRow(list, 1, R.drawable.email, "", "Email");
    }

    @Test
    public void historyKeepsBothTablesApartAndFindsById() {
        BarcodeResult scanned = code("scanned");
        BarcodeResult created = code("created");
        history.addBarcodeResult(scanned, true);
        history.addBarcodeResult(created, false);

        assertEquals(1, history.getListScanned().size());
        assertEquals(1, history.getListCreated().size());
        // getBarcodeResult searches only the table picked by its flag: the created code's id gives
        // null in the scanned table, and a fresh random UUID gives null in either.
        BarcodeResult found = history.getBarcodeResult(scanned.getId(), true);
        assertEquals("scanned", found.getText());
        assertEquals(BarcodeFormat.QR_CODE, found.getFormat());
        assertEquals(1L, found.getTime());
        assertNull(history.getBarcodeResult(created.getId(), true));
        assertEquals("created", history.getBarcodeResult(created.getId(), false).getText());
        assertNull(history.getBarcodeResult(UUID.randomUUID(), false));
    }
}
