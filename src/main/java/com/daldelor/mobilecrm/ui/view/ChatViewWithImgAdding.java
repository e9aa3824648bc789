/*
 * Builds a chat panel with a send bar, an image-add view and a pull-to-refresh list, and leaves
 * loading and sending to a host-supplied IMessageListener. Pulling down asks the listener for the
 * next page, while pulling up or refreshMessage() reloads page 1. The listener reports results
 * through the ChatHandler it was given, whose messages run on the main looper. Each result updates
 * the list, ends the spinner and puts the pull mode back to BOTH. currtPage is shared by the pull
 * callbacks and the load-more error case.
 */
package com.daldelor.mobilecrm.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.ui.view.chatlist.ChatContent;
import com.daldelor.raf.ui.view.chatlist.ChatListImgView;
import com.daldelor.raf.util.EditTextUtil;
import com.daldelor.raf.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

/**
 * 聊天view控件， 与ChatView不同的是可以添加图片。 <br>
 * 注意：需要图片点击事件功能时，请通过 {@link #setOnPicClickListener(ChatListImgView.onPicClickListener)} 手动加入
 * 
 * 
 */
public class ChatViewWithImgAdding extends LinearLayout {
	/**
	 * Codes switched on in ChatHandler.handleMessage, so they must stay distinct; the *_OK and
	 * *_ERROR codes are posted by the handler's send* helpers.
	 */
	private final static int SEND_MSG = 1;
	private final static int REFRESH_MSG = 2;
	private final static int LOAD_MORE_MSG = 3;
	private final static int REFRESH_MSG_OK = 4;
	private final static int LOAD_MORE_MSG_OK = 5;
	private final static int SEND_MSG_OK = 6;
	private final static int SEND_MSG_ERROR = 7;
	private final static int REFRESH_MSG_ERROR = 8;
	private final static int LOAD_MORE_MSG_ERROR = 9;
	private ChatListImgView mChatListView;
	private EditText mContentText;
	private ImageView mImageAddImageView;
	private Button mSendButton;
	
	
	protected IMessageListener messageListener;

	/**
	 * Protected so subclasses can reach it; bound to the main looper, so send* calls from a worker
	 * thread still change the list on the UI thread.
	 */
	protected ChatHandler chatHandler = new ChatHandler(Looper.getMainLooper());

	/**
	 * Set to 1 by each refresh, raised before each load-more that reaches a listener, lowered on a
	 * load-more error.
	 */
	private int currtPage = 1;

	
	/**
	 * 设置发送消息的监听
	 * 
	 * @param messageListener
	 */
	public void setMessageListener(IMessageListener messageListener) {
		this.messageListener = messageListener;
	}

	/**
	 * 获取图片添加控件ImageView
	 * 
	 * @return
	 */
	public ImageView getAddImageView() {
		// No click listener is set on this view here; the caller wires image adding through it.
		return mImageAddImageView;
	}

	/**
	 * 获取发送消息内容控件EditText
	 * 
	 * @return
	 */
	public EditText getContentEditText() {
		return mContentText;
	}

	/**
	 * 为聊天图片列表设置图片监听相应函数 (注意，要自己手动加入,写个类实现 onPicClickListener即可)
	 * 
	 * @param listener
	 */
	public void setOnPicClickListener(ChatListImgView.onPicClickListener listener) {
		// Passed straight to the list; without this call no picture listener is set.
		mChatListView.setOnPicClickLisener(listener);
	}

