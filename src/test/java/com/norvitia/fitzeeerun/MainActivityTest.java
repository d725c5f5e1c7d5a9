/*
 * Covers MainActivity's home screen: its layout, the first-start requests for location and
 * activity recognition, the night-mode switch, and the bottom navigation's store link and rate
 * prompt. It also covers the warnings shown when recording starts with battery saving on and GPS
 * off. Most tests begin with launchMain while fine location is granted by AppTest's setup, so the
 * home screen appears at once. answerLocationRequest denies the permission first, so the
 * first-start screen with its Next and Deny buttons is shown instead. Permission answers, power
 * saving, GPS state and started activities and services are all set or read on Robolectric
 * shadows.
 */
package com.norvitia.fitzeeerun;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.viewpager.widget.ViewPager;

import com.norvitia.fitzeeerun.activities.MainActivity;
import com.norvitia.fitzeeerun.activities.PermissionDeniedActivity;
import com.norvitia.fitzeeerun.fragments.MainFitnessFragment;
import com.norvitia.fitzeeerun.utils.SettingsUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsHomeWithControlsPagerNavigationNightSwitchAndGpsIcons() {
        // With fine location already granted, the home screen shows directly, without the
        // permission screen.
        MainActivity activity = launchMain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_toolbar).getVisibility());
        Menu navigation = ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).getMenu();
        // The bottom menu must hold exactly these five items, in this order.
        int[] items = {R.id.nav_home, R.id.nav_my_trips, R.id.statistics_activity, R.id.nav_settings, R.id.rate_us};
        assertEquals(items.length, navigation.size());
        for (int i = 0; i < items.length; i++) {
            assertEquals(items[i], navigation.getItem(i).getItemId());
        }
        // The home content is a MainFitnessFragment, found under MainActivity's fragment tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.FRAGMENT_TAG) instanceof MainFitnessFragment);

        // The pager has two pages, and the tab layout has one dot for each.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.fragment_main_fitness_tab_dots)).getTabCount());
        // Tiles are reached through their include ids; these checks pin which default stat each of
        // the two tiles shows, by its label.
        assertEquals("Calories(kcal)", text(activity.findViewById(R.id.fragment_fitness_activity_data_set_2), R.id.include_fragment_grid_set_units));
        assertEquals("Average speed(km/h)", text(activity.findViewById(R.id.fragment_grid_data_set_4), R.id.include_fragment_grid_set_name));
        // map returns null unless the MapView hands out a map during idle, so this shows the home
        // map is ready.
        assertNotNull(map(activity.getWindow().getDecorView(), R.id.mapView));

        // Before any recording: the clock reads zero, Start is shown and Stop is gone, the GPS-off
        // icon is invisible rather than gone, and the night switch is off.
        assertEquals("00:00:00", text(activity, R.id.fragment_fitness_activity_time_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_controls_start_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_controls_stop_button).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fragment_fitness_activity_gps_off).getVisibility());
        assertFalse(((Switch) activity.findViewById(R.id.fragment_fitness_activity_night_mode_switch)).isChecked());
    }

    @Test
    public void homeHoldsOneSetOfControlsAfterAnotherScreenAndARotation() {
        // Kept as a controller so that the same activity can be recreated, as on a rotation.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BottomNavigationView navigation = controller.get().findViewById(R.id.bottom_navigation);
        // Leaving home for history and coming back, and then recreating, could each add the
        // controls to their holder again; exactly one child must remain after both.
        navigation.setSelectedItemId(R.id.nav_my_trips);
        navigation.setSelectedItemId(R.id.nav_home);
        idle();
        controller.recreate();
        idle();
        assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.fragment_fitness_activity_controls_holder)).getChildCount());
    }

    /** A first start without the location permission, its Next pressed, answered by the user. */
    private MainActivity answerLocationRequest(int answer) {
        // Denied before launch, so the first-start permission screen shows instead of the home
        // screen.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity activity = launchMain();
        click(activity, R.id.nextButton);
        // Next must request fine location. At that point the fragment under
        // LOCATION_PERMISSION_FRAGMENT_TAG is found but is not added.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag(MainActivity.LOCATION_PERMISSION_FRAGMENT_TAG).isAdded());
        // Robolectric does not answer the request, so the answer is handed straight to the
        // activity's callback.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {answer});
        return activity;
    }

    @Test
    public void nextAsksForLocationAndARefusalShowsThePermissionDeniedScreen() {
        MainActivity activity = answerLocationRequest(PackageManager.PERMISSION_DENIED);
        // A refusal finishes MainActivity and starts PermissionDeniedActivity.
        assertTrue(activity.isFinishing());
        Intent denied = shadowOf(activity).getNextStartedActivity();
        // The denied screen is built from the intent MainActivity started, and its first content
        // view must be a TextView holding the denial message.
        PermissionDeniedActivity screen = Robolectric.buildActivity(PermissionDeniedActivity.class, denied).setup().get();
        TextView message = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.permission_denied_message), message.getText().toString());
    }

    @Test
    public void grantedLocationLeadsToActivityRecognitionAndDenyCloses() {
        MainActivity activity = answerLocationRequest(PackageManager.PERMISSION_GRANTED);
        // Once location is granted, the next request is for activity recognition, and MainActivity
        // stays open.
        assertEquals(Manifest.permission.ACTIVITY_RECOGNITION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(activity.isFinishing());

        // The shadow still denies fine location, so a new launch shows the permission screen
        // again, and its Deny button closes it.
        MainActivity second = launchMain();
        click(second, R.id.denyButton);
        assertTrue(second.isFinishing());
    }

    @Test
    public void nightSwitchStoresTheModeAndRecreatesTheScreenInIt() {
        MainActivity activity = launchMain();
        // performClick toggles the switch and fires its listener the way a tap would.
        activity.findViewById(R.id.fragment_fitness_activity_night_mode_switch).performClick();
        idle();
        // The switch stores 2 as the night-mode preference and sets AppCompat's default night mode
        // to yes. The screen then finishes and starts MainActivity again to take on the new mode.
        assertEquals(2, SettingsUtils.getNightModePrefs(app));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A later launch reads the stored mode: the switch starts checked, and the configuration's
        // night bits are set.
        MainActivity again = launchMain();
        assertTrue(((Switch) again.findViewById(R.id.fragment_fitness_activity_night_mode_switch)).isChecked());
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                again.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void rateUsOpensTheStorePageAndHistoryVisitsLeadToOneRatePrompt() {
        MainActivity activity = launchMain();
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);
        // Rate us starts a VIEW intent for the app's store page instead of switching screens.
        navigation.setSelectedItemId(R.id.rate_us);
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.norvitia.fitzeeerun", store.getDataString());

        // Each loop visits history once; four visits bring no dialog.
        for (int visit = 1; visit <= 4; visit++) {
            navigation.setSelectedItemId(R.id.nav_my_trips);
            navigation.setSelectedItemId(R.id.nav_settings);
            idle();
        }
        assertNull(latestDialog());
        // The fifth visit to history shows the rate prompt, and its positive button opens the same
        // store page.
        navigation.setSelectedItemId(R.id.nav_my_trips);
        idle();
        Dialog prompt = latestDialog();
        press(prompt, BUTTON_POSITIVE);
        assertEquals("market://details?id=com.norvitia.fitzeeerun", shadowOf(activity).getNextStartedActivity().getDataString());
        // After the prompt is accepted, five more history visits show no new dialog: the latest
        // dialog is still the same object.
        for (int visit = 1; visit <= 5; visit++) {
            navigation.setSelectedItemId(R.id.nav_settings);
            navigation.setSelectedItemId(R.id.nav_my_trips);
            idle();
        }
        assertTrue(prompt == latestDialog());
    }

    @Test
    public void startWarnsOfBatterySaverThenPromptsToTurnOnGps() {
        // Battery saving is on and GPS is off before launch, so Start meets both warnings.
        shadowOf(app.getSystemService(PowerManager.class)).setIsPowerSaveMode(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = launchMain();
        // pressStart checks that a start of FitnessActivityService was requested, so the service
        // start goes ahead while the warnings follow.
        pressStart(activity);
        Dialog battery = latestDialog();
        assertEquals(app.getString(R.string.battery_saving_warning_text), text(battery.getWindow().getDecorView(), android.R.id.message));
        // The battery warning comes first; only dismissing it with the negative button brings up
        // the GPS prompt.
        press(battery, BUTTON_NEGATIVE);
        Dialog gps = latestDialog();
        assertEquals(app.getString(R.string.prompt_location_services_msg), text(gps.getWindow().getDecorView(), android.R.id.message));
        // The GPS prompt's positive button opens the system's location source settings.
        press(gps, BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
