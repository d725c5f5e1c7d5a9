/*
 * Turns the user's chosen live-stat slots into display text for a running activity.
 * updateDataTypes and updateDataTypesInLiveStatsFragment read the saved data type for each slot
 * from SettingsUtils, falling back to a default per slot. The caller then passes each type, with a
 * FitnessActivityParcelable, to getDataValues to get a label and a formatted value. The Context
 * given to the constructor is the only shared state, used for settings lookups, the sensor check
 * and string resources.
 */
package com.norvitia.fitness.models;

import android.content.Context;

import com.norvitia.fitness.providers.StepsProvider;
import com.norvitia.fitzeeerun.NorvitiaRunApplication;
import com.norvitia.fitzeeerun.R;
import com.norvitia.fitzeeerun.dialogs.LiveStatsSelectionDialogFragment;
import com.norvitia.fitzeeerun.utils.SettingsUtils;
import com.norvitia.fitzeeerun.utils.UnitConversions;

import java.util.Locale;

public class LiveStatsData implements LiveStatsSelectionDialogFragment.OnUpdateDataSetListener {
  /**
   * Returns three data types for slots 1 to 3. A slot with no saved choice takes its default, and
   * slot 1 defaults to step count only when the device has a step-counter sensor, otherwise to
   * speed.
   */
  public int[] updateDataTypes() {
    int defaultFirstPositionValue = LiveStatsSelectionDialogFragment.LIVE_DATA_SET_SPEED; // SPEED is default data type by default

    if (StepsProvider.stepSensorAvailable(context)) {
      defaultFirstPositionValue = LiveStatsSelectionDialogFragment.LIVE_DATA_SET_STEP_COUNT;
    }

    int DataType1 = SettingsUtils.getDataSetTypeAtPos(context, "live_data_set_pos_1",
                                                      defaultFirstPositionValue);
    int DataType2 =
        SettingsUtils.getDataSetTypeAtPos(context, "live_data_set_pos_2", LiveStatsSelectionDialogFragment.LIVE_DATA_SET_CALORIES);
    int DataType3 =
        SettingsUtils.getDataSetTypeAtPos(context, "live_data_set_pos_3", LiveStatsSelectionDialogFragment.LIVE_DATA_SET_DISTANCE);

    return new int[] { DataType1, DataType2, DataType3 };
  }

  /**
   * Same lookup for four slots, but here slot 1 always defaults to speed. On a device with a step
   * counter and no saved choice, slot 1 is therefore step count in updateDataTypes but speed here.
   */
  public int[] updateDataTypesInLiveStatsFragment() {
    int defaultFirstPositionValue = LiveStatsSelectionDialogFragment.LIVE_DATA_SET_SPEED; // SPEED is default data type by default
    int DataType1 = SettingsUtils.getDataSetTypeAtPos(context, "live_data_set_pos_1",
                                                      defaultFirstPositionValue);
    int DataType2 =
        SettingsUtils.getDataSetTypeAtPos(context, "live_data_set_pos_2", LiveStatsSelectionDialogFragment.LIVE_DATA_SET_CALORIES);
    int DataType3 =
        SettingsUtils.getDataSetTypeAtPos(context, "live_data_set_pos_3", LiveStatsSelectionDialogFragment.LIVE_DATA_SET_DISTANCE);
    // Slot 4 exists only in this variant and defaults to average speed.
    int DataType4 =
        SettingsUtils.getDataSetTypeAtPos(context, "live_data_set_pos_4", LiveStatsSelectionDialogFragment.LIVE_DATA_SET_AVG_SPEED);

    return new int[] { DataType1, DataType2, DataType3, DataType4 };
  }

