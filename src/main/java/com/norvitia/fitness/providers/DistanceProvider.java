package com.norvitia.fitness.providers;

import android.location.Location;

/**
 * Sums the distances in meters between consecutive locations.
 */
public class DistanceProvider {

  private float totalDistance;
  private Location lastLocation;

  public DistanceProvider() { this.totalDistance = 0f; }

  public float getTotalDistance() { return totalDistance; }

  public void setTotalDistance(float totalDistance) {
    this.totalDistance = totalDistance;
  }
  public void unPauseDistanceProvider() {
    lastLocation = null; // set lastLocation to null again so that the unPause will not be taken into account
    // when calculating the total distance
  }
  /**
   * Calculate the total distance traveled on this norvitia so far
   * @param location new location to add to total distance
   */
  public void calculateTotalDistance(Location location) {

    // if start location is empty return
    if (lastLocation == null) {
      // The first fix after creation or unpause adds nothing; distance counts from the second fix.
      this.lastLocation = location;
      return;
    }

    // add to total distance using last location
    totalDistance += lastLocation.distanceTo(location);

    this.lastLocation = location;
  }
}
