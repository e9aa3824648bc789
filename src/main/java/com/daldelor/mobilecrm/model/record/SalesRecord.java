/*
 * Holds one sales visit record: it is stored in the "sales_record" table through ORMLite, filled
 * from server JSON and shown as a timeline entry. fromJsonObject copies the known keys into fields
 * and turns the embedded "discussList" array into SalesRecordDiscuss objects, while toJsonObject
 * writes a subset of the fields back out. The TimeLineContent methods derive display values from
 * the stored fields: time in milliseconds, a list of image URLs from the comma-separated string,
 * an icon chosen by record type, and a LocationPoint. Fields without @DatabaseField exist only in
 * memory and are not saved to the table.
 */
package com.daldelor.mobilecrm.model.record;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.net.BaseInterfaceManager;
import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.ui.listener.IClickListener;
import com.daldelor.raf.ui.view.map.LocationPoint;
import com.daldelor.raf.ui.view.timeline.TimeLineContent;
import com.daldelor.raf.ui.view.timeline.TimeLineContentDiscuss;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "sales_record")
public class SalesRecord extends BaseDaoModel implements TimeLineContent{
	
	/**
	 * Primary key of the table; fromJsonObject needs "tid" to be present before it reads any other
	 * key.
	 */
	@DatabaseField(columnName="tid", id = true)
	private long id;//纪录的id
	
	@DatabaseField(columnName="record_user_id")
	private long recordUserId;	//纪录人的id
	
	@DatabaseField(columnName="record_user_name")
	private String recordUserName;	//纪录人的姓名
	
	@DatabaseField(columnName="record_user_image")
	private String recordUserImage;//纪录人的头像
	
	@DatabaseField(columnName="record_time")
	private long recordTime;//纪录时间

	/**
	 * Comma-separated image paths, split by getImageUrls; setImgCompressedSrc also writes to this
	 * field.
	 */
	@DatabaseField(columnName="image_url")
	private String imageUrlSet;//图片链接

	@DatabaseField(columnName="content")
	private String content;//纪录内容

	@DatabaseField(columnName="latitude")
	private double latitude;//纬度
	
	@DatabaseField(columnName="longitude")
	private double longitude;//经度
	
	private String locationTitle;//定位的名称标题

	@DatabaseField(columnName="location")
	private String location;//定位的地址信息
	
	@DatabaseField(columnName="record_type")
	private String recordType; //拜访的客户的类型。

	@DatabaseField(columnName="record_function")
	private String recordFunction; //联系信息的类型。

	@DatabaseField(columnName="timestamp")
	private long timestamp; // 信息的变更时间戳。
	
	@DatabaseField(columnName="deleted")
	private boolean deleted;//是否被删除。
	
	@DatabaseField(columnName="resources")
	private String resources;//关联资源的ID串。
	
	/**
	 * From here down no field is annotated, so a record loaded from the table has these fields at
	 * their Java defaults until they are set again.
	 */
	private String customers;//关联客户
	
	private String salesLeads;
	
	private String salesOpportunities;
	
	private String salesContracts;
	
	/**
	 * Raw JSON text of "discussList", kept next to the parsed recordDiscussesList.
	 */
	private String discussString; //评论的字段串
	
	private List<SalesRecordDiscuss> recordDiscussesList;
	
	private int sendStatus;
	
	/**
	 * Separate from recordUserImage/recordUserName: the timeline getters return these two, and
	 * only their setters fill them.
	 */
	private String userPicUrl; // 用户头像的地址
	
	private String userName; //用户姓名
	
	private LocationPoint locationPoint; //地理位置的对象 
	
	private IClickListener clickListener; // 点击的监听类。
	


	public void fromJsonObject(JSONObject jsonObj) throws Exception{
		// Passes a null context to the two-argument overload.
		fromJsonObject(null,jsonObj);
	}
	
