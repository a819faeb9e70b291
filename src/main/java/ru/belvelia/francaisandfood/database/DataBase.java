/*
 * Opens the local SQLite file and creates its two tables on first use. Any version change drops
 * both tables and builds them again, so saved rows are lost on upgrade.
 */
package ru.belvelia.francaisandfood.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local SQLite database: the signed-in user ("profile") and the lessons saved with their
 * exercises ("profile_lessons"). DataBaseHelper reads and writes them.
 */
public class DataBase extends SQLiteOpenHelper {

    private static final String NAME = "france.db";
    private static final int VERSION = 1;

    public DataBase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE profile (id INTEGER PRIMARY KEY, login TEXT, activated INTEGER, "
                + "email TEXT, token TEXT, name TEXT, photo TEXT, phone TEXT, balance TEXT)");
        // exercises is a single TEXT column, so a lesson's exercise list has to be turned into one
        // string before it can be stored here.
        db.execSQL("CREATE TABLE profile_lessons (id INTEGER PRIMARY KEY, parentID INTEGER, name TEXT, "
                + "cost INTEGER, keyAndroid TEXT, picture TEXT, exercises TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS profile");
        db.execSQL("DROP TABLE IF EXISTS profile_lessons");
        // Rebuilds the emptied schema with the same statements a fresh install runs.
        onCreate(db);
    }
}
