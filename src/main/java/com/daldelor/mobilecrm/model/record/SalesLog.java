/*
 * Represents one follow-up record that is stored in the sales_log table through ORMLite, parsed
 * from server JSON, sent back as a parameter map when adding, and shown as a timeline entry.
 * fromJsonObject fills the persisted fields plus the location title; toAddMap builds the create
 * request; the TimeLineContent methods expose the same data to the timeline view, with time scaled
 * to milliseconds and a cached location point. Click listeners and the avatar URL are held in
 * memory only and must be set by the caller before display.
 */
package com.daldelor.mobilecrm.model.record;

import android.content.Context;
import android.view.View;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.ui.listener.IClickListener;
import com.daldelor.raf.ui.view.map.LocationPoint;
import com.daldelor.raf.ui.view.timeline.TimeLineContent;
import com.daldelor.raf.ui.view.timeline.TimeLineContentDiscuss;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@DatabaseTable(tableName = "sales_log")
public class SalesLog extends BaseDaoModel implements TimeLineContent,Serializable{
	private static final long serialVersionUID = 6929438639338819260L;
	/**
	 * Primary key; it comes from the JSON key tid, which is also the only field toJsonObject
	 * writes back.
	 */
	@DatabaseField(columnName = "tid", id = true)
	private long id;
	@DatabaseField(columnName = "user_id")
    private long userId;					//用户id
	@DatabaseField(columnName = "company_id")	
	private long companyId;				//公司id
	@DatabaseField(columnName = "input_time")
	private long inputTime;				//录入时间
	@DatabaseField(columnName = "operation_content")
	private String operationContent;	//操作内容
	@DatabaseField(columnName = "class_pk")
	private long classPk;				//对应操作的实体ID
	@DatabaseField(columnName = "class_type")
	private String classType;			//记录实体ID对应的操作项
	@DatabaseField(columnName = "operation_name")
	private String operationName;		//操作名称
	@DatabaseField(columnName = "image_url_set")
	private String imageUrlSet;			//附件url信息
	
	/**
	 * Has no column annotation, so a row loaded from sales_log leaves it null and only JSON
	 * parsing sets it.
	 */
	private String locationTitle;		//定位地点
	@DatabaseField(columnName = "location")
	private String location;			//经纬度地址描述
	@DatabaseField(columnName = "latitude")
	private double latitude;			//定位经纬度，纬度
	@DatabaseField(columnName = "longitude")
	private double longitude;			//定位经纬度，经度
	@DatabaseField(columnName = "user_name")
	private String userName;
	/**
	 * This and the three fields after it are not stored in the table; callers set them for
	 * display.
	 */
	private String userPicUrl;
	private View.OnClickListener onClickListener;
	private IClickListener clickListener;
	private LocationPoint locationPoint;
	
	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		try{
			// tid is read without a has() check: if it is missing getLong throws, the catch logs
			// it, and every later field stays unparsed.
			id = jsonObj.getLong("tid");
			if(jsonObj.has("userId")) userId = jsonObj.getLong("userId");
			if(jsonObj.has("userName"))userName = jsonObj.getString("userName");
			if(jsonObj.has("companyId")) companyId = jsonObj.getLong("companyId");
			if(jsonObj.has("inputTime")) inputTime = jsonObj.getLong("inputTime");
			if(jsonObj.has("operationContent"))operationContent = jsonObj.getString("operationContent");
			if(jsonObj.has("classPk")) classPk = jsonObj.getLong("classPk");
			if(jsonObj.has("operationName"))operationName = jsonObj.getString("operationName");
			if(jsonObj.has("imageUrlSet"))imageUrlSet = jsonObj.getString("imageUrlSet");
			if(jsonObj.has("locationTitle"))locationTitle = jsonObj.getString("locationTitle");
			if(jsonObj.has("location"))location = jsonObj.getString("location");
			// Latitude is read from the key laitude, the same key toAddMap writes, so both
			// directions use one spelling.
			if(jsonObj.has("laitude")) latitude = jsonObj.getDouble("laitude");
			if(jsonObj.has("longitude")) longitude = jsonObj.getDouble("longitude");
			if(jsonObj.has("classType"))classType = jsonObj.getString("classType");
		}catch (Exception e) {
			LogUtil.e("NET", SalesLog.class.getName(), e.getMessage());
		}
		
	}

	@Override
	public JSONObject toJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();
		try{
			jsonObj.put("tid", getId());
		}catch (Exception e) {
			LogUtil.e("NET", SalesLog.class.getName(), e.getMessage());
		}
		return jsonObj;
	}

	/**
	 * Builds the request parameters for a new record: the attachment string goes out under
	 * mediaInfoId and latitude under laitude, while the id, input time, user name, location text
	 * and class type are left out. Long and double values are boxed as they are.
	 */
	public Map<String, Object> toAddMap(){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("companyId", companyId);
		params.put("operationContent", operationContent);
		params.put("classPk", classPk);
		params.put("operationName", operationName);
		params.put("mediaInfoId", imageUrlSet);
		params.put("laitude", latitude);
		params.put("longitude", longitude);
		return params;
	}
	

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public long getInputTime() {
		return inputTime;
	}

	public void setInputTime(long inputTime) {
		this.inputTime = inputTime;
	}

	public String getOperationContent() {
		return operationContent;
	}

	public void setOperationContent(String operationContent) {
		this.operationContent = operationContent;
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

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public String getImageUrlSet() {
		return imageUrlSet;
	}

	public void setImageUrlSet(String imageUrlSet) {
		this.imageUrlSet = imageUrlSet;
	}

	public String getLocationTitle() {
		return locationTitle;
	}

	public void setLocationTitle(String locationTitle) {
		this.locationTitle = locationTitle;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	@Override
	public int getSendStatus() {
		return 0;
	}

	@Override
	public void setSendStatus(int sendStatus) {
		
	}

	@Override
	public String getContent() {
		return operationContent;
	}

	@Override
	public void setContent(String content) {
		
	}

	@Override
	public Long getTime() {
		// inputTime is in seconds
		return inputTime * 1000;
	}

	@Override
	public void setTime(Long time) {
		
	}
	
	

	@Override
	public List<String> getImageUrls(Context context) {
		return null;
	}
	
	

	@Override
	public String getUserPicUrl(Context context) {
		return userPicUrl;
	}

	@Override
	public void setUserPicUrl(String userPicUrl) {
		this.userPicUrl = userPicUrl;
		
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public void setUserName(String userName) {
		this.userName = userName;
		
	}

	@Override
	public String getRefrenceName() {
		return operationName;
	}

	@Override
	public int getRefrenceTypeIconResource() {
		return 0;
	}

	@Override
	public LocationPoint getLocationPoint() {
		if(locationPoint == null){
			locationPoint = new LocationPoint(locationTitle, location, latitude, longitude);
		}
		return locationPoint;
	}

	@Override
	public int getLocationIconResource() {
		return R.drawable.view_detailline_location;
	}

	/**
	 * Stores the listener returned by getLocationPointClickListener; until this is called, that
	 * getter returns null.
	 */
	public void setlocationPointClickListener(IClickListener clickListener) {
		this.clickListener = clickListener;
		
	}

	@Override
	public IClickListener getLocationPointClickListener() {
		return clickListener;
	}

	public void setUserPicOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		
	}

	@Override
	public View.OnClickListener getUserPicOnClickListener() {
		return onClickListener;
	}

	@Override
	public List<TimeLineContentDiscuss> getContentDiscusses() {
		return null;
	}
	

}
