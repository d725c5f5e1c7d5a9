/*
 * Stores app settings as key/value pairs in one private SharedPreferences file named by
 * SETTINGS_FILE_NAME. Each setter opens an editor, puts its values and calls apply, which updates
 * the in-memory copy at once and writes to disk in the background. Each getter passes a default
 * that is returned when the key is absent. Covered areas are units and gender, night mode, map
 * camera, map type and map style, a snapshot of a FitnessActivityData for recovering a recording,
 * auto-pause, last weight and the view pager position. Each key must be written and read with the
 * same value type, because SharedPreferences throws ClassCastException when a key is read as a
 * different type.
 */
package com.norvitia.fitzeeerun.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import com.norvitia.fitness.models.FitnessActivityData;
import com.norvitia.fitzeeerun.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

public class SettingsUtils {

    // File name
    public static final String SETTINGS_FILE_NAME = "PrefsFile";

    // Keys
    public static final String SETTINGS_UNITS = "units";
    /**
     * Keys shared by the matching getters and setters below. Renaming one orphans any value
     * already saved under the old name.
     */
    public static final String SETTINGS_GENDER = "gender";
    public static final String SETTINGS_NIGHT_MODE = "night_mode";
    public static final String SETTINGS_LIVE_STATS_HINT_SHOWN = "live_stats_hint_shown";

    // Values
    public static final String SETTINGS_MALE = "male";
    /**
     * Values stored under SETTINGS_GENDER and SETTINGS_UNITS. The getters fall back to
     * SETTINGS_MALE and SETTINGS_METERS.
     */
    public static final String SETTINGS_FEMALE = "female";
    public static final String SETTINGS_FEET = "feet";
    public static final String SETTINGS_METERS = "meters";

    /**
     * Returns the stored string as it is. saveUnitsSetting accepts any string, so the result can
     * be other than SETTINGS_FEET or SETTINGS_METERS.
     */
    public static String getUnitsSetting(Context context){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return settings.getString(SETTINGS_UNITS, SETTINGS_METERS);
    }

