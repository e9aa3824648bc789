package com.daldelor.mobilecrm.ui.home.todo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.todo.ToDo;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerTodo;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.common.FileListAdapter;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.DisplayUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.NetworkImageViewUtil;
import com.daldelor.raf.util.ToastUtil;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class ToDoDetailFragment extends CrmBaseTitleBarLoadDataFragment {
	/**
	 * Intent key for the to-do type. Only TYPE_CREATE_BY_CURRENT_USER selects the sent-to-do path;
	 * any other value, including a missing extra, takes the other path.
	 */
	public static final String INTENT_CURRENT_TODO_TYPE = "type";
	public static final String TYPE_CREATE_BY_CURRENT_USER = "type_me";
	public static final String TYPE_CREATE_BY_OTHER_USER = "type_other";
	private String currentToDoType;//当前的待办类型（自建和他建）
	@InjectView(R.id.todoFeedbackFinishTimeTextView)
	private TextView mToDoFinishTimeTextView;
	@InjectView(R.id.todoSendTextView)
	public TextView todoSendTextView;
	@InjectView(R.id.todoTotalLayout)
	public LinearLayout todoTotalLayout;
	@InjectView(R.id.todoFinishTextView)
	public TextView todoFinishTextView;
	@InjectView(R.id.todoReceiveTextView)
	public TextView todoReceiveTextView;
	@InjectView(R.id.createTodoUserPic) 
	public FramedNetworkImageView createTodoUserPic; 
	@InjectView(R.id.userPic) 
	private FramedNetworkImageView userPic;
	@InjectView(R.id.todoFeedbackList)
	private ListView todoFeedBackList;
	@InjectView(R.id.userName)
	private TextView userName;
	@InjectView(R.id.todoDetailContentTextView)
	private TextView mToDoDetailContent;
	@InjectView(R.id.todoDetailCreaterTextView)
	private TextView mToDoDetailCreater;
	@InjectView(R.id.todoDetailDateTextView)
	private TextView mToDoCreateTime;
	@InjectView(R.id.todoFeedbackContentEditText)
	private TextView mToDoFeedBack;
	@InjectView(R.id.gridView)
	private GridView mPhotoGrid;
	@InjectView(R.id.mScrollView)
	private HorizontalScrollView mScrollView;
	@InjectView(R.id.todoFeedBackBody)
	private LinearLayout mToDoFeedBackBody;
	private FileListAdapter fileListAdapter;
	/**
	 * Holds the full-size image URLs, kept in step with mImageUrlList (the thumbnails). Both start
	 * empty and are replaced by the to-do's own lists in refreshView.
	 */
	private ArrayList<String> mBigImageUrlList;
	private ArrayList<String> mImageUrlList;
	private TodoItemListAdapter adapter;
	private ToDo toDo;
	private ToDo toDoSend;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mProgress = new ProgressDialogUtil(getActivity(), false);
		// Read once here. refreshView and setTitleBarRightBtn both branch on this value, so it
		// must be set before any response arrives.
		currentToDoType = getActivity().getIntent().getStringExtra(INTENT_CURRENT_TODO_TYPE);
		// Shared by both loads: it hides the progress dialog and shows a network error toast,
		// leaving the views unfilled.
		IErrorResponseHandler<String> loadErrorHandler = new IErrorResponseHandler<String>() {
			@Override
			public void error(String retObj) throws Exception {
				mProgress.hideProgress();
				ToastUtil.msgShow(getActivity(), "网络错误，请稍后重试！", Toast.LENGTH_LONG);
			}
		};
		if(TYPE_CREATE_BY_CURRENT_USER.equals(currentToDoType)){
			//当前用户创建的待办
			toDoSend = (ToDo) getActivity().getIntent().getSerializableExtra("toDo");
			mProgress.showProgress();
			InterfaceManagerTodo.getTaskSendInfoDetailById(getActivity(),toDoSend.getId(),
					new ISuccessResponseHandler<Object>() {
						@Override
						public void success(Object retObj) throws Exception {
							mProgress.hideProgress();
							// Only a JSONObject response leads to initData(). Any other response
							// just hides the progress dialog.
							if (retObj != null && retObj instanceof JSONObject) {
								JSONObject jsonObject = (JSONObject) retObj;
								toDoSend
										.fromJsonObject(mActivity, jsonObject);
								initData();
							}
						}
					}, loadErrorHandler);
		}else{
			//其他待办
			toDo = (ToDo) getActivity().getIntent().getSerializableExtra("toDo");
			mProgress.showProgress();
			InterfaceManagerTodo.queryTodoInfoById(getActivity(),toDo.getId(),
					new ISuccessResponseHandler<Object>() {
						@Override
						public void success(Object retObj) throws Exception {
							mProgress.hideProgress();
							if (retObj != null && retObj instanceof JSONObject) {
								JSONObject jsonObject = (JSONObject) retObj;
								toDo
										.fromJsonObject(mActivity, jsonObject);
								initData();
							}
						}
					}, loadErrorHandler);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// refreshView calls setList on this adapter and on fileListAdapter, so both must exist
		// before the detail response is handled.
		adapter = new TodoItemListAdapter();
		todoFeedBackList.setAdapter(adapter);
		mScrollView.setHorizontalScrollBarEnabled(false); // 隐藏滚动条
		
		// The grid starts with empty lists; refreshView swaps in the to-do's lists and passes them
		// to fileListAdapter.setList.
		mImageUrlList = new ArrayList<String>();
		mBigImageUrlList = new ArrayList<String>();
		
		fileListAdapter = new FileListAdapter(getActivity(),
        		mImageUrlList, mBigImageUrlList);
        mPhotoGrid.setAdapter(fileListAdapter);
	}

	@Override
	protected void initData() {
		// Defers the view update to mHandler, whose MSG_WHAT_REFRSH_VIEW handling runs
		// refreshView.
		mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
	}

	@Override
	protected void refreshView() {
		// The summary row is hidden by default and shown again only for a sent to-do whose
		// getSumSend() is above 0.
		this.todoTotalLayout.setVisibility(View.GONE);
		if(TYPE_CREATE_BY_CURRENT_USER.equals(currentToDoType)){
			mToDoDetailContent.setText(toDoSend.getContent());
			try {
				// The creator is looked up in the local user cache. If the user is missing, the
				// name stored on the to-do is shown, then the deleted-user label, and the picture
				// is cleared.
				User user = cacheDaoHelper.getUserAccountById(toDoSend.getUserId());
				if (user != null) {
					mToDoDetailCreater.setText(user.getUserName());
					createTodoUserPic.setImageUrl(user.getPhotoCompressedSrc(mActivity),
							NetworkImageViewUtil.getImageLoader(getActivity()));
				}else{
					createTodoUserPic.setImageUrl(null);
					if(!TextUtils.isEmpty(toDoSend.getUserName())){
						mToDoDetailCreater.setText(toDoSend.getUserName());
					}else{
						mToDoDetailCreater.setText("已删除用户");
					}
				}
				// Set inside the try block, so a cache exception skips it and the feedback list
				// keeps its previous rows.
				adapter.setList(toDoSend.getToDoItemList());
				
			} catch (SQLException e) {
				LogUtil.e("DATABASE", "数据库错误", e);
			}catch (Exception e) {
				LogUtil.e("DATABASE", "数据库错误", e);
			}
			
			mToDoCreateTime.setText(DateUtil.dateToString(
					toDoSend.getInputTime(), "yyyy-MM-dd HH:mm"));
			
			// The single feedback panel is always hidden for a sent to-do; feedback appears in the
			// list instead.
			mToDoFeedBackBody.setVisibility(View.GONE);
			if(toDoSend.getSumSend() > 0){
				todoTotalLayout.setVisibility(View.VISIBLE);
				todoSendTextView.setText(String.valueOf(toDoSend.getSumSend())+"人");
				todoReceiveTextView.setText(String.valueOf(toDoSend.getSumRecrueive())+"人");
				todoFinishTextView.setText(String.valueOf(toDoSend.getSumFinish())+"人");
				todoFeedBackList.setVisibility(View.VISIBLE);
			}
			// The cast requires getImgList to return an ArrayList or null; any other List type
			// would throw ClassCastException here.
			mImageUrlList = (ArrayList<String>) toDoSend.getImgList();
			mBigImageUrlList = (ArrayList<String>) toDoSend.getFullImgList();
			if(mImageUrlList != null && !mImageUrlList.isEmpty()){
				mScrollView.setVisibility(View.VISIBLE);
				fileListAdapter.setList(mImageUrlList, mBigImageUrlList);
				fileListAdapter.notifyDataSetChanged();
				int width = DisplayUtil.dip2px(mActivity, 120);
				int space = DisplayUtil.dip2px(mActivity, 5);
				// The grid width fits exactly one row. For example, with a density of 2, width =
				// 240 px and space = 10 px, so three images give (240 + 10) * 3 - 10 = 740 px:
				// three columns and two gaps inside the horizontal scroll view.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						(width+space)*fileListAdapter.getCount()-space,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				
				mPhotoGrid.setLayoutParams(layoutParams);
				mPhotoGrid.setColumnWidth(width);
				mPhotoGrid.setHorizontalSpacing(space);
				mPhotoGrid.setStretchMode(GridView.NO_STRETCH);
				// Setting the column count to the item count keeps every image in one row, which
				// the computed width above assumes.
				mPhotoGrid.setNumColumns(fileListAdapter.getCount());
			}else{
				mScrollView.setVisibility(View.GONE);
			}
			this.setTitleBarRightBtn();
		}else{
			// Skips all view updates if the intent carried no to-do.
			if (toDo != null) {
				mToDoDetailContent.setText(toDo.getContent());
				try {
					User user = cacheDaoHelper.getUserAccountById(toDo.getUserId());
					if (user != null) {
						mToDoDetailCreater.setText(user.getUserName());
						createTodoUserPic.setImageUrl(user.getPhotoCompressedSrc(mActivity)
								, NetworkImageViewUtil.getImageLoader(getActivity()));
					}else{
						createTodoUserPic.setImageUrl(null);
						if(!TextUtils.isEmpty(toDo.getUserName())){
							mToDoDetailCreater.setText(toDo.getUserName());
						}else{
							mToDoDetailCreater.setText("已删除用户");
						}
					}
				} catch (SQLException e) {
					LogUtil.e("DATABASE", "数据库错误", e);
				}
				
				mToDoCreateTime.setText(DateUtil.dateToString(
						toDo.getInputTime(), "yyyy-MM-dd HH:mm"));
				// An empty result hides the feedback panel; otherwise it shows the result with the
				// finish time.
				if(TextUtils.isEmpty(toDo.getResult())){
					mToDoFeedBackBody.setVisibility(View.GONE);
				}else{
					mToDoFeedBackBody.setVisibility(View.VISIBLE);
					// The feedback is shown under the logged-in account's name and picture, not
					// under the to-do's creator.
					userName.setText(userAccount.getUserName());
					userPic.setImageUrl(userAccount.getPicUrl(mActivity),
							NetworkImageViewUtil.getImageLoader(getActivity()));
					mToDoFeedBack.setText(toDo.getResult());
					mToDoFinishTimeTextView.setText(DateUtil.dateToString(toDo.getFinishTime(), "yyyy-MM-dd HH:mm"));
				}
				// The same ArrayList cast precondition applies as in the sent case.
				mImageUrlList = (ArrayList<String>) toDo.getImgList();
				mBigImageUrlList = (ArrayList<String>) toDo.getFullImgList();

				
				if(mImageUrlList != null && !mImageUrlList.isEmpty()){
					mScrollView.setVisibility(View.VISIBLE);
					fileListAdapter.setList(mImageUrlList, mBigImageUrlList);
					fileListAdapter.notifyDataSetChanged();
					int width = DisplayUtil.dip2px(mActivity, 120);
					int space = DisplayUtil.dip2px(mActivity, 5);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							(width+space)*fileListAdapter.getCount()-space,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					
					mPhotoGrid.setLayoutParams(layoutParams);
					mPhotoGrid.setColumnWidth(width);
					mPhotoGrid.setHorizontalSpacing(space);
					mPhotoGrid.setStretchMode(GridView.NO_STRETCH);
					mPhotoGrid.setNumColumns(fileListAdapter.getCount());
				}else{
					mScrollView.setVisibility(View.GONE);
				}
				this.setTitleBarRightBtn();
			}
		}
		

	}

	/**
	 * Left empty, so the detail is loaded only once, from onViewCreated.
	 */
	@Override
	public void refreshData() {
			
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_finished_todo_detail,
				container, false);
	}

	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("待办详情");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
		if(TYPE_CREATE_BY_CURRENT_USER.equals(currentToDoType)){
			// The button is added only while the status is 0; for any other status, or before the
			// to-do is loaded, no right button is set.
			if(toDoSend!= null && toDoSend.getStatus() == 0){
				super.setRightBtnSave(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// On success the activity is closed; on failure only a toast is shown and
						// the screen stays open.
						InterfaceManagerTodo.updateTaskSendInfoStatus(getActivity(), 
								toDoSend.getId(),
								new ISuccessResponseHandler<Object>() {
									@Override
									public void success(Object retObj)
											throws Exception {
										getActivity().finish();
									}
								},new IErrorResponseHandler<String>() {

									@Override
									public void error(String retObj)
											throws Exception {
										ToastUtil
												.msgShow(
														getActivity(),
														"网络错误，请稍后重试！",
														Toast.LENGTH_LONG);
									}
								});
					}
				});
			}
		}else{
			if(toDo!= null && toDo.getStatus() == 0){
				super.setRightBtnSave(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Same flow for a received to-do: success finishes the activity, and an
						// error shows a toast.
						InterfaceManagerTodo.updateTodoStatus(getActivity(), toDo.getId(),
								"完成待办",
								new ISuccessResponseHandler<Object>() {
									@Override
									public void success(Object retObj)
											throws Exception {
										getActivity().finish();
									}
								},new IErrorResponseHandler<String>() {

									@Override
									public void error(String retObj)
											throws Exception {
										ToastUtil
												.msgShow(
														getActivity(),
														"网络错误，请稍后重试！",
														Toast.LENGTH_LONG);
									}
								});
					}
				});
			}
		}
	}
	class TodoItemListAdapter extends RafBaseAdapter<ToDo>{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates the row and caches its child views in a ViewHolder tag only for new rows;
			// recycled rows reuse that tag.
			if (convertView == null) {
				convertView = LayoutInflater
						.from(getActivity())
						.inflate(
								R.layout.fragment_home_finished_todo_detail_list_item,
								parent, false);
				ViewHolder holder = new ViewHolder();
				holder.userPic = (FramedNetworkImageView) convertView.findViewById(R.id.userPic);
				holder.userName = (TextView) convertView.findViewById(R.id.userName);
				holder.todoStatus = (TextView) convertView.findViewById(R.id.todoStatus);
				holder.todoFinishedTime = (TextView) convertView.findViewById(R.id.todoFinishTime);
				holder.todoFeedBackContent = (TextView) convertView.findViewById(R.id.todoFeedBackContent);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder)convertView.getTag();
			ToDo item = list.get(position);
			try {
				User user = cacheDaoHelper
						.getUserAccountById(item.getUserId());
				// Same fallback as the header: the cached user, then the name stored on the item,
				// then the deleted-user label.
				if (user != null) {
					holder.userPic.setImageUrl(user.getPicUrl(mActivity),
							NetworkImageViewUtil.getImageLoader(getActivity()));
					holder.userName.setText(user.getUserName());
				}else{
					holder.userPic.setImageUrl(null);
					if(!TextUtils.isEmpty(item.getUserName())){
						holder.userName.setText(item.getUserName());
					}else{
						holder.userName.setText("已删除用户");
					}
				}
			} catch (SQLException e) {
				LogUtil.e("DATABASE", "数据库错误", e);
			}
			// Status 1 shows the completed text with the finish time. Otherwise getReceiveFlag()
			// == 1 chooses the signed text over the unsigned one, and the time is blanked so a
			// recycled row doesn't keep an old date.
			if (item.getStatus() == 1) {
				holder.todoStatus.setText("已完成");
				holder.todoFinishedTime.setText(DateUtil.dateToString(
						item.getFinishTime(), "yyyy-MM-dd HH:mm"));
			} else {
				if(item.getReceiveFlag() == 1){
					holder.todoStatus.setText("已签收");
				}else{
					holder.todoStatus.setText("未签收");
				}
				holder.todoFinishedTime.setText("");
			}
			holder.todoStatus.setVisibility(View.GONE);
			// Reset to visible first because a recycled row may have been hidden by the
			// empty-result branch below.
			holder.todoFeedBackContent.setVisibility(View.VISIBLE);
			
			if(TextUtils.isEmpty(item.getResult())){
				holder.todoFeedBackContent.setVisibility(View.GONE);
			}else{
				holder.todoFeedBackContent.setText(item.getResult());
			}
			return convertView;
		}
		class ViewHolder {
			public FramedNetworkImageView userPic; 
			public TextView userName;
			public TextView todoStatus;
			public TextView todoFinishedTime;
			public TextView todoFeedBackContent;
		}

	}
}
