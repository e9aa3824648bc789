/*
 * Holds one leaflet record as an ORMLite row in the leaflet table, filled from server JSON by
 * fromJsonObject and turned into request parameter maps by the four to...Map methods. The image
 * list is kept apart from the persisted columns: getLeafletImages builds it lazily from the
 * comma-separated mediaInfoIds and imageUrlSet strings. Once the list exists, addLeafletImage,
 * removeLeafletImage and setLeafletImages work on that same list rather than on the strings.
 * Because the list is built only while it is null, whichever of getLeafletImages or
 * addLeafletImage runs first decides whether the strings are ever parsed.
 */
package com.daldelor.mobilecrm.model.leaflet;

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

import org.json.JSONObject;

/**
 * CRM宣传页类
 * */
@DatabaseTable(tableName = "leaflet")
public class Leaflet extends BaseDaoModel implements Serializable{

	/**	指示被收藏宣传页	*/
	public static final int COLLECT = 1;
	/**	指示未被收藏宣传页	*/
	public static final int NOT_COLLECT = 0;
	
	/**	宣传页ID*/
	@DatabaseField(id = true , columnName = "tid")
	private long tid;
	/** 企业id*/
	@DatabaseField(columnName = "company_id")
	private long companyId;
	/**	宣传页名字	*/
	@DatabaseField(columnName = "leaflet_name")
	private String leafletName;
	/**	宣传页模板ID	*/
	@DatabaseField(columnName = "leaflet_template_id")
	private long leafletTemplateId;
	/**	宣传页类型	*/
	@DatabaseField(columnName = "leaflet_type")
	private String leafletType;
	/**	宣传页制作方式	*/
	@DatabaseField(columnName = "build_type")
	private String buildType;
	/**	宣传页属性	*/
	@DatabaseField(columnName = "leaflet_attribute")
	private String leafletAttribute;
	/**	宣传页图片ID	*/
	@DatabaseField(columnName = "leaflet_logo_id")
	private long leafletLogoId;
	/**	图片url	*/
	@DatabaseField(columnName = "image_url")
	private String imageUrl;
	/** 图片url列表	*/
	@DatabaseField(columnName = "image_url_set")
	private String imageUrlSet;
	/**	宣传页状态	*/
	@DatabaseField(columnName = "status")
	private int status;
	/**	宣传页能否接受评论	*/
	@DatabaseField(columnName = "allow_discuss")
	private int allowDiscuss;
	/**	宣传页能否收集信息	*/
	@DatabaseField(columnName = "need_collect_info")
	private int needCollectInfo;
	/**	宣传页能否接受表扬	*/
	@DatabaseField(columnName = "allow_praise")
	private int allowPraise;
	/**	创建时间	*/
	@DatabaseField(columnName = "create_time")
	private long createTime;
	/**	创建用户	*/
	@DatabaseField(columnName = "create_user")
	private long createUserId;
	/**	审批时间	*/
	@DatabaseField(columnName = "approve_time")
	private long approveTime;
	/**	审批用户	*/
	@DatabaseField(columnName = "approve_user")
	private long approveUser;
	/**	删除标志	*/
	@DatabaseField(columnName = "delete_flag")
	private int deleteFlag;
	/**	显示时间	*/
	@DatabaseField(columnName = "long_time")
	private long longTime;
	/** 观看页面的ＵＲＬ	*/
	@DatabaseField(columnName = "view_url")
	private String viewUrl;
	/**	查看统计	*/
	@DatabaseField(columnName = "view_count")
	private int viewCount;
	/**	分享统计	*/
	@DatabaseField(columnName = "share_count")
	private int shareCount;
	/**	评论统计	*/
	@DatabaseField(columnName = "comment_count")
	private int commentCount;
	/**	收藏统计	*/
	@DatabaseField(columnName = "collect_count")
	private int collectCount;
	/**	表扬统计	*/
	@DatabaseField(columnName = "parise_count")
	private int pariseCount;
	/**	审批统计	*/
	@DatabaseField(columnName = "approve_count")
	private int approveCount;
	/** 备注	*/
	@DatabaseField(columnName = "remark")
	private String remark;
	/** 多媒体Id集合	*/
	@DatabaseField(columnName = "media_info_ids")
	private String mediaInfoIds;
	/** 宣传页图片	*/
	private List<LeafletImage> leafletImages;

