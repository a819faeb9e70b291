/*
 * Holds one audio clip, with getters only, and passes it between screens as a Parcelable. The
 * no-argument constructor leaves all three strings null. writeToParcel and the private Parcel
 * constructor must handle the fields in the same order.
 */
package ru.belvelia.francaisandfood.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One clip of an audio exercise: its text, its picture and the path of the sound file.
 */
public class Audio implements Parcelable {
    private String answer;
    private String picture;
    private String audio;

    public Audio(){

    }

    public String getAnswer() {
        return answer;
    }

    public String getPicture() {
        return picture;
    }

    public String getAudio() {
        return audio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answer);
        dest.writeString(picture);
        dest.writeString(audio);
    }

    /**
     * Reads answer, picture and audio in the order writeToParcel wrote them. All three are
     * strings, so swapping two lines would mix up the fields without any error.
     */
    private Audio(Parcel parcel){
        answer = parcel.readString();
        picture = parcel.readString();
        audio = parcel.readString();
    }

    public static final Creator<Audio> CREATOR = new Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel parcel) {
            return new Audio(parcel);
        }

        @Override
        public Audio[] newArray(int i) {
            return new Audio[i];
        }
    };
}
