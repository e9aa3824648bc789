/*
 * Shows one sales visit record opened from a message-center notice and lets the user comment on it
 * or reply to other people's comments. onViewCreated reads the notice from the hosting activity's
 * intent, and initData and refreshData fetch the record by the notice's class key. Each fetch
 * parses the JSON into mRecord and calls refreshView, which fills in the author, text, images,
 * date, location and discussion list. Taps on entries set isComment and selectDiscuss, and the
 * send button reads them to choose between posting a new comment and a reply; each successful post
 * fetches the record again. The title bar's back button returns RESULT_OK with needRefresh so the
 * caller can reload.
 */
package com.daldelor.mobilecrm.ui.followup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.base.MessageCenterNotice;
import com.daldelor.mobilecrm.model.customer.CustomerVisitDiscuss;
import com.daldelor.mobilecrm.model.record.SalesRecord;
import com.daldelor.mobilecrm.model.record.SalesRecordDiscuss;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerCustomer;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.newhome.associates.ImageGridViewAdapter;
import com.daldelor.mobilecrm.ui.view.MaxHeightGridView;
import com.daldelor.mobilecrm.ui.view.comment.RafNetworkGridImageView;
import com.daldelor.mobilecrm.ui.view.map.LocationShowFragment;
import com.daldelor.mobilecrm.util.showphoto.ShowPhotosPagerFragmentActivity;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.listener.ICallbackListener;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.ui.view.imageview.RafScaleNetworkImageView;
import com.daldelor.raf.ui.view.map.LocationPoint;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.DisplayUtil;
import com.daldelor.raf.util.ImeUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 拜访记录 详情
 */
