package com.daldelor.raf.net;

import com.daldelor.raf.model.BaseModel;

import org.json.JSONObject;

/**
 * 服务器返回的Json格式
 * 
 */
public class RafResponseJSONObjcet extends BaseModel {
    
    /**
     * Each field is read only when its key is present. Absent keys keep the current value, which
     * is false or null by default. getBoolean accepts true/false or the strings "true"/"false" and
     * throws JSONException otherwise. resultJson keeps whatever type org.json parsed: JSONObject,
     * JSONArray, String, number, Boolean or JSONObject.NULL.
     */
    @Override
    public void fromJsonObject(JSONObject jsonObj) throws Exception {
        if(jsonObj.has("result")){
            this.result = jsonObj.getBoolean("result");
        }
        if(jsonObj.has("errMsg")){
            this.errMsg = jsonObj.getString("errMsg");
        }
        if(jsonObj.has("resultJson")){
            this.resultJson = jsonObj.get("resultJson");
        }
        
    }

    @Override
    public JSONObject toJsonObject() throws Exception {
        return null;
    }
    
    /**
     * @return the result
     */
    public boolean isResult() {
        return result;
    }
    /**
     * @param result the result to set
     */
    public void setResult(boolean result) {
        this.result = result;
    }
    /**
     * @return the errMsg
     */
    public String getErrMsg() {
        return errMsg;
    }
    /**
     * @param errMsg the errMsg to set
     */
    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
    /**
     * @return the resultJson
     */
    public Object getResultJson() {
        return resultJson;
    }
    /**
     * @param resultJson the resultJson to set
     */
    public void setResultJson(Object resultJson) {
        this.resultJson = resultJson;
    }
    
    /**
     * 初始化存放数据的构造方法
     */
    public RafResponseJSONObjcet(){}
    /**
     * 请求返回的数据
     */
    private Object resultJson;
    /**
     * 请求是否成功
     */
    private boolean result;
    /**
     * 错误信息
     */
    private String errMsg;

}
