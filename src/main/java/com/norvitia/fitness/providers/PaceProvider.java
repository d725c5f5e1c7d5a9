/*
 * Turns a speed into a pace string of minutes and seconds per distance unit. The unit system comes
 * from the "units" entry in the PrefsFile preferences. The current pace is cached for
 * getCurrentPace, while average pace is computed on each call.
 */
package com.norvitia.fitness.providers;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvitia.fitzeeerun.utils.UnitConversions;

public class PaceProvider {

    private final boolean unitsMetrics;
    private float currentSpeed = 0.0f; // in kph
    private String currentPace = "0";

    public PaceProvider(Context context) {
        // Load preferences
        SharedPreferences prefs = context.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE);
        String units = prefs.getString("units", "meters");
        // Any stored value other than "meters" selects imperial units.
        unitsMetrics = units.matches("meters");
    }

    public String getCurrentPace() {
        return currentPace;
    }

    public String getAveragePace(float averageSpeed)
    {
        float speed = UnitConversions.getSpeedValueInFloat(averageSpeed, unitsMetrics);
        if (speed == 0)
            return "0";
        else
        {
            // Seconds per distance unit: at 12 units per hour, 3600 / 12 = 300 s, shown as "5:00".
            // A zero speed returns "0" before this line, so there is no division by zero.
            int pace = (int) (3600/speed); // how many seconds is this given speed
            return paceInSecondsToString(pace);
        }
    }

    public void calculateCurrentPace(float speed) {
        currentSpeed = UnitConversions.getSpeedValueInFloat(speed, unitsMetrics);
        if (currentSpeed == 0) {
            currentPace = "0";
            return;
        }
        int pace = (int) (3600 / currentSpeed);
        currentPace = paceInSecondsToString(pace);

    }
    private String paceInSecondsToString(long pace)
    {
        long sec = pace % 60;
        // Minutes are not wrapped at an hour: 3700 s gives 61 and 40 s, shown as "61:40".
        long min = pace / 60;
        return String.format("%d:%02d", min, sec);
    }

    public void resetPace() {
        currentSpeed = 0.0f;
        currentPace = "0";
    }
}
