package com.norvitia.fitzeeerun.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.norvitia.fitzeeerun.R;
import com.norvitia.fitzeeerun.fragments.HistoryFragment;

/**
 * Asks whether to delete the long-pressed track. Delete goes to the history list shown under the
 * tag "visible_fragment"; cancel only closes the dialog.
 */
public class HistoryFragmentActivityDeletionDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.delete_track)
                .setPositiveButton(R.string.delete, (dialog, id) -> {
                    HistoryFragment historyFragment = (HistoryFragment) getActivity()
                            .getSupportFragmentManager()
                            .findFragmentByTag("visible_fragment");
                    historyFragment.deleteActivity();
                })
                .setNegativeButton(R.string.prompt_cancel, (dialog, id) -> {
                });
        return builder.create();
    }
}
