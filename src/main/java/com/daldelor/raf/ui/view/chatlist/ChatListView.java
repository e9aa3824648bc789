/*
 * Custom LinearLayout that inflates a pull-to-refresh list and shows chat messages in it. Each row
 * shows either a left or a right bubble, depending on whether the message is the user's own. All
 * data lives in one list, chatContents, which the inner adapter reads directly. Every public
 * mutator changes that list and then calls notifyDataSetChanged so the rows redraw. A pull
 * listener labels the loading header with the last refresh time for each pull direction, read from
 * and written to shared preferences. Callers drive loading by registering an OnRefreshListener2
 * and calling onRefreshComplete when their load ends.
 */
package com.daldelor.raf.ui.view.chatlist;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldelor.raf.R;
import com.daldelor.raf.ui.adapter.ViewHolder;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.util.NetworkImageViewUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnPullEventListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatListView extends LinearLayout {

	private PullToRefreshListView chatList;
	private List<ChatContent> chatContents;
	private ChatListAdapter chatAdapter;
	private Context mContext;
	private LinearLayout mEmptyLayout;
	private TextView mEmptyTip;
	/**
	 * mFormat formats each message time in its row; mRefreshTimeFormat formats the refresh
	 * timestamp that is stored and later shown in the header.
	 */
	private DateFormat mFormat, mRefreshTimeFormat;
	private TypedArray ta;
	private boolean mIsShowDivider;
	/**
	 * Color from the backgroud_color attribute; 0 means unset, and initView then leaves the list
	 * background as the layout defines it.
	 */
	private int mBackgroud;

	/**
	 * Name of the shared preferences file that holds both per-direction refresh timestamps.
	 */
	private final static String CHAT_LIST_SHAREDPREFERENCES = "ChatListRefreshTime";

	public PullToRefreshListView getChatListView() {
		return chatList;
	}

	public ChatListView(Context context) {
		super(context);

		// No attributes are read here, so mBackgroud stays 0 and mIsShowDivider stays false, which
		// makes initView set the divider height to 0.
		initView(context);
	}

	public ChatListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		ta = context.obtainStyledAttributes(attrs, R.styleable.ChatListView);

		// Both attributes must be read before initView, which applies them to the list; dividers
		// default to shown when the attribute is absent.
		mIsShowDivider = ta.getBoolean(R.styleable.ChatListView_is_show_divider_line, true);
		mBackgroud = ta.getInteger(R.styleable.ChatListView_backgroud_color, 0);

		initView(context);
		init();

		ta.recycle();
	}

	public List<ChatContent> getChatContents() {
		return chatContents;
	}

	/**
	 * 获取空View
	 */
	public View getEmptyView() {
		return mEmptyLayout;
	}

	/**
	 * 设置空内容提示
	 */
	public void setEmptyTip(String tip) {
		// Null or empty tips are ignored, so the text from the layout stays.
		if (!TextUtils.isEmpty(tip))
			mEmptyTip.setText(tip);
	}

	private void initView(Context context) {
		mContext = context;
		mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		mRefreshTimeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss", Locale.CHINA);
		LayoutInflater.from(context).inflate(R.layout.view_chat_list, this, true);
		mEmptyLayout = (LinearLayout) findViewById(R.id.nodataLayout);
		mEmptyLayout.setVisibility(View.GONE);

		mEmptyTip = (TextView) findViewById(R.id.emptyTip);
		chatList = (PullToRefreshListView) findViewById(R.id.list);
		if (mBackgroud != 0) {
			chatList.setBackgroundColor(mBackgroud);
		}
		if (!mIsShowDivider) {
			chatList.getRefreshableView().setDividerHeight(0);
		}
		
		// Only a pull from the bottom refreshes by default; the PULL_FROM_START branch below runs
		// only if a caller changes the mode through getChatListView.
		chatList.setMode(Mode.PULL_FROM_END);
		chatList.setOnPullEventListener(new OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state, Mode direction) {
				if (state.equals(State.PULL_TO_REFRESH) && direction.equals(Mode.PULL_FROM_START)) {
					refreshView.getLoadingLayoutProxy().setRefreshingLabel("加载中");
					// When no time has been stored for this direction yet, the header keeps its
					// previous label.
					if (getLastRefreshTiem(Mode.PULL_FROM_START) != null)
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次更新于  : " + getLastRefreshTiem(Mode.PULL_FROM_START));
				} else if (state.equals(State.PULL_TO_REFRESH) && direction.equals(Mode.PULL_FROM_END)) {
					refreshView.getLoadingLayoutProxy().setRefreshingLabel("加载中");
					if (getLastRefreshTiem(Mode.PULL_FROM_END) != null)
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次更新于  : " + getLastRefreshTiem(Mode.PULL_FROM_END));
				} else if (state.equals(State.OVERSCROLLING)) {

				}
				// The time is saved once the list reaches REFRESHING, so the next pull shows when
				// this refresh started.
				if (refreshView.getState().equals(State.REFRESHING)) {
					setLastRefreshTiem(direction);
				}
			}
		});
		chatContents = new ArrayList<ChatContent>();
		chatAdapter = new ChatListAdapter();
		chatList.setAdapter(chatAdapter);

	}

	private void setLastRefreshTiem(Mode direction) {
		String lastTime = mRefreshTimeFormat.format(new Date(System.currentTimeMillis()));
		if (direction.equals(Mode.PULL_FROM_START)) {
			SharedPreferencesUtil.putSharePre(mContext, CHAT_LIST_SHAREDPREFERENCES, "PullFromStartLastRefreshTime", lastTime);
		} else if (direction.equals(Mode.PULL_FROM_END)) {
			SharedPreferencesUtil.putSharePre(mContext, CHAT_LIST_SHAREDPREFERENCES, "PullFromEndLastRefreshTime", lastTime);
		}
	}

	/**
	 * Returns null when nothing was saved for that direction, or when the direction is neither
	 * PULL_FROM_START nor PULL_FROM_END.
	 */
	private String getLastRefreshTiem(Mode direction) {
		String lastTime = null;
		if (direction.equals(Mode.PULL_FROM_START)) {
			lastTime = SharedPreferencesUtil.getSharePreStr(mContext, CHAT_LIST_SHAREDPREFERENCES, "PullFromStartLastRefreshTime", null);
		} else if (direction.equals(Mode.PULL_FROM_END)) {
			lastTime = SharedPreferencesUtil.getSharePreStr(mContext, CHAT_LIST_SHAREDPREFERENCES, "PullFromEndLastRefreshTime", null);
		}
		return lastTime;
	}

	private void init() {

	}

	public void setChatContents(List<ChatContent> chatContents) {
		// A null argument swaps in a new empty list and so clears the rows; a non-null list is
		// appended after the current contents rather than replacing them.
		if (chatContents == null) {
			this.chatContents = new ArrayList<ChatContent>();
		} else {
			this.chatContents.addAll(chatContents);
		}
		chatAdapter.notifyDataSetChanged();

	}

	/**
	 * 顶部添加数据
	 */
	public void appendTopChatContents(List<ChatContent> chatContents) {
		if (this.chatContents == null) {
			this.chatContents = new ArrayList<ChatContent>();
		}
		if (chatContents != null) {
			// Inserting at index 0 keeps the given items in their order above the old ones, e.g.
			// [c, d] onto [a, b] gives [c, d, a, b].
			this.chatContents.addAll(0, chatContents);
		}
		chatAdapter.notifyDataSetChanged();

	}

	/**
	 * 清空数据
	 */
	public void clearChatData() {
		if (chatContents != null) {
			chatContents.clear();
			chatAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 末尾添加一条聊天记录
	 * 
	 * @param content
	 */
	public void appendChatContent(ChatContent content) {
		if (chatContents == null) {
			chatContents = new ArrayList<ChatContent>();
		}
		chatContents.add(content);
		chatAdapter.notifyDataSetChanged();
	}

	public void appendChatContents(List<ChatContent> contents) {
		if (chatContents == null) {
			chatContents = new ArrayList<ChatContent>();
		}
		if (contents != null) {
			chatContents.addAll(contents);
		}
		chatAdapter.notifyDataSetChanged();
	}

	/**
	 * The adapter reads the outer chatContents field on each call, so a list swapped in by a
	 * mutator is picked up at the next notifyDataSetChanged.
	 */
	class ChatListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return chatContents.size();
		}

		@Override
		public Object getItem(int position) {
			return chatContents.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift when items are inserted at the top.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row uses one layout that holds both the left and the right bubble; only one of
			// them is shown per message.
			ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.view_chat_list_item_left, position);
			ChatContent content = null;
			content = chatContents.get(position);
			LinearLayout re_left = (LinearLayout) holder.getView(R.id.re_left);
			RelativeLayout re_right = (RelativeLayout) holder.getView(R.id.re_right);
			// Both visibilities are set on every bind because a recycled row may have shown the
			// other side.
			if (content.isSelf()) {
				re_left.setVisibility(View.GONE);
				re_right.setVisibility(View.VISIBLE);
				setRigthChart(holder, content);

			} else {
				re_left.setVisibility(View.VISIBLE);
				re_right.setVisibility(View.GONE);
				setLefChart(holder, content);
			}

			return holder.getConvertView();
		}

	}

	public void setOnRefreshListener2(PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2) {
		if (onRefreshListener2 != null) {
			chatList.setOnRefreshListener(onRefreshListener2);
		}
	}

	/**
	 * Call this after the load started by the refresh listener has finished, so the list leaves
	 * its refreshing state.
	 */
	public void onRefreshComplete() {
		chatList.onRefreshComplete();
	}

	public void setSelection(int position) {
		// Goes to the inner ListView, since the pull-to-refresh wrapper is not the list itself.
		chatList.getRefreshableView().setSelection(position);
	}

	private void setLefChart(ViewHolder holder, ChatContent content) {

		TextView time = (TextView) holder.getView(R.id.time);
		FramedNetworkImageView user_pic = (FramedNetworkImageView) holder.getView(R.id.user_pic);
		TextView user_name = (TextView) holder.getView(R.id.user_name);
		TextView contentText = (TextView) holder.getView(R.id.content);

		LinearLayout textBody = (LinearLayout) holder.getView(R.id.leftTextBody);

		// getTime is taken as epoch milliseconds and shown as "yyyy-MM-dd HH:mm:ss".
		time.setText(mFormat.format(new Date(content.getTime())));
		// Picture ids -1 and 0 both mean no picture and fall back to the default head drawable.
		if (content.getUserPicId() == -1 || content.getUserPicId() == 0) {
			user_pic.setDefaultImageResId(R.drawable.view_timeline_default_head);
		} else {
			user_pic.setDefaultImageResId(content.getUserPicId());
		}

		// setImageUrl is called on every bind, null included, so each row sets its own URL over
		// whatever a recycled view held.
		if (content.getUserPicUrl() != null) {
			user_pic.setImageUrl(content.getUserPicUrl(), NetworkImageViewUtil.getImageLoader(getContext()));
		} else {
			user_pic.setImageUrl(null, NetworkImageViewUtil.getImageLoader(getContext()));
		}
		contentText.setText(content.getContent());

		ViewGroup.LayoutParams params = textBody.getLayoutParams();
		// The width is reset to WRAP_CONTENT on each bind so the bubble takes the width of its
		// content.
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		textBody.setLayoutParams(params);
		user_name.setText(content.getName());
	}

	/**
	 * Same steps as setLefChart, applied to the right-side views.
	 */
	private void setRigthChart(ViewHolder holder, ChatContent content) {

		TextView time = (TextView) holder.getView(R.id.time_r);
		FramedNetworkImageView user_pic = (FramedNetworkImageView) holder.getView(R.id.user_pic_r);
		TextView user_name = (TextView) holder.getView(R.id.user_name_r);
		TextView contentText = (TextView) holder.getView(R.id.content_r);

		LinearLayout textBody = (LinearLayout) holder.getView(R.id.rightTextBody);

		time.setText(mFormat.format(new Date(content.getTime())));
		if (content.getUserPicId() == -1 || content.getUserPicId() == 0) {
			user_pic.setDefaultImageResId(R.drawable.view_timeline_default_head);
		} else {
			user_pic.setDefaultImageResId(content.getUserPicId());
		}
		if (content.getUserPicUrl() != null) {
			user_pic.setImageUrl(content.getUserPicUrl(), NetworkImageViewUtil.getImageLoader(getContext()));
		} else {
			user_pic.setImageUrl(null, NetworkImageViewUtil.getImageLoader(getContext()));
		}
		contentText.setText(content.getContent());

		ViewGroup.LayoutParams params = textBody.getLayoutParams();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		textBody.setLayoutParams(params);
		user_name.setText(content.getName());

	}

}
