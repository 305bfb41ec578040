/*
 * Each test resets app state, starts MainActivity on the create tab, clicks a choice and builds
 * CreateQRActivity from the intent that click fired. After the form is filled, acceptAndDecode
 * presses accept and decodes the generated QR bitmap with QRCodeImageAnalyzer, so each assertion
 * checks the exact payload that was encoded.
 */
package com.cyderix.qrbarcodescannerpro;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateQRActivityTest {
    private MainActivity mainActivity;

    @Before
    public void setUp() {
        // The reset runs before the activity is built, and the created and scanned counts asserted
        // later depend on it.
        TestApp.reset();
        mainActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) mainActivity.findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.item_create);
        // Idling lets the tab switch commit the create fragment before its buttons are found by
        // ID.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CreateQRActivity choose(int choiceId) {
        mainActivity.findViewById(choiceId).performClick();
        // The shadow only records the intent, so the activity is built from it by hand.
        Intent intent = shadowOf(mainActivity).getNextStartedActivity();
        return Robolectric.buildActivity(CreateQRActivity.class, intent).setup().get();
    }

    private static void type(CreateQRActivity activity, int fieldId, String text) {
        ((EditText) activity.findViewById(fieldId)).setText(text);
    }

    private static String acceptAndDecode(CreateQRActivity activity) throws Exception {
        View accept = activity.findViewById(R.id.accept_button);
        accept.performClick();
        // Accept hides itself once the code is made.
        assertEquals(View.GONE, accept.getVisibility());
        ImageView result = activity.findViewById(R.id.result_qr_creation_image_view);
        // Reading the drawable back as a bitmap tests what is actually drawn, not only the string
        // handed to the encoder.
        return QRCodeImageAnalyzer.getResultFromImageBitmap(((BitmapDrawable) result.getDrawable()).getBitmap()).getText();
    }

    @Test
    public void eachFormEncodesItsPayloadAndSavesItAsCreated() throws Exception {
        CreateQRActivity wifi = choose(R.id.create_wifi_button);
        type(wifi, R.id.ssid_creation_edit_text, "home");
        type(wifi, R.id.pw_creation_edit_text, "secret");
        // The form writes type WPA2 and an empty hidden flag.
        assertEquals("WIFI:T:WPA2;S:home;P:secret;H:;;", acceptAndDecode(wifi));

        CreateQRActivity sms = choose(R.id.create_sms_button);
        type(sms, R.id.phone_number_creation_edit_text, "5551234");
        type(sms, R.id.message_creation_edit_text, "hello");
        assertEquals("smsto:5551234:hello", acceptAndDecode(sms));

        CreateQRActivity email = choose(R.id.create_email_button);
        type(email, R.id.email_sendto_creation_edit_text, "someone@example.com");
        type(email, R.id.subject_email_creation_edit_text, "Hi");
        type(email, R.id.message_creation_edit_text, "Body");
        assertEquals("MATMSG:TO:someone@example.com;SUB:Hi;BODY:Body;;", acceptAndDecode(email));

        CreateQRActivity text = choose(R.id.create_text_button);
        type(text, R.id.text_creation_edit_text, "Xin chào thế giới");
        assertEquals("Xin chào thế giới", acceptAndDecode(text));

        HistoryData history = HistoryData.getInstance(mainActivity);
        // Four forms give four created entries in order; the text one, made last, sits at index 3.
        assertEquals(4, history.getListCreated().size());
        assertEquals("Xin chào thế giới", history.getListCreated().get(3).getText());
        // Creating codes adds nothing to the scanned list.
        assertEquals(0, history.getListScanned().size());

        // The header's back button finishes the activity.
        text.findViewById(R.id.back_button_constraint).performClick();
        assertTrue(text.isFinishing());
    }

    @Test
    public void wifiNameAndPasswordKeepTheirSeparatorCharacters() throws Exception {
        CreateQRActivity wifi = choose(R.id.create_wifi_button);
        type(wifi, R.id.ssid_creation_edit_text, "Cafe;Guest");
        type(wifi, R.id.pw_creation_edit_text, "pass:word;1");
        // ZXing's Wi-Fi parser must give back the semicolons and colons unchanged, so the encoder
        // has to escape them in a form the parser undoes.
        WifiParsedResult parsed = (WifiParsedResult) ResultParser.parseResult(
                new Result(acceptAndDecode(wifi), null, null, BarcodeFormat.QR_CODE));
        assertEquals("Cafe;Guest", parsed.getSsid());
        assertEquals("pass:word;1", parsed.getPassword());
    }
}
