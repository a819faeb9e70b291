/*
 * Runs backend actions whose reply is a plain status envelope (password reset, lesson purchase,
 * posting a comment) and reports a code, a payload and error text. Each public method shows the
 * activity's progress dialog, queues a StringRequest with the same retry policy, and lets
 * StringResponse or ErrorResponse finish it. Both paths call removeProgressAndReturnResult, which
 * dismisses the dialog before notifying the listener. As a result, every call produces one
 * dismissal and one callback.
 */
package ru.belvelia.francaisandfood.api.helper;

import android.content.Context;
import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ru.belvelia.francaisandfood.R;
import ru.belvelia.francaisandfood.api.request.BaseErrorListener;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.ui.activities.BaseActivity;
import ru.belvelia.francaisandfood.utils.Consts;

public class SimpleManager {

    private SimpleListener mListener;
    private BaseActivity mActivity;


    public SimpleManager(BaseActivity activity, SimpleListener listener) {
        mActivity = activity;
        mListener = listener;
    }


    public void forgotPassword(String email) {
        mActivity.showProgressDialog();
        String url = Consts.BASE_URL + "&method=forgot" +
                "&email=" + Uri.encode(email);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new StringResponse(), new ErrorResponse(mActivity));
        // A 60-second timeout with one retry, the same policy every request in this class uses.
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FranceApp.getRequestQueue().add(request);
    }


    /**
     * The user token is read from FranceApp.getProfile(), so a profile must be present. The token,
     * lesson ID and cost all go in the URL, and the request has no body.
     */
    public void buyLesson(long lessonID, int cost) {
        mActivity.showProgressDialog();
        String url = Consts.BASE_URL + "&method=lessonOrder" +
                "&usertoken=" + FranceApp.getProfile().getToken() +
                "&lessonID=" + lessonID +
                "&cost=" + cost;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new StringResponse(), new ErrorResponse(mActivity));
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FranceApp.getRequestQueue().add(request);
    }


    /**
     * The token, rating and place ID go in the query string, while the comment text goes in the
     * POST form body, which keeps free text out of the URL.
     */
    public void addComment(long placeID, String comment, int rating) {
        mActivity.showProgressDialog();
        String url = Consts.BASE_URL + "&method=addcomment" +
                "&usertoken=" + FranceApp.getProfile().getToken() +
                "&rating=" + rating +
                "&placeID=" + placeID;
        // Declared final so the anonymous StringRequest subclass below can return it from
        // getParams().
        final Map<String, String> params = new HashMap<>();
        params.put("text", comment);
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new StringResponse(), new ErrorResponse(mActivity)) {

            // StringRequest has no constructor that takes params, so the body is supplied by
            // overriding getParams(), which Volley reads when it builds the POST body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FranceApp.getRequestQueue().add(request);
    }


    private void removeProgressAndReturnResult(int code, String resp, String error) {
        mActivity.dismissProgressDialog();
        mListener.onReceiveResult(code, resp, error);
    }


    /**
     * An HTTP success is not yet an app success; the body's code decides. For
     * {"code":0,"data":"ok"} the listener gets (0, "ok", null). For {"code":3,"errorText":"Taken"}
     * it gets (3, the whole body, "Taken"). A body that is not JSON or has no code gives (-1, the
     * raw body, the default_error string).
     */
    private class StringResponse implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject mainJson = new JSONObject(response);
                int code = mainJson.getInt("code");
                String resp = code == 0 ? mainJson.optString("data") : response;
                String error = code == 0 ? null : mainJson.optString("errorText");
                removeProgressAndReturnResult(code, resp, error);
            } catch (Exception e) {
                removeProgressAndReturnResult(-1, response, mActivity.getString(R.string.default_error));
            }
        }
    }


    /**
     * Here mCode is -1 unless the error body was JSON, in which case it is that body's code; data
     * is always null on this path.
     */
    private class ErrorResponse extends BaseErrorListener {
        private ErrorResponse(Context context) {
            super(context);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            removeProgressAndReturnResult(mCode, null, mMessage);
        }
    }


    public interface SimpleListener {
        void onReceiveResult(int code, String data, String error);
    }
}
