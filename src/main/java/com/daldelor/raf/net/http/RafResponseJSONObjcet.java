/*
 * Holds the four fields of a server reply envelope. fromJsonObject fills them from JSON, and they
 * are read through plain getters.
 */
package com.daldelor.raf.net.http;

import com.daldelor.raf.model.BaseModel;

import org.json.JSONObject;

/**
 * 通用返回对象，所有的调用接口的返回都应该使用这个对象类型
 */
public class RafResponseJSONObjcet extends BaseModel {
	private boolean result;
	private String errMsg;
	private Object resultJson;
	private int errCode;
	
	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		
		// Every key is optional. A missing key leaves its field at the Java default: result false,
		// errCode 0, errMsg and resultJson null. A present key of the wrong type makes the getter
		// throw JSONException.
		if(jsonObj.has("result")){
			this.result = jsonObj.getBoolean("result");
		}
		
		if(jsonObj.has("errMsg")){
			this.errMsg = jsonObj.getString("errMsg");
		}
		
		if(jsonObj.has("resultJson")){
			// Kept as the raw value, which may be a JSONObject, a JSONArray, a string, a number or
			// JSONObject.NULL.
			this.resultJson = jsonObj.get("resultJson");
		}
		
		if(jsonObj.has("errCode")){
			this.errCode = jsonObj.getInt("errCode");
		}
	}

	@Override
	public JSONObject toJsonObject() throws Exception {
		return null;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public Object getResultJson() {
		return resultJson;
	}

	public void setResultJson(Object resultJson) {
		this.resultJson = resultJson;
	}

	public int getErrCode() {
		return errCode;
	}

	public void setErrCode(int errCode) {
		this.errCode = errCode;
	}

}
