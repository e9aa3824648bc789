/*
 * Shows one sales lead: who created it and when, its text and photos, a chat-style thread of
 * replies, and title-bar actions that depend on a mode string passed in the launching intent. The
 * lead object comes from the intent. refreshData fetches it again from the server and hands off to
 * refreshView, which fills the header, picks the status label and whether replies can be sent,
 * starts the reply thread and sizes the photo strip. The mode held in leadType decides which parts
 * show: find hides the thread and offers a take button, while receive shows the days left and a
 * four-item menu. Every server action in the menus closes the host activity on success.
 */
package com.daldelor.mobilecrm.ui.sales.clue;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.clue.Clue;
import com.daldelor.mobilecrm.model.clue.ClueResponse;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerClue;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.common.FileListAdapter;
import com.daldelor.mobilecrm.ui.followup.CustomerAddFragment;
import com.daldelor.mobilecrm.ui.view.ChatView;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.chatlist.ChatContent;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.DisplayUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.NetworkImageViewUtil;
import com.daldelor.raf.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 销售线索详情
 */
public class ClueDetailFragment extends CrmBaseTitleBarLoadDataFragment {

	public static final int COUNT_PER_PAGE = 10;

	// 领取
	public static final String LEAD_RECEIVE = "receive";
	// 找客户
	public static final String LEAD_FIND = "find";
	// 分享
	public static final String LEAD_SHARE = "share";
	// 处理
	public static final String LEAD_DISPOSE = "dispose";
	// 历史
	public static final String LEAD_HISTORY = "history";

	/**
	 * Values that refreshView assigns to disposeType from the lead's result code in share or
	 * dispose mode: 1 gives rise, 2 gives close, 3 gives return.
	 */
	private static final String DISPOSE_RISE = "rise"; // 晋级客户
	private static final String DISPOSE_CLOSE = "close"; // 关闭
	private static final String DISPOSE_RETURN = "return"; // 退还

	/** 跳转时传递线索ID的参数名 */
	public static final String INTENT_PARAM_NAME_OF_LEAD_ID = "leadID";

	@InjectView(R.id.leadDetailUserNameTextView)
	private TextView mLeadDetailUserNameTextView;

	@InjectView(R.id.leadDetailUserTypeTextView)
	private TextView mLeadDetailUserTypeTextView;

	@InjectView(R.id.leadDetailDateTextView)
	private TextView mLeadDetailDateTextView;

	@InjectView(R.id.leadDetailContentTextView)
	private TextView mLeadDetailContentTextView;

	/**
	 * Shared by two uses: it shows the promoted or closed status label, and in receive mode it
	 * shows the days left before the lead goes back to the pool.
	 */
	@InjectView(R.id.leadReturnTextView)
	private TextView mLeadReturnTextView;

	@InjectView(R.id.userPic)
	private FramedNetworkImageView userPic;

	/**
	 * Holds the reply thread; refreshView hides it in find mode and shows it in every other mode.
	 */
	@InjectView(R.id.fragment_container)
	private LinearLayout mFragmentContainer;

	/**
	 * Hidden at the start of each refreshView and shown again only for result codes 1 and 2.
	 */
	@InjectView(R.id.clueStatusBlock)
	private LinearLayout mClueStatusBlock;

	@InjectView(R.id.gridView)
	private GridView mPhotoGrid;

	/**
	 * Scrolls the single-row photo grid sideways; its scroll bar is turned off in onViewCreated.
	 */
	@InjectView(R.id.mScrollView)
	private HorizontalScrollView mScrollView;

	@InjectView(R.id.chatview)
	private ChatView mChatView;
	/**
	 * Start as empty lists for the adapter, then refreshView replaces them with the lead's
	 * thumbnail and full-size lists and hands both to the adapter.
	 */
	private ArrayList<String> mImageUrlList;
	private ArrayList<String> mBigImageUrlList;
	private FileListAdapter adapter;

	/**
	 * 用来记录当前线索的目前状态
	 */
	private String leadType = "";
	/**
	 * Stays empty unless the mode is share or dispose and the result code is 1, 2 or 3.
	 */
	private String disposeType = "";

