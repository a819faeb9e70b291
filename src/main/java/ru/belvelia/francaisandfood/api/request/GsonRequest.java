/*
 * A Volley request that posts optional form params and headers, then unwraps the backend's {code,
 * data} envelope and maps the inner JSON to a caller-given class with Gson. parseNetworkResponse
 * decides success or failure on Volley's worker thread. deliverResponse hands the parsed object to
 * the listener. Failures reach the error listener either as a VolleyError carrying the response or
 * as a ParseError.
 */
package ru.belvelia.francaisandfood.api.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GsonRequest<T> extends Request<T> {

    private final Gson gson = new Gson();
    /**
     * Assigned from the raw Class constructor argument, so the caller must pass a class matching
     * T, such as Profile.class for a Profile listener.
     */
    private final Class<T> clazz;
    private final Map<String, String> headers, params;
    private final Response.Listener<T> listener;


    public GsonRequest(int method, String url, Class clazz, Map<String, String> headers,
                       Map<String, String> params, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams()
            throws AuthFailureError {
        // When params is null, Volley's default is used, and socialLogin relies on that.
        return params != null ? params : super.getParams();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Declared as a raw type so each branch can assign either Response.success or
        // Response.error.
        Response result;
        try {
            String json = new String(
                    response.data, "UTF-8");
            JSONObject mainJson = new JSONObject(json);
            // A missing code throws JSONException, which ends up as a ParseError.
            int code = mainJson.getInt("code");
            if (code == 0) {
                // The known list keys are checked in this order, and the first match's array
                // becomes the JSON given to Gson. For {"code":0,"data":{"place":[{...}]}} Gson
                // receives [{...}], so clazz must be an array type there. If data is present but
                // not an object, getJSONObject throws and the request fails as a ParseError.
                if (mainJson.has("data")) {
                    if (mainJson.getJSONObject("data").has("lessons")) {
                        json = mainJson.getJSONObject("data").getJSONArray("lessons").toString();
                    } else if (mainJson.getJSONObject("data").has("place")) {
                        json = mainJson.getJSONObject("data").getJSONArray("place").toString();
                    } else if (mainJson.getJSONObject("data").has("exercise")) {
                        json = mainJson.getJSONObject("data").getJSONArray("exercise").toString();
                    } else if (mainJson.getJSONObject("data").has("comment")) {
                        json = mainJson.getJSONObject("data").getJSONArray("comment").toString();
                    } else if (mainJson.getJSONObject("data").has("orders")) {
                        // The orders value comes in two shapes: either an object holding a lessons
                        // array, or an array itself.
                        if (mainJson.getJSONObject("data").get("orders") instanceof JSONObject &&
                                mainJson.getJSONObject("data").getJSONObject("orders").has("lessons")) {
                            json = mainJson.getJSONObject("data").getJSONObject("orders").
                                    getJSONArray("lessons").toString();
                        } else {
                            json = mainJson.getJSONObject("data").getJSONArray("orders").toString();
                        }
                    } else if (mainJson.getJSONObject("data").has("ordersplace")) {
                        json = mainJson.getJSONObject("data").getJSONArray("ordersplace").toString();
                    } else if (mainJson.getJSONObject("data").has("catplace")) {
                        json = mainJson.getJSONObject("data").getJSONArray("catplace").toString();
                    } else {
                        // When no known key is present, the whole data value is mapped.
                        json = mainJson.get("data").toString();
                    }
                }
                // When data is absent, json is still the full body, so Gson maps the envelope
                // itself. The cache headers parsed from the response are attached to the result
                // for Volley's cache.
                result = Response.success(gson.fromJson(json, clazz),
                        HttpHeaderParser.parseCacheHeaders(response));
            } else {
                // A non-zero code wraps the NetworkResponse, so BaseErrorListener can read code
                // and errorText from its body.
                result = Response.error(new VolleyError(response));
            }
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }
}
