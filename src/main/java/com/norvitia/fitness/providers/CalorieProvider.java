package com.norvitia.fitness.providers;

import android.location.Location;

import com.norvitia.fitzeeerun.utils.CalorieUtils;

/**
 * Accumulates calories and current power from successive locations. The first location after
 * creation or unpause only sets the reference point.
 */
public class CalorieProvider {

  private double powerWatts;
  private double totalCalories;
  private double userWeight;
  private Location lastLocation;
  private boolean paused;

  public void setPaused(boolean paused) { this.paused = paused; }
  public double getPowerWatts() {
    // While paused, power reads 0 but the calorie total is kept.
    if (paused)
      return 0;
    else
      return powerWatts;
  }
  public double getTotalCalories() { return totalCalories; }
  public void setTotalCalories(double totalCalories) {
    this.totalCalories = totalCalories;
  }

  public CalorieProvider(double userWeight) {
    this.userWeight = userWeight;
    this.powerWatts = 0f;
    this.totalCalories = 0f;
    paused = false;
  }
  private void calculateCaloriesBetweenLocations(Location lastLocation, Location location) {
    double timeDiffInSecs = (location.getTime() - lastLocation.getTime());
    // Converts milliseconds to seconds as a double, so 1500 ms gives 1.5 s.
    timeDiffInSecs = timeDiffInSecs / 1000;
    double tempSpeed = 0;
    powerWatts = CalorieUtils.getPower(location, lastLocation, tempSpeed, userWeight);
    totalCalories += CalorieUtils.getKcals(location, lastLocation, tempSpeed, timeDiffInSecs, userWeight);
  }

  public void unPauseCalorieProvider() {
    // Dropping the reference point keeps the time spent paused from being charged as one long
    // segment.
    lastLocation = null; // set lastLocation to null again so that the unPause will not be taken into account
                         // when calculating calories burned
  }

  /**
   * Add the calories burned between the last location and the new one
   * @param location new location to use to compute calories
   */
  public void calculateCalories(Location location) {

    if (lastLocation == null) {
      this.lastLocation = location;
      return;
    }

    this.calculateCaloriesBetweenLocations(lastLocation, location);

    this.lastLocation = location;
  }
}
