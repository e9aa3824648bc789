/*
 * Builds a chat panel from a pull-to-refresh message list and an optional send bar, and leaves all
 * loading and sending to a host-supplied IMessageListener. A pull, refreshMessage() or a sent
 * message calls the listener with a page number and the ChatHandler. The listener reports back
 * through that handler's send* methods, and handleMessage fills the list, ends the spinner and
 * restores the pull mode. The refresh order decides which pull direction reloads page 1 and which
 * loads the next page, and whether extra pages are added at the end or the top. currtPage is
 * shared by the pull callbacks and the error cases.
 */
package com.daldelor.mobilecrm.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.ui.view.chatlist.ChatContent;
import com.daldelor.raf.ui.view.chatlist.ChatListView;
import com.daldelor.raf.util.EditTextUtil;
import com.daldelor.raf.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 聊天列表view控件，支持上下拉刷新及发送消息
 * 
 */
public class ChatView extends LinearLayout {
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
	/**
	 * Values of mRefreshOrder: with HEAD, pulling down reloads page 1 and pulling up loads the
	 * next page; with FOOT the two directions swap.
	 */
	public final static int REFRESH_FRON_HEAD = 0;
	public final static int REFRESH_FRON_FOOT = 1;

	/**
	 * Mode restored after every finished or failed load, since showing a spinner through
	 * setRefreshing narrows the list to one direction first.
	 */
	private PullToRefreshBase.Mode mPullMode = PullToRefreshBase.Mode.BOTH;

	private ChatListView mChatListView;
	private EditText mContentText;
	private Button mSendButton;
	private LinearLayout mRecordLinearLayout;

	private int		mRefreshOrder = REFRESH_FRON_FOOT;			// 记录刷新的顺序0表示从最上面刷新
	private boolean mShowSendBar = true;				// 是否显示发送消息栏
	private String	mEmptyTip = "没有数据";

	private IMessageListener messageListener;

	/**
	 * Bound to the main looper, so the listener may call the send* helpers from a worker thread
	 * and the list is still changed on the UI thread.
	 */
	private ChatHandler chatHandler = new ChatHandler(Looper.getMainLooper());

	/**
	 * Page last asked for: set to 1 by each refresh, raised by one before each load-more, lowered
	 * by one on either error message.
	 */
	private int currtPage = 1;

	public ChatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	/**
	 * 设置发送消息的监听
	 * 
	 * @param messageListener
	 */
	public void setMessageListener(IMessageListener messageListener) {
		this.messageListener = messageListener;
	}

	/**
	 * 设置拉动模式
	 * 
	 * @param mode
	 */
	public void setPullMode(PullToRefreshBase.Mode mode) {
		mPullMode = mode;
		// Applied to the list at once and also kept, so the handler can restore it after each
		// load.
		getChatListView().setMode(mPullMode);
	}

	public PullToRefreshBase.Mode getPullMode() {
		return mPullMode;
	}
	
