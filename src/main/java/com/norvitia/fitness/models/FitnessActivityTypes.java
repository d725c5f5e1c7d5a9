/*
 * Integer codes for walk, bike and run activities.
 */
package com.norvitia.fitness.models;

public class FitnessActivityTypes {
    public static final int ACTIVITY_TYPE_WALK = 1;
    public static final int ACTIVITY_TYPE_BIKE = 2;
    public static final int ACTIVITY_TYPE_RUN = 3;
}
