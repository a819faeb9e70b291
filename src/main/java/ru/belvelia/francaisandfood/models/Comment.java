/*
 * Holds one comment on a place: its text, float rating, author name and photo, and a long
 * timestamp. It is Parcelable, so it can travel in Android Intents or Bundles. writeToParcel and
 * the private Parcel constructor must keep the same field order. Two comments are equal when their
 * commentID matches.
 */
package ru.belvelia.francaisandfood.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Comment implements Parcelable{
    private long commentID;
    private long placeID;
    private String text;
    private float rating;
    private String name;
    private String photo;
    private long date;

    public Comment(){}

    /**
     * commentID is left at 0 and photo at null, so any two comments built this way are equal under
     * equals.
     */
    public Comment(String name, long placeID, String text, float rating, long date){
        this.name = name;
        this.placeID = placeID;
        this.text = text;
        this.rating = rating;
        this.date =  date;
    }

    public long getDate() {
        return date;
    }

    public long getCommentID() {
        return commentID;
    }

    public long getPlaceID() {
        return placeID;
    }

    public String getText() {
        return text;
    }

    public float getRating() {
        return rating;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    @Override
    public boolean equals(Object obj) {
        // Only commentID is compared, so comments with different text but the same id count as
        // equal.
        if (obj != null && obj instanceof Comment){
            Comment comment = (Comment) obj;
            return commentID == comment.commentID;
        }else  return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in the private constructor exactly, or
        // fields shift into the wrong slots.
        dest.writeLong(commentID);
        dest.writeLong(placeID);
        dest.writeString(text);
        dest.writeFloat(rating);
        dest.writeString(name);
        dest.writeString(photo);
        dest.writeLong(date);
    }

    private Comment(Parcel parcel){
        commentID = parcel.readLong();
        placeID = parcel.readLong();
        text = parcel.readString();
        rating = parcel.readFloat();
        name = parcel.readString();
        photo = parcel.readString();
        date = parcel.readLong();
    }

    /**
     * The Parcelable framework uses this static CREATOR to rebuild single comments and arrays of
     * them from a Parcel.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel parcel) {
            return new Comment(parcel);
        }

        @Override
        public Comment[] newArray(int i) {
            return new Comment[i];
        }
    };
}
