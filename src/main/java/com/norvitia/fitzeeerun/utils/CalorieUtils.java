package com.norvitia.fitzeeerun.utils;

import android.location.Location;

/**
 * Utility class for calculating calories burned and mechanical power while
 * exercising.
 */
public class CalorieUtils {

    public enum ActivityType {
        CYCLING,
        RUNNING,
        WALKING,
        INVALID
    }

    private CalorieUtils() {
    }

    private static final double BIKE_WEIGHT = 15; // kg
    private static final double EARTH_GRAVITY = 9.81; // m/s^2
    private static final double K1 = 0.006; // rolling resistance coefficient
    private static final double K2 = 0.2; // wind drag (fudge factor)
    private static final double RESTING_VO2 = 3.5;

    /**
     * Returns calories burned based on current segment, duration, and weight
     *
     * @param  start        first of two locations in segment
     * @param  stop         second of two locations in segment
     * @param  grade        grade of incline
     * @param  duration     duration of segment
     * @param  riderWeight  rider weight in kg
     */
    public static double getCalorie(Location start, Location stop, double grade, double duration, double riderWeight) {
        riderWeight += BIKE_WEIGHT;
        if (grade < 0) {
            grade = 0;
        }
        double velocity = (start.getSpeed() + stop.getSpeed()) / 2.0;

        double mechPower = (velocity * riderWeight * EARTH_GRAVITY * (grade + K1) + Math.pow(velocity, 3) * K2);
        return ((7 + mechPower * UnitConversions.W_TO_KGM * 1.8 / riderWeight) * duration * riderWeight * UnitConversions.KGM_TO_KCAL);
    }

    /**
     * Returns instant power based on current segment and weight
     *
     * @param  start        first of two locations in segment
     * @param  stop         second of two locations in segment
     * @param  grade        grade of incline
     * @param  riderWeight  rider weight in kg
     */
    public static double getPower(Location start, Location stop, double grade, double riderWeight) {
        riderWeight += BIKE_WEIGHT;
        if (grade < 0) {
            grade = 0;
        }
        double velocity = (start.getSpeed() + stop.getSpeed()) / 2;
        return velocity * riderWeight * EARTH_GRAVITY * (grade + K1) + Math.pow(velocity,3) * K2;
    }
    
    /**
     * Returns calories burned while walking or running based on current segment, duration, and weight
     *
     * @param  start          first of two locations in segment
     * @param  stop           second of two locations in segment
     * @param  grade          grade of incline
     * @param  duration       duration of segment
     * @param  runnersWeight  runner's weight in kg
     */
    public static double getKcals(Location start, Location stop, double grade, double duration, double runnersWeight) {
        if (grade < 0) {
            grade = 0;
        }
        double velocity = (start.getSpeed() + stop.getSpeed()) / 2.0;
        double vo2 = getRunningVo2(velocity,grade);
        return vo2 * duration * UnitConversions.S_TO_MIN * runnersWeight * UnitConversions.ML_TO_L * UnitConversions.L_TO_KCAL;
    }

    private static double getRunningVo2(double speed,double grade) {
        speed = speed / UnitConversions.S_TO_MIN; // convert from m/s to m/min
        return RESTING_VO2 + speed * 0.2 + 0.9 * speed * grade;
    }
}
