/*
 * Shows a single-choice dialog built from a list of option strings passed in the arguments, with
 * one radio button per string. The option matching the current setting from AppSettingsData is
 * pre-checked. The list counts as search engines when its second entry is a SearchEngineType
 * constant name, and as languages otherwise. Picking an option sends its text to the target
 * fragment through onActivityResult under EXTRA_TYPE_SELECTED, and the dialog closes 250 ms later.
 */
package com.cyderix.qrbarcodescannerpro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.cyderix.qrbarcodescannerpro.enums.SearchEngineType;

import java.util.ArrayList;
import java.util.List;

public class DialogSettingFragment extends DialogFragment {

    private static String ARG_OPTIONS = "ARG_OPTIONS";
    public static String EXTRA_TYPE_SELECTED = "EXTRA_TYPE_SELECTED";

    private List<String> datas;
    private RadioGroup mRadioGroup;

    public DialogSettingFragment() {
    }

    public static DialogSettingFragment newInstance(ArrayList<String> datas){
        Bundle args = new Bundle();
        // The list is stored as a Serializable argument and cast back to ArrayList<String> in
        // onCreateDialog.
        args.putSerializable(ARG_OPTIONS, datas);

        DialogSettingFragment fragment = new DialogSettingFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_setting, null);

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(view).create();

        datas = (ArrayList<String>) getArguments().getSerializable(ARG_OPTIONS);

        mRadioGroup = view.findViewById(R.id.dialog_radio_group_options);

        RadioButton radioButton;

        // The options are search engines if they parse as SearchEngineType, languages otherwise
        String type = datas.get(1);
        // valueOf accepts only an exact constant name, so only a matching second element sets
        // checkType. The list must hold at least two entries.
        boolean checkType = false;
        try{
            SearchEngineType.valueOf(type);
            checkType = true;
        }catch (IllegalArgumentException e){
        }
        for (int i = 0; i<datas.size();i++){
            radioButton = new RadioButton(getContext());
            radioButton.setText(datas.get(i));

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(15,15,15,15);
            radioButton.setLayoutParams(params);

            mRadioGroup.addView(radioButton);

            // Matching is by exact string against the toString of the stored setting, so the
            // option text must equal that form for the button to start checked.
            if (checkType && datas.get(i).equals(AppSettingsData.getInstance(getContext()).getSearchEngine().toString())){
                radioButton.setChecked(true);

            }else if (datas.get(i).equals(AppSettingsData.getInstance(getContext()).getLanguageOption().toString())){
                radioButton.setChecked(true);
            }
        }

        // Attached after the loop, so the pre-checking above sends no result. RadioGroup gives
        // each added button an id, and i is the id of the newly checked one.
        mRadioGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            RadioButton selected = view.findViewById(i);
            String option = selected.getText().toString();
            sendResult(Activity.RESULT_OK, option);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The isShowing check skips dismiss when the dialog has already closed during
                    // the delay.
                    if (alertDialog.isShowing()){
                        alertDialog.dismiss();
                    }
                }
            }, 250L);
        });


        return alertDialog;
    }

    private void sendResult(int resultCode, String option) {
        // Without a target fragment the selection is dropped, though the dialog still closes.
        if (getTargetFragment()==null){
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TYPE_SELECTED, option);
        getTargetFragment().onActivityResult(getTargetRequestCode(),resultCode,intent);
    }
}
