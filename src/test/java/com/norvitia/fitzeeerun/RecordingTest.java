/*
 * Drives a recording from MainActivity's home screen through the real FitnessActivityService.
 * AppTest creates, starts and binds that service when Start is pressed; the tests then feed it GPS
 * fixes and step-counter totals while moving the main looper's clock forward. Assertions read the
 * stored route and track from DatabaseHelper, the tiles and status text, the notification with id
 * 1, and the map's polylines and markers. Fixes from gps lie 0.0001 degrees of latitude, about
 * 11.1 m, apart. The tests expect the first six fixes after each start to be left out of the
 * route, so ten fixes store four points. Dialogs shown as fragments are found by tag through
 * dialogTagged, and the others through latestDialog.
 */
package com.norvitia.fitzeeerun;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.FitnessActivityService;
import com.norvitia.fitness.models.LatLngWithPause;
import com.norvitia.fitzeeerun.activities.ActivityResultsActivity;
import com.norvitia.fitzeeerun.activities.MainActivity;
import com.norvitia.fitzeeerun.utils.FilesUtils;
import com.norvitia.fitzeeerun.utils.SettingsUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.List;

public class RecordingTest extends AppTest {

    /**
     * Looked up on each call because killProcess replaces the helper's instance partway through a
     * test.
     */
    private DatabaseHelper db() {
        return DatabaseHelper.getInstance(app);
    }

    /** The home screen, recording, after the given GPS fixes. */
    private MainActivity recording(int fixes) {
        MainActivity activity = launchMain();
        pressStart(activity);
        // The fixes arrive after Start, so the first six of them are the ones the route leaves
        // out.
        gps(fixes);
        return activity;
    }

    private static Dialog dialogTagged(MainActivity activity, String tag) {
        // Finds only dialogs shown through a DialogFragment under this tag; if the tag is missing,
        // the null fragment makes getDialog throw a NullPointerException here.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** A recording of four points whose process was killed, and the new start's recovery offer. */
    private Dialog recoveryOfferAfterACutOff() throws Exception {
        // Ten fixes leave four stored points when the process dies, and the next launch finds the
        // unfinished recording and shows its offer under the tag recover.
        recording(10);
        killProcess();
        return dialogTagged(launchMain(), "recover");
    }

    private static Dialog exitOffer(MainActivity activity) {
        // Back while recording shows the exit offer instead of leaving the screen.
        activity.onBackPressed();
        idle();
        return dialogTagged(activity, "Exit");
    }

    private static String tileValue(MainActivity activity, int tileId) {
        // Each tile is an include whose value sits in include_fragment_grid_set_value.
        return text(activity.findViewById(tileId), R.id.include_fragment_grid_set_value);
    }

    private String notificationText() {
        // Reads the big text of the notification posted with id 1.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        return notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
    }

    @Test
    public void recordingStoresFixesAfterTheFirstSixAndUpdatesScreenAndNotificationEverySecond() {
        MainActivity activity = recording(10);
        // One more second lets the service's periodic update reach both the screen and the
        // notification.
        idleFor(1000);

        // Ten fixes less the first six leave four points. Three gaps of about 11.1 m make about 33
        // m, shown as 0.03 km.
        assertEquals(4, db().getTrackLocations(db().tripID).size());
        View distanceTile = activity.findViewById(R.id.fragment_fitness_activity_data_set_3);
        assertEquals("Distance(km)", text(distanceTile, R.id.include_fragment_grid_set_units));
        assertEquals("0.03", text(distanceTile, R.id.include_fragment_grid_set_value));
        assertEquals("Recording", text(activity, R.id.fragment_fitness_activity_status_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_fitness_activity_gps_on).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_controls_start_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_controls_pause_button).getVisibility());

        // The big text has three lines, and the third carries the distance tile's label and value.
        String[] lines = notificationText().split("\n");
        assertEquals(3, lines.length);
        assertEquals("Distance(km):   0.03", lines[2]);
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        // Tapping the notification starts MainActivity with CLEAR_TOP and SINGLE_TOP, so an
        // existing MainActivity on top of the task is reused rather than stacked.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, tap.getFlags());
    }

