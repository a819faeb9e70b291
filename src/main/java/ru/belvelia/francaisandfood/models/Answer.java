package ru.belvelia.francaisandfood.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One answer of an exercise. answertrue is 1 for the right answer and 0 for a wrong one.
 */
public class Answer implements Parcelable {
    private String answer;
    private int answertrue;

    public Answer(){

    }

    /**
     * A single-letter tile of the spelling exercise, not yet used.
     */
    public Answer(char letter){
        answer = String.valueOf(letter);
    }

    public String getAnswer() {
        return answer;
    }

    public int getAnswertrue() {
        return answertrue;
    }

    public void setAnswertrue(int answertrue) {
        this.answertrue = answertrue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(answer);
        dest.writeInt(answertrue);
    }

    private Answer(Parcel parcel){
        answer = parcel.readString();
        answertrue = parcel.readInt();
    }

    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel parcel) {
            return new Answer(parcel);
        }

        @Override
        public Answer[] newArray(int i) {
            return new Answer[i];
        }
    };
}
