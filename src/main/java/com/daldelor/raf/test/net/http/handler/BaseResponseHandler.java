/*
 * Test response handler that prints each successful JSON reply and returns true for every error.
 */
package com.daldelor.raf.test.net.http.handler;

import com.daldelor.raf.net.http.handler.RafJSONObjectResponseHandler;

import org.json.JSONObject;

public class BaseResponseHandler extends RafJSONObjectResponseHandler {

    @Override
    public void processResult(JSONObject retObj) throws Exception {
        System.out.println(retObj.toString());
    }

    @Override
    public boolean processError(int errCode, String errMsg) throws Exception {
        return true;
    }
}
