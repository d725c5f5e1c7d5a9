package com.norvitia.fitness.providers;

import android.location.Location;

/**
 * Tracks a smoothed current speed and the maximum speed in km/h from location fixes.
 */
public class SpeedProvider {

  private float currentSpeed;
  private float maxSpeed;
  private Location lastLocation;

  public SpeedProvider() {
    this.maxSpeed = 0f;
    this.currentSpeed = 0f;
  }

  public float getCurrentSpeed() {
    // Before the first fix, or after a reset, current speed reads 0.
    if (lastLocation == null) {
      return 0f;
    } else {
      return currentSpeed;
    }
  }

  public float getMaxSpeed() { return maxSpeed; }

  public void setMaxSpeed(float maxSpeed) { this.maxSpeed = maxSpeed; }

  /**
   * @return the currentAverageSpeed in km/h
   */
  public float getAverageSpeed(float distanceMeters, long timePassedSecs) {

    if (timePassedSecs == 0) {
      return 0;
    }

    // Converts m/s to km/h: 1000 m in 600 s gives 1000 * 3.6 / 600 = 6 km/h. This value also
    // raises maxSpeed.
    float averageSpeedKmh = (distanceMeters * 3.6f ) / timePassedSecs; // = (distanceMeters * 3600) / (1000 * timePassedSecond);

    if (averageSpeedKmh > this.maxSpeed) {
      this.maxSpeed = averageSpeedKmh;
    }
    return averageSpeedKmh;
  }

  /**
   * Compute the smoothed current speed in km/h from the last location and the new one
   * @param location new location to use to compute speed
   */
  public void calculateCurrentSpeed(Location location) {

    if (lastLocation == null) {
      this.lastLocation = location;
      currentSpeed = 0f;
      return;
    }

    // distance travelled since the last location
    float distanceTravelledMeters = lastLocation.distanceTo(location);
    long timeDiff = (location.getTime() - this.lastLocation.getTime());
    // Integer division drops the fraction, so 1900 ms becomes 1 s.
    timeDiff = timeDiff / 1000; // time difference in second
    // Under a second since the last fix gives no speed; the next fix is measured from the last one.
    if (timeDiff == 0) { return; }
    float currentLocationSpeedkmh = distanceTravelledMeters * 3.6f / timeDiff;
    // we filter the current speed so we get the average of the last speeds and the new speed
    float newSpeedkmh = currentLocationSpeedkmh;
    // A rise is capped at 2 km/h above the current value before smoothing; a drop is not capped.
    if (currentLocationSpeedkmh - currentSpeed > 2.0f) {
      newSpeedkmh = currentSpeed + 2.0f;
    }
    // Smooths the value: from 10 with a new reading of 12, 10 * 0.6 + 12 * 0.4 = 10.8.
    currentSpeed = currentSpeed * 0.6f + newSpeedkmh * 0.4f;

    if (currentSpeed > this.maxSpeed) {
      this.maxSpeed = currentSpeed;
    }
    this.lastLocation = location;
  }

  public void resetSpeed()
  {
    // maxSpeed is kept across a reset.
    lastLocation = null;
    currentSpeed = 0f;
  }
}
