/*
 * Volley success listener that logs the response and forwards its toString text to an optional
 * string handler. Anything the handler throws is logged, not rethrown.
 */
package com.daldelor.raf.net.http.listener;

import com.android.volley.Response;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.util.LogUtil;

public class BaseSuccessListener<T> implements Response.Listener<T>{

	private ISuccessResponseHandler<String> responseHandler;
	
	public BaseSuccessListener(){
		this.responseHandler = null;
	}
	
	public BaseSuccessListener(ISuccessResponseHandler<String> responseHandler){
		this.responseHandler = responseHandler;
	}
	
	@Override
	public void onResponse(T response) {
		LogUtil.d("NET", "返回成功", response.toString());
		
		if(this.responseHandler != null){
			try{
				// Any T is accepted, but the handler always receives text.
				responseHandler.success(response.toString());
			}catch(Exception e){
				LogUtil.e("NET", "网络错误", e);
			}
		}
	}

}
