/*
 * Fetches the comments for one place from the backend with Volley and hands them back to a
 * listener. getComment shows the activity's progress dialog, builds a GET URL with the place ID
 * and queues a GsonRequest that parses the body into a Comment array. Both the success and the
 * error callback end in removeProgressAndReturnResult, which dismisses the dialog and then calls
 * the listener.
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
import ru.belvelia.francaisandfood.models.Comment;
import ru.belvelia.francaisandfood.ui.activities.BaseActivity;
import ru.belvelia.francaisandfood.utils.Consts;

public class CommentsManager {

    private BaseActivity mActivity;
    private CommentsListener mListener;

    public interface CommentsListener {

        /**
         * On success errorText is null and array holds the parsed comments; on failure array is
         * null and errorText carries the error listener's message.
         */
        void onReceiveList(Comment array[], String errorText);
    }

    public CommentsManager(BaseActivity activity, CommentsListener listener) {

        mActivity = activity;
        mListener = listener;
    }

    public void getComment(long placeId) {

        mActivity.showProgressDialog();

        String url = Consts.BASE_URL
                + "&method=" + "comment"
                + "&placeID=" + placeId;

        GsonRequest<Comment[]> request = new GsonRequest<>(Request.Method.GET, url, Comment[].class, null, null,
                new CommentsListResponse(), new ErrorResponse(mActivity));

        // 60-second timeout, one retry and a backoff multiplier of 1; it is set before queueing so
        // it governs the first attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1));
        FranceApp.getRequestQueue().add(request);
    }

    private void removeProgressAndReturnResult(Comment array[], String errorText) {

        mActivity.dismissProgressDialog();

        mListener.onReceiveList(array, errorText);
    }

    private class ErrorResponse extends BaseErrorListener {

        private ErrorResponse(Context context) {
            super(context);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Base handling runs first, and the inherited mMessage is read only afterwards.
            super.onErrorResponse(error);

            removeProgressAndReturnResult(null, mMessage);
        }
    }

    private class CommentsListResponse implements Response.Listener<Comment[]> {

        @Override
        public void onResponse(Comment comments[]) {

            removeProgressAndReturnResult(comments, null);
        }
    };
}
