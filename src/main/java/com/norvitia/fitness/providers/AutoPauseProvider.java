package com.norvitia.fitness.providers;

/**
 * Decides auto pause from movement signals collected between successive isAutoPaused checks.
 */
public class AutoPauseProvider {

  // cut off to decide if speed is so small that auto pause should be started
  private static final float AUTO_PAUSE_THRESHOLD = 1.5f; // in km/h
  private static final int AUTO_PAUSE_COUNT_TO_PAUSE =
      7; // amount of location updates when not moving fast enough until service is paused

  private int autoPauseCount = 0; // used for auto pause. This counts how many times speed
  // updates have told us that the user has been moving too slow
  private boolean speedReceived = false;
  private boolean stepsReceived = false;

  /**
   * Registers a new speed value; only speeds above the threshold count as movement
   * @param speed new speed value
   */
  public void newSpeedReceived(float speed) {

    // Speeds at or below 1.5 km/h are ignored, so they never keep the session running.
    if (speed > AUTO_PAUSE_THRESHOLD) { // we are moving fast enough to assume we are working out
      speedReceived = true;
    }
  }
  /**
   * Any step update counts as movement, whatever the number of steps.
   */
  public void newStepsReceived() {

    stepsReceived = true;
  }

  /**
   * Decides whether this norvitia session should be auto paused or not
   * It keeps track of whether speed or steps showed movement since the last check
   * If there was no movement for more than AUTO_PAUSE_COUNT_TO_PAUSE checks,
   * this activity should be paused @ return true if we should auto pause this service
   */
  public boolean isAutoPaused() {

    // Either signal resets the idle counter and clears both flags, so each check only sees
    // movement since the previous one. Otherwise eight idle checks in a row (count > 7) are needed
    // to pause.
    if (speedReceived || stepsReceived) { // this sensor is still moving
      autoPauseCount = 0;
      speedReceived = false;
      stepsReceived = false;
      return false; // return from this function here because we know we don't want to pause
    }

    // all trackers are not moving if we end up here
    // increase the auto pause counter
    autoPauseCount++;
    // if enough counts have gone by where no trackers were moving we can auto pause this activity
    return autoPauseCount > AUTO_PAUSE_COUNT_TO_PAUSE;
  }
}
