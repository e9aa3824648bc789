/*
 * Parses a company response into a Company model and saves it through the shared cache DAO helper.
 * A null response is ignored, and any exception from parsing or saving propagates out of
 * processResult.
 */
package com.daldelor.mobilecrm.net.handler.user;

import android.content.Context;

import com.daldelor.mobilecrm.model.user.Company;
import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

public class CompanyResponseHandler extends BaseCrmResponseHandler {

    public CompanyResponseHandler(Context context) {
        super(context);
    }
    public CompanyResponseHandler(Context context, ISuccessResponseHandler<Object> successHandler,
                                  IErrorResponseHandler<String> errorHandler) {
        super(context, successHandler, errorHandler);
    }

    @Override
    public void processResult(JSONObject retObj) throws Exception {
        if (retObj != null) {
            // The Company is filled from the whole response object rather than from a nested
            // field.
            Company enterpriseAccount = new Company();
            enterpriseAccount.fromJsonObject(mContext, retObj);
            if (enterpriseAccount != null) {
                cacheDaoHelper.saveCompany(enterpriseAccount);
            }
        }
    }
}
