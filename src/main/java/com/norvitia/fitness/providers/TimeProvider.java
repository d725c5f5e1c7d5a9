/*
 * Tracks an activity's elapsed time in whole seconds, leaving out paused spans. initTimeProvider
 * sets the start, and each pause and unpause pair adds its duration to totalPausedTimeMS.
 * calculateElapsedSeconds must be called to refresh the value the getters return. The setters let
 * saved start and pause times be restored.
 */
package com.norvitia.fitness.providers;

import com.norvitia.fitzeeerun.utils.UnitConversions;

import java.util.Calendar;

public class TimeProvider {

  private long startTimeMS;
  private long totalPausedTimeMS;
  private long currentPauseStartTimeMS;
  private long elapsedSecs;
  private boolean isPaused;

  public long getElapsedSecs() {
    return elapsedSecs;
  }

  public TimeProvider() {}
  public void setStartTimeMS(long startTimeMS) {
    this.startTimeMS = startTimeMS;
  }

  public void setTotalPausedTimeMS(long totalPausedTimeMS) {
    this.totalPausedTimeMS = totalPausedTimeMS;
  }

  public long getStartTimeMS() { return startTimeMS; }
  public long getTotalPausedTimeMS() { return totalPausedTimeMS; }

  public void setCurrentPauseStartTimeMS(long currentPauseStartTimeMS) {
    this.currentPauseStartTimeMS = currentPauseStartTimeMS;
  }

  public void initTimeProvider() {
    this.startTimeMS = Calendar.getInstance().getTimeInMillis();
    this.totalPausedTimeMS = 0;
    this.elapsedSecs = 0;
  }

  public void pauseTimeProvider() {

    isPaused = true;
    currentPauseStartTimeMS = Calendar.getInstance().getTimeInMillis();
  }

  public void unPauseTimeProvider() {
    isPaused = false;

    long pausedDurationMS = Calendar.getInstance().getTimeInMillis() - currentPauseStartTimeMS;
    totalPausedTimeMS += pausedDurationMS;
  }

  public void calculateElapsedSeconds() {

    // While paused, the last computed value stays frozen.
    if (isPaused) return;

    long elapsedMS = Calendar.getInstance().getTimeInMillis() - startTimeMS;
    // Example: an activity started 40 minutes ago with 10 minutes paused gives 1800 s; the
    // division drops partial seconds.
    elapsedMS -= totalPausedTimeMS;
    elapsedSecs = elapsedMS / 1000;
  }

  public String getElapsedTimeString() { return UnitConversions.convertSecondsToHMmSs(elapsedSecs); }

}
