/*
 * Drives the history list, the results screen and the backup menu through Robolectric, with tracks
 * written straight into the database by Tracks.record before any screen opens. Each test either
 * opens MainActivity on the my-trips tab through openHistory or builds ActivityResultsActivity
 * directly with a track id extra. It then acts through touches, menu clicks and dialog buttons,
 * and checks the database through db(). In touch, only the hold time separates a tap from a long
 * press, because the main looper's clock moves forward between the down and up events. The storage
 * permission is granted or denied on the application shadow before each menu action that needs it.
 */
package com.norvitia.fitzeeerun;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.Tracks;
import com.norvitia.fitzeeerun.activities.ActivityResultsActivity;
import com.norvitia.fitzeeerun.activities.MainActivity;
import com.norvitia.fitzeeerun.fragments.FragmentActivityResultsAndMap;
import com.norvitia.fitzeeerun.utils.SettingsUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class HistoryTest extends AppTest {

    /**
     * Looked up on each call instead of kept in a field, since AppTest clears the helper's
     * instance before every test.
     */
    private DatabaseHelper db() {
        return DatabaseHelper.getInstance(app);
    }

    private MainActivity openHistory() {
        MainActivity activity = launchMain();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_my_trips);
        idle();
        return activity;
    }

    /** A finger on the middle of a row for the given time. */
    private static void touch(RecyclerView list, int row, long millis) {
        // Rows are addressed by their position among the list's laid-out children, so row 0 is the
        // top row shown.
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        // Both events share this down time, and the up event's own time is read after idleFor has
        // moved the clock. A 50 ms hold therefore reads as a tap and a 1000 ms hold as a long
        // press.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idleFor(millis);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void historyListsTracksInTheChosenUnitsOpensOnTapAndDeletesOnLongPress() {
        // Recorded second, newer is expected in row 0, so the list must show the latest track
        // first.
        long older = Tracks.record(app, 4, -1);
        long newer = Tracks.record(app, 10, -1);
        // Saved before the screen opens so the rows are built in these units; the expected label
        // shows that the feet setting pairs with miles.
        SettingsUtils.saveUnitsSetting(app, "feet");
        MainActivity activity = openHistory();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals(db().getTrack(newer).startTime, text(first, R.id.my_trips_fragment_list_view_description_text));
        assertEquals(db().getTrack(newer).elapsedTime, text(first, R.id.my_trips_fragment_list_view_elapsed_time_text));
        assertEquals("0.06", text(first, R.id.my_trips_fragment_list_view_distance_text));
        assertEquals("mi", text(first, R.id.my_trips_fragment_list_view_distance_units));

        // A short touch on row 0 must start the results screen for that row's track, the newer
        // one.
        touch(list, 0, 50);
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(newer, results.getLongExtra(ActivityResultsActivity.tripIDExtra, -1));

        // A long touch on row 1, the older track, brings up a confirmation. Its positive button
        // deletes the track together with its locations, and the adapter drops the row.
        touch(list, 1, 1000);
        press(latestDialog(), BUTTON_POSITIVE);
        assertEquals(1, db().getAllTracks().size());
        assertEquals(newer, db().getAllTracks().get(0).trackId);
        assertTrue(db().getTrackLocations(older).isEmpty());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void resultsShowTheRouteFiguresAndNoteAndBackFirstRestoresAHiddenSheet() {
        long trackId = Tracks.record(app, 8, 4);
        Intent intent = new Intent(app, ActivityResultsActivity.class).putExtra(ActivityResultsActivity.tripIDExtra, trackId);
        // Built directly with the track id extra, the way the history tap starts it.
        ActivityResultsActivity results = Robolectric.buildActivity(ActivityResultsActivity.class, intent).setup().get();
        idle();
        assertEquals(db().getTrack(trackId).startTime, results.getSupportActionBar().getTitle());

        View screen = results.getWindow().getDecorView();
        GoogleMap map = map(screen, R.id.results_map_view);
        // Two polylines are expected, the second holding four points that start at 52.0004
        // degrees; the text figures below come from the same recorded track.
        assertEquals(2, map.getPolylines().size());
        assertEquals(4, map.getPolylines().get(1).getPoints().size());
        assertEquals(52.0004, map.getPolylines().get(1).getPoints().get(0).latitude, 1e-9);
        assertEquals("Distance: 0.07 km", text(screen, R.id.results_distance));
        assertEquals("Maximum altitude: 107 m", text(screen, R.id.results_max_altitude));
        assertEquals("Minimum altitude: 100 m", text(screen, R.id.results_min_altitude));

        ((EditText) screen.findViewById(R.id.results_note)).setText("Windy");
        // The note reaches the track row only when Save is clicked, so the check reads it back
        // from the database.
        click(screen, R.id.results_save_note);
        assertEquals("Windy", db().getTrack(trackId).retrievedNote);

        // The page is the first fragment the activity holds, and it exposes the bottom sheet's
        // state.
        FragmentActivityResultsAndMap page = (FragmentActivityResultsAndMap) results.getSupportFragmentManager().getFragments().get(0);
        // Clicking the map hides the bottom sheet; the 1000 ms idle lets posted work finish before
        // the state is read.
        click(screen, R.id.results_map_view);
        idleFor(1000);
        assertTrue(page.bottomSheetIsHidden());
        // The first back press only brings the hidden sheet back and keeps the activity open; a
        // second press finishes it.
        results.onBackPressed();
        idleFor(1000);
        assertFalse(results.isFinishing());
        assertFalse(page.bottomSheetIsHidden());
        results.onBackPressed();
        assertTrue(results.isFinishing());
    }

    @Test
    public void historyMenuBacksUpTheTracksAndRestoresThem() {
        // Granted up front, so the backup runs at once without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long trackId = Tracks.record(app, 4, -1);
        MainActivity activity = openHistory();
        shadowOf(activity).clickMenuItem(R.id.mytracks_activity_menu_backup_tracks_item);
        // The backup goes to NorvitiaRun/activities.bk under external storage, and a non-empty
        // file shows the track was written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "NorvitiaRun/activities.bk").length() > 0);
        assertEquals(app.getString(R.string.tracks_bk_saved_to_bikeometer), ShadowToast.getTextOfLatestToast());

        // Deleting the track first proves that the restore brings it back from the file and not
        // from the database.
        db().deleteTrack(trackId);
        shadowOf(activity).clickMenuItem(R.id.mytracks_activity_menu_restore_tracks_item);
        // Restore waits for its confirmation dialog. After it, the screen finishes and starts
        // MainActivity again.
        press(latestDialog(), BUTTON_POSITIVE);
        assertEquals(trackId, db().getAllTracks().get(0).trackId);
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backupAndRestoreAskForStorageFirstAndGoOnOnceItIsGranted() {
        // The storage permission is not granted here, so each menu action must first request
        // WRITE_EXTERNAL_STORAGE.
        Tracks.record(app, 4, -1);
        MainActivity activity = openHistory();
        shadowOf(activity).clickMenuItem(R.id.mytracks_activity_menu_backup_tracks_item);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Robolectric never answers a permission request, so the test grants the permission and
        // delivers the result itself; the backup then runs from the result callback.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "NorvitiaRun/activities.bk").exists());

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = openHistory(); // a new screen, as the earlier request went unanswered by the system
        // Restore asks for the permission the same way. Once it is granted, restore goes on to its
        // confirmation dialog instead of restoring at once.
        shadowOf(activity).clickMenuItem(R.id.mytracks_activity_menu_restore_tracks_item);
        request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(app.getString(R.string.alert_dialog_message_on_restore_tracks),
                text(latestDialog().getWindow().getDecorView(), android.R.id.message));
    }
}
