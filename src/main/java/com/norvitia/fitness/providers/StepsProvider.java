/*
 * Derives the activity's step count from the cumulative step-counter sensor, leaving out steps
 * taken while paused. The first reading sets the baseline, and pause and unpause record the sensor
 * value at each edge. initialSteps lets a restored count continue from where it left off.
 */
package com.norvitia.fitness.providers;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

public class StepsProvider {
  private int initialSteps;
  private int stepCount;
  private boolean stepCounterInited = false;
  private int initialStepCounterValue;
  private int startPauseSteps;
  private int totalPausedSteps = 0;
  private boolean paused;
  private int sensorStepsValue = 0;

  public StepsProvider() {
  }

  public static boolean stepSensorAvailable(Context context) {
    SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
    Sensor stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
    return stepSensor != null;
  }
  public void setInitialSteps(int initialSteps) {
    this.initialSteps = initialSteps;
  }

  public int getStepCount() {
    return stepCount;
  }

  public void setStepCount(int stepCount) {
    this.stepCount = stepCount;
  }

  public void newStepsDataReceived(int totalCumulativeStepCount) {
    // first time we get the step value.. Store it as initial value
    // If already paused, the current pause starts from this value
    if (!stepCounterInited) {
      initialStepCounterValue = totalCumulativeStepCount;
      stepCounterInited = true;
      // If the provider was paused before the first reading, sensorStepsValue is still 0, so the
      // pause start is set here instead.
      if (paused) {
        startPauseSteps = totalCumulativeStepCount;
      }
    }
    sensorStepsValue = totalCumulativeStepCount;
    if (paused)
      return;

    // Example: initialSteps 100, baseline 5000, 20 paused steps and a reading of 5150 give 100 +
    // (5150 - 5000 - 20) = 230.
    stepCount = initialSteps + (totalCumulativeStepCount - initialStepCounterValue - totalPausedSteps);
  }

  public void pauseStepsProvider() {
    paused = true;
    startPauseSteps = sensorStepsValue;
  }
  public void unPauseStepsProvider() {
    paused = false;
    // Steps between pause and unpause, measured against the last sensor value, are added to the
    // paused total.
    int deltaSteps = sensorStepsValue - startPauseSteps;
    totalPausedSteps += deltaSteps;
   }

}
