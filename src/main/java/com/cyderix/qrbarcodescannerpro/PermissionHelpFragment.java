/*
 * Shown in place of the scanner while the camera permission is missing; its button opens the
 * system settings page for this app so the user can grant the permission there.
 */
package com.cyderix.qrbarcodescannerpro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class PermissionHelpFragment extends Fragment {
    private TextView mHelpTextView;
    private Button mHelpButton;

    public static PermissionHelpFragment newInstance() {
        return new PermissionHelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission_help, container, false);

        mHelpTextView = view.findViewById(R.id.permission_text_help_text_view);
        mHelpButton = view.findViewById(R.id.permission_help_button);
        mHelpButton.setOnClickListener((View clickedView) -> {
            // The package URI points the settings screen at this app's own details page.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            // The button stays disabled for the life of this fragment instance; a new instance is
            // made when the scan tab is selected again.
            mHelpButton.setEnabled(false);
        });
        return view;
    }
}