    @Test
    public void pauseSwapsButtonsLeavesOutFixesAndResumeStartsANewSegment() {
        // Eight fixes store two points.
        MainActivity activity = recording(8);
        click(activity, R.id.fragment_controls_pause_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_controls_resume_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_controls_pause_button).getVisibility());
        // The two fixes taken while paused are not stored.
        gps(2);
        idleFor(1000);
        assertEquals("Paused", text(activity, R.id.fragment_fitness_activity_status_text));

        click(activity, R.id.fragment_controls_resume_button);
        // After resume, fixes are stored at once, and the first is flagged isUnpaused to start a
        // new segment. Two plus two gives four points, with the flag set only on the third.
        gps(2);
        List<LatLngWithPause> route = db().getTrackLatLngsWithPause(db().tripID);
        assertEquals(4, route.size());
        assertFalse(route.get(1).isUnpaused);
        assertTrue(route.get(2).isUnpaused);
        assertFalse(route.get(3).isUnpaused);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_controls_pause_button).getVisibility());
    }

    @Test
    public void autoPauseFollowsEightIdleChecksAndStepsEndIt() {
        // Auto-pause must be switched on in settings before recording starts.
        SettingsUtils.setAutoPauseOn(app, true);
        MainActivity activity = launchMain();
        pressStart(activity);
        // With no fixes or steps for nine seconds, the status turns to Auto-paused.
        idleFor(9000);
        assertEquals("Auto-paused", text(activity, R.id.fragment_fitness_activity_status_text));
        // A new step total ends the auto-pause within two seconds.
        steps(100);
        idleFor(2000);
        assertEquals("Recording", text(activity, R.id.fragment_fitness_activity_status_text));

        // This reaches auto-pause again and then pauses by hand. Step totals after that keep the
        // status at Paused, and the steps tile still reads 0.
        idleFor(9000);
        click(activity, R.id.fragment_controls_pause_button);
        steps(200);
        idleFor(1000);
        steps(300);
        idleFor(1000);
        assertEquals("Paused", text(activity, R.id.fragment_fitness_activity_status_text));
        assertEquals("0", tileValue(activity, R.id.fragment_fitness_activity_data_set_1));
    }

    @Test
    public void stepCounterFeedsStepsLeavingOutThoseTakenWhilePaused() {
        MainActivity activity = launchMain();
        pressStart(activity);
        // The first total, 5000, is only a baseline, and 5100 adds 100. 5150 arrives while paused
        // and is left out, and 5200 adds the 50 taken since resume, so 100 + 50 = 150.
        steps(5000);
        steps(5100);
        click(activity, R.id.fragment_controls_pause_button);
        steps(5150);
        click(activity, R.id.fragment_controls_resume_button);
        steps(5200);
        idleFor(1000);
        assertEquals("Steps", text(activity.findViewById(R.id.fragment_fitness_activity_data_set_1), R.id.include_fragment_grid_set_units));
        assertEquals("150", tileValue(activity, R.id.fragment_fitness_activity_data_set_1));
    }

    @Test
    public void holdingStopSavesTheTrackAndOffersItsResults() {
        // Twenty fixes store fourteen points, and thirteen gaps of about 11.12 m give the expected
        // 144.5 m.
        MainActivity activity = recording(20);
        long trackId = db().tripID;
        holdStop(activity);

        // Stopping sets the track id to -1, clears the app's recording flag and stops the service;
        // the results offer then opens the saved track.
        assertEquals(-1, db().tripID);
        assertFalse(app.isRecording);
        assertEquals(FitnessActivityService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(144.5, db().getTrack(trackId).totalDistance, 1);
        press(latestDialog(), BUTTON_POSITIVE);
        Intent results = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityResultsActivity.class.getName(), results.getComponent().getClassName());
        assertEquals(trackId, results.getLongExtra(ActivityResultsActivity.tripIDExtra, -1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_controls_start_button).getVisibility());
    }

    @Test
    public void stoppingWithTenOrFewerPointsOffersToDiscardThem() {
        // Sixteen fixes store ten points, which still counts as nothing to save; the positive
        // button removes the track's start time and its locations.
        MainActivity activity = recording(16);
        long trackId = db().tripID;
        holdStop(activity);
        press(dialogTagged(activity, "NothingToSave"), BUTTON_POSITIVE);
        assertNull(db().getTrack(trackId).startTime);
        assertTrue(db().getTrackLocations(trackId).isEmpty());
    }

    @Test
    public void savingAnywayKeepsAShortTrack() {
        // Seven fixes store a single point. The negative button keeps it with an elapsed time
        // filled in, and another dialog is left showing afterwards.
        MainActivity activity = recording(7);
        long trackId = db().tripID;
        holdStop(activity);
        press(dialogTagged(activity, "NothingToSave"), BUTTON_NEGATIVE);
        assertEquals(1, db().getTrackLocations(trackId).size());
        assertTrue(db().getTrack(trackId).elapsedTime.contains(":"));
        assertTrue(latestDialog().isShowing());
    }

    @Test
    public void aRecordingCutOffIsContinuedOnTheSameTrack() throws Exception {
        Dialog recover = recoveryOfferAfterACutOff();
        // The recovery data kept in settings names the track that was cut off.
        long trackId = SettingsUtils.getPrefsRecoverTrackData(app).trackId;
        // Accepting the offer starts the service again, so it goes through startsService just like
        // Start.
        startsService(() -> press(recover, BUTTON_POSITIVE));
        assertEquals(trackId, db().tripID);
        // After the restart, the first six fixes are again left out, so nine fixes add three
        // points (4 + 3 = 7), and the first new one starts a segment. The service's in-memory list
        // also holds all seven, so the earlier points were loaded back.
        gps(9);
        List<LatLngWithPause> route = db().getTrackLatLngsWithPause(trackId);
        assertEquals(7, route.size());
        assertTrue(route.get(4).isUnpaused);
        assertEquals(7, service.fitnessActivity.allLatLngs.size());
    }

    @Test
    public void aRecordingCutOffCanBeDiscarded() throws Exception {
        Dialog recover = recoveryOfferAfterACutOff();
        long trackId = SettingsUtils.getPrefsRecoverTrackData(app).trackId;
        // Declining clears the recover flag and deletes the cut-off track's locations.
        press(recover, BUTTON_NEGATIVE);
        assertFalse(SettingsUtils.getPrefsRecoverRecording(app));
        assertTrue(db().getTrackLocations(trackId).isEmpty());
    }

    @Test
    public void backWhileRecordingOffersToSaveAndExit() {
        MainActivity activity = recording(20);
        long trackId = db().tripID;
        // The neutral button saves and exits: fourteen points stay, the elapsed time is filled in
        // and the recover flag is cleared.
        press(exitOffer(activity), BUTTON_NEUTRAL);
        assertTrue(activity.isFinishing());
        assertEquals(14, db().getTrackLocations(trackId).size());
        assertTrue(db().getTrack(trackId).elapsedTime.contains(":"));
        assertFalse(SettingsUtils.getPrefsRecoverRecording(app));
    }

    @Test
    public void backWhileRecordingCanDiscardAndExit() {
        MainActivity activity = recording(20);
        long trackId = db().tripID;
        // The positive button discards the recording, leaving the track row without a start time.
        press(exitOffer(activity), BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertNull(db().getTrack(trackId).startTime);
    }

    @Test
    public void longPressingATileChoosesItsStatForTheTileAndTheNotification() {
        MainActivity activity = launchMain();
        pressStart(activity);
        // Long-pressing tile 1 opens the stat picker. Choosing pace stores its code under
        // live_data_set_pos_1 and relabels the tile.
        activity.findViewById(R.id.fragment_fitness_activity_data_set_1).performLongClick();
        idle();
        click(latestDialog().getWindow().getDecorView(), R.id.live_stats_selection_fragment_dialog_pace_button);
        assertEquals(LiveStatsIds.PACE, SettingsUtils.getDataSetTypeAtPos(app, "live_data_set_pos_1", 0));
        assertEquals("Pace(min/km)", text(activity.findViewById(R.id.fragment_fitness_activity_data_set_1), R.id.include_fragment_grid_set_units));
        // After one update, the notification's first line shows pace as well.
        idleFor(1000);
        assertTrue(notificationText().startsWith("Pace(min/km):"));

        // Grid tile 4 takes its pick the same way, but its label is shown in the name text rather
        // than the units text.
        activity.findViewById(R.id.fragment_grid_data_set_4).performLongClick();
        idle();
        click(latestDialog().getWindow().getDecorView(), R.id.live_stats_selection_fragment_dialog_max_altitude_button);
        assertEquals("Maximum altitude(m)", text(activity.findViewById(R.id.fragment_grid_data_set_4), R.id.include_fragment_grid_set_name));
    }

    @Test
    public void mapDrawsTheRouteInSegmentsWithAPauseMarkerAndAppliesAChosenStyle() {
        // Ten fixes give a first polyline of four points that carries the start cap.
        MainActivity activity = recording(10);
        idleFor(1000);
        GoogleMap map = map(activity.getWindow().getDecorView(), R.id.mapView);
        Polyline first = map.getPolylines().get(0);
        assertEquals(4, first.getPoints().size());
        assertEquals(R.drawable.ic_map_start, first.getStartCap().getResourceId());

        click(activity, R.id.fragment_controls_pause_button);
        // The fix taken while paused is the eleventh, at 52 + 10 × 0.0001 = 52.001. The pause
        // marker shows there, and the first polyline ends with the pause cap.
        gps(1);
        idleFor(1000);
        assertTrue(map.getMarkers().get(0).isVisible());
        assertEquals(52.001, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        assertEquals(R.drawable.ic_map_pause, first.getEndCap().getResourceId());

        click(activity, R.id.fragment_controls_resume_button);
        // Two fixes after resume, at 52.0011 and 52.0012, form a second polyline. The marker is
        // hidden, and the camera follows the last fix.
        gps(2);
        idleFor(1000);
        assertEquals(2, map.getPolylines().size());
        assertEquals(2, map.getPolylines().get(1).getPoints().size());
        assertFalse(map.getMarkers().get(0).isVisible());
        assertEquals(52.0012, map.getCameraPosition().target.latitude, 1e-9);

        // Style 2 sets the satellite map type. Style 5 stores the normal type and applies a map
        // style whose JSON contains the asserted string.
        click(activity, R.id.fragment_map_styles_fab);
        View styles = latestDialog().getWindow().getDecorView();
        click(styles, R.id.map_type_selection_type_2);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        click(styles, R.id.map_type_selection_type_5);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, SettingsUtils.getMapType(app));
        assertTrue(map.getMapStyle().getJson().contains("#242f3e"));
    }

    @Test
    public void aSecondRecordingOnTheSameScreenShowsThePauseMarkerAgain() {
        // The fix count in gps carries on across both recordings. The second recording's eight
        // fixes are the 21st to 28th, and the one taken while paused lands at 52 + 28 × 0.0001 =
        // 52.0028, where the marker must show again.
        MainActivity activity = recording(20);
        holdStop(activity);
        pressStart(activity);
        gps(8);
        click(activity, R.id.fragment_controls_pause_button);
        gps(1);
        idleFor(1000);
        GoogleMap map = map(activity.getWindow().getDecorView(), R.id.mapView);
        assertTrue(map.getMarkers().get(0).isVisible());
        assertEquals(52.0028, map.getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void aGpxFileIsReplayedAsGpsWhenTestModeRunsTheEmulator() throws Exception {
        // Eight track points at latitudes 48.0 to 48.7, each with an elevation of 3.
        StringBuilder gpx = new StringBuilder("<gpx><trk><trkseg>");
        for (int i = 0; i < 8; i++) {
            gpx.append("<trkpt lat=\"48.").append(i).append("\" lon=\"2.5\"><ele>3</ele></trkpt>");
        }
        FilesUtils.writeToGPXFile(gpx.append("</trkseg></trk></gpx>").toString());
        MainActivity activity = launchMain();
        pressStart(activity);
        // The emulator method is reached by reflection on the bound service, and fifteen idle
        // seconds are given for the replay. As with real GPS, only the last two of the eight
        // points are stored, ending at 48.7.
        Method emulator = FitnessActivityService.class.getDeclaredMethod("emulateGPSReceiver");
        emulator.setAccessible(true);
        emulator.invoke(service);
        idleFor(15000);
        List<LatLngWithPause> route = db().getTrackLatLngsWithPause(db().tripID);
        assertEquals(2, route.size());
        assertEquals(48.7, route.get(1).latLng.latitude, 1e-9);
    }

    /** The stat codes LiveStatsSelectionDialogFragment saves. */
    private static final class LiveStatsIds {
        /**
         * Must equal the code the picker stores for pace, because the test compares the saved
         * preference with it.
         */
        static final int PACE = 11;
    }
}
