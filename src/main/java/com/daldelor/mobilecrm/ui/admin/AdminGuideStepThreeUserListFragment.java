/*
 * Lets an administrator pick staff members from the locally cached user list and give them the
 * role type passed in the host activity's intent. initData filters the cache down to role_staff
 * users, and refreshView hands that list to UserAdapter. Each row's checkbox adds or removes the
 * user's id, as a string, in mSelectedUserID. The submit button reads that shared selection
 * through setUserRole, sends the chosen users with setBatchUser and closes the activity once the
 * request succeeds. When the role type is role_staff no submit button is added, so the screen only
 * lists staff.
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
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.NetworkImageViewUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理员流程第三步 选择员工并设置角色
 *
 */
public class AdminGuideStepThreeUserListFragment extends CrmBaseTitleBarLoadListDataFragment<User>{
	
	/**
	 * Intent extra with the role code to assign; role_boss, role_manager and role_saler get their
	 * own titles, and any other value, absent included, gets the generic employee title.
	 */
	public static final String INTENT_PARAM_NAME_OF_USER_TYPE = "userRoleType";
	
	public static final String INTENT_PARAM_NAME_OF_IS_SHOW_CHECHBOX = "isShowCheckBox";
	
	private List<User> mUsers;
	
	/**
	 * Ids of the checked users as strings, created in onViewCreated; membership is tested with
	 * contains, so every side must build ids with String.valueOf(user.getId()).
	 */
	private ArrayList<String> mSelectedUserID;
	
	private String mUserRoleType;
	
