package com.norvitia.fitzeeerun.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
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

/**
 * Shows three live stat tiles filled from GPS service broadcasts; the tile selection dialog calls
 * back through onUpdateDataSet.
 */
public class FitnessActivityFragment extends Fragment implements LiveStatsSelectionDialogFragment.OnUpdateDataSetListener {

    /**
     * The tag of whichever fragment is currently visible; the arrow listener casts that fragment
     * to MainFitnessFragment.
     */
    public static final String FRAGMENT_TAG = "visible_fragment";
    public static final String STEPS_FRAGMENT_TAG = "step_visible_fragment";

    private View rootView;
    /**
     * One entry per tile, in tile order 0 to 2; each entry holds the value TextView at index 0 and
     * the units TextView at index 1.
     */
    private ArrayList<ArrayList> dataSetModules;
    private LiveStatsData liveStatsData;

    private FitnessActivityParcelable fitnessActivityParcelable;

    /**
     * A simple {@link Fragment} subclass.
     */
    public FitnessActivityFragment() {
        // Required empty public constructor
    }

    /**
     * New instance fitness activity fragment.
     *
     * @return the fitness activity fragment
     */
    public static FitnessActivityFragment newInstance() {

        FitnessActivityFragment fragment = new FitnessActivityFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * On create.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * On create view view.
     *
     * @param inflater           the inflater
     * @param container          the container
     * @param savedInstanceState the saved instance state
     * @return the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //-----INFLATE LAYOUT-----//
        rootView = inflater.inflate(R.layout.fragment_fitness_activity, container, false);

        // Must exist before initStatGrids, which resets and draws the tiles through liveStatsData.
        liveStatsData = new LiveStatsData(getActivity());
        initStatGrids();

        //-----SETUP VIEWS-----//
        //Forward arrow for stats fragment
        Button arrow = rootView.findViewById(R.id.map_fragment_arrow_open_step_fragment);

        //set on click listener to open the fitness step fragment
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainFitnessFragment) getActivity()
                        .getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG))
                        .setFragmentOnArrowClicked(1);
            }
        });

        return rootView;
    }

    /**
     * On destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * On start.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * On save instance state.
     *
     * @param outState the out state
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * On resume.
     */
    @Override
    public void onResume() {
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // paused never reach this fragment.
        super.onResume();
        //register the gpsUpdateReceiver to receive updates from the service
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(gpsUpdateReceiver,
                new IntentFilter("com.norvitia.fitzeeewalk.gpsreceived")
        );
    }

    /**
     * On pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        //stop receiving updates from GPS service
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(gpsUpdateReceiver);
    }

    /**
     * On stop.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * On attach.
     *
     * @param context the context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * On detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The Gps update receiver.
     */
    private BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver() {
        /**
         * On receive.
         *
         * @param context the context
         * @param intent  the intent
         */
        @Override
        public void onReceive(Context context, Intent intent) {// Extract data included in the Intent
            try {
                // A missing mode extra gives null, and calling matches on it throws; the catch
                // below then logs and skips the update.
                if (intent.getStringExtra("service_update_mode").matches("service_update_mode_new_data")) {
                    //if broadcast is new data just update views
                    fitnessActivityParcelable = intent.getParcelableExtra("fitness_activity_data");

                } else if (intent.getStringExtra("service_update_mode").matches("service_update_mode_stop_track")) {

                } else if (intent.getStringExtra("service_update_mode").matches("service_update_mode_start_track")) {

                }
                // Runs for every known mode, so stop and start broadcasts also redraw the tiles
                // from the current data.
                setLiveDataSets();

            } catch (NullPointerException e) {
                // Also catches a null pointer thrown while redrawing, which leaves the tiles
                // showing their previous values.
                Log.d("EXCEPTION", "null pointer exception");

            }
        }
    };

    /**
     * Each tile includes the same child ids, so the value and units views are looked up inside
     * their own tile container. The order the tiles are added sets their index in dataSetModules.
     */
    private void initStatGrids() {
        //Initialize array of views
        dataSetModules = new ArrayList<>();

        //Grid module 1
        ArrayList<TextView> dataSetArrayList = new ArrayList<>();
        ConstraintLayout dataSet = rootView.findViewById(R.id.fragment_fitness_activity_data_set_1);
        dataSetArrayList.add(dataSet.findViewById(R.id.include_fragment_grid_set_value));
        dataSetArrayList.add(dataSet.findViewById(R.id.include_fragment_grid_set_units));
        dataSetModules.add(dataSetArrayList);

        //set long click listener to change the data stats
        dataSet.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The position key tells the dialog which tile to change; returning true consumes
                // the long press.
                selectDataSetToShow("live_data_set_pos_1");
                return true;
            }
        });

        //Grid module 2
        dataSetArrayList = new ArrayList<>();
        dataSet = rootView.findViewById(R.id.fragment_fitness_activity_data_set_2);
        dataSetArrayList.add(dataSet.findViewById(R.id.include_fragment_grid_set_value));
        dataSetArrayList.add(dataSet.findViewById(R.id.include_fragment_grid_set_units));
        dataSetModules.add(dataSetArrayList);

        //set long click listener to change the data stats
        dataSet.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                selectDataSetToShow("live_data_set_pos_2");
                return true;
            }
        });

        //Grid module 3
        dataSetArrayList = new ArrayList<>();
        dataSet = rootView.findViewById(R.id.fragment_fitness_activity_data_set_3);
        dataSetArrayList.add(dataSet.findViewById(R.id.include_fragment_grid_set_value));
        dataSetArrayList.add(dataSet.findViewById(R.id.include_fragment_grid_set_units));
        dataSetModules.add(dataSetArrayList);

        //set long click listener to change the data stats
        dataSet.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                selectDataSetToShow("live_data_set_pos_3");
                return true;
            }
        });

        //Initialize all the grids stats
        resetLiveDataSets();
    }

    /**
     * Sets every stat to zero so the tiles show zeros until the first broadcast arrives; the pace
     * fields are strings and are set to "0".
     */
    private void resetLiveDataSets() {
        //Clear all the sets of data
        fitnessActivityParcelable = new FitnessActivityParcelable();
        fitnessActivityParcelable.currentSpeed = 0;
        fitnessActivityParcelable.totalDistance = 0;
        fitnessActivityParcelable.currentAltitude = 0;
        fitnessActivityParcelable.maxAltitude = 0;
        fitnessActivityParcelable.minAltitude = 0;
        fitnessActivityParcelable.averageSpeed = 0;
        fitnessActivityParcelable.maxSpeed = 0;
        fitnessActivityParcelable.totalCalories = 0;
        fitnessActivityParcelable.powerWatts = 0;
        fitnessActivityParcelable.avgPace = "0";
        fitnessActivityParcelable.currentPace = "0";

        //Set the data sets
        setLiveDataSets();
    }

    /**
     * The selection dialog calls this after a tile's stat type changes, so the tiles are redrawn
     * from the current data.
     */
    @Override
    public void onUpdateDataSet() {
        setLiveDataSets();
    }

    /**
     * Expects exactly three tiles and at least three entries from updateDataTypes. getDataValues
     * returns the unit at index 0 and the value at index 1.
     */
    private void setLiveDataSets() {
        String[] data;
        //loop through all stats grid item modules and set the views
        for (int k = 0; k < 3; k++) {
            //get the live data current value and units
            data = liveStatsData.getDataValues(liveStatsData.updateDataTypes()[k], fitnessActivityParcelable);
            ((TextView)dataSetModules.get(k).get(0)).setText(data[1]);//set the value
            ((TextView)dataSetModules.get(k).get(1)).setText(data[0]);//set the unit
        }
    }

    /**
     * Marks the hint as shown on every long press. Any open selection dialog is removed first, so
     * only one shows at a time. The transaction is put on the back stack so Back dismisses the
     * dialog.
     */
    private void selectDataSetToShow(String livePos) {
        //only needs to be shown the first time
        SettingsUtils.setLiveStatsHintShown(getActivity());

        //show dialog to select data set
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("select_data_set_dialog");

        //remove previous tag if already added
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        //Create and show the dialog
        DialogFragment newFragment = LiveStatsSelectionDialogFragment.newInstance(livePos);

        // Lets the dialog reach this fragment and call onUpdateDataSet.
        newFragment.setTargetFragment(this, 0);
        newFragment.show(ft, "select_data_set_dialog");    }
}
