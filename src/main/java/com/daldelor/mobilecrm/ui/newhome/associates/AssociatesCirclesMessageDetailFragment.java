/*
 * Shows one colleague-circle post, fetched from the server by the primary key carried in the
 * launching notice, and lets the user delete it, praise it, comment on it and reply to comments.
 * The post JSON is parsed into mColleague, and refreshView rebuilds every section from it: author,
 * text, images or link, time, praise names and the discussion list. One input bar serves both
 * comments and replies; the isComment flag and selectDiscuss, set when the bar is opened, decide
 * which request the send button makes. Every successful change on the server calls refreshData,
 * which fetches the post again and redraws the whole view, so no local list is edited by hand.
 */
package com.daldelor.mobilecrm.ui.newhome.associates;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.base.MessageCenterNotice;
import com.daldelor.mobilecrm.model.colleague.Colleague;
import com.daldelor.mobilecrm.model.colleague.ColleagueDiscuss;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.view.MaxHeightGridView;
import com.daldelor.mobilecrm.ui.view.comment.RafNetworkGridImageView;
import com.daldelor.mobilecrm.util.showphoto.ShowPhotosPagerFragmentActivity;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.listener.ICallbackListener;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.ui.view.imageview.RafScaleNetworkImageView;
import com.daldelor.raf.util.AlertDialogUtil;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.DisplayUtil;
import com.daldelor.raf.util.ImeUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Detail screen for a single post; expects the hosting activity's intent to hold a
 * MessageCenterNotice under the key "notice".
 */
public class AssociatesCirclesMessageDetailFragment extends CrmBaseTitleBarLoadDataFragment {

	/**
	 * Notice read from the activity intent in onViewCreated; its class primary key is the post id
	 * used by both fetch paths.
	 */
	private MessageCenterNotice mNotice;
	/**
	 * Post being shown, replaced with a fresh object on each successful fetch and read by every
	 * click handler.
	 */
	private Colleague mColleague;

	@InjectView(R.id.content) private TextView mContent;
	@InjectView(R.id.sendButton) private Button mSendBnt;

	@InjectView(R.id.messageEditText) private EditText mMsgEditText;
	@InjectView(R.id.recordLinearLayout) private LinearLayout mSendMsgLayout;

	@InjectView(R.id.delete) private TextView mDelete;

	@InjectView(R.id.name) private TextView mUserName;
	@InjectView(R.id.user_pic) private FramedNetworkImageView mUserPic;
	@InjectView(R.id.location) private TextView mLocation;

	// 图片块
	@InjectView(R.id.pic_layout) private LinearLayout mPicLayout;
	@InjectView(R.id.share_pic) private RafNetworkGridImageView mShareImage;
	@InjectView(R.id.share_pics) private MaxHeightGridView mShareImageGridView;

	// 分享连接块
	@InjectView(R.id.link_share_tip) private TextView mLinkShareTip;
	@InjectView(R.id.link_layout) private LinearLayout mLinkLayout;
	@InjectView(R.id.link_img) private RafScaleNetworkImageView mLinkImage;
	@InjectView(R.id.link_title) private TextView mLinkTitle;

	// 操作模块
	@InjectView(R.id.opt_layout) private RelativeLayout mOptLayout;
	@InjectView(R.id.hit) private ImageView mHit;
	@InjectView(R.id.hit_comment_opt) private ImageView mHitCommentOpt;
	@InjectView(R.id.share_time) private TextView mShareTime;

	// 评论列表
	@InjectView(R.id.commentList) private LinearLayout mCommentList;

	/**
	 * Discussion being replied to; set only by addCommentItem(false, ...) and read by addRepyItem
	 * when sending.
	 */
	private ColleagueDiscuss selectDiscuss;

