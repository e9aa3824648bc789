/*
 * Volley string request that folds every caller parameter into one JSON text stored under the key
 * requestJson, and that can rewrite the response text with a decoder. An optional encoder may
 * change that one-entry map just before Volley reads it. The decoder runs on the raw text after
 * charset decoding and before the text reaches the success listener.
 */
package com.daldelor.raf.net.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.daldelor.raf.net.http.coder.IRequestEncoder;
import com.daldelor.raf.net.http.coder.IResponseDecoder;
import com.daldelor.raf.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RafRequest extends StringRequest {

    private Map<String, String> params;
    private IRequestEncoder requestEncoder;
    private IResponseDecoder responseDecoder;

    public RafRequest(int method, String url, Map<String, Object> params, Response.Listener<String> listener, Response.ErrorListener errorListener,
    		IRequestEncoder requestEncoder, IResponseDecoder responseDecoder) {
        super(method, url, listener, errorListener);
        // The conversion happens once, here, so every later getParams call works on this same map.
        this.params = getMapParams(params);
        this.requestEncoder = requestEncoder;
        this.responseDecoder = responseDecoder;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
    	if(params == null){
    		return null;
    	}
    	
    	if(requestEncoder != null){
    		LogUtil.d("NET", "PARAMS_SOURCE", params.toString());
    		// The encoder gets the live map and the URL. Whatever it changes is what gets sent,
    		// and the change stays in the map for any later call on this request.
    		requestEncoder.encode(getUrl(), params);
    	}
    	
    	LogUtil.d("NET", "PARAMS_FINAL", params.toString());
    	
        return params;
    }
    
    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
    	Response<String> result = null;
    	
        try {
            // The charset comes from the Content-Type header. Volley's parser uses ISO-8859-1 when
            // the header names none.
            String ret = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            if(responseDecoder != null){
        		LogUtil.d("NET", "RESULT_SOURCE", ret);
            	ret = responseDecoder.decode(ret);
            }
            result = Response.success(ret,HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }
    
    public Map<String, String> getMapParams(Map<String, Object> sourceParams){
    	if(sourceParams == null){
    		return null;
    	}
    	
    	Map<String, String> finalParams = new HashMap<String, String>();
    	
    	JSONObject json;
		try {
			json = new JSONObject();
			Iterator<String> iterator = sourceParams.keySet().iterator();
			String key = "";
			while (iterator.hasNext()) {
				key = iterator.next();
				json.put(key, sourceParams.get(key));
			}
			
			// For example, a single entry id=5 becomes one entry, requestJson={"id":5}.
			finalParams.put("requestJson", json.toString());
		} catch (JSONException e) {
			// If a put fails, the map comes back empty instead of null, so no body fields are
			// sent.
			LogUtil.e("NET", "服务异常", e);
		}
    	
    	return finalParams;
    }
}