	public ChatViewWithImgAdding(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * 刷新数据
	 */
	public void refreshMessage() {
		// Only posted, so the call returns at once and the page-1 refresh starts 500 ms later on
		// the main looper.
		chatHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// PULL_FROM_END shows the end spinner; setRefreshing(true) calls no listener
				// (pulltorefresh 2.1.1), so onPullUpToRefresh, the page-1 refresh, is called here.
				mChatListView.getChatListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				mChatListView.getChatListView().setRefreshing(true);
				new ChatListViewOnRefreshListener2().onPullUpToRefresh(mChatListView.getChatListView());

			}
		}, 500);

	}

	public ChatViewWithImgAdding(Context context) {
		this(context, null);
	}

	public ChatViewWithImgAdding(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	protected void init(Context context, AttributeSet attrs, int defStyle) {
		// attachToRoot is true, so the inflated views become children of this view and the
		// findViewById calls below can reach them.
		LayoutInflater.from(getContext()).inflate(R.layout.view_chatview_hasimage, this, true);
		mChatListView = (ChatListImgView) findViewById(R.id.mainChatListView);

		// Connects both pull directions to the paging callbacks.
		mChatListView.setOnRefreshListener2(new ChatListViewOnRefreshListener2());

		mContentText = (EditText) findViewById(R.id.messageEditText);
		mImageAddImageView = (ImageView) findViewById(R.id.imgAddImageView);
		mSendButton = (Button) findViewById(R.id.messageSaveButton);
		EditTextUtil.noEmojEdit(context, mContentText, mSendButton, false);
		mSendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// trim() makes input of only spaces count as empty, which just shows the toast.
				String msg = mContentText.getText().toString().trim();

				if (msg == null || "".equals(msg)) {
					ToastUtil.msgShow(getContext(), "请输入要发送的消息", Toast.LENGTH_SHORT);
				} else {
					if (messageListener != null) {
						messageListener.sendMessage(msg, chatHandler);
					}
					// Cleared as soon as the text is handed off, before any result, and also when
					// no listener is set.
					clearContent();
				}

			}
		});
		

	}

	protected void clearContent() {
		mContentText.setText("");

	}

	/**
	 * 设置留言记录
	 * 
	 * @param notes
	 */
	public void setChatContent(List<ChatContent> notes) {
		// Sets the rows directly instead of through the handler, so it must be called on the UI
		// thread.
		mChatListView.setChatContents(notes);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	// handle消息
	public class ChatHandler extends Handler {
		public ChatHandler(Looper looper) {
			super(looper);

		}

		public void sendMessageSucceed() {
			sendEmptyMessage(SEND_MSG_OK);
		}

		public void sendMessageFailure() {
			sendEmptyMessage(SEND_MSG_ERROR);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_MSG:
				break;
			case REFRESH_MSG:
				mChatListView.getChatListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				mChatListView.getChatListView().setRefreshing(true);
				break;
			case LOAD_MORE_MSG:
				mChatListView.getChatListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mChatListView.getChatListView().setRefreshing(true);
				break;
			// 刷新成功
			case REFRESH_MSG_OK:
				mChatListView.getChatListView().onRefreshComplete();
				// Mode goes back to BOTH whatever mode was set before.
				mChatListView.getChatListView().setMode(PullToRefreshBase.Mode.BOTH);
				List<ChatContent> dataList = (List<ChatContent>) msg.obj;
				// A null or empty result keeps the current rows; otherwise they are replaced and
				// setSelection gets the new row count, e.g. 20 for 20 rows.
				if (dataList != null && dataList.size() > 0) {
					mChatListView.clearChatData();
					mChatListView.setChatContents(dataList);
					mChatListView.setSelection(dataList.size());
				}
				break;
			case LOAD_MORE_MSG_OK:
				mChatListView.getChatListView().onRefreshComplete();
				mChatListView.getChatListView().setMode(PullToRefreshBase.Mode.BOTH);
				List<ChatContent> moreDataList = (List<ChatContent>) msg.obj;
				if (moreDataList != null && moreDataList.size() > 0) {
					// The next page comes from pulling down at the top, so it is added above the
					// current rows.
					mChatListView.appendTopChatContents(moreDataList);
				}
				break;
			case SEND_MSG_OK:
				// After a successful send, shows the end spinner and calls onPullUpToRefresh
				// directly, which reloads page 1.
				mChatListView.getChatListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				mChatListView.getChatListView().setRefreshing(true);
				new ChatListViewOnRefreshListener2().onPullUpToRefresh(mChatListView.getChatListView());
				break;
			case SEND_MSG_ERROR:
				mChatListView.getChatListView().onRefreshComplete();
				mChatListView.getChatListView().setMode(PullToRefreshBase.Mode.BOTH);
				break;
			case REFRESH_MSG_ERROR:
				// A failed refresh keeps currtPage and the existing rows, and only ends the
				// spinner.
				mChatListView.getChatListView().onRefreshComplete();
				mChatListView.getChatListView().setMode(PullToRefreshBase.Mode.BOTH);
				break;
			case LOAD_MORE_MSG_ERROR:
				// Steps back so the next pull-down asks for the failed page again: page 3 fails,
				// currtPage goes back to 2, the next pull asks for 3.
				currtPage--;
				mChatListView.getChatListView().onRefreshComplete();
				mChatListView.getChatListView().setMode(PullToRefreshBase.Mode.BOTH);
				break;
			}
		}

		// 刷新成功后的处理
		public void sendRefreshDataSucceed(List<ChatContent> dataList) {
			// Runs at once on the calling thread, before the message is queued, and empties the
			// input box again.
			clearContent();
			Message msg = obtainMessage();
			msg.what = REFRESH_MSG_OK;
			msg.obj = dataList;
			sendMessage(msg);
		}

		// Refresh数据加载出错
		public void sendRefreshDataFailure(List<ChatContent> dataList) {
			Message msg = obtainMessage();
			msg.what = REFRESH_MSG_ERROR;
			sendMessage(msg);
		}

		// 多载入数据
		public void sendLoadMoreDataSucceed(List<ChatContent> dataList) {
			Message msg = obtainMessage();
			msg.what = LOAD_MORE_MSG_OK;
			msg.obj = dataList;
			sendMessage(msg);
		}

		// Loadmore加载出错
		public void sendLoadMoreDataFailure(List<ChatContent> dataList) {
			Message msg = obtainMessage();
			msg.what = LOAD_MORE_MSG_ERROR;
			sendMessage(msg);
		}

	}

	/** 实现刷新Listener监听 **/
	protected class ChatListViewOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		public ChatListViewOnRefreshListener2() {
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 加载更多
			if (messageListener != null) {
				// The page is raised only when a listener is set.
				currtPage++;
				messageListener.loadMoreMessage(currtPage, chatHandler);
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 刷新
			currtPage = 1;
			if (messageListener != null) {
				messageListener.refreshMessage(currtPage, chatHandler);
			}

		}

	}

	/**
	 * 监听器接口
	 * 
	 * 
	 */
	public interface IMessageListener {
		// 发送消息
		void sendMessage(String msg, ChatHandler handler);

		// 加载更多数据
		void loadMoreMessage(int page, ChatHandler handler);

		// 刷新数据
		void refreshMessage(int page, ChatHandler handler);
	}

}
