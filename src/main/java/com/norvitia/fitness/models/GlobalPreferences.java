package com.norvitia.fitness.models;

/**
 * Settings shared by all screens through NorvitiaRunApplication.
 */
public class GlobalPreferences {
    /** An AppCompatDelegate night mode: 1 off, 2 on. */
    public int nightMode;
    public boolean unitsMetrics;
}
