/*
 * Shows a company's colleague feed as a pull-to-refresh list and lets the user comment, reply,
 * praise, unpraise and delete. Pages of ten posts come from the server by company id, and the
 * first fill comes from the cached "colleagueList" entry. Each edit works in two stages: an action
 * method stores its target in mCurrentPostition or selectDiscuss and posts to the server. Its
 * success callback then sends a MSG_WHAT_* message to mHandler, and handleOtherMessage routes it
 * to updateComment or updatePraise. Those reload just that post's discussion or praise list and
 * replace the post in place. Any other action run while a request is pending overwrites that
 * shared target.
 */
package com.daldelor.mobilecrm.ui.newhome.associates;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.colleague.Colleague;
import com.daldelor.mobilecrm.model.colleague.ColleagueDiscuss;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadListDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.listener.ICallbackListener;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.util.AlertDialogUtil;
import com.daldelor.raf.util.ImeUtil;
import com.daldelor.raf.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 *
 * @Description 同事圈
 * @File AssociatesCirclesFragment.java
 */
public class AssociatesCirclesFragment extends
		CrmBaseTitleBarLoadListDataFragment<Colleague> {
	
	
	/**
	 * Private message codes carried by mHandler from the save callbacks to handleOtherMessage.
	 */
	private static final int MSG_WHAT_ADD_COMMENT = 3001;
	private static final int MSG_WHAT_ADD_REPLY = 3002;
	private static final int MSG_WHAT_DELETE_COMMENT = 3003;
	private static final int MSG_WHAT_ADD_PRAISE = 3004;
	private static final int MSG_WHAT_DELETE_PRAISE = 3005;
	
	/**
	 * Holds only the most recent page parsed in initDataMore; it is cleared before each page and
	 * then copied into mList.
	 */
	private List<Colleague> mAddList = new ArrayList<Colleague>();
	private Colleague colleague;
	/**
	 * addCdis is the comment or reply last sent. selectDiscuss is the discussion being replied to
	 * or the one just deleted, and its getColleageItemPos gives the post index to refresh.
	 */
	private ColleagueDiscuss addCdis,selectDiscuss;
	
	@InjectView(R.id.sendButton)
	private Button mSendBnt;

	@InjectView(R.id.messageEditText)
	private EditText mMsgEditText;
	
	@InjectView(R.id.recordLinearLayout)
	private LinearLayout mSendMsgLayout;
	
	/**
	 * Set by addCommentItem(boolean, int, ColleagueDiscuss). It decides whether the send button
	 * posts a top-level comment (true) or a reply to selectDiscuss (false).
	 */
	private boolean isComment = false;
	//评论或删除评论 时用于判断当前index位置
	private int mCurrentPostition = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_associates_circle_list,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Pull-to-refresh works at both ends: pulling down calls refreshData and pulling up calls
		// loadMoreData.
		isRefreshAfterSave = false;
		mListMode = PullToRefreshBase.Mode.BOTH;
		mSendBnt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isComment){
					addCommentItem();
				}else{
					addRepyItem();
				}
				
				// The input is hidden and cleared even when the text was empty and only a toast
				// appeared. That is safe because both add methods read the text before this line
				// runs.
				hideSendMsgLayout();
			}
		});
	}
	
	@Override
	protected void handleOtherMessage(Message msg) {
		super.handleOtherMessage(msg);
		// This runs on mHandler after a save callback, so the list and adapter are only touched
		// here. Codes this class does not define fall through to the default case untouched.
		switch (msg.what) {
		case MSG_WHAT_ADD_COMMENT:
			addComment();
			break;
		case MSG_WHAT_ADD_PRAISE:
			addPraise();
			break;
		case MSG_WHAT_ADD_REPLY:
			addReply();
			break;
		case MSG_WHAT_DELETE_COMMENT:
			deleteComment();
			break;
		case MSG_WHAT_DELETE_PRAISE:
			deletePraise();
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected RafBaseAdapter<Colleague> getAdapter() {
		return new AssociatesCirclesAdapter(this, userAccount);
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return null;
	}

	@Override
	protected void loadMoreData() {
		addProgress();
		// getLastItemIndex() is the offset and 10 the page size, so each pull-up asks for the next
		// ten posts after the ones already shown.
		InterfaceManagerBase.getColleagueListByCompanyId(getActivity(), userAccount.getCompanyId(),
				getLastItemIndex(), 10,
				new RefreshListLoadMoreSuccessResponseHandler(),
				new RefreshErrorResponseHandler());
	}

	@Override
	public void refreshData() {
		addProgress();
		// Always restarts at offset 0 with the same page size of ten that refreshCacheData uses.
		InterfaceManagerBase.getColleagueListByCompanyId(getActivity(), userAccount.getCompanyId(), 0,
				10,
				new RefreshListSuccessResponseHandler(),
				new RefreshErrorResponseHandler());
	}

	@Override
	protected void initData() {
		try {
			// A missing cache entry leaves mList as the base class set it, and a SQL failure is
			// only logged.
			CommonCache cache = cacheDaoHelper.getCommonCacheByKey("colleagueList");
			if (cache != null){
				mList = parseColleage(cache.getValue());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initDataMore() {
		// The base class supplies retObject. Anything other than a JSONObject, or an object
		// without "colleagueList", adds nothing.
		if(retObject == null || !(retObject instanceof JSONObject)){
			return;
		}
		JSONObject json = (JSONObject) retObject;
		if (json.has("colleagueList")) {
			try {
				// mList is the adapter's list, so the page appears once refreshViewMore redraws.
				mAddList.clear();
				mAddList.addAll(parseColleage(json.getJSONArray("colleagueList")));
				mList.addAll(mAddList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void refreshView() {
		mAdapter.setList(mList);
	}

	@Override
	protected void refreshViewMore() {
		// initDataMore already added the page to mList, the adapter's own list.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("同事圈");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
		mTitleBar.setRightButton(R.drawable.associates_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFragmentInActivityForResult(FragmentContainerActivity.class,
						AssociatesCirclesSendMessageFragment.class.getName(),
						100);
			}
		});
	}
	
	/**
	 * 解析同事圈内容字符串
	 */
	private List<Colleague> parseColleage(String value) {
		List<Colleague> list = new ArrayList<Colleague>();
		// An empty or null string, or text that is not valid JSON, gives an empty list rather than
		// null.
		if (!TextUtils.isEmpty(value)) {
			try {
				JSONArray array = new JSONArray(value);
				list = parseColleage(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return list;
	}

	private List<Colleague> parseColleage(JSONArray array) {
		List<Colleague> list = new ArrayList<Colleague>();
		if (array != null && array != null) {
			try {
				int count = array.length();
				if (count > 0) {
					// Each element is filled by Colleague.fromJsonObject. A bad element aborts the
					// loop, and the posts parsed before it are still returned.
					for (int i = 0; i < count; i++) {
						JSONObject o = array.getJSONObject(i);
						
						Colleague c = new Colleague();
						c.fromJsonObject(mActivity, o);
						list.add(c);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	/**
	 * Returns a placeholder User named "已删除用户" when the account is not in the local cache or the
	 * lookup throws, so callers never get null.
	 */
	public User getUser(long userId){
		User user =  null;
		try {
			user = cacheDaoHelper.getUserAccountById(userId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(user == null){
			user = new User();
			user.setUserName("已删除用户");
		}
		return user;
	}
	
	public boolean isInPraiseList(Colleague colleague){
		boolean result = false;
		// praiseUserIds is a comma-joined id list such as "3,7,12", the format updatePraise
		// builds. With user id 7 the loop matches on the second entry and returns true. A
		// non-numeric entry reached before any match throws and is caught, so the result stays
		// false.
		if(!TextUtils.isEmpty(colleague.getPraiseUserIds())){
			try {
				String [] userIds =  (colleague.getPraiseUserIds().split(","));
				if(userIds != null && userIds.length>0){
					for(int i= 0 ;i < userIds.length;i++){
						if(Long.parseLong(userIds[i]) == userAccount.getId()){
							result = true;
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return result;
	}
	
	//添加回复
	private void addRepyItem(){
		if(TextUtils.isEmpty(mMsgEditText.getText().toString().trim())){
			ToastUtil.msgShow(getActivity(), "请填写内容", Toast.LENGTH_SHORT);
			return;
		}
		// No reply target means there is nothing to reply to; the typed text is thrown away.
		if(selectDiscuss == null){
			mMsgEditText.setText("");
			return;
		}
		// The reply is tied to the post stored on the discussion. If the list has since shrunk
		// below that index, nothing is sent.
		int index = selectDiscuss.getColleageItemPos();
		if(mList.size() <= index){
			return;
		}
		colleague = mList.get(index);
		addCdis = new ColleagueDiscuss();
		// The author of the selected discussion becomes the reply's target id and name, while the
		// current user is the discussant.
		addCdis.setReplyeId(selectDiscuss.getDiscussantId());
		addCdis.setReplyName(selectDiscuss.getDiscussantName());
		addCdis.setColleagueInfoId(colleague.getId());
		addCdis.setDiscussantId(userAccount.getId());
		addCdis.setDiscussantName(userAccount.getUserName());
		addCdis.setContent(mMsgEditText.getText().toString().trim());
		addProgressSave();
		InterfaceManagerBase.addColleagueDis(getActivity(), addCdis,
				new SaveSuccessCallbackResponseHandler(new ICallbackListener() {
					@Override
					public void callback(Object obj) {
						mHandler.sendEmptyMessage(MSG_WHAT_ADD_REPLY);
					}
				}), new SaveErrorResponseHandler());
	}
	//添加评论
	private void addCommentItem(){
		try {
			if(TextUtils.isEmpty(mMsgEditText.getText().toString().trim())){
				ToastUtil.msgShow(getActivity(), "请填写内容", Toast.LENGTH_SHORT);
				return;
			}
			// -1 is the unset value of mCurrentPostition; without a valid post index no comment is
			// sent.
			if(mCurrentPostition == -1 || mList.size() <= mCurrentPostition){
				return;
			}
			colleague = mList.get(mCurrentPostition);
			addCdis = new ColleagueDiscuss();
			// The target id is 0 instead of another discussant's id as in addRepyItem; this is the
			// only field difference between a comment and a reply.
			addCdis.setReplyeId(0L);
			addCdis.setColleagueInfoId(colleague.getId());
			addCdis.setId(colleague.getId());
			addCdis.setDiscussantId(userAccount.getId());
			addCdis.setDiscussantName(userAccount.getUserName());
			addCdis.setContent(mMsgEditText.getText().toString().trim());
			addProgressSave();
			InterfaceManagerBase.addColleagueDis(getActivity(), addCdis,
					new SaveSuccessCallbackResponseHandler(new ICallbackListener() {
						@Override
						public void callback(Object obj) {
							mHandler.sendEmptyMessage(MSG_WHAT_ADD_COMMENT);
						}
					}), new SaveErrorResponseHandler());
		} catch (Exception e) {
			e
			.printStackTrace();
		}
	}
	
	//删除同事圈消息
	public void deleteColleagueItem(final int position){
		// The index is checked before the confirm dialog is shown, and checked again in the
		// callback because the list may shrink while the request is pending.
		if(mList.size()<= position){
			return;
		}
		AlertDialogUtil au = new AlertDialogUtil(mActivity);
		au.showDialog("", "确定要删除该条消息吗?", "是", "否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Colleague colleague = mList.get(position);
				addProgressSave();
				InterfaceManagerBase.deletColleague(
						getActivity(), colleague.getId(),
						new SaveSuccessCallbackResponseHandler(
								new ICallbackListener() {
									@Override
									public void callback(Object obj) {
										// mList is the adapter's own list (refreshView), so
										// removing from it and redrawing takes the row away once.
										if(mList.size() > position){
											mList.remove(position);
										}
										mAdapter.notifyDataSetChanged();
										// After removing the row, the first page is requested
										// again through refreshCacheData.
										refreshCacheData();
									}
								}), new SaveErrorResponseHandler());
				
			}
		}, null);
	}

	
	//删除评论
	public void reomveCommentItem(final ColleagueDiscuss discuss){
		// Closes any open comment box before the confirm dialog. The index stored next is the one
		// refreshCacheData compares with 10.
		hideSendMsgLayout();
	
		AlertDialogUtil au = new AlertDialogUtil(getActivity());
		mCurrentPostition = discuss.getColleageItemPos();
		au.showDialog("", "确定要删除该条评论吗?", "是", "否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				addProgressSave();
				InterfaceManagerBase.deleteColleagueDis(
						getActivity(), discuss.getId(),
						new SaveSuccessCallbackResponseHandler(
								new ICallbackListener() {
									@Override
									public void callback(Object obj) {
										// selectDiscuss is set only after the server confirms the
										// delete. deleteComment then uses its post index to reload
										// that post's discussion list.
										selectDiscuss = discuss;
										mHandler.sendEmptyMessage(MSG_WHAT_DELETE_COMMENT);
									}
								}), new SaveErrorResponseHandler());
				
			}
		}, null);
	}
	//添加点赞
	public void addPraiseItem(int position){
		if(mList != null && mList.size() > position){
			// mCurrentPostition has to keep this index until the response arrives, because
			// updatePraise reads it instead of taking a parameter.
			mCurrentPostition = position;
			Colleague colleague = mList.get(mCurrentPostition);
			addProgressSave();
			InterfaceManagerBase.praiseColleague(
					getActivity(), colleague.getId(),userAccount.getId(),
					new SaveSuccessCallbackResponseHandler(
							new ICallbackListener() {
								@Override
								public void callback(Object obj) {
									mHandler.sendEmptyMessage(MSG_WHAT_ADD_PRAISE);
								}
							}), new SaveErrorResponseHandler());
		}
		
	}
	//取消点赞
	public void deletePraiseItem(int position){
		if(mList != null && mList.size() > position){
			mCurrentPostition = position;
			Colleague colleague = mList.get(mCurrentPostition);
			addProgressSave();
			InterfaceManagerBase.deletePraiseColleague(
					getActivity(), colleague.getId(),userAccount.getId(),
					new SaveSuccessCallbackResponseHandler(
							new ICallbackListener() {
								@Override
								public void callback(Object obj) {
									mHandler.sendEmptyMessage(MSG_WHAT_DELETE_PRAISE);
								}
							}), new SaveErrorResponseHandler());
		}
		
	}

	//显示评论或回复输入框
	public void addCommentItem(boolean isComment,int position, ColleagueDiscuss discuss) {
		// A comment targets a post by list index, while a reply targets an existing discussion.
		// Only the relevant one of mCurrentPostition or selectDiscuss is overwritten.
		if(isComment){
			mCurrentPostition = position;
		}else{
			selectDiscuss = discuss;
		}
		this.isComment = isComment;
		showSendMsgLayout();
	}
	
	private void showSendMsgLayout(){
		mSendMsgLayout.setVisibility(View.VISIBLE);
		mMsgEditText.requestFocus(View.FOCUS_DOWN);
		mMsgEditText.setFocusable(true);
		// The keyboard request is posted 50 ms later instead of being called directly, so it runs
		// after this visibility and focus change.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ImeUtil.showSoftInput(mMsgEditText);
			}
		}, 50);
	}
	
	private void hideSendMsgLayout(){
		mMsgEditText.setText("");
		mSendMsgLayout.setVisibility(View.GONE);
		ImeUtil.hideIme(getActivity());
	}
	
	private void deleteComment(){
		if(selectDiscuss != null){
			int index = selectDiscuss.getColleageItemPos();
			updateComment(index);
		}
	}
	
	private void addComment(){
		updateComment(mCurrentPostition);
	}
	
	private void addReply(){
		if(selectDiscuss != null){
			int index = selectDiscuss.getColleageItemPos();
			updateComment(index);
		}
		
		
	}
	/**
	 * Adding and removing a praise both finish the same way: the post's praise list is fetched
	 * again from the server, and no local toggle is applied.
	 */
	private void addPraise(){
		updatePraise();
	}
	private void deletePraise(){
		updatePraise();
	}
	
	private void updatePraise(){
		// The server reply is applied to the index and post captured here. A later change to
		// mCurrentPostition does not redirect this response.
		if(mList.size() <= mCurrentPostition){
			return;
		}
		final int position = mCurrentPostition;
		final Colleague colleague = mList.get(position);
		if(colleague == null){
			return;
		}
		addProgressSave();
		InterfaceManagerBase.getPraiseColleagueById(mActivity, colleague.getId(),
				new ISuccessResponseHandler<Object>() {

					@Override
					public void success(Object obj) {
						removeProgressSave();
						if(obj == null || !(obj instanceof JSONObject)){
							return;
						}
						JSONObject json = (JSONObject) obj;
						String praiseUserIds = "";
						if (json.has("praiseList")) {
							try {
								JSONArray praiseArray = json.getJSONArray("praiseList");
								// Joins every praiseUserId with commas. For example, entries 5 and
								// 8 give "5,8". A missing or empty "praiseList" leaves "", which
								// isInPraiseList reads as not praised.
								for(int i=0;i< praiseArray.length();i++){
									if(i != 0){
										praiseUserIds += ",";
									}
									praiseUserIds += ((JSONObject)praiseArray.get(i)).getLong("praiseUserId");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						colleague.setPraiseUserIds(praiseUserIds);
						if( mList.size() > position){
							// Removing and re-inserting at the same index swaps the post in place
							// without shifting the others. It is skipped if the list has since
							// become shorter.
							mList.remove(position);
							mList.add(position, colleague);
						}
						mAdapter.updateItem(position,colleague);
						refreshCacheData();				
					}
				}, new SaveErrorResponseHandler());
	
	}
	
	private void updateComment(final int index){
		if(mList.size() <= index){
			return;
		}
		final Colleague colleague = mList.get(index);
		if(colleague == null){
			return;
		}
		addProgressSave();
		InterfaceManagerBase.getColleaguedisListByColleagueinfoId(mActivity, colleague.getId(),
				new ISuccessResponseHandler<Object>() {

					@Override
					public void success(Object obj) {
						removeProgressSave();
						if(obj == null || !(obj instanceof JSONObject)){
							return;
						}
						JSONObject json = (JSONObject) obj;
						if(json.has("colleagueDisList")){
							try {
								// The raw "colleagueDisList" JSON text replaces the post's stored
								// discussions as a whole, so comments and replies from others
								// appear too.
								colleague.setColleagueDiscussants(json.getString("colleagueDisList"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						if( mList.size() > index){
							mList.remove(index);
							mList.add(index, colleague);
						}
						mAdapter.updateItem(index,colleague);
						
						// Clears the input again once the refreshed discussion list has been
						// applied.
						mMsgEditText.setText("");
						refreshCacheData();
					}
				}, new SaveErrorResponseHandler());
	
	}
	
	public void refreshCacheData() {
		// Only a change among the first ten posts, the size of page one, triggers this request.
		// The value -1, where no post was chosen, also counts. For example, position 12 sends
		// nothing. The request has no handlers, so this fragment never uses its reply.
		if(mCurrentPostition < 10){
			InterfaceManagerBase.getColleagueListByCompanyId(getActivity(), userAccount.getCompanyId(), 0,
					10,
					null, null);
		}
		
	}
	

}
