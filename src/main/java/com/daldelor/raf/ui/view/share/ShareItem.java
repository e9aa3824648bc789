/*
 * Holds the four strings of a share (title, content, image address, link), set once by the
 * constructor; afterwards only the content can be changed, through setContent.
 */
package com.daldelor.raf.ui.view.share;

/**
 * 分享内容：标题、内容、图片地址、链接地址
 */
public class ShareItem {

	private String title;
	private String content;
	private String imgUrl;
	private String url;

	public ShareItem(String title, String content, String imgUrl, String url) {
		this.title = title;
		this.content = content;
		this.imgUrl = imgUrl;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getUrl() {
		return url;
	}

}
