/*
 * Lets the user pick one of four trial roles and switches the account to that role. Tapping a role
 * row shows only that row's check mark and records its role code. The next button calls
 * experienceRole, which rejects an empty choice, marks the device as an experience account, and
 * asks the server to change the role. On a non-null reply, the account is reloaded from the JSON,
 * the logged-in flag is cleared and HomeFragmentActivity is opened. When the screen was launched
 * with the "fromHome" extra, pending requests are cancelled, the cache database is dropped and the
 * running home activity is finished first.
 */
package com.daldelor.mobilecrm.ui.newmain;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.core.SystemStatus;
import com.daldelor.mobilecrm.dao.CacheDaoHelper;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.newhome.HomeFragmentActivity;
import com.daldelor.raf.dao.DaoHelperManager;
import com.daldelor.raf.net.http.BaseHttpManager;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.handler.ToastErrorResponseHandler;
import com.daldelor.raf.ui.BaseApplication;
import com.daldelor.raf.ui.view.button.ColorBlockButton;
import com.daldelor.raf.util.ActivityUtil;
import com.daldelor.raf.util.ToastUtil;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class ApplyExperienceSelectRoleFragment extends CrmBaseTitleBarLoadDataFragment implements
		android.view.View.OnClickListener {

	/**
	 * Intent extra read in initData. When true, experienceRole tears down the network, cache and
	 * home activity before reopening home.
	 */
	public static final String INTENT_KEY_FROM_HOME = "fromHome";

	/**
	 * Used only to choose which check mark setCurrentItemView shows; onClick sets the role code
	 * sent to the server separately.
	 */
	private static final int SELECT_BOSS = 1 ;
	private static final int SELECT_MANAGER = 2;
	private static final int SELECT_SALESMAN = 3;
	private static final int SELECT_EMPLOYEE = 4;

	private boolean isFromHome = false;
	/**
	 * Stays null until a role row is tapped, then holds the code of the last tapped row.
	 */
	private String roleCode = null;

	@InjectView(R.id.selectBoss)
	private LinearLayout mSelectBoss;
	@InjectView(R.id.selectManager)
	private LinearLayout mSelectManager;
	@InjectView(R.id.selectSalesMan)
	private LinearLayout mSelectSalesMan;
	@InjectView(R.id.selectEmployee)
	private LinearLayout mSelectEmployee;
	@InjectView(R.id.applicationExperienceNextColorBlockButton)
	private ColorBlockButton mAppExperienceNextColorBlockButton; // 下一步

	@InjectView(R.id.selectBossOk)
	private ImageView mSelectBossOk;
	@InjectView(R.id.selectManagerOk)
	private ImageView mSelectManagerOk;
	@InjectView(R.id.selectSalesmanOk)
	private ImageView mSelectSalesmanOk;
	@InjectView(R.id.selectEmployeeOk)
	private ImageView mSelectEmployeeOk;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_applyexperience_select_role, container, false);
	}

	@Override
	protected void initDaoHelper() {
		
	}

	@Override
	protected void initData() {
		// Defaults to false when the extra is absent.
		isFromHome = mActivity.getIntent().getBooleanExtra(INTENT_KEY_FROM_HOME, false);
	}

	@Override
	protected void refreshView() {
		// Listeners are attached here, each time refreshView runs; setOnClickListener replaces any
		// earlier listener.
		initView();
	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("选择体验角色");
	}
	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnBack();
	}
	@Override
	protected void setTitleBarRightBtn() {
		
	}

	@Override
	public void refreshData() {
		
	}
	
	private void initView(){
		mSelectBoss.setOnClickListener(this);
		mSelectManager.setOnClickListener(this);
		mSelectSalesMan.setOnClickListener(this);
		mSelectEmployee.setOnClickListener(this);
		mAppExperienceNextColorBlockButton.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Each role case updates the check marks and the code together. For example, tapping
		// selectManager and then selectEmployee leaves roleCode as "role_staff", with only the
		// employee mark visible.
		switch (v.getId()) {
		case R.id.selectBoss: {
			setCurrentItemView(SELECT_BOSS);
			roleCode = "role_boss";
		}
			break;
		case R.id.selectManager: {
			setCurrentItemView(SELECT_MANAGER);
			roleCode = "role_manager";
		}
			break;
		case R.id.selectSalesMan: {
			setCurrentItemView(SELECT_SALESMAN);
			roleCode = "role_saler";
		}
			break;
		case R.id.selectEmployee: {
			setCurrentItemView(SELECT_EMPLOYEE);
			roleCode = "role_staff";
		}
			break;
		case R.id.applicationExperienceNextColorBlockButton: {
			// Passes whatever role was tapped last, or null if no role has been tapped.
			experienceRole(roleCode);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the check mark of the selected role and hides the others.
	 * @param currentitem
	 */
	private void setCurrentItemView(int currentitem){
		switch (currentitem) {
		case SELECT_BOSS:
		{
			mSelectBossOk.setVisibility(View.VISIBLE);
			mSelectManagerOk.setVisibility(View.INVISIBLE);
			mSelectSalesmanOk.setVisibility(View.INVISIBLE);
			mSelectEmployeeOk.setVisibility(View.INVISIBLE);
		}
			break;
		case SELECT_MANAGER:
		{
			mSelectBossOk.setVisibility(View.INVISIBLE);
			mSelectManagerOk.setVisibility(View.VISIBLE);
			mSelectSalesmanOk.setVisibility(View.INVISIBLE);
			mSelectEmployeeOk.setVisibility(View.INVISIBLE);
		}
			break;
		case SELECT_SALESMAN:
		{
			mSelectBossOk.setVisibility(View.INVISIBLE);
			mSelectManagerOk.setVisibility(View.INVISIBLE);
			mSelectSalesmanOk.setVisibility(View.VISIBLE);
			mSelectEmployeeOk.setVisibility(View.INVISIBLE);
		}
			break;
		case SELECT_EMPLOYEE:
		{
			mSelectBossOk.setVisibility(View.INVISIBLE);
			mSelectManagerOk.setVisibility(View.INVISIBLE);
			mSelectSalesmanOk.setVisibility(View.INVISIBLE);
			mSelectEmployeeOk.setVisibility(View.VISIBLE);
		}
			break;
		// Any other value leaves all four marks as they were.
		default:
			break;
		}
	}
	
	/**
	 * 体验角色
	 * @param roleCode
	 */
	private void experienceRole(String roleCode){
		// TextUtils.isEmpty covers both null and "", so submitting before picking a role only
		// shows the toast.
		if (TextUtils.isEmpty(roleCode)) {
			ToastUtil.msgShow(mActivity, "请选择体验角色!", 1);
		} else {
			// The experience flag is set before the request, so it stays set even when changeRole
			// fails.
			SystemStatus.setExperienceAccount(mActivity, true);
			InterfaceManagerBase.changeRole(getActivity(), -1L, -1L, roleCode, new ISuccessResponseHandler<Object>() {
				@Override
				public void success(Object retObj) throws Exception {
					// A null reply does nothing and leaves this screen open. A reply that is not a
					// JSONObject makes the cast throw out of success.
					if (retObj != null) {
						userAccount.fromJsonObject(mActivity, (JSONObject) retObj);
						SystemStatus.setLogined(mActivity, false);
						if (isFromHome) {
							// Runs only when isFromHome is true. It cancels every pending HTTP
							// request, deletes the cache database, destroys all DAO helpers, and
							// finishes the running HomeFragmentActivity, so the one started below
							// replaces it.
							BaseHttpManager.getInstance(BaseHttpManager.class).cancelAll();
							DaoHelperManager.deleteDbByDaoHelper(CacheDaoHelper.class);
							DaoHelperManager.destoryDaoHelperAll();
							BaseApplication.getInstance().finishActivity(HomeFragmentActivity.class);
						}
						// Home is opened in both cases. The splash container and this activity are
						// then finished, so neither remains behind the new home screen.
						ActivityUtil.gotoActivity(mActivity, HomeFragmentActivity.class);

						BaseApplication.getInstance().finishActivity(SplashScreenFragmentContainerActivity.class);
						mActivity.finish();
					}
				}}, new ToastErrorResponseHandler(mActivity));
		}
	}

}
