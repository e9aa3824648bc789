/*
 * A Volley request that sends a string map as its parameters and returns the response body parsed
 * as a JSONObject. The constructors only store the listener and the map. Volley then calls
 * getParams for the body and parseNetworkResponse on a worker thread to decode and parse the
 * reply. It finally calls deliverResponse, which passes the parsed object to the stored listener.
 */
package com.daldelor.raf.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简单返回JsonObject类型的request
 */
public class StringJsonObjectRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> mListener;
    private Map<String,String> mMap;

    public StringJsonObjectRequest(int method, String url,
            Map<String,String> params, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        this.mListener = listener;
        this.mMap = params;
    }

    public StringJsonObjectRequest(String url,
            Map<String,String> params, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        // Without a method argument, the request is a POST.
        super(Method.POST, url, errorListener);

        this.mListener = listener;
        this.mMap = params;
    }
    
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return mMap;
    }
    
    @Override
    protected Response<JSONObject> parseNetworkResponse(
            NetworkResponse response) {
        Response<JSONObject> result = null;
        try {
            // The body is decoded with the charset named in the Content-Type header, or Volley's
            // default when none is given. An unknown charset, or a body that is not a JSON object,
            // becomes a ParseError and goes to the error listener.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            result = Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        
        return result;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
