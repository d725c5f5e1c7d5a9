package com.norvitia.fitness.models;

import android.content.Context;
import android.location.Location;

/**
 * Saves tracks for the tests through the app's own recording and database code.
 */
public final class Tracks {
    private Tracks() {}

    /**
     * Records fixes 2 s apart, each about 11 m north of the last and 1 m higher, through
     * FitnessActivity as the service does, pausing and resuming before fix pauseBefore (-1: never).
     */
    public static long record(Context app, int fixes, int pauseBefore) {
        FitnessActivity recording = new FitnessActivity(app);
        recording.launchFitnessActivity();
        long trackId = DatabaseHelper.getInstance(app).tripID;
        for (int i = 0; i < fixes; i++) {
            if (i == pauseBefore) {
                recording.pauseRecording();
                recording.unPauseRecording();
            }
            recording.newLocationReceived(fix(52 + i * 0.0001, 100 + i, 1_700_000_000_000L + i * 2000));
        }
        recording.saveTrackToDatabase();
        return trackId;
    }

    /** A recording started now, as the service starts it, with its live track. */
    public static void started(Context app) {
        new FitnessActivity(app).launchFitnessActivity();
    }

    static Location fix(double latitude, double altitude, long time) {
        Location fix = new Location("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(13);
        fix.setAltitude(altitude);
        fix.setTime(time);
        return fix;
    }

    /** A finished track that started at the given time. */
    public static long saved(Context app, long start, float meters, double calories, int movingSeconds, long totalMillis) {
        DatabaseHelper db = DatabaseHelper.getInstance(app);
        db.createTrackDBRow(start);
        FitnessActivityData track = new FitnessActivityData();
        track.totalDistance = meters;
        track.totalCalories = calories;
        track.elapsedSeconds = movingSeconds;
        track.finishTimestamp = start + totalMillis;
        db.saveTrackData(track);
        long trackId = db.tripID;
        db.tripID = -1;
        return trackId;
    }
}
