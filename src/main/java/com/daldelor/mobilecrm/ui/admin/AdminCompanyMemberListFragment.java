/*
 * Lets the user pick one company member from the users whose role code is listed in the starting
 * Intent, showing them grouped by role and returning the chosen id as the activity result.
 * onViewCreated reads the Intent extras. initData filters the cached user list and sorts it by
 * role code, and refreshView hands that list to the adapter. refreshData asks the server for users
 * newer than the highest cached timestamp. Tapping an unchecked row stores its id and finishes the
 * activity at once, while tapping the checked row only clears the selection.
 */
package com.daldelor.mobilecrm.ui.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadListDataFragment;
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

public class AdminCompanyMemberListFragment extends CrmBaseTitleBarLoadListDataFragment<User> {
	
	/**
	 * Rebuilt as a new list on each initData call, so the adapter always receives a fresh filtered
	 * and sorted copy.
	 */
	private List<User> mShowUsers;
	private List<User> mAllUsers;
	/**
	 * Id of the checked user, where 0 means none. getView compares every bound row against it, and
	 * finishSelect returns it.
	 */
	private long mSelectUserID;
	/**
	 * If the extra is missing this is null, and initData then leaves the shown list empty.
	 */
	private ArrayList<String> mUserRoleTypes;
	/**
	 * Checkbox of the row most recently bound as selected, kept so a new pick can uncheck it.
	 * Because rows are recycled, this view may by then be showing a different user.
	 */
	private CheckBox mPreCheckedCheckBox;
	public static final String INTENT_PARAM_NAME_OF_USER_TYPES = "userRoleType";
	public static final String INTENT_PARAM_NAME_OF_SELECTED_USER = "selectedUserID";

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The whole cached set is shown in one list, so pull-to-refresh paging is turned off.
		mListMode = PullToRefreshBase.Mode.DISABLED;
        // Defaults to 0 when the extra is absent, so no row starts checked.
        mSelectUserID = getActivity().getIntent().getLongExtra(INTENT_PARAM_NAME_OF_SELECTED_USER, 0L);
        mUserRoleTypes = getActivity().getIntent().getStringArrayListExtra(INTENT_PARAM_NAME_OF_USER_TYPES);
	}

	@Override
	protected void initData() {
		
		try {
			// On SQLException mAllUsers keeps its previous value, which is null on a first load,
			// and the list below stays empty.
			mAllUsers = cacheDaoHelper.getUserAccountList();
		} catch (SQLException e) {
			LogUtil.e("NET", "数据库错误", e);
		}
		mShowUsers = new ArrayList<User>();
		if (mAllUsers != null && mUserRoleTypes != null) {
			for (User user : mAllUsers) {
				// Exact string match, so role types [role_manager, role_saler] keep only those two
				// roles.
				if (mUserRoleTypes.contains(user.getRoleCode())) {
					mShowUsers.add(user);
				}
			}
			// Sorting by role code makes each role one contiguous run, which getView relies on to
			// show one header per run. For example, saler, manager, saler becomes manager, saler,
			// saler, with headers at positions 0 and 1. Collections.sort is stable, so users
			// within a role keep their cached order.
			Collections.sort(mShowUsers, new Comparator<User>() {
				public int compare(User lhs, User rhs) {
					return lhs.getRoleCode().compareTo(rhs.getRoleCode());
				}
			});
		}
		
	}

	@Override
	protected void refreshView() {
		mAdapter.setList(mShowUsers);
	}

	@Override
	public void refreshData() {
		addProgress();
		// Stays 0 if the timestamp query fails, and that 0 is what gets sent.
		long timeStamp = 0;
		try {
			timeStamp = cacheDaoHelper.getMaxTimestampFromUserAccount();
		} catch (SQLException e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		}
		InterfaceManagerBase.getUserListByCompanyId(getActivity(), userAccount.getCompanyId(), timeStamp,
				new CrmBaseTitleBarLoadDataFragment.RefreshSuccessResponseHandler(),
				new CrmBaseTitleBarLoadDataFragment.RefreshErrorResponseHandler());
	}

	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("选择用户");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
		
	}

	/**
	 * The caller reads the id back under the same extra name that it used to pass in the
	 * preselection.
	 */
	private void finishSelect() {
    	// 返回选中的用户
        Intent intent = new Intent();
        intent.putExtra(INTENT_PARAM_NAME_OF_SELECTED_USER, mSelectUserID);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
	}
    
	/**
	 * Maps the four role codes to header text and returns null for any other code.
	 */
	private String getUserRoleName(String roleCode) {
		String userRoleName = null;
		
		if ("role_boss".equals(roleCode)) {
			userRoleName = "创客boss";
		} else if ("role_manager".equals(roleCode)) {
			userRoleName = "创客管理人员";
		} else if ("role_saler".equals(roleCode)) {
			userRoleName = "创客销售人员";
		} else if ("role_staff".equals(roleCode)) {
			userRoleName = "创客员工";
		}
		return userRoleName;
	}
    
	/**
	 * Binds each user row: checkbox state from mSelectUserID, photo, name, phone, the click
	 * handler and the role header.
	 */
	class UserAdapter extends RafBaseAdapter<User> {
		
		class ViewHolder {
			public CheckBox selectCheckBox;
			public FramedNetworkImageView userPhoto;
			public TextView userName;
			public TextView userPhone;
			public LinearLayout userInfoLayout;
			public TextView userRoleLabel;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_admin_company_member_list_item, parent, false);
				holder = new ViewHolder();
				holder.selectCheckBox = (CheckBox)convertView.findViewById(R.id.isSelected);
				holder.userPhoto = (FramedNetworkImageView)convertView.findViewById(R.id.companyMemberPhoto);
				holder.userName = (TextView)convertView.findViewById(R.id.companyMemberName);
				holder.userPhone = (TextView)convertView.findViewById(R.id.companyMemberPhone);
				holder.userInfoLayout = (LinearLayout)convertView.findViewById(R.id.userInfoLayout);
				holder.userRoleLabel = (TextView) convertView.findViewById(R.id.roleLabel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			final User user = list.get(position);
			
			// Both branches set the checkbox state, because a recycled view still carries the
			// checked state of the row it showed before.
			if (mSelectUserID == user.getId()) {
				mPreCheckedCheckBox = holder.selectCheckBox;
				holder.selectCheckBox.setChecked(true);
			} else {
				holder.selectCheckBox.setChecked(false);
			}
			
			// When there is no URL, null is still passed so a recycled view drops the previous
			// user's image.
			if (!TextUtils.isEmpty(user.getPicUrl(mActivity))) {
				holder.userPhoto.setImageUrl(user.getPicUrl(mActivity), NetworkImageViewUtil.getImageLoader(getActivity()));
			} else {
				holder.userPhoto.setImageUrl(null, NetworkImageViewUtil.getImageLoader(getActivity()));
			}
			holder.userName.setText(user.getUserName());
			holder.userPhone.setText(user.getTelphone());
			// The listener is reset on every bind so it captures this row's user and holder, not
			// those of a recycled row.
			holder.userInfoLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// On a checked row the id is cleared to 0 and the activity stays open. On any
					// other row the id is set, the previous checkbox is unchecked, and
					// finishSelect runs. The toggle below runs in both cases.
					if (holder.selectCheckBox.isChecked()) {
						mSelectUserID = 0l;
					} else {
						mSelectUserID = user.getId();
						if (mPreCheckedCheckBox != null) {
							mPreCheckedCheckBox.setChecked(false);
						}
						finishSelect();
					}
					holder.selectCheckBox.setChecked(!holder.selectCheckBox.isChecked());
				}
			});
			
			// A header shows on the first row and wherever the role code differs from the previous
			// row. This only groups correctly because of the sort in initData.
			if (position == 0) {
				holder.userRoleLabel.setVisibility(View.VISIBLE);
				holder.userRoleLabel.setText(getUserRoleName(user.getRoleCode()));
			} else {
				User preUser = list.get(position - 1);
				if (preUser.getRoleCode().equals(user.getRoleCode())) {
					holder.userRoleLabel.setVisibility(View.GONE);
				} else {
					holder.userRoleLabel.setVisibility(View.VISIBLE);
					holder.userRoleLabel.setText(getUserRoleName(user.getRoleCode()));
				}
			}
			return convertView;
		}
	}
	
	@Override
	protected RafBaseAdapter<User> getAdapter() {
		return new UserAdapter();
	}

	@Override
	protected void loadMoreData() {
		
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		// No list-level click handler is needed, since each row's userInfoLayout handles
		// selection.
		return null;
	}

	@Override
	protected void refreshViewMore() {
		
	}

	@Override
	protected void initDataMore() {
		
	}
}
