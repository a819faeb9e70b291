/*
 * Sends account requests (email login, registration and social login) to the backend through the
 * shared Volley queue and turns each reply into one callback. Each request is a GsonRequest that
 * unwraps the JSON envelope into a Profile. Success goes through ProfileResponse, and any failure
 * goes through a fresh ErrorResponse. Both paths end in removeProgressAndReturnResult, which
 * dismisses the activity's progress dialog and then calls the listener with either a profile or an
 * error message.
 */
package ru.belvelia.francaisandfood.api.helper;

import android.content.Context;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import ru.belvelia.francaisandfood.api.request.BaseErrorListener;
import ru.belvelia.francaisandfood.api.request.GsonRequest;
import ru.belvelia.francaisandfood.application.FranceApp;
import ru.belvelia.francaisandfood.models.Profile;
import ru.belvelia.francaisandfood.ui.activities.BaseActivity;
import ru.belvelia.francaisandfood.utils.Consts;
import ru.belvelia.francaisandfood.utils.SHA1Encode;

public class ProfileManager {

    private ProfileListener mListener;
    private BaseActivity mActivity;


    public ProfileManager(BaseActivity activity, ProfileListener listener) {
        mActivity = activity;
        mListener = listener;
    }


    /**
     * The email goes in the query string, URL-encoded, while the password travels in the POST form
     * body after passing through SHA1Encode.SHA1.
     */
    public void login(String email, String pass) {
        String url = Consts.BASE_URL + "&method=login" +
                "&login=" + Uri.encode(email);
        Map<String, String> params = new HashMap<>();
        params.put("password", SHA1Encode.SHA1(pass));
        GsonRequest request = new GsonRequest<>(Request.Method.POST, url, Profile.class, null, params,
                new ProfileResponse(), new ErrorResponse(mActivity));
        // A 60-second timeout with one retry means a failing request is sent at most twice before
        // ErrorResponse runs.
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FranceApp.getRequestQueue().add(request);
    }


    /**
     * Same flow as login, but the password is put in the POST body exactly as given.
     */
    public void signUp(String email, String pass) {
        String url = Consts.BASE_URL + "&method=register" +
                "&email=" + Uri.encode(email);
        Map<String, String> params = new HashMap<>();
        params.put("password", pass);
        GsonRequest request = new GsonRequest<>(Request.Method.POST, url, Profile.class, null, params,
                new ProfileResponse(), new ErrorResponse(mActivity));
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FranceApp.getRequestQueue().add(request);
    }


    /**
     * Every field travels in the query string and no POST body is sent, since params is null.
     * Spaces in name become underscores before encoding, so "Anna Lee" is sent as Anna_Lee. Email
     * and phone are left out of the URL entirely when null. The name must not be null, because
     * replaceAll is called on it.
     */
    public void socialLogin(String socialID, String socialName, String name, String image,
                            String email, String phone) {
        String url = Consts.BASE_URL +
                "&method=" + "userlogin" +
                "&socialID=" + socialID +
                "&socialName=" + socialName +
                "&name=" + Uri.encode(name.replaceAll(" ", "_")) +
                "&photo=" + Uri.encode(image) +
                (email != null ? "&email=" + Uri.encode(email) : "") +
                (phone != null ? "&phone=" + Uri.encode(phone) : "");
        GsonRequest request = new GsonRequest<>(Request.Method.POST, url, Profile.class, null, null,
                new ProfileResponse(), new ErrorResponse(mActivity));
        request.setRetryPolicy(new DefaultRetryPolicy(60000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        FranceApp.getRequestQueue().add(request);
    }


    /**
     * This is the single exit for both outcomes: it dismisses the dialog first and then notifies
     * the listener.
     */
    private void removeProgressAndReturnResult(Profile resp, String error) {
        mActivity.dismissProgressDialog();
        mListener.onReceiveList(resp, error);
    }


    private class ProfileResponse implements Response.Listener<Profile> {
        @Override
        public void onResponse(Profile response) {
            removeProgressAndReturnResult(response, null);
        }
    }


    /**
     * Lets BaseErrorListener fill mMessage from the failure (no connection, a parse error, or the
     * server's errorText), then hands that message on with a null profile.
     */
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


    /**
     * Called once per request: on success data is the parsed Profile and error is null; on failure
     * data is null.
     */
    public interface ProfileListener {
        void onReceiveList(Profile data, String error);
    }
}
