/*
 * Carries a place id with a date and two bonus strings, and can be passed between Android
 * components as a Parcelable. In this class only placeID has a setter; the other fields get values
 * only from the Parcel constructor.
 */
package ru.belvelia.francaisandfood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderPlace implements Parcelable {
    private long placeID;
    private long date;
    private String bonustext;
    private String typeBonus;

    public OrderPlace(){

    }

    public long getPlaceID() {
        return placeID;
    }

    public long getDate() {
        return date;
    }

    /**
     * The getter is named getBonusText, but the field it returns is bonustext.
     */
    public String getBonusText() {
        return bonustext;
    }

    public String getTypeBonus() {
        return typeBonus;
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
        // The four writes must stay in the same order as the four reads in the private
        // constructor.
        dest.writeLong(placeID);
        dest.writeLong(date);
        dest.writeString(bonustext);
        dest.writeString(typeBonus);
    }

    private OrderPlace(Parcel parcel){
        placeID = parcel.readLong();
        date = parcel.readLong();
        bonustext = parcel.readString();
        typeBonus = parcel.readString();
    }

    /**
     * Used by the framework to unmarshal OrderPlace objects and arrays.
     */
    public static final Creator<OrderPlace> CREATOR = new Creator<OrderPlace>() {
        @Override
        public OrderPlace createFromParcel(Parcel parcel) {
            return new OrderPlace(parcel);
        }

        @Override
        public OrderPlace[] newArray(int i) {
            return new OrderPlace[i];
        }
    };
}
