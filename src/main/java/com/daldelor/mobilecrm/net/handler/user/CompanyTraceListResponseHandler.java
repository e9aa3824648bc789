/*
 * Reads the companytrace array of a response into a list of CompanyTrace models, one per array
 * element, in array order. Responses that are null or lack the key are skipped.
 */
package com.daldelor.mobilecrm.net.handler.user;

import android.content.Context;

import com.daldelor.mobilecrm.model.user.CompanyTrace;
import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyTraceListResponseHandler extends BaseCrmResponseHandler {

    public CompanyTraceListResponseHandler(Context context) {
        super(context);
    }
    public CompanyTraceListResponseHandler(Context context, ISuccessResponseHandler<Object> successHandler,
                                  IErrorResponseHandler<String> errorHandler) {
        super(context, successHandler, errorHandler);
    }

    @Override
    public void processResult(JSONObject retObj) throws Exception {
        if (retObj != null && retObj.has("companytrace")) {
            // getJSONArray throws JSONException if the value under companytrace is not an array,
            // and that exception leaves processResult.
            JSONArray companytraceList = retObj.getJSONArray("companytrace");
            List<CompanyTrace> traceList = new ArrayList<CompanyTrace>();
            for (int i = 0; i < companytraceList.length(); i++) {
                CompanyTrace companyTrace = new CompanyTrace();
                // Each element must be a JSON object, otherwise getJSONObject throws and the
                // remaining elements are not read.
                JSONObject jsonObject = companytraceList.getJSONObject(i);
                // Unlike the user handlers, this fromJsonObject takes no context.
                companyTrace.fromJsonObject(jsonObject);
                traceList.add(companyTrace);
            }
            if (traceList != null && traceList.size() > 0) {
            }
        }
    }
}
