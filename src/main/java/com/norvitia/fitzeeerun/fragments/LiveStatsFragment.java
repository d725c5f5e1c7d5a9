/*
 * Shows four live statistics in a grid, each slot a name, value and units TextView trio.
 * initGridResults collects the trios in slot order and makes a long press on a slot open a
 * selection dialog keyed by that slot. When the dialog reports a change through onUpdateDataSet,
 * the grid is redrawn. Values come from one FitnessActivityParcelable snapshot. It is zeroed at
 * start and on stop-track broadcasts, and replaced by each new-data broadcast received between
 * onResume and onPause. setLiveDataSets asks LiveStatsData which data type each slot shows and
 * what strings to display for it.
 */
package com.norvitia.fitzeeerun.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvitia.fitness.models.FitnessActivityParcelable;
import com.norvitia.fitness.models.LiveStatsData;
import com.norvitia.fitzeeerun.R;
import com.norvitia.fitzeeerun.dialogs.LiveStatsSelectionDialogFragment;
import com.norvitia.fitzeeerun.utils.SettingsUtils;

import java.util.ArrayList;

public class LiveStatsFragment extends Fragment implements LiveStatsSelectionDialogFragment.OnUpdateDataSetListener{
    /**
     * Request code accepted by onActivityResult without any action.
     */
    public static final int SETTINGS_RESULT = 3;


    /**
     * Snapshot shown in the grid, either zeroed by resetLiveDataSets or replaced whole by the
     * broadcast payload.
     */
    private FitnessActivityParcelable fitnessActivityParcelable;
    private LiveStatsData liveStatsData;

    /**
     * Four inner lists, one per slot, each holding name, value and units views at indexes 0, 1 and
     * 2; the raw element type means every read needs a cast to TextView.
     */
    private ArrayList<ArrayList> dataSetModules;

    private View rootView;

    private Context context;
    /**
     * Keeps the hint toast to at most once per fragment instance, even if visibility changes
     * repeatedly before the setting is saved.
     */
    private boolean dataSetSelectionShown = false;

