/*
 * Supplies BaseHttpManager with RafRequest objects that get no encoder or decoder, so parameters
 * go out and responses come back untransformed.
 */
package com.daldelor.raf.net.http;

import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

/**
 * <p><b>功能说明：</b>不编码、不解码的网络请求管理类<p>
 * 
 */
public class BaseStringHttpManager extends BaseHttpManager {

    /**
     * Same request as BaseRafHttpManager builds, but without encoder and decoder.
     */
    @Override
    protected Request<?> getRequest(int method, String url,
            Map<String, Object> params, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        // The two trailing nulls fill the encoder and decoder arguments.
        RafRequest request = new RafRequest(method, url, params, listener, errorListener, null, null);
        return request;
    }
}