  /**
   * Returns a two-element array: index 0 is the label with its unit in parentheses, and index 1 is
   * the value as text. Numbers are formatted with Locale.US, so the decimal separator is a dot
   * whatever the device locale.
   */
  public String[] getDataValues(int dataType, FitnessActivityParcelable fitnessActivity) {

    // The cast requires the app's Application to be NorvitiaRunApplication; its global preferences
    // choose metric or imperial units for every branch.
    NorvitiaRunApplication norvitiaRunApplication =
        (NorvitiaRunApplication) context.getApplicationContext();
    boolean isMetric = norvitiaRunApplication.globalPreferences.unitsMetrics;
    Context ctx = norvitiaRunApplication.getApplicationContext();
    String[] dataValue = new String[2];

    if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_SPEED) {

      dataValue[0] = ctx.getString(R.string.speed) + "(" +
                     UnitConversions.getSpeedUnits(ctx, isMetric) + ")";
      dataValue[1] = UnitConversions.getSpeedValue(fitnessActivity.currentSpeed, isMetric);

    } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_DISTANCE) {

      dataValue[0] =
          ctx.getString(R.string.distance) + "(" + UnitConversions.getDistanceUnits(ctx, isMetric) + ")";

      float totalDistanceRounded =
          UnitConversions.getDistanceValue(fitnessActivity.totalDistance, isMetric);

      // Values above 9.9 get one decimal place and smaller ones get two, so 12.345 shows as "12.3"
      // and 3.456 as "3.46".
      if (totalDistanceRounded > 9.9) {
        dataValue[1] = String.format(Locale.US, "%.1f", totalDistanceRounded);
      } else {
        dataValue[1] = String.format(Locale.US, "%.2f", totalDistanceRounded);
      }

    } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_CALORIES) {

      dataValue[0] = ctx.getString(R.string.calories) + "(" + ctx.getString(R.string.calorie_unit) + ")";
      // Casting to int truncates rather than rounds, so 152.9 kcal shows as "152"; the altitude
      // and power branches do the same.
      dataValue[1] = String.format(Locale.US, "%d", (int) fitnessActivity.totalCalories);

    } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_ALTITUDE) {

      dataValue[0] =
          ctx.getString(R.string.altitude) + "(" + UnitConversions.getHeightUnits(ctx, isMetric) + ")";
      dataValue[1] = String.format(
          Locale.US, "%d", (int) UnitConversions.getHeightValue(fitnessActivity.currentAltitude, isMetric));

    } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_MAX_SPEED) {

      dataValue[0] = ctx.getString(R.string.maximum_speed) + "(" +
                     UnitConversions.getSpeedUnits(ctx, isMetric) + ")";
      dataValue[1] = UnitConversions.getSpeedValue(fitnessActivity.maxSpeed, isMetric);

    } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_AVG_SPEED) {

      dataValue[0] = ctx.getString(R.string.average_speed) + "(" +
                     UnitConversions.getSpeedUnits(ctx, isMetric) + ")";
      dataValue[1] = UnitConversions.getSpeedValue(fitnessActivity.averageSpeed, isMetric);

    } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_MAX_ALTITUDE) {

      dataValue[0] = ctx.getString(R.string.maximum_altitude) + "(" +
                     UnitConversions.getHeightUnits(ctx, isMetric) + ")";
      dataValue[1] = String.format(
          Locale.US, "%d", (int) UnitConversions.getHeightValue(fitnessActivity.maxAltitude, isMetric));

    } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_MIN_ALTITUDE) {

      dataValue[0] = ctx.getString(R.string.minimum_altitude) + "(" +
                     UnitConversions.getHeightUnits(ctx, isMetric) + ")";
      dataValue[1] = String.format(
          Locale.US, "%d", (int) UnitConversions.getHeightValue(fitnessActivity.minAltitude, isMetric));

    } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_POWER) {

      dataValue[0] =
          ctx.getString(R.string.power) + "(" + ctx.getString(R.string.power_units) + ")";
      dataValue[1] = String.format(Locale.US, "%d", (int) fitnessActivity.powerWatts);

    } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_STEP_COUNT) {

      // Step count is the only label without a unit suffix.
      dataValue[0] = ctx.getString(R.string.steps);
      dataValue[1] = String.format(Locale.US, "%d", fitnessActivity.stepCount);
    } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_CURRENT_PACE) {
      dataValue[0] = ctx.getString(R.string.current_pace) + "(" + ctx.getString(R.string.minutes)
                     + "/" + UnitConversions.getDistanceUnits(ctx, isMetric) + ")";
      // Pace arrives on the activity already formatted as text, so it is shown as is; only the
      // label adds minutes per distance unit.
      dataValue[1] = fitnessActivity.currentPace;
    } else if (dataType == LiveStatsSelectionDialogFragment.LIVE_DATA_SET_AVG_PACE) {

      dataValue[0] = ctx.getString(R.string.avg_pace) + "(" + ctx.getString(R.string.minutes) + "/" +
          UnitConversions.getDistanceUnits(ctx, isMetric) + ")";
      dataValue[1] = fitnessActivity.avgPace;
    } else

    {

      // selected datatype is not valid default to speed
      dataValue[0] = ctx.getString(R.string.speed) + "(" +
                     UnitConversions.getSpeedUnits(ctx, isMetric) + ")";
      dataValue[1] = UnitConversions.getSpeedValue(fitnessActivity.currentSpeed, isMetric);
    }

    return dataValue;
  }

  /**
   * Rereads both slot layouts from settings when the selection dialog reports a change.
   */
  @Override
  public void onUpdateDataSet() {
    updateDataTypes();
    updateDataTypesInLiveStatsFragment();
  }

  /**
   * Set once by the constructor. It must be non-null before any method runs, since every lookup
   * goes through it.
   */
  private Context context;

  public LiveStatsData(Context context) { this.context = context; }
}
