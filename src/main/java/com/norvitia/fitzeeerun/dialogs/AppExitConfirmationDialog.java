package com.norvitia.fitzeeerun.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvitia.fitzeeerun.R;

/**
 * Asks whether to leave while recording. Discard and save are reported to the host activity; the
 * negative button only closes the dialog.
 */
public class AppExitConfirmationDialog extends DialogFragment {

    OnExitDialogListener mListener;

    public interface OnExitDialogListener {
        void onExitDiscardDialogClick(DialogFragment dialog);
        void onExitSaveDialogClick(DialogFragment dialog);
    }

    /**
     * This runs before onCreateDialog, so mListener is set before any button can use it. A host
     * without the interface fails here, with a clearer message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the OnExitDialogListener so we can send events to the host
            mListener = (OnExitDialogListener) getActivity();
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement OnExitDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_exit_confirmation_dialog_exit)
                .setMessage(R.string.app_exit_confirmation_dialog_stop_and_exit)
                .setPositiveButton(R.string.app_exit_confirmation_dialog_discard_and_exit, (dialog, id) -> {
                    // AlertDialog dismisses itself after any button click, so the listener does
                    // not have to dismiss it.
                    mListener.onExitDiscardDialogClick(AppExitConfirmationDialog.this);
                })
                .setNegativeButton(R.string.app_exit_confirmation_dialog_continue_recording, (dialog, id) -> {
                })
                .setNeutralButton(R.string.app_exit_confirmation_dialog_save_and_exit, (dialog, id) -> {
                    mListener.onExitSaveDialogClick(AppExitConfirmationDialog.this);
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
