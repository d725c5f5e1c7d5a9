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
import androidx.fragment.app.Fragment;

import com.norvitia.fitzeeerun.NorvitiaRunApplication;
import com.norvitia.fitzeeerun.R;
import com.norvitia.fitzeeerun.fragments.SettingsFragment;
import com.norvitia.fitzeeerun.utils.SettingsUtils;

/**
 * Settings dialog that switches distance units between metric and imperial, saving the choice as
 * "meters" or "feet".
 */
public class SettingsFragmentUnitSelectionDialog extends DialogFragment {

    /**
     * Null until onViewCreated runs; the OK button relies on it being set there first.
     */
    private NorvitiaRunApplication app;

    /**
     * New instance units settings dialog.
     *
     * @return the units settings dialog
     */
    public static SettingsFragmentUnitSelectionDialog newInstance() {
        return new SettingsFragmentUnitSelectionDialog();
    }

    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * On create dialog view view.
     *
     * @param inflater           the inflater
     * @param container          the container
     * @param savedInstanceState the saved instance state
     * @return the view
     */
    public View onCreateDialogView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        // Not a framework callback; only onCreateDialog calls it. With a null container the
        // inflated layout root is returned unattached, ready for the builder.
        return inflater.inflate(R.layout.fragment_settings_unit_selection_dialog, container);
    }

    /**
     * On create dialog dialog.
     *
     * @param savedInstanceState the saved instance state
     * @return the dialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //-----SET UP DIALOGS-----//
        //Build and set the units alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.prompt_ok, new DialogInterface.OnClickListener() {
                    // Assumes the fragment tagged "visible_fragment" is a SettingsFragment; any
                    // other fragment there makes the cast throw.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //apply the new preferences
                        app.updateGlobalPreferences();
                        //update the settings screen results
                        Fragment visibleFragment = getActivity().getSupportFragmentManager()
                                .findFragmentByTag("visible_fragment");
                        ((SettingsFragment)visibleFragment).setResults();
                        //close the dialog
                        dialog.dismiss();
                    }
                });

        View dialogLayout = onCreateDialogView(getActivity()
                .getLayoutInflater(), null, null);

        // Called by hand so the radio buttons are wired and app is assigned before the dialog can
        // be shown.
        onViewCreated(dialogLayout, null);

        builder.setView(dialogLayout);
        return builder.create();
    }

    /**
     * On view created.
     *
     * @param view               the view
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        app = (NorvitiaRunApplication) getActivity().getApplication();

        //-----SETUP VIEWS AND LISTENERS-----//
        //get all buttons (Metrics & Imperial)
        final RadioButton unitsSettingsUnitsMetricsButton =
                view.findViewById(R.id.activity_settings_unit_selection_dialog_metric_button);
        final RadioButton unitsSettingsUnitsImperialButton =
                view.findViewById(R.id.activity_settings_unit_selection_dialog_imperial_button);

        //Set the button for the current setting
        if (SettingsUtils.getUnitsSetting(getActivity()).matches("meters")) {
            // Only the stored value "meters" checks metric; any other value, including "feet",
            // shows imperial.
            unitsSettingsUnitsMetricsButton.setChecked(true);
        } else {
            unitsSettingsUnitsImperialButton.setChecked(true);
        }

        //set listener for the units selections
        unitsSettingsUnitsMetricsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //set the shared preference
                SettingsUtils.saveUnitsSetting(getActivity(), "meters");
                // The choice is saved as soon as it is clicked; OK only makes the app reload its
                // preferences and refresh the settings screen.
                unitsSettingsUnitsImperialButton.setChecked(false);
            }
        });
        unitsSettingsUnitsImperialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //set the shared preference
                SettingsUtils.saveUnitsSetting(getActivity(), "feet");
                // Clears the other button so just one stays checked.
                unitsSettingsUnitsMetricsButton.setChecked(false);
            }
        });
    }
}
