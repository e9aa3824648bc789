/*
 * One comment under a timeline entry; TimeLine shows only getReplyContent, parsed as HTML.
 */
package com.daldelor.raf.ui.view.timeline;

/**
 * 时间轴条目下的一条评论
 *
 */
public interface TimeLineContentDiscuss {

	String getSendUserName();

	String getReplyUserName();

	int getDiscussPostion();

	/**
	 * @return 评论的显示内容(HTML)
	 */
	String getReplyContent();

}