	/**
	 * Returns the cached list if one exists; otherwise it splits the two strings and pairs them by
	 * position, so the i-th id goes with the i-th path. For example, mediaInfoIds "7,9" with
	 * imageUrlSet "a.jpg,b.jpg" yields two images: tid "7" with the result for "a.jpg", and tid
	 * "9" with the result for "b.jpg". The list is built once, so later changes to either string,
	 * including those made by fromJsonObject, are not seen until setLeafletImages(null) clears it.
	 */
	public List<LeafletImage> getLeafletImages(Context context) {
		// When either string is null or empty, nothing is built and the current value is returned,
		// which may be null, so callers must handle a null result.
		if(leafletImages == null && !TextUtils.isEmpty(mediaInfoIds) && !TextUtils.isEmpty(imageUrlSet)){
			String []ids = mediaInfoIds.split(",");
			String []urls = imageUrlSet.split(",");
			// The counts must match or no list is made: "7,9" with "a.jpg" gives 2 against 1, the
			// method returns null, and it tries again on the next call. String.split drops
			// trailing empty pieces, so "7,9," counts as 2, while "7,,9" counts as 3 with an empty
			// middle id.
			if(ids != null && ids.length != 0 && urls != null && urls.length != 0 && ids.length == urls.length){
				leafletImages = new ArrayList<LeafletImage>();
				for(int i = 0;i<ids.length;i++){
					LeafletImage leafletImage = new LeafletImage();
					leafletImage.setTid(ids[i]);
					// Each path piece is passed through BaseInterfaceManager.getRemoteResouceUrl
					// with the given Context, and only that result is stored on the image, not the
					// raw piece.
					leafletImage.setImageUrl(BaseInterfaceManager.getRemoteResouceUrl(context, urls[i]));
					leafletImages.add(leafletImage);
				}
			}
		}
		return leafletImages;
	}

	/**
	 * Replaces the cached list; passing null makes the next getLeafletImages call rebuild it from
	 * mediaInfoIds and imageUrlSet.
	 */
	public void setLeafletImages(List<LeafletImage> leafletImages) {
		this.leafletImages = leafletImages;
	}