	private boolean isShowCheckBox;
	/**
	 * The role_staff subset of mUsers, rebuilt on every initData; it is both the adapter's list
	 * and the pool setUserRole picks from.
	 */
	private List<User> mShowUsers;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both extras are read before super.onCreateView, so the fields are set for whatever the
		// base class does while creating the view; a missing checkbox flag defaults to true.
		mUserRoleType = getActivity().getIntent().getStringExtra(INTENT_PARAM_NAME_OF_USER_TYPE);
		isShowCheckBox = getActivity().getIntent().getBooleanExtra(INTENT_PARAM_NAME_OF_IS_SHOW_CHECHBOX,true);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	    // Pull-to-refresh is off, matching the empty refreshData and loadMoreData; the whole list
	    // comes from the local cache in one pass.
	    mListMode = PullToRefreshBase.Mode.DISABLED;
	    mProgressSave = new ProgressDialogUtil(getActivity(), false);
	    mSelectedUserID = new ArrayList<String>();
	}
	
	@Override
	protected RafBaseAdapter<User> getAdapter() {
		return new UserAdapter();
	}
	
	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return null;
	}

	@Override
	protected void loadMoreData() {
		
	}
	
	@Override
	protected void initData() {
		try {
			// If the query throws, mUsers keeps its previous value; on a first load that is null,
			// so mShowUsers stays empty and the list shows nothing.
			mUsers = cacheDaoHelper.getUserAccountList();
		} catch (SQLException  e) {
			LogUtil.e("NET", "数据库错误", e);
		}
		mShowUsers = new ArrayList<User>();
		if(null!=mUsers){
			for (User user : mUsers) {
				// Only users whose role code is exactly role_staff are offered; users with any
				// other role never appear here.
				if(user.getRoleCode().equals("role_staff")){
					mShowUsers.add(user);
				}
			}
		}
		
	}

	@Override
	protected void refreshView() {
		mAdapter.setList(mShowUsers);
	}
	
	@Override
	public void refreshData() {
		
	}
	
	@Override
	protected void refreshViewMore() {
		
	}
	
	@Override
	protected void initDataMore() {
		
	}
	
	@Override
	protected void setTitleBarTitles() {
		String title;
		// The constant comes first in equals, so a null role type falls through to the generic
		// title, which has no 选择 prefix.
		if("role_boss".equals(mUserRoleType)) {
		    title = "选择"+getResources().getString(R.string.select_boss_title);
		} else if("role_manager".equals(mUserRoleType)) {
		    title = "选择"+getResources().getString(R.string.select_manager_title);
		} else if("role_saler".equals(mUserRoleType)) {
		    title = "选择"+getResources().getString(R.string.select_salesman_title);
		} else {
		    title = getResources().getString(R.string.select_employee_title);
		}
		setOnlyOneTitle(title);
	}
	
	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
		//普通员工角色不显示提交按钮
		if(!"role_staff".equals(mUserRoleType)) {
			addProgress();
			setRightBtnSubmit(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					List<User> selectUsers = AdminGuideStepThreeUserListFragment.this.setUserRole();
					try {
						InterfaceManagerBase.setBatchUser(getActivity(),selectUsers, new ISuccessResponseHandler<Object>() {
							@Override
							public void success(Object retObj) throws Exception {
								// Progress is removed only on success; failures are left to
								// SaveErrorResponseHandler.
								removeProgress();
								AdminGuideStepThreeUserListFragment.this.getActivity().finish();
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
	 * Builds the request from mShowUsers rather than from the id list, so ids of users no longer
	 * shown are ignored. Each picked User is changed in place, its role code set to mUserRoleType
	 * and its operation to 1, so the adapter's objects carry the new role too. With nothing
	 * checked it returns an empty list.
	 */
	private List<User> setUserRole() {
		List<User> selectUsers =  new ArrayList<User>();
		for (User user : mShowUsers) {
			if(mSelectedUserID.contains((String.valueOf(user.getId())))){
				user.setRoleCode(mUserRoleType);
				user.setOperation(1);
				selectUsers.add(user);
			}
		}
		return selectUsers;
	}
	
	class UserAdapter extends RafBaseAdapter<User>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_admin_company_member_list_item, parent, false);
				holder = new ViewHolder();
				holder.selectCheckBox = (CheckBox) convertView.findViewById(R.id.isSelected);
				holder.userPhoto = (FramedNetworkImageView) convertView.findViewById(R.id.companyMemberPhoto);
				holder.userName = (TextView) convertView.findViewById(R.id.companyMemberName);
				holder.userPhone = (TextView) convertView.findViewById(R.id.companyMemberPhone);
				holder.userInfoLayout = (LinearLayout) convertView.findViewById(R.id.userInfoLayout);
				holder.userRoleLabel = (TextView) convertView.findViewById(R.id.roleLabel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final User user = list.get(position);
			// 复用的行上还挂着上一个用户的监听，先移除再设置勾选状态
			holder.selectCheckBox.setOnCheckedChangeListener(null);
			// The checked state is rebuilt from mSelectedUserID on every bind, so a recycled row
			// never keeps the tick of the user it showed before.
			holder.selectCheckBox.setChecked(AdminGuideStepThreeUserListFragment.this.mSelectedUserID
					.contains(String.valueOf(user.getId())));
			if(AdminGuideStepThreeUserListFragment.this.isShowCheckBox){
				holder.selectCheckBox.setVisibility(View.VISIBLE);
			}else{
				holder.selectCheckBox.setVisibility(View.GONE);
			}
			
			holder.userRoleLabel.setVisibility(View.GONE);
			// An empty picture URL still calls setImageUrl, with null, so a recycled row drops the
			// previous user's photo.
			if (!TextUtils.isEmpty(user.getPicUrl(mActivity))) {
				holder.userPhoto.setImageUrl(user.getPicUrl(mActivity),
						NetworkImageViewUtil.getImageLoader(getActivity()));
			} else {
				holder.userPhoto.setImageUrl(null, NetworkImageViewUtil.getImageLoader(getActivity()));
			}
			holder.userName.setText(user.getUserName());
			holder.userPhone.setText(user.getTelphone());
			final ViewHolder rowHolder = holder;
			// Tapping the name and phone area toggles the checkbox, which fires the listener below
			// and updates the selection as a direct tap would.
			holder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					rowHolder.selectCheckBox.setChecked(!rowHolder.selectCheckBox
							.isChecked());
				}
			});
			holder.selectCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Checking user 42 appends "42" and unchecking removes one "42"; since
							// the listener was detached before setChecked above, rebinding never
							// adds the id twice.
							if (!isChecked) {
								AdminGuideStepThreeUserListFragment.this.mSelectedUserID
										.remove(String.valueOf(user.getId()));
							} else {
								AdminGuideStepThreeUserListFragment.this.mSelectedUserID
										.add(String.valueOf(user.getId()));
							}
						}
					});
			return convertView;
		}
		class ViewHolder {
			public CheckBox selectCheckBox;
			public TextView  userRoleLabel;
			public FramedNetworkImageView userPhoto;
			public TextView userName;
			public TextView userPhone;
			public LinearLayout userInfoLayout;
		}
		
	}

}