	public void fromJsonObject(Context context, JSONObject jsonObj) throws Exception{
		try{
			
			// Read without a has() check: a missing or non-numeric "tid" throws, the catch below
			// logs it, and no later key is read, so the object keeps its earlier values.
			id = jsonObj.getLong("tid");
			// Each optional key overwrites its field only when present, so absent keys leave
			// whatever the object already held.
			if(jsonObj.has("recordUserId")){
				recordUserId = jsonObj.getLong("recordUserId");
			}
			
			if(jsonObj.has("recordUserName")){
				recordUserName = jsonObj.getString("recordUserName");
			}
			
			if(jsonObj.has("recordUserImage")){
				recordUserImage = jsonObj.getString("recordUserImage");
			}
			
			if(jsonObj.has("recordTime")){
				recordTime = jsonObj.getLong("recordTime");
			}
			
			if(jsonObj.has("content")){
				content = jsonObj.getString("content");
			}
			
			if(jsonObj.has("imageUrlSet")){
				imageUrlSet = jsonObj.getString("imageUrlSet");
			}
			
			// Latitude is read only under the key "laitude", so the server's field name has to
			// match that spelling.
			if (jsonObj.has("laitude")) {
				latitude = jsonObj.getDouble("laitude");
			}
			
			if (jsonObj.has("longitude")) {
				longitude = jsonObj.getDouble("longitude");
			}
			
			if (jsonObj.has("locationTitle")) {
				locationTitle = jsonObj.getString("locationTitle");
			}
			
			if(jsonObj.has("location")){
				location = jsonObj.getString("location");
			}
			
			if(jsonObj.has("recordType")){
				recordType = jsonObj.getString("recordType");
			}
			
			if(jsonObj.has("recordFunction")){
				recordFunction = jsonObj.getString("recordFunction");
			}
			
			if(jsonObj.has("timestamp")){
				timestamp = jsonObj.getLong("timestamp");
			}
			
			if(jsonObj.has("deleted")){
				deleted = jsonObj.getBoolean("deleted");
			}
			
			if(jsonObj.has("resources")){
				resources = jsonObj.getString("resources");
			}
			
			if(jsonObj.has("customers")){
				customers = jsonObj.getString("customers");
			}
			
			// The JSON keys "leads", "opportunities" and "contracts" differ from the field names;
			// toJsonObject uses the same keys, so these values round-trip.
			if (jsonObj.has("leads")) {
				salesLeads = jsonObj.getString("leads");
			}
			
			if (jsonObj.has("opportunities")) {
				salesOpportunities = jsonObj.getString("opportunities");
			}
			if (jsonObj.has("contracts")) {
				salesContracts = jsonObj.getString("contracts");
			}
			
			if(jsonObj.has("discussList")){
				discussString = jsonObj.getString("discussList");
				// Parses the array text; an unparseable value leaves recordDiscussesList null.
				recordDiscussesList = pareserSaleesRecordDiscusses(discussString);
			}
			
		} catch (Exception e) {
			// Every exception is logged and swallowed, so a caller cannot tell a complete parse
			// from a partial one.
			LogUtil.e("NET", SalesRecord.class.getName(), e.getMessage());
		}
		
	}

	/**
	 * Writes only the fields listed below. Names, images, location and discussions are not sent,
	 * and on Android a null String value removes its key, so null fields are left out.
	 */
	public JSONObject toJsonObject() throws Exception{
		JSONObject jsonObj = new JSONObject();
    	try{
    		
    		jsonObj.put("tid", getId());
    		jsonObj.put("recordTime", getRecordTime());
    		jsonObj.put("recordUserId", getRecordUserId());
    		jsonObj.put("content", getContent());
    		jsonObj.put("recordType", getRecordType());
    		jsonObj.put("recordFunction", getRecordFunction());
    		jsonObj.put("timestamp", getTimestamp());
    		jsonObj.put("deleted", isDeleted());
    		jsonObj.put("resources", getResources());
    		jsonObj.put("customers", getCustomers());
    		jsonObj.put("leads", getSalesLeads());
    		jsonObj.put("opportunities", getSalesOpportunities());
    		jsonObj.put("contracts", getSalesContracts());
    		
    	}catch (Exception e){
    		LogUtil.e("NET", SalesRecord.class.getName(), e.getMessage());
    	}
    	return jsonObj;
	}

	public String getSalesLeads() {
		return salesLeads;
	}

	public String getSalesOpportunities() {
		return salesOpportunities;
	}

	public String getSalesContracts() {
		return salesContracts;
	}

	public void setSalesLeads(String salesLeads) {
		this.salesLeads = salesLeads;
	}

	public void setSalesOpportunities(String salesOpportunities) {
		this.salesOpportunities = salesOpportunities;
	}