public class CustomerSalesRecordDetailFragment extends
		CrmBaseTitleBarLoadDataFragment {
	
	@InjectView(R.id.name) private TextView mUserName;
	@InjectView(R.id.user_pic) private FramedNetworkImageView mUserPic;
	@InjectView(R.id.content) private TextView mContent;
	
	@InjectView(R.id.pic_layout) private LinearLayout mPicLayout;
	@InjectView(R.id.share_pic) private RafNetworkGridImageView mShareImage;
	@InjectView(R.id.share_pics) private MaxHeightGridView mShareImageGridView;
	
	@InjectView(R.id.link_layout) private LinearLayout mLinkLayout;
	@InjectView(R.id.link_share_tip) private TextView mLinkShareTip;
	@InjectView(R.id.link_img) private RafScaleNetworkImageView mLinkImage;
	@InjectView(R.id.link_title) private TextView mLinkTitle;
	
	@InjectView(R.id.share_time) private TextView mShareTime;
	@InjectView(R.id.delete) private TextView mDelete;
	@InjectView(R.id.hit_comment_opt) private ImageView mHitCommentOpt;
	@InjectView(R.id.commentList) private LinearLayout mCommentList;
	@InjectView(R.id.hit) private ImageView mHit;
	@InjectView(R.id.messageEditText) private EditText mMsgEditText;
	
	@InjectView(R.id.sendButton) private Button mSendBnt;
	@InjectView(R.id.recordLinearLayout) private LinearLayout mSendMsgLayout;
	
	@InjectView(R.id.location) private TextView mLocation;
	@InjectView(R.id.opt_layout) private RelativeLayout mOptLayout;
	
	/**
	 * Null until the first fetch succeeds; while it is null, refreshView falls through to initData
	 * instead of drawing anything.
	 */
	private SalesRecord mRecord;
	/**
	 * Both fetch methods do nothing when this is null, so a launch without a "notice" extra leaves
	 * the screen empty.
	 */
	private MessageCenterNotice mNotice;
	/**
	 * Starts false, so a send before any tap goes down the reply path, which does nothing while
	 * selectDiscuss is still null.
	 */
	private boolean isComment;
	/**
	 * Set only when the user taps another user's entry, and never cleared, so later replies keep
	 * targeting that entry's author until another entry is tapped.
	 */
	private SalesRecordDiscuss selectDiscuss;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_assocaite_message_detail, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The notice comes from the activity's intent, not from fragment arguments, so the hosting
		// activity must be started with a serializable "notice" extra.
		mNotice = (MessageCenterNotice) getActivity().getIntent().getSerializableExtra("notice");
	}

	@Override
	protected void initData() {
		if(mNotice != null){
			// The response object is turned back into a string and re-parsed as a JSONObject. A
			// null response leaves the view as it was, and failures go to
			// RefreshErrorResponseHandler.
			InterfaceManagerCustomer.getCustomerRecordByRecordId(mActivity, mNotice.getClassPk(), 
					new ISuccessResponseHandler<Object>() {
						@Override
						public void success(Object retObj) throws Exception {
							if (retObj != null) {
								mRecord = new SalesRecord();
								mRecord.fromJsonObject(new JSONObject(retObj.toString()));
								refreshView();
							}
						}
					}, new RefreshErrorResponseHandler());
		}
	}
	
	@Override
	protected void refreshView() {
		// When no record is loaded yet, the else branch starts a fetch, and its success handler
		// calls back into this method with mRecord set.
		if(mRecord != null){
			// 显示用户信息
			User user = null;
			try {
				// The author is looked up in the local cache database. A database error is only
				// logged and handled like a missing user, showing the deleted-user label and
				// leaving the photo unset.
				user = cacheDaoHelper.getUserAccountById(mRecord.getRecordUserId());
			} catch (SQLException e) {
				LogUtil.e("DATA", "数据库错误", e);
			}
			if(user == null){
				mUserName.setText("已删除用户");
			} else {
				mUserName.setText(user.getUserName());
				mUserPic.setImageUrl(user.getPhotoSrc(mActivity));
			}
			
			if(TextUtils.isEmpty(mRecord.getContent())){
				mContent.setVisibility(View.GONE);
			} else {
				mContent.setVisibility(View.VISIBLE);
				mContent.setText(mRecord.getContent());
			}
			
			// 显示图片信息
			List<String> imageUrlList = mRecord.getImageUrls(mActivity);
			// Image errors are logged here so that a bad image list cannot stop the date, location
			// and comments below from being filled in.
			try {
				setMsgImage(imageUrlList);
			} catch (Exception e1) {
				LogUtil.e("DATA", "数据错误", e1);
			}
			
			mShareTime.setVisibility(View.VISIBLE);
			mShareTime.setText(DateUtil.dateToString(mRecord.getRecordTime(), "yyyy-MM-dd"));
			// This screen never offers delete or the second action icon, so both are hidden for
			// every record.
			mDelete.setVisibility(View.GONE);
			
			// Listeners are set again on each refresh; each call replaces the previous listener
			// rather than adding one.
			mHitCommentOpt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSendMsgLayout();
					isComment = true;
					mMsgEditText.setHint("请输入内容");
				}
			});
			mHit.setVisibility(View.GONE);
			if(TextUtils.isEmpty(mRecord.getLocation())){
				mLocation.setVisibility(View.GONE);
			} else {
				mLocation.setText(mRecord.getLocation());
				mLocation.setVisibility(View.VISIBLE);
				mLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.view_detailline_location, 0, 0, 0);
				
				mLocation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The map screen takes a list of points under its own key, so the single
						// visit location is wrapped in a one-element list.
						Map<String, Serializable> params = new HashMap<String, Serializable>();
						ArrayList<LocationPoint> points = new ArrayList<LocationPoint>();
						LocationPoint point = new LocationPoint(mRecord.getLocationTitle(), mRecord.getLocation(), 
								mRecord.getLatitude(), mRecord.getLongitude());
						points.add(point);
						params.put(LocationShowFragment.INTENT_KEY_LOCATION_POINT, points);
						gotoFragmentInFragmentContainerActivity(LocationShowFragment.class.getName(), params);
					}
				});
			}
			
			mCommentList.removeAllViews();
			try {
				loadDiscusses(mCommentList,mRecord);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
			mSendBnt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty message shows a toast and leaves the input bar open so the user can
					// keep typing.
					if(TextUtils.isEmpty(mMsgEditText.getText())){
						ToastUtil.msgShow(getActivity(), "请填写内容", Toast.LENGTH_SHORT);
					} else {
						// isComment picks between a new top-level comment and a reply. The comment
						// button and a tap on one's own entry set it to true, and a successful
						// comment post or a tap on another user's entry resets it.
						if (isComment) {
							addCommentItem();
						} else {
							addRepyItem();
						}
						// The bar is hidden and its text cleared right after the request starts,
						// before its outcome is known.
						hideSendMsgLayout();
					}
				}
			});
			
		}else {
			initData();
		}

	}
	
	/**发表评论*/
	private void addCommentItem() {
		// Any exception while building or sending is printed and swallowed. On success the mode
		// returns to reply and the record is fetched again so the new entry appears.
		try {
			CustomerVisitDiscuss visitDiscuss=new CustomerVisitDiscuss();
			visitDiscuss.setCustomerVisitId(mRecord.getId());
			visitDiscuss.setDiscussantId(userAccount.getId());
			visitDiscuss.setContent(mMsgEditText.getText().toString());
			InterfaceManagerCustomer.addCustomerVisitDiscuss(mActivity,visitDiscuss , 
					new SaveSuccessCallbackResponseHandler(new ICallbackListener() {
						@Override
						public void callback(Object obj) {
							isComment = false;
							refreshData();
						}
					}), new SaveErrorResponseHandler());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**回复评论*/
	private void addRepyItem() {
		// With no entry selected, nothing is sent and only the typed text is cleared.
		if(selectDiscuss==null){
			mMsgEditText.setText("");
		}else{
			CustomerVisitDiscuss visitDiscuss=new CustomerVisitDiscuss();
			visitDiscuss.setCustomerVisitId(mRecord.getId());
			visitDiscuss.setDiscussantId(userAccount.getId());
			if(selectDiscuss!=null){
				// The reply target is the selected entry's author id, not the entry's own id.
				visitDiscuss.setReplyeId(selectDiscuss.getDiscussantId());
			}
			visitDiscuss.setContent(mMsgEditText.getText().toString());
			InterfaceManagerCustomer.addCustomerVisitDiscuss(mActivity,visitDiscuss , 
					new SaveSuccessCallbackResponseHandler(new ICallbackListener() {
						@Override
						public void callback(Object obj) {
							// isComment is left false here, so the next send replies to the same
							// selected entry again.
							refreshData();
						}
					}), new SaveErrorResponseHandler());
		}
	}

	/**
	 * An entry counts as a top-level comment when its replyer id is 0 or equals its own discussant
	 * id; otherwise it is drawn as a reply. For example, discussant 7 with replyer 0 gives a
	 * comment row, and discussant 7 with replyer 9 gives an "A 回复 B" row.
	 */
	private void loadDiscusses(LinearLayout commentList, SalesRecord record) throws Exception {
		commentList.removeAllViews();

		// 拜访记录讨论
		if(record.getRecordDiscussesList() != null && record.getRecordDiscussesList().size() > 0) {
			for (int i = 0; i < record.getRecordDiscussesList().size(); i++) {
				SalesRecordDiscuss discuss = record.getRecordDiscussesList().get(i);
				if(discuss.getDiscussantId() == discuss.getReplyerId() || discuss.getReplyerId() == 0) {
					commentList.addView(addCommentView(discuss,commentList));
				} else {
					commentList.addView(addReplyView(discuss,commentList));
				}
			}
		}
	}
	
	private View addCommentView(final SalesRecordDiscuss discuss,LinearLayout parentView) {
		// The entry is stored as the row's tag, and the click handler reads it back from the tag.
		// Tapping one's own entry switches the input to a new comment; tapping anyone else's entry
		// switches it to a reply to that person.
		LinearLayout view = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.fragment_assocaite_comment_item, parentView, false);
		try {
			view.setTag(discuss);
			TextView commentContentTxt = (TextView) view.findViewById(R.id.my_content);
			// The name is wrapped in a font tag so that Html.fromHtml colors it blue while the
			// text after the colon stays plain.
			String content = "<font color='#0479FC'>" + discuss.getDiscussantName() + "</font> : " + discuss.getContent() ;
			commentContentTxt.setText(Html.fromHtml(content));
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SalesRecordDiscuss discuss = (SalesRecordDiscuss) v.getTag();
					if (userAccount.getId() == discuss.getDiscussantId()) {
						reomveCommentItem(discuss);
					} else {
						addCommentItem(false, discuss);
					}
				}
			}); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	/**添加评论*/
	public void addCommentItem(boolean isComment, SalesRecordDiscuss discuss) {
		// Both row types call this with false. With true, only the input bar is shown and the
		// current mode and hint are kept.
		if (!isComment) {
			this.isComment = false;
			selectDiscuss = discuss;
			mMsgEditText.setHint("回复:" + discuss.getDiscussantName());
		}
		showSendMsgLayout();
	}
	
	private View addReplyView(final SalesRecordDiscuss discuss,LinearLayout parentView) {
		LinearLayout view = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.fragment_assocaite_comment_reply_item, parentView, false);
		try {
			view.setTag(discuss);
			TextView cotentTxt=(TextView) view.findViewById(R.id.cotent);
			String content = "<font color='#0479FC'>" + discuss.getDiscussantName() + "</font>" 
					+ " 回复 " + "<font color='#0479FC'>" + discuss.getReplyerName() + "</font>  : " + discuss.getContent() ;
			cotentTxt.setText(Html.fromHtml(content));
			
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SalesRecordDiscuss discuss = (SalesRecordDiscuss) v.getTag();
					if (userAccount.getId() == discuss.getDiscussantId()) {
						reomveCommentItem(discuss);
					} else {
						addCommentItem(false, discuss);
					}
				}
			}); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}
	
	/**点击自己的评论：改为发表新评论*/
	public void reomveCommentItem(SalesRecordDiscuss discuss) {
		showSendMsgLayout();
		isComment = true;
		mMsgEditText.setHint("请输入内容");
	}
	
	private void showSendMsgLayout() {
		mSendMsgLayout.setVisibility(View.VISIBLE);
		// Showing the soft keyboard is posted 50 ms later through mHandler, so the request runs
		// after the bar's visibility change and the focus request have been handled.
		mMsgEditText.requestFocus(View.FOCUS_DOWN);
		mMsgEditText.setFocusable(true);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ImeUtil.showSoftInput(mMsgEditText);
			}
		}, 50);
	}
	
	private void hideSendMsgLayout() {
		// The keyboard is dismissed before the bar is hidden, and the text is cleared so that a
		// reopened bar starts empty.
		ImeUtil.hideIme(getActivity());
		mMsgEditText.setText("");
		mSendMsgLayout.setVisibility(View.GONE);
	}
	
	
	
	/**
	 * 设置配图
	 */
	public void setMsgImage(final List<String> imageUrlList) throws Exception {
		// The picture container is always visible; only its single-image view and its grid are
		// switched on or off. An empty or null list hides both.
		mPicLayout.setVisibility(View.VISIBLE);
		if(imageUrlList == null || imageUrlList.isEmpty()){
			mShareImage.setVisibility(View.GONE);
			mShareImageGridView.setVisibility(View.GONE);
		}else{
			if(imageUrlList.size() <= 1){
				mShareImage.setVisibility(View.VISIBLE);
				mShareImageGridView.setVisibility(View.GONE);
				mShareImage.setImageUrl(imageUrlList.get(0));
				mShareImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(mActivity, ShowPhotosPagerFragmentActivity.class);
						// The cast requires getImageUrls to return an ArrayList. The single-image
						// tap passes no index, so the photo pager opens at its default position.
						intent.putStringArrayListExtra("imageUrls", (ArrayList<String>) imageUrlList);
						startActivity(intent);
					}
				});
			}else{
				mShareImage.setVisibility(View.GONE);
				mShareImageGridView.setVisibility(View.VISIBLE);
				initInfoImages(mShareImageGridView, imageUrlList);
			}
		}
		
	}
	
	/**
	 * 分享图片
	 */
	private void initInfoImages(MaxHeightGridView gv_images, final List<String> list) {

		// Each cell is a third of the screen width minus 99 dp. On a 1080 px screen at density 3,
		// 99 dp is 297 px, so a cell is (1080 − 297) / 3 = 261 px.
		int itemWidth = (DisplayUtil.getWindowPoint(mActivity).x - DisplayUtil
				.dip2px(mActivity, 99)) / 3;
		int gridWidth;
		switch (list.size()) {
		case 1:
			gridWidth = itemWidth + 40;
			gv_images.setNumColumns(1);
			break;
		// Two or four images use two columns, giving a 2×1 or 2×2 layout; in the example that is 2
		// × 261 + 2 × 6 = 534 px. Any other count uses three columns, 3 × 261 + 12 = 795 px.
		case 2:
		case 4:
			gridWidth = itemWidth * 2 + DisplayUtil.dip2px(mActivity, 2) * 2;
			gv_images.setNumColumns(2);
			break;
		default:
			gridWidth = itemWidth * 3 + DisplayUtil.dip2px(mActivity, 2) * 2;
			gv_images.setNumColumns(3);
			break;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(gridWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		gv_images.setLayoutParams(lp);
		ImageGridViewAdapter gridAdapter = new ImageGridViewAdapter(mActivity, list);
		gv_images.setAdapter(gridAdapter);
		
		gv_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mActivity, ShowPhotosPagerFragmentActivity.class);
				intent.putStringArrayListExtra("imageUrls", (ArrayList<String>) list);
				// Unlike the single-image tap, the tapped position is passed so the pager opens on
				// that image.
				intent.putExtra("imageIndex", position);
				startActivity(intent);
			}
		});

	}
	
	@Override
	public void refreshData() {
		// Makes the same request as initData; it runs after each successful post so the new
		// discussion entry appears.
		if(mNotice!=null){
			InterfaceManagerCustomer.getCustomerRecordByRecordId(mActivity, mNotice.getClassPk(), 
					new ISuccessResponseHandler<Object>() {
						@Override
						public void success(Object retObj) throws Exception {
							if (retObj != null) {
								mRecord = new SalesRecord();
								mRecord.fromJsonObject(new JSONObject(retObj.toString()));
								refreshView();
							}
						}
					}, new RefreshErrorResponseHandler());
		}
	}

	@Override
	protected void setTitleBarRightBtn() {
	}
	
	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("拜访记录详情");
	}
	
	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnBack(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The caller is always told to refresh, whether or not anything was posted on this
				// screen.
				Intent data = new Intent();
				data.putExtra("needRefresh", true);
				mActivity.setResult(Activity.RESULT_OK, data);
				mActivity.finish();
			}
		});
	}

}
