/*
 * Shows a leaflet's comments as a paged chat list and lets the user send a review decision with a
 * comment. The leaflet arrives through the argument bundle built by getNewInstance, and
 * onViewCreated reads it back to get the id used by every request. MessageListener fetches
 * comments ten per page and turns them into chat entries with getChatContents. Both buttons call
 * approveLeaflet, one sending result 1 and the other result 2. Their callbacks hide the shared
 * progress dialog and post CLEAR_TEXT to the handler, which empties the comment box.
 */
package com.daldelor.mobilecrm.ui.newhome;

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
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.leaflet.Leaflet;
import com.daldelor.mobilecrm.model.leaflet.LeafletComment;
import com.daldelor.mobilecrm.net.InterfaceManagerLeaflet;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.view.ChatView;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.chatlist.ChatContent;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.FastJsonUtil;
import com.daldelor.raf.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 *
 * 审核
 */
public class PublicityMateriaBosssDeatailContentOne extends
		CrmBaseTitleBarLoadDataFragment {

	/**
	 * Filled by the InjectView annotation from the layout's view ids.
	 */
	@InjectView(R.id.chatview)
	private ChatView mChatView;
	/**
	 * Created empty in onViewCreated and handed to the chat view as its initial data.
	 */
	private List<ChatContent> mChatContents = null;

	// 审核
	@InjectView(R.id.approve_layout)
	private RelativeLayout mApproveLayout;
	/**
	 * Sends result 1, and only when the comment box is not empty.
	 */
	@InjectView(R.id.button2)
	private Button mOKBnt;
	/**
	 * Sends result 2, and the comment may be left empty.
	 */
	@InjectView(R.id.button1)
	private Button mRejecttBnt;
	@InjectView(R.id.content)
	private EditText mContentEdit;

	/**
	 * Message code that the handler at the end of the class answers by clearing the comment box.
	 */
	private static final int CLEAR_TEXT = 1;
	private boolean isFristLoad = true;

	// 传值
	private Leaflet leaflet;
	/**
	 * Copied from the leaflet's tid in onViewCreated and used by both comment page requests.
	 */
	private long leafletId;

	/**
	 * Created on first use by createDailog and then reused for every submission.
	 */
	private ProgressDialogUtil mDailogProgress;

	/**
	 * Creates the dialog only once and also stores it in the inherited mProgress field, so the
	 * base class and this class share one dialog.
	 */
	private void createDailog() {
		if (mDailogProgress == null) {
			mDailogProgress = new ProgressDialogUtil(getActivity(), false);
		}
		mProgress = mDailogProgress;

	}

	/**
	 * Stores the leaflet under the key "leaflet", which onViewCreated reads back. A fragment
	 * created without this method has no arguments, and getArguments() would then return null
	 * there.
	 */
	public static PublicityMateriaBosssDeatailContentOne getNewInstance(
			Leaflet item) {
		PublicityMateriaBosssDeatailContentOne fragment = new PublicityMateriaBosssDeatailContentOne();
		Bundle bundle = new Bundle();
		bundle.putSerializable("leaflet", item);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void setTitleBarTitles() {
	}

	@Override
	protected void setTitleBarLeftBtn() {

	}

	@Override
	protected void setTitleBarRightBtn() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Passing false for attachToRoot leaves attaching the view to the fragment framework. The
		// view from the super call is not used.
		View view = inflater.inflate(
				R.layout.fragment_publicity_material_detail_boss_content,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Requires a Leaflet under "leaflet". Both the cast and the getTid call fail if it is
		// missing.
		leaflet = (Leaflet) getArguments().getSerializable("leaflet");
		leafletId = leaflet.getTid();

		mChatContents = new ArrayList<ChatContent>();
		// Allows the list to be pulled from both ends.
		mChatView.getChatListView().setMode(PullToRefreshBase.Mode.BOTH);
		mChatView.setChatContent(mChatContents);

		mOKBnt.setOnClickListener(new BntOnCliclListener());
		mRejecttBnt.setOnClickListener(new BntOnCliclListener());
		mChatView.refreshMessage();
		mChatView.setMessageListener(new MessageListener());
	}

	/**
	 * Returns null, not an empty list, when the input is null or empty. Otherwise it builds one
	 * entry per comment, marks each as not the user's own, and gives each the default head image.
	 * A blank commenter gets a fixed placeholder name.
	 */
	private List<ChatContent> getChatContents(List<LeafletComment> list) {
		List<ChatContent> lists = null;

		if (list != null && list.size() > 0) {
			lists = new ArrayList<ChatContent>();

			for (int i = 0; i < list.size(); i++) {
				ChatContent chatContent = new ChatContent();
				LeafletComment comment = list.get(i);
				chatContent.setContent(comment.getComment());
				if (!TextUtils.isEmpty(comment.getCommentPerson())) {
					chatContent.setName(comment.getCommentPerson());
				} else {
					chatContent.setName("匿名");
				}
				// Multiplies seconds into milliseconds in long arithmetic. For example, 1500
				// becomes 1,500,000.
				chatContent.setTime(comment.getCommentTime() * 1000L);
				chatContent.setUserPicId(R.drawable.default_head_img);
				chatContent.setSelf(false);
				lists.add(chatContent);
			}
		}

		return lists;
	}

	@Override
	protected void refreshView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	public void refreshData() {

	}

	private void loadData() {

	}

	private class MessageListener implements ChatView.IMessageListener {

		@Override
		public void refreshMessage(int pageIndex, final ChatView.ChatHandler chatHandler) {
			// Turns the page number into an offset with a page size of 10. Page 1 gives offset 0
			// and page 3 gives offset 20.
			InterfaceManagerLeaflet.getLeafletCommentList(PublicityMateriaBosssDeatailContentOne.this.mActivity, leafletId, (pageIndex - 1) * 10, 10, new ISuccessResponseHandler<Object>() {
                @Override
                public void success(Object retObj) throws Exception {
                    JSONObject obj = new JSONObject(retObj.toString());
                    // Expects the comments under the "commentList" key of the response object.
                    List<LeafletComment> list = FastJsonUtil.json2List(LeafletComment.class, obj.getJSONArray("commentList").toString());
                    List<ChatContent> contents = getChatContents(list);

                    // An empty or null result is reported as a failed refresh, so a leaflet with
                    // no comments takes the failure path.
                    if (contents != null && contents.size() > 0) {
                        chatHandler.sendRefreshDataSucceed(contents);
                    } else {
                        chatHandler.sendRefreshDataFailure(null);
                    }
                }
			}, new IErrorResponseHandler<String>() {
                @Override
                public void error(String retObj) throws Exception {
                    chatHandler.sendRefreshDataFailure(null);
                }
			});
		}

		@Override
		public void sendMessage(String msg, ChatView.ChatHandler chatHandler) {
			
		}

		/**
		 * Sends the same paged request as refreshMessage but reports through the load-more
		 * callbacks.
		 */
		@Override
		public void loadMoreMessage(int pageIndex, final ChatView.ChatHandler chatHandler) {

			InterfaceManagerLeaflet.getLeafletCommentList(PublicityMateriaBosssDeatailContentOne.this.mActivity, leafletId, (pageIndex - 1) * 10, 10, new ISuccessResponseHandler<Object>() {
                @Override
                public void success(Object retObj) throws Exception {
                    JSONObject obj = new JSONObject(retObj.toString());
                    List<LeafletComment> list = FastJsonUtil.json2List(LeafletComment.class, obj.getJSONArray("commentList").toString());
                    List<ChatContent> contents = getChatContents(list);

                    if (contents != null && contents.size() > 0) {
                        chatHandler.sendLoadMoreDataSucceed(contents);
                    } else {
                        chatHandler.sendLoadMoreDataFailure(null);
                    }
                }
            }, new IErrorResponseHandler<String>() {
                @Override
                public void error(String retObj) throws Exception {
                    chatHandler.sendLoadMoreDataFailure(null);
                }
            });
		}

	}

	private class BntOnCliclListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button2:
				String content = "";

				// With no text it shows a prompt and returns without sending a request or showing
				// the dialog.
				if (TextUtils.isEmpty(mContentEdit.getText().toString())) {
					ToastUtil.msgShow(mActivity, "请输入审核意见",
							Toast.LENGTH_SHORT);
					return;
				}
				content = mContentEdit.getText().toString();

				createDailog();
				mDailogProgress.showProcessDialog("", "正在提交审核");

				// Sends result code 1 with the current user's id and the leaflet's tid.
				InterfaceManagerLeaflet.approveLeaflet(getActivity(), userAccount.getId(), leaflet.getTid(), content, 1, new ISuccessResponseHandler<Object>() {
                    @Override
                    public void success(Object retObj) throws Exception {
                        ToastUtil.msgShow(getActivity(), "审核成功", Toast.LENGTH_SHORT);
                        mDailogProgress.hideProgress();
                        // The box is cleared through the handler on both success and error.
                        handler.sendEmptyMessage(CLEAR_TEXT);
                    }
				}, new IErrorResponseHandler<String>() {
                    @Override
                    public void error(String retObj) throws Exception {
                        ToastUtil.msgShow(getActivity(), "审核失败", Toast.LENGTH_SHORT);
                        mDailogProgress.hideProgress();
                        handler.sendEmptyMessage(CLEAR_TEXT);
                    }
				});

				break;
			case R.id.button1:
				String conment2 = "";

				// An empty box leaves conment2 as the empty string, which is sent unchanged.
				if (!TextUtils.isEmpty(mContentEdit.getText().toString())) {
					conment2 = mContentEdit.getText().toString();
				}

				createDailog();
				mDailogProgress.showProcessDialog("", "正在提交审核");

				// Same request as the other button, but with result code 2.
				InterfaceManagerLeaflet.approveLeaflet(getActivity(),userAccount.getId(), leaflet.getTid(), conment2, 2, new ISuccessResponseHandler<Object>() {
                    @Override
                    public void success(Object retObj) throws Exception {
                        ToastUtil.msgShow(getActivity(), "审核成功", Toast.LENGTH_SHORT);
                        mDailogProgress.hideProgress();
                        handler.sendEmptyMessage(CLEAR_TEXT);
                        // Only this branch reloads the comment list after a successful submission.
                        mChatView.refreshMessage();
                    }
				}, new IErrorResponseHandler<String>() {
                    @Override
                    public void error(String retObj) throws Exception {
                        ToastUtil.msgShow(getActivity(), "审核失败", Toast.LENGTH_SHORT);
                        mDailogProgress.hideProgress();
                        handler.sendEmptyMessage(CLEAR_TEXT);
                    }
				});
				break;
			}
		}
	}

	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that constructs the
	 * fragment, and messages are handled on that thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLEAR_TEXT:
				mContentEdit.setText("");
				break;
			}
		}
	};
}
