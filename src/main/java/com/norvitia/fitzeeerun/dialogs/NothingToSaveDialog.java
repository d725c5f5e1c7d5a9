package com.norvitia.fitzeeerun.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvitia.fitzeeerun.R;

/**
 * Offered when a track has little data. The host activity decides whether to discard or save it.
 */
public class NothingToSaveDialog extends DialogFragment {

    OnNothingToSaveDialogListener mListener;

    public interface OnNothingToSaveDialogListener {
        void onDiscardTrackDialogClick(DialogFragment dialog);
        void onSaveTrackAnywayDialogClick(DialogFragment dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the OnNothingToSaveDialogListener so we can send events to the host
            mListener = (OnNothingToSaveDialogListener) getActivity();
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement onDiscardTrackDialogClick");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside touches cannot close it. It closes only through one of the two
        // buttons, and each reports to the listener.
        setCancelable(false);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.nothing_to_save_dialog_save_track)
                .setMessage(R.string.nothing_to_save_dialog_little_data_to_save)
                .setPositiveButton(R.string.nothing_to_save_dialog_discard_track, (dialog, id) -> {
                    mListener.onDiscardTrackDialogClick(NothingToSaveDialog.this);
                })
                .setNegativeButton(R.string.nothing_to_save_dialog_save_track_anyway, (dialog, id) -> {
                    mListener.onSaveTrackAnywayDialogClick(NothingToSaveDialog.this);
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