	/**
	 * Chooses what the send button creates: true makes a top-level comment, false a reply to
	 * selectDiscuss.
	 */
	private boolean isComment = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_assocaite_message_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Read here, before initData or refreshData can run their requests, because both skip the
		// request when the notice is null.
		mNotice = (MessageCenterNotice) getActivity().getIntent().getSerializableExtra("notice");
		// 发送
		mSendBnt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(mMsgEditText.getText().toString().trim())) {
					ToastUtil.msgShow(getActivity(), "请填写内容", Toast.LENGTH_SHORT);
				} else {
					// Both branches read the edit text before hideSendMsgLayout below clears it,
					// so this order must stay.
					if (isComment) {
						// 添加评论
						addCommentItem();
					} else {
						// 添加回复
						addRepyItem();
					}
					hideSendMsgLayout();
				}
			}
		});
	}

	@Override
	protected void initData() {
		if (mNotice != null) {
			// Same request as refreshData but without the progress indicator; the JSON is parsed
			// and the view redrawn only when a non-null result comes back.
			InterfaceManagerBase.getColleagueByColleagueId(mActivity, mNotice.getClassPk(), new ISuccessResponseHandler<Object>() {

				@Override
				public void success(Object retObj) throws Exception {
					if (retObj != null) {
						mColleague = new Colleague();
						mColleague.fromJsonObject(new JSONObject(retObj.toString()));
						refreshView();
					}
				}
			}, new RefreshErrorResponseHandler());
		}
	}

	@Override
	protected void refreshView() {
		if (mNotice == null && mColleague == null) {
			initData();
		} else {
			// getUser never returns null, so a removed author shows the placeholder name instead
			// of crashing.
			final User user = getUser(mColleague.getUserId());
			mUserName.setText(user.getUserName());
			mUserPic.setImageUrl(user.getPhotoSrc(mActivity));

			// 内容
			if (TextUtils.isEmpty(mColleague.getContent())) {
				mContent.setVisibility(View.GONE);
			} else {
				mContent.setVisibility(View.VISIBLE);
				mContent.setText(mColleague.getContent());
			}
			// An exception while filling the media block is logged and the rest of the post is
			// still drawn.
			try {
				// Media type 0 fills the image block and 1 the link block; any other value leaves
				// both as the layout defines them.
				switch (mColleague.getMediaType()) {
				case 0:
					// 设置图片消息
					setMsgImage(mColleague);
					break;

				case 1:
					// 设置链接消息
					setMsgLink(mColleague);
					break;
				}
			} catch (Exception e) {
				LogUtil.e("DATA", "数据异常", e);
			}

			// 发布时间
			mShareTime.setText(DateUtil.showFriendlyTime(mColleague.getInputTime() * 1000L));

			// 只有发布者本人可以删除
			if (mColleague.getUserId() == userAccount.getId()) {
				mDelete.setVisibility(View.VISIBLE);
				mDelete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialogUtil dialogUtil = new AlertDialogUtil(mActivity);
						dialogUtil.showDialog("", "确定要删除该条消息吗?", "是", "否", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								addProgressSave();
								// On success the activity is closed, since the post no longer
								// exists to be shown.
								InterfaceManagerBase.deletColleague(getActivity(), mColleague.getId(),
										new SaveSuccessCallbackResponseHandler(new ICallbackListener() {

											@Override
											public void callback(Object obj) {
												mActivity.finish();
											}
										}), new SaveErrorResponseHandler());

							}
						}, null);

					}
				});

			} else {
				mDelete.setVisibility(View.GONE);
			}

			mHitCommentOpt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opening the bar from the post itself always means a new top-level comment,
					// so no discussion is selected.
					showSendMsgLayout();
					isComment = true;
					mMsgEditText.setHint("请输入内容");
				}
			});
			// The icon reflects whether the current user's id is in the praise list; tapping
			// toggles by asking the server, and the redraw after refreshData updates it.
			setPraiseBtn(mHit, mColleague);
			mHit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isInPraiseList(mColleague)) {
						// 删除赞列表
						deletePraiseItem();
					} else {
						// 添加赞列表
						addPraiseItem();
					}
				}
			});

			// 区域
			if (!TextUtils.isEmpty(mColleague.getLocation())) {
				mLocation.setText(mColleague.getLocation());
			} else {
				mLocation.setVisibility(View.GONE);
			}

			mCommentList.removeAllViews();
			try {
				loadDiscusses(mCommentList, mColleague);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks the user up in the local cache; a database error or a missing row yields a new User
	 * named as a deleted user, so callers always get a usable object.
	 */
	public User getUser(long userId) {
		User user = null;
		try {
			user = cacheDaoHelper.getUserAccountById(userId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (user == null) {
			user = new User();
			user.setUserName("已删除用户");
		}
		return user;
	}

	/**
	 * Builds the praise row first, then one view per discussion in list order. Praise ids are a
	 * comma string; for "3,8" each id is resolved to a name and the names are joined in a coloured
	 * span, and an id that fails to parse or resolve is skipped without ending the loop.
	 */
	private void loadDiscusses(LinearLayout commentList, Colleague colleague) throws Exception {
		commentList.removeAllViews();
		if (!TextUtils.isEmpty(colleague.getPraiseUserIds())) {
			String[] userIds = colleague.getPraiseUserIds().split(",");
			if (userIds != null && userIds.length > 0) {
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				for (int i = 0; i < userIds.length; i++) {
					try {
						User user = getUser(Long.parseLong(userIds[i]));
						String userName = user.getUserName();
						// The separator goes before every entry except the first one shown.
						if (ssb.length() != 0) {
							ssb.append(", ");
						}
						SpannableString ss = new SpannableString(userName);
						ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.associates_username)), 0, userName.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ssb.append(ss);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				View view = addPraiseView(colleague, ssb, commentList);
				commentList.addView(view);
			}
		}
		if (colleague.getColleagueDisList() != null && colleague.getColleagueDisList().size() > 0) {
			for (int i = 0; i < colleague.getColleagueDisList().size(); i++) {
				ColleagueDiscuss addCdis = colleague.getColleagueDisList().get(i);
				// Stores each discussion's position in the list on the item itself.
				addCdis.setDisDiscussIndex(i);
				View view;
				// A discussion with no replyee (id 0) or one addressed to its own author is drawn
				// as a plain comment; e.g. discussant 5 with replyee 0 is a comment, discussant 5
				// with replyee 7 is a reply.
				if ((addCdis.getDiscussantId() == addCdis.getReplyeId()) || (addCdis.getReplyeId() == 0)) {
					view = addCommentView(addCdis, commentList);
				} else {
					view = addReplyView(addCdis, commentList);
				}
				commentList.addView(view);
			}
		}

	}

	/**
	 * Inflates a reply row tagged with its discussion; the click handler reads the tag back, so
	 * the row needs no other reference to the item.
	 */
	private View addReplyView(ColleagueDiscuss discuss, LinearLayout parentView) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.fragment_assocaite_comment_reply_item, parentView, false);
		try {
			view.setTag(discuss);
			TextView commentNameTxt = (TextView) view.findViewById(R.id.comment_name);
			TextView cotentTxt = (TextView) view.findViewById(R.id.cotent);
			TextView replyNameTxt = (TextView) view.findViewById(R.id.reply_name);

			// Names and content are HTML-escaped before Html.fromHtml so angle brackets or
			// ampersands typed by users show as text, not markup; a null value shows as the text
			// null because of String.valueOf.
			String content = "<font color='#0479FC'>" + TextUtils.htmlEncode(String.valueOf(discuss.getDiscussantName()))
					+ "</font> 回复 <font color='#0479FC'>" + TextUtils.htmlEncode(String.valueOf(discuss.getReplyName()))
					+ "</font>  : " + TextUtils.htmlEncode(String.valueOf(discuss.getContent()));
			replyNameTxt.setText(discuss.getReplyName());
			commentNameTxt.setText(discuss.getDiscussantName());
			cotentTxt.setText(Html.fromHtml(content));
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ColleagueDiscuss addCdis = (ColleagueDiscuss) v.getTag();
					// Tapping one's own entry offers deletion; tapping anyone else's opens the bar
					// to reply to that person.
					if (userAccount.getId() == addCdis.getDiscussantId()) {
						reomveCommentItem(addCdis);
					} else {
						addCommentItem(false, addCdis);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * The divider is shown only when discussion rows follow the praise row; otherwise it keeps its
	 * layout visibility.
	 */
	private View addPraiseView(Colleague colleague, SpannableStringBuilder names, LinearLayout parentView) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.fragment_assocaite_praise_item, parentView, false);
		try {
			TextView content = (TextView) view.findViewById(R.id.cotent);
			View dividerView = view.findViewById(R.id.divider);
			if (colleague.getColleagueDisList() != null && colleague.getColleagueDisList().size() > 0) {
				dividerView.setVisibility(View.VISIBLE);
			}
			content.setText(names);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Same tag and click behaviour as addReplyView, but the text is just the author name and the
	 * content.
	 */
	private View addCommentView(ColleagueDiscuss discuss, LinearLayout parentView) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.fragment_assocaite_comment_item, parentView, false);
		try {
			view.setTag(discuss);
			TextView commentNameTxt = (TextView) view.findViewById(R.id.comment_name);
			TextView commentContentTxt = (TextView) view.findViewById(R.id.my_content);
			commentNameTxt.setText(discuss.getDiscussantName());

			String content = "<font color='#0479FC'>" + TextUtils.htmlEncode(String.valueOf(discuss.getDiscussantName())) + "</font> : "
					+ TextUtils.htmlEncode(String.valueOf(discuss.getContent()));
			commentContentTxt.setText(Html.fromHtml(content));
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ColleagueDiscuss addCdis = (ColleagueDiscuss) v.getTag();
					if (userAccount.getId() == addCdis.getDiscussantId()) {
						reomveCommentItem(addCdis);
					} else {
						addCommentItem(false, addCdis);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * 添加评论或回复
	 * 
	 * @param isComment
	 * @param discuss
	 */
	public void addCommentItem(boolean isComment, ColleagueDiscuss discuss) {
		// Stores the mode for the send button; only the reply case records the target and sets the
		// hint to that person's name.
		this.isComment = isComment;
		if (!isComment) {
			selectDiscuss = discuss;
			mMsgEditText.setHint("回复:" + discuss.getDiscussantName());
		}
		showSendMsgLayout();
	}

	public void reomveCommentItem(ColleagueDiscuss discuss) {
		// Closes the input bar first so a half-typed message is dropped before the confirm dialog
		// appears.
		hideSendMsgLayout();
		AlertDialogUtil dialogUtil = new AlertDialogUtil(getActivity());
		dialogUtil.showDialog("", "确定要删除该条评论吗?", "是", "否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				addProgressSave();
				// After the server deletes the discussion, refreshData redraws the list without
				// it.
				InterfaceManagerBase.deleteColleagueDis(getActivity(), discuss.getId(), new SaveSuccessCallbackResponseHandler(new ICallbackListener() {

					@Override
					public void callback(Object obj) {
						refreshData();
					}
				}), new SaveErrorResponseHandler());
			}
		}, null);

	}

	public void setPraiseBtn(ImageView hitOpt, Colleague msg) {
		if (isInPraiseList(msg)) {
			hitOpt.setImageResource(R.drawable.hit_press);
		} else {
			hitOpt.setImageResource(R.drawable.hit_unpress);
		}
	}

	/**
	 * Scans the comma-separated ids for the current user's id; e.g. "3,8" with user 8 returns
	 * true. Empty or null ids give false, and an entry that fails to parse ends the scan with
	 * false.
	 */
	public boolean isInPraiseList(Colleague colleague) {
		if (!TextUtils.isEmpty(colleague.getPraiseUserIds())) {
			try {
				String[] userIds = colleague.getPraiseUserIds().split(",");
				if (userIds != null && userIds.length > 0) {
					for (int i = 0; i < userIds.length; i++) {
						if (Long.parseLong(userIds[i]) == userAccount.getId()) {
							return true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * 增加赞的功能
	 */
	public void addPraiseItem() {
		addProgressSave();
		// The server is told which user praises which post; the new state appears only after
		// refreshData fetches the post again.
		InterfaceManagerBase.praiseColleague(getActivity(), mColleague.getId(), userAccount.getId(), new SaveSuccessCallbackResponseHandler(
				new ICallbackListener() {

					@Override
					public void callback(Object obj) {
						refreshData();
					}
				}), new SaveErrorResponseHandler());
	}

	public void deletePraiseItem() {
		addProgressSave();
		InterfaceManagerBase.deletePraiseColleague(getActivity(), mColleague.getId(), userAccount.getId(), new SaveSuccessCallbackResponseHandler(
				new ICallbackListener() {

					@Override
					public void callback(Object obj) {
						refreshData();
					}
				}), new SaveErrorResponseHandler());
	}

	/**
	 * 添加回复
	 */
	private void addRepyItem() {
		// With no selected discussion nothing is sent and the text is just cleared.
		if (selectDiscuss == null) {
			mMsgEditText.setText("");
		} else {
			ColleagueDiscuss addCdis = new ColleagueDiscuss();
			// The replyee is the author of the selected discussion, which makes loadDiscusses draw
			// the saved item as a reply unless the user replies to themself.
			addCdis.setReplyeId(selectDiscuss.getDiscussantId());
			addCdis.setReplyName(selectDiscuss.getDiscussantName());
			addCdis.setColleagueInfoId(mColleague.getId());
			addCdis.setDiscussantId(userAccount.getId());
			addCdis.setDiscussantName(userAccount.getUserName());
			addCdis.setContent(mMsgEditText.getText().toString().trim());
			addProgressSave();
			InterfaceManagerBase.addColleagueDis(getActivity(), addCdis, new SaveSuccessCallbackResponseHandler(new ICallbackListener() {

				@Override
				public void callback(Object obj) {
					refreshData();
				}
			}), new SaveErrorResponseHandler());
		}
	}

	/**
	 * 添加评论
	 */
	private void addCommentItem() {
		try {
			ColleagueDiscuss addCdis = new ColleagueDiscuss();
			// Replyee 0 marks the item as a top-level comment for the check in loadDiscusses.
			addCdis.setReplyeId(0);
			addCdis.setColleagueInfoId(mColleague.getId());
			addCdis.setDiscussantId(userAccount.getId());
			addCdis.setDiscussantName(userAccount.getUserName());
			addCdis.setContent(mMsgEditText.getText().toString().trim());
			addProgressSave();
			InterfaceManagerBase.addColleagueDis(getActivity(), addCdis, new SaveSuccessCallbackResponseHandler(new ICallbackListener() {

				@Override
				public void callback(Object obj) {
					refreshData();
				}
			}), new SaveErrorResponseHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ///////////////////////////////////////////////////////////////
	// 打开发送消息布局
	// ///////////////////////////////////////////////////////////////

	private void showSendMsgLayout() {
		mSendMsgLayout.setVisibility(View.VISIBLE);
		// The soft keyboard is asked for 50 ms later, after the bar has become visible and the
		// field has focus, since showing it at once may have no effect.
		mMsgEditText.requestFocus(View.FOCUS_DOWN);
		mMsgEditText.setFocusable(true);
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				ImeUtil.showSoftInput(mMsgEditText);
			}
		}, 50);
	}

	/**
	 * 隐藏发送消息布局
	 */
	private void hideSendMsgLayout() {
		// Clears the text as well as hiding the bar, so the next opening starts empty whichever
		// mode it uses.
		ImeUtil.hideIme(getActivity());
		mMsgEditText.setText("");
		mSendMsgLayout.setVisibility(View.GONE);
	}

	public void setMsgLink(Colleague msg) throws Exception {
		// Makes the link block visible; a tap on it only shows a toast.
		mLinkShareTip.setVisibility(View.VISIBLE);
		mLinkLayout.setVisibility(View.VISIBLE);
		mLinkLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ToastUtil.msgShow(mActivity, "点击了分享连接", Toast.LENGTH_SHORT);
			}
		});
	}

	public void setMsgImage(final Colleague msg) throws Exception {
		// Picks one of three layouts by image count: none hides both image views, exactly one uses
		// the single image view, more uses the grid.
		mPicLayout.setVisibility(View.VISIBLE);
		if (msg.getImgList() == null || msg.getImgList().size() == 0) {
			mShareImage.setVisibility(View.GONE);
			mShareImageGridView.setVisibility(View.GONE);
		} else if (msg.getImgList().size() <= 1) {
			mShareImage.setVisibility(View.VISIBLE);
			mShareImageGridView.setVisibility(View.GONE);
			// The single view shows the first entry of the image list, but a tap opens the viewer
			// with the full-image list.
			mShareImage.setImageUrl(msg.getImgList().get(0));
			mShareImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mActivity, ShowPhotosPagerFragmentActivity.class);
					intent.putStringArrayListExtra("imageUrls", (ArrayList<String>) msg.getFullImgList());
					startActivity(intent);
				}

			});
		} else {
			mShareImage.setVisibility(View.GONE);
			mShareImageGridView.setVisibility(View.VISIBLE);
			// The grid and its viewer both use the full-image list, not the list checked above.
			initInfoImages(mShareImageGridView, msg.getFullImgList());
		}
	}

	/**
	 * 设置图片地址与布局
	 * 
	 * @param gv_images
	 * @param list
	 */
	private void initInfoImages(MaxHeightGridView gv_images, List<String> list) {
		int gridWidth;
		// Column width is a third of the window width minus 99 dp; e.g. a 1080 px window at
		// density 3 gives (1080 - 297) / 3 = 261 px.
		int width = (DisplayUtil.getWindowPoint(mActivity).x - DisplayUtil.dip2px(mActivity, 99)) / 3;
		switch (list.size()) {
		case 1:
			// One image gets a single column 40 px wider than a cell, e.g. 301 px.
			gridWidth = width + 40;
			gv_images.setNumColumns(1);
			break;
		case 2:
		case 4:
			// Two or four images use two columns so four form a 2 by 2 square; at density 3 this
			// is 261 * 2 + 6 * 2 = 534 px.
			gridWidth = width * 2 + DisplayUtil.dip2px(mActivity, 2) * 2;
			gv_images.setNumColumns(2);
			break;
		default:
			// Three or more images otherwise use three columns, e.g. 261 * 3 + 12 = 795 px.
			gridWidth = width * 3 + DisplayUtil.dip2px(mActivity, 2) * 2;
			gv_images.setNumColumns(3);
			break;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		gv_images.setLayoutParams(lp);
		ImageGridViewAdapter gridAdapter = new ImageGridViewAdapter(mActivity, list);
		gv_images.setAdapter(gridAdapter);
		gv_images.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mActivity, ShowPhotosPagerFragmentActivity.class);
				intent.putStringArrayListExtra("imageUrls", (ArrayList<String>) list);
				// The viewer gets the whole list plus the tapped position so it can open on that
				// image.
				intent.putExtra("imageIndex", position);
				startActivity(intent);
			}
		});
	}

	@Override
	public void refreshData() {
		if (mNotice != null) {
			addProgress();
			InterfaceManagerBase.getColleagueByColleagueId(mActivity, mNotice.getClassPk(), new ISuccessResponseHandler<Object>() {

				@Override
				public void success(Object retObj) throws Exception {
					removeProgress();
					if (retObj != null) {
						mColleague = new Colleague();
						mColleague.fromJsonObject(new JSONObject(retObj.toString()));
						refreshView();
					}
				}
			}, new RefreshErrorResponseHandler());
		}
	}

	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("同事圈详情");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnBack(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tells the calling screen to reload, since praise, comments or the post itself
				// may have changed here.
				Intent data = new Intent(); 
				data.putExtra("needRefresh", true); // 设置返回数据
				mActivity.setResult(Activity.RESULT_OK, data);
				mActivity.finish();
			}
		});
	}

	@Override
	protected void setTitleBarRightBtn() {
	}
}
