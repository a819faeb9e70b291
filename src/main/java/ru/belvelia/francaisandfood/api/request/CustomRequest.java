/*
 * Lazily builds one Volley request queue for the whole process and hands it out. getInstance
 * creates the holder on its first call, and later calls return that same holder whatever Context
 * they pass.
 */
package ru.belvelia.francaisandfood.api.request;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley request queue of the app.
 */
public class CustomRequest {

    private static CustomRequest mInstance;
    private RequestQueue mRequestQueue;

    private CustomRequest(Context context) {
        // Takes the application context, so the queue never keeps a reference to the activity that
        // first asked for it.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized CustomRequest getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new CustomRequest(context);
        }
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
