/*
 * Seeds four saved tracks around a day 60 days back, opens the statistics tab, picks that day and
 * steps the period spinner, checking the sums shown each time. summary joins six text views into
 * one line, so each case is a single assertion. The seeded values trace as distance in metres,
 * calories, moving time in seconds and total time in milliseconds, e.g. 1000, 600 and 900_000 show
 * as 1 km, 0:10:00 and 0:15:00.
 */
package com.norvitia.fitzeeerun;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Spinner;

import com.norvitia.fitness.models.Tracks;
import com.norvitia.fitzeeerun.activities.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class StatisticsTest extends AppTest {
    /**
     * Milliseconds in a day: 24 × 3,600,000 = 86,400,000.
     */
    private static final long DAY = 24 * 3600_000L;

    private static String summary(View screen) {
        return text(screen, R.id.activity_statistics_number_of_tracks) + " tracks, "
                + text(screen, R.id.activity_statistics_distance_sum) + " "
                + text(screen, R.id.activity_statistics_distance_sum_units_tv) + ", "
                + text(screen, R.id.activity_statistics_calorie_sum) + " kcal, "
                + text(screen, R.id.activity_statistics_elapsed_sum) + " moving, "
                + text(screen, R.id.activity_statistics_total_time) + " in all";
    }

    @Test
    public void statisticsSumTheTracksOfTheChosenDateAndPeriod() {
        Calendar noon = Calendar.getInstance();
        noon.add(Calendar.DAY_OF_YEAR, -60);
        // Noon keeps whole-day steps on the intended dates even across an hour's clock change.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long day = noon.getTimeInMillis();
        Tracks.saved(app, day - DAY, 8000, 400, 4800, 7200_000);
        // 50.9 kcal shows as 50, so calories are cut down, not rounded; sums below carry the .9
        // too, e.g. 150.9 shows as 150.
        Tracks.saved(app, day, 1000, 50.9, 600, 900_000);
        Tracks.saved(app, day + 6 * DAY, 2000, 100, 1200, 1800_000);
        Tracks.saved(app, day + 7 * DAY, 4000, 200, 2400, 3600_000);

        MainActivity activity = launchMain();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.statistics_activity);
        idle();
        View screen = activity.getWindow().getDecorView();
        click(screen, R.id.activity_statistics_date_picker_tv);
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.updateDate(noon.get(Calendar.YEAR), noon.get(Calendar.MONTH), noon.get(Calendar.DAY_OF_MONTH));
        picker.getButton(BUTTON_POSITIVE).performClick();
        idle();
        // The label reads day.month.year without leading zeros.
        assertEquals(new SimpleDateFormat("d.M.yyyy").format(noon.getTime()), text(screen, R.id.activity_statistics_date_picker_tv).trim());
        assertEquals("1 tracks, 1 km, 50 kcal, 0:10:00 moving, 0:15:00 in all", summary(screen));

        Spinner period = activity.findViewById(R.id.activity_statistics_spinner);
        period.setSelection(1);
        idle();
        // Adds the track six days later: 1 + 2 km and 50.9 + 100 kcal.
        assertEquals("2 tracks, 3 km, 150 kcal, 0:30:00 moving, 0:45:00 in all", summary(screen));
        period.setSelection(2);
        idle();
        // Adds the track seven days later, but not the one a day earlier.
        assertEquals("3 tracks, 7 km, 350 kcal, 1:10:00 moving, 1:45:00 in all", summary(screen));
        period.setSelection(4);
        idle();
        // All four tracks, including the one the day before.
        assertEquals("4 tracks, 15 km, 750 kcal, 2:30:00 moving, 3:45:00 in all", summary(screen));

        // A recording now: its live track is left out, and only it.
        Tracks.started(app);
        period.setSelection(3);
        idle();
        assertEquals("3 tracks, 7 km, 350 kcal, 1:10:00 moving, 1:45:00 in all", summary(screen));
        period.setSelection(0);
        idle();
        assertEquals("1 tracks, 1 km, 50 kcal, 0:10:00 moving, 0:15:00 in all", summary(screen));
        // A date with no tracks shows zeros, with times as 0:00:00 rather than blank.
        picker.updateDate(2001, 0, 1);
        picker.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0 tracks, 0 km, 0 kcal, 0:00:00 moving, 0:00:00 in all", summary(screen));
    }
}
