/*
 * Holds a notice and adapts it to the TimeLineContent interface so it can be shown in a timeline
 * view; it is not an ORMLite table. fromJsonObject reads the id, creator, time, content, type and
 * a resources JSON string. getResourceList parses that string into Resource objects, and
 * getImageUrls maps them to their URLs. The interface's time accessors share the createTime field,
 * user name, avatar and send status come only from setters, and the remaining interface hooks
 * return null or 0.
 */
package com.daldelor.mobilecrm.model.colleague;

import android.content.Context;
import android.view.View;

import com.daldelor.mobilecrm.model.common.Resource;
import com.daldelor.raf.model.BaseModel;
import com.daldelor.raf.ui.listener.IClickListener;
import com.daldelor.raf.ui.view.map.LocationPoint;
import com.daldelor.raf.ui.view.timeline.TimeLineContent;
import com.daldelor.raf.ui.view.timeline.TimeLineContentDiscuss;
import com.daldelor.raf.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知
 */
public class Notice extends BaseModel implements TimeLineContent {

	private	long	id;
	private	long	createrId;
	private	long	createTime;
	private	String	type;
    private	String	content;
	private	String resources;
    /**
     * Not parsed from JSON; it is only set through setSendStatus.
     */
    private int sendStatus;
    private String userName;
    private String userPicUrl;

    @Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		try {
			// tid is required: without it the exception is logged and no other field is read.
			this.id = jsonObj.getLong("tid");

			if(jsonObj.has("createrId"))
				this.createrId = jsonObj.getLong("createrId");

			if(jsonObj.has("createTime"))
				this.createTime =jsonObj.getLong("createTime");

			if(jsonObj.has("content"))
				this.content = jsonObj.getString("content");

			if(jsonObj.has("type"))
				this.type =jsonObj.getString("type");

			if(jsonObj.has("resources"))
				this.resources =jsonObj.getString("resources");

		} catch (Exception ex) {
			LogUtil.e("NET", Notice.class.getName(), ex.getMessage());
		}
	}

	@Override
	public JSONObject toJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();

		try {
			// Only the content is serialised.
			jsonObj.put("content", this.getContent());
		} catch (Exception ex) {
			LogUtil.e("NET", Notice.class.getName(), ex.getMessage());
		}
		return jsonObj;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCreaterId() {
		return createrId;
	}

	public void setCreaterId(long createrId) {
		this.createrId = createrId;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	@Override
	public String getContent() {
		return content;
	}

	@Override
    public void setContent(String content) {
        this.content = content;
    }

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getResources() {
		return resources;
	}

	public void setResources(String resources) {
		this.resources = resources;
	}

	/**
	 * Returns null for a null or empty string. Anything else must be a JSON array of objects,
	 * otherwise the JSONException propagates to the caller. For example, an array of two objects
	 * gives two Resource entries in the same order.
	 */
	public List<Resource> getResourceList() throws Exception {
		List<Resource>  resourceList = null;
		if(this.resources == null || "".equals(this.resources) )
			return null;

		JSONArray array = new JSONArray(this.resources);
		if (array != null)
		{
			resourceList = new ArrayList<Resource>();
			for(int i = 0; i < array.length(); i++)
			{
				Resource resource = new Resource();
				JSONObject json = array.getJSONObject(i);
				resource.fromJsonObject(json);
				resourceList.add(resource);
			}

			return resourceList;
		}

		return resourceList;
	}

    @Override
    public List<TimeLineContentDiscuss> getContentDiscusses() {
        // A notice has no discussion, so the timeline gets null here; the reference, location and
        // click hooks below likewise return null or 0.
        return null;
    }

    @Override
	public List<String> getImageUrls(Context context) {
		// Stays null if getResourceList throws, so a malformed resources string yields null after
		// the error is logged, just as an empty string does.
		List<String> imageUrls = null;
		try {
			List<Resource> resources = getResourceList();
			if(resources == null)
				return null;

			imageUrls = new ArrayList<String>();
			
			for(Resource res : resources)
			{
				// Order follows the resources array; the context is not used.
				imageUrls.add(res.getResUrl());
			}
		} catch (Exception e) {
			LogUtil.e("DATABASE", "JSON转化错误", e);
		} 
		return imageUrls;
	}

    @Override
    public int getSendStatus() {
        return sendStatus;
    }

    @Override
    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    @Override
    public Long getTime() {
        // Shares createTime with getCreateTime, so setTime and setCreateTime overwrite the same
        // value.
        return createTime;
    }

    @Override
    public void setTime(Long timeStamp) {
          this.createTime = timeStamp;
    }

    @Override
    public String getUserPicUrl(Context context) {
        // Returns the stored value as is; unlike Colleague, no URL conversion uses the context.
        return userPicUrl;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public void setUserPicUrl(String userPicUrl) {
        this.userPicUrl = userPicUrl;
    }

    @Override
    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getRefrenceName() {
        return null;
    }

    @Override
    public int getRefrenceTypeIconResource() {
        return 0;
    }

    @Override
    public LocationPoint getLocationPoint() {
        return null;
    }

    @Override
    public int getLocationIconResource() {
        return 0;
    }

    @Override
    public IClickListener getLocationPointClickListener() {
        return null;
    }

    @Override
    public View.OnClickListener getUserPicOnClickListener() {
        return null;
    }
}