	/** 当前查看的线索 */
	private Clue currentLead;

	/** 记录当前查看clue详情的id */
	private long leadId;

	/**
	 * Reused by every thread reload. It is cleared at the start of each successful fetch and
	 * passed to the chat handler on both success and failure, so an error reply passes whatever
	 * the previous load left in it.
	 */
	List<ChatContent> contents = new ArrayList<ChatContent>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_lead_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Keeps the keyboard hidden on entry and pans the window, rather than resizing it, when
		// the keyboard opens.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		// Null if the extra is absent. Every mode test is written as constant.equals(leadType), so
		// a null mode matches no branch instead of throwing.
		leadType = getActivity().getIntent().getStringExtra(
				"salesLeadDisposeType");

		mScrollView.setHorizontalScrollBarEnabled(false);
		mImageUrlList = new ArrayList<String>();
		mBigImageUrlList = new ArrayList<String>();

		adapter = new FileListAdapter(getActivity(), mImageUrlList,
				mBigImageUrlList);

		mPhotoGrid.setAdapter(adapter);

		// 获取传入参数
		currentLead = (Clue) getActivity().getIntent().getSerializableExtra(
				"clue");

		// Without a clue extra no request is made and leadId stays 0.
		if(currentLead!=null){
			leadId = currentLead.getId();
			InterfaceManagerClue.getClueInfo(getActivity(),
					leadId, new ISuccessResponseHandler<Object>() {
						@Override
						public void success(Object retObj) throws Exception {
							// The instanceof test alone already rejects null, so a null or
							// non-object reply is ignored.
							if (retObj != null && retObj instanceof JSONObject) {
								JSONObject jsonObject = (JSONObject) retObj;
								currentLead.fromJsonObject(mActivity,
										jsonObject);
								initData();
							}
						}
					}, null);
		}

	}

	@Override
	protected void initData() {

	}

	private void initChatView() {
		// Pulling from the start of the list triggers refreshMessage on the listener below.
		mChatView.setPullMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mChatView.setMessageListener(new ChatView.IMessageListener() {

			@Override
			public void sendMessage(String msg,
					final ChatView.ChatHandler chatHandler) {
				// If building or sending the reply throws, the stack trace is printed and the chat
				// handler gets neither a success nor a failure call.
				try {
					ClueResponse clueResponse = new ClueResponse();
					clueResponse.setClueId(leadId);
					clueResponse.setContent(msg);
					// The reply is recorded under the logged-in account's id.
					clueResponse.setResponseUserId(userAccount.getId());
					InterfaceManagerClue.addClueResponseInfo(mActivity,
							clueResponse, new ISuccessResponseHandler<Object>() {
								@Override
								public void success(Object retObj)
										throws Exception {
									chatHandler.sendMessageSucceed();
								}
							}, new IErrorResponseHandler<String>() {

								@Override
								public void error(String retObj)
										throws Exception {
									chatHandler.sendMessageFailure();
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The page number is ignored: refresh and load-more both reload the whole reply list
			// through refreshCharViewMessage.
			@Override
			public void refreshMessage(int currentPage,
					final ChatView.ChatHandler chatHandler) {
				refreshCharViewMessage(chatHandler);
			}

			@Override
			public void loadMoreMessage(int currentPage,
					final ChatView.ChatHandler chatHandler) {
				refreshCharViewMessage(chatHandler);
			}
		});
		// Starts the first load right away. refreshView calls initChatView each time it runs
		// outside find mode, so every refresh re-sets the listener and reloads the thread.
		mChatView.refreshMessage();
	}

	private void refreshCharViewMessage(final ChatView.ChatHandler chatHandler) {
		InterfaceManagerClue.getClueResponseList(mActivity, leadId,
				new ISuccessResponseHandler<Object>() {
					@Override
					public void success(Object retObj) throws Exception {
						// Cleared before parsing, so a reply without a responseList, or with an
						// empty one, leaves the list empty and is reported as a failure below.
						contents.clear();
						if (retObj != null && retObj instanceof JSONObject) {
							JSONObject jsonObject = (JSONObject) retObj;
							if (jsonObject.has("responseList")) {
								JSONArray array = jsonObject
										.getJSONArray("responseList");
								if (array != null) {
									List<ClueResponse> list = new ArrayList<ClueResponse>();
									for (int i = 0; i < array.length(); i++) {
										ClueResponse model = new ClueResponse();
										JSONObject jsObject = array
												.getJSONObject(i);
										model.fromJsonObject(jsObject);
										list.add(model);
									}

									if (list != null && list.size() > 0) {
										// 循环生成列表对象
										for (ClueResponse leadResponse : list) {
											ChatContent content = new ChatContent();
											// Replies whose author is not in the local user cache
											// are skipped, because the name and picture come from
											// that cached user.
											User user = cacheDaoHelper
													.getUserAccountById(leadResponse
															.getResponseUserId());
											if (user != null) {
												content.setContent(leadResponse
														.getContent());
												// Marks the entry as the current user's own message
												// when the responder id equals the logged-in
												// account's id.
												content.setSelf(userAccount
														.getId() == leadResponse
														.getResponseUserId());
												content.setName(user
														.getUserName());
												// The stored time is multiplied by a long 1000, so
												// the product is computed as a long. For example,
												// 1500000000 becomes 1500000000000 milliseconds.
												content.setTime(leadResponse.getResponseTime() * 1000L);
												content.setUserPicUrl(user.getPicUrl(
														mActivity));
												contents.add(content);
											}
										}
									}

								}
							}
						}

						// 发送刷新消息
						if (contents != null && contents.size() > 0) {
							chatHandler.sendRefreshDataSucceed(contents);
						} else {
							chatHandler.sendRefreshDataFailure(contents);
						}
					}
				}, new IErrorResponseHandler<String>() {

					@Override
					public void error(String retObj) throws Exception {
						chatHandler.sendRefreshDataFailure(contents);
					}
				});
	}

	@Override
	protected void refreshView() {
		if (currentLead != null) {
			// The type label is the same share-lead text in every mode.
			mLeadDetailUserTypeTextView.setText("分享线索");
			try {
				// If the database lookup throws, the error is logged and the name and photo stay
				// unset while the rest of the view still fills.
				User user = cacheDaoHelper
						.getUserAccountById(currentLead.getCreateUserId());
				if (user != null) {
					userPic.setImageUrl(
							user.getPhotoCompressedSrc(mActivity),
							NetworkImageViewUtil.getImageLoader(getActivity()));
					// The creator's name is replaced with the word for "me" when the lead belongs
					// to the logged-in user.
					if (user.getId() == userAccount.getId()) {
						mLeadDetailUserNameTextView.setText("我");
					} else {
						mLeadDetailUserNameTextView.setText(user.getUserName());
					}
				} else {
					// Falls back to the creator name stored on the lead, with no photo, when the
					// creator is not in the cache.
					mLeadDetailUserNameTextView
							.setText(currentLead.getCreateUserName());
				}

			} catch (SQLException e) {
				LogUtil.e("DATABASE", "数据库错误", e);
			}

			mLeadDetailDateTextView.setText("创建于"
					+ DateUtil.dateToString(currentLead.getCreateTime(),
							"MM-dd HH:mm"));
			mLeadDetailContentTextView.setText(currentLead.getContent());

			// Hidden first so that a repeated refreshView does not keep an old status label. The
			// branches below show it again only for a promoted or closed lead.
			mClueStatusBlock.setVisibility(View.GONE);
			if (LEAD_FIND.equals(leadType)) {
				mFragmentContainer.setVisibility(View.GONE);
				setTitleBarRightBtn();
			} else {
				mFragmentContainer.setVisibility(View.VISIBLE);
				initChatView();
				// Replies can be typed only in share and receive mode on an open lead. Dispose and
				// history modes, and result codes 1 and 2, turn the send box off.
				boolean isShowSendLayout = true;
				if (LEAD_DISPOSE.equals(leadType)
						|| LEAD_HISTORY.equals(leadType)) {
					// 查看处理信息的，不显示发送消息框
					isShowSendLayout = false;
				}

				// Result 1 shows a green promoted label and result 2 a red closed label. Any other
				// code leaves the status block hidden.
				if (currentLead.getResult() == 1) {
					isShowSendLayout = false;
					mClueStatusBlock.setVisibility(View.VISIBLE);
					mLeadReturnTextView.setText(Html
							.fromHtml("<font color='#4aac79'>已晋级</font>"));
					mLeadReturnTextView.setVisibility(View.VISIBLE);

				} else if (currentLead.getResult() == 2) {
					mClueStatusBlock.setVisibility(View.VISIBLE);
					isShowSendLayout = false;
					mLeadReturnTextView.setText(Html
							.fromHtml("<font color='#ff2f2f'>已关闭</font>"));
					mLeadReturnTextView.setVisibility(View.VISIBLE);
				}
				mChatView.setSendShow(getActivity(), isShowSendLayout);

			}

			if (LEAD_RECEIVE.equals(leadType)) {// 我的线索的领取状态
				mLeadReturnTextView.setVisibility(View.VISIBLE);
				// The red span starts at offset 2 to skip the two-character prefix and covers only
				// the digits of the day count. For example, 15 days gives the text "剩余15天…" with
				// the span over offsets 2 to 4, which is "15".
				String takenDays = String.valueOf(currentLead.getLastedDay());
				SpannableString ss = new SpannableString("剩余"
						+ currentLead.getLastedDay() + "天自动退回线索池");
				ss.setSpan(new ForegroundColorSpan(Color.RED), 2, takenDays.length()+2,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				mLeadReturnTextView.setText(ss);

				setTitleBarRightBtn();
			}

			if (LEAD_SHARE.equals(leadType)) {// 判断是否是大厅的分享线索

			}

			// Maps the result code onto a dispose value. Code 0 and codes above 3 leave
			// disposeType unchanged.
			if (LEAD_SHARE.equals(leadType) || LEAD_DISPOSE.equals(leadType)) {
				// 分享或处理查看线索

				if (currentLead.getResult() != 0) {
					if (currentLead.getResult() == 1) { // 晋级
						disposeType = DISPOSE_RISE;
					} else if (currentLead.getResult() == 2) { // 关闭
						disposeType = DISPOSE_CLOSE;
					} else if (currentLead.getResult() == 3) { // 退还
						disposeType = DISPOSE_RETURN;
					}

				}
			}
		}

		if (currentLead != null) {
			// Replaces the field references with the lead's own lists. If the thumbnail list is
			// null, the adapter and grid keep their previous state.
			mImageUrlList = (ArrayList<String>) currentLead.getImgList();
			mBigImageUrlList = (ArrayList<String>) currentLead
					.getFullImgList();
			if (mImageUrlList != null) {
				adapter.setList(mImageUrlList, mBigImageUrlList);
				adapter.notifyDataSetChanged();
				// The grid width holds n columns and n−1 gaps: count × (width + space) − space. At
				// density 2 with 3 photos, that is 3 × (160 + 10) − 10 = 500 px. Setting the
				// column count to the photo count keeps every photo in one row, which the
				// horizontal scroll view then scrolls.
				int width = DisplayUtil.dip2px(mActivity, 80);
				int space = DisplayUtil.dip2px(mActivity, 5);
				// 设置GridView的宽度
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						adapter.getCount() * (width + space) - space,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				mPhotoGrid.setLayoutParams(params);
				mPhotoGrid.setColumnWidth(width);
				mPhotoGrid.setHorizontalSpacing(space);
				mPhotoGrid.setStretchMode(GridView.NO_STRETCH);
				mPhotoGrid.setNumColumns(adapter.getCount());
			}
		}
	}

	@Override
	public void refreshData() {
		// The progress indicator is removed once the request finishes, whatever the reply.
		addProgress();
		if (currentLead != null) {
			// Re-reads the id from the lead on each refresh before requesting the latest data,
			// which refreshView then renders.
			leadId = currentLead.getId();
			InterfaceManagerClue.getClueInfo(getActivity(),
					leadId, new ISuccessResponseHandler<Object>() {
						@Override
						public void success(Object retObj) throws Exception {
							removeProgress();
							if (retObj != null && retObj instanceof JSONObject) {
								JSONObject jsonObject = (JSONObject) retObj;
								currentLead.fromJsonObject(jsonObject);
								refreshView();
							}
						}
					}, new IErrorResponseHandler<String>() {

						@Override
						public void error(String retObj) throws Exception {
							removeProgress();
						}
					});
		}

	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("线索详情");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
		// The menu appears only in receive mode, and each item acts on the current leadId as the
		// logged-in user.
		if (LEAD_RECEIVE.equals(leadType)) {
			// 设置更多 menu目录（接受后跟进使用）
			List<MenuItem> menuItems = new ArrayList<MenuItem>();
			menuItems.add(new MenuItem("跟进成功", R.drawable.sales_clue_upgrade,
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// On success the host activity closes. On failure nothing is shown and
							// the screen stays open.
							InterfaceManagerClue.upgradeClue(getActivity(),
									userAccount.getId(), leadId,
									new ISuccessResponseHandler<Object>() {
										@Override
										public void success(Object retObj)
												throws Exception {
											getActivity().finish();
										}
									},

									new IErrorResponseHandler<String>() {

										@Override
										public void error(String retObj)
												throws Exception {

										}
									});
						}
					}));
			menuItems.add(new MenuItem("晋级客户",
					R.drawable.customer_menu_add_customer, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Opens the customer-add screen with the lead id under the leadID key,
							// then closes this activity so that going back does not return to the
							// lead.
							gotoFragmentInActivity(FragmentContainerActivity.class,
									CustomerAddFragment.class.getName(), INTENT_PARAM_NAME_OF_LEAD_ID, leadId);
							getActivity().finish();
							
						}
					}));
			menuItems.add(new MenuItem("退还线索", R.drawable.sales_clue_return,
					new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							try {
								// Returns the lead. The screen closes on success, and any
								// exception thrown while starting the request is only printed.
								InterfaceManagerClue.backClue(getActivity(),
										userAccount.getId(), leadId,
										new ISuccessResponseHandler<Object>() {
											@Override
											public void success(Object retObj)
													throws Exception {
												getActivity().finish();
											}
										},
										new IErrorResponseHandler<String>() {

											@Override
											public void error(String retObj)
													throws Exception {

											}
										});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}));
			menuItems.add(new MenuItem("跟进失败", R.drawable.sales_clue_close,
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							try {
								// Marks the follow-up as failed. The screen closes on success and
								// stays open, with no message, on an error reply.
								InterfaceManagerClue.closeClue(getActivity(),
										userAccount.getId(), leadId,
										new ISuccessResponseHandler<Object>() {
											@Override
											public void success(Object retObj)
													throws Exception {
												getActivity().finish();
											}
										},
										new IErrorResponseHandler<String>() {

											@Override
											public void error(String retObj)
													throws Exception {

											}
										});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}));
			setRightBtnMore(menuItems);

		} else if (LEAD_FIND.equals(leadType)) {// 找客户-领取功能
			// Find mode has a single button, labelled from the rise string resource, that takes
			// the lead for the current user. Success closes the screen and an error reply shows a
			// short toast.
			mTitleBar.setRightButton(getString(R.string.rise),
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							try {
								InterfaceManagerClue.takeClue(getActivity(),
										userAccount.getId(), leadId,
										new ISuccessResponseHandler<Object>() {
											@Override
											public void success(Object retObj)
													throws Exception {
												getActivity().finish();
											}
										},
										new IErrorResponseHandler<String>() {

											@Override
											public void error(String retObj)
													throws Exception {
												ToastUtil.msgShow(getActivity(),
														"领取失败",
														Toast.LENGTH_SHORT);
											}
										});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
}