	/**
	 * Copies only the keys present in the JSON, so absent keys leave their fields as they were.
	 * Any failure, such as a value of the wrong type, is caught and logged instead of thrown.
	 * Fields read before the failing key keep their new values, the rest keep their old ones, and
	 * the caller gets no signal. The image list is not touched here.
	 */
	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		try {
			if (jsonObj.has("tid")) {
				tid = jsonObj.getLong("tid");
			}
			if (jsonObj.has("leafletName")) {
				leafletName = jsonObj.getString("leafletName");
			}
			if (jsonObj.has("status")) {
				status = jsonObj.getInt("status");
			}
			if (jsonObj.has("leafletType")) {
				leafletType = jsonObj.getString("leafletType");
			}
			if (jsonObj.has("imageUrl")) {
				imageUrl = jsonObj.getString("imageUrl");
			}
			if (jsonObj.has("viewUrl")) {
				viewUrl = jsonObj.getString("viewUrl");
			}
			if (jsonObj.has("shareCount")) {
				shareCount = jsonObj.getInt("shareCount");
			}
			if (jsonObj.has("viewCount")) {
				viewCount = jsonObj.getInt("viewCount");
			}
			if (jsonObj.has("commentCount")) {
				commentCount = jsonObj.getInt("commentCount");
			}
			if (jsonObj.has("collectCount")) {
				collectCount = jsonObj.getInt("collectCount");
			}
			if (jsonObj.has("pariseCount")) {
				pariseCount = jsonObj.getInt("pariseCount");
			}
			if (jsonObj.has("approveCount")) {
				approveCount = jsonObj.getInt("approveCount");
			}
			if (jsonObj.has("leafletLogoId")) {
				leafletLogoId = jsonObj.getLong("leafletLogoId");
			}
			if (jsonObj.has("leafletTemplateId")) {
				leafletTemplateId = jsonObj.getLong("leafletTemplateId");
			}
			if (jsonObj.has("buildType")) {
				buildType = jsonObj.getString("buildType");
			}
			if (jsonObj.has("leafletAttribute")) {
				leafletAttribute = jsonObj.getString("leafletAttribute");
			}
			if (jsonObj.has("allowDiscuss")) {
				allowDiscuss = jsonObj.getInt("allowDiscuss");
			}
			if (jsonObj.has("needCollectInfo")) {
				needCollectInfo = jsonObj.getInt("needCollectInfo");
			}
			if(jsonObj.has("allowPraise")){
				allowPraise = jsonObj.getInt("allowPraise");
			}
			if(jsonObj.has("createTime")){
				createTime = jsonObj.getLong("createTime");
			}
			if (jsonObj.has("createUserId")) {
				createUserId = jsonObj.getLong("createUserId");
			}
			if (jsonObj.has("approveTime")) {
				approveTime = jsonObj.getLong("approveTime");
			}
			if (jsonObj.has("approveUser")) {
				approveUser = jsonObj.getLong("approveUser");
			}
			if (jsonObj.has("companyId")) {
				companyId = jsonObj.getLong("companyId");
			}
			if (jsonObj.has("deleteFlag")) {
				deleteFlag = jsonObj.getInt("deleteFlag");
			}
			if (jsonObj.has("longTime")) {
				longTime = jsonObj.getLong("longTime");
			}
			if (jsonObj.has("remark")) {
				remark = jsonObj.getString("remark");
			}
			if (jsonObj.has("mediaInfoIds")) {
				mediaInfoIds = jsonObj.getString("mediaInfoIds");
			}
			if(jsonObj.has("imageUrlSet")){
				imageUrlSet = jsonObj.getString("imageUrlSet");
			}
		} catch (Exception e) {
			// Unlike LeafletApprove and LeafletComment, the exception is not rethrown here.
			LogUtil.e("NET", Leaflet.class.getName(), e.getMessage());
		}
	}

	/**
	 * The result carries only the id, under the key tid; no other field is written.
	 */
	@Override
	public JSONObject toJsonObject() throws Exception {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("tid", getTid());
		} catch (Exception e) {
			LogUtil.e("NET", Leaflet.class.getName(), e.getMessage());
		}
		return jsonObj;
	}

	/**
	 * Builds the parameters for creating a leaflet: there is no tid, the creator id goes under
	 * userId, and imageUrl goes under the key lafletLogoUrl. Primitive fields are boxed, so an
	 * unset companyId is sent as 0, and unset strings go into the map as null values.
	 */
	public Map<String,Object> toAddMap(){
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("userId",createUserId);
		params.put("companyId",companyId);
		params.put("leafletName",leafletName);
		params.put("leafletType",leafletType);
		params.put("lafletLogoUrl",imageUrl);
		params.put("viewUrl",viewUrl);
		params.put("remark",remark);
		return params;
	}

	/**
	 * Uses the same keys as toAddMap plus tid, which names the leaflet to edit; an unset tid is
	 * sent as 0.
	 */
	public Map<String,Object> toEditMap(){
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("tid",tid);
		params.put("userId",createUserId);
		params.put("leafletName",leafletName);
		params.put("leafletType",leafletType);
		params.put("companyId",companyId);
		params.put("lafletLogoUrl",imageUrl);
		params.put("viewUrl",viewUrl);
		params.put("remark",remark);
		return params;
	}

	/**
	 * Sends mediaInfoIds and the int flags allowDiscuss, needCollectInfo and allowPraise instead
	 * of type, logo, view address and company. It reads the mediaInfoIds string, not the image
	 * list, so edits made through addLeafletImage or removeLeafletImage are not sent unless
	 * mediaInfoIds is updated as well.
	 */
	public Map<String,Object> toAddOnlineMap(){
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("userId",createUserId);
		params.put("leafletName",leafletName);
		params.put("mediaInfoIds",mediaInfoIds);
		params.put("remark",remark);
		params.put("allowDiscuss",allowDiscuss);
		params.put("needCollectInfo",needCollectInfo);
		params.put("allowPraise",allowPraise);
		return params;
	}

	/**
	 * Sends the same keys as toAddOnlineMap plus tid, which names the leaflet being edited.
	 */
	public Map<String,Object> toEditOnlineMap(){
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("tid",tid);
		params.put("userId",createUserId);
		params.put("leafletName",leafletName);
		params.put("mediaInfoIds",mediaInfoIds);
		params.put("remark",remark);
		params.put("allowDiscuss",allowDiscuss);
		params.put("needCollectInfo",needCollectInfo);
		params.put("allowPraise",allowPraise);
		return params;
	}

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	/**
	 * Alias for companyId, so getCompanyId and setCompanyId read and write the same field.
	 */
	public long getEnterpriseId() {
		return companyId;
	}

	public void setEnterpriseId(long enterpriseId) {
		this.companyId = enterpriseId;
	}

	public String getLeafletName() {
		return leafletName;
	}

	public void setLeafletName(String leafletName) {
		this.leafletName = leafletName;
	}

	public long getLeafletTemplateId() {
		return leafletTemplateId;
	}

	public void setLeafletTemplateId(long leafletTemplateId) {
		this.leafletTemplateId = leafletTemplateId;
	}

	public String getLeafletType() {
		return leafletType;
	}

	public void setLeafletType(String leafletType) {
		this.leafletType = leafletType;
	}

	public String getBuildType() {
		return buildType;
	}

	public void setBuildType(String buildType) {
		this.buildType = buildType;
	}

	public String getLeafletAttribute() {
		return leafletAttribute;
	}

	public void setLeafletAttribute(String leafletAttribute) {
		this.leafletAttribute = leafletAttribute;
	}

	public long getLeafletLogoId() {
		return leafletLogoId;
	}

	public void setLeafletLogoId(long leafletLogoId) {
		this.leafletLogoId = leafletLogoId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getAllowDiscuss() {
		return allowDiscuss;
	}

	public void setAllowDiscuss(int allowDiscuss) {
		this.allowDiscuss = allowDiscuss;
	}

	public int getNeedCollectInfo() {
		return needCollectInfo;
	}

	public void setNeedCollectInfo(int needCollectInfo) {
		this.needCollectInfo = needCollectInfo;
	}

	public int getAllowPraise() {
		return allowPraise;
	}

	public void setAllowPraise(int allowPraise) {
		this.allowPraise = allowPraise;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getApproveTime() {
		return approveTime;
	}

	public void setApproveTime(long approveTime) {
		this.approveTime = approveTime;
	}

	public long getApproveUser() {
		return approveUser;
	}

	public void setApproveUser(long approveUser) {
		this.approveUser = approveUser;
	}

	public long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public String getViewUrl() {
		return viewUrl;
	}

	public void setViewUrl(String viewUrl) {
		this.viewUrl = viewUrl;
	}

	public int getDeleteFlag() {
		return deleteFlag;
	}

	public void setDeleteFlag(int deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public long getLongTime() {
		return longTime;
	}

	public void setLongTime(long longTime) {
		this.longTime = longTime;
	}

	public int getShareCount() {
		return shareCount;
	}

	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getCollectCount() {
		return collectCount;
	}

	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	public int getPariseCount() {
		return pariseCount;
	}

	public void setPariseCount(int pariseCount) {
		this.pariseCount = pariseCount;
	}

	public int getApproveCount() {
		return approveCount;
	}

	public void setApproveCount(int approveCount) {
		this.approveCount = approveCount;
	}

	public long getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(long createUserId) {
		this.createUserId = createUserId;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getMediaInfoIds() {
		return mediaInfoIds;
	}

	public void setMediaInfoIds(String mediaInfoIds) {
		this.mediaInfoIds = mediaInfoIds;
	}

	public String getImageUrlSet() {
		return imageUrlSet;
	}

	public void setImageUrlSet(String imageUrlSet) {
		this.imageUrlSet = imageUrlSet;
	}

	/**
	 * Creates the list on first use. If this runs before getLeafletImages, the list is no longer
	 * null, so mediaInfoIds and imageUrlSet will never be parsed into it.
	 */
	public void addLeafletImage(LeafletImage leafletImage){
		if(leafletImages == null){
			leafletImages = new ArrayList<LeafletImage>();
		}
		leafletImages.add(leafletImage);
	}

	/**
	 * Removes the first element equal to the argument, where LeafletImage equality compares only
	 * tid. The list must already exist through getLeafletImages, setLeafletImages or
	 * addLeafletImage; on a null list this call throws NullPointerException.
	 */
	public void removeLeafletImage(LeafletImage leafletImage){
		leafletImages.remove(leafletImage);
	}

}
