/*
 * Builds a QR code from a form that depends on the type passed in the launching intent. At startup
 * a Wi-Fi, SMS, email or plain-text form is inflated into the frame layout. The accept button in
 * the top menu then reads those fields into one payload string. ZXing encodes that payload into a
 * black-and-white bitmap, which replaces the form on screen, and the payload is saved to the
 * created-codes history through HistoryData. setupMainCreateType must run before accept is
 * pressed, because it assigns the edit-text fields that the accept handler reads for the chosen
 * type.
 */
package com.cyderix.qrbarcodescannerpro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.common.BitMatrix;
import com.cyderix.qrbarcodescannerpro.Class.BarcodeResult;

import java.util.EnumMap;
import java.util.Map;

public class CreateQRActivity extends LocalizationActivity {

    /**
     * Key for the ParsedResultType extra, written by newIntent and read back in onCreate.
     */
    private static final String EXTRA_type = "EXTRA_type";
    /**
     * Opaque ARGB colours: encodeAsBitmap paints each unset matrix module with this one and each
     * set module with BLACK.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    /**
     * Chooses both the form that is shown and the payload format. A null value, as when the extra
     * is missing, falls through to the plain-text branch in setupMainCreateType and in the accept
     * handler.
     */
    private ParsedResultType mType;
    private ImageView mTypeResultImageView;
    private TextView mTypeResultTextView;
    private FrameLayout mFrameLayoutCreate;
    /**
     * The view currently inside the frame layout: first the inflated form, then the result view
     * that replaces it on accept.
     */
    private View viewItem;
    private AppCompatImageView mResultImageView;

    private AppCompatEditText mSsidEditText;
    private AppCompatEditText mPasswordWifiEditText;
    private RadioGroup mSecurityModeGroup;

    private AppCompatEditText mPhoneNumberEditText;
    private AppCompatEditText mMessageEditText;

    private AppCompatEditText mEmailSendtoEditText;
    private AppCompatEditText mSubjectEmailEditText;
    private AppCompatEditText mMessagerEmailEditText;

    private AppCompatEditText mEditText;


    /**
     * The enum value travels as a Serializable extra, which every Java enum is.
     */
    public static Intent newIntent(Context context, ParsedResultType type){
        Intent intent = new Intent(context, CreateQRActivity.class);
        intent.putExtra(EXTRA_type, type);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_q_r);


        mType = (ParsedResultType) getIntent().getSerializableExtra(EXTRA_type);
        mFrameLayoutCreate = findViewById(R.id.create_main_frame_layout);

        mTypeResultImageView = findViewById(R.id.type_create_image_view);
        mTypeResultTextView = findViewById(R.id.type_create_text_view);

        View menuView = findViewById(R.id.menu_top_qr_creation);