	public void setSalesContracts(String salesContracts) {
		this.salesContracts = salesContracts;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getImgCompressedSrc(Context context) {
		// Resolves the whole imageUrlSet string as one resource, even when it holds several
		// comma-separated paths.
		return BaseInterfaceManager.getRemoteResouceUrlCompressed(context, imageUrlSet);
	}

	public void setImgCompressedSrc(String imgCompressedSrc) {
		this.imageUrlSet = imgCompressedSrc;
	}

	public long getRecordTime() {
		return recordTime;
	}

	public void setRecordTime(long recordTime) {
		this.recordTime = recordTime;
	}

	public long getRecordUserId() {
		return recordUserId;
	}

	public void setRecordUserId(long recordUserId) {
		this.recordUserId = recordUserId;
	}

	public String getRecordUserName() {
		return recordUserName;
	}

	public void setRecordUserName(String recordUserName) {
		this.recordUserName = recordUserName;
	}

	public String getRecordUserImage() {
		return recordUserImage;
	}

	public void setRecordUserImage(String recordUserImage) {
		this.recordUserImage = recordUserImage;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public String getRecordType() {
		return recordType;
	}

	public void setRecordType(String recordType) {
		this.recordType = recordType;
	}

	public String getRecordFunction() {
		return recordFunction;
	}

	public void setRecordFunction(String recordFunction) {
		this.recordFunction = recordFunction;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getResources() {
		return resources;
	}

	public void setResources(String resources) {
		this.resources = resources;
	}

	public String getCustomers() {
		return customers;
	}

	public void setCustomers(String customers) {
		this.customers = customers;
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

	public List<SalesRecordDiscuss> getRecordDiscussesList() {
		return recordDiscussesList;
	}

	public void setRecordDiscussesList(List<SalesRecordDiscuss> recordDiscussesList) {
		this.recordDiscussesList = recordDiscussesList;
	}
	
	/**
	 * Returns null when the text is not a valid JSON array, an empty list for "[]", and otherwise
	 * one parsed discussion per element in array order.
	 */
	private List<SalesRecordDiscuss> pareserSaleesRecordDiscusses(String salesRecordDiscussString) {
		List<SalesRecordDiscuss> salesRecordDiscusses = null;
		
		try {
			JSONArray array = new JSONArray(salesRecordDiscussString);
			if (array != null) {
				salesRecordDiscusses = new ArrayList<SalesRecordDiscuss>();
				for (int i = 0; i < array.length(); i++) {
					SalesRecordDiscuss salesRecordDiscuss = new SalesRecordDiscuss();
					JSONObject json = array.getJSONObject(i);
					salesRecordDiscuss.fromJsonObject(json);
					// The index in the array becomes the position that getDiscussPostion reports
					// to the timeline.
					salesRecordDiscuss.setPosition(i); //将评论的位置信息设置进去。
					
					salesRecordDiscusses.add(salesRecordDiscuss);
				}
				
				return salesRecordDiscusses;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return salesRecordDiscusses;
	}
	
	@Override
	public int getSendStatus() {
		return this.sendStatus;
	}

	@Override
	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}
	
	@Override
	public Long getTime() {
		// recordTime is kept in seconds and the timeline works in milliseconds: 1500 becomes
		// 1500000.
		return this.recordTime * 1000;
	}

	@Override
	public void setTime(Long time) {
		// Integer division drops the sub-second part: 1500999 ms is stored as 1500.
		this.recordTime = time / 1000;
	}

	/**
	 * Always returns a list, empty when imageUrlSet is empty. Each path is turned into a full URL
	 * by getRemoteResouceUrl.
	 */
	@Override
	public List<String> getImageUrls(Context context) {
		List<String> imageUrls = null;

		try {
			imageUrls = new ArrayList<String>();
			if (!TextUtils.isEmpty(imageUrlSet)) {
				// Splits only when a comma appears after index 0: "a.jpg,b.jpg" gives two URLs,
				// but ",a.jpg" is resolved as one path.
				if (imageUrlSet.indexOf(",") > 0) {
					String[] imagePaths = imageUrlSet.split(",");
					imageUrls = new ArrayList<String>();
					for (int i=0; i<imagePaths.length; i++) {
						imageUrls.add(BaseInterfaceManager.getRemoteResouceUrl(context, imagePaths[i]));
					}
					return imageUrls;
				} else {
					imageUrls.add(BaseInterfaceManager.getRemoteResouceUrl(context, imageUrlSet));
				}
			} 
		} catch (Exception e) {
			LogUtil.e("DATABASE", "JSON转化错误", e);
		}

		return imageUrls;
	}

	@Override
	public String getUserPicUrl(Context context) {
		return this.userPicUrl;
	}

	@Override
	public String getUserName() {
		return this.userName;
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
		// 0 means no icon. Matching ignores case, so "customer" and "CUSTOMER" both pick the
		// customer drawable, and "Contract" and "Returned" share one drawable.
		int type = 0;
		if ("Customer".equalsIgnoreCase(this.getRecordType()))
			type = R.drawable.sales_cule_customer;
		if ("Lead".equalsIgnoreCase(this.getRecordType()))
			type = R.drawable.view_main_lead;
		if ("Opportunity".equalsIgnoreCase(this.getRecordType()))
			type = R.drawable.common_main_chance;
		if ("Contract".equalsIgnoreCase(this.getRecordType()))
			type = R.drawable.common_main_order;
		if ("Returned".equalsIgnoreCase(this.getRecordType()))
			type = R.drawable.common_main_order;
		
		return type;
	}
	
	@Override
	public LocationPoint getLocationPoint() {
		// Builds a new point on every call, so changing the returned object does not change this
		// record.
		return new LocationPoint(this.locationTitle, this.location, this.latitude, this.longitude);
	}
	
	public int getLocationIconResource() {
		return R.drawable.view_detailline_location;
	}
	
	/**
	 * 设置监听
	 * @param clickListener
	 */
	public void setlocationPointClickListener(IClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	@Override
	public IClickListener getLocationPointClickListener() {
		return this.clickListener;
	}

	public View.OnClickListener getUserPicOnClickListener() {
		return null;
	}

	@Override
	public List<? extends TimeLineContentDiscuss> getContentDiscusses() {
		// Returns the same list that parsing built, not a copy, or null if no "discussList" was
		// parsed.
		return this.recordDiscussesList;
	}
}
