package com.norvitia.fitzeeerun;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.FitnessActivityService;
import com.norvitia.fitzeeerun.activities.MainActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;

/**
 * Runs the app with Robolectric as its phone. The helpers do the phone's part only: start and bind
 * the service the app asks for, deliver GPS fixes and step counts, touches and time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected NorvitiaRunApplication app;
    protected ServiceController<FitnessActivityService> serviceController;
    protected FitnessActivityService service;
    private Sensor stepCounter;
    private long fixTime = 1_700_000_000_000L;
    private int fixCount;

    @Before
    public void newProcess() throws Exception {
        // Robolectric keeps the app's classes from test to test; each test is a new process.
        DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).close();
        clearStatic(DatabaseHelper.class, "sInstance");
        clearStatic(LocalBroadcastManager.class, "mInstance");
        app = (NorvitiaRunApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(stepCounter);
    }

    @After
    public void endProcess() throws Exception {
        // AppCompat keeps every activity's delegate in a static set, to apply a night mode change to.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected MainActivity launchMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected void pressStart(MainActivity activity) {
        startsService(() -> activity.findViewById(R.id.fragment_controls_start_button).performClick());
    }

    /** The phone's part when the app starts recording: it creates the service, runs its start command and binds it. */
    protected void startsService(Runnable userAction) {
        Intent intent = new Intent(app, FitnessActivityService.class);
        serviceController = Robolectric.buildService(FitnessActivityService.class, intent);
        service = serviceController.get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
        userAction.run();
        assertEquals(intent.getComponent(), shadowOf(app).getNextStartedService().getComponent());
        // As on a phone, onStartCommand is queued before anything that onCreate posts (create() runs the queue).
        new Handler(Looper.getMainLooper()).post(() -> service.onStartCommand(intent, 0, 1));
        serviceController.create();
        idle();
    }

    /** Holds Stop down until its bar has filled. */
    protected static void holdStop(MainActivity activity) {
        long now = SystemClock.uptimeMillis();
        activity.findViewById(R.id.fragment_controls_stop_button)
                .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idleFor(3000);
    }

    /** GPS fixes 2 s apart, each about 11 m north of the last and 1 m higher. */
    protected void gps(int count) {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < count; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(52 + fixCount * 0.0001);
            fix.setLongitude(13);
            fix.setAltitude(100 + fixCount);
            fix.setTime(fixTime += 2000);
            fix.setElapsedRealtimeNanos(fixTime * 1_000_000);
            fixCount++;
            shadowOf(locationManager).simulateLocation(fix);
        }
        idle();
    }

    /** The step counter's running total. */
    protected void steps(int total) {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(new float[] {total}).build());
        idle();
    }

    /** The map a MapView hands out. */
    protected static GoogleMap map(View root, int mapViewId) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) root.findViewById(mapViewId)).getMapAsync(ready -> map[0] = ready);
        idle();
        return map[0];
    }

    /** The process ends abruptly: the service's timer and listeners go with it, and a new process starts. */
    protected void killProcess() throws Exception {
        serviceController.destroy();
        newProcess();
        app.onCreate();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses one of an AlertDialog's buttons (DialogInterface.BUTTON_POSITIVE, ...). */
    protected static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        click(activity.getWindow().getDecorView(), id);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }
}
