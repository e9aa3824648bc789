/*
 * Volley error listener that turns a VolleyError into a short message, logs it, and passes it to
 * an optional error handler. Anything that handler throws is logged and swallowed.
 */
package com.daldelor.raf.net.http.listener;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.util.LogUtil;

public class BaseErrorListener implements Response.ErrorListener{

	private IErrorResponseHandler<String> resultHandler;
	
	public BaseErrorListener(){
		this.resultHandler = null;
	}
	
	public BaseErrorListener(IErrorResponseHandler<String> resultHandler){
		this.resultHandler = resultHandler;
	}
	
	@Override
	public void onErrorResponse(VolleyError err) {
		// A null error is ignored entirely: nothing is logged and no handler is called.
		if(err != null){
			String errMsg = this.getErrStringByError(err);
			LogUtil.e("NET", "网络错误", errMsg);
			
			if(this.resultHandler != null){
				try{
					resultHandler.error(errMsg);
				}catch(Exception e){
					LogUtil.e("NET", "网络错误", e);
				}
			}
		}
		
	}
	
	/**
	 * 根据服务器返回的错误对象，把错误分类并统一的返回给上述的方法
	 * @param err
	 * @return
	 */
	private String getErrStringByError(VolleyError err){
		String errMsg = err.getMessage();
		
		// The order of these tests matters. NoConnectionError is a subclass of NetworkError, so it
		// must be tested first to get its own message. Types not listed here keep getMessage(),
		// which may be null.
		if(err instanceof TimeoutError){
			errMsg = "连接超时";
		}else if(err instanceof NoConnectionError){
			errMsg = "连接错误";
		}else if(err instanceof NetworkError){
			errMsg = "网络错误";
		}else if(err instanceof ParseError){
			errMsg = "网络错误";
		}else if(err instanceof ServerError){
			errMsg = "服务异常";
		}else if(err instanceof AuthFailureError){
			errMsg = "服务异常";
		}
		
		return errMsg;
	}

}
