/*
 * Tracks one recording session: a set of providers turns each GPS fix and step count into speed,
 * pace, distance, elevation, calorie, step and time figures, and the session can be paused by the
 * user or automatically. launchFitnessActivity must run first, either starting a new database row
 * or restoring a saved session, because it creates allLatLngs and sets the track id.
 * newLocationReceived and newStepsReceived feed the providers. getUpdatedData, polled by the
 * owning service, packs the figures into a FitnessActivityParcelable, writes a recovery snapshot
 * to preferences every 30 elapsed seconds and applies auto-pause changes. saveTrackToDatabase or
 * discardTrack ends the session and clears the recovery flag.
 */
package com.norvitia.fitness.models;

import android.content.Context;
import android.location.Location;

import com.norvitia.fitness.providers.AutoPauseProvider;
import com.norvitia.fitness.providers.CalorieProvider;
import com.norvitia.fitness.providers.DistanceProvider;
import com.norvitia.fitness.providers.ElevationProvider;
import com.norvitia.fitness.providers.PaceProvider;
import com.norvitia.fitness.providers.SpeedProvider;
import com.norvitia.fitness.providers.StepsProvider;
import com.norvitia.fitness.providers.TimeProvider;
import com.norvitia.fitzeeerun.NorvitiaRunApplication;
import com.norvitia.fitzeeerun.utils.SettingsUtils;
import com.norvitia.fitzeeerun.utils.UnitConversions;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class FitnessActivity {
    // save recovery data every 30 seconds
    private static final int RECOVER_SAVE_INTERVAL = 30;

    /**
     * Snapshot of running totals kept in preferences so a restarted process can continue the same
     * track; its trackId names the database row.
     */
    private FitnessActivityData trackToRecover;
    /**
     * Route points, each flagged when it is the first after a resume; null until
     * launchFitnessActivity creates or loads it, so locations must not arrive before launch.
     */
    public ArrayList <LatLngWithPause> allLatLngs;
    private DistanceProvider distanceProvider;
    private PaceProvider paceProvider;
    private SpeedProvider speedProvider;
    private  CalorieProvider  calorieProvider;
    private TimeProvider timeProvider;
    private  StepsProvider stepsProvider;
    private ElevationProvider elevationProvider;
    private DatabaseHelper dbHelper;
    private FitnessActivityParcelable fitnessActivityParcelable;
    /**
     * Read once in the constructor, so changing the setting mid-session has no effect until a new
     * FitnessActivity is built.
     */
    private boolean autoPauseONSetting;
    /**
     * Reports whether movement has stopped; getUpdatedData compares it with autoPaused and acts
     * only on changes.
     */
    private AutoPauseProvider autoPauseProvider;
    /**
     * True while the providers are paused by the auto-pause; kept apart from isPaused so that
     * ending the auto-pause alone leaves a manual pause in force.
     */
    private boolean autoPaused = false;
    /**
     * Set whenever the providers resume and by recovery, and cleared by the next stored location,
     * so only that one point carries the flag.
     */
    private boolean isUnPaused = false;
    /**
     * Manual pause; while true, newLocationReceived skips everything but lastRealLocation and
     * elapsed seconds stop being recalculated.
     */
    private boolean isPaused;
    private Context context;
    /**
     * The same list object is handed to the ElevationProvider constructor; newLocationReceived and
     * recovery add to it.
     */
    private ArrayList<Location> allLocations;
    private final LiveStatsData liveStatsData;
    /**
     * Latest fix, kept even while paused, so the display can show the position without the point
     * being recorded.
     */
    private Location lastRealLocation;

    /**
     * Builds every provider up front; the calorie provider takes the user's weight as stored in
     * the database at this moment.
     */
    FitnessActivity(Context context) {
        this.context = context;
        dbHelper = DatabaseHelper.getInstance(context);
        trackToRecover = new FitnessActivityData();
        allLocations = new ArrayList<>();
        speedProvider = new SpeedProvider();
        elevationProvider = new ElevationProvider(allLocations);
        calorieProvider = new CalorieProvider(dbHelper.getUserWeight());
        stepsProvider = new StepsProvider();
        timeProvider = new TimeProvider();
        distanceProvider = new DistanceProvider();
        autoPauseProvider = new AutoPauseProvider();
        paceProvider = new PaceProvider(context);
        autoPauseONSetting = SettingsUtils.getAutoPauseOn(context);
        liveStatsData = new LiveStatsData(context);

    }

    // to start recording a track in sqlitedb
    // create a new row and store GPS coords there

    void launchFitnessActivity() {

        // A set recover flag means an earlier session was neither saved nor discarded, so it is
        // continued under its old track id instead of starting a new row.
        if (SettingsUtils.getPrefsRecoverRecording(context)) {
            recoverTrackData();
        } else {
            timeProvider.initTimeProvider();
            distanceProvider.setTotalDistance(0);
            long timeInMillis = (Calendar.getInstance()).getTimeInMillis();
            // The new row is stamped with the current time; trackId is then read from
            // dbHelper.tripID, so the row must be created first.
            dbHelper.createTrackDBRow(timeInMillis);
            trackToRecover = new FitnessActivityData();
            trackToRecover.trackId = dbHelper.tripID;
            stepsProvider.setInitialSteps(0);
            allLatLngs = new ArrayList<>();
        }
        // Both branches start unpaused, including a recovered session.
        isPaused = false;
        autoPaused = false;
        ((NorvitiaRunApplication) context).isRecording = true;
        // Setting the flag and storing the snapshot right away lets a crash before the first
        // 30-second save still be recovered.
        SettingsUtils.setPrefsRecoverRecording(context, true);
        SettingsUtils.setPrefsRecoverTrackData(context, trackToRecover);
    }

    // Un-pause recording track and update providers. It ends an auto-pause too, so the providers
    // resume once; the next update pauses them again while there is still no movement.
    void unPauseRecording() {
        isPaused = false;
        autoPaused = false;
        unPauseProviders();
    }

    /**
     * Clears only the auto-pause; a manual pause stays in force and keeps the providers paused.
     */
    private void unAutoPauseRecording() {
            autoPaused = false;
            if (!isPaused) { unPauseProviders(); }
    }

    /**
     * Flags the resume so the next stored point is marked, and restarts the three providers that
     * pauseProviders stops; distance is resumed later, when that next point arrives.
     */
    private void unPauseProviders(){
        isUnPaused = true;
        timeProvider.unPauseTimeProvider();
        stepsProvider.unPauseStepsProvider();
        calorieProvider.setPaused(false);
    }

    // Pause recording track and update providers, unless an auto-pause has paused them already
    void pauseRecording() {
        isPaused = true;
        // If an auto-pause already stopped the providers, pausing them again is skipped; the
        // isPaused flag alone keeps unAutoPauseRecording from restarting them.
        if (!autoPaused) { pauseProviders(); }
    }

    void setAutoPause() {
        // With the setting off nothing is paused, so autoPaused stays false and getUpdatedData
        // tries again on each call while movement is absent.
        if (!autoPauseONSetting) { return; }
        if (!isPaused && !autoPaused) {
            autoPaused = true;
            pauseProviders();
        }
    }

    /**
     * Stops time, steps and calories; speed and distance are not touched here.
     */
    private void pauseProviders() {
        timeProvider.pauseTimeProvider();
        stepsProvider.pauseStepsProvider();
        calorieProvider.setPaused(true);
    }

    // Updates areas where location information is used
    void newLocationReceived(Location location) {
        // A null fix is ignored and does not replace lastRealLocation.
        if (location == null) {
            return;
        }
        lastRealLocation = location;
        // Only the manual pause skips this block; during an auto-pause points are still stored and
        // measured.
        if (!isPaused) {
            speedProvider.calculateCurrentSpeed(location);
            // Pace is derived from the speed just computed, so these two calls must stay in this
            // order; the same speed also feeds the auto-pause check.
            paceProvider.calculateCurrentPace(speedProvider.getCurrentSpeed());
            autoPauseProvider.newSpeedReceived(speedProvider.getCurrentSpeed());
            // The resume flag is written with the point both here and in allLatLngs, so both mark
            // where recording picked up again.
            dbHelper.insertIntoDBCurrentLocation(location, isUnPaused);
            LatLngWithPause latLngWithPause = new LatLngWithPause();
            latLngWithPause.latLng = new LatLng(location.getLatitude(), location.getLongitude());
            latLngWithPause.isUnpaused = isUnPaused;
            allLatLngs.add(latLngWithPause);
            // Location speed is in metres per second, so the provider's km/h value is converted;
            // the database insert above ran before this change.
            location.setSpeed(UnitConversions.convertKMHtoMS(speedProvider.getCurrentSpeed()));

            // The distance and calorie providers are told of the resume before this point is
            // measured.
            if (isUnPaused) {
                distanceProvider.unPauseDistanceProvider();
                calorieProvider.unPauseCalorieProvider();
            }

            // Adds to allLocations to be used for calculating elevation gain/loss
            allLocations.add(location);
            isUnPaused = false;
            distanceProvider.calculateTotalDistance(location);
            // calculateElevations takes no argument; the list it was built with already holds this
            // point because of the add above, so the add must come first.
            elevationProvider.calculateElevations();
            calorieProvider.calculateCalories(location);

        }
    }

    /**
     * Passes the sensor's running total on and tells the auto-pause provider that steps arrived,
     * even while paused.
     */
    void newStepsReceived(int totalSteps) {
        stepsProvider.newStepsDataReceived(totalSteps);
        autoPauseProvider.newStepsReceived();
    }

    /**
     * Copies current totals into the snapshot; recoverSaveTimestamp lets recovery count the time
     * between this save and a restart as paused. If a getter throws NullPointerException, nothing
     * is written and the previous snapshot stays in preferences.
     */
    private void saveTrackDataToRecover() {
        try {
            trackToRecover.totalDistance = distanceProvider.getTotalDistance();
            trackToRecover.totalCalories = calorieProvider.getTotalCalories();
            trackToRecover.totalPausedTime = timeProvider.getTotalPausedTimeMS();
            trackToRecover.startTimestamp = timeProvider.getStartTimeMS();
            trackToRecover.recoverSaveTimestamp = (Calendar.getInstance()).getTimeInMillis();
            trackToRecover.maxSpeed = speedProvider.getMaxSpeed();
            trackToRecover.stepCount = stepsProvider.getStepCount();
            trackToRecover.initialAltitude = elevationProvider.getInitialAltitude();
            trackToRecover.maxAltitude = elevationProvider.getMaxAltitude();
            trackToRecover.minAltitude = elevationProvider.getMinAltitude();
            trackToRecover.totalCalories = calorieProvider.getTotalCalories();
            SettingsUtils.setPrefsRecoverTrackData(context, trackToRecover);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Rebuilds provider state from the saved snapshot and the track's rows in the database,
     * reusing its track id for new points.
     */
    private void recoverTrackData() {
        trackToRecover = SettingsUtils.getPrefsRecoverTrackData(context);
        // Get back old track data
        ArrayList<Location> allRecoveredLocations = dbHelper.getTrackLocations(trackToRecover.trackId);
        allLatLngs = dbHelper.getTrackLatLngsWithPause(trackToRecover.trackId);


        // set new track as old track id
        dbHelper.tripID = trackToRecover.trackId;

        distanceProvider.setTotalDistance(trackToRecover.totalDistance);
        timeProvider.setStartTimeMS(trackToRecover.startTimestamp);
        // Time from the last snapshot until now counts as paused. Example: 60000 ms already paused
        // and a snapshot saved 45000 ms ago give 105000 ms.
        long pausedTime = trackToRecover.totalPausedTime +
                (Calendar.getInstance().getTimeInMillis() - trackToRecover.recoverSaveTimestamp);
        timeProvider.setTotalPausedTimeMS(pausedTime);
        // The current pause start is set to now, the same moment the paused gap above was measured
        // to.
        timeProvider.setCurrentPauseStartTimeMS((Calendar.getInstance()).getTimeInMillis());

        // The first fix after recovery is marked as a resume point, and distance and calories are
        // resumed when it arrives.
        isUnPaused = true;
        // store all locations for use in elevation calculation
        allLocations.addAll(allRecoveredLocations);

        speedProvider.setMaxSpeed((float) trackToRecover.maxSpeed);
        elevationProvider.setInitialAltitude(trackToRecover.initialAltitude);
        elevationProvider.setMaxAltitude(trackToRecover.maxAltitude);
        elevationProvider.setMinAltitude(trackToRecover.minAltitude);
        calorieProvider.setTotalCalories(trackToRecover.totalCalories);
        // The saved step total becomes both the count and the starting value for the step
        // provider.
        stepsProvider.setStepCount(trackToRecover.stepCount);
        stepsProvider.setInitialSteps(trackToRecover.stepCount);
    }

    // Save the trip to db
    void saveTrackToDatabase() {
        // The recovery flag and id are cleared before anything is written, so a restart after this
        // point does not resume the finished track.
        SettingsUtils.setPrefsRecoverRecording(context, false);
        SettingsUtils.setPrefsRecoverTrackID(context, -1);
        ((NorvitiaRunApplication) context).isRecording = false;

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        FitnessActivityData fitnessActivityData = new FitnessActivityData();
        // Average speed is computed from the same total distance and elapsed seconds that are
        // saved below.
        fitnessActivityData.avgSpeed = speedProvider.getAverageSpeed(distanceProvider.getTotalDistance(),
                timeProvider.getElapsedSecs());
        fitnessActivityData.totalDistance = distanceProvider.getTotalDistance();
        fitnessActivityData.elapsedTime = timeProvider.getElapsedTimeString();
        fitnessActivityData.maxSpeed = speedProvider.getMaxSpeed();
        fitnessActivityData.maxAltitude = elevationProvider.getMaxAltitude();
        fitnessActivityData.minAltitude = elevationProvider.getMinAltitude();
        fitnessActivityData.initialAltitude = elevationProvider.getInitialAltitude();
        fitnessActivityData.finalAltitude = elevationProvider.getCurrentAltitude();
        // Finish time is stored both as an HH:mm:ss clock string and as the epoch timestamp, both
        // from the same Calendar reading.
        fitnessActivityData.finishTime = sdf.format(cal.getTime());
        fitnessActivityData.totalCalories = calorieProvider.getTotalCalories();
        fitnessActivityData.elapsedSeconds = (int) timeProvider.getElapsedSecs();
        fitnessActivityData.finishTimestamp = cal.getTimeInMillis();
        fitnessActivityData.stepCount = stepsProvider.getStepCount();

        dbHelper.saveTrackData(fitnessActivityData);
        // -1 marks that no track is being recorded, matching the id written to preferences above.
        dbHelper.tripID = -1; // finished recording
    }

    void discardTrack() {
        SettingsUtils.setPrefsRecoverRecording(context, false);
        SettingsUtils.setPrefsRecoverTrackID(context, -1);
        ((NorvitiaRunApplication) context).isRecording = false;
        // Uses the current dbHelper.tripID, which launch or recovery set, to remove the unfinished
        // track.
        dbHelper.clearUnfinishedTrackFromDatabase(dbHelper.tripID);
    }

    // Return data related to current activity before serialising to send to display fragment
    // calculates any last minute data that needs to be sent
    FitnessActivityParcelable getUpdatedData() {
        // Elapsed seconds are frozen while manually paused, which also holds the average speed and
        // average pace steady.
        if (!isPaused) {
            timeProvider.calculateElapsedSeconds();
        }

        // A new object each call; it is also kept in the field so getNotificationMsg can read the
        // same figures.
        fitnessActivityParcelable = new FitnessActivityParcelable();
        fitnessActivityParcelable.currentLocation = lastRealLocation;
        fitnessActivityParcelable.totalDistance = distanceProvider.getTotalDistance();
        fitnessActivityParcelable.averageSpeed = speedProvider.getAverageSpeed(
                distanceProvider.getTotalDistance(), timeProvider.getElapsedSecs());
        fitnessActivityParcelable.elapsedTime = timeProvider.getElapsedTimeString();
        fitnessActivityParcelable.currentPace = paceProvider.getCurrentPace();
        fitnessActivityParcelable.avgPace = paceProvider.getAveragePace(speedProvider.getAverageSpeed(
                distanceProvider.getTotalDistance(), timeProvider.getElapsedSecs()));
        fitnessActivityParcelable.currentSpeed = speedProvider.getCurrentSpeed();
        fitnessActivityParcelable.maxSpeed = speedProvider.getMaxSpeed();
        fitnessActivityParcelable.currentPace = paceProvider.getCurrentPace();
        fitnessActivityParcelable.currentAltitude = elevationProvider.getCurrentAltitude();
        fitnessActivityParcelable.maxAltitude = elevationProvider.getMaxAltitude();
        fitnessActivityParcelable.minAltitude = elevationProvider.getMinAltitude();
        fitnessActivityParcelable.initialAltitude = elevationProvider.getInitialAltitude();
        fitnessActivityParcelable.totalCalories = calorieProvider.getTotalCalories();
        fitnessActivityParcelable.powerWatts = calorieProvider.getPowerWatts();
        fitnessActivityParcelable.stepCount = stepsProvider.getStepCount();
        fitnessActivityParcelable.isPaused = isPaused;
        fitnessActivityParcelable.isAutoPaused = autoPaused;

        // Runs when elapsed seconds are a multiple of 30, such as 0, 30 or 60 but not 61; while
        // paused, the frozen value is tested again on each call.
        if (timeProvider.getElapsedSecs() % RECOVER_SAVE_INTERVAL == 0) {
            saveTrackDataToRecover();
        }
        // Only changes are acted on; the parcel above already holds the old autoPaused, so a
        // change made here shows in the next update.
        if (autoPauseProvider.isAutoPaused()) {
            if (!autoPaused) {
                setAutoPause();
            }
        } else {
            if (autoPaused) {
                unAutoPauseRecording();
            }
        }
        return fitnessActivityParcelable;
    }

    /**
     * Reads fitnessActivityParcelable, so getUpdatedData must have run first; each of the three
     * lines joins the first two strings from getDataValues with a colon.
     */
    String getNotificationMsg() {
        final int noStats = 3; // number of displayed stats
        String[] notificationStr = new String[noStats];
       for (int i = 0; i < noStats; i++) {
           // The first three entries of updateDataTypes choose which stats appear, in order.
           int dataType = liveStatsData.updateDataTypes()[i];
           String[] dataValues = liveStatsData.getDataValues(dataType, fitnessActivityParcelable);
           notificationStr[i] = dataValues[0] + ":   " + dataValues[1];
       }
       return notificationStr[0] + System.getProperty("line.separator") +
               notificationStr[1] + System.getProperty("line.separator") +
               notificationStr[2];
    }

    /**
     * Losing the fix clears current speed and pace so old values are not shown; regaining it
     * changes nothing here until new points arrive.
     */
    public void setGPSFix(boolean gpsFixed) {
        if (!gpsFixed) {
            speedProvider.resetSpeed();
            paceProvider.resetPace();
        }
    }
}
