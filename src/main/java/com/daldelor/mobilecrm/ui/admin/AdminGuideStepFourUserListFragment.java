/*
 * Lists candidate subordinates for one leader and lets the admin check or uncheck them, then sends
 * the changed assignments to the server in one batch. The leader id, the allowed role codes and
 * the check-box flag are read from the host activity's intent. initData filters the cached users
 * into mShowUsers, sorts them by role code and seeds mSelectedUserID with the leader's current
 * subordinates. The adapter keeps that set in step with the check boxes, and setUserLeader
 * compares it with the original subordinates on submit. Without check boxes, the screen is a
 * read-only list with no submit button.
 */
package com.daldelor.mobilecrm.ui.admin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadListDataFragment;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.NetworkImageViewUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdminGuideStepFourUserListFragment extends CrmBaseTitleBarLoadListDataFragment<User> {

	/**
	 * These are extra keys: AdminGuideStepFourFragment puts them into the params it passes on, and
	 * this class reads them back from the activity intent.
	 */
	public static final String INTENT_PARAM_NAME_OF_LEADER_ID = "leaderID";
	public static final String INTENT_PARAM_NAME_OF_USER_TYPES = "userRoleTypes";
	public static final String INTENT_PARAM_NAME_OF_IS_SHOW_CHECK_BOX = "isShowCheckBox";
	
	private List<User> mAllUsers;
	/**
	 * The leader's subordinates at load time, which setUserLeader compares against the current
	 * selection.
	 */
	private List<User> mSubUserList;
	private Long mLeaderID;
	private ArrayList<String> mUserRoleType;
	/**
	 * Ids of checked users, stored as strings. Every add and lookup uses
	 * String.valueOf(user.getId()) so the forms match.
	 */
	private List<String> mSelectedUserID;
	// 显示用员工，用于排序
	private List<User> mShowUsers;
	
	/**
	 * 是否显示复选框
	 */
	private boolean isShowCheckBox;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The default of true means check boxes show unless the extra is explicitly false.
		isShowCheckBox = getActivity().getIntent().getBooleanExtra(INTENT_PARAM_NAME_OF_IS_SHOW_CHECK_BOX, true );
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 得到传递参数
		mUserRoleType = getActivity().getIntent().getStringArrayListExtra(INTENT_PARAM_NAME_OF_USER_TYPES );
		// A missing leader id reads as 0, as in the notice-block case. The filter below then keeps
		// only users whose leader id is 0.
		mLeaderID = getActivity().getIntent().getLongExtra( INTENT_PARAM_NAME_OF_LEADER_ID, 0);
		
		// 这个列表不需要更新数据请求刷新，下拉也没有意义
		mListMode = PullToRefreshBase.Mode.DISABLED;
		mSelectedUserID = new ArrayList<String>();
		mShowUsers = new ArrayList<User>();
	}

	@Override
	protected RafBaseAdapter<User> getAdapter() {
		return new UserAdapter();
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		// There is no item click. Selection goes through each row's info layout and check box.
		return null;
	}

	@Override
	protected void loadMoreData() {
		
	}

	@Override
	protected void initData() {
		mSelectedUserID.clear();
		User operatorUser = null;
		try {
			// Database errors are only logged. A null list then just skips the filtering or
			// seeding below.
			mAllUsers = cacheDaoHelper.getUserAccountList();
			mSubUserList = cacheDaoHelper.getSubUserAccountListByLeaderId( mLeaderID );
			operatorUser = cacheDaoHelper.getUserAccountById( mLeaderID );
		} catch (SQLException e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		}
		// 取得要展示的用户
		if( ( mAllUsers != null ) && ( mUserRoleType != null ) )
		{
			for( User user : mAllUsers )
			{
				// A user is kept if they have an allowed role, are not the leader, are unassigned
				// or already under this leader, and are not the leader's own superior, which would
				// make a cycle.
				if( mUserRoleType.contains( user.getRoleCode() ) && ( mLeaderID != user.getId() ) 
						&& ( ( user.getLeaderId() == 0 ) || ( user.getLeaderId() == mLeaderID ) ) 
						// 排除当前领导自己的上级
						&& ( ( operatorUser == null ) || ( operatorUser.getLeaderId() != user.getId() ) ) )
				{
					mShowUsers.add( user );
				}
			}
		}
		
		// 排序
		Collections.sort(mShowUsers, new Comparator<User>() {
			
			@Override
			public int compare(User lhs, User rhs) {
				// Role codes compare as strings, so role_boss sorts before role_manager, which
				// sorts before role_saler. The adapter's group headers depend on this grouping.
				return lhs.getRoleCode().compareTo( rhs.getRoleCode() );
			}
		});
		
		// The current subordinates start out checked.
		if( mSubUserList != null )
		{
			for( User user : mSubUserList )
			{
				mSelectedUserID.add( String.valueOf( user.getId() ) );
			}
		}
	}

	@Override
	protected void refreshView() {
		mAdapter.setList( mShowUsers );
	}

	@Override
	public void refreshData() {
		// 这个列表不需要更新数据请求刷新，下拉也没有意义
	}

	@Override
	protected void refreshViewMore() {
		// 这个列表不需要更新数据请求刷新，下拉也没有意义
	}

	@Override
	protected void initDataMore() {
		// 这个列表不需要更新数据请求刷新，下拉也没有意义
	}

	@Override
	protected void setTitleBarTitles() {
		if( isShowCheckBox )
		{
			setOnlyOneTitle("选择下属");
		}
		else
		{
			setOnlyOneTitle("未配置上级的成员");
		}
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
		// Only selection mode gets a submit button.
		if( isShowCheckBox )
		{
			setRightBtnSubmit(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// setUserLeader changes the User objects it returns. The activity closes only
					// after the server reports success, and errors go to SaveErrorResponseHandler.
					final List<User> operatorUsers = setUserLeader();
					try {
						InterfaceManagerBase.setBatchUser(getActivity(), operatorUsers,
								new ISuccessResponseHandler<Object>() {

									@Override
									public void success(Object retObj) throws Exception {
										getActivity().finish();
									}
								}, new SaveErrorResponseHandler());
					} catch (Exception e) {
						LogUtil.e("NET", "接口错误", e);
					}
				}
			});
		}
	}
	
	/**
	 * 设置成员上级
	 */
	private List<User> setUserLeader()
	{
		List<User> operatorUsers = new ArrayList<User>();
		// Works on a copy so that mSelectedUserID still matches the check boxes. For example, with
		// old subordinates {1,2} and checked {2,3}: user 1 gets leader 0 and operation 2, user 2
		// is dropped from the copy as unchanged, and user 3 gets this leader and operation 0,
		// giving [1,3].
		List<String> selectedUserID = new ArrayList<String>( mSelectedUserID );
		if( mSubUserList != null )
		{
			for( User user : mSubUserList )
			{
				// 如果之前的下属现在不再选中，那么就通知服务器，这个下属不再是这个人的下属
				if( selectedUserID.contains( String.valueOf( user.getId() ) ) )
				{
					// 如果以前的下属现在还是选中状态，那么就移除
					// 这样之后下面循环会再次把所有被选中的人员选中
					// 这样就没有重复数据
					selectedUserID.remove( String.valueOf( user.getId() ) );
				}
				else
				{
					user.setLeaderId(0L);
					user.setOperation( 2 );
					operatorUsers.add( user );
				}
			}
		}

		// 把新选中的成员设置为当前领导的下属
		for( User user : mShowUsers )
		{
			// Only users in mShowUsers can be newly assigned. An id left in the copy with no
			// matching shown user is ignored.
			if( selectedUserID.contains( String.valueOf( user.getId() ) ) )
			{
				user.setLeaderId( mLeaderID );
				user.setOperation( 0 );
				operatorUsers.add( user );
			}
		}

		return operatorUsers;
	}
	
	private String getUserRoleName( String roleCode )
	{
		// Returns null for any role code other than the three known ones.
		String result = null;
		if( "role_boss".equals( roleCode ))
		{
			result = getResources().getString(R.string.select_boss_title);
		}
		else if( "role_manager".equals( roleCode ))
		{
			result = getResources().getString(R.string.select_manager_title);
		}
		else if( "role_saler".equals( roleCode ))
		{
			result = getResources().getString(R.string.select_salesman_title);
		}
		return result;
		
	}
	
	class UserAdapter extends RafBaseAdapter<User> {

		@Override
		public View getView( int position, View convertView, ViewGroup parent )
		{
			ViewHolder holder;
			if( convertView == null )
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_admin_company_member_list_item,
						parent, false);
				holder = new ViewHolder();
				holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.isSelected);
				holder.userPhoto = (FramedNetworkImageView) convertView.findViewById(R.id.companyMemberPhoto);
				holder.userName = (TextView) convertView.findViewById(R.id.companyMemberName);
				holder.userPhone = (TextView) convertView.findViewById(R.id.companyMemberPhone);
				holder.userInfoLayout = (LinearLayout) convertView.findViewById(R.id.userInfoLayout);
				holder.userRoleLabel = (TextView) convertView.findViewById(R.id.roleLabel);
				convertView.setTag( holder );
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			final User user = list.get( position );
			// 复用的视图上还挂着上一个用户的监听，先去掉再设置选中状态
			holder.selectCheckBox.setOnCheckedChangeListener( null );
			// The checked state comes from mSelectedUserID, not from whatever state the recycled
			// view held.
			holder.selectCheckBox.setChecked( mSelectedUserID.contains( String.valueOf( user.getId() ) ) );
			// Even with the box hidden, tapping a row still toggles it and the selection set, but
			// nothing is submitted in that mode.
			if( isShowCheckBox )
			{
				holder.selectCheckBox.setVisibility( View.VISIBLE );
			}
			else
			{
				holder.selectCheckBox.setVisibility( View.GONE );
			}
			if( !TextUtils.isEmpty(user.getPicUrl(mActivity)) )
			{
				holder.userPhoto.setImageUrl(user.getPicUrl(mActivity),
						NetworkImageViewUtil.getImageLoader(getActivity()));
			}
			else
			{
				holder.userPhoto.setImageUrl(null,
						NetworkImageViewUtil.getImageLoader(getActivity()));
			}
			holder.userName.setText(user.getUserName());
			holder.userPhone.setText(user.getTelphone());
			final ViewHolder clickHolder = holder;
			// Tapping the info area flips the check box, which fires the listener below and so
			// updates mSelectedUserID.
			holder.userInfoLayout.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 反选
					clickHolder.selectCheckBox.setChecked( !clickHolder.selectCheckBox.isChecked() );
				}
			} );
			holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The listener fires only on a real state change, and the box was set from the
					// list, so an id is added only when absent and removed only when present. This
					// keeps duplicates out.
					if( !isChecked )
					{
						mSelectedUserID.remove( String.valueOf( user.getId() ) );
					}
					else
					{
						mSelectedUserID.add( String.valueOf( user.getId() ) );
					}
				}
			});
			// A role header shows on the first row and wherever the role differs from the row
			// above, which relies on the role-sorted order.
			if( position == 0 )
			{
				holder.userRoleLabel.setVisibility( View.VISIBLE );
				holder.userRoleLabel.setText( getUserRoleName( user.getRoleCode() ));
			}
			else
			{
				User preUser = list.get( position - 1 );
				if( preUser.getRoleCode().equals( user.getRoleCode() ))
				{
					holder.userRoleLabel.setVisibility( View.GONE );
				}
				else
				{
					holder.userRoleLabel.setVisibility( View.VISIBLE );
					holder.userRoleLabel.setText( getUserRoleName( user.getRoleCode() ));
				}
			}
			return convertView;
		}

		class ViewHolder {
			public CheckBox selectCheckBox;
			public FramedNetworkImageView userPhoto;
			public TextView userName;
			public TextView userPhone;
			public LinearLayout userInfoLayout;
			public TextView userRoleLabel;
		}
	}
	
}
