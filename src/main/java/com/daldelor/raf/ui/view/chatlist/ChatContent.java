/*
 * Holds one chat message as a plain bean: who sent it, its time, an avatar given as either a
 * resource id or a URL, the message text and the sender's name. It has only getters and setters,
 * and none of them checks or changes a value.
 */
package com.daldelor.raf.ui.view.chatlist;

/**
 * 一条聊天记录
 *
 */
public class ChatContent {

	/** true: 自己发送(显示在右侧) */
	private boolean self;
	/** 毫秒 */
	private long time;
	/** 默认头像资源，0为使用默认头像 */
	private int userPicId;
	private String userPicUrl;
	private String content;
	private String name;

	public boolean isSelf() {
		return self;
	}

	public void setSelf(boolean self) {
		this.self = self;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getUserPicId() {
		return userPicId;
	}

	public void setUserPicId(int userPicId) {
		this.userPicId = userPicId;
	}

	public String getUserPicUrl() {
		return userPicUrl;
	}

	public void setUserPicUrl(String userPicUrl) {
		this.userPicUrl = userPicUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
