/*
 * Concrete manager whose requests are RafRequest objects carrying a Base64RequestEncoder and a
 * Base64ResponseDecoder. HttpManager and RafHttpManager ask BaseHttpManager.getInstance for this
 * class.
 */
package com.daldelor.raf.net.http;

import com.android.volley.Request;
import com.android.volley.Response;
import com.daldelor.raf.net.http.coder.Base64RequestEncoder;
import com.daldelor.raf.net.http.coder.Base64ResponseDecoder;
import com.daldelor.raf.net.http.coder.IRequestEncoder;
import com.daldelor.raf.net.http.coder.IResponseDecoder;

import java.util.Map;

/**
 * <p><b>功能说明：</b>网络请求管理类<p>
 * 
 */
public class BaseRafHttpManager extends BaseHttpManager {
    
    /**
     * true 编码 ； false 不编码
     */
    public static final boolean CODER_ON = true;
    
    /**
     * Each manager instance has one encoder and one decoder, shared by every RafRequest it builds.
     */
    private IRequestEncoder requestEncoder = new Base64RequestEncoder();
    private IResponseDecoder responseDecoder = new Base64ResponseDecoder();

    @Override
    protected Request<?> getRequest(int method, String url,
            Map<String, Object> params, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        RafRequest request = new RafRequest(method, url, params, listener, errorListener, requestEncoder, responseDecoder);
        return request;
    }
}
