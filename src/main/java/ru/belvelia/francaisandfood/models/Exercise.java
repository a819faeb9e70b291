/*
 * Holds one lesson exercise with getters only and carries it between screens as a Parcelable,
 * along with its nested Answer, Audio and PlaceId lists. writeToParcel and the private Parcel
 * constructor walk the same fields in the same order: the int type, ten strings, then the three
 * typed lists. getPicture chooses one of two image paths by screen density, so callers pass the
 * device's densityDpi.
 */
package ru.belvelia.francaisandfood.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.DisplayMetrics;

import java.util.ArrayList;

/**
 * One exercise of a lesson. type 1 to 8 picks the screen that shows it; each type uses only some
 * of the fields.
 */
public class Exercise implements Parcelable {
    private int type;
    private String name;
    private String button;
    private String question;
    private String question2;
    private String text;
    private String text2;
    private String transcription;
    private String video;
    private String picture;
    private String picture_x_1;
    private ArrayList<Answer> answer;
    private ArrayList<Audio> audio;
    private ArrayList<PlaceId> placeID;

    public Exercise(){

    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getButton() {
        return button;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestion2() {
        return question2;
    }

    public String getText() {
        return text;
    }

    public String getText2() {
        return text2;
    }

    public String getTranscription() {
        return transcription;
    }

    /**
     * The YouTube video id.
     */
    public String getVideo() {
        return video;
    }

    /**
     * Up to high density (240) the small picture_x_1, above it the full-size picture.
     */
    public String getPicture(int dpi) {
        // For example, a 240 dpi screen gets picture_x_1 and a 320 dpi screen gets picture. If the
        // chosen field was never set the result is null, and there is no fallback to the other
        // field.
        return dpi <= DisplayMetrics.DENSITY_HIGH ? picture_x_1 : picture;
    }

    public ArrayList<Answer> getAnswer() {
        return answer;
    }

    public ArrayList<Audio> getAudio() {
        return audio;
    }

    public ArrayList<PlaceId> getPlaceID() {
        return placeID;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match Exercise(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(button);
        dest.writeString(question);
        dest.writeString(question2);
        dest.writeString(text);
        dest.writeString(text2);
        dest.writeString(transcription);
        dest.writeString(video);
        dest.writeString(picture);
        dest.writeString(picture_x_1);
        // writeTypedList writes a null list as a marker, so createTypedArrayList restores it as
        // null rather than as an empty list.
        dest.writeTypedList(answer);
        dest.writeTypedList(audio);
        dest.writeTypedList(placeID);
    }

    private Exercise(Parcel parcel){
        type = parcel.readInt();
        name = parcel.readString();
        button = parcel.readString();
        question = parcel.readString();
        question2 = parcel.readString();
        text = parcel.readString();
        text2 = parcel.readString();
        transcription = parcel.readString();
        video = parcel.readString();
        picture = parcel.readString();
        picture_x_1 = parcel.readString();
        // Each list is rebuilt with the CREATOR of its element type, so each element class must
        // also read its fields in the order it writes them.
        answer = parcel.createTypedArrayList(Answer.CREATOR);
        audio = parcel.createTypedArrayList(Audio.CREATOR);
        placeID = parcel.createTypedArrayList(PlaceId.CREATOR);
    }

    public static final Creator<Exercise> CREATOR = new Creator<Exercise>() {
        @Override
        public Exercise createFromParcel(Parcel parcel) {
            return new Exercise(parcel);
        }

        @Override
        public Exercise[] newArray(int i) {
            return new Exercise[i];
        }
    };
}
