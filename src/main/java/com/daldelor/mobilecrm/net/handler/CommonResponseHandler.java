/*
 * Response handler that takes no action on a successful result but applies the same error-code
 * handling as BaseCrmResponseHandler; unlike that class, it never obtains a cache DAO helper.
 */
package com.daldelor.mobilecrm.net.handler;

import android.content.Context;

import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.handler.RafJSONObjectResponseHandler;

import org.json.JSONObject;

/**
 * 通用类响应处理
 * 
 */
public class CommonResponseHandler extends RafJSONObjectResponseHandler {
	protected Context mContext;

	/**
	 * With this constructor, no success or error callbacks are passed to the superclass.
	 */
	public CommonResponseHandler(Context context) {
		this.mContext = context;
	}

	public CommonResponseHandler(Context context, ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler) {
		super(successHandler, errorHandler);
		this.mContext = context;
	}

	/**
	 * The body is empty, so a successful response causes no local side effects here.
	 */
	@Override
	public void processResult(JSONObject retObj) throws Exception {
	}

	@Override
	public boolean processError(int errCode, String errMsg) throws Exception {
		return BaseCrmResponseHandler.crmProcessError(mContext, errCode, errMsg);
	}
}
