/*
 * Describes one timeline entry in the form TimeLine reads it. It carries display text, a
 * millisecond timestamp, avatar and image addresses resolved with a Context, a reference name and
 * icon, and a location with its icon and click handler. It also carries an avatar click handler
 * and a comment list. TimeLine accepts null from getTime, getImageUrls, getLocationPoint and
 * getContentDiscusses, and treats a resource of 0 as no icon.
 */
package com.daldelor.raf.ui.view.timeline;

import android.content.Context;
import android.view.View;

import com.daldelor.raf.ui.listener.IClickListener;
import com.daldelor.raf.ui.view.map.LocationPoint;

import java.util.List;

/**
 * 时间轴的一个条目
 *
 */
public interface TimeLineContent {

	int getSendStatus();

	void setSendStatus(int sendStatus);

	String getContent();

	void setContent(String content);

	/**
	 * @return 毫秒
	 */
	Long getTime();

	void setTime(Long time);

	List<String> getImageUrls(Context context);

	String getUserPicUrl(Context context);

	void setUserPicUrl(String userPicUrl);

	String getUserName();

	void setUserName(String userName);

	String getRefrenceName();

	int getRefrenceTypeIconResource();

	LocationPoint getLocationPoint();

	int getLocationIconResource();

	IClickListener getLocationPointClickListener();

	View.OnClickListener getUserPicOnClickListener();

	List<? extends TimeLineContentDiscuss> getContentDiscusses();

}
