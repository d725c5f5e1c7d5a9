/*
 * Runs the recording session in the background and feeds it sensor data. Each start command
 * launches or recovers the FitnessActivity, registers for GPS fixes every 2 seconds and for step
 * counter events, and drops the first six fixes as warm-up. A one-second handler loop started in
 * onCreate counts time since the last fix to track whether GPS is fixed, broadcasts the latest
 * stats locally and refreshes the notification. Screens bind through LocalBinder to pause, resume,
 * stop, save or discard; stopRecording ends the broadcasts and notification updates.
 */
package com.norvitia.fitness.models;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvitia.fitness.providers.NotificationProvider;
import com.norvitia.fitness.providers.StepsProvider;
import com.norvitia.fitzeeerun.utils.ActivityXMLParser;

import java.util.Calendar;
import java.util.List;

// service to check for new location
public class FitnessActivityService extends Service implements SensorEventListener {
    /**
     * Local broadcast action; the mode extra says which kind of update each broadcast is, and only
     * new-data updates carry stats.
     */
    public static final String SERVICE_UPDATE_EVENT_NAME = "com.norvitia.fitzeeewalk.gpsreceived";
    public static final String SERVICE_UPDATE_MODE = "service_update_mode";
    public static final String SERVICE_UPDATE_MODE_NEW_DATA = "service_update_mode_new_data";
    public static final String SERVICE_UPDATE_MODE_STOP_TRACK = "service_update_mode_stop_track";
    public static final String SERVICE_UPDATE_MODE_PAUSE_TRACK = "service_update_mode_pause_track";
    public static final String SERVICE_UPDATE_MODE_RESUME_TRACK = "service_update_mode_resume_track";
    public static final String SERVICE_UPDATE_MODE_START_TRACK = "service_update_mode_start_track";
    public static final String SERVICE_UPDATE_FITNESS_ACTIVITY_DATA = "fitness_activity_data";
    public static final String SERVICE_UPDATE_GPS_FIXED = "gps_fixed";
    /**
     * Minimum interval in milliseconds between GPS updates; the minimum distance passed with it is
     * 0, so fixes are not filtered by movement.
     */
    public static final long GPS_MIN_TIME = 2000;
    /**
     * Fixes dropped after each start command before any reach the session.
     */
    private static final int NUMBER_INITIAL_IGNORED_LOCATIONS = 6;
    /**
     * When true, a start command also replays a GPX file every 2 seconds alongside any real GPS.
     */
    private static final boolean TEST_MODE = false;

    private LocationManager locationManager;
    private LocationListener listener;
    private int numberOfLocationsReceived; // used to track when providers are installed, used to filter out erratic GPS signal
    private List<Location> locations; // use for emulating

    private int emulatedLocationIndex; // use for emulating


    public FitnessActivity fitnessActivity;
    private final IBinder mBinder = new LocalBinder();
    private boolean gpsFixed = false;
    /**
     * Counted in one-second ticks of updateData: the fix is declared lost on the ninth tick
     * without a new location, since the test is greater than 8.
     */
    private int gpsTimeOut = 8; // 8 second timeout
    private int secondsSinceLastGPSReceived = 0;
    /**
     * Set by stopRecording; the timer keeps firing but updateData then returns at once.
     */
    private boolean stopBroadcasts = false;
    private NotificationProvider notificationProvider;
    private Handler emulatorHandler;
    private Handler updateDataHandler;

    public FitnessActivityService() {
    }

    @Override
    public void onCreate() {
        notificationProvider = new NotificationProvider(this);
        // On Android 8 and later the service is made foreground at once with an empty notification
        // text, which the timer later fills in.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            startForeground(NotificationProvider.NOTIFICATION_UNIQUE_ID, notificationProvider.getNotification("").build());
        }

