/*
 * Extends ChatListView with a stored picture-click listener, whose callback takes a list of
 * picture URL strings and an index; setOnPicClickLisener replaces any earlier listener.
 */
package com.daldelor.raf.ui.view.chatlist;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * 带图片点击回调的聊天列表
 *
 */
public class ChatListImgView extends ChatListView {

	public interface onPicClickListener {
		void OnPicClick(List<String> picUrlList, int index);
	}

	private onPicClickListener mOnPicClickListener;

	public ChatListImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPicClickLisener(onPicClickListener listener) {
		mOnPicClickListener = listener;
	}

}