    public static void saveUnitsSetting(Context context, String units){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SETTINGS_UNITS, units);
        editor.apply();
    }

    public static void saveGenderSetting(Context context, String gender){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SETTINGS_GENDER, gender);
        editor.apply();
    }

    public static String getGenderSetting(Context context){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return settings.getString(SETTINGS_GENDER, SETTINGS_MALE);
    }

    /**
     * pos is used as the key itself, so a pos equal to another key in this file would replace that
     * entry.
     */
    public static void saveDataSetTypeAtPos(Context context, String pos, int type){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(pos, type);
        editor.apply();
    }

    /**
     * Returns defType when nothing has been saved under pos. The default is chosen per call, not
     * stored.
     */
    public static int getDataSetTypeAtPos(Context context, String pos, int defType){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return settings.getInt(pos, defType);
    }

    /**
     * A null context returns true, so without a context the hint counts as already shown instead
     * of failing.
     */
    public static boolean getLiveStatsHintShown(Context context){
        if (context == null){
            return true;
        }
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(SETTINGS_LIVE_STATS_HINT_SHOWN, false);
    }

    /**
     * Only ever stores true. No method here sets the flag back to false.
     */
    public static void setLiveStatsHintShown(Context context){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SETTINGS_LIVE_STATS_HINT_SHOWN, true);
        editor.apply();
    }

    /**
     * mode is stored as a raw int. getNightModePrefs falls back to
     * AppCompatDelegate.MODE_NIGHT_NO, so values are read back as AppCompatDelegate night mode
     * constants.
     */
    public static void setNightModePrefs(Context context, int mode) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SETTINGS_NIGHT_MODE, mode);
        editor.apply();
    }

    public static int getNightModePrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(SETTINGS_NIGHT_MODE, AppCompatDelegate.MODE_NIGHT_NO);
    }

    public static final String PREFS_MAP_ZOOM_HAS_BEEN_SET = "prefs_map_zoom_has_been_set";
    public static final String PREFS_MAP_ZOOM_LEVEL = "prefs_map_zoom_level";
    public static final String PREFS_MAP_TYPE = "map_type";

    /**
     * getMapZoomLevel returns this before any zoom is saved. zoomIsAlreadySet tells that case
     * apart from a saved level that happens to equal 1.0.
     */
    public static final float DEFAULT_ZOOM_LEVEL = 1.0f;

    public static void setMapZoomLevel(Context context, float zoomLevel){
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(PREFS_MAP_ZOOM_LEVEL, zoomLevel);
        // The flag goes into the same editor batch as the level, so both become visible together.
        editor.putBoolean(PREFS_MAP_ZOOM_HAS_BEEN_SET,true);
        editor.apply();
    }

    public static float getMapZoomLevel(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getFloat(PREFS_MAP_ZOOM_LEVEL, DEFAULT_ZOOM_LEVEL);
    }

    /**
     * Becomes true only after setMapZoomLevel. Nothing here clears it again.
     */
    public static boolean zoomIsAlreadySet(Context context){
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREFS_MAP_ZOOM_HAS_BEEN_SET, false);
    }

    public static final String PREFS_MAP_LAT = "prefs_map_lat_f";
    public static final String PREFS_MAP_LNG = "prefs_map_lng_f";

    /**
     * Latitude and longitude are narrowed to float, which keeps about 7 significant digits. Near
     * 51 degrees the step is about 4e-6 degrees, roughly half a metre.
     */
    public static void setMapLatLng(Context context, LatLng latLng){
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(PREFS_MAP_LAT, (float) latLng.latitude);
        editor.putFloat(PREFS_MAP_LNG, (float) latLng.longitude);
        editor.apply();
    }

    public static LatLng getMapLatLng(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // With nothing saved, both default to 0, so the result is LatLng(0, 0).
        double lat = prefs.getFloat(PREFS_MAP_LAT, 0);
        double lng = prefs.getFloat(PREFS_MAP_LNG, 0);
        return new LatLng(lat,lng);
    }

    public static void setMapType(Context context, int mapType) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_MAP_TYPE, mapType);
        editor.apply();
    }

    public static int getMapType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // Falls back to GoogleMap.MAP_TYPE_NORMAL when no type has been saved.
        return prefs.getInt(PREFS_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
    }

    public static final String PREFS_MAP_STYLE = "prefs_map_style";
    
    /**
     * Int codes stored under PREFS_MAP_STYLE. getMapStyle maps each one to a raw JSON style
     * resource.
     */
    public static final int MAP_STYLE_BLACK = 1;
    public static final int MAP_STYLE_RETRO = 2;
    public static final int MAP_STYLE_NIGHT = 3;
    public static final int MAP_STYLE_AUBERGINE = 4;
    public static final int MAP_STYLE_NORMAL = 5;

    public static void setMapStylePrefs(Context context, int mode) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_MAP_STYLE, mode);
        editor.apply();
    }

    /**
     * Loads the raw style resource on every call. An absent key, MAP_STYLE_NORMAL and any unknown
     * code all give normal_map_style.
     */
    public static MapStyleOptions getMapStyle(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        int mapStyle = prefs.getInt(PREFS_MAP_STYLE, MAP_STYLE_NORMAL);
        MapStyleOptions mapStyleOptions;
        switch (mapStyle) {
            case MAP_STYLE_BLACK:
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(context, R.raw.black_map_style);
                break;
            case MAP_STYLE_RETRO:
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(context, R.raw.retro_map_style);
                break;
            case MAP_STYLE_NIGHT:
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(context, R.raw.night_map_style);
                break;
            case MAP_STYLE_AUBERGINE:
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(context, R.raw.aubergine_map_style);
                break;
            case MAP_STYLE_NORMAL:
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(context, R.raw.normal_map_style);
                break;
            default:
                // Invalid choice, use default
                mapStyleOptions = MapStyleOptions.loadRawResourceStyle(context, R.raw.normal_map_style);
                break;
        }
        return mapStyleOptions;
    }

    /**
     * Keys for a snapshot of an in-progress recording. setPrefsRecoverTrackData writes them and
     * getPrefsRecoverTrackData reads them back.
     */
    public static final String PREFS_RECOVER_RECORDING = "prefs_recover_recording";
    public static final String PREFS_RECOVER_TRACK_ID = "prefs_recover_track_id";
    public static final String PREFS_RECOVER_TRACK_DISTANCE = "prefs_recover_track_distance";
    public static final String PREFS_RECOVER_TRACK_ELAPSED_SECONDS = "prefs_recover_track_elapsed_seconds";
    public static final String PREFS_RECOVER_TRACK_TOTAL_CALORIES = "prefs_recover_track_total_calories";

    public static final String PREFS_RECOVER_START_TIME = "prefs_recover_start_time";
    public static final String PREFS_RECOVER_TOTAL_PAUSED_TIME = "prefs_recover_total_paused_time";
    public static final String PREFS_RECOVER_SAVE_TIMESTAMP = "prefs_recover_save_timestamp";
    public static final String PREFS_RECOVER_STEP_COUNT = "prefs_recover_step_count";
    public static final String PREFS_RECOVER_INITIAL_ALTITUDE = "prefs_recover_initial_altitude";
    public static final String PREFS_RECOVER_MAX_ALTITUDE = "prefs_recover_max_altitude";
    public static final String PREFS_RECOVER_MIN_ALTITUDE = "prefs_recover_min_altitude";
    public static final String PREFS_RECOVER_MAX_SPEED = "prefs_recover_max_speed";

    /**
     * This flag is stored apart from the snapshot fields, and setPrefsRecoverTrackData does not
     * change it.
     */
    public static void setPrefsRecoverRecording(Context context, boolean recording) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREFS_RECOVER_RECORDING, recording);
        editor.apply();
    }

    public static boolean getPrefsRecoverRecording(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return prefs.getBoolean(PREFS_RECOVER_RECORDING, false);
    }


    public static void setPrefsRecoverTrackID(Context context, long trackID) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFS_RECOVER_TRACK_ID, trackID);
        editor.apply();
    }

    public static long getPrefsRecoverTrackID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // Returns -1 when no track ID has been saved.
        return prefs.getLong(PREFS_RECOVER_TRACK_ID, -1);
    }

    /**
     * Writes every snapshot field in one editor batch, so a single apply publishes them together.
     * PREFS_RECOVER_TRACK_ID is the key setPrefsRecoverTrackID also uses, so whichever call runs
     * last wins.
     */
    public static void setPrefsRecoverTrackData(Context context, FitnessActivityData track) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(PREFS_RECOVER_TRACK_ID, track.trackId);
        editor.putFloat(PREFS_RECOVER_TRACK_DISTANCE, track.totalDistance);
        editor.putInt(PREFS_RECOVER_TRACK_ELAPSED_SECONDS, track.elapsedSeconds);
        // SharedPreferences has no double type, so totalCalories and maxSpeed are narrowed to
        // float. What is read back is the float-rounded value.
        editor.putFloat(PREFS_RECOVER_TRACK_TOTAL_CALORIES, (float) track.totalCalories);

        editor.putLong(PREFS_RECOVER_START_TIME, track.startTimestamp);
        editor.putLong(PREFS_RECOVER_TOTAL_PAUSED_TIME, track.totalPausedTime);
        editor.putLong(PREFS_RECOVER_SAVE_TIMESTAMP, track.recoverSaveTimestamp);
        editor.putInt(PREFS_RECOVER_STEP_COUNT,track.stepCount);
        editor.putFloat(PREFS_RECOVER_INITIAL_ALTITUDE,track.initialAltitude);
        editor.putFloat(PREFS_RECOVER_MAX_ALTITUDE,track.maxAltitude);
        editor.putFloat(PREFS_RECOVER_MIN_ALTITUDE,track.minAltitude);
        editor.putFloat(PREFS_RECOVER_MAX_SPEED,(float) track.maxSpeed);
        editor.apply();
    }

    /**
     * Builds a fresh FitnessActivityData on every call. When nothing was saved, trackId is -1 and
     * the other listed fields are 0. Fields not listed keep whatever the FitnessActivityData
     * constructor sets.
     */
    public static FitnessActivityData getPrefsRecoverTrackData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        FitnessActivityData trackData = new FitnessActivityData();
        trackData.trackId = prefs.getLong(PREFS_RECOVER_TRACK_ID, -1);
        trackData.totalDistance = prefs.getFloat(PREFS_RECOVER_TRACK_DISTANCE, 0f);
        trackData.elapsedSeconds = prefs.getInt(PREFS_RECOVER_TRACK_ELAPSED_SECONDS, 0);
        // The stored float is widened to double without recovering the precision lost when it was
        // saved.
        trackData.totalCalories = prefs.getFloat(PREFS_RECOVER_TRACK_TOTAL_CALORIES, 0);
        trackData.startTimestamp = prefs.getLong(PREFS_RECOVER_START_TIME, 0);
        trackData.totalPausedTime = prefs.getLong(PREFS_RECOVER_TOTAL_PAUSED_TIME, 0);
        trackData.recoverSaveTimestamp = prefs.getLong(PREFS_RECOVER_SAVE_TIMESTAMP,0);
        trackData.stepCount = prefs.getInt(PREFS_RECOVER_STEP_COUNT,0);
        trackData.initialAltitude = prefs.getFloat(PREFS_RECOVER_INITIAL_ALTITUDE,0f);
        trackData.maxAltitude = prefs.getFloat(PREFS_RECOVER_MAX_ALTITUDE,0f);
        trackData.minAltitude = prefs.getFloat(PREFS_RECOVER_MIN_ALTITUDE,0);
        trackData.maxSpeed = prefs.getFloat(PREFS_RECOVER_MAX_SPEED,0);
        return trackData;
    }

    public static final String SETTINGS_AUTO_PAUSE_ON = "auto_pause_on_off";
    public static final String SETTINGS_LAST_WEIGHT = "last_weight";

    public static void setAutoPauseOn(Context context, boolean mode) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(SETTINGS_AUTO_PAUSE_ON, mode);
        editor.apply();
    }

    public static boolean getAutoPauseOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // Auto-pause is off until it has been saved as true.
        return prefs.getBoolean(SETTINGS_AUTO_PAUSE_ON, false);
    }

    public static void saveLastWeightSetting(Context context, double weight){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(SETTINGS_LAST_WEIGHT, (float) weight);
        editor.apply();
    }

    /**
     * Returns 80 when no weight has been saved. The weight is stored as a float, so saving 72.3
     * reads back as 72.30000305175781.
     */
    public static double getLastWeightSetting(Context context){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return settings.getFloat(SETTINGS_LAST_WEIGHT, 80);
    }

    public static final String SETTINGS_VIEW_PAGER_FRAGMENT_POSITION = "view_pager_fragment_position";

    public static void setViewPagerFragmentPosition(Context context, int position){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SETTINGS_VIEW_PAGER_FRAGMENT_POSITION, position);
        editor.apply();
    }

    public static int getViewPagerFragmentPosition(Context context){
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no position has been saved.
        return settings.getInt(SETTINGS_VIEW_PAGER_FRAGMENT_POSITION, 0);
    }
}
