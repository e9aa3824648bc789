/*
 * Shows the count of cached company members per role and opens a per-role member screen when a
 * role block is tapped. initData counts users by role code and also counts managers and salers
 * whose leader id is 0. refreshView writes the counts and wires each block, and refreshData
 * fetches users newer than the highest cached timestamp. Leaving through the title-bar back button
 * or onKeyDown shows a toast when any manager or saler has no leader, but does not stop the exit.
 */
package com.daldelor.mobilecrm.ui.admin;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.sql.SQLException;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 企业成员管理
 */
public class AdminCompanyMemberManagerFragment extends CrmBaseTitleBarLoadDataFragment {
	
	/**
	 * Read only to compute the counts below, and null if the cache read fails.
	 */
	private List<User> mAllUsers;
	@InjectView(R.id.companyBossBlock) private LinearLayout mCompanyBossBlock;
	@InjectView(R.id.companyBossSum) private TextView mCompanyBossSumView;
	private int mCompanyBossSum;
	@InjectView(R.id.companyManagerBlock) private LinearLayout mCompanyManagerBlock;
	@InjectView(R.id.companyManagerSum) private TextView mCompanyManagerSumView;
	private int mCompanyManagerSum;
	/**
	 * Managers with leader id 0. Together with mSalerWithoutLeaderSum, this decides whether the
	 * exit warning appears.
	 */
	private int mManagerWithoutLeaderSum;
	@InjectView(R.id.companySalerBlock) private LinearLayout mCompanySalerBlock;
	@InjectView(R.id.companySalerSum) private TextView mCompanySalerSumView;
	private int mCompanySalerSum;
	private int mSalerWithoutLeaderSum;
	@InjectView(R.id.companyWorkerBlock) private LinearLayout mCompanyWorkBlock;
	@InjectView(R.id.companyWorkerSum) private TextView mCompanyWorkSumView;
	private int mCompanyWorkSum;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_company_members_manager, container, false);
    }



	@Override
	protected void initData() {
		try {
			mAllUsers = cacheDaoHelper.getUserAccountList();
		} catch (SQLException e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		}
		// Counts are reset before every recount so that repeated initData calls do not add on top
		// of earlier totals.
		mCompanyBossSum = 0;
		mCompanyManagerSum = 0;
		mManagerWithoutLeaderSum = 0;
		mCompanySalerSum = 0;
		mSalerWithoutLeaderSum = 0;
		mCompanyWorkSum = 0;
		// A null list leaves every count at 0, so every block shows 0 and no warning appears.
		if (mAllUsers != null) {
			for (User user : mAllUsers) {
				// Codes outside the four roles are not counted anywhere. Example: boss, manager
				// with leader 0, and saler with leader 5 give boss 1, manager 1,
				// manager-without-leader 1, saler 1, saler-without-leader 0. Since 1 + 0 is not 0,
				// the exit warning shows.
				if("role_boss".equals(user.getRoleCode())){
					mCompanyBossSum++;
				} else if("role_manager".equals(user.getRoleCode())){
					mCompanyManagerSum++;
					if(user.getLeaderId() == 0) {
						mManagerWithoutLeaderSum++;
					}
				} else if("role_saler".equals(user.getRoleCode())){
					mCompanySalerSum++;
					if(user.getLeaderId() == 0) {
						mSalerWithoutLeaderSum++;
					}
				} else if("role_staff".equals(user.getRoleCode())){
					mCompanyWorkSum++;
				}
			}
		}
	}
	@Override
	protected void refreshView() {
		mCompanyBossBlock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes the role code under the same key string as
				// AdminCompanyMemberListFragment.INTENT_PARAM_NAME_OF_USER_TYPES.
				gotoFragmentInActivity(FragmentContainerActivity.class, 
                        AdminCompanyMemberRoleGridFragment.class.getName(),
                        "userRoleType", 
                        "role_boss");
			}
		});
		mCompanyBossSumView.setText(String.valueOf(mCompanyBossSum));
		mCompanyManagerBlock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gotoFragmentInActivity(FragmentContainerActivity.class, 
                        AdminCompanyMemberRoleGridFragment.class.getName(),
                        "userRoleType", 
                        "role_manager");
			}
		});
		mCompanyManagerSumView.setText(String.valueOf(mCompanyManagerSum));
		mCompanySalerBlock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gotoFragmentInActivity(FragmentContainerActivity.class, 
                        AdminCompanyMemberRoleGridFragment.class.getName(),
                        "userRoleType", 
                        "role_saler");
			}
		});
		mCompanySalerSumView.setText(String.valueOf(mCompanySalerSum));
		mCompanyWorkBlock.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				gotoFragmentInActivity(FragmentContainerActivity.class, 
                        AdminCompanyMemberRoleGridFragment.class.getName(),
                        "userRoleType", 
                        "role_staff");
			}
		});
		mCompanyWorkSumView.setText(String.valueOf(mCompanyWorkSum));
	}
	
	@Override
	public void refreshData() {
		addProgress();
		// Stays 0 if the timestamp query fails, and that 0 is what gets sent.
		long timestamp = 0;
		try {
			timestamp = cacheDaoHelper.getMaxTimestampFromUserAccount();
		} catch (SQLException e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		}
		InterfaceManagerBase.getUserListByCompanyId(getActivity(), userAccount.getCompanyId(), timestamp,
                new RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
	}

	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("企业成员");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnBack(new View.OnClickListener() {
			public void onClick(View v) {
				// The toast is only a warning; finish runs either way.
				if(mManagerWithoutLeaderSum + mSalerWithoutLeaderSum != 0) {
					ToastUtil.msgShow(getActivity(), "有创客管理人员或者创客销售人员没有设置上级!", Toast.LENGTH_LONG);
				}
				getActivity().finish();
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This runs for every key event that reaches this method, not only back, and super decides
		// whether the event is consumed.
		if(mManagerWithoutLeaderSum + mSalerWithoutLeaderSum != 0) {
			ToastUtil.msgShow(getActivity(), "有创客管理人员或者创客销售人员没有设置上级!", Toast.LENGTH_LONG);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void setTitleBarRightBtn() {
		// Opens the add-member screen in the same container activity that the role blocks use.
		mTitleBar.setRightButton("添加成员", new View.OnClickListener() {
			public void onClick(View v) {
				gotoFragmentInActivity(FragmentContainerActivity.class, AdminAddCompanyMemberFragment.class.getName());
			}
		});
	}
}
