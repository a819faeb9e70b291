/*
 * Holds a lesson or category record and passes it between screens as a Parcelable. It has setters,
 * so it can be filled from local database rows as well as built elsewhere. The exercise list stays
 * null unless setExercises gets an array, and parceling keeps that null. equals looks only at
 * lessonID.
 */
package ru.belvelia.francaisandfood.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lesson or lesson category (parentID 0) from the server. A lesson saved by the user also carries
 * its exercises.
 */
public class Lesson implements Parcelable {
    private long lessonID;
    private long parentID;
    private String name;
    private int cost;
    private String keyAndroid;
    private String picture;
    /**
     * Null until setExercises receives a non-null array.
     */
    private ArrayList<Exercise> exercises;

    public Lesson(){

    }

    public long getLessonID() {
        return lessonID;
    }

    public void setLessonID(long lessonID) {
        this.lessonID = lessonID;
    }

    public long getParentID() {
        return parentID;
    }

    public void setParentID(long parentID) {
        this.parentID = parentID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getKeyAndroid() {
        return keyAndroid;
    }

    public void setKeyAndroid(String keyAndroid) {
        this.keyAndroid = keyAndroid;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public ArrayList<Exercise> getExercises() {
        return exercises;
    }

    /**
     * A null array leaves the lesson without exercises.
     */
    public void setExercises(Exercise[] exercises) {
        // Copies into a new ArrayList because Arrays.asList returns a fixed-size view. The copy
        // can grow and shrink, and later changes to the passed array do not reach it.
        this.exercises = exercises != null ? new ArrayList<>(Arrays.asList(exercises)) : null;
    }

    /**
     * Equality uses only lessonID, so a saved copy matches the same lesson from the server.
     */
    @Override
    public boolean equals(Object obj) {
        // For example, two Lesson objects with lessonID 5 are equal even when their names, costs
        // or exercises differ. So contains or indexOf on a list finds a saved lesson by its id
        // alone.
        if (obj instanceof Lesson) {
            return lessonID == ((Lesson) obj).lessonID;
        } else return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match Lesson(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(lessonID);
        dest.writeLong(parentID);
        dest.writeString(name);
        dest.writeInt(cost);
        dest.writeString(keyAndroid);
        dest.writeString(picture);
        // Written last, so the nested exercises follow the scalar fields. A null list is written
        // as a marker and read back as null in Lesson(Parcel).
        dest.writeTypedList(exercises);
    }

    private Lesson(Parcel parcel){
        lessonID = parcel.readLong();
        parentID = parcel.readLong();
        name = parcel.readString();
        cost = parcel.readInt();
        keyAndroid = parcel.readString();
        picture = parcel.readString();
        exercises = parcel.createTypedArrayList(Exercise.CREATOR);
    }

    public static final Creator<Lesson> CREATOR = new Creator<Lesson>() {
        @Override
        public Lesson createFromParcel(Parcel parcel) {
            return new Lesson(parcel);
        }

        @Override
        public Lesson[] newArray(int i) {
            return new Lesson[i];
        }
    };
}
