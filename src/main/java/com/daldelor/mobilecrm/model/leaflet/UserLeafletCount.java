/*
 * Carries one user's leaflet totals read from a single JSON object, with no table mapping. Each
 * server key fills a differently named field, for example view into browerseNumber and pariseCount
 * into praiseNumber.
 */
package com.daldelor.mobilecrm.model.leaflet;

import com.daldelor.raf.model.BaseModel;

import org.json.JSONObject;

/**
 * @Description 用户宣传单记录数实体
 */
public class UserLeafletCount extends BaseModel {
	
	private long publicityNumber;//发布数
	private long browerseNumber;//浏览数
	private long commentsNumber;//评论数
	private long collectionInfoNumber;//收藏数
	private long praiseNumber;//点赞数
	private long shareNumber;//分享数
	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		// There is no try/catch here, so a present key holding a non-numeric value makes getLong
		// throw to the caller, and fields assigned before it keep their new values. An absent key
		// leaves its field unchanged, which is 0 on a fresh object.
		if(jsonObj.has("count")) {
			publicityNumber = jsonObj.getLong("count");
		}
		if(jsonObj.has("view")) {
			browerseNumber = jsonObj.getLong("view");
		}
		if(jsonObj.has("comment")) {
			commentsNumber = jsonObj.getLong("comment");
		}
		if(jsonObj.has("collect")) {
			collectionInfoNumber = jsonObj.getLong("collect");
		}
		if(jsonObj.has("pariseCount")) {
			praiseNumber = jsonObj.getLong("pariseCount");
		}
		if(jsonObj.has("shareCount")) {
			shareNumber = jsonObj.getLong("shareCount");
		}
	}

	@Override
	public JSONObject toJsonObject() throws Exception {
		return new JSONObject();
	}

	public long getPublicityNumber() {
		return publicityNumber;
	}

	public void setPublicityNumber(long publicityNumber) {
		this.publicityNumber = publicityNumber;
	}

	public long getBrowerseNumber() {
		return browerseNumber;
	}

	public void setBrowerseNumber(long browerseNumber) {
		this.browerseNumber = browerseNumber;
	}

	public long getCommentsNumber() {
		return commentsNumber;
	}

	public void setCommentsNumber(long commentsNumber) {
		this.commentsNumber = commentsNumber;
	}

	public long getCollectionInfoNumber() {
		return collectionInfoNumber;
	}

	public void setCollectionInfoNumber(long collectionInfoNumber) {
		this.collectionInfoNumber = collectionInfoNumber;
	}

	public long getPraiseNumber() {
		return praiseNumber;
	}

	public void setPraiseNumber(long praiseNumber) {
		this.praiseNumber = praiseNumber;
	}

	public long getShareNumber() {
		return shareNumber;
	}

	public void setShareNumber(long shareNumber) {
		this.shareNumber = shareNumber;
	}
}
