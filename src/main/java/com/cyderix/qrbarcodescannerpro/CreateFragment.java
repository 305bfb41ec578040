/*
 * Inflates the create tab, turns the shared menu bar into a titled header with no back or accept
 * button, and binds four choice buttons; the ZXing result type handed to
 * CreateQRActivity.newIntent is what selects the form there.
 */
package com.cyderix.qrbarcodescannerpro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.zxing.client.result.ParsedResultType;

/**
 * Create tab: one choice each for Wi-Fi, SMS, email and text, each opening CreateQRActivity with
 * that form.
 */
public class CreateFragment extends Fragment {

    public static CreateFragment newInstance() {
        return new CreateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_create, container, false);

        setupMenu(view);

        setupChoice(view, R.id.create_wifi_button, ParsedResultType.WIFI);
        setupChoice(view, R.id.create_sms_button, ParsedResultType.SMS);
        setupChoice(view, R.id.create_email_button, ParsedResultType.EMAIL_ADDRESS);
        setupChoice(view, R.id.create_text_button, ParsedResultType.TEXT);
        return view;
    }

    private void setupChoice(View view, int buttonId, ParsedResultType type) {
        // The lambda captures the type, and getActivity is read only when the button is clicked.
        view.findViewById(buttonId).setOnClickListener(clickedView ->
                startActivity(CreateQRActivity.newIntent(getActivity(), type)));
    }

    private void setupMenu(View view) {
        ConstraintLayout backButtonConstraint = view.findViewById(R.id.back_button_constraint);
        // INVISIBLE hides the back button but keeps its space in the constraint layout, while the
        // accept button below is GONE and takes no space.
        backButtonConstraint.setVisibility(View.INVISIBLE);

        TextView titleMenuTextView = view.findViewById(R.id.title_text_view_menu);
        titleMenuTextView.setText(R.string.create_q_r);

        Button rightButton = view.findViewById(R.id.accept_button);
        rightButton.setVisibility(View.GONE);
    }
}
