/*
 * Shows a leaflet's detail as three tabs of chat-style rows: review records, comments and
 * collected info. Reviewers who did not create the leaflet also get approve and reject buttons.
 * onViewCreated reads the Leaflet argument, fills the counts, picks the starting tab and wires the
 * listeners. ChatView calls back into MessageListener, which hands off to setChatHandler. That
 * method uses mCurrentIndex to choose one of three requests and converts the reply with a
 * getChatContents overload. TabClick changes mCurrentIndex before asking for a reload, so the new
 * tab's data is fetched. Approving or rejecting sets a needRefresh result on the host activity and
 * finishes it.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.leaflet.Leaflet;
import com.daldelor.mobilecrm.model.leaflet.LeafletComment;
import com.daldelor.mobilecrm.net.BaseInterfaceManager;
import com.daldelor.mobilecrm.net.InterfaceManagerLeaflet;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.view.ChatView;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.chatlist.ChatContent;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.FastJsonUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class PublicityMateriaNormalDeatailContentTwo extends CrmBaseTitleBarLoadDataFragment {
	
	private static final int CLEAR_TEXT = 1;
	/**
	 * Tab indices 1 to 3. mCurrentIndex holds one of them, and both setChatHandler and TabClick
	 * switch on it.
	 */
	private static final int INDEX_OF_REVIEW=1;
	private static final int INDEX_OF_COMMENT = INDEX_OF_REVIEW+1;
	private static final int INDEX_OF_INFO = INDEX_OF_REVIEW+2;
	/**
	 * Given to ChatView once as its starting list; later data reaches the view through chatHandler
	 * instead.
	 */
	private List<ChatContent> mChatContents = null;
	private ProgressDialogUtil mDailogProgress;
	
	/**
	 * Static, so every instance shares these colors; they are reloaded from resources on each
	 * onViewCreated.
	 */
	private static int defaultColor;
	private static int choiceColor;
	
	@InjectView(R.id.approveLayout)private RelativeLayout mApproveLayout;
	@InjectView(R.id.chatview) private ChatView mChatView;
	@InjectView(R.id.button1) private Button mRejecttBnt;
	@InjectView(R.id.button2) private Button mOKBnt;
	@InjectView(R.id.tab1_num) private TextView mApproveCount;
	@InjectView(R.id.tab2_num) private TextView mCommentCount;
	@InjectView(R.id.tab3_num) private TextView mCollectInfoCount;
	@InjectView(R.id.tab1) private RelativeLayout tab1;
	@InjectView(R.id.tab2) private RelativeLayout tab2;
	@InjectView(R.id.tab3) private RelativeLayout tab3;
	@InjectView(R.id.content) private EditText mContentEdit;
	/**
	 * Which tab the next refresh or load-more fetches for.
	 */
	private int mCurrentIndex;
	private Leaflet leaflet;
	private long leafletId;
	/**
	 * The comment and info lists grow page by page; MessageListener.refreshMessage replaces all
	 * three with empty lists.
	 */
	private List<ChatContent> infoContents;
	private List<ChatContent> commentContents;
	private List<ChatContent> reviewContents;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_publicity_material_detail_content, container, false);

		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Requires a Serializable "leaflet" argument; without it the next line throws a
		// NullPointerException.
		leaflet = (Leaflet)getArguments().getSerializable("leaflet");
		leafletId = leaflet.getTid();
		mChatContents = new ArrayList<ChatContent>();
		// Lets the list be pulled at both ends.
		mChatView.getChatListView().setMode(PullToRefreshBase.Mode.BOTH);
		mChatView.setChatContent(mChatContents);
		infoContents = new ArrayList<ChatContent>();
		commentContents = new ArrayList<ChatContent>();
		reviewContents = new ArrayList<ChatContent>();
		// The counts come from the passed leaflet only and are not updated after loads or approval
		// in this code.
		mApproveCount.setText(String.valueOf(leaflet.getApproveCount()));
		mCollectInfoCount.setText(String.valueOf(leaflet.getCollectCount()));
		mCommentCount.setText(String.valueOf(leaflet.getCommentCount()));
		mChatView.refreshMessage();
		mChatView.setMessageListener(new MessageListener());
		defaultColor = getResources().getColor(R.color.white);
		choiceColor = getResources().getColor(R.color.menu_item_blue);
		// For status 1, 2 or 3 the review tab is shown and selected, and the leaflet's creator
		// does not see the approve/reject layout. For any other status the review tab and that
		// layout are hidden and the comments tab starts selected.
		if (leaflet.getStatus()==1 ||leaflet.getStatus()==2||leaflet.getStatus()==3) {
			tab1.setOnClickListener(new TabClick());
			tab1.setBackgroundColor(choiceColor);
			mCurrentIndex = INDEX_OF_REVIEW;
			if (leaflet.getCreateUserId()==userAccount.getId()) {
				mApproveLayout.setVisibility(View.GONE);
			}
		}else {
			tab2.setBackgroundColor(choiceColor);
			tab1.setVisibility(View.GONE);
			mApproveLayout.setVisibility(View.GONE);
			mCurrentIndex = INDEX_OF_COMMENT;
		}
		// The tab2 and tab3 listeners are set in every case; tab1 gets one only in the status
		// branch above.
		tab2.setOnClickListener(new TabClick());
		tab3.setOnClickListener(new TabClick());
		mOKBnt.setOnClickListener(new BntOnCliclListener());
		mRejecttBnt.setOnClickListener(new BntOnCliclListener());
	}
	@Override
	protected void setTitleBarTitles() {}
	@Override
	protected void setTitleBarLeftBtn() {}
	@Override
	protected void setTitleBarRightBtn() {}
	@Override
	protected void initData() {}
	@Override
	public void refreshData() {}
	@Override
	protected void refreshView() {}
	
	/**
	 * Handles both buttons. button2 approves with code 1 and sends the text even when it is empty;
	 * button1 sends code 2 and needs a non-empty reason.
	 */
	private class BntOnCliclListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.button2:
				String content = mContentEdit.getText().toString();
				// Must run before showProcessDialog, because mDailogProgress stays null until the
				// first call.
				createDailog();
				mDailogProgress.showProcessDialog("", "正在提交审核");
				InterfaceManagerLeaflet.approveLeaflet(getActivity(), userAccount.getId(), leaflet.getTid(),
						content, 1,
						new ISuccessResponseHandler<Object>() {
							@Override
							public void success(Object retObj) throws Exception {
								ToastUtil.msgShow(getActivity(), "审核成功",Toast.LENGTH_SHORT);
								mDailogProgress.hideProgress();
								// The result is set before finish so the caller receives
								// needRefresh.
								setNeedRefresh(mActivity.getIntent());
								mActivity.finish();
							}
						}, new IErrorResponseHandler<String>() {
							@Override public void error(String retObj) throws Exception {
								ToastUtil.msgShow(getActivity(), "审核失败",Toast.LENGTH_SHORT);
								mDailogProgress.hideProgress();
							}
						});
				break;
			case R.id.button1:
				String reason = mContentEdit.getText().toString();
				if (TextUtils.isEmpty(reason)) {
					ToastUtil.msgShow(getActivity(), "请输入拒绝原因！", Toast.LENGTH_SHORT);
					// Leaves the switch without sending any request, so an empty reason never
					// reaches the server.
					break;
				}
				createDailog();
				mDailogProgress.showProcessDialog("", "正在提交审核");
				InterfaceManagerLeaflet.approveLeaflet(getActivity(), userAccount.getId(), leaflet.getTid(),
						reason, 2,
						new ISuccessResponseHandler<Object>() {
							@Override
							public void success(Object retObj) throws Exception {
								mDailogProgress.hideProgress();
								setNeedRefresh(mActivity.getIntent());
								mActivity.finish();
								mChatView.refreshMessage();
							}
						}, new IErrorResponseHandler<String>() {
							@Override public void error(String retObj) throws Exception {
								ToastUtil.msgShow(getActivity(), "审核失败",Toast.LENGTH_SHORT);
								mDailogProgress.hideProgress();
							}
						});
				break;
			}
		}
		
	}
	
	/**
	 * Resets the other two tabs to defaultColor, colors the clicked one, and sets mCurrentIndex
	 * before refreshMessage so the reload targets the new tab.
	 */
	private class TabClick implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.tab1:
				tab2.setBackgroundColor(defaultColor);
				tab3.setBackgroundColor(defaultColor);
				mCurrentIndex = INDEX_OF_REVIEW;
				// The approval layout is visible only on the review tab, and only to someone other
				// than the creator.
				if (leaflet.getCreateUserId()==userAccount.getId()) {
					mApproveLayout.setVisibility(View.GONE);
				}else {
					mApproveLayout.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.tab2:
				tab1.setBackgroundColor(defaultColor);
				tab3.setBackgroundColor(defaultColor);
				mCurrentIndex = INDEX_OF_COMMENT;
				mApproveLayout.setVisibility(View.GONE);
				break;
			case R.id.tab3:
				tab1.setBackgroundColor(defaultColor);
				tab2.setBackgroundColor(defaultColor);
				mCurrentIndex = INDEX_OF_INFO;
				mApproveLayout.setVisibility(View.GONE);
				break;
			}
			view.setBackgroundColor(choiceColor);
			mChatView.refreshMessage();
		}
		
	}
	
	/**
	 * Refresh and load-more share setChatHandler. The difference is that refresh first swaps in
	 * empty lists, so paging starts over.
	 */
	private class MessageListener implements ChatView.IMessageListener {

		@Override
		public void sendMessage(String message, ChatView.ChatHandler chatHandler) {
		}

		@Override
		public void loadMoreMessage(int pageIndex, ChatView.ChatHandler chatHandler) {
			// Keeps the current lists so the fetched page is appended to the rows already shown.
			setChatHandler(pageIndex, chatHandler);
		}

		@Override
		public void refreshMessage(int pageIndex, ChatView.ChatHandler chatHandler) {
			infoContents=new ArrayList<ChatContent>();
			commentContents=new ArrayList<ChatContent>();
			reviewContents=new ArrayList<ChatContent>();
			setChatHandler(pageIndex, chatHandler);
		}
		
	}

	/**
	 * Page offsets come from pageIndex, as in the comment-tab request: load-more with pageIndex 2
	 * asks for rows 10 to 19 and adds them to the list from page 1. The review request takes no
	 * paging values.
	 */
	private void setChatHandler(int pageIndex, final ChatView.ChatHandler chatHandler) {
		switch (mCurrentIndex) {
		case INDEX_OF_REVIEW:
			InterfaceManagerLeaflet.getleafletapprovelist(mActivity, 
					leafletId, 
					new ISuccessResponseHandler<Object>() {
						@Override
						public void success(Object retObj) throws Exception {
							List<ChatContent> contents = getChatContents(retObj);
							// Cleared on every load because the review request always returns the
							// whole list; appending would duplicate rows on load-more.
							reviewContents.clear();
							if (contents!=null && !contents.isEmpty()) {
								reviewContents.addAll(contents);
							}
							chatHandler.sendRefreshDataSucceed(reviewContents);
						}
					}, new IErrorResponseHandler<String>() {
						@Override
						public void error(String retObj) throws Exception {
							// Failures pass null, so the view gets no replacement list.
							chatHandler.sendRefreshDataFailure(null);
						}
					});
			break;
		case INDEX_OF_COMMENT:
			// Pages hold 10 rows: pageIndex 1 asks for 10 rows from 0, pageIndex 3 for 10 from 20.
			InterfaceManagerLeaflet.getLeafletCommentList(mActivity, leafletId, (pageIndex-1)*10, 10,
					new ISuccessResponseHandler<Object>() {
						@Override
						public void success(Object retObj) throws Exception {
							// The comment rows are read from the "commentList" array of the reply.
							List<ChatContent> contents = getChatContents(retObj, "commentList");
							if (contents!=null && !contents.isEmpty()) {
								commentContents.addAll(contents);
							}
							chatHandler.sendRefreshDataSucceed(commentContents);
						}
					}, new IErrorResponseHandler<String>() {
						@Override
						public void error(String retObj) throws Exception {
							chatHandler.sendRefreshDataFailure(null);
						}
					});
			break;
		case INDEX_OF_INFO:
			InterfaceManagerLeaflet.getLeafletCollectInfoList(mActivity, leafletId, (pageIndex-1)*10, 10, 
					new ISuccessResponseHandler<Object>() {
						@Override
						public void success(Object retObj) throws Exception {
							// The info tab reuses the comment parser, keyed on "collectinfoList",
							// so each row is read as a LeafletComment.
							List<ChatContent> contents = getChatContents(retObj, "collectinfoList");
							if (contents!=null && !contents.isEmpty()) {
								infoContents.addAll(contents);
							}
							chatHandler.sendRefreshDataSucceed(infoContents);
						}
					}, new IErrorResponseHandler<String>() {
						@Override
						public void error(String retObj) throws Exception {
							chatHandler.sendRefreshDataFailure(null);
						}
					});
			break;
		}
	}

	/**
	 * Builds rows from the reply's "approveList" array. A missing array gives an empty list, and
	 * missing fields are left unset on that row. A JSON error is logged and the rows parsed before
	 * it are still returned.
	 */
	private List<ChatContent> getChatContents(Object retObj){
		List<ChatContent> list = new ArrayList<ChatContent>();
		try {
			JSONObject obj = new JSONObject(retObj.toString());
			if (obj.has("approveList")) {
				JSONArray array = obj.getJSONArray("approveList");
				if (array!=null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject arrayObject = array.getJSONObject(i);
						ChatContent content = new ChatContent();
						if (arrayObject.has("userName")) {
							content.setName(arrayObject.getString("userName"));
						}
						if (arrayObject.has("imageUrl")) {
							String url = arrayObject.getString("imageUrl");
							// Turns the stored image path into a full URL for the compressed
							// resource before storing it on the row.
							url = BaseInterfaceManager.getRemoteResouceUrlCompressed(mActivity, url);
							content.setUserPicUrl(url);
						}
						if (arrayObject.has("opinion")) {
							content.setContent(arrayObject.getString("opinion"));
						}
						if (arrayObject.has("approveTime")) {
							// approveTime is in seconds and ChatContent takes milliseconds, so
							// 1500 becomes 1500000.
							content.setTime(arrayObject.getLong("approveTime") * 1000L);
						}
						list.add(content);
					}
				}
			}
		} catch (JSONException e) {
			LogUtil.e("DATA", "json错误", e);
		}
		return list;
	}
	
	@SuppressLint("SimpleDateFormat")
	private List<ChatContent> getChatContents(Object retObj,String type){
		List<ChatContent> contents = new ArrayList<ChatContent>();
		try {
			JSONObject obj = new JSONObject(retObj.toString());
			List<LeafletComment> list = FastJsonUtil.json2List(LeafletComment.class, obj.getJSONArray(type).toString());
			if (list!=null && list.size()>0) {
				contents = new ArrayList<ChatContent>();
				for (int i = 0; i < list.size(); i++) {
					ChatContent chatContent = new ChatContent();
					LeafletComment cm = list.get(i);
					chatContent.setContent(cm.getComment());
					if (!TextUtils.isEmpty(cm.getCommentPerson())) {
						chatContent.setName(cm.getCommentPerson());
					}else {
						// A blank or null commentPerson gets a fixed placeholder name instead.
						chatContent.setName("匿名");
					}
					chatContent.setUserPicId(R.drawable.default_head_img);
					// Converts seconds to milliseconds, as in the approve-list parser.
					chatContent.setTime(cm.getCommentTime()*1000L);
					chatContent.setSelf(false);
					contents.add(chatContent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return contents;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLEAR_TEXT:
				mContentEdit.setText("");
				break;
			}
		}
	};
	/**
	 * Creates the dialog lazily and reuses it, and also stores it in the inherited mProgress
	 * field.
	 */
	private void createDailog() {
		if (mDailogProgress == null) {
			mDailogProgress = new ProgressDialogUtil(getActivity(), false);
		}
		mProgress = mDailogProgress;
	}
	
	/**
	 * Reuses the activity's own intent, or a new one if that is null, to return RESULT_OK with
	 * needRefresh set to true.
	 */
	private void setNeedRefresh(Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.putExtra("needRefresh", true);
		mActivity.setResult(Activity.RESULT_OK, intent);
	}
}
