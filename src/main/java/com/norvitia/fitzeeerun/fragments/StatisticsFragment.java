/*
 * Summarises recorded tracks for a chosen period. The user picks a start date with a date picker
 * and a period type with a spinner, and either change calls dataSumResults. That method builds a
 * millisecond range from the two Calendars and loads the matching tracks from DatabaseHelper.
 * calculateAndSetResults then totals distance, calories, moving time and wall-clock time into text
 * views. The Calendars, the spinner position and the loaded list are shared fields, so each
 * handler works from the state the others last left. The start date defaults to today.
 */
package com.norvitia.fitzeeerun.fragments;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvitia.fitness.models.DatabaseHelper;
import com.norvitia.fitness.models.FitnessActivityData;
import com.norvitia.fitzeeerun.NorvitiaRunApplication;
import com.norvitia.fitzeeerun.R;
import com.norvitia.fitzeeerun.utils.UnitConversions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class StatisticsFragment extends Fragment implements DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener {
    private View rootView;
    private DatePickerDialog datePickerDialog;
    /**
     * Day and month are not zero padded, and the same formatter is used for the initial label and
     * after each pick.
     */
    private SimpleDateFormat fmt;
    private TextView datePickerTextView;
    private Calendar calendarToDate;
    private Calendar calendarFromDate;
    private DatabaseHelper myDb;
    /**
     * End of the query range, written by dataSumResults; the start is kept only as a local there.
     */
    long toDateInMillis;
    /**
     * Spinner position choosing the period length; dataSumResults maps 0 through 4 to day, week,
     * month, year and all time.
     */
    private int pos;
    /**
     * Copy of application.globalPreferences.unitsMetrics, read again on every calculation so a
     * units change made in settings shows on the next recalculation.
     */
    private boolean unitsMetrics;
    private ArrayList<FitnessActivityData> tracksArrayList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_statistics, viewGroup, false);
        NorvitiaRunApplication application = (NorvitiaRunApplication) getActivity().getApplication();
        unitsMetrics = application.globalPreferences.unitsMetrics;
        calendarToDate = Calendar.getInstance();
        calendarFromDate = Calendar.getInstance();
        datePickerTextView = rootView.findViewById(R.id.activity_statistics_date_picker_tv);
        fmt = new SimpleDateFormat("d.M.yyyy");
        datePickerTextView.setText(fmt.format(calendarFromDate.getTimeInMillis()) + "   ");
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects.
        datePickerDialog = new DatePickerDialog(getActivity(), this, calendarFromDate.get(Calendar.YEAR), calendarFromDate.get(Calendar.MONTH), calendarFromDate.get(Calendar.DAY_OF_MONTH));
        myDb = DatabaseHelper.getInstance(getActivity());
        initSpinner();
        ShowDatePickerDialog();
        return rootView;
    }

    public void initSpinner() {
        Spinner spinner = rootView.findViewById(R.id.activity_statistics_spinner);
        spinner.setOnItemSelectedListener(this);
        // The order of the string-array entries must match the pos cases in dataSumResults.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.activity_statistics_spinner_array, R.layout.spinner_item);
        spinner.setAdapter(adapter);
    }

    public void ShowDatePickerDialog() {
        datePickerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                datePickerDialog.show();
            }
        });
    }

    /**
     * month arrives zero-based, matching Calendar.set; the new start date is summed at once with
     * the current period type.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        calendarFromDate.set(year, month, day);
        String dateText = fmt.format(calendarFromDate.getTimeInMillis());
        datePickerTextView.setText(dateText + "    ");
        dataSumResults();
    }

    /**
     * Only the position is kept; dataSumResults rebuilds the range from it.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        pos = position;
        dataSumResults();
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The start is the chosen day at midnight; the end starts on the same day and is moved forward
     * by pos. For pos 1, a start on the 10th gives an end on the 16th, seven days counting both.
     * For pos 4, the range runs from epoch 0 to now, whatever date was chosen.
     */
    public void dataSumResults() {
        long fromDateInMillis;
        // Only year, month and day are copied; calendarToDate keeps its own hour, minute and
        // second fields.
        calendarToDate.set(calendarFromDate.get(Calendar.YEAR), calendarFromDate.get(Calendar.MONTH), calendarFromDate.get(Calendar.DAY_OF_MONTH));
        // Must run before fromDateInMillis is read, so the range starts at 00:00:00.000 of the
        // chosen day.
        calendarSetMorningTime();
        fromDateInMillis = calendarFromDate.getTimeInMillis();
        switch (pos) {
            case 0:
                toDateInMillis = calendarToDate.getTimeInMillis();
                break;
            case 1:
                calendarToDate.add(Calendar.DAY_OF_MONTH, 6);
                toDateInMillis = calendarToDate.getTimeInMillis();
                break;
            case 2:
                calendarToDate.add(Calendar.MONTH, 1);
                toDateInMillis = calendarToDate.getTimeInMillis();
                break;
            case 3:
                calendarToDate.add(Calendar.YEAR, 1);
                toDateInMillis = calendarToDate.getTimeInMillis();
                break;
            case 4:
                // All time: a zero start and the current moment as the end.
                fromDateInMillis = 0;
                toDateInMillis = Calendar.getInstance().getTimeInMillis();
                break;
        }
        calendarSetNightTime();
        tracksArrayList = myDb.getListOfTracks(fromDateInMillis, toDateInMillis);
        calculateAndSetResults();
    }

    /**
     * Sums the loaded tracks into six labels. elapsedSeconds is already in seconds, while
     * totalTime comes from timestamps in milliseconds.
     */
    public void calculateAndSetResults() {
        TextView number_of_tracks = rootView.findViewById(R.id.activity_statistics_number_of_tracks);
        TextView distance_sum;
        TextView elapsed_sum;
        TextView calorie_sum;
        TextView distance_sum_units;
        TextView total_time;
        float totalDistance = 0;
        double totalCalories = 0;
        int totalElapsedTime = 0;
        long totalTime = 0;
        NorvitiaRunApplication application = (NorvitiaRunApplication) getActivity().getApplication();
        unitsMetrics = application.globalPreferences.unitsMetrics;
        distance_sum = rootView.findViewById(R.id.activity_statistics_distance_sum);
        elapsed_sum = rootView.findViewById(R.id.activity_statistics_elapsed_sum);
        calorie_sum = rootView.findViewById(R.id.activity_statistics_calorie_sum);
        distance_sum_units = rootView.findViewById(R.id.activity_statistics_distance_sum_units_tv);
        total_time = rootView.findViewById(R.id.activity_statistics_total_time);
        // While recording, the live track is listed first when the period holds it. It is left out
        // of every sum and also out of the track count below, so the count and the totals cover the
        // same tracks.
        boolean liveTrackListed = application.isRecording && !tracksArrayList.isEmpty()
                && tracksArrayList.get(0).trackId == myDb.tripID;
        if (liveTrackListed) {
            // Starts at 1 to skip the live track at index 0.
            for (int i = 1; i < tracksArrayList.size(); i++) {
                totalDistance += tracksArrayList.get(i).totalDistance;
                totalCalories += tracksArrayList.get(i).totalCalories;
                totalElapsedTime += tracksArrayList.get(i).elapsedSeconds;
                // Wall-clock span of each track from start to finish, in milliseconds.
                totalTime += tracksArrayList.get(i).finishTimestamp - tracksArrayList.get(i).startTimestamp;
            }
        } else {
            for (int i = 0; i < tracksArrayList.size(); i++) {
                totalDistance += tracksArrayList.get(i).totalDistance;
                totalCalories += tracksArrayList.get(i).totalCalories;
                totalElapsedTime += tracksArrayList.get(i).elapsedSeconds;
                totalTime += tracksArrayList.get(i).finishTimestamp - tracksArrayList.get(i).startTimestamp;
            }
        }

        // Index 0 holds the distance text and index 1 holds its unit label.
        String[] distance = UnitConversions.getDistanceParts(getActivity(), totalDistance, unitsMetrics);
        // Calories are truncated, not rounded, so 349.9 shows as 349.
        String Kilocalories = String.format(Locale.US, "%d", (int) totalCalories);
        String tracks;
        if (liveTrackListed) {
            // One is subtracted for the excluded live track, so 4 listed tracks show as 3.
            tracks = String.valueOf((tracksArrayList.size() - 1));
        } else {
            tracks = String.valueOf(tracksArrayList.size());
        }
        distance_sum.setText(distance[0]);
        calorie_sum.setText(Kilocalories);
        elapsed_sum.setText(UnitConversions.convertSecondsToHMmSs(totalElapsedTime));
        distance_sum_units.setText(distance[1]);
        number_of_tracks.setText(tracks);
        // Integer division drops leftover milliseconds, so 90500 ms shows as 90 seconds.
        total_time.setText(UnitConversions.convertSecondsToHMmSs(totalTime / 1000));
    }

    /**
     * Clears the time of day on the start calendar so the range begins at local midnight.
     */
    public void calendarSetMorningTime() {
        calendarFromDate.set(Calendar.HOUR_OF_DAY, 0);
        calendarFromDate.set(Calendar.MINUTE, 0);
        calendarFromDate.set(Calendar.SECOND, 0);
        calendarFromDate.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Moves the end calendar to the last millisecond of its day.
     */
    public void calendarSetNightTime() {
        calendarToDate.set(Calendar.HOUR_OF_DAY, 23);
        calendarToDate.set(Calendar.MINUTE, 59);
        calendarToDate.set(Calendar.SECOND, 59);
        calendarToDate.set(Calendar.MILLISECOND, 999);
    }

}
