/*
 * Holds one colleague-circle post, stored through ORMLite in the colleague table and filled from
 * server JSON. fromJsonObject copies each present key into fields, parses the comment JSON into
 * ColleagueDiscuss objects, and turns the comma-separated image paths into compressed and full
 * remote URLs. toAddMap builds the request parameters for creating a post, while toJsonObject
 * writes only the id. The raw comment string and its parsed list are kept in step by
 * setColleagueDiscussants. Fields without DatabaseField (avatar, user name, praise ids and the
 * three lists) live only in memory.
 */
package com.daldelor.mobilecrm.model.colleague;

import android.content.Context;
import android.text.TextUtils;

import com.daldelor.mobilecrm.net.BaseInterfaceManager;
import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同事圈日志
 */
@DatabaseTable(tableName = "colleague")
public class Colleague extends BaseDaoModel implements Serializable {

	private static final long serialVersionUID = 6929438639338819260L;
	
	public static final int MSG_IAMGE_TEXT = 0;// 文本图片资源
	public static final int MSG_LINK = 1;// 链接资源

	/**
	 * Primary key, read from and written as the JSON key tid.
	 */
	@DatabaseField(columnName = "tid", id = true)
	private long id;
	
	@DatabaseField(columnName = "user_id")
	private long userId;
	
	@DatabaseField(columnName = "company_id")
	private long companyId;//公司Id
	
	@DatabaseField(columnName = "media_type")
	private int mediaType;//媒体类型
	
	/**
	 * Raw avatar path as received; getLogIamge turns it into a compressed remote URL on each call.
	 * Like the other fields here without DatabaseField, it is not a table column.
	 */
	public String logIamge;//头像
	public String userName = "张三";//用户名称
	
	public String praiseUserIds;//点赞用户id
	
	/**
	 * Raw JSON array text of the comments; this is the stored form, and colleagueDisList is the
	 * list parsed from it.
	 */
	@DatabaseField(columnName = "colleague_discussants")
	private String colleagueDiscussants;//评论json
	
	@DatabaseField(columnName = "input_time")
	private long inputTime;

	@DatabaseField(columnName = "content")
	private String content;//日志内容
	
	@DatabaseField(columnName = "longitude")
	private double longitude;
	
	@DatabaseField(columnName = "latitude")
	private double latitude;
	@DatabaseField(columnName = "location")
	private String location;

	/**
	 * Same value as imageUrlSet, kept as the comma-separated string and sent back unchanged by
	 * toAddMap.
	 */
	@DatabaseField(columnName = "media_info_id")
	private String mediaInfoIds;//媒体资源ID

	/**
	 * Compressed URLs for each image path, index-aligned with aImgList, which holds the full-size
	 * URLs for the same paths; both stay null until an imageUrlSet with text is parsed.
	 */
	private List<String> imgList;
	private List<String> aImgList;


