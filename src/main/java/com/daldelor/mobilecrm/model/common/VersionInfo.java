/*
 * Carries app version data parsed from server JSON and mirrors it into the version_config
 * SharedPreferences file, where getVersionFromCache reads it back. saveVersionToCache and
 * getVersionFromCache use the same seven keys, so a saved object comes back with the same values,
 * except that null strings come back as empty strings. Unlike the other models here,
 * fromJsonObject has no catch, and toJsonObject produces no object.
 */
package com.daldelor.mobilecrm.model.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldelor.raf.model.BaseModel;

import org.json.JSONObject;

/**
 * 版本信息
 * 
 *
 */
public class VersionInfo extends BaseModel {
	private int versionNumber;//版本号
	private String versionName;//版本名称
	private String versionRemark;//版本备注
	private String downloadUrl;//下载URL
	private long updateTime;//更新时间
	private String appName;//应用名称
	private int isRemind;//是否提醒
	
	@Override
	public void fromJsonObject(JSONObject jsonObj) throws Exception {
		// A null jsonObj leaves every field unchanged. A present key of the wrong type makes its
		// getter throw, and that exception reaches the caller because nothing here catches it.
		if (jsonObj != null) {
			if (jsonObj.has("versionNumber")) {
				versionNumber = jsonObj.getInt("versionNumber");
			}
			if (jsonObj.has("versionName")) {
				versionName = jsonObj.getString("versionName");
			}
			if (jsonObj.has("versionRemark")) {
				versionRemark = jsonObj.getString("versionRemark");
			}
			if (jsonObj.has("downloadUrl")) {
				downloadUrl = jsonObj.getString("downloadUrl");
			}
			if (jsonObj.has("updateTime")) {
				updateTime = jsonObj.getLong("updateTime");
			}
			if (jsonObj.has("appName")) {
				appName = jsonObj.getString("appName");
			}
			if (jsonObj.has("isRemind")) {
				isRemind = jsonObj.getInt("isRemind");
			}
		}
	}
	
	@Override
	public JSONObject toJsonObject() throws Exception {
		// Returns null, so a caller of toJsonObject on this type must not dereference the result.
		return null;
	}

	/**
	 * 保存版本信息到缓存
	 * @param mContext
	 * @param versionInfo
	 */
	public static void saveVersionToCache(Context mContext, final VersionInfo versionInfo) {
		// MODE_PRIVATE keeps the file to this app. The file name and the key names must match
		// those in getVersionFromCache.
		SharedPreferences sp = mContext.getSharedPreferences("version_config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("versionNumber", versionInfo.getVersionNumber());
		editor.putString("versionName", versionInfo.getVersionName());
		editor.putString("versionRemark", versionInfo.getVersionRemark());
		editor.putString("downloadUrl", versionInfo.getDownloadUrl());
		editor.putLong("updateTime", versionInfo.getUpdateTime());
		editor.putString("appName", versionInfo.getAppName());
		editor.putInt("isRemind", versionInfo.getIsRemind());
		// commit writes synchronously and returns a success flag that is ignored here. putString
		// with null removes the key, which is how a null field turns into an empty string on
		// reload.
		editor.commit();
	}
	
	/**
	 * 从缓存中获取版本信息
	 * @param mContext
	 */
	public static VersionInfo getVersionFromCache(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("version_config", Context.MODE_PRIVATE);
		// Always returns a new object, never null. Missing keys fall back to 0 or an empty string,
		// so a cache that was never saved yields versionNumber 0.
		VersionInfo versionInfo = new VersionInfo();
		versionInfo.setVersionNumber(sp.getInt("versionNumber", 0));
		versionInfo.setVersionName(sp.getString("versionName", ""));
		versionInfo.setVersionRemark(sp.getString("versionRemark", ""));
		versionInfo.setDownloadUrl(sp.getString("downloadUrl", ""));
		versionInfo.setUpdateTime(sp.getLong("updateTime", 0));
		versionInfo.setAppName(sp.getString("appName", ""));
		versionInfo.setIsRemind(sp.getInt("isRemind", 0));
		return versionInfo;
	}
	

	public int getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(int versionNumber) {
		this.versionNumber = versionNumber;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionRemark() {
		return versionRemark;
	}

	public void setVersionRemark(String versionRemark) {
		this.versionRemark = versionRemark;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	
	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public int getIsRemind() {
		return isRemind;
	}

	public void setIsRemind(int isRemind) {
		this.isRemind = isRemind;
	}
	
}
