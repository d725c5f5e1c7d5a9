/*
 * Drives the settings tab of MainActivity and the weight editor AddWeightActivity under
 * Robolectric, checking both what the screen shows and what is stored. openSettings reaches the
 * tab through the bottom navigation, as a user would. choose and turn stand in for the dialog and
 * picker gestures the tests need. The weight test ties the saved weight to the calorie count of a
 * recorded track.
 */
package com.norvitia.fitzeeerun;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.Tracks;
import com.norvitia.fitzeeerun.activities.AddWeightActivity;
import com.norvitia.fitzeeerun.activities.MainActivity;
import com.norvitia.fitzeeerun.utils.SettingsUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTest {

    private MainActivity openSettings() {
        MainActivity activity = launchMain();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_settings);
        idle();
        return activity;
    }

    private static void choose(int radioButtonId) {
        Dialog dialog = latestDialog();
        // A dialog has its own window, so the radio button is looked up in the dialog's decor
        // view, not the activity's.
        click(dialog.getWindow().getDecorView(), radioButtonId);
        press(dialog, BUTTON_POSITIVE);
    }

    /** The user turns a picker to a value. */
    private static void turn(NumberPicker picker, int value) {
        // Read before setValue, or the listener would be told the new value as both old and new.
        int old = picker.getValue();
        picker.setValue(value);
        // NumberPicker.setValue does not notify its OnValueChangeListener, so the shadow's
        // listener is fired by hand, as a user scroll would.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    @Test
    public void settingsChooseUnitsGenderAndAutoPauseAndOpenThePrivacyPolicy() {
        MainActivity activity = openSettings();
        View screen = activity.getWindow().getDecorView();
        assertEquals("Metric", text(screen, R.id.activity_settings_units_result));
        click(screen, R.id.activity_settings_units_selection);
        choose(R.id.activity_settings_unit_selection_dialog_imperial_button);
        assertEquals("Imperial", text(screen, R.id.activity_settings_units_result));
        // The choice must reach the app's shared in-memory preferences, not only the label.
        assertFalse(app.globalPreferences.unitsMetrics);

        click(screen, R.id.activity_settings_gender_selection);
        choose(R.id.activity_settings_gender_selection_dialog_female_button);
        assertEquals("Female", text(screen, R.id.activity_settings_gender_result));

        click(screen, R.id.fragment_settings_auto_pause_on_off_switch);
        assertTrue(SettingsUtils.getAutoPauseOn(app));

        click(screen, R.id.activity_settings_privacy_policy);
        Intent policy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // Only the scheme prefix is checked, so the policy address can change without breaking the
        // test.
        assertTrue(policy.getDataString().startsWith("http"));
    }

    @Test
    public void addWeightSavesTheWeightTheCalorieCountUses() {
        // Recorded before any weight is entered; the final check only holds if this count used 75
        // kg, since 150 / 75 = 2.
        double caloriesAt75Kg = DatabaseHelper.getInstance(app).getTrack(Tracks.record(app, 10, -1)).totalCalories;
        assertTrue(caloriesAt75Kg > 0);
        MainActivity settings = openSettings();
        click(settings, R.id.activity_settings_weight_selection);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        AddWeightActivity activity = Robolectric.buildActivity(AddWeightActivity.class, intent).setup().get();
        NumberPicker integer = activity.findViewById(R.id.activity_add_weight_integer_number_picker);
        NumberPicker decimal = activity.findViewById(R.id.activity_add_weight_decimal_number_picker);
        assertEquals(80, integer.getValue());
        assertEquals("kg", text(activity, R.id.activity_add_weight_units_textview));

        click(activity, R.id.activity_add_weight_imperial_button);
        // 80 kg is 176.37 lb, shown to tenths as 176.4, so 176 on the whole-number picker and 4 on
        // the tenths picker.
        assertEquals(176, integer.getValue());
        assertEquals(4, decimal.getValue());
        assertEquals("lb", text(activity, R.id.activity_add_weight_units_textview));
        // Pressing the button saves the unit setting at once, and imperial is stored as "feet".
        assertEquals("feet", SettingsUtils.getUnitsSetting(activity));

        // Switching back to metric first makes 150 a kilogram value; a tenths picker at 0 makes it
        // exactly 150.0.
        click(activity, R.id.activity_add_weight_metric_button);
        turn(integer, 150);
        turn(decimal, 0);
        click(activity, R.id.activity_add_weight_save_button);
        assertEquals(150, DatabaseHelper.getInstance(app).getUserWeight(), 1e-9);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        double caloriesAt150Kg = DatabaseHelper.getInstance(app).getTrack(Tracks.record(app, 10, -1)).totalCalories;
        // Calories grow in proportion to weight, so doubling the weight doubles the count.
        assertEquals(2 * caloriesAt75Kg, caloriesAt150Kg, 1e-3);
    }

    @Test
    public void addWeightRoundsAWeightJustBelowAWholeNumberUp() {
        // 72.96 kg rounds to tenths as 73.0 before it is split, giving 73 and 0 rather than 72 and
        // 10.
        SettingsUtils.saveLastWeightSetting(app, 72.96);
        // Built without an intent, so the starting weight comes from the saved setting.
        AddWeightActivity activity = Robolectric.buildActivity(AddWeightActivity.class).setup().get();
        assertEquals(73, ((NumberPicker) activity.findViewById(R.id.activity_add_weight_integer_number_picker)).getValue());
        assertEquals(0, ((NumberPicker) activity.findViewById(R.id.activity_add_weight_decimal_number_picker)).getValue());
    }
}
