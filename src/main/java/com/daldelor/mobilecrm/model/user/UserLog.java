/*
 * Holds one remembered login account: its id, the account name and a first-login flag. It converts
 * that account to and from JSON. toString and fromString wrap the JSON methods so the record can
 * be kept as a single text value.
 */
package com.daldelor.mobilecrm.model.user;

import android.content.Context;

import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;

import org.json.JSONObject;

/**
 * 登录账户列表
 */
public class UserLog extends BaseDaoModel
{
    private long id;
    private String account;
    private boolean isFirst;

    @Override
    public void fromJsonObject(JSONObject jsonObj) throws Exception
    {
        // Passes a null Context; the two-argument overload never reads the context, so this is
        // equivalent.
        fromJsonObject(null, jsonObj);
    }

    public void fromJsonObject(Context context, JSONObject jsonObj) throws Exception
    {
        try
        {
            // Every key is optional; a missing key leaves the field as it was, so fromString on a
            // partial JSON object updates only the keys it contains.
            if (jsonObj.has("tid"))
                this.id = jsonObj.getLong("tid");

            if (jsonObj.has("account"))
                this.account = jsonObj.getString("account");
            
            if (jsonObj.has("isFirst"))
            	this.isFirst = jsonObj.getBoolean("isFirst");
        }
        catch (Exception e)
        {
            LogUtil.e("NET", UserLog.class.getName(), e.getMessage());
        }
    }

    @Override
    public JSONObject toJsonObject() throws Exception
    {
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("tid", this.id);
            jsonObj.put("account", this.account);
            jsonObj.put("isFirst", this.isFirst);
        }
        catch (Exception e)
        {
            LogUtil.e("NET", UserLog.class.getName(), e.getMessage());
        }

        return jsonObj;
    }

    @Override
	public String toString() {
    	// Returns null rather than text if building or printing the JSON throws.
    	String ret = null;
		try {
			JSONObject json = toJsonObject();
			ret = json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
    
    /**
     * Malformed text is printed as a stack trace and leaves every field unchanged.
     */
    public void fromString(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			fromJsonObject(json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getAccount()
    {
        return account;
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

}
