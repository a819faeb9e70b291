/*
 * Fetches the exercises under one parent ID and passes them to a listener. getExercises shows the
 * progress dialog and queues a POST GsonRequest that parses the body into an Exercise array.
 * Success and error both finish in removeProgressAndReturnResult, which dismisses the dialog
 * before calling the listener. Error code 2 is delivered with no message.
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
import ru.belvelia.francaisandfood.models.Exercise;
import ru.belvelia.francaisandfood.ui.activities.BaseActivity;
import ru.belvelia.francaisandfood.utils.Consts;

public class ExercisesManager {

    public interface ExercisesListener {

        void onReceiveList(Exercise array[], String errorText);

    }

    private BaseActivity mActivity;
    private ExercisesListener mListener;

    public ExercisesManager(BaseActivity activity, ExercisesListener listener) {

        mActivity = activity;
        mListener = listener;
    }

    public void getExercises(long parentId) {

        mActivity.showProgressDialog();

        String url = Consts.BASE_URL
                + "&method=" + "exercises"
                + "&parentID=" + parentId;

        // Sent as POST, unlike the comment request, though every parameter travels in the URL
        // query.
        GsonRequest<Exercise[]> request = new GsonRequest<>(Request.Method.POST, url, Exercise[].class, null, null,
                new ExercisesListResponse(), new ErrorResponse(mActivity));

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        FranceApp.getRequestQueue().add(request);
    }

    private void removeProgressAndReturnResult(Exercise array[], String errorText) {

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

            // When the inherited mCode is 2, the listener gets a null array and a null error text
            // together, so callers must treat that pair as its own outcome. Any other code passes
            // mMessage.
            removeProgressAndReturnResult(null, mCode == 2 ? null : mMessage);
        }
    }

    private class ExercisesListResponse implements Response.Listener<Exercise[]> {

        @Override
        public void onResponse(Exercise exercises[]) {

            removeProgressAndReturnResult(exercises, null);
        }
    };
}
