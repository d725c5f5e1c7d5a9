/*
 * Drives each provider on its own with fixes built by hand, with no recording or database. The
 * tests check speed smoothing and its capped rise, auto-pause counting, step offsets across a
 * pause, elapsed time without paused time, pace formatting, distance across a pause, and calories
 * and power.
 */
package com.norvitia.fitness.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/**
 * The Robolectric runner supplies the Android Location class and the application that PaceProvider
 * needs.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    /** A fix on a meridian, meters north of the equator, with its speed in m/s. */
    private static Location fix(double metersNorth, long seconds, float speed) {
        Location fix = new Location("gps");
        // At the equator one degree of latitude is about 110,574 m, so 20 m north becomes about
        // 0.000181°.
        fix.setLatitude(metersNorth / 110_574.0);
        fix.setTime(seconds * 1000);
        fix.setSpeed(speed);
        return fix;
    }

    @Test
    public void speedIsSmoothedItsRiseCappedAndItsMaximumKept() {
        SpeedProvider speed = new SpeedProvider();
        // A first fix has nothing to measure from, so the speed stays 0.
        speed.calculateCurrentSpeed(fix(0, 0, 0));
        assertEquals(0, speed.getCurrentSpeed(), 0);
        speed.calculateCurrentSpeed(fix(20, 2, 0)); // 36 km/h, capped at 0 + 2
        // The blend is 0.6 of the old 0 plus 0.4 of the capped 2 km/h, which gives 0.8.
        assertEquals(0.8f, speed.getCurrentSpeed(), 1e-3);
        speed.calculateCurrentSpeed(fix(21, 4, 0)); // 1.8 km/h, a drop is not capped
        // 0.6 × 0.8 plus 0.4 × 1.8 gives 1.2.
        assertEquals(0.8f * 0.6f + 1.8f * 0.4f, speed.getCurrentSpeed(), 1e-2);
        speed.calculateCurrentSpeed(fix(21, 4, 0)); // no time since the last fix: no speed
        assertEquals(0.8f * 0.6f + 1.8f * 0.4f, speed.getCurrentSpeed(), 1e-2);
        // The maximum follows the smoothed speed, 1.2, not the raw 36 km/h.
        assertEquals(1.2f, speed.getMaxSpeed(), 1e-2);
        // 1000 m in 600 s is 1.667 m/s, which is 6 km/h, and the call also raises the maximum to
        // 6.
        assertEquals(6, speed.getAverageSpeed(1000, 600), 1e-4);
        assertEquals(6, speed.getMaxSpeed(), 1e-4);
        // A reset clears only the current speed; the maximum survives it.
        speed.resetSpeed();
        assertEquals(0, speed.getCurrentSpeed(), 0);
        assertEquals(6, speed.getMaxSpeed(), 1e-4);
    }

    @Test
    public void autoPauseComesOnTheEighthIdleCheckAndMovementStartsTheCountAgain() {
        AutoPauseProvider autoPause = new AutoPauseProvider();
        for (int check = 1; check <= 7; check++) {
            assertFalse(autoPause.isAutoPaused());
        }
        autoPause.newSpeedReceived(1.5f); // not above the threshold
        // The eighth check with no movement above the threshold turns auto-pause on.
        assertTrue(autoPause.isAutoPaused());
        // A speed above the threshold ends the pause and starts the idle count again, so seven
        // more checks stay off.
        autoPause.newSpeedReceived(1.6f);
        assertFalse(autoPause.isAutoPaused());
        for (int check = 1; check <= 7; check++) {
            assertFalse(autoPause.isAutoPaused());
        }
        // Steps count as movement too, so the check that would have been the eighth stays off.
        autoPause.newStepsReceived();
        assertFalse(autoPause.isAutoPaused());
    }

    @Test
    public void stepsCountFromTheFirstReadingAndLeaveOutThoseTakenWhilePaused() {
        StepsProvider steps = new StepsProvider();
        steps.setInitialSteps(100); // a recovered track's count
        steps.pauseStepsProvider();
        steps.newStepsDataReceived(5000); // first reading, while paused
        // The 40 steps taken while paused are dropped.
        steps.newStepsDataReceived(5040);
        steps.unPauseStepsProvider();
        // The count is only worked out again on a reading after the resume, so it still reads 0
        // here.
        assertEquals(0, steps.getStepCount());
        steps.newStepsDataReceived(5100);
        // 5100 − 5040 gives 60 steps after the resume, added to the recovered 100.
        assertEquals(100 + 60, steps.getStepCount());
    }

    @Test
    public void elapsedTimeLeavesOutPausedTimeAndStandsStillWhilePaused() {
        long now = Calendar.getInstance().getTimeInMillis();
        TimeProvider time = new TimeProvider();
        // Elapsed time is 125.5 s minus the 20 s paused, so 105.5 s, truncated to 105 and shown as
        // 0:01:45.
        time.setStartTimeMS(now - 125_500);
        time.setTotalPausedTimeMS(20_000);
        time.calculateElapsedSeconds();
        assertEquals(105, time.getElapsedSecs());
        assertEquals("0:01:45", time.getElapsedTimeString());

        // While paused, moving the start time back does not change the elapsed seconds.
        time.pauseTimeProvider();
        time.setCurrentPauseStartTimeMS(now - 10_000);
        time.setStartTimeMS(now - 200_000);
        time.calculateElapsedSeconds();
        assertEquals(105, time.getElapsedSecs());
        time.unPauseTimeProvider();
        // Resuming adds the current 10 s pause to the earlier 20 s; the 1 s tolerance allows for
        // clock movement during the test.
        assertEquals(30_000, time.getTotalPausedTimeMS(), 1000);
    }

    @Test
    public void paceIsMinutesAndSecondsPerKilometerWithoutWrappingAtAnHour() {
        PaceProvider pace = new PaceProvider(RuntimeEnvironment.getApplication());
        // 12 km/h is 60 / 12 = 5 minutes per kilometre.
        pace.calculateCurrentPace(12);
        assertEquals("5:00", pace.getCurrentPace());
        pace.calculateCurrentPace(0.5f);
        // 0.5 km/h gives 120 minutes, shown as minutes and not turned into hours.
        assertEquals("120:00", pace.getCurrentPace());
        pace.calculateCurrentPace(0);
        assertEquals("0", pace.getCurrentPace());
        // An average of 5 km/h is 12 minutes per kilometre.
        assertEquals("12:00", pace.getAveragePace(5));
    }

    @Test
    public void distanceAddsEachStepButNotTheGapAcrossAPause() {
        DistanceProvider distance = new DistanceProvider();
        distance.calculateTotalDistance(fix(0, 0, 0));
        // Adds the first 100 m; the resume after it makes the fix at 500 m the start of a new
        // segment.
        distance.calculateTotalDistance(fix(100, 10, 0));
        distance.unPauseDistanceProvider();
        distance.calculateTotalDistance(fix(500, 60, 0));
        distance.calculateTotalDistance(fix(550, 70, 0));
        // Only 100 m plus the 50 m after the resume count; the 400 m gap across the pause does
        // not.
        assertEquals(150, distance.getTotalDistance(), 0.5);
    }

    @Test
    public void caloriesFollowSpeedTimeAndWeightAndPowerReadsZeroWhilePaused() {
        CalorieProvider calories = new CalorieProvider(75);
        // 75 is the body weight in kg, and 2 m/s is 120 m/min in the VO2 figure below.
        calories.calculateCalories(fix(0, 0, 2));
        calories.calculateCalories(fix(20, 10, 2));
        // VO2 3.5 + 120 m/min * 0.2 = 27.5 ml/kg/min, for 10 s at 75 kg, 5 kcal a liter
        assertEquals(27.5 * 10 / 60 * 75 * 0.005, calories.getTotalCalories(), 1e-9);
        assertEquals(2 * 90 * 9.81 * 0.006 + 8 * 0.2, calories.getPowerWatts(), 1e-9);
        calories.setPaused(true);
        // While paused the power reads 0, whatever the last fix's speed was.
        assertEquals(0, calories.getPowerWatts(), 0);
        calories.unPauseCalorieProvider();
        // After the resume this fix starts a new segment, so the 490 s gap adds no calories.
        calories.calculateCalories(fix(500, 500, 2));
        assertEquals(27.5 * 10 / 60 * 75 * 0.005, calories.getTotalCalories(), 1e-9);
    }
}
