package com.norvitia.fitness.models;

/**
 * One track's record, as stored in the activity table and in the recovery snapshot.
 */
public class FitnessActivityData {
    public long trackId;
    public String startTime;
    public long startTimestamp;
    public float totalDistance;
    public String elapsedTime;
    public float avgSpeed;
    public double maxSpeed;
    public float maxAltitude;
    public float minAltitude;
    public String finishTime;
    public float finalAltitude;
    public float initialAltitude;
    public double totalCalories;
    public String retrievedNote;
    public long finishTimestamp;
    public int elapsedSeconds;
    public int stepCount;
    public long totalPausedTime;
    public long recoverSaveTimestamp;
}
