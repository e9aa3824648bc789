/*
 * Success handler that parses envelope text into the standard response object, then branches on
 * its result flag. On success, the resultJson object goes first to the subclass hook processResult
 * and then to the optional success handler. On failure, the subclass hook processError decides
 * whether the error handler is called. Parsing runs inline or on an AsyncTask worker, as chosen at
 * construction. An exception from parsing or from the hooks is logged and reported to the error
 * handler with a fixed message.
 */
package com.daldelor.raf.net.http.handler;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.daldelor.raf.net.http.RafResponseJSONObjcet;
import com.daldelor.raf.util.LogUtil;

import org.json.JSONObject;

/**
 * 统一处理的JSONObject的返回数据，把这种格式的返回值统一做转换处理
 */
public abstract class RafJSONObjectResponseHandler implements ISuccessResponseHandler<String>{
	protected IErrorResponseHandler<String> errorHandler;
	protected ISuccessResponseHandler<Object> successHandler;
	
	/**
	 * False in the first two constructors, so in those cases results are handled on the calling
	 * thread.
	 */
	protected boolean isAsyncProcessResult;
	
	public RafJSONObjectResponseHandler(){
		this.isAsyncProcessResult = false;
		this.errorHandler = null;
		this.successHandler = null;
	}
	
	public RafJSONObjectResponseHandler(ISuccessResponseHandler<Object> successHandler, 
			IErrorResponseHandler<String> errorHandler){
		this.isAsyncProcessResult = false;
		this.errorHandler = errorHandler;
		this.successHandler = successHandler;
	}
	
	/**
	 * 
	 * @param successHandler
	 * @param errorHandler
	 * @param isAsyncProcessResult 是否需要异步的处理返回的结果，处理结果的时候会在非主线程中执行，
	 * 注意！在真实的使用中，只有在返回的结果需要做很复杂的和耗时的处理的时候才需要使用异步处理
	 * 如果只是简单的更新数据到本地数据库或显示数据到页面上，应该不使用异步处理
	 */
	public RafJSONObjectResponseHandler(ISuccessResponseHandler<Object> successHandler, 
			IErrorResponseHandler<String> errorHandler, boolean isAsyncProcessResult){
		this.isAsyncProcessResult = false;
		this.errorHandler = errorHandler;
		this.successHandler = successHandler;
		this.isAsyncProcessResult = isAsyncProcessResult;
	}

	@Override
	public void success(String retObj) throws Exception {
		
		// Null or empty text is ignored, and neither handler is called.
		if(!TextUtils.isEmpty(retObj)){
			try{
				//如果需要异步的处理结果，采用AsyncTask的方式执行
				if(this.isAsyncProcessResult){
					//异步的执行方式
					AsyncProcessResultTask task = new AsyncProcessResultTask();
					// execute returns at once, so exceptions from parsing arise inside
					// doInBackground and not in this try.
					task.execute(retObj);
				}else{
					//同步的处理结果，直接处理
					this.processResult(retObj);
				}
			}catch(Exception e){
				LogUtil.e("NET", "服务异常", e);
				errorHandler.error("服务异常");
			}
		}
	}
	
	private void processResult(String retObj) throws Exception{
		
		JSONObject json = new JSONObject(retObj);
		RafResponseJSONObjcet jsonResponse = new RafResponseJSONObjcet();
		
		// Only the presence of the result key is checked. With no error handler set, text that
		// lacks the key falls through to the else branch, where result stays false and
		// processError is consulted.
		if(!json.has("result") && errorHandler != null){
			//收到的内容不是所期望的json异常
			errorHandler.error("服务异常");
		}else{
			jsonResponse.fromJsonObject(json);
			if(jsonResponse.isResult()){
				JSONObject resultJson = null;
				// A resultJson that is absent or is not an object, such as an array or a string,
				// leaves resultJson null. The hook is then skipped, but the success handler still
				// runs and receives null.
				if(jsonResponse.getResultJson() instanceof JSONObject){
					resultJson = (JSONObject) jsonResponse.getResultJson();
					this.processResult(resultJson);
				}
				
				if(successHandler != null){
					successHandler.success(resultJson);
				}
			}else{
				// The error handler runs only when processError returns true. False means the
				// subclass has dealt with the error itself.
				if(this.processError(jsonResponse.getErrCode(), jsonResponse.getErrMsg()) && errorHandler != null){
					errorHandler.error(jsonResponse.getErrMsg());
				}
			}
		}
	}
	
	/**
	 * 如果需要处理返回的数据，在和业务相关的方法中实现逻辑
	 * @param resultJson
	 * @throws Exception
	 */
	public abstract void processResult(JSONObject resultJson) throws Exception;
	
	/**
	 * 默认的错误处理，如果返回false则不在执行errorHandler，直接在此方法中使用提示信息来提示用户
	 * 如果此方法中没有做任何处理，则返回true，使用errorHandler，这个方法不管是同步处理还是异步处理返回的结果，都不能直接处理UI的逻辑，
	 * UI的逻辑需要交给主线程来处理，使用errorHandler即是交给主线程来处理，如果异步处理结果的情况返回true，会在主线程
	 * 中使用errorHandler来处理UI的逻辑
	 * @param errCode
	 * @param errMsg
	 * @return
	 */
	public abstract boolean processError(int errCode, String errMsg) throws Exception;
	
	/**
	 * 处理结果的异步任务，封装到private，不允许外类直接使用，所以在上面实现了success的方法
	 * 
	 */
	private class AsyncProcessResultTask extends AsyncTask<String, Integer, Boolean>{

		@Override
		protected Boolean doInBackground(String... params) {
			// Becomes false only when processing throws.
			Boolean b = true;
			
			try{
				if(params != null && params.length > 0){
					// Runs on the AsyncTask worker thread, so the subclass hooks run there too.
					processResult(params[0]);
				}
			}catch(Exception e){
				b = false;
				LogUtil.e("NET", "服务异常", e);
				try{
					errorHandler.error("服务异常");
				}catch(Exception e1){
					e1.printStackTrace();
				}
			}
			
			return b;
		}
		
	}
}