	/**
	 * 初始加载聊天内容
	 */
	public void refreshMessage() {
		// Only posted, so the call returns at once and the load starts 500 ms later on the main
		// looper, in the direction that mRefreshOrder assigns to reloading page 1.
		chatHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Narrowing the mode to the refresh direction for this order shows the spinner on
				// that side. setRefreshing(true) calls no refresh listener (pulltorefresh 2.1.1), so
				// the refresh callback of that side is called here.
				if (mRefreshOrder == REFRESH_FRON_HEAD) {
					mChatListView.getChatListView().setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					mChatListView.getChatListView().setRefreshing(true);
					new ChatListViewOnRefreshListener2().onPullDownToRefresh(mChatListView.getChatListView());
				} else {
					mChatListView.getChatListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					mChatListView.getChatListView().setRefreshing(true);
					new ChatListViewOnRefreshListener2().onPullUpToRefresh(mChatListView.getChatListView());
				}
				
			}
		}, 500);
		
	}
	
	/**
	 * 关闭chat 组件的发送消息栏
	 */
	public void closeChat() {
		mRecordLinearLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 获取聊天中作用的ListView
	 * 
	 * @return
	 */
	public PullToRefreshListView getChatListView() {
		return mChatListView.getChatListView();
	}

	public void openChat() {
		mRecordLinearLayout.setVisibility(View.VISIBLE);
	}
	
	public ChatView(Context context) {
		this(context, null);
	}

	public ChatView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Attributes are read by position in the R.styleable.ChatView array: 0 is the send-bar
		// flag (default false), 1 the empty tip, 2 the refresh order (default FOOT); so with no
		// attribute the send bar is hidden, despite the field's initial true.
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ChatView);
		mEmptyTip = a.getString(1);
		// attachToRoot is true, so the layout's views become children of this view and the
		// findViewById calls below can reach them.
		LayoutInflater.from(getContext()).inflate(R.layout.view_chatview, this,	true);
		mChatListView = (ChatListView) findViewById(R.id.chatListView);
		mChatListView.setOnRefreshListener2(new ChatListViewOnRefreshListener2());
		// A null or empty tip leaves the list's empty tip unchanged.
		if (!TextUtils.isEmpty(mEmptyTip)) {
			mChatListView.setEmptyTip(mEmptyTip);
		}
		mShowSendBar = a.getBoolean(0, false);
		mRefreshOrder = a.getInt(2,REFRESH_FRON_FOOT);
		mRecordLinearLayout = (LinearLayout) findViewById(R.id.recordLinearLayout);
		// Has to come after mRecordLinearLayout is found, because setSendShow changes its
		// visibility.
		setSendShow(context, mShowSendBar);
		a.recycle();
	}
	
	public void setSendShow(Context context, boolean isShow) {
		// The edit text and button are looked up and wired only in the shown case, so mContentText
		// stays null until the bar has been shown once; each call with true sets a new click
		// listener.
		if (isShow) {
			mRecordLinearLayout.setVisibility(View.VISIBLE);
			mContentText = (EditText) findViewById(R.id.messageEditText);
			mSendButton = (Button) findViewById(R.id.sendButton);
			EditTextUtil.noEmojEdit(context, mContentText, mSendButton, false);
			mSendButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// trim() makes input of only spaces count as empty, which just shows the
					// toast.
					String msg = mContentText.getText().toString().trim();

					if (msg == null || "".equals(msg)) {
						ToastUtil.msgShow(getContext(), "请输入要发送的消息",Toast.LENGTH_SHORT);
					} else {
						if (messageListener != null) {
							// The listener reports the result through sendMessageSucceed or
							// sendMessageFailure on this handler.
							messageListener.sendMessage(msg, chatHandler);
						}
						
						// The box is cleared as soon as the text is handed off, before any result,
						// and also when no listener is set.
						clearContent();
					}

				}
			});
		} else {
			mRecordLinearLayout.setVisibility(View.GONE);
		}
	}

	private void clearContent() {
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
			// Safe to call from any thread; the reaction runs later in handleMessage on the main
			// looper.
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
				// Old rows are cleared before the new page is set, so a refresh replaces rather
				// than merges; a null or empty result leaves the empty view showing.
				mChatListView.getChatListView().onRefreshComplete();
				mChatListView.getChatListView().setMode(mPullMode);
				mChatListView.getEmptyView().setVisibility(View.GONE);
				List<ChatContent> dataList = (List<ChatContent>) msg.obj;
				mChatListView.clearChatData();
				if (dataList != null && dataList.size() > 0) {
					mChatListView.setChatContents(dataList);
				}else {
					mChatListView.getEmptyView().setVisibility(View.VISIBLE);
				}
				break;
			case LOAD_MORE_MSG_OK:
				mChatListView.getChatListView().onRefreshComplete();
				mChatListView.getChatListView().setMode(mPullMode);
				List<ChatContent> moreDataList = (List<ChatContent>) msg.obj;
				// A null or empty extra page leaves the rows as they are, while currtPage keeps
				// its raised value.
				if (moreDataList != null && moreDataList.size() > 0) {
					// 跟据ListView 刷新的顺序来决定 刷新数据追加到尾部还是头部
					if (mRefreshOrder == REFRESH_FRON_HEAD) {
						mChatListView.appendChatContents(moreDataList);
					} else {
						mChatListView.appendTopChatContents(moreDataList);
					}
					
				}
				break;
			case SEND_MSG_OK:
				// Shows the end spinner and calls the pull-from-end callback (setRefreshing calls
				// none). In FOOT order that is a refresh; in HEAD order it is a load-more.
				mChatListView.getChatListView().setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				mChatListView.getChatListView().setRefreshing(true);
				new ChatListViewOnRefreshListener2().onPullUpToRefresh(mChatListView.getChatListView());
				break;
			case SEND_MSG_ERROR:
				// Only ends a spinner that may be showing and restores the mode; nothing is
				// reloaded.
				mChatListView.getChatListView().onRefreshComplete();
				mChatListView.getChatListView().setMode(mPullMode);
				break;
			case REFRESH_MSG_ERROR:
				currtPage--;
				// Existing rows are kept; only the spinner ends and the empty view is shown.
				mChatListView.getChatListView().onRefreshComplete();
				mChatListView.getChatListView().setMode(mPullMode);
				mChatListView.getEmptyView().setVisibility(View.VISIBLE);
				break;
			case LOAD_MORE_MSG_ERROR:
				// Steps back so the next load-more asks for the failed page again: page 3 fails,
				// currtPage goes back to 2, the next pull asks for 3.
				currtPage--;
				mChatListView.getChatListView().onRefreshComplete();
				mChatListView.getChatListView().setMode(mPullMode);
				break;
			}
		}

		// 刷新成功后的处理
		public void sendRefreshDataSucceed(List<ChatContent> dataList) {
			// obtainMessage takes a pooled Message already targeted at this handler; the list
			// travels in obj and is cast back in handleMessage.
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
	private class ChatListViewOnRefreshListener2 implements PullToRefreshBase.OnRefreshListener2<ListView> {

		public ChatListViewOnRefreshListener2() {
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 刷新
			if (mRefreshOrder == REFRESH_FRON_HEAD) {
				// getLoadingLayoutProxy(true, false) addresses only the start loading layout, so
				// only the pull-down label changes.
				refreshView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
				if (messageListener != null) {
					currtPage = 1;
					messageListener.refreshMessage(currtPage,chatHandler);
				}
			} else if (mRefreshOrder == REFRESH_FRON_FOOT) {// 加载更多
				refreshView.getLoadingLayoutProxy(true, false).setPullLabel("下拉加载更多");
				if (messageListener != null) {
					// In this branch the page is raised only when a listener is set.
					currtPage++;
					messageListener.loadMoreMessage(currtPage, chatHandler);
				}
			}

			
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			if (mRefreshOrder == REFRESH_FRON_HEAD) {
				// 加载更多
				currtPage++;
				// getLoadingLayoutProxy(false, true) addresses only the end loading layout, so
				// only the pull-up label changes.
				refreshView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
				if (messageListener != null) {
					messageListener.loadMoreMessage(currtPage,chatHandler);
				}

			} else if (mRefreshOrder == REFRESH_FRON_FOOT) {
				// 刷新
				refreshView.getLoadingLayoutProxy(false, true).setPullLabel("上拉刷新");
				if (messageListener != null) {
					currtPage = 1;
					messageListener.refreshMessage(currtPage,chatHandler);
				}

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
		void loadMoreMessage(int page,ChatHandler handler);

		// 刷新数据
		void refreshMessage(int page,ChatHandler handler);
	}

}
