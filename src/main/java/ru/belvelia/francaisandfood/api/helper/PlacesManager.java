/*
 * Requests the full place list (method place) and hands it to a listener as a Place array.
 * getPlaces queues a POST GsonRequest without opening the progress dialog. Success and error both
 * go through removeProgressAndReturnResult, which dismisses the dialog and passes either the
 * places with no error or null with the error listener's message.
 */
package ru.belvelia.francaisandfood.api.helper;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import ru.belvelia.francaisandfood.api.request.BaseErrorListener;
import ru.belvelia.francaisandfood.api.request.GsonRequest;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Place;
import ru.belvelia.francaisandfood.ui.activities.BaseActivity;
import ru.belvelia.francaisandfood.utils.Consts;

public class PlacesManager {

    private BaseActivity mActivity;
    private PlacesListener mListener;

    public interface PlacesListener {

        void onReceiveList(Place array[], String errorText);
    }

    public PlacesManager(BaseActivity activity, PlacesListener listener) {

        mActivity = activity;
        mListener = listener;
    }

    /**
     * Does not show the progress dialog, although the result path dismisses one, so a dialog
     * opened by the caller is closed when the reply arrives.
     */
    public void getPlaces() {

        String url = Consts.BASE_URL
                + "&method=" + "place";

        GsonRequest<Place[]> request = new GsonRequest<>(Request.Method.POST, url, Place[].class, null, null,
                new PlacesListResponse(), new ErrorResponse(mActivity));

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        FranceApp.getRequestQueue().add(request);
    }

    private void removeProgressAndReturnResult(Place array[], String errorText) {

        mActivity.dismissProgressDialog();

        // On failure the listener receives a null array together with a message, and on success it
        // receives the parsed array with a null message.
        mListener.onReceiveList(array, errorText);
    }

    private class ErrorResponse extends BaseErrorListener {

        private ErrorResponse(Context context) {
            super(context);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);

            removeProgressAndReturnResult(null, mMessage);
        }
    }

    private class PlacesListResponse implements Response.Listener<Place[]> {

        @Override
        public void onResponse(Place places[]) {

            removeProgressAndReturnResult(places, null);
        }
    };
}
