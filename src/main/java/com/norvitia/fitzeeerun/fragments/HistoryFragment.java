/*
 * Lists every stored fitness track from the database in a RecyclerView. A tap opens the results
 * screen for that track, and a long press records its id in tripID and shows a deletion dialog;
 * deleteActivity later deletes that id and rebuilds the list. The backup and restore menu items
 * both pass through a storage-permission check. On API 23+ without the permission, the check
 * requests it with a request code that onRequestPermissionsResult uses to resume the right action.
 * Restore asks for confirmation, imports the database and then relaunches MainActivity.
 */
package com.norvitia.fitzeeerun.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.FitnessActivityData;
import com.norvitia.fitzeeerun.ActivitiesAdapter;
import com.norvitia.fitzeeerun.R;
import com.norvitia.fitzeeerun.RecyclerTouchListener;
import com.norvitia.fitzeeerun.activities.ActivityResultsActivity;
import com.norvitia.fitzeeerun.activities.MainActivity;
import com.norvitia.fitzeeerun.dialogs.HistoryFragmentActivityDeletionDialog;
import com.norvitia.fitzeeerun.utils.AppRater;
import com.norvitia.fitzeeerun.utils.FilesUtils;

import java.util.ArrayList;

public class HistoryFragment extends Fragment {
    /**
     * Both request codes ask for the same permission, so the code is the only record of whether
     * backup or restore should resume once the user answers.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_BACKUP = 200;
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_RESTORE = 201;
    private ActivitiesAdapter mAdapter;
    private RecyclerView recyclerView;
    /**
     * Id of the most recently long-pressed track, read by deleteActivity; it is 0 until the first
     * long press.
     */
    long tripID;
    private DatabaseHelper myDb;
    /**
     * Backing list of the current adapter; the touch handlers index it by adapter position, so it
     * must always be the list the current adapter was built from.
     */
    ArrayList<FitnessActivityData> activitiesArrayList = new ArrayList<>();

    /**
     * Intent extra key under which the tapped track's id is passed to ActivityResultsActivity.
     */
    public static final String tripIDExtra="tripID";

    public HistoryFragment() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        myDb = DatabaseHelper.getInstance(getActivity());
        // Without this, onCreateOptionsMenu is never called and the backup and restore items do
        // not appear.
        setHasOptionsMenu(true);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Row order on screen is the order getAllTracks returns, and click positions map onto that
        // order.
        activitiesArrayList = myDb.getAllTracks();
        mAdapter = new ActivitiesAdapter(getActivity(), activitiesArrayList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        // Turns taps and long presses on rows into adapter positions, which both callbacks use as
        // indexes into activitiesArrayList.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity().getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Position indexes the same list the adapter shows, e.g. tapping the third row
                // reads element 2.
                FitnessActivityData trackData = activitiesArrayList.get(position);
                Intent resultsIntent = new Intent(getActivity(), ActivityResultsActivity.class);
                resultsIntent.putExtra(tripIDExtra, trackData.trackId);
                startActivity(resultsIntent);
            }

            @Override
            public void onLongClick(View view, int position) {
                FitnessActivityData fitnessActivityData=activitiesArrayList.get(position);
                FragmentManager fm = (getActivity()).getSupportFragmentManager();
                HistoryFragmentActivityDeletionDialog activityDeletionDialog=new HistoryFragmentActivityDeletionDialog();
                activityDeletionDialog.show(fm,"deleteActivityDialog");
                // Stored so deleteActivity knows which track the dialog refers to.
                tripID= fitnessActivityData.trackId;
            }
        }));

        AppRater.rateCounted(getActivity());

        return rootView;
    }

    /**
     * Deletes the track in tripID, then reloads every track and swaps in a fresh adapter, so
     * activitiesArrayList and the rows on screen stay in step for later clicks.
     */
    public void deleteActivity(){
        myDb.deleteTrack(tripID);
        activitiesArrayList = myDb.getAllTracks();
        mAdapter = new ActivitiesAdapter(getActivity(), activitiesArrayList);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }



    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Adds the backup and restore entries handled in onOptionsItemSelected.
        inflater.inflate(R.menu.mytracks_activity_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Both entries only start a permission check; the file work runs from there or from
            // the permission callback.
            case (R.id.mytracks_activity_menu_backup_tracks_item): {
                backupTracks();
                return true;
            }
            case (R.id.mytracks_activity_menu_restore_tracks_item): {
                restoreTracks();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void restoreTracks() {
        checkPermissionOnRestore();
    }

    private void backupTracks() {
        checkPermissionOnBackup();
    }

    /**
     * From API 23 (M) write storage is a runtime permission; if it is missing, it is requested and
     * the backup resumes in onRequestPermissionsResult. Below 23 the manifest grant is enough, so
     * the backup runs at once.
     */
    public void checkPermissionOnBackup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_BACKUP);
            } else {
                implementBackupTracks();
            }
        } else {
            implementBackupTracks();
        }
    }

    /**
     * Same flow as the backup check, but with the restore request code, so a grant resumes the
     * restore confirmation instead.
     */
    public void checkPermissionOnRestore() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_RESTORE);
            } else {
                implementRestoreTracks();
            }
        } else {
            implementRestoreTracks();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request codes not listed here are ignored.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_BACKUP: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    implementBackupTracks();
                } else {
                    // Permission denied, tell the user why it is needed.
                    Toast.makeText(getActivity(), R.string.permission_required_to_backup_tracks, Toast.LENGTH_LONG).show();
                }
                return;
            }
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_ON_RESTORE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    implementRestoreTracks();
                } else {
                    // Permission denied, tell the user why it is needed.
                    Toast.makeText(getActivity(), R.string.permission_restore_tracks, Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * The default folder is created first, and the boolean from exportDB chooses between the
     * success and failure toasts.
     */
    private void implementBackupTracks() {
        FilesUtils.createDefaultFolder();
        if (FilesUtils.exportDB(getActivity())) {
            Toast.makeText(getActivity(), R.string.tracks_bk_saved_to_bikeometer, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), R.string.failed_to_save_backup_file, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Nothing is imported until the positive button is pressed; the negative button, back or an
     * outside touch dismiss the dialog with no change.
     */
    private void implementRestoreTracks() {
        FilesUtils.createDefaultFolder();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.alert_dialog_message_on_restore_tracks);
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.restore_tracks,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        restoreBackupFile();
                    }
                });

        builder.setNegativeButton(R.string.prompt_cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * After the import, the host activity is finished and MainActivity is started again, so the
     * screens are rebuilt from the restored database.
     */
    public void restoreBackupFile() {
        FilesUtils.importDB(getActivity());
        Toast.makeText(getActivity(), R.string.tracks_restored, Toast.LENGTH_LONG).show();
        getActivity().finish();
        Intent mainActivityIntent = new Intent(getActivity(), MainActivity.class);
        startActivity(mainActivityIntent);

    }
}