	private List<ColleagueDiscuss> colleagueDisList;

	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		// Passes a null Context on to the URL helpers used for images.
		fromJsonObject(null, jsonObj);
	}


	public void fromJsonObject(Context context, JSONObject jsonObj) throws Exception {
		// Keys are applied in order inside one try, so a value of the wrong type stops parsing
		// there. Earlier fields keep their new values and later ones their old values, and the
		// error is only logged, never rethrown. Missing keys leave fields untouched.
		try {
			if (jsonObj.has("tid")) {
				this.id = jsonObj.getLong("tid");
			}

			if (jsonObj.has("userId")) {
				this.userId = jsonObj.getLong("userId");
			}
			if (jsonObj.has("companyId")) {
				this.companyId = jsonObj.getLong("companyId");
			}
			if (jsonObj.has("imageUrl")) {
				this.logIamge = jsonObj.getString("imageUrl");
			}
			if (jsonObj.has("userName")) {
				this.userName = jsonObj.getString("userName");
			}
			if (jsonObj.has("inputTime")) {
				this.inputTime = jsonObj.getLong("inputTime");
			}
			if (jsonObj.has("content")) {
				this.content = jsonObj.getString("content");
			}
			if (jsonObj.has("location")) {
				this.location = jsonObj.getString("location");
			}
			if (jsonObj.has("imageUrlSet")) {
				this.mediaInfoIds = jsonObj.getString("imageUrlSet");
			}
			if (jsonObj.has("mediaType")) {
				this.mediaType = jsonObj.getInt("mediaType");
			}
			// Latitude arrives under the key laitude, the same key toAddMap sends.
			if (jsonObj.has("laitude")) {
				this.latitude = jsonObj.getDouble("laitude");
			}
			if (jsonObj.has("longitude")) {
				this.longitude = jsonObj.getDouble("longitude");
			}
			if (jsonObj.has("praiseUserIds")) {
				this.praiseUserIds = jsonObj.getString("praiseUserIds");
			}
			if (jsonObj.has("colleagueDisList")) {
				colleagueDiscussants = jsonObj.getString("colleagueDisList");
				// Keeps the raw text and the parsed list from the same input.
				colleagueDisList = pareseDisuss(colleagueDiscussants);
			}

			if (jsonObj.has("imageUrlSet")) {
				String paths = jsonObj.getString("imageUrlSet");

				// 多图片，以逗号分隔
				if (!TextUtils.isEmpty(paths)) {
					// String.split drops trailing empty pieces: "a.jpg,b.jpg," gives two paths, so
					// each list gets two URLs, with position 0 for a.jpg and 1 for b.jpg.
					String[] imagePaths = paths.split(",");
					imgList = new ArrayList<>();
					aImgList = new ArrayList<>();
					for (int i = 0; i < imagePaths.length; i++) {
						imgList.add(BaseInterfaceManager.getRemoteResouceUrlCompressed(context, imagePaths[i]));
						aImgList.add(BaseInterfaceManager.getRemoteResouceUrl(context, imagePaths[i]));
					}

				}
			}


		} catch (Exception ex) {
			LogUtil.e("NET", Colleague.class.getName(), ex.getMessage());
		}
	}

	@Override
	public JSONObject toJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();

		try {
			// Only the id is serialised; every other field is left out.
			jsonObj.put("tid", this.getId());
		} catch (Exception ex) {
			LogUtil.e("NET", Colleague.class.getName(), ex.getMessage());
		}
		return jsonObj;
	}

	/**
	 * 添加同事圈日志接口填什么
	 * @return
	 */
	public Map<String, Object> toAddMap() {
		// Primitives are boxed, so unset numbers go out as 0 and unset strings as null; id, input
		// time and the in-memory fields are not included.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", this.userId);
		params.put("companyId", this.companyId);
		params.put("content", this.content);
		params.put("imageUrlSet", this.mediaInfoIds);
		params.put("location", this.location);
		params.put("laitude", this.latitude);
		params.put("longitude", this.longitude);
		params.put("mediaType", this.mediaType);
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


	public void setUserId(long createrId) {
		this.userId = createrId;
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


	public String getContent() {
		return content;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public String getLocation() {
		return location;
	}


	public void setLocation(String location) {
		this.location = location;
	}


	public String getMediaInfoIds() {
		return mediaInfoIds;
	}


	public void setMediaInfoIds(String mediaInfoIds) {
		this.mediaInfoIds = mediaInfoIds;
	}


	public int getMediaType() {
		return mediaType;
	}


	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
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


	public String getUserName() {
		return userName;
	}


	public void setUserName(String userName) {
		this.userName = userName;
	}


	public String getColleagueDiscussants() {
		return colleagueDiscussants;
	}


	public void setColleagueDiscussants(String colleagueDiscussants) {
		this.colleagueDiscussants = colleagueDiscussants;
		// Re-parses so the list matches the new text; text that is not a JSON array yields null.
		colleagueDisList = pareseDisuss(colleagueDiscussants);
	}


	/**
	 * Context is passed straight to the remote URL helper; the stored raw path is not changed.
	 */
	public String getLogIamge(Context context) {
		return BaseInterfaceManager.getRemoteResouceUrlCompressed(context,  logIamge);
	}


	public void setLogIamge(String logIamge) {
		this.logIamge = logIamge;
	}


	public String getPraiseUserIds() {
		return praiseUserIds;
	}


	public void setPraiseUserIds(String praiseUserIds) {
		this.praiseUserIds = praiseUserIds;
	}

	/**
	 * Builds one ColleagueDiscuss per array element. new JSONArray throws for text that is not an
	 * array, and the catch then returns null; if an element is not an object, the list of elements
	 * read so far is returned. Since ColleagueDiscuss.fromJsonObject logs its own errors, a bad
	 * comment field still adds a partly filled entry.
	 */
	private List<ColleagueDiscuss> pareseDisuss(String colleagueDiscussants) {
		List<ColleagueDiscuss> colleagueDiscussantList = null;
		try {
			JSONArray array = new JSONArray(colleagueDiscussants);
			if (array != null) {
				colleagueDiscussantList = new ArrayList<ColleagueDiscuss>();
				for (int i = 0; i < array.length(); i++) {
					ColleagueDiscuss colleagueDiscuss = new ColleagueDiscuss();
					JSONObject json = array.getJSONObject(i);
					colleagueDiscuss.fromJsonObject(json);
					colleagueDiscussantList.add(colleagueDiscuss);
				}

				return colleagueDiscussantList;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return colleagueDiscussantList;
	}





	public List<ColleagueDiscuss> getColleagueDisList() {
		return colleagueDisList;
	}


	/**
	 * Replaces only the list; colleagueDiscussants, the persisted text, is not rewritten from it.
	 */
	public void setColleagueDisList(List<ColleagueDiscuss> colleagueDisList) {
		this.colleagueDisList = colleagueDisList;
	}

	public List<String> getImgList() {
		return imgList;
	}

	public void setImgList(List<String> imgList) {
		this.imgList = imgList;
	}

	/**
	 * Full-size counterpart of getImgList, backed by aImgList.
	 */
	public List<String> getFullImgList() {
		return aImgList;
	}

	public void setFullImgList(List<String> aImgList) {
		this.aImgList = aImgList;
	}
}
