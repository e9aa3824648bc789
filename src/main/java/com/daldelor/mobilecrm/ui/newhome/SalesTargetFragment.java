/*
 * Shows this month's sales and payback totals against their targets, with a list of the aims per
 * user below them. initData reads the cached aim list and statistic through cacheDaoHelper.
 * refreshView turns them into header figures and passes the list to TargetAdapter. refreshData
 * starts two network requests for the same month, each with its own addProgress call and the base
 * class response handlers. Red marks a value below its target and green a value above it. Only
 * boss and manager roles get a title button that opens the assignment screen.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.aim.Aim;
import com.daldelor.mobilecrm.model.aim.AimSatistic;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerAim;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.util.NumberUtil;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.adapter.ViewHolder;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.LogUtil;

import java.sql.SQLException;
import java.util.List;

import roboguice.inject.InjectView;

public class SalesTargetFragment extends CrmBaseTitleBarLoadDataFragment {
	@InjectView(R.id.time)
	private TextView mTime;

	@InjectView(R.id.saleTargetFinish)
	private TextView mSaleTargetFinish;

	@InjectView(R.id.saleTarget)
	private TextView mSaleTarget;

	@InjectView(R.id.saleTargetFinishMargin)
	private TextView mSaleTargetFinishMargin;

	@InjectView(R.id.payBackFinish)
	private TextView mPayBackFinish;

	@InjectView(R.id.payBackTarget)
	private TextView mPayBackTarget;

	@InjectView(R.id.payBackTargetFinishMargin)
	private TextView mPayBackTargetFinishMargin;

	@InjectView(R.id.payBackMarginTitle)
	private TextView mPayBackMarginTitle;

	@InjectView(R.id.salesMarginTitle)
	private TextView mSalesMarginTitle;

	/**
	 * Header statistic from the cache; while it is null, refreshView leaves the header text views
	 * untouched.
	 */
	private AimSatistic mAimSatistic;
	/**
	 * Aim list from the cache, passed to the adapter as it is, even when the cache read failed and
	 * it is still null.
	 */
	private List<Aim> mAims;
	@InjectView(R.id.userList)
	private ListView mListView;

	private TargetAdapter mAdapter;

	/**
	 * Green marks a finished value above its target and red one below it, both in the header
	 * margins and in the list rows.
	 */
	public static final String COLOR_GREEN = "#4aac79";
	public static final String COLOR_RED = "#ff2f2f";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_sales_target, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The adapter is created here because refreshView calls mAdapter.setList unconditionally
		// and needs it to be non-null.
		mAdapter = new TargetAdapter();
		this.mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initData() {

		// Both cache reads share one try, so an exception in the list read skips the statistic
		// read and leaves mAimSatistic as it was.
		try {
			// 读取缓存的目标列表和目标统计
			DaoCache aimListdaoCache = new DaoCache(mActivity, this.cacheDaoHelper.getCommonCacheByKey("aimList"));
			if (aimListdaoCache != null) {
				mAims = aimListdaoCache.getAimList();
			}
			DaoCache aimSatisticDaoCache = new DaoCache(mActivity, this.cacheDaoHelper.getCommonCacheByKey("aimSatistic"));
			if (aimSatisticDaoCache != null) {
				mAimSatistic = aimSatisticDaoCache.getAimSatistic();
			}
		} catch (SQLException e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		} catch (Exception e) {
			LogUtil.e("DATA", "数据错误", e);
		}

	}

	@Override
	protected void refreshView() {
		// The month label uses the current date, the same month that refreshData requests in
		// "yyyy-MM" form.
		mTime.setText(DateUtil.dateToString("yyyy年MM月"));
		if (mAimSatistic != null) {
			// 销售目标
			float saleTargetFinish = NumberUtil.getNumberByRule((int) this.mAimSatistic.getSalesCount(), 10000, 1);
			float saleTarget = NumberUtil.getNumberByRule((int) this.mAimSatistic.getSalesAim(), 10000, 1);
			// The margin is computed from the raw count minus the raw aim before the int cast and
			// conversion, not from the two converted values above.
			float saleTargetFinishMargin = NumberUtil.getNumberByRule((int) (this.mAimSatistic.getSalesCount() - this.mAimSatistic.getSalesAim()), 10000, 1);
			mSaleTargetFinish.setText(String.valueOf(saleTargetFinish));
			mSaleTarget.setText(String.valueOf(saleTarget));
			// The sign of the converted margin chooses the case: negative shows its absolute value
			// in red under "差额", zero shows it plain under "完成目标", and positive shows it in green
			// under "超额". getColorString drops the sign, so the title alone tells the direction.
			if (saleTargetFinishMargin < 0) {
				mSaleTargetFinishMargin.setText(Html.fromHtml(getColorString(saleTargetFinishMargin, COLOR_RED)));
				mSalesMarginTitle.setText("差额");
			} else if (saleTargetFinishMargin == 0) {
				mSaleTargetFinishMargin.setText(String.valueOf(saleTargetFinishMargin));
				mSalesMarginTitle.setText("完成目标");
			} else {
				mSaleTargetFinishMargin.setText(Html.fromHtml(getColorString(saleTargetFinishMargin, COLOR_GREEN)));
				mSalesMarginTitle.setText("超额");
			}
			// 回款目标
			float payBackFinish = NumberUtil.getNumberByRule((int) this.mAimSatistic.getReturnCount(), 10000, 1);
			float payBackTarget = NumberUtil.getNumberByRule((int) this.mAimSatistic.getReturnAim(), 10000, 1);
			// Payback follows the same rules as sales: the margin is taken from the raw return
			// count minus the raw return aim, and its sign chooses the colour and title below.
			float payBackTargetFinishMargin = NumberUtil.getNumberByRule((int) (this.mAimSatistic.getReturnCount() - this.mAimSatistic.getReturnAim()), 10000, 1);

			mPayBackFinish.setText(String.valueOf(payBackFinish));
			mPayBackTarget.setText(String.valueOf(payBackTarget));
			if (payBackTargetFinishMargin < 0) {
				mPayBackTargetFinishMargin.setText(Html.fromHtml(getColorString(payBackTargetFinishMargin, COLOR_RED)));
				mPayBackMarginTitle.setText("差额");
			} else if (payBackTargetFinishMargin == 0) {
				mPayBackTargetFinishMargin.setText(String.valueOf(payBackTargetFinishMargin));
				mPayBackMarginTitle.setText("完成目标");
			} else {
				mPayBackTargetFinishMargin.setText(Html.fromHtml(getColorString(payBackTargetFinishMargin, COLOR_GREEN)));
				mPayBackMarginTitle.setText("超额");
			}
		}

		// This runs even when the header was skipped because of a missing statistic, so the list
		// still refreshes.
		mAdapter.setList(mAims);
	}

	@Override
	public void refreshData() {
		// 每个用户的目标
		addProgress();
		// Both requests pass the same user id, company id and current month, and each is preceded
		// by its own addProgress call.
		InterfaceManagerAim.getSalesAimList(mActivity, this.userAccount.getId(), this.userAccount.getCompanyId(), DateUtil.dateToString("yyyy-MM"),
				new RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());

		// 销售与回款统计
		addProgress();
		InterfaceManagerAim.getUserSalesCount(mActivity, this.userAccount.getId(), this.userAccount.getCompanyId(), DateUtil.dateToString("yyyy-MM"),
				new RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
	}

	@Override
	protected void setTitleBarTitles() {
		this.setOnlyOneTitle("销售目标");
	}

	@Override
	protected void setTitleBarLeftBtn() {

		this.setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
		// The right button is added only for role codes "role_boss" and "role_manager"; every
		// other role gets no right button.
		if ("role_boss".equals(this.userAccount.getRoleCode()) || "role_manager".equals(this.userAccount.getRoleCode())) {
			mTitleBar.setRightButton("分派", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					gotoFragmentInFragmentContainerActivity(SalesTargetEditFragment.class.getName());
				}
			});
		}
	}

	// 获得有颜色的String
	private String getColorString(float number, String color) {
		// The absolute value is used, so the colour alone carries the sign. Both branches build
		// the same markup, for example (-2.5, COLOR_RED) gives "<font color='#ff2f2f'>2.5</font>".
		float temp = Math.abs(number);
		if (COLOR_GREEN.equals(color)) {
			return "<font color='" + color + "'>" + temp + "</font>";
		} else {
			return "<font color='" + color + "'>" + temp + "</font>";
		}
	}

	// 适配器
	class TargetAdapter extends RafBaseAdapter<Aim> {
		/**
		 * Each row shows the receiving user's name and photo from the local user cache, followed
		 * by the sales and payback figures.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.get(getActivity(), convertView, parent, R.layout.fragment_home_sales_target_list_item, position);
			TextView userName = (TextView) holder.getView(R.id.userName);
			FramedNetworkImageView userPhoto = (FramedNetworkImageView) holder.getView(R.id.userPhoto);

			Aim aim = list.get(position);
			User user = null;
			// Name and photo are cleared before the lookup because the row view may be recycled,
			// and a failed lookup would otherwise leave the previous user's data showing.
			userName.setText("");
			userPhoto.setImageUrl(null);
			try {
				// If the user is not found or the lookup throws, name and photo stay empty
				// and the row is still filled.
				user = SalesTargetFragment.this.cacheDaoHelper.getUserAccountById(aim.getReceiveUserId());
				if (user != null) {
					userName.setText(user.getUserName());
					userPhoto.setImageUrl(user.getPhotoCompressedSrc(mActivity));
				}
			} catch (SQLException e) {
				LogUtil.e("DATABASE", "数据库错误", e);
			}

			// The first list element is treated as the company entry and shows full aim values;
			// later rows show the assigned values.
			if (position == 0) {
				// 展示公司的目标
				fillData(aim.getSalesAimFinishValue(), aim.getSalesAimValue(), aim.getReturnAimFinishValue(), aim.getReturnAimValue(), holder);
			} else {
				// 展示每个人的目标
				fillData(aim.getSalesAimFinishValue(), aim.getSalesAimAssignValue(), aim.getReturnAimFinishValue(), aim.getReturnAimAssignValue(), holder);
			}

			return holder.getConvertView();
		}

		/**
		 * Converts each target and finished value, then renders "finish/aim". The finished part is
		 * red when below the aim, green when above it and plain when equal; for example a finish
		 * of 1.2 against an aim of 2.0 gives a red "1.2" followed by "/2.0".
		 */
		private void fillData(int salesFinishValue, int salesTarget, int payBackFinishValue, int payBackTarget, ViewHolder holder) {
			// 销售
			TextView sales = (TextView) holder.getView(R.id.sales);
			TextView payBack = (TextView) holder.getView(R.id.payBack);
			float salesAim = NumberUtil.getNumberByRule(salesTarget, 10000, 1);
			float salesFinish = NumberUtil.getNumberByRule(salesFinishValue, 10000, 1);
			// The comparison uses the converted floats, so the colour follows the values as they
			// are displayed.
			if (salesFinish < salesAim) {
				sales.setText(Html.fromHtml(SalesTargetFragment.this.getColorString(salesFinish, COLOR_RED) + "/" + salesAim));
			} else if (salesFinish == salesAim) {
				sales.setText(salesFinish + "/" + salesAim);
			} else {
				sales.setText(Html.fromHtml(SalesTargetFragment.this.getColorString(salesFinish, COLOR_GREEN) + "/" + salesAim));
			}
			// 回款
			float payBackAim = NumberUtil.getNumberByRule(payBackTarget, 10000, 1);
			float payBackFinish = NumberUtil.getNumberByRule(payBackFinishValue, 10000, 1);
			if (payBackFinish < payBackAim) {
				payBack.setText(Html.fromHtml(SalesTargetFragment.this.getColorString(payBackFinish, COLOR_RED) + "/" + payBackAim));
			} else if (payBackFinish == payBackAim) {
				payBack.setText(payBackFinish + "/" + payBackAim);
			} else {
				payBack.setText(Html.fromHtml(SalesTargetFragment.this.getColorString(payBackFinish, COLOR_GREEN) + "/" + payBackAim));
			}
		}
	}
}