        // Uses the application context because FitnessActivity casts it to NorvitiaRunApplication.
        fitnessActivity = new FitnessActivity(getApplicationContext());
        // The timer starts before any start command, so updates flow as soon as the service
        // exists.
        runUpdateDataTimer();
    }

    public void unPauseRecording() {
        // The screen is told first, then the session state changes; the next timer tick carries
        // the new pause flags.
        broadcastServiceStateToUI(SERVICE_UPDATE_MODE_RESUME_TRACK);
        fitnessActivity.unPauseRecording();
    }

    public void pauseRecording() {
        broadcastServiceStateToUI(SERVICE_UPDATE_MODE_PAUSE_TRACK);
        fitnessActivity.pauseRecording();
    }

    private void runUpdateDataTimer() {
        // new Handler() uses the looper of the thread running onCreate, which for a service is the
        // main thread, so each tick runs there.
        updateDataHandler = new Handler();
        updateDataHandler.post(new Runnable(){
            public void run() {
                updateData();
                // every 1 seconds
                updateDataHandler.postDelayed(this, 1000);
            }

        });
    }
    public void updateData() {
        if (stopBroadcasts) { return; }
        // Ticks are counted only while a fix is held; each accepted location resets the count.
        if (gpsFixed) {
            secondsSinceLastGPSReceived += 1;
            if (secondsSinceLastGPSReceived > gpsTimeOut) {
                gpsFixed = false;
                fitnessActivity.setGPSFix(gpsFixed);
            }
        }
        // The broadcast must come first: it calls getUpdatedData, which builds the parcel that
        // getNotificationMsg then reads.
        broadcastServiceStateToUI(SERVICE_UPDATE_MODE_NEW_DATA);
        notificationProvider.notify(fitnessActivity.getNotificationMsg());
    }

    private void emulateGPSReceiver() {
        locations = new ActivityXMLParser().parseGPXFile();
        emulatedLocationIndex = 0;
        emulatorHandler = new Handler();
        emulatorHandler.post(new Runnable(){
            public void run() {
                emulateLocation();
                // every 2 seconds
                emulatorHandler.postDelayed(this, 2000);
            }

        });
    }

    public void emulateLocation() {
        Location location = locations.get(emulatedLocationIndex);
        // Each replayed point is stamped with the current time so it looks like a fresh fix.
        location.setTime(Calendar.getInstance().getTimeInMillis());
        onLocationReceived(location);
        // Wraps to the start, so the GPX track replays in a loop.
        if (++emulatedLocationIndex >= locations.size()) {
            emulatedLocationIndex = 0;
        }
    }

    private void onLocationReceived(Location location) {
        // ignore initial erratic locations that occur when location providers are first installed
        if (numberOfLocationsReceived < NUMBER_INITIAL_IGNORED_LOCATIONS) {
            numberOfLocationsReceived += 1;
        } else {
            // Only accepted fixes set the fix flag and restart the timeout count.
            gpsFixed = true;
            secondsSinceLastGPSReceived = 0;
            fitnessActivity.newLocationReceived(location);
         }
    }

    public void stopRecording() {
        broadcastServiceStateToUI(SERVICE_UPDATE_MODE_STOP_TRACK);
        // Location and step listeners stay registered; only broadcasts and notification updates
        // stop.
        stopBroadcasts = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The warm-up count restarts with every start command, so six more fixes are dropped each
        // time.
        numberOfLocationsReceived = 0;
        // instances of providers are created and updated accordingly
        fitnessActivity.launchFitnessActivity();
        broadcastServiceStateToUI(SERVICE_UPDATE_MODE_START_TRACK);
        if (TEST_MODE) emulateGPSReceiver();

        // A start command on a running service replaces its listener, so the earlier one goes.
        if (locationManager != null) { locationManager.removeUpdates(listener); }
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onLocationReceived(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) { }

            @Override
            public void onProviderEnabled(String provider) {
                Log.e("TEST", "test");
            }

            @Override
            public void onProviderDisabled(String provider) { }
        };


        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        List<String> allProviders = locationManager.getAllProviders();

        // Only the GPS provider is requested; without it the user is warned and the session
        // receives no locations.
        if (allProviders.contains(LocationManager.GPS_PROVIDER)){
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_MIN_TIME, 0, listener);
        } else {
            Toast.makeText(this, "No GPS Provider available. App will not be able to track location.", Toast.LENGTH_LONG).show();
        }

        SensorManager mSensorManager = (SensorManager)
                getSystemService(Context.SENSOR_SERVICE);

        // Step events are registered only when a step counter sensor exists; otherwise no step
        // data reaches the session.
        if (StepsProvider.stepSensorAvailable(this)) {
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(
                            Sensor.TYPE_STEP_COUNTER), SensorManager.SENSOR_DELAY_NORMAL);
        }
        // START_STICKY asks Android to recreate the service if it is killed; the recover
        // preference set during launch then lets the session continue.
        return START_STICKY;
    }

    public void saveTrackToDatabase() {
        fitnessActivity.saveTrackToDatabase();
    }

    public void discardTrack() {
        fitnessActivity.discardTrack();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // Class used for the client Binder.  Because we know this service always
    // runs in the same process as its clients, we don't need to deal with IPC.
    public class LocalBinder extends Binder {
        public FitnessActivityService getService() {
            // Return this instance of LocalService so clients can call public methods
            return FitnessActivityService.this;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            // The step counter reports a running total since boot as a float, and the whole total
            // is passed on, not a difference.
            fitnessActivity.newStepsReceived((int) event.values[0]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        SensorManager mSensorManager = (SensorManager)
                getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.unregisterListener(this);

        // onCreate started the timer, with or without a start command.
        updateDataHandler.removeCallbacksAndMessages(null); // removes updateData timer
        // locationManager is set only by a start command, so this cleanup is skipped when none
        // ran.
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
            notificationProvider.cancelNotifications();
        }
    }

    private void broadcastServiceStateToUI(String serviceUpdateMode) {
        // Send values back to the UI
        Intent intent = new Intent(SERVICE_UPDATE_EVENT_NAME);
        intent.putExtra(SERVICE_UPDATE_MODE, serviceUpdateMode);
        // String.matches takes a regex, but these mode names hold only letters and underscores, so
        // it acts as an exact match.
        if (serviceUpdateMode.matches(SERVICE_UPDATE_MODE_NEW_DATA)) {
            // Building the parcel here is what drives the session's periodic recovery save and
            // auto-pause checks.
            intent.putExtra(SERVICE_UPDATE_FITNESS_ACTIVITY_DATA, fitnessActivity.getUpdatedData());
            intent.putExtra(SERVICE_UPDATE_GPS_FIXED, gpsFixed);
        }
        // Broadcasts the Intent
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
