package com.norvitia.fitness.providers;

import android.location.Location;

import java.util.ArrayList;

/**
 * Tracks the initial, maximum, minimum and current altitude in meters of the locations stored
 * in the list it shares with FitnessActivity.
 */
public class ElevationProvider {

  private final ArrayList<Location> locations;
  private float initialAltitude;
  private float maxAltitude;
  private float minAltitude;

  public ElevationProvider(ArrayList<Location> locations) {
    this.locations = locations;
  }

  /**
   * Called after each location is added. The first location of a track sets every value; later
   * ones only widen the maximum and minimum.
   */
  public void calculateElevations() {
    if (locations.isEmpty()) {
      return;
    }
    float altitude = getCurrentAltitude();
    if (locations.size() == 1) {
      initialAltitude = altitude;
      maxAltitude = altitude;
      minAltitude = altitude;
    } else {
      maxAltitude = Math.max(maxAltitude, altitude);
      minAltitude = Math.min(minAltitude, altitude);
    }
  }

  public float getCurrentAltitude() {
    return locations.isEmpty() ? 0f : (float) locations.get(locations.size() - 1).getAltitude();
  }

  public float getInitialAltitude() { return initialAltitude; }

  public void setInitialAltitude(float initialAltitude) { this.initialAltitude = initialAltitude; }

  public float getMaxAltitude() { return maxAltitude; }

  public void setMaxAltitude(float maxAltitude) { this.maxAltitude = maxAltitude; }

  public float getMinAltitude() { return minAltitude; }

  public void setMinAltitude(float minAltitude) { this.minAltitude = minAltitude; }
}
