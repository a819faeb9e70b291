/*
 * Fetches the places ordered by the current user, identified by the profile token, and returns
 * them to a listener as an ArrayList. getOrderPlaces shows the progress dialog and queues a GET
 * GsonRequest that parses the body into an OrderPlace array. Success and error both pass through
 * removeProgressAndReturnResult, which dismisses the dialog, converts the array and calls the
 * listener.
 */
package ru.belvelia.francaisandfood.api.helper;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Arrays;

import ru.belvelia.francaisandfood.api.request.BaseErrorListener;
import ru.belvelia.francaisandfood.api.request.GsonRequest;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.OrderPlace;
import ru.belvelia.francaisandfood.ui.activities.BaseActivity;
import ru.belvelia.francaisandfood.utils.Consts;

public class OrderPlaceManager {

    private BaseActivity mActivity;
    private OrderPlaceListener mListener;

    public interface OrderPlaceListener {

        /**
         * array is null on failure, with errorText set; on success it is a modifiable list and
         * errorText is null.
         */
        void onReceiveList(ArrayList<OrderPlace> array, String errorText);
    }

    public OrderPlaceManager(BaseActivity activity, OrderPlaceListener listener) {

        mActivity = activity;
        mListener = listener;
    }

    public void getOrderPlaces() {

        mActivity.showProgressDialog();

        String url = Consts.BASE_URL
                + "&method=" + "placeOrderUser"
                + "&usertoken=" + FranceApp.getProfile().getToken();

        GsonRequest<OrderPlace[]> request = new GsonRequest<>(Request.Method.GET, url, OrderPlace[].class, null, null,
                new OrderPlacesResponse(), new ErrorResponse(mActivity));

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        FranceApp.getRequestQueue().add(request);
    }

    private void removeProgressAndReturnResult(OrderPlace array[], String errorText) {

        mActivity.dismissProgressDialog();

        // Arrays.asList only gives a fixed-size view of the array, so copying it into a new
        // ArrayList lets the listener add or remove items. A null array from the error path stays
        // null rather than becoming an empty list, which keeps an empty reply apart from a
        // failure.
        mListener.onReceiveList(array != null ? new ArrayList<>(Arrays.asList(array)) : null, errorText);
    }

    private class ErrorResponse extends BaseErrorListener {

        private ErrorResponse(Context context) {
            super(context);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);

            // Every error code is passed through with its message; none is suppressed here, unlike
            // in the exercise and lesson managers.
            removeProgressAndReturnResult(null, mMessage);
        }
    }

    private class OrderPlacesResponse implements Response.Listener<OrderPlace[]> {

        @Override
        public void onResponse(OrderPlace orderPlaces[]) {

            removeProgressAndReturnResult(orderPlaces, null);
        }
    };
}
