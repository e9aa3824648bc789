/*
 * On success, shows the server's returnMsg text as a long toast, and otherwise inherits the base
 * class's error handling and cache helper.
 */
package com.daldelor.mobilecrm.net.handler;

import android.content.Context;
import android.widget.Toast;

import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.util.ToastUtil;

import org.json.JSONObject;

/**
 * 如果服务器返回returnMsg,则将该文本显示出来
 * 
 */
public class CommonUpdateToastResponseHandler extends BaseCrmResponseHandler {

	public CommonUpdateToastResponseHandler(Context context) {
		super(context);
	}

	public CommonUpdateToastResponseHandler(Context context, ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler) {
		super(context, successHandler, errorHandler);
	}

	@Override
	public void processResult(JSONObject retObj) throws Exception {
		// A null object, or one without returnMsg, produces no toast and no error.
		if (null != retObj && retObj.has("returnMsg")) {
			ToastUtil.msgShow(mContext, retObj.getString("returnMsg"), Toast.LENGTH_LONG);
		}
	}

}
