/*
 * Describes a map pin icon for a place category. It holds a name and four picture strings, one per
 * screen density, and getPicture chooses among them by density. It is Parcelable; the six fields
 * are written and read back in the same fixed order.
 */
package ru.belvelia.francaisandfood.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

public class PinIcon implements Parcelable {
    private long catplaceID;
    private String name;
    private String picture;
    private String picture_x_1;
    private String picture_x_15;
    private String picture_x_2;

    public PinIcon(){

    }

    public String getPictureX2() {
        return picture_x_2;
    }

    public String getPictureX15() {
        return picture_x_15;
    }

    public String getPictureX1() {
        return picture_x_1;
    }

    public long getCatplaceID() {
        return catplaceID;
    }

    public String getName() {
        return name;
    }

    /**
     * Maps an Android density constant to one of the pictures, for example: DENSITY_MEDIUM (160)
     * gives picture_x_1, DENSITY_HIGH (240) gives picture_x_15, and DENSITY_XXHIGH (480) gives the
     * plain picture.
     */
    public String getPicture(int dpi){
        String s;
        switch(dpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                s = picture_x_1;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                s = picture_x_15;
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                s = picture;
                break;
            // Every other value lands here, including DENSITY_XHIGH (320), DENSITY_LOW and any
            // density not listed, and gets picture_x_2.
            default:
                s = picture_x_2;
        }
        return s;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order (id, name, picture, then x_1, x_15 and x_2) must match the private
        // constructor, or the density variants get swapped.
        dest.writeLong(catplaceID);
        dest.writeString(name);
        dest.writeString(picture);
        dest.writeString(picture_x_1);
        dest.writeString(picture_x_15);
        dest.writeString(picture_x_2);
    }

    private PinIcon(Parcel parcel){
        catplaceID = parcel.readLong();
        name = parcel.readString();
        picture = parcel.readString();
        picture_x_1 = parcel.readString();
        picture_x_15 = parcel.readString();
        picture_x_2 = parcel.readString();
    }

    /**
     * The framework uses CREATOR to rebuild PinIcon instances and arrays from a Parcel.
     */
    public static final Creator<PinIcon> CREATOR = new Creator<PinIcon>() {
        @Override
        public PinIcon createFromParcel(Parcel parcel) {
            return new PinIcon(parcel);
        }

        @Override
        public PinIcon[] newArray(int i) {
            return new PinIcon[i];
        }
    };
}
