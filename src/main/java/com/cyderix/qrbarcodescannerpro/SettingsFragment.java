/*
 * Settings screen that reads each option from AppSettingsData when its view is built and writes it
 * back when the user changes it. The options are beep and auto copy switches, a search engine
 * picker shown as DialogSettingFragment, and a language chooser. The search engine choice returns
 * through onActivityResult as an enum name string. A language choice is both stored and handed to
 * the host activity through Callbacks.
 */
package com.cyderix.qrbarcodescannerpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cyderix.qrbarcodescannerpro.enums.SearchEngineType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsFragment extends Fragment {
    private static String DIALOG_SEARCH_ENGINE = "DIALOG_SEARCH_ENGINE";
    private static int REQUEST_SEARCH_ENGINE_CODE = 99;

    private SwitchCompat mBeepSwitchCompat;
    private SwitchCompat mAutoCopySwitchCompat;
    private TextView mSearchEngineTextView;
    private TextView mLanguageOptionTextView;


    private TextView mVersionTextView;

    /**
     * Host activity, cast in onAttach, so attaching to a context that does not implement Callbacks
     * throws ClassCastException; null after onDetach.
     */
    private Callbacks mCallbacks;

    public SettingsFragment() {
    }

    public static SettingsFragment newInstance() {
        SettingsFragment fragment = new SettingsFragment();
        return fragment;
    }

    /**
     * Two overloads: the language alone, or a language plus a region string, as used for Chinese
     * below.
     */
    public interface Callbacks {
        void onLanguageChange(String lang);

        void onLanguageChange(String lang, String country);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallbacks = (Callbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);

        setupMenu(v);

        mBeepSwitchCompat = v.findViewById(R.id.beep_switch_compat);
        // The listener is set before setChecked, so restoring the stored value may fire it and
        // write that same value back.
        mBeepSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettingsData.getInstance(getActivity()).setIsEnableBeep(isChecked);
            }
        });
        if (AppSettingsData.getInstance(getActivity()).getIsEnableBeep()) {
            mBeepSwitchCompat.setChecked(true);
        } else {
            mBeepSwitchCompat.setChecked(false);
        }


        mAutoCopySwitchCompat = v.findViewById(R.id.auto_copy_switch_compat);
        mAutoCopySwitchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettingsData.getInstance(getActivity()).setIsAutoCopy(isChecked);
        });
        if (AppSettingsData.getInstance(getActivity()).getIsAutoCopy()) {
            mAutoCopySwitchCompat.setChecked(true);
        } else {
            mAutoCopySwitchCompat.setChecked(false);
        }

        mSearchEngineTextView = v.findViewById(R.id.search_engine_text_view);
        // The label, the dialog items and the value read back in onActivityResult all use
        // toString, which valueOf then parses, so each constant's toString must match its name.
        mSearchEngineTextView.setText(AppSettingsData.getInstance(getContext()).getSearchEngine().toString());
        mSearchEngineTextView.setOnClickListener(e -> {
            ArrayList<String> list = new ArrayList<>();
            SearchEngineType[] array = SearchEngineType.values();
            for (SearchEngineType item : array) {
                list.add(item.toString());
            }
            DialogSettingFragment dialog = DialogSettingFragment.newInstance(list);
            FragmentManager fragmentManager = getFragmentManager();
            // The dialog delivers its choice to this fragment's onActivityResult under
            // REQUEST_SEARCH_ENGINE_CODE.
            dialog.setTargetFragment(this, REQUEST_SEARCH_ENGINE_CODE);
            dialog.show(fragmentManager, DIALOG_SEARCH_ENGINE);
        });

        mLanguageOptionTextView = v.findViewById(R.id.language_option_text_view);
        mLanguageOptionTextView.setText(AppSettingsData.getInstance(getContext()).getLanguageOption().toString());
        mLanguageOptionTextView.setOnClickListener(e -> {
            showChangeLanguage();
        });


        mVersionTextView = v.findViewById(R.id.version_text_view);
        String versionName = null;
        try {
            // Flags of 0 fetch the basic package info; a missing package leaves the label as laid
            // out.
            versionName = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            mVersionTextView.setText(getString(R.string.version) + " " + versionName + " (PRO)");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return v;
    }

    private void showChangeLanguage() {
        // The stored option is one of these display names, and the list order fixes which language
        // code each index sends.
        List<String> listItems = Arrays.asList("English", "Ti\u1ebfng vi\u1ec7t", "Simplified Chinese");

        final CharSequence[] items = listItems.toArray(new CharSequence[listItems.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String langSelected = AppSettingsData.getInstance(getActivity()).getLanguageOption();

        builder.setTitle("Choice Language")
                .setSingleChoiceItems(items, listItems.indexOf(langSelected), (dialog, which) -> {
                    // Index 0 sends "en", 1 sends "vi", and 2 sends "zh" with region "rCN" through
                    // the two-argument overload.
                    if (which == 0) {
                        mCallbacks.onLanguageChange("en");
                    } else if (which == 1) {
                        mCallbacks.onLanguageChange("vi");
                    } else if (which == 2) {
                        mCallbacks.onLanguageChange("zh", "rCN");
                    }
                    // Saves the display name, so the next opening of the dialog preselects it.
                    AppSettingsData.getInstance(getActivity()).setLanguageOption(listItems.get(which));
                    dialog.dismiss();
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void setupMenu(View v) {
        ConstraintLayout backButton = v.findViewById(R.id.back_button_constraint);
        backButton.setOnClickListener(e -> getActivity().finish());
        backButton.setVisibility(View.INVISIBLE);

        TextView menuTitle = v.findViewById(R.id.title_text_view_menu);
        menuTitle.setText(R.string.settings);

        ImageView giftMenu = v.findViewById(R.id.gift_menu);

        Button menuAcceptButton = v.findViewById(R.id.accept_button);
        menuAcceptButton.setVisibility(View.GONE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are applied; the search engine result then carries the chosen name in
        // EXTRA_TYPE_SELECTED.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (REQUEST_SEARCH_ENGINE_CODE == requestCode) {
            String result = data.getStringExtra(DialogSettingFragment.EXTRA_TYPE_SELECTED);

            // valueOf throws IllegalArgumentException for a string that is not a constant name,
            // and NullPointerException for null.
            SearchEngineType searchEngineType = SearchEngineType.valueOf(result);

            mSearchEngineTextView.setText(searchEngineType.toString());

            // SearchEngineManager.Search reads this stored value on each call, so new searches use
            // the choice at once.
            AppSettingsData.getInstance(getContext()).setSearchEngine(searchEngineType);
        }
    }
}
