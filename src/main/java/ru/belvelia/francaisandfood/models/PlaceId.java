/*
 * Wraps a single place id as a Parcelable, so the id can be passed in an Intent or Bundle; the
 * Parcel holds just that one long value.
 */
package ru.belvelia.francaisandfood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaceId implements Parcelable {
    private long placeID;

    public PlaceId(){

    }

    public long getPlaceID() {
        return placeID;
    }

    public void setPlaceID(long placeID) {
        this.placeID = placeID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The single long written here is the only value the private constructor reads back.
        dest.writeLong(placeID);
    }

    private PlaceId(Parcel parcel){
        placeID = parcel.readLong();
    }

    /**
     * The framework uses CREATOR to rebuild PlaceId objects and arrays.
     */
    public static final Creator<PlaceId> CREATOR = new Creator<PlaceId>() {
        @Override
        public PlaceId createFromParcel(Parcel parcel) {
            return new PlaceId(parcel);
        }

        @Override
        public PlaceId[] newArray(int i) {
            return new PlaceId[i];
        }
    };
}
