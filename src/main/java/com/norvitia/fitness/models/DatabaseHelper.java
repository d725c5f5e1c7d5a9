/*
 * Stores fitness activities in a local SQLite database: one summary row per activity, the GPS
 * points recorded for it, and a history of user weight and age entries. The public field tripID
 * holds the id of the activity being recorded and ties the calls together. createTrackDBRow
 * inserts a placeholder row and sets tripID; insertIntoDBCurrentLocation then tags each point with
 * that id, and saveTrackData later overwrites the row's totals. getLatestPoints and getNewLatLng
 * read that activity's points incrementally, and clearUnfinishedTrackFromDatabase drops it and
 * resets tripID to -1. One shared instance comes from getInstance, so that state is common to
 * every caller.
 */
package com.norvitia.fitness.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DatabaseHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "db.db";
    /**
     * Holds one summary row per activity; its _id is the value kept in tripID and written to the
     * trip_id column of location rows.
     */
    private static final String ACTIVITY_DETAILS_TABLE = "activity_details_table";
    /**
     * Its column order (_id, lat, lng, alt, speed, timestamp, trip_id, is_un_paused), fixed in
     * onCreate, is what the index-based reads below depend on.
     */
    private static final String TABLE_LOCATIONS = "location_array";
    /**
     * Each insertUserData call appends a row; the getters read only the row with the highest _id.
     */
    private static final String TABLE_USER = "user_data";
    private static final String KEY_LOCATIONS_ID = "_id";
    private static final String KEY_LOCATIONS_LAT = "lat";
    private static final String KEY_LOCATIONS_LNG = "lng";
    private static final String KEY_LOCATIONS_ALTITUDE = "alt";
    private static final String KEY_LOCATIONS_SPEED = "speed";
    private static final String KEY_LOCATIONS_TIMESTAMP = "timestamp";
    private static final String KEY_LOCATIONS_TRACK_ID = "trip_id";
    private static final String KEY_LOCATIONS_IS_UN_PAUSED = "is_un_paused";
    private static final String KEY_USER_ID = "_id";
    private static final String KEY_USER_WEIGHT = "weight";
    private static final String KEY_USER_AGE = "age";

    private static final String KEY_ACTIVITY_ID = "_id";
    private static final String KEY_ACTIVITY_AVERAGE_SPEED = "average_speed";
    private static final String KEY_ACTIVITY_DISTANCE = "Distance";
    private static final String KEY_ACTIVITY_ELAPSED_TIME_STR = "elapsed_time_str";
    private static final String KEY_ACTIVITY_STEP_COUNT = "step_count";
    private static final String KEY_ACTIVITY_MAX_SPEED = "max_speed";
    private static final String KEY_ACTIVITY_START_DATE_STR = "date";
    private static final String KEY_ACTIVITY_MAX_ALTITUDE = "max_altitude";
    private static final String KEY_ACTIVITY_MIN_ALTITUDE = "min_altitude";
    private static final String KEY_ACTIVITY_FINISH_TIME_STR = "finish_time_str";
    private static final String KEY_ACTIVITY_FINAL_ALTITUDE = "final_alt";
    private static final String KEY_ACTIVITY_INITIAL_ALTITUDE = "initial_alt";
    private static final String KEY_ACTIVITY_CALORIE_COUNT = "calorie_count";
    private static final String KEY_ACTIVITY_NOTE_TEXT = "note_text";
    private static final String KEY_ACTIVITY_START_TIMESTAMP = "start_timestamp";
    private static final String KEY_ACTIVITY_ELAPSED_SECONDS = "elapsed_seconds";
    private static final String KEY_ACTIVITY_FINISH_TIMESTAMP = "finish_timestamp";
    private static final String KEY_ACTIVITY_TYPE = "type";

    /**
     * Columns fetched by getTrack. KEY_ACTIVITY_TYPE is not listed, so getTrack never reads the
     * activity type.
     */
    private static final String[] ALL_KEYS = new String[] {KEY_ACTIVITY_ID, KEY_ACTIVITY_AVERAGE_SPEED, KEY_ACTIVITY_DISTANCE, KEY_ACTIVITY_ELAPSED_TIME_STR,
            KEY_ACTIVITY_MAX_SPEED, KEY_ACTIVITY_START_DATE_STR, KEY_ACTIVITY_MAX_ALTITUDE, KEY_ACTIVITY_MIN_ALTITUDE, KEY_ACTIVITY_FINISH_TIME_STR,
            KEY_ACTIVITY_FINAL_ALTITUDE, KEY_ACTIVITY_INITIAL_ALTITUDE, KEY_ACTIVITY_CALORIE_COUNT, KEY_ACTIVITY_NOTE_TEXT, KEY_ACTIVITY_START_TIMESTAMP, KEY_ACTIVITY_ELAPSED_SECONDS,
            KEY_ACTIVITY_FINISH_TIMESTAMP, KEY_ACTIVITY_STEP_COUNT};


    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so each new
     * version needs a matching step there.
     */
    private static final int DB_VERSION = 3;

    /**
     * Hold the last values read by getUserWeight and getUsersAge; they are returned again when a
     * later read finds no row to overwrite them.
     */
    private double weight;
    private int age;

    /**
     * Id of the activity being recorded, or -1 when there is none. getLatestPoints and
     * getNewLatLng return an empty list while it is negative.
     */
    public long tripID = -1;

    /**
     * Single instance handed out by getInstance; it also carries tripID between callers.
     */
    private static DatabaseHelper sInstance;

    /**
     * Reused only by createTrackDBRow and saveTrackData; each call replaces it with a new map
     * before filling it.
     */
    private ContentValues contentValues;

    private DatabaseHelper(Context context){
        // Passing a null CursorFactory uses SQLite's default cursors; DB_VERSION decides whether
        // onCreate or onUpgrade runs on first open.
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Only fresh installs come here, so this schema already includes step_count and type and
        // skips the upgrade steps. Some *_str columns are declared INTEGER but receive formatted
        // text; SQLite type affinity keeps a non-numeric string such as a formatted date as TEXT.
        String CREATE_ACTIVITY_DETAILS_TABLE = "CREATE TABLE " + ACTIVITY_DETAILS_TABLE +

                "(" + KEY_ACTIVITY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + // Define a primary key
                KEY_ACTIVITY_AVERAGE_SPEED + " INTEGER, " +
                KEY_ACTIVITY_DISTANCE + " INTEGER, " +
                KEY_ACTIVITY_ELAPSED_TIME_STR + " INTEGER, " +
                KEY_ACTIVITY_MAX_SPEED + " INTEGER, " +
                KEY_ACTIVITY_START_DATE_STR + " INTEGER, " +
                KEY_ACTIVITY_MAX_ALTITUDE + " INTEGER, " +
                KEY_ACTIVITY_MIN_ALTITUDE + " INTEGER, " +
                KEY_ACTIVITY_FINISH_TIME_STR + " TEXT, " +
                KEY_ACTIVITY_FINAL_ALTITUDE + " INTEGER, " +
                KEY_ACTIVITY_INITIAL_ALTITUDE + " INTEGER, " +
                KEY_ACTIVITY_CALORIE_COUNT + " INTEGER, " +
                KEY_ACTIVITY_NOTE_TEXT + " TEXT, " +
                KEY_ACTIVITY_START_TIMESTAMP + " INTEGER, " +
                KEY_ACTIVITY_ELAPSED_SECONDS + " INTEGER, " +
                KEY_ACTIVITY_FINISH_TIMESTAMP + " INTEGER, " +
                KEY_ACTIVITY_STEP_COUNT + " INTEGER, " +
                KEY_ACTIVITY_TYPE + " INTEGER " +
                ");";

        db.execSQL(CREATE_ACTIVITY_DETAILS_TABLE);

        String CREATE_LOCATIONS_TABLE = "CREATE TABLE " + TABLE_LOCATIONS +

                "(" + KEY_LOCATIONS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + // Define a primary key
                KEY_LOCATIONS_LAT + " REAL, " +
                KEY_LOCATIONS_LNG + " REAL, " +
                KEY_LOCATIONS_ALTITUDE + " INTEGER, " +
                KEY_LOCATIONS_SPEED + " REAL, " +
                KEY_LOCATIONS_TIMESTAMP + " INTEGER, " +
                KEY_LOCATIONS_TRACK_ID + " INTEGER, " +
                KEY_LOCATIONS_IS_UN_PAUSED + " INTEGER" +
                ");";

        db.execSQL(CREATE_LOCATIONS_TABLE);

        String CREATE_USER_TABLE = "CREATE TABLE " + TABLE_USER +

                "(" + KEY_USER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + // Define a primary key
                KEY_USER_WEIGHT + " REAL, " +
                KEY_USER_AGE + " INTEGER " +
                ");";

        db.execSQL(CREATE_USER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps run in sequence so a database at any older version reaches version 3. Example:
        // oldVersion 1 runs 1 to 2 and then 2 to 3; oldVersion 2 runs only 2 to 3.
        if (oldVersion < 2) {
            upgrade_1_to_2(db);
            upgrade_2_to_3(db);
        } else if (oldVersion < 3) {
            upgrade_2_to_3(db);
        }
    }

    /**
     * synchronized so two threads asking at the same time cannot each build a helper. The
     * application context is stored so the singleton does not keep a shorter-lived context such as
     * an Activity alive.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Must run before insertIntoDBCurrentLocation and saveTrackData, because both use the tripID
     * set here. Every summary column gets a zero or a blank placeholder so the row is complete
     * until saveTrackData fills in the totals.
     */
    boolean createTrackDBRow(long currentTimestamp){

        SQLiteDatabase db = getWritableDatabase();
        contentValues = new ContentValues();

        Date dateNow = new Date (currentTimestamp);
        // Formatted with the device's default locale and time zone; this display string is kept
        // next to the raw millisecond timestamp, which is used for range filtering.
        String date = DateFormat.getDateTimeInstance().format(dateNow);
        contentValues.put(KEY_ACTIVITY_START_DATE_STR, date);
        contentValues.put(KEY_ACTIVITY_START_TIMESTAMP, currentTimestamp);
        contentValues.put(KEY_ACTIVITY_AVERAGE_SPEED, 0);
        contentValues.put(KEY_ACTIVITY_DISTANCE, 0);
        contentValues.put(KEY_ACTIVITY_ELAPSED_TIME_STR, " ");
        contentValues.put(KEY_ACTIVITY_MAX_SPEED, 0);
        contentValues.put(KEY_ACTIVITY_MAX_ALTITUDE, 0);
        contentValues.put(KEY_ACTIVITY_MIN_ALTITUDE, 0);
        contentValues.put(KEY_ACTIVITY_FINISH_TIME_STR, " ");
        contentValues.put(KEY_ACTIVITY_FINAL_ALTITUDE, 0);
        contentValues.put(KEY_ACTIVITY_INITIAL_ALTITUDE, 0);
        contentValues.put(KEY_ACTIVITY_CALORIE_COUNT, 0);
        contentValues.put(KEY_ACTIVITY_ELAPSED_SECONDS, 0);
        contentValues.put(KEY_ACTIVITY_FINISH_TIMESTAMP, 0);
        contentValues.put(KEY_ACTIVITY_STEP_COUNT, 0);
        // Run (3) matches the DEFAULT that upgrade_2_to_3 gives to rows that existed before the
        // type column.
        contentValues.put(KEY_ACTIVITY_TYPE, FitnessActivityTypes.ACTIVITY_TYPE_RUN);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so a failed insert also
        // leaves tripID at -1.
        tripID = db.insert(ACTIVITY_DETAILS_TABLE, null, contentValues);

        return tripID != -1;
    }

    /**
     * Overwrites the totals of the row named by tripID. Start date, start timestamp, note and type
     * are not in the map, so their stored values stay. The result is true whether or not a row
     * matched.
     */
    boolean saveTrackData(FitnessActivityData track) {

        SQLiteDatabase db = getWritableDatabase();
        contentValues = new ContentValues();

        contentValues.put(KEY_ACTIVITY_AVERAGE_SPEED, track.avgSpeed);
        contentValues.put(KEY_ACTIVITY_DISTANCE, track.totalDistance);
        contentValues.put(KEY_ACTIVITY_ELAPSED_TIME_STR, track.elapsedTime);
        contentValues.put(KEY_ACTIVITY_MAX_SPEED, track.maxSpeed);
        contentValues.put(KEY_ACTIVITY_MAX_ALTITUDE, track.maxAltitude);
        contentValues.put(KEY_ACTIVITY_MIN_ALTITUDE, track.minAltitude);
        contentValues.put(KEY_ACTIVITY_FINISH_TIME_STR, track.finishTime);
        contentValues.put(KEY_ACTIVITY_FINAL_ALTITUDE, track.finalAltitude);
        contentValues.put(KEY_ACTIVITY_INITIAL_ALTITUDE, track.initialAltitude);
        contentValues.put(KEY_ACTIVITY_CALORIE_COUNT, track.totalCalories);
        contentValues.put(KEY_ACTIVITY_ELAPSED_SECONDS, track.elapsedSeconds);
        contentValues.put(KEY_ACTIVITY_FINISH_TIMESTAMP, track.finishTimestamp);
        contentValues.put(KEY_ACTIVITY_STEP_COUNT, track.stepCount);

        db.update(ACTIVITY_DETAILS_TABLE, contentValues,  KEY_ACTIVITY_ID + "=" + tripID, null);

        return true;
    }

    /**
     * Uses the id passed in rather than tripID, so a note can be attached to any saved activity.
     * Only the note column changes.
     */
    public boolean insertNote(String note, long note_trip_id) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_ACTIVITY_NOTE_TEXT, note);

        db.update(ACTIVITY_DETAILS_TABLE, contentValues,  KEY_ACTIVITY_ID + "=" + note_trip_id, null);
        return true;
    }

    /**
     * Every point is stored under the current tripID. isUnPaused is kept as 1 or 0 because SQLite
     * has no boolean type; the readers turn any non-zero value back into true.
     */
    boolean insertIntoDBCurrentLocation(Location location, boolean isUnPaused){
        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_LOCATIONS_LAT, location.getLatitude());
        contentValues.put(KEY_LOCATIONS_LNG, location.getLongitude());
        contentValues.put(KEY_LOCATIONS_ALTITUDE, location.getAltitude());
        contentValues.put(KEY_LOCATIONS_SPEED, location.getSpeed());
        contentValues.put(KEY_LOCATIONS_TIMESTAMP, location.getTime());
        contentValues.put(KEY_LOCATIONS_TRACK_ID, tripID);
        contentValues.put(KEY_LOCATIONS_IS_UN_PAUSED, isUnPaused ? 1 : 0);

        db.insert(TABLE_LOCATIONS, null, contentValues);

        return true;
    }

    /**
     * Appends a new row instead of updating, so the latest entry takes effect and earlier ones
     * remain as history.
     */
    public boolean insertUserData(double loc_weight, int loc_age){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_USER_WEIGHT, loc_weight);
        contentValues.put(KEY_USER_AGE, loc_age);
        db.insert(TABLE_USER, null, contentValues);

        return true;
    }

    public double getUserWeight(){

        Cursor cursor;
        SQLiteDatabase db = getWritableDatabase();

        // ORDER BY _id DESC LIMIT 1 returns at most the newest entry, so moveToLast below lands on
        // that same row.
        String sqlQuery = "SELECT * FROM " + TABLE_USER + " ORDER BY _id DESC LIMIT 1";
        cursor = db.rawQuery(sqlQuery, null);

        // With no user row the default of 75 is used; getUsersAge falls back to 25 in the same
        // case.
        if (cursor.getCount() == 0) {
            weight = 75;
        }

        if (cursor.moveToLast()){
                weight = cursor.getDouble(cursor.getColumnIndex(KEY_USER_WEIGHT));
            }
        cursor.close();

        return weight;
    }

    public int getUsersAge(){

        Cursor cursor;
        SQLiteDatabase db = getWritableDatabase();

        String sqlQuery = "SELECT * FROM " + TABLE_USER + " ORDER BY _id DESC LIMIT 1";
        cursor = db.rawQuery(sqlQuery, null);

        if (cursor.getCount() == 0) {
            cursor.close();
            return 25;
        }

        if (cursor.moveToLast()){
            age = cursor.getInt(cursor.getColumnIndex(KEY_USER_AGE));
        }
        cursor.close();
        return age;
    }

    /**
     * Newest activity first. The caller owns the returned cursor and must close it.
     */
    public Cursor getAllTracksCursor(){

        SQLiteDatabase db = getWritableDatabase();

        String query = " SELECT * FROM " + ACTIVITY_DETAILS_TABLE + " ORDER BY _id DESC ";
        return db.rawQuery(query, null);
    }

    /**
     * Returns a default FitnessActivityData when no row has that id. trackId is not set on the
     * result, so the caller must already hold the id it asked for.
     */
    public FitnessActivityData getTrack(long currentID) {

        FitnessActivityData currentTrack = new FitnessActivityData();

        SQLiteDatabase db = getWritableDatabase();

        String where = KEY_ACTIVITY_ID + "=" + currentID;
        // The first argument true makes this a SELECT DISTINCT; with _id in the column list, at
        // most one row can match.
        Cursor cursor = db.query(true, ACTIVITY_DETAILS_TABLE, ALL_KEYS,
                where, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            currentTrack.startTime = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY_START_DATE_STR));
            currentTrack.startTimestamp = cursor.getLong (cursor.getColumnIndex(KEY_ACTIVITY_START_TIMESTAMP));
            currentTrack.totalDistance = cursor.getFloat (cursor.getColumnIndex(KEY_ACTIVITY_DISTANCE));
            currentTrack.elapsedTime = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY_ELAPSED_TIME_STR));
            currentTrack.avgSpeed = cursor.getFloat(cursor.getColumnIndex(KEY_ACTIVITY_AVERAGE_SPEED));
            currentTrack.maxSpeed = cursor.getFloat(cursor.getColumnIndex(KEY_ACTIVITY_MAX_SPEED));
            currentTrack.maxAltitude = cursor.getFloat(cursor.getColumnIndex(KEY_ACTIVITY_MAX_ALTITUDE));
            currentTrack.minAltitude = cursor.getFloat(cursor.getColumnIndex(KEY_ACTIVITY_MIN_ALTITUDE));
            currentTrack.finishTime = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY_FINISH_TIME_STR));
            currentTrack.finalAltitude = cursor.getFloat(cursor.getColumnIndex(KEY_ACTIVITY_FINAL_ALTITUDE));
            currentTrack.initialAltitude = cursor.getFloat(cursor.getColumnIndex(KEY_ACTIVITY_INITIAL_ALTITUDE));
            currentTrack.totalCalories = cursor.getFloat(cursor.getColumnIndex(KEY_ACTIVITY_CALORIE_COUNT));
            currentTrack.retrievedNote = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY_NOTE_TEXT));
            currentTrack.finishTimestamp = cursor.getLong (cursor.getColumnIndex(KEY_ACTIVITY_FINISH_TIMESTAMP));
            currentTrack.elapsedSeconds = cursor.getInt(cursor.getColumnIndex(KEY_ACTIVITY_ELAPSED_SECONDS));
            currentTrack.stepCount = cursor.getInt(cursor.getColumnIndex(KEY_ACTIVITY_STEP_COUNT));

        }
        cursor.close();
        return currentTrack;
    }

    public ArrayList<FitnessActivityData> getAllTracks() {
        return getAllTracksFromDB(getWritableDatabase());
    }

    /**
     * Fills only the fields a list entry needs (id, times, distance, steps); speeds, altitudes,
     * calories and note stay at their defaults. Rows come newest first.
     */
    private ArrayList<FitnessActivityData> getAllTracksFromDB(SQLiteDatabase db) {

        ArrayList<FitnessActivityData> resultTracks = new ArrayList<>();

        String query = " SELECT * FROM " + ACTIVITY_DETAILS_TABLE + " ORDER BY _id DESC ";
        Cursor cursor = db.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                FitnessActivityData currentTrack = new FitnessActivityData();
                currentTrack.trackId = cursor.getLong(cursor.getColumnIndex(KEY_ACTIVITY_ID));
                currentTrack.startTime = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY_START_DATE_STR));
                currentTrack.totalDistance = cursor.getFloat(cursor.getColumnIndex(KEY_ACTIVITY_DISTANCE));
                currentTrack.elapsedTime = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY_ELAPSED_TIME_STR));
                currentTrack.startTimestamp = cursor.getLong(cursor.getColumnIndex(KEY_ACTIVITY_START_TIMESTAMP));
                currentTrack.finishTime = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY_FINISH_TIME_STR));
                currentTrack.finishTimestamp = cursor.getLong(cursor.getColumnIndex(KEY_ACTIVITY_FINISH_TIMESTAMP));
                currentTrack.stepCount = cursor.getInt(cursor.getColumnIndex(KEY_ACTIVITY_STEP_COUNT));
                resultTracks.add(currentTrack);
            } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return resultTracks;
    }

    /**
     * Indices 1 and 2 are lat and lng in the column order created by onCreate, which SELECT *
     * keeps. Points come in the order SQLite returns them, since there is no ORDER BY.
     */
    public ArrayList<LatLng> getTrackLatLng(long trackID){

        ArrayList<LatLng> trackList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor;

        String selectQuery = "SELECT  * FROM " + TABLE_LOCATIONS + " WHERE trip_id=" + trackID;
        cursor = db.rawQuery(selectQuery, null);

        if(cursor.moveToFirst()){
            do{
                trackList.add(new LatLng(cursor.getDouble(1), cursor.getDouble(2)));

            }while(cursor.moveToNext());
        }
        cursor.close();
        return trackList;
    }

    /**
     * Looks columns up by name rather than position and keeps each point's pause flag, so the
     * caller can tell where recording was resumed.
     */
    public ArrayList<LatLngWithPause> getTrackLatLngsWithPause(long trackID){

        ArrayList<LatLngWithPause> trackList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor;

        String selectQuery = "SELECT  * FROM " + TABLE_LOCATIONS + " WHERE trip_id=" + trackID;
        cursor = db.rawQuery(selectQuery, null);

        if(cursor.moveToFirst()){
            do{
                LatLngWithPause currentLatLng = new LatLngWithPause();
                currentLatLng.latLng = new LatLng(cursor.getDouble(cursor.getColumnIndex(KEY_LOCATIONS_LAT)),
                        cursor.getDouble(cursor.getColumnIndex(KEY_LOCATIONS_LNG)));
                if(cursor.getInt(cursor.getColumnIndex(KEY_LOCATIONS_IS_UN_PAUSED)) != 0) {
                    currentLatLng.isUnpaused = true;
                } else {
                    currentLatLng.isUnpaused = false;
                }
                trackList.add(currentLatLng);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return trackList;
    }


    /**
     * Rebuilds Location objects from stored columns 1 to 5 (lat, lng, alt, speed, timestamp). The
     * provider name is only a label on each object; accuracy and bearing are not stored and so
     * stay unset.
     */
    public ArrayList<Location> getTrackLocations(long trackID){

        ArrayList<Location> trackList = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor;

        String selectQuery = "SELECT  * FROM " + TABLE_LOCATIONS + " WHERE trip_id=" + trackID;
        cursor = db.rawQuery(selectQuery, null);

        if(cursor.moveToFirst()){
            do{
                Location currentLocation = new Location("BikeProvider");
                currentLocation.setLatitude(cursor.getDouble(1));
                currentLocation.setLongitude(cursor.getDouble(2));
                currentLocation.setAltitude(cursor.getDouble(3));
                currentLocation.setSpeed(cursor.getFloat(4));
                currentLocation.setTime(cursor.getLong(5));
                trackList.add(currentLocation);
            }while(cursor.moveToNext());
        }
        cursor.close();
        return trackList;
    }

    /**
     * The result reflects only the summary row; its location rows are deleted whether or not that
     * row existed.
     */
    public boolean deleteTrack(long rowId) {

        SQLiteDatabase db = getWritableDatabase();

        boolean result = db.delete(ACTIVITY_DETAILS_TABLE, KEY_ACTIVITY_ID + "=" + rowId, null) != 0;
        db.delete(TABLE_LOCATIONS, KEY_LOCATIONS_TRACK_ID + "=" + rowId, null);

        return result;

    }

    /**
     * Does the same two deletes as deleteTrack on a handle the caller passes in, without calling
     * getWritableDatabase.
     */
    public boolean deleteTrackWithDb(long rowId, SQLiteDatabase db) {


        boolean result = db.delete(ACTIVITY_DETAILS_TABLE, KEY_ACTIVITY_ID + "=" + rowId, null) != 0;
        db.delete(TABLE_LOCATIONS, KEY_LOCATIONS_TRACK_ID + "=" + rowId, null);

        return result;

    }


    /**
     * Returns the current activity's points from position currentNumberOfPoints onward, so the
     * caller can pass how many points it already has and get only the new ones. Example: with 12
     * stored points and currentNumberOfPoints 10, positions 10 and 11 come back; with 12 the move
     * fails and the list is empty.
     */
    public ArrayList<LatLngWithPause> getLatestPoints(int currentNumberOfPoints){

        ArrayList<LatLngWithPause> trackSection = new ArrayList<>();

        if(tripID < 0) return trackSection;

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor;

        String selectQuery = " SELECT * FROM " + TABLE_LOCATIONS + " WHERE trip_id=" + tripID;
        cursor = db.rawQuery(selectQuery, null);

        // There is no ORDER BY, so the offset counts rows in the order SQLite returns them and
        // relies on that order matching what the caller saw earlier.
        if (cursor.moveToPosition(currentNumberOfPoints)){
            do {
                LatLngWithPause currentLatLng = new LatLngWithPause();
                currentLatLng.latLng  = new LatLng(cursor.getDouble(cursor.getColumnIndex(KEY_LOCATIONS_LAT)),
                                                  cursor.getDouble(cursor.getColumnIndex(KEY_LOCATIONS_LNG)));
                if(cursor.getInt(cursor.getColumnIndex(KEY_LOCATIONS_IS_UN_PAUSED)) != 0) {
                    currentLatLng.isUnpaused = true;
                } else {
                    currentLatLng.isUnpaused = false;
                }
                trackSection.add(currentLatLng);
            }while(cursor.moveToNext());

        }

        cursor.close();
        return trackSection;
    }


    /**
     * Same incremental read as getLatestPoints but without the pause flag, reading lat and lng by
     * position 1 and 2.
     */
    public ArrayList<LatLng> getNewLatLng(int currentNumberOfPoints){

        ArrayList<LatLng> trackSection = new ArrayList<>();

        if(tripID < 0) return trackSection;

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor;

        String selectQuery = " SELECT * FROM " + TABLE_LOCATIONS + " WHERE trip_id=" + tripID;
        cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToPosition(currentNumberOfPoints)){
            do {
                trackSection.add(new LatLng(cursor.getDouble(1), cursor.getDouble(2)));
            }while(cursor.moveToNext());
        }

        cursor.close();
        return trackSection;
    }


    /**
     * The parameter shadows the field, so the deletes use the id passed in while this.tripID is
     * reset to -1, which makes getLatestPoints and getNewLatLng return empty lists afterwards.
     */
    public void clearUnfinishedTrackFromDatabase(long tripID) {

        SQLiteDatabase db = getWritableDatabase();
        db.delete(ACTIVITY_DETAILS_TABLE, KEY_ACTIVITY_ID + "=" + tripID, null);
        db.delete(TABLE_LOCATIONS, KEY_LOCATIONS_TRACK_ID + "=" + tripID, null);
        this.tripID = -1;

    }

    /**
     * Filters in Java after reading every row, newest first. Both bounds are exclusive: with
     * startDate 1000 and finishDate 2000, a start of 1500 is kept and a start of exactly 1000 or
     * 2000 is dropped.
     */
    public ArrayList<FitnessActivityData> getListOfTracks(long startDate, long finishDate){

        ArrayList<FitnessActivityData> listOfTracks = new ArrayList<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;

        String query = " SELECT * FROM " + ACTIVITY_DETAILS_TABLE + " ORDER BY _id DESC ";
        cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                long startTimestamp = cursor.getLong(cursor.getColumnIndex(KEY_ACTIVITY_START_TIMESTAMP));
                if (startTimestamp > startDate && startTimestamp < finishDate) {
                    FitnessActivityData currentTrack = new FitnessActivityData();
                    currentTrack.trackId = cursor.getLong(cursor.getColumnIndex(KEY_ACTIVITY_ID));
                    currentTrack.startTime = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY_START_DATE_STR));
                    currentTrack.totalDistance = cursor.getFloat(cursor.getColumnIndex(KEY_ACTIVITY_DISTANCE));
                    currentTrack.elapsedTime = cursor.getString(cursor.getColumnIndex(KEY_ACTIVITY_ELAPSED_TIME_STR));
                    currentTrack.startTimestamp = cursor.getLong(cursor.getColumnIndex(KEY_ACTIVITY_START_TIMESTAMP));
                    currentTrack.totalCalories = cursor.getDouble(cursor.getColumnIndex(KEY_ACTIVITY_CALORIE_COUNT));
                    currentTrack.elapsedSeconds = cursor.getInt(cursor.getColumnIndex(KEY_ACTIVITY_ELAPSED_SECONDS));
                    currentTrack.finishTimestamp = cursor.getLong(cursor.getColumnIndex(KEY_ACTIVITY_FINISH_TIMESTAMP));
                    currentTrack.stepCount = cursor.getInt(cursor.getColumnIndex(KEY_ACTIVITY_STEP_COUNT));
                    listOfTracks.add(currentTrack);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return listOfTracks;

    }

    /**
     * Rows that existed before this step get a step count of 0 through the column DEFAULT.
     */
    private void upgrade_1_to_2(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + ACTIVITY_DETAILS_TABLE + " ADD COLUMN " + KEY_ACTIVITY_STEP_COUNT + " INTEGER DEFAULT 0");
    }

    /**
     * Existing rows all receive type 3 through the DEFAULT.
     */
    private void upgrade_2_to_3(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE " + ACTIVITY_DETAILS_TABLE + " ADD COLUMN " + KEY_ACTIVITY_TYPE + " INTEGER DEFAULT 3");
    }
}
