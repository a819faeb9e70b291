/*
 * Holds a map place with getters only and passes it between screens as a Parcelable. The
 * no-argument constructor leaves the strings null and the ids and coordinates at zero.
 * writeToParcel and the private Parcel constructor handle two longs, seven strings, two doubles
 * and a last string in one fixed order.
 */
package ru.belvelia.francaisandfood.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place on the map, in the pin category parentID, with its quiz question, its answer and the
 * coins a right answer earns.
 */
public class Place implements Parcelable {
    private long placeID;
    private long parentID;
    private String name;
    private String address;
    private String site;
    private String phone;
    private String picture;
    private String question;
    private String answer;
    /**
     * The coordinates stay at 0.0 when not set, and 0.0, 0.0 is a real point on the map, not a
     * marker for a missing value.
     */
    private double latitude;
    private double longitude;
    private String coinsText;

    public Place(){

    }

    public long getPlaceID() {
        return placeID;
    }

    public long getParentID() {
        return parentID;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getSite() {
        return site;
    }

    public String getPhone() {
        return phone;
    }

    public String getPicture() {
        return picture;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCoinsText() {
        return coinsText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match Place(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(placeID);
        dest.writeLong(parentID);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(site);
        dest.writeString(phone);
        dest.writeString(picture);
        dest.writeString(question);
        dest.writeString(answer);
        // The two doubles sit between answer and coinsText. The reader must take them at the same
        // place, or every later field is read from the wrong bytes.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(coinsText);
    }

    private Place(Parcel parcel){
        placeID = parcel.readLong();
        parentID = parcel.readLong();
        name = parcel.readString();
        address = parcel.readString();
        site = parcel.readString();
        phone = parcel.readString();
        picture = parcel.readString();
        question = parcel.readString();
        answer = parcel.readString();
        latitude = parcel.readDouble();
        longitude = parcel.readDouble();
        coinsText = parcel.readString();
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel parcel) {
            return new Place(parcel);
        }

        @Override
        public Place[] newArray(int i) {
            return new Place[i];
        }
    };
}
