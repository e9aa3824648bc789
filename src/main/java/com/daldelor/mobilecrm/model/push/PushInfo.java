/*
 * Carries the entity reference attached to a push: a JSON reader fills the three fields from
 * whichever keys are present, and a JSON writer emits only the entity type and key. Errors in
 * either direction are logged under the NET tag and swallowed, so callers never see them.
 */
package com.daldelor.mobilecrm.model.push;

import com.daldelor.raf.model.BaseModel;
import com.daldelor.raf.util.LogUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class PushInfo extends BaseModel implements Serializable{

	private static final long serialVersionUID = 8657780110596849486L;
	
	private long classPk; 			//对应实体id
	private String classType; 		//实体类型
	private long leafletId;			//推送通知id
	@Override
    public void fromJsonObject(JSONObject jsonObj) {
		// Keys that are absent leave the field at its prior value (0 or null on a fresh object);
		// if a getter fails, fields read before it stay set.
		try {
			if(jsonObj.has("classPk")) classPk = jsonObj.getLong("classPk");
			if(jsonObj.has("classType")) classType = jsonObj.getString("classType");
			if(jsonObj.has("leafletId")) leafletId = jsonObj.getLong("leafletId");
		}catch (Exception e) {
			LogUtil.e("NET", PushInfo.class.getName(), e.getMessage());
		}
    }
	
    @Override
    public JSONObject toJsonObject() throws Exception {
    	JSONObject jsonObj = new JSONObject();
    	try{
			jsonObj.put("classType", getClassType());
			jsonObj.put("classPk", getClassPk());
    	}catch (Exception e) {
    		LogUtil.e("NET", PushInfo.class.getName(), e.getMessage());
		}
		return jsonObj;
    }

	public long getClassPk() {
		return classPk;
	}

	public void setClassPk(long classPk) {
		this.classPk = classPk;
	}

	public String getClassType() {
		return classType;
	}

	public void setClassType(String classType) {
		this.classType = classType;
	}

	public long getLeafletId() {
		return leafletId;
	}

	public void setLeafletId(long leafletId) {
		this.leafletId = leafletId;
	}
	
}
