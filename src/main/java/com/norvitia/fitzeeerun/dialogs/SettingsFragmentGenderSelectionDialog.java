/*
 * Lets the user choose male or female with two radio buttons and saves the setting at once on each
 * tap. onCreateDialog inflates the layout and wires it through onViewCreated, which checks the
 * button that matches the stored value. The OK button then finds the fragment tagged
 * "visible_fragment", which has to be a SettingsFragment, calls its setResults and closes the
 * dialog.
 */
package com.norvitia.fitzeeerun.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvitia.fitzeeerun.R;
import com.norvitia.fitzeeerun.fragments.SettingsFragment;
import com.norvitia.fitzeeerun.utils.SettingsUtils;

public class SettingsFragmentGenderSelectionDialog extends DialogFragment {

    public static SettingsFragmentGenderSelectionDialog newInstance() {
        return new SettingsFragmentGenderSelectionDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so it applies before onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    public View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        return inflater.inflate(R.layout.fragment_settings_gender_selection_dialog, container);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Found by tag; a fragment of another type under that tag makes the cast
                        // throw ClassCastException.
                        SettingsFragment settingsFragment = (SettingsFragment) getActivity()
                                .getSupportFragmentManager()
                                .findFragmentByTag("visible_fragment");
                        settingsFragment.setResults();
                        dialog.dismiss();
                    }
                });
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = onCreateDialogView(getActivity().getLayoutInflater(), null, null);

        // Set up the radio buttons and their click handling.
        onViewCreated(v, null);

        // Set custom content of the dialog.
        builder.setView(v);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Called directly from onCreateDialog with the freshly inflated view, not by the fragment
     * lifecycle.
     */
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        final RadioButton genderMaleButton = v.findViewById(R.id.activity_settings_gender_selection_dialog_male_button);
        final RadioButton genderFemaleButton = v.findViewById(R.id.activity_settings_gender_selection_dialog_female_button);

        // matches needs the whole string to equal "male", so "female", "Male" or any other stored
        // value checks the female button.
        RadioButton selectedButton = SettingsUtils
                .getGenderSetting(getActivity())
                .matches("male") ?
                genderMaleButton :
                genderFemaleButton;

        selectedButton.setChecked(true);

        // Each click saves its value and unchecks the other button by hand, so only one of the two
        // stays checked.
        genderMaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsUtils.saveGenderSetting(getActivity(), "male");
                genderFemaleButton.setChecked(false);
            }
        });

        genderFemaleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingsUtils.saveGenderSetting(getActivity(), "female");
                genderMaleButton.setChecked(false);
            }
        });
    }
}
