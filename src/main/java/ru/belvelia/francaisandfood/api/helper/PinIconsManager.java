/*
 * Requests the catPlace list from the backend and returns it to a listener as a PinIcon array.
 * getPins queues a GET GsonRequest without opening the progress dialog. Both callbacks end in
 * removeProgressAndReturnResult, which still dismisses the dialog before calling the listener,
 * with the array on success or a null array and the error message on failure.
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
import ru.belvelia.francaisandfood.models.PinIcon;
import ru.belvelia.francaisandfood.ui.activities.BaseActivity;
import ru.belvelia.francaisandfood.utils.Consts;

public class PinIconsManager {

    private BaseActivity mActivity;
    private PinListener mListener;

    public interface PinListener {

        void onReceiveList(PinIcon array[], String errorText);
    }

    public PinIconsManager(BaseActivity activity, PinListener listener) {

        mActivity = activity;
        mListener = listener;
    }

    /**
     * No showProgressDialog call here, yet the result path calls dismissProgressDialog. A dialog
     * that the caller or another manager opened on the same activity is therefore closed when this
     * reply arrives.
     */
    public void getPins() {

        String url = Consts.BASE_URL
                + "&method=" + "catPlace";

        GsonRequest<PinIcon[]> request = new GsonRequest<>(Request.Method.GET, url, PinIcon[].class, null, null,
                new PinIconsResponse(), new ErrorResponse(mActivity));

        // Same policy as the other managers: a 60-second timeout, one retry and a backoff
        // multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        FranceApp.getRequestQueue().add(request);
    }

    private void removeProgressAndReturnResult(PinIcon array[], String errorText) {

        mActivity.dismissProgressDialog();

        mListener.onReceiveList(array, errorText);
    }

    private class ErrorResponse extends BaseErrorListener {

        private ErrorResponse(Context context) {
            super(context);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);

            // mMessage is read only after the base handler has processed the error, and no error
            // code is filtered out.
            removeProgressAndReturnResult(null, mMessage);
        }
    }

    private class PinIconsResponse implements Response.Listener<PinIcon[]> {

        @Override
        public void onResponse(PinIcon pinIcon[]) {

            removeProgressAndReturnResult(pinIcon, null);
        }
    };
}
