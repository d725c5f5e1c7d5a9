/*
 * Runs the model layer against the app's real database and preferences. The tests cover resuming
 * an interrupted recording from its saved snapshot, the live data's parcel round trip, upgrades of
 * databases from older schema versions, period queries and deletions, the service's timer after an
 * unbind, and the formatting of live stats. Tracks builds the data through the same recording and
 * saving calls the app makes, and app and idleFor come from AppTest.
 */
package com.norvitia.fitness.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Parcel;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvitia.fitzeeerun.AppTest;
import com.norvitia.fitzeeerun.utils.SettingsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class ModelsTest extends AppTest {
    /**
     * A fixed fix time in epoch milliseconds; the fixes below are 2000 ms apart.
     */
    private static final long T = 1_700_000_000_000L;

    private DatabaseHelper db() {
        return DatabaseHelper.getInstance(app);
    }

    @Test
    public void aRecoveredRecordingGoesOnWithItsTrackDistanceTimeAndAltitudes() {
        FitnessActivity first = new FitnessActivity(app);
        first.launchFitnessActivity();
        long trackId = db().tripID;
        // Each fix is 0.001° further north, about 111.3 m, so the three fixes span about 222.6 m,
        // with altitudes of 100, 90 and 120 m.
        first.newLocationReceived(Tracks.fix(52, 100, T));
        first.newLocationReceived(Tracks.fix(52.001, 90, T + 2000));
        first.newLocationReceived(Tracks.fix(52.002, 120, T + 4000));
        FitnessActivityParcelable live = first.getUpdatedData();
        LiveStatsData stats = new LiveStatsData(app);
        // The last fix's 120 m is both the current and the highest altitude, so stats 5 and 6 both
        // read 120, while stat 7 reads the lowest, 90.
        assertEquals("120", stats.getDataValues(5, live)[1]);
        assertEquals("120", stats.getDataValues(6, live)[1]);
        assertEquals("90", stats.getDataValues(7, live)[1]);

        // The snapshot is already in preferences after the fixes, with no save call, so receiving
        // fixes is what keeps it up to date.
        FitnessActivityData snapshot = SettingsUtils.getPrefsRecoverTrackData(app);
        assertEquals(trackId, snapshot.trackId);
        assertEquals(222.6, snapshot.totalDistance, 0.5);
        assertEquals(100, snapshot.initialAltitude, 0);
        // The snapshot was taken 100 s into the recording, 45 s before the process ended.
        long now = Calendar.getInstance().getTimeInMillis();
        // Elapsed time should come out as 100 s minus the 45 s gap, which is the 0:00:55 asserted
        // after the resume.
        snapshot.startTimestamp = now - 100_000;
        snapshot.recoverSaveTimestamp = now - 45_000;
        // Written back so that the second launch reads the moved timestamps instead of the real
        // ones.
        SettingsUtils.setPrefsRecoverTrackData(app, snapshot);

        FitnessActivity second = new FitnessActivity(app);
        // A snapshot in preferences makes the launch continue the same track row instead of
        // creating one.
        second.launchFitnessActivity();
        assertEquals(trackId, db().tripID);
        second.newLocationReceived(Tracks.fix(52.003, 110, T + 6000));
        FitnessActivityParcelable resumed = second.getUpdatedData();
        assertEquals("0:00:55", resumed.elapsedTime);
        // The first fix after recovery starts a new segment, so it adds no distance to the
        // restored total.
        assertEquals(snapshot.totalDistance, resumed.totalDistance, 0.01);
        assertEquals(100, resumed.initialAltitude, 0);
        assertEquals(120, resumed.maxAltitude, 0);
        // 110 m lies inside 90–120, so the restored maximum and minimum stay as they were.
        assertEquals(90, resumed.minAltitude, 0);
        assertEquals(110, resumed.currentAltitude, 0);
        // The three earlier points are reloaded with the track, and the new one is flagged as the
        // start of a segment.
        assertEquals(4, second.allLatLngs.size());
        assertTrue(second.allLatLngs.get(3).isUnpaused);
        assertEquals(4, db().getTrackLocations(trackId).size());
    }

    @Test
    public void theLiveDataSurvivesAParcelRoundTrip() {
        FitnessActivityParcelable data = new FitnessActivityParcelable();
        data.currentLocation = Tracks.fix(52, 100, T);
        data.currentSpeed = 1;
        data.totalDistance = 2;
        data.currentAltitude = 3;
        data.maxAltitude = 4;
        data.minAltitude = 5;
        data.averageSpeed = 6;
        data.elapsedTime = "0:00:07";
        data.isPaused = true;
        data.maxSpeed = 8;
        data.powerWatts = 9;
        data.totalCalories = 10;
        data.stepCount = 11;
        data.isAutoPaused = true;
        data.currentPace = "12:00";
        data.avgPace = "13:00";
        // The parcel's position must be rewound to 0 before reading, or createFromParcel would
        // read from the end of the data.
        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FitnessActivityParcelable copy = FitnessActivityParcelable.CREATOR.createFromParcel(parcel);
        assertEquals(52, copy.currentLocation.getLatitude(), 0);
        assertArrayEquals(new float[] {1, 2, 3, 4, 5, 6, 8}, new float[] {copy.currentSpeed, copy.totalDistance,
                copy.currentAltitude, copy.maxAltitude, copy.minAltitude, copy.averageSpeed, copy.maxSpeed}, 0);
        assertEquals("0:00:07 true 9.0 10.0 11 true 12:00 13:00", copy.elapsedTime + " " + copy.isPaused + " "
                + copy.powerWatts + " " + copy.totalCalories + " " + copy.stepCount + " " + copy.isAutoPaused + " "
                + copy.currentPace + " " + copy.avgPace);

        // A default object with no location has to come back with a null location, not a made-up
        // one.
        parcel = Parcel.obtain();
        new FitnessActivityParcelable().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertNull(FitnessActivityParcelable.CREATOR.createFromParcel(parcel).currentLocation);
    }

    /** A database as an older version of the app left it, with one track. */
    private void legacyDatabase(int version) {
        // The old database is written straight to the helper's file, so the helper finds an
        // existing file with a lower version and runs its upgrade when it opens it.
        File file = app.getDatabasePath(DatabaseHelper.DATABASE_NAME);
        // The databases directory may not exist yet in a fresh test app.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE activity_details_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, average_speed INTEGER,"
                + " Distance INTEGER, elapsed_time_str INTEGER, max_speed INTEGER, date INTEGER, max_altitude INTEGER,"
                + " min_altitude INTEGER, finish_time_str TEXT, final_alt INTEGER, initial_alt INTEGER,"
                + " calorie_count INTEGER, note_text TEXT, start_timestamp INTEGER, elapsed_seconds INTEGER,"
                + " finish_timestamp INTEGER" + (version == 2 ? ", step_count INTEGER" : "") + ")");
        old.execSQL("CREATE TABLE location_array (_id INTEGER PRIMARY KEY AUTOINCREMENT, lat REAL, lng REAL, alt INTEGER,"
                + " speed REAL, timestamp INTEGER, trip_id INTEGER, is_un_paused INTEGER)");
        old.execSQL("CREATE TABLE user_data (_id INTEGER PRIMARY KEY AUTOINCREMENT, weight REAL, age INTEGER)");
        // Only the date, the distance and, in version 2, the steps are set; every other column
        // stays null.
        old.execSQL("INSERT INTO activity_details_table (date, Distance" + (version == 2 ? ", step_count" : "")
                + ") VALUES ('1 Mar 2020', 1234" + (version == 2 ? ", 77" : "") + ")");
        // This sets SQLite's user_version, which SQLiteOpenHelper compares with its own version to
        // decide whether to upgrade.
        old.setVersion(version);
        old.close();
    }

    private int typeOfFirstTrack() {
        // Fails with an SQL error if the upgrade did not add the type column.
        try (Cursor cursor = db().getReadableDatabase().rawQuery("SELECT type FROM activity_details_table", null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    @Test
    public void aVersionOneDatabaseGainsTheStepAndTypeColumns() {
        legacyDatabase(1);
        // The only row got AUTOINCREMENT ID 1.
        FitnessActivityData track = db().getTrack(1);
        assertEquals("1 Mar 2020", track.startTime);
        assertEquals(1234, track.totalDistance, 0);
        // A version 1 table had no step_count, so the added column reads 0 for the old track.
        assertEquals(0, track.stepCount);
        // The upgrade gives the existing track type 3; the version 2 test below expects the same.
        assertEquals(3, typeOfFirstTrack());
    }

    @Test
    public void aVersionTwoDatabaseGainsTheTypeColumnAndKeepsItsSteps() {
        legacyDatabase(2);
        assertEquals(77, db().getTrack(1).stepCount);
        assertEquals(3, typeOfFirstTrack());
    }

    @Test
    public void periodsLeaveOutTracksOnTheirBoundsAndDeletesTakeTheTracksPoints() {
        Tracks.saved(app, 1000, 1, 0, 0, 0);
        long inside = Tracks.saved(app, 2000, 2, 0, 0, 0);
        Tracks.saved(app, 3000, 3, 0, 0, 0);
        // Bounds of 1000 and 3000 exclude the tracks that start exactly on them, leaving only the
        // one at 2000.
        ArrayList<FitnessActivityData> period = db().getListOfTracks(1000, 3000);
        assertEquals(1, period.size());
        assertEquals(inside, period.get(0).trackId);

        long recorded = Tracks.record(app, 3, -1);
        assertTrue(db().deleteTrack(recorded));
        assertTrue(db().getTrackLocations(recorded).isEmpty());
        // A second delete of the same ID finds no row and returns false.
        assertFalse(db().deleteTrack(recorded));

        db().createTrackDBRow(4000);
        long unfinished = db().tripID;
        db().clearUnfinishedTrackFromDatabase(unfinished);
        // Clearing the unfinished track also resets the current trip ID to -1.
        assertEquals(-1, db().tripID);
        // A track ID with no row still gives an object, with a null start time.
        assertNull(db().getTrack(unfinished).startTime);
    }

    @Test
    public void aServiceOnlyBoundStopsItsTimerWhenDestroyed() {
        // A one-element array, so the anonymous receiver can change the count.
        int[] broadcasts = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts[0]++;
            }
        }, new IntentFilter(FitnessActivityService.SERVICE_UPDATE_EVENT_NAME));
        // The service is created, bound, unbound and destroyed without ever being started.
        Robolectric.buildService(FitnessActivityService.class).create().bind().unbind().destroy();
        // Broadcasts sent during the lifecycle calls are not counted; only those after destruction
        // matter.
        broadcasts[0] = 0;
        // Moves the scheduler 5 s forward, so that any repeating timer still running would
        // broadcast.
        idleFor(5000);
        assertEquals(0, broadcasts[0]);
    }

    @Test
    public void liveStatsFormatEachStatInTheChosenUnits() {
        LiveStatsData stats = new LiveStatsData(app);
        assertArrayEquals(new int[] {10, 4, 3}, stats.updateDataTypes());
        assertArrayEquals(new int[] {1, 4, 3, 2}, stats.updateDataTypesInLiveStatsFragment());
        FitnessActivityParcelable data = new FitnessActivityParcelable();
        // 12,345 m shows as "12.3" km with one decimal, and 3456 m below as "3.46" with two.
        data.totalDistance = 12_345;
        data.totalCalories = 152.9;
        data.currentSpeed = 10;
        assertArrayEquals(new String[] {"Distance(km)", "12.3"}, stats.getDataValues(3, data));
        data.totalDistance = 3456;
        assertEquals("3.46", stats.getDataValues(3, data)[1]);
        // 152.9 kcal shows truncated, as "152".
        assertEquals("152", stats.getDataValues(4, data)[1]);
        // Type 99 has no case of its own and falls back to the speed row.
        assertArrayEquals(new String[] {"Speed(km/h)", "10"}, stats.getDataValues(99, data));
        // Changes the app-wide preference, so 10 km/h now reads 6.2 mph.
        app.globalPreferences.unitsMetrics = false;
        assertArrayEquals(new String[] {"Speed(mph)", "6.2"}, stats.getDataValues(1, data));
    }
}
