/*
 * Checks RafRequest's encoding both ways. Request parameters go out as one Base64-encoded JSON
 * object under "requestJson". A Base64 reply is decoded by parseNetworkResponse and then routed by
 * RafJSONObjectResponseHandler according to its "result" field.
 */
package com.daldelor.raf.net.http;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.handler.RafJSONObjectResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RafRequestTest {

    /**
     * The request comes from BaseRafHttpManager.getRequest, cast to RafRequest, with a string and
     * an int parameter whose types are checked after decoding.
     */
    private final RafRequest request = (RafRequest) new BaseRafHttpManager().getRequest(Request.Method.POST,
            "http://127.0.0.1/jsonws/x", new HashMap<String, Object>() {{ put("account", "张三"); put("id", 3); }}, null, null);

    @Test
    public void paramsTravelAsBase64JsonUnderRequestJson() throws Exception {
        Map<String, String> sent = request.getParams();
        // Decodes with Base64.DEFAULT and reads the bytes as UTF-8 JSON; the int arrives as a JSON
        // number.
        JSONObject json = new JSONObject(new String(Base64.decode(sent.get("requestJson"), Base64.DEFAULT), "UTF-8"));
        assertEquals("张三", json.getString("account"));
        assertEquals(3, json.getInt("id"));
    }

    @Test
    public void decodedReplyIsRoutedByItsResult() throws Exception {
        final List<String> seen = new ArrayList<String>();
        RafJSONObjectResponseHandler handler = new RafJSONObjectResponseHandler(new ISuccessResponseHandler<Object>() {
            public void success(Object result) { seen.add("success " + result); }
        }, new IErrorResponseHandler<String>() {
            public void error(String errMsg) { seen.add("error " + errMsg); }
        }) {
            public void processResult(JSONObject resultJson) { seen.add("process " + resultJson.optInt("n")); }
            public boolean processError(int errCode, String errMsg) { seen.add("code " + errCode); return true; }
        };
        handler.success(reply("{\"result\":true,\"resultJson\":{\"n\":7}}"));
        handler.success(reply("{\"result\":false,\"errCode\":1,\"errMsg\":\"wrong\"}"));
        handler.success(reply("{\"errMsg\":\"x\"}"));
        // Three traces. result true calls processResult with resultJson, then success with its
        // text. result false calls processError with errCode, then error with errMsg, even though
        // processError returned true. With no result field, only error is called, with the fixed
        // "服务异常" message.
        assertEquals("[process 7, success {\"n\":7}, code 1, error wrong, error 服务异常]", seen.toString());
    }

    private String reply(String json) throws Exception {
        // NO_WRAP keeps line breaks out of the encoded body.
        byte[] body = Base64.encode(json.getBytes("UTF-8"), Base64.NO_WRAP);
        String decoded = request.parseNetworkResponse(new NetworkResponse(body)).result;
        return decoded;
    }
}
