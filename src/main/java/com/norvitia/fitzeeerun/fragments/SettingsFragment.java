/*
 * Shows the settings screen and lets the user edit it. When the view is created, it reads units,
 * gender and stored weight into three text views. It then wires rows that open selection dialogs,
 * a weight-entry activity and a web page. A switch writes the auto-pause flag straight through
 * SettingsUtils. The dialogs and the weight activity store their values elsewhere, and onResume
 * calls setResults again so the labels reflect them when the fragment resumes.
 */
package com.norvitia.fitzeeerun.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitzeeerun.NorvitiaRunApplication;
import com.norvitia.fitzeeerun.R;
import com.norvitia.fitzeeerun.activities.AddWeightActivity;
import com.norvitia.fitzeeerun.dialogs.SettingsFragmentGenderSelectionDialog;
import com.norvitia.fitzeeerun.dialogs.SettingsFragmentUnitSelectionDialog;
import com.norvitia.fitzeeerun.utils.SettingsUtils;

public class SettingsFragment extends Fragment {
    /**
     * Assigned at the end of onCreateView, after the listeners are attached; it is read only
     * inside click handlers, which cannot run before onCreateView has returned.
     */
    private NorvitiaRunApplication app;
    private View rootView;
    private DatabaseHelper myDb;
    private TextView units_result;
    private TextView gender_result;
    private TextView weight_result;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the container
        // itself.
        rootView = layoutInflater.inflate(R.layout.fragment_settings, viewGroup, false);
        myDb = DatabaseHelper.getInstance(getActivity());
        units_result = rootView.findViewById(R.id.activity_settings_units_result);
        gender_result = rootView.findViewById(R.id.activity_settings_gender_result);
        weight_result = rootView.findViewById(R.id.activity_settings_weight_result);
        // setResults needs the three text views and myDb, so it must come after the lookups above.
        setResults();
        onLayoutsSelected();
        app = (NorvitiaRunApplication) getActivity().getApplication();
        return rootView;
    }

    /**
     * matches is a whole-string regex test, so only exactly "meters" shows metric and any other
     * value, including a different case, shows imperial; likewise only "male" shows male and
     * anything else shows female.
     */
    public void setResults() {
        String unitsSetting = SettingsUtils.getUnitsSetting(getActivity());
        boolean unitsMatch = unitsSetting.matches("meters");
        String unitsText;
        if (unitsMatch) {
            unitsText = getString(R.string.settings_fragment_metric);
        } else {
            unitsText = getString(R.string.settings_fragment_imperial);
        }
        String genderSetting = SettingsUtils.getGenderSetting(getActivity());
        boolean genderMatch = genderSetting.matches("male");
        String genderText;
        if (genderMatch) {
            genderText = getString(R.string.settings_fragment_male);
        } else {
            genderText = getString(R.string.settings_fragment_female);
        }
        units_result.setText(unitsText);
        gender_result.setText(genderText);
        // Weight is shown as the raw double with no unit, so 72.5 prints "72.5" and 70 prints
        // "70.0".
        weight_result.setText(Double.toString(myDb.getUserWeight()));
    }

    public void onLayoutsSelected(){
        Switch auto_pause_switch = rootView.findViewById(R.id.fragment_settings_auto_pause_on_off_switch);
        // The checked state is set before the listener is attached, so this initial setChecked
        // does not write the value back.
        auto_pause_switch.setChecked(SettingsUtils.getAutoPauseOn(getActivity()));
        auto_pause_switch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsUtils.setAutoPauseOn(getActivity(), isChecked);
            }
        });
        LinearLayout units = rootView.findViewById(R.id.activity_settings_units_selection);
        units.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The dialog stores the chosen unit itself; this handler does not update
                // units_result.
                DialogFragment dialogFragment = SettingsFragmentUnitSelectionDialog.newInstance();
                dialogFragment.show(fragmentTransaction, "select_data_set_dialog");
                // Asks the application object to refresh its global preferences;
                // StatisticsFragment reads units from application.globalPreferences.
                app.updateGlobalPreferences();

            }
        });
        LinearLayout gender = rootView.findViewById(R.id.activity_settings_gender_selection);
        gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                DialogFragment dialogFragment = SettingsFragmentGenderSelectionDialog.newInstance();
                dialogFragment.show(fragmentTransaction, "select_data_set_dialog");
                app.updateGlobalPreferences();
            }
        });
        LinearLayout weight = rootView.findViewById(R.id.activity_settings_weight_selection);
        weight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddWeightActivity.class);
                // Weight is edited in a separate activity; when it finishes, this fragment's
                // onResume calls setResults and the new value appears.
                startActivity(intent);
            }
        });
        LinearLayout privacy_policy = rootView.findViewById(R.id.activity_settings_privacy_policy);
        privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the link to whichever app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app-maker.example/privacypolicyrunning.html"));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the three labels each time the fragment resumes, for example after
        // AddWeightActivity closes.
        setResults();
    }
}
