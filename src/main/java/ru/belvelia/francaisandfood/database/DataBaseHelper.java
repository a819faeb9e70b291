/*
 * Keeps the user's profile and lessons in the local SQLite tables "profile" and "profile_lessons",
 * reached through the DataBase passed to the constructor. Setters build a ContentValues row from a
 * model and write it with replace. Getters scan the whole table with a cursor and rebuild model
 * objects. A lesson's exercises are kept as one JSON array string made by Gson and parsed back on
 * read.
 */
package ru.belvelia.francaisandfood.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import java.util.ArrayList;

import ru.belvelia.francaisandfood.models.Exercise;
import ru.belvelia.francaisandfood.models.Lesson;
import ru.belvelia.francaisandfood.models.Profile;

public class DataBaseHelper {
    private DataBase mDataBase;

    public DataBaseHelper(DataBase dataBase){mDataBase = dataBase;}


    /**
     * The writers are synchronized on this helper, so two saves through the same instance never
     * interleave; the readers are not synchronized.
     */
    public synchronized void setUserLesson(Lesson lesson){
        Gson gson = new Gson();

        SQLiteDatabase database = mDataBase.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("id", lesson.getLessonID());
        values.put("parentID", lesson.getParentID());
        values.put("name", lesson.getName());
        values.put("cost", lesson.getCost());
        values.put("keyAndroid", lesson.getKeyAndroid());
        values.put("picture", lesson.getPicture());
        // A null exercise list is stored as SQL NULL rather than "[]", so getUserLessons hands a
        // null back to setExercises instead of an empty array.
        values.put("exercises", lesson.getExercises() != null? gson.toJson(lesson.getExercises().toArray(), Exercise[].class):null);

        // replace is SQLite's INSERT OR REPLACE, so a row whose unique key collides with an
        // existing one overwrites it instead of failing.
        database.replace("profile_lessons", null, values);
    }

    /**
     * Returns one Lesson per stored row, in cursor order, and an empty list rather than null when
     * the table has no rows.
     */
    public ArrayList<Lesson> getUserLessons(){
        ArrayList<Lesson> lessons = new ArrayList<>();

        Gson gson = new Gson();

        SQLiteDatabase database = mDataBase.getReadableDatabase();
        String query = "SELECT * FROM profile_lessons";

        Cursor cursor = database.rawQuery(query, new String[]{});

        while (cursor.moveToNext()) {
            Lesson lesson = new Lesson();

            lesson.setLessonID(cursor.getLong(cursor.getColumnIndex("id")));
            lesson.setParentID(cursor.getLong(cursor.getColumnIndex("parentID")));
            lesson.setName(cursor.getString(cursor.getColumnIndex("name")));
            lesson.setCost(cursor.getInt(cursor.getColumnIndex("cost")));
            lesson.setKeyAndroid(cursor.getString(cursor.getColumnIndex("keyAndroid")));
            lesson.setPicture(cursor.getString(cursor.getColumnIndex("picture")));

            String exercisesStr = cursor.getString(cursor.getColumnIndex("exercises"));
            // The column is parsed straight into Exercise[], the same array type setUserLesson
            // serialized.
            lesson.setExercises(exercisesStr != null?gson.fromJson(exercisesStr, Exercise[].class):null);

            lessons.add(lesson);
        }
        cursor.close();
        return lessons;

    }

    public synchronized void setProfile(Profile profile){
        SQLiteDatabase database = mDataBase.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("id", profile.getId());
        values.put("login", profile.getLogin());
        values.put("activated", profile.getActivated());
        values.put("email", profile.getEmail());
        values.put("token", profile.getToken());
        values.put("name", profile.getName());
        values.put("photo", profile.getPhoto());
        values.put("phone", profile.getPhone());
        values.put("balance", profile.getBalance());

        database.replace("profile", null, values);
    }

    /**
     * Returns null when the table is empty; with several rows, each pass of the loop replaces the
     * object, so the last row the cursor yields is returned.
     */
    public Profile getProfile(){
        Profile profile = null;

        SQLiteDatabase database = mDataBase.getReadableDatabase();
        String query = "SELECT * FROM profile";

        Cursor cursor = database.rawQuery(query, new String[]{});

        while (cursor.moveToNext()) {
            profile = new Profile();
            profile.setId(cursor.getLong(cursor.getColumnIndex("id")));
            profile.setLogin(cursor.getString(cursor.getColumnIndex("login")));
            profile.setActivated(cursor.getInt(cursor.getColumnIndex("activated")));
            profile.setEmail(cursor.getString(cursor.getColumnIndex("email")));
            profile.setToken(cursor.getString(cursor.getColumnIndex("token")));
            profile.setName(cursor.getString(cursor.getColumnIndex("name")));
            profile.setPhoto(cursor.getString(cursor.getColumnIndex("photo")));
            profile.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            // Balance is read back as text, whatever getBalance gave to values.put when the
            // profile was stored.
            profile.setBalance(cursor.getString(cursor.getColumnIndex("balance")));
        }
        cursor.close();
        return profile;
    }

    public void removeLesson(long id){
        SQLiteDatabase database = mDataBase.getWritableDatabase();
        // The long id is written as a quoted literal into the WHERE clause; when no row matches,
        // the table is left unchanged.
        database.execSQL("DELETE FROM "+"profile_lessons"+" WHERE id ="+ " '"+String.valueOf(id)+"'");
    }

    public void clearTable(String table){
        SQLiteDatabase db = mDataBase.getWritableDatabase();
        // Removes every row, but the table itself stays; the name is placed straight into the SQL
        // text, so it must be an existing table name.
        db.execSQL("DELETE FROM "+table);
        // Only this method closes the handle it opened; the other methods leave theirs open.
        db.close();
    }
}
