/*
 * Error handler that shows each non-null message as a long toast, using the context given at
 * construction. Null messages are dropped.
 */
package com.daldelor.raf.net.http.handler;

import android.content.Context;
import android.widget.Toast;

import com.daldelor.raf.util.ToastUtil;

/**
 * 处理请求错误返回的结果，使用Toast的方式提示错误信息
 */
public class ToastErrorResponseHandler implements IErrorResponseHandler<String>{

	private Context context;
	
	public ToastErrorResponseHandler(Context context){
		this.context = context;
	}
	
	@Override
	public void error(String retObj) throws Exception {
		if(retObj != null){
			ToastUtil.msgShow(this.context, retObj.toString(), Toast.LENGTH_LONG);
		}
	}

}
