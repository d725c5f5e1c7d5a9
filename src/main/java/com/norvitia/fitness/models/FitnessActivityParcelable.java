/*
 * Carries one snapshot of live workout figures from the recording service to the screen as an
 * Intent extra, using Android's Parcelable mechanism. writeToParcel and the Parcel constructor
 * must handle the fields in exactly the same order and types, because a Parcel is read back by
 * position; a field added to one must be added to the other at the same place.
 */
package com.norvitia.fitness.models;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

// Class to simplify sending searlialisable parcel of data from service to the main application
public class FitnessActivityParcelable implements Parcelable {
    public float currentSpeed;
    public float totalDistance;
    public Location currentLocation;
    public float currentAltitude;
    public float maxAltitude;
    public float minAltitude;
    public float averageSpeed;
    public String elapsedTime;
    public boolean isPaused;
    public float initialAltitude;
    public float maxSpeed;
    public double totalCalories;
    public String avgPace;
    public String currentPace;
    public double powerWatts;
    public int stepCount;
    public boolean isAutoPaused;

    public FitnessActivityParcelable() {}

    /**
     * Reads in the order writeToParcel wrote; the Location is restored with its own class loader.
     */
    protected FitnessActivityParcelable(Parcel in) {
        currentLocation = in.readParcelable(Location.class.getClassLoader());
        currentSpeed = in.readFloat();
        totalDistance = in.readFloat();
        currentAltitude = in.readFloat();
        maxAltitude = in.readFloat();
        minAltitude = in.readFloat();
        averageSpeed = in.readFloat();
        elapsedTime = in.readString();
        // Booleans travel as one byte, 1 or 0, and any nonzero byte reads as true.
        isPaused = in.readByte() != 0;
        maxSpeed = in.readFloat();
        powerWatts = in.readDouble();
        totalCalories = in.readDouble();
        stepCount = in.readInt();
        isAutoPaused = in.readByte() != 0;
        currentPace = in.readString();
        avgPace = in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(currentLocation, flags);
        dest.writeFloat(currentSpeed);
        dest.writeFloat(totalDistance);
        dest.writeFloat(currentAltitude);
        dest.writeFloat(maxAltitude);
        dest.writeFloat(minAltitude);
        dest.writeFloat(averageSpeed);
        dest.writeString(elapsedTime);
        dest.writeByte((byte) (isPaused ? 1 : 0));
        dest.writeFloat(maxSpeed);
        dest.writeDouble(powerWatts);
        dest.writeDouble(totalCalories);
        dest.writeInt(stepCount);
        dest.writeByte((byte) (isAutoPaused ? 1 : 0));
        dest.writeString(currentPace);
        dest.writeString(avgPace);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special contents are flagged.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR; Android uses it to rebuild instances and arrays
     * when reading the extra.
     */
    public static final Creator<FitnessActivityParcelable> CREATOR = new Creator<FitnessActivityParcelable>() {
        @Override
        public FitnessActivityParcelable createFromParcel(Parcel in) {
            return new FitnessActivityParcelable(in);
        }

        @Override
        public FitnessActivityParcelable[] newArray(int size) {
            return new FitnessActivityParcelable[size];
        }
    };
}
