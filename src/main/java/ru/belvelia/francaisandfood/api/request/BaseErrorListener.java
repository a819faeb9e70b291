/*
 * Turns a Volley failure into a user-facing message and an optional server code, which subclasses
 * read from mCode and mMessage after calling super.onErrorResponse. Connection loss and parse
 * failures map to string resources. Other failures use the server's JSON errorText, the raw body,
 * or the exception message.
 */
package ru.belvelia.francaisandfood.api.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import ru.belvelia.francaisandfood.R;

public abstract class BaseErrorListener implements Response.ErrorListener {

    /**
     * Stays -1 unless a JSON error body is parsed, and optInt gives 0 when that body has no code.
     */
    protected int mCode = -1;
    protected String mMessage;

    private Context mContext;


    public BaseErrorListener(Context context) {
        mContext = context;
    }


    @Override
    public void onErrorResponse(VolleyError volleyError) {
        NetworkResponse response = volleyError.networkResponse;
        if (volleyError instanceof NoConnectionError) {
            mMessage = mContext.getString(R.string.no_internet);
        } else if (volleyError instanceof ParseError){
            mMessage = mContext.getString(R.string.default_error);
        } else {
            // An error body like {"code":5,"errorText":"Bad token"} yields mCode 5 and mMessage
            // "Bad token". If errorText is missing, optString leaves an empty message.
            if (response != null && response.data != null) {
                try {
                    mMessage = new String(response.data);
                    JSONObject mainJson = new JSONObject(mMessage);
                    mCode = mainJson.optInt("code");
                    mMessage = mainJson.optString("errorText");
                } catch (Exception e) {
                    // not JSON: the raw body stays as the message
                }
            } else {
                // With no body, the exception message is used, falling back to default_error when
                // that message is null or empty.
                mMessage = volleyError.getMessage() != null && !volleyError.getMessage().isEmpty() ?
                        volleyError.getMessage() : mContext.getString(R.string.default_error);
            }
        }
    }
}