    /**
     * Builds the fragment with an empty argument bundle.
     */
    public static LiveStatsFragment newInstance() {
        LiveStatsFragment fragment = new LiveStatsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_stats, container, false);
        liveStatsData=new LiveStatsData(getActivity());
        setHasOptionsMenu(true);
        // Taken from the container view passed to onCreateView.
        context = container.getContext();
        initGridResults();
        return rootView;
    }

    /**
     * Initialize the views for grid data set functionality
     *
     */
    private void initGridResults(){
        // The order of the adds below fixes slot indexes 0 to 3, which setLiveDataSets and the
        // data type array rely on.
        dataSetModules=new ArrayList<>();


        ArrayList<TextView> dataSet1=new ArrayList<>();
        LinearLayout dataSet1Layout=rootView.findViewById(R.id.fragment_grid_data_set_1);
        // Each slot includes the same layout with the same ids, so the lookups are scoped to the
        // slot's own layout; searching rootView would return the first slot's views every time.
        dataSet1.add(dataSet1Layout.findViewById(R.id.include_fragment_grid_set_name));
        dataSet1.add(dataSet1Layout.findViewById(R.id.include_fragment_grid_set_value));
        dataSet1.add(dataSet1Layout.findViewById(R.id.include_fragment_grid_set_units));
        dataSetModules.add(dataSet1);
        dataSet1Layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The key names the grid slot whose data type the dialog changes.
                selectDataSetToShow("live_data_set_pos_1");
                return true;
            }
        });

        ArrayList<TextView> dataSet2=new ArrayList<>();
        LinearLayout dataSet2Layout=rootView.findViewById(R.id.fragment_grid_data_set_2);
        dataSet2.add(dataSet2Layout.findViewById(R.id.include_fragment_grid_set_name));
        dataSet2.add(dataSet2Layout.findViewById(R.id.include_fragment_grid_set_value));
        dataSet2.add(dataSet2Layout.findViewById(R.id.include_fragment_grid_set_units));
        dataSetModules.add(dataSet2);
        dataSet2Layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectDataSetToShow("live_data_set_pos_2");
                return true;
            }
        });

        ArrayList<TextView> dataSet3=new ArrayList<>();
        LinearLayout dataSet3Layout=rootView.findViewById(R.id.fragment_grid_data_set_3);
        dataSet3.add(dataSet3Layout.findViewById(R.id.include_fragment_grid_set_name));
        dataSet3.add(dataSet3Layout.findViewById(R.id.include_fragment_grid_set_value));
        dataSet3.add(dataSet3Layout.findViewById(R.id.include_fragment_grid_set_units));
        dataSetModules.add(dataSet3);
        dataSet3Layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectDataSetToShow("live_data_set_pos_3");
                return true;
            }
        });

        ArrayList<TextView> dataSet4=new ArrayList<>();
        LinearLayout dataSet4Layout=rootView.findViewById(R.id.fragment_grid_data_set_4);
        dataSet4.add(dataSet4Layout.findViewById(R.id.include_fragment_grid_set_name));
        dataSet4.add(dataSet4Layout.findViewById(R.id.include_fragment_grid_set_value));
        dataSet4.add(dataSet4Layout.findViewById(R.id.include_fragment_grid_set_units));
        dataSetModules.add(dataSet4);
        dataSet4Layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectDataSetToShow("live_data_set_pos_4");
                return true;
            }
        });
        // Must run after all four trios are collected, because setLiveDataSets reads indexes 0 to
        // 3 of dataSetModules.
        resetLiveDataSets();
    }

    /**
     * Shows the dialog to select the data set displayed at the given grid position
     *
     * @param dataSetPos Key of the grid position to change
     */
    private void selectDataSetToShow(String dataSetPos) {

        // Opening the dialog means the user has found the long press, so the hint toast is not
        // shown again.
        SettingsUtils.setLiveStatsHintShown(getActivity());
        // Any dialog already shown under the same tag is removed first so two are not stacked, and
        // the transaction goes on the back stack so back pops it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("select_data_set_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment =LiveStatsSelectionDialogFragment.newInstance(dataSetPos);
        // Target fragment lets the dialog reach this fragment's onUpdateDataSet.
        newFragment.setTargetFragment(this, 0);
        newFragment.show(ft, "select_data_set_dialog");

    }

    /**
     * Resets all the live stats to zero values and refreshes the grid
     *
     */
    private void resetLiveDataSets() {

        //First initializing data that will be used for the TextViews
        fitnessActivityParcelable= new FitnessActivityParcelable();
        // Numeric stats start at zero so every slot shows a value before the first broadcast
        // arrives.
        fitnessActivityParcelable.currentSpeed=0.00f;
        fitnessActivityParcelable.totalDistance=0.00f;
        fitnessActivityParcelable.currentAltitude=0.00f;
        fitnessActivityParcelable.maxAltitude=0.00f;
        fitnessActivityParcelable.minAltitude=0.00f;
        fitnessActivityParcelable.averageSpeed=0.00f;
        fitnessActivityParcelable.maxSpeed=0.00f;
        fitnessActivityParcelable.totalCalories=0.00;
        fitnessActivityParcelable.powerWatts=0.00;
        // Pace fields are strings, so they are reset to the text "0".
        fitnessActivityParcelable.avgPace="0";
        fitnessActivityParcelable.currentPace="0";

        setLiveDataSets();
    }

    private void setLiveDataSets() {
        // Fixed at four slots to match dataSetModules, so the data type array must have at least
        // four entries.
        for (int i = 0; i < 4; i++) {
            int dataSetID =liveStatsData.updateDataTypesInLiveStatsFragment()[i];

            // The returned array holds the slot's name at index 0 and its value at index 1.
            String[] dataSetValues = liveStatsData.getDataValues(dataSetID,fitnessActivityParcelable);

            //dataSet ID, dataSet Value, dataSet Units
            ((TextView)(dataSetModules.get(i).get(0))).setText(dataSetValues[0]);
            ((TextView)(dataSetModules.get(i).get(1))).setText(dataSetValues[1]);
        }
    }

    /**
     * BroadcastReceiver for live activity updates: refreshes the stats on new data
     * and resets them when the track is stopped
     *
     */
    private BroadcastReceiver gpsUpdateReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The mode extra picks the action, and other modes leave the grid unchanged; the
            // patterns contain no regex metacharacters, so matches behaves like an exact
            // comparison here.
            String serviceState =intent.getStringExtra("service_update_mode");
            if(serviceState.matches("service_update_mode_new_data")) {
                // The service's parcel replaces the whole snapshot before the grid is redrawn.
                fitnessActivityParcelable=intent.getParcelableExtra("fitness_activity_data");
                setLiveDataSets();
            }else if(serviceState.matches("service_update_mode_stop_track")){
                resetLiveDataSets();
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
        //get the update from the GPs tracking service
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gpsUpdateReceiver, new IntentFilter("com.norvitia.fitzeeewalk.gpsreceived"));


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint shows when the page becomes visible, only if settings do not yet record it as
        // shown and this instance has not shown it.
        if(isVisibleToUser && !SettingsUtils.getLiveStatsHintShown(getActivity())&& !dataSetSelectionShown){
            dataSetSelectionShown=true;
            Toast.makeText(getActivity(),R.string.live_stats_hint,Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so the receiver is not left registered while
        // paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gpsUpdateReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SETTINGS_RESULT: {
                //Nothing to do here
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }



    @Override
    public void onUpdateDataSet() {
        setLiveDataSets();
    }
}
