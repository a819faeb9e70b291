/*
 * Reads and changes the user's coin balance on the backend, using raw string requests parsed by
 * hand rather than Gson. syncBalance and addPoint each queue a GET carrying the profile token.
 * Both replies go through StringResponse, and transport failures go through ErrorResponse. Every
 * outcome ends in removeProgressAndReturnResult, which dismisses the progress dialog and reports a
 * balance, a code and an error text, with -1 standing for an unknown balance.
 */
package ru.belvelia.francaisandfood.api.helper;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.api.request.BaseErrorListener;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Place;
import ru.belvelia.francaisandfood.ui.activities.BaseActivity;
import ru.belvelia.francaisandfood.utils.Consts;

public class PointsManager {

    private BaseActivity mActivity;
    private PointsListener mListener;

    public interface PointsListener {

        /**
         * A balance of -1 means it is unknown: after transport errors, non-zero codes, unparseable
         * replies, or a success whose data lacks a balance. errorCode is 0 only on success.
         */
        void onReceiveResult(int balance, int errorCode, String errorText);
    }

    public PointsManager(BaseActivity activity, PointsListener listener) {

        mActivity = activity;
        mListener = listener;
    }

    /**
     * Does not open the progress dialog itself, though the result path dismisses it.
     */
    public void syncBalance(){

        String url = Consts.BASE_URL
                + "&method=" + "getBalance"
                + "&usertoken=" + FranceApp.getProfile().getToken();

        StringRequest request = new StringRequest(Request.Method.GET, url, new StringResponse(), new ErrorResponse(mActivity));

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        FranceApp.getRequestQueue().add(request);
    }

    /**
     * The place ID and the encoded coins text are appended. The reply is handled like syncBalance,
     * so a balance is expected on success.
     */
    public void addPoint(Place place) {

        String url = Consts.BASE_URL
                + "&method=" + "placeOrder"
                + "&usertoken=" + FranceApp.getProfile().getToken()
                + "&placeID=" + place.getPlaceID()
                + "&bonustext=" + Uri.encode(place.getCoinsText())
                + "&typeBonus=" + "coins";

        StringRequest request = new StringRequest(Request.Method.GET, url, new StringResponse(), new ErrorResponse(mActivity));

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        FranceApp.getRequestQueue().add(request);
    }

    private void removeProgressAndReturnResult(int balance, int code, String errorText) {

        mActivity.dismissProgressDialog();

        mListener.onReceiveResult(balance, code, errorText);
    }

    private class ErrorResponse extends BaseErrorListener {

        private ErrorResponse(Context context) {
            super(context);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);

            // Transport failures report the inherited mCode and mMessage, with the balance fixed
            // at -1.
            removeProgressAndReturnResult(-1, mCode, mMessage);
        }
    }

    private class StringResponse implements Response.Listener<String> {

        @Override
        public void onResponse(String response) {

            try{

                JSONObject o = new JSONObject(response);

                // A missing code field falls back to -1 and is treated as a server error below. In
                // that branch optString returns an empty string if errorText is absent.
                int code = o.optInt("code", -1);

                if(code == 0){

                    // getJSONObject throws if data is missing or is not an object, and that drops
                    // into the catch and the default error.
                    JSONObject data = o.getJSONObject("data");

                    // Example: {"code":0,"data":{"balance":15}} reports balance 15, code 0 and no
                    // error text, while {"code":0,"data":{}} reports balance -1 with code 0.
                    removeProgressAndReturnResult(data.optInt("balance", -1), code, null);
                }else{
                    removeProgressAndReturnResult(-1, code, o.optString("errorText"));
                }
                // Returning here leaves the default-error call below reachable only when parsing
                // threw.
                return;
            }catch (JSONException e){}

            // Malformed JSON or a missing data object is reported as code -1 with the app's
            // default error string.
            removeProgressAndReturnResult(-1, -1, mActivity.getString(R.string.default_error));
        }
    };
}
