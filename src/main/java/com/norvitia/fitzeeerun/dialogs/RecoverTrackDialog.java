package com.norvitia.fitzeeerun.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvitia.fitzeeerun.R;

/**
 * Shown when a recording stopped abruptly. The host activity either continues the recording or
 * discards it.
 */
public class RecoverTrackDialog extends DialogFragment {
    RecoverDialogListener mListener;

    public interface RecoverDialogListener {
        void onRecoverDialogContinueClick(DialogFragment dialog);
        void onRecoverDialogDiscardClick(DialogFragment dialog);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the RecoverDialogListener so we can send events to the host
            mListener = (RecoverDialogListener) getActivity();
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement RecoverDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so the user must choose. Every close goes through one of the two
        // listener calls.
        setCancelable(false);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.recover_track_dialog_track_recover)
                .setMessage(R.string.recover_track_dialog_track_abruptly_stoped_message)
                .setPositiveButton(R.string.recover_track_dialog_continue_recording, (dialog, id) -> {
                    mListener.onRecoverDialogContinueClick(RecoverTrackDialog.this);
                })
                .setNegativeButton(R.string.nothing_to_save_dialog_discard_track, (dialog, id) -> {
                    mListener.onRecoverDialogDiscardClick(RecoverTrackDialog.this);
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
