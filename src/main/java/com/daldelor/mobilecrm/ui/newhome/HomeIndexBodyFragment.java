/*
 * Shows the home page's speed-dial menu grid and puts badges on its entries from counts the server
 * returns. When the view is created, the menu list comes from MenuGetter for the current user
 * account and goes to a SpeedDialAdapter, which also gets this fragment as its container
 * refresher. refreshData reads the newest input time from the cached sales-log and colleague lists
 * and sends both to getBoxCornerCount. It then maps the counts in the response onto the to-do,
 * trend and associates badges. refreshContainerView lets the grid shrink its host container once
 * the grid is no taller than its minimum height.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.colleague.Colleague;
import com.daldelor.mobilecrm.model.record.SalesLog;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.common.MenuGetter;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.badge.BadgeItem;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.speeddial.SpeedDialAdapter;
import com.daldelor.raf.ui.view.speeddial.SpeedDialGridView;
import com.daldelor.raf.ui.view.speeddial.SpeedDialView;
import com.daldelor.raf.util.LogUtil;

import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class HomeIndexBodyFragment extends CrmBaseTitleBarLoadDataFragment implements
		SpeedDialGridView.IContainerRefresher {

	@InjectView(R.id.speeddialView)
	private SpeedDialView mSpeedDialView;

	private List<MenuItem> mMenuItems;
	private SpeedDialAdapter mSpeedDialAdapter;
	/**
	 * Parent passed to onCreateView, kept so refreshContainerView can change its layout params
	 * later; those params are cast to LinearLayout.LayoutParams, so the parent must sit inside a
	 * LinearLayout.
	 */
	private ViewGroup container;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.container = container;
		return inflater.inflate(R.layout.fragment_home_index_body, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mSpeedDialView.setTitle("");
		// Must run before the adapter is built, because the adapter takes mMenuItems as it stands
		// at construction.
		initSpeedView();
		// Passing this as the last argument is what makes the grid call refreshContainerView.
		mSpeedDialAdapter = new SpeedDialAdapter(getActivity(), mMenuItems,
				mSpeedDialView.getSpeeddialGridView(), this);
		mSpeedDialView.setAdapter(mSpeedDialAdapter);
	}

	private void initSpeedView() {
		mMenuItems = MenuGetter.getSpeedDialMenu(mActivity, userAccount);
	}

	@Override
	protected void setTitleBarTitles() {
	}

	@Override
	protected void setTitleBarLeftBtn() {
	}

	@Override
	protected void setTitleBarRightBtn() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void refreshView() {
	}

	@Override
	public void refreshData() {
		// Both timestamps stay 0 when a cache has no list or reading it throws, and the request is
		// then sent with 0.
		long saleLogMaxTimestamp = 0L;
		long colleagueMaxTimestamp = 0L;
		// Any exception from either cache is only logged, so the badge request still goes out with
		// whatever was read before the failure; if the colleague read throws, the sales-log
		// timestamp already read is kept.
		try {
			DaoCache daoSaleLog = new DaoCache(mActivity, cacheDaoHelper
					.getCommonCacheByKey("salesLogList"));
			if (daoSaleLog != null) {
				List<SalesLog> salesLogList = daoSaleLog.getSalesLogList();
				if (salesLogList != null && !salesLogList.isEmpty()) {
					saleLogMaxTimestamp = salesLogList.get(0).getInputTime();// 取出最上面的创建时间，就是最大时间
				}
			}
			
			DaoCache daoColleague = new DaoCache(mActivity, cacheDaoHelper
					.getCommonCacheByKey("colleagueList"));
			if (daoColleague != null) {
				List<Colleague> colleagueList = daoColleague.getColleagueList();
				if (colleagueList != null && !colleagueList.isEmpty()) {
					colleagueMaxTimestamp = colleagueList.get(0).getInputTime();// 取出最上面的创建时间，就是最大时间
				}
			}
		} catch (Exception e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		}

		InterfaceManagerBase.getBoxCornerCount(mActivity, userAccount.getId(),
				userAccount.getCompanyId(), userAccount.getRoleCode(),
				saleLogMaxTimestamp, colleagueMaxTimestamp,
				new ISuccessResponseHandler<Object>() {
					@Override
					public void success(Object retObj) throws Exception {
						// Only a JSONObject response is handled, and each key is optional; a
						// missing key leaves that menu's badge as it was.
						if (retObj != null && retObj instanceof JSONObject) {
							JSONObject jsonResult = (JSONObject) retObj;
							// todoCount 待办数量
							if (jsonResult.has("todoCount")) {
								long todoCount = jsonResult
										.getLong("todoCount");
								mSpeedDialView
										.setMenuBadge(
												MenuGetter
														.getSpeedDialMenuByTag(MenuGetter.MENU_SPEEDDIAL_TODO),
												new BadgeItem(String
														.valueOf(todoCount)));
							}

							// saleLogCount 跟进动态数量
							if (jsonResult.has("saleLogCount")) {
								int saleLogCount = jsonResult
										.getInt("saleLogCount");
								// The trend badge carries no number, only a flag from saleLogCount
								// > 0: a count of 3 gives true and 0 gives false.
								mSpeedDialView
										.setMenuBadge(
												MenuGetter
														.getSpeedDialMenuByTag(MenuGetter.MENU_SPEEDDIAL_TRENDE),
												new BadgeItem(false,
														saleLogCount > 0));
							}

							// colleagueCount 同事动态数量
							if (jsonResult.has("colleagueCount")) {
								int colleagueCount = jsonResult
										.getInt("colleagueCount");
								// Built the same way as the trend badge, with colleagueCount > 0
								// as the flag.
								mSpeedDialView
										.setMenuBadge(
												MenuGetter
														.getSpeedDialMenuByTag(MenuGetter.MENU_SPEEDDIAL_ASSOCIATES),
												new BadgeItem(false,
														colleagueCount > 0));
							}
						}
					}
				}, null);
	}

	@Override
	public void refreshContainerView(View containerView) {
		if (containerView instanceof SpeedDialGridView) {
			SpeedDialGridView gridView = (SpeedDialGridView) containerView;
			// While the grid is taller than its minimum height, the container keeps its current
			// layout params.
			if (gridView.getHeight() > gridView.getMinHeight()) {
			} else {
				// 高度不超过最小高度时，取消权重，高度改为自适应内容
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)container.getLayoutParams();
				// With zero weight and WRAP_CONTENT, the container sizes itself to the grid
				// instead of taking a share of the LinearLayout's free space.
				lp.weight = 0;
				lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
		}

	}
}