        // Both calls use the views looked up above, so they must come after these lookups.
        setupMenu(menuView);
        setupMainCreateType();
    }
    private void setupMenu(View mView){


        ConstraintLayout mButtonBack = mView.findViewById(R.id.back_button_constraint);
        mButtonBack.setOnClickListener(v->{
            finish();
        });

        TextView mTitle = mView.findViewById(R.id.title_text_view_menu);
        mTitle.setText(R.string.create_q_r);

        ImageView mGiftMenu = mView.findViewById(R.id.gift_menu);
        // Stays hidden until a code has been created; the accept handler shows it again.
        mGiftMenu.setVisibility(View.GONE);

        Button mAccept = mView.findViewById(R.id.accept_button);
        mAccept.setOnClickListener(v->{
            String contents;
            if(mType == ParsedResultType.WIFI){
                String SsidActual = mSsidEditText.getText().toString();
                String SsidBody = "S:" + escapeField(SsidActual);

                String PwActual = mPasswordWifiEditText.getText().toString();
                String PwBody = "P:" + escapeField(PwActual);

                String mode;
                String TypeBody;
                // setupMainCreateType checks the group's child at index 1 before the form is
                // shown. A checked id that matches neither button here gives nopass, and so does
                // -1 when nothing is checked.
                if(mSecurityModeGroup.getCheckedRadioButtonId() == R.id.wpa_wpa2_mode_radiobtn){
                    mode = "WPA2";
                }else if(mSecurityModeGroup.getCheckedRadioButtonId() == R.id.wep_mode_radiobtn){
                    mode = "WEP";
                }else{
                    mode = "nopass";
                }
                TypeBody = "T:" + mode;

                // Example: SSID "Home", password "pw1" and WPA gives
                // "WIFI:T:WPA2;S:Home;P:pw1;H:;;"; a password "a;b" is written "a\;b".
                contents = "WIFI:" + TypeBody + ";" + SsidBody + ";" + PwBody + ";H:;;";

            }else if(mType == ParsedResultType.SMS){

                String PhoneActual = mPhoneNumberEditText.getText().toString();
                String PhoneBody = "smsto:" + PhoneActual;

                String MessageActual = mMessageEditText.getText().toString();
                // Both fields are joined without escaping, e.g. phone 123 and message hi give
                // smsto:123:hi.
                contents = PhoneBody + ":" + MessageActual;

            }else if(mType == ParsedResultType.EMAIL_ADDRESS){

                String SendtoActual = mEmailSendtoEditText.getText().toString();
                String ToBody = "TO:" + escapeField(SendtoActual);

                String SubjectActual = mSubjectEmailEditText.getText().toString();
                String SubjectBody = "SUB:" + escapeField(SubjectActual);

                String MessageActual = mMessagerEmailEditText.getText().toString();
                String MessageBody = "BODY:" + escapeField(MessageActual);

                contents = "MATMSG:" + ToBody + ";" + SubjectBody + ";" + MessageBody + ";;";

            }else{
                // Text, and any other type including a null type, encodes the typed text
                // unchanged.
                contents = mEditText.getText().toString();
            }
            // Swaps the form for the result layout. The edit-text fields keep pointing at the
            // removed form views, and the accept button is hidden below, so this handler runs once
            // per screen.
            mFrameLayoutCreate.removeView(viewItem);
            viewItem = LayoutInflater.from(this).inflate(R.layout.result_qr_creation, null, false);
            mFrameLayoutCreate.addView(viewItem);

            // Looked up only after addView, because the image view lives in the result layout that
            // was just inflated.
            mResultImageView = mFrameLayoutCreate.findViewById(R.id.result_qr_creation_image_view);

            Bitmap bitmap = null;
            BarcodeFormat format = BarcodeFormat.QR_CODE;
            // Requested size in pixels; the bitmap's real size comes from the matrix the writer
            // returns.
            int fWidth = 600;
            int fHeight = 600;
            try {
                bitmap = encodeAsBitmap(contents, format, fWidth, fHeight);
                mResultImageView.setImageBitmap(bitmap);
            } catch (WriterException e) {
                // On failure the error message itself is encoded and stored in history
                contents = getString(R.string.error_create);
                try {
                    bitmap = encodeAsBitmap(contents, format, fWidth, fHeight);
                } catch (WriterException writerException) {
                    writerException.printStackTrace();
                }
                // If the error text also fails to encode, bitmap is still null from the first
                // failed attempt, and the image view gets no bitmap.
                mResultImageView.setImageBitmap(bitmap);
            }

            // The timestamp is the creation time in epoch milliseconds, and false sends the row to
            // the created-codes table rather than the scan table.
            BarcodeResult barcodeResult = new BarcodeResult(contents, format, System.currentTimeMillis());
            HistoryData.getInstance(this).addBarcodeResult(barcodeResult,false);

            // After one creation the screen offers no second one: accept is hidden and the gift
            // icon is shown instead.
            mAccept.setVisibility(View.GONE);
            mGiftMenu.setVisibility(View.VISIBLE);



        });


    }


    /**
     * Returns null for null contents or a format MultiFormatWriter rejects. WriterException still
     * reaches the caller, and so do empty contents, as a WriterException.
     */
    private Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int ImageWidth, int ImageHeight)
            throws WriterException {
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        // A non-null encoding becomes the CHARACTER_SET hint. Otherwise hints stays null and the
        // writer falls back to its own default character set.
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contents, format, ImageWidth, ImageHeight, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format, or empty contents, which the QR writer rejects the same way
            if (contents.isEmpty()) {
                throw new WriterException(iae);
            }
            return null;
        }
        // Width and height are read back from the returned matrix, not taken from ImageWidth and
        // ImageHeight.
        int width = result.getWidth();
        int height = result.getHeight();
        // Row-major layout: module (x, y) goes to index y*width+x, so in a 600-wide matrix (3, 2)
        // lands at 2*600+3 = 1203.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals width, matching the row-major order in which pixels was filled.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Backslash-escapes the characters that end or split a field of a WIFI: or MATMSG: payload,
     * which scanners unescape, e.g. "a;b" gives "a\;b".
     */
    private static String escapeField(String field) {
        // The replacement \\$1 is a literal backslash followed by the matched character, so a:b
        // becomes a\:b and a\b becomes a\\b.
        return field.replaceAll("([\\\\;,\":])", "\\\\$1");
    }

    /**
     * Returns UTF-8 at the first char above 0xFF, and null when every char fits in Latin-1,
     * including empty contents. For example, café (é is 0xE9) gives null, while any CJK character
     * gives UTF-8.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
            // Any character beyond Latin-1 needs UTF-8
            for (int i = 0; i < contents.length(); i++) {
                if (contents.charAt(i) > 0xFF) {
                    return "UTF-8";
                }
            }
            return null;
    }


    /**
     * Sets the header icon and label for mType and inflates the matching form into the frame
     * layout. It stores the form's input views in the fields the accept handler reads; only the
     * chosen type's fields are assigned, and the rest stay null.
     */
    private void setupMainCreateType(){
        if (mType == ParsedResultType.WIFI){

            mTypeResultTextView.setText(R.string.wi_fi);
            mTypeResultImageView.setImageResource(R.drawable.wifi);

            viewItem = LayoutInflater.from(this).inflate(R.layout.wifi_qr_creation, null, false);
            mFrameLayoutCreate.addView(viewItem);

            mSsidEditText = viewItem.findViewById(R.id.ssid_creation_edit_text);
            mPasswordWifiEditText = viewItem.findViewById(R.id.pw_creation_edit_text);

            mSecurityModeGroup = viewItem.findViewById(R.id.security_mode_creation_radio_group);
            // Checking this button before the user sees the form sets the security mode that
            // accept reads if the user changes nothing.
            RadioButton wpaRadioButton = (RadioButton) mSecurityModeGroup.getChildAt(1);
            wpaRadioButton.setChecked(true);

        }else if (mType == ParsedResultType.SMS){

            mTypeResultTextView.setText(R.string.sms);
            mTypeResultImageView.setImageResource(R.drawable.sms);

            viewItem = LayoutInflater.from(this).inflate(R.layout.sms_qr_creation, null, false);
            mFrameLayoutCreate.addView(viewItem);

            mPhoneNumberEditText = viewItem.findViewById(R.id.phone_number_creation_edit_text);
            mMessageEditText = viewItem.findViewById(R.id.message_creation_edit_text);


        }else if (mType == ParsedResultType.EMAIL_ADDRESS){

            mTypeResultTextView.setText(R.string.email);
            mTypeResultImageView.setImageResource(R.drawable.email);

            viewItem = LayoutInflater.from(this).inflate(R.layout.email_qr_creation, null, false);
            mFrameLayoutCreate.addView(viewItem);

            mEmailSendtoEditText = viewItem.findViewById(R.id.email_sendto_creation_edit_text);
            mSubjectEmailEditText = viewItem.findViewById(R.id.subject_email_creation_edit_text);
            // The same id names the SMS message field in a different layout; each lookup searches
            // only its own inflated view.
            mMessagerEmailEditText = viewItem.findViewById(R.id.message_creation_edit_text);

        }else{
            mTypeResultTextView.setText(R.string.text);
            mTypeResultImageView.setImageResource(R.drawable.ic_text);

            viewItem = LayoutInflater.from(this).inflate(R.layout.text_qr_creation, null, false);
            mFrameLayoutCreate.addView(viewItem);

            mEditText = mFrameLayoutCreate.findViewById(R.id.text_creation_edit_text);
        }
    }

}
