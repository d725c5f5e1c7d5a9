/*
 * Lets the user pick which live statistic appears in one of four display slots and stores that
 * choice in settings. A caller creates it with newInstance, passing one of the
 * LIVE_DATA_SET_POSITION keys, and sets a target fragment that implements OnUpdateDataSetListener.
 * onCreate reads the key and the listener. onCreateDialog inflates the button grid and wires it
 * through onViewCreated. A tap on any of the twelve buttons goes to selectDataType, which saves,
 * notifies the target and closes the dialog, while the Cancel button only dismisses, so nothing is
 * saved.
 */
package com.norvitia.fitzeeerun.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvitia.fitzeeerun.R;
import com.norvitia.fitzeeerun.utils.SettingsUtils;

public class LiveStatsSelectionDialogFragment extends DialogFragment {
    /**
     * Here all live stats types are represented in integer values.
     */
    public final static int
            LIVE_DATA_SET_SPEED = 1,
            LIVE_DATA_SET_AVG_SPEED = 2,
            LIVE_DATA_SET_DISTANCE = 3,
            LIVE_DATA_SET_CALORIES = 4,
            LIVE_DATA_SET_ALTITUDE = 5,
            LIVE_DATA_SET_MAX_ALTITUDE = 6,
            LIVE_DATA_SET_MIN_ALTITUDE = 7,
            LIVE_DATA_SET_POWER = 8,
            LIVE_DATA_SET_MAX_SPEED = 9,
            LIVE_DATA_SET_STEP_COUNT = 10,
            LIVE_DATA_SET_CURRENT_PACE = 11,
            LIVE_DATA_SET_AVG_PACE = 12;
    /**
     * Keys for the four display slots; one of them is passed to newInstance and later handed to
     * SettingsUtils.saveDataSetTypeAtPos together with the chosen stat number.
     */
    public static final String LIVE_DATA_SET_POSITION_1 = "live_data_set_pos_1",
            LIVE_DATA_SET_POSITION_2 = "live_data_set_pos_2",
            LIVE_DATA_SET_POSITION_3 = "live_data_set_pos_3",
            LIVE_DATA_SET_POSITION_4 = "live_data_set_pos_4";
    /**
     * Set from the "lsp" argument in onCreate and read by selectDataType to tell which slot the
     * choice belongs to.
     */
    String liveStatPos;
    /**
     * Target fragment told about each saved choice; it is read in onCreate, so the caller has to
     * set the target fragment before the dialog is shown.
     */
    private OnUpdateDataSetListener callback;

    public interface OnUpdateDataSetListener {
        void onUpdateDataSet();
    }

    public LiveStatsSelectionDialogFragment() {

    }

    /**
     * Keeps the slot key in the arguments bundle, so it is still there when the system recreates
     * the fragment through the empty constructor.
     */
    public static LiveStatsSelectionDialogFragment newInstance(String lsp) {
        LiveStatsSelectionDialogFragment frag = new LiveStatsSelectionDialogFragment();
        Bundle args = new Bundle();
        args.putString("lsp", lsp);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target fragment receives the callback; a wrong type is only logged
        try {
            // If the target fragment is of another type, the ClassCastException is caught and only
            // logged.
            callback = (OnUpdateDataSetListener) getTargetFragment();
        } catch (Exception e) {
            Log.e("EXCEPTION", "Calling Fragment must implement OnAddFriendListener");
        }
        // Relies on the arguments bundle built by newInstance.
        liveStatPos = getArguments().getString("lsp");
        // Called in onCreate because the style has to be set before onCreateDialog builds the
        // dialog; theme 0 keeps the default theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * Not a framework callback: onCreateDialog calls it itself with a null container, so the
     * layout is inflated without a parent and its root view is returned.
     */
    public View onCreateDialogView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        return inflater.inflate(R.layout.live_stats_selection_fragment_dialog, container);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setNegativeButton(R.string.prompt_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Closes the dialog without touching settings or the listener.
                        dialog.dismiss();
                    }
                });
        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View v = onCreateDialogView(getActivity().getLayoutInflater(), null, null);

        // Set up the click handling of the buttons.
        onViewCreated(v, null);

        // Set custom content of the dialog.
        builder.setView(v);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Called directly from onCreateDialog with the freshly inflated view. Each button maps to one
     * LIVE_DATA_SET constant, for example the pace button passes 11 and the steps button 10.
     */
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        v.findViewById(R.id.live_stats_selection_fragment_dialog_speed_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_SPEED);
            }
        });

        v.findViewById(R.id.live_stats_selection_fragment_dialog_avg_speed_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_AVG_SPEED);
            }
        });

        v.findViewById(R.id.live_stats_selection_fragment_dialog_distance_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_DISTANCE);
            }
        });

        v.findViewById(R.id.live_stats_selection_fragment_dialog_calories_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_CALORIES);
            }
        });

        v.findViewById(R.id.live_stats_selection_fragment_dialog_altitude_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_ALTITUDE);
            }
        });

        v.findViewById(R.id.live_stats_selection_fragment_dialog_max_altitude_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_MAX_ALTITUDE);
            }
        });

        v.findViewById(R.id.live_stats_selection_fragment_dialog_min_altitude_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_MIN_ALTITUDE);
            }
        });

        v.findViewById(R.id.live_stats_selection_fragment_dialog_power_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_POWER);
            }
        });

        v.findViewById(R.id.live_stats_selection_fragment_dialog_max_speed_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_MAX_SPEED);
            }
        });

        v.findViewById(R.id.live_stats_selection_fragment_dialog_steps_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_STEP_COUNT);
            }
        });

        v.findViewById(R.id.live_stats_selection_fragment_dialog_pace_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_CURRENT_PACE);
            }
        });

        v.findViewById(R.id.live_stats_selection_fragment_dialog_avg_pace_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDataType(LIVE_DATA_SET_AVG_PACE);
            }
        });
    }

    /**
     * Saves the selected data set type for this position, notifies the caller and closes the dialog.
     *
     * @param dataSetType integer {@link LiveStatsSelectionDialogFragment int values}
     */
    public void selectDataType(int dataSetType) {
        // Saving happens before the callback, so anything the target reads from settings in
        // onUpdateDataSet already holds the new choice; picking calories for "live_data_set_pos_2"
        // passes 4 with that key.
        SettingsUtils.saveDataSetTypeAtPos(
                getActivity(),
                liveStatPos,
                dataSetType);
        callback.onUpdateDataSet();
        // getDialog() returns the AlertDialog built in onCreateDialog, so each choice closes the
        // picker.
        getDialog().dismiss();
    }
}
