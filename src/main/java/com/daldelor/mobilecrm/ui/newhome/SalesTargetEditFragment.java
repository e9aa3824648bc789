/*
 * Lets a leader split this month's sales and payback targets among team members, with live totals
 * showing how much of the leader's own target is still unassigned or over-assigned. initData fills
 * mAims from the cache, and refreshData fetches the current month's list over the network.
 * refreshView then draws the totals through setAssignValue and hands mAims to EditTargetAdapter.
 * Each row's TargetTextWatcher writes edits straight back into the matching Aim and recomputes the
 * totals. saveData sends the whole edited mAims list in one assignAim call and closes the activity
 * on success.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.aim.Aim;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerAim;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.util.NumberUtil;
import com.daldelor.raf.net.http.listener.ICallbackListener;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.LogUtil;

import java.sql.SQLException;
import java.util.List;

import roboguice.inject.InjectView;

public class SalesTargetEditFragment extends CrmBaseTitleBarSaveDataFragment {
	/**
	 * Colour for a positive margin (over-assigned); COLOR_RED marks a negative one (still
	 * unassigned).
	 */
	public static final String COLOR_GREEN = "#4aac79";
	public static final String COLOR_RED = "#ff2f2f";
	@InjectView(R.id.saleTarget)
	private TextView mSalesTarget;
	@InjectView(R.id.saleTargetUnit)
	private TextView mSalesTargetUnit;
	@InjectView(R.id.payBackTarget)
	private TextView mPayBackTarget;
	@InjectView(R.id.payBackTargetUnit)
	private TextView mPayBackTargetUnit;
	@InjectView(R.id.time)
	private TextView mTime;
	@InjectView(R.id.saleTargetAssigned)
	private TextView mSalesTargetAssigned;
	@InjectView(R.id.payBackTargetAssigned)
	private TextView mPayBackTargetAssigned;
	@InjectView(R.id.saleTargetOverAssigned)
	private TextView mSalesTargetOverAssigned;
	@InjectView(R.id.payBackTargetOverAssigned)
	private TextView mPayBackTargetOverAssigned;
	@InjectView(R.id.saleTargetAssignedUnit)
	private TextView mSalesTargetAssignedUnit;
	@InjectView(R.id.payBackTargetAssignedUnit)
	private TextView mPayBackTargetAssignedUnit;
	@InjectView(R.id.saleTargetOverAssignedUnit)
	private TextView mSalesTargetOverAssignedUnit;
	@InjectView(R.id.payBackTargetOverAssignedUnit)
	private TextView mPayBackTargetOverAssignedUnit;
	@InjectView(R.id.listView)
	private ListView mListView;
	@InjectView(R.id.salesMarginTitle)
	private TextView mSalesMarginTitle;
	@InjectView(R.id.payBackMarginTitle)
	private TextView mPayBackMarginTitle;
	/**
	 * Running sums rebuilt from zero on every setAssignValue call, in raw units before the 10000
	 * display scaling.
	 */
	private int salesAssignValue = 0;
	private int payBackAssignValue = 0;
	
	private EditTargetAdapter adapter;
	private List<Aim> mAims;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home_sales_target_edit, container,
				false/* attachToRoot */);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Keeps the keyboard hidden when the screen opens and pans the window rather than resizing
		// it, so a focused row's EditText stays visible.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN); 
		super.onViewCreated(view, savedInstanceState);
		adapter = new EditTargetAdapter();
		mListView.setAdapter(adapter);
	}
	

	@Override
	protected void saveData() {
		// Sends every Aim, leader row included, with the values the watchers have already written
		// in; any exception is only logged and the screen stays open.
		try {
			InterfaceManagerAim.assignAim(mActivity, userAccount.getId(),
					userAccount.getCompanyId(), mAims,
					new CrmBaseTitleBarLoadDataFragment.SaveSuccessCallbackResponseHandler(
							new ICallbackListener() {

								@Override
								public void callback(Object obj) {
									mActivity.finish();
								}
							}), new CrmBaseTitleBarLoadDataFragment.SaveErrorResponseHandler());
		} catch (Exception e) {
			LogUtil.e("DATA", "数据错误", e);
		}

	}

	/**
	 * Nothing to read here, because each TargetTextWatcher copies every edit into mAims as it is
	 * typed.
	 */
	@Override
	protected void getDataFromView() {
		
	}

	@Override
	protected boolean validate() {
		return true;
	}
	
	@Override
	protected void initData() {
		// Loads the list cached under "aimList". On any error mAims keeps its previous value,
		// possibly null, which refreshView guards against.
		try {
			DaoCache aimListdaoCache = new DaoCache(mActivity,
					cacheDaoHelper.getCommonCacheByKey("aimList"));
			if (aimListdaoCache != null) {
				mAims = aimListdaoCache.getAimList();
			}
		} catch (SQLException e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		} catch (Exception e) {
			LogUtil.e("DATA", "数据错误", e);
		}
	}
	/**
	 * Requires a non-empty mAims, otherwise leaderAim stays null. Index 0 is the leader: its own
	 * share (SalesAimValue/ReturnAimValue) counts toward the assigned total, while members
	 * contribute their AssignValue fields. The leader's SalesAimAssignValue/ReturnAimAssignValue
	 * is the target being split. Example: leader target 500000, leader share 100000, members
	 * 200000 and 150000 gives a total of 450000 and a margin of -50000, which takes the red
	 * branch.
	 */
	private void setAssignValue() {
		salesAssignValue = 0;
		payBackAssignValue = 0;
		Aim leaderAim = null;
		for (int i = 0; i < mAims.size(); i++) {
			Aim aim = mAims.get(i);
			if (i == 0) {
				leaderAim = aim;
				salesAssignValue += aim.getSalesAimValue();
				payBackAssignValue += aim.getReturnAimValue();
			} else {
				salesAssignValue += aim.getSalesAimAssignValue();
				payBackAssignValue += aim.getReturnAimAssignValue();
			}
		}
		mSalesTarget.setText(String.valueOf(NumberUtil.getNumberByRule(
				leaderAim.getSalesAimAssignValue(), 10000, 1)));
		mPayBackTarget.setText(String.valueOf(NumberUtil.getNumberByRule(
				leaderAim.getReturnAimAssignValue(), 10000, 1)));
		mSalesTargetAssigned.setText(String.valueOf(NumberUtil.getNumberByRule(
				salesAssignValue, 10000, 1)));
		mPayBackTargetAssigned.setText(String.valueOf(NumberUtil
				.getNumberByRule(payBackAssignValue, 10000, 1)));
		// Margin = assigned total minus the leader's target. Below zero shows the unassigned
		// title, zero shows the target-complete title, above zero shows the over-assigned title.
		int salesTargetFinishMargin = salesAssignValue
				- leaderAim.getSalesAimAssignValue();
		int payBackTargetFinishMargin = payBackAssignValue
				- leaderAim.getReturnAimAssignValue();
		float salesMarginFloat = NumberUtil.getNumberByRule(
				salesTargetFinishMargin, 10000, 1);
		if (salesTargetFinishMargin < 0) {
			// Shown through Html.fromHtml so the font tag colours the number; the zero case has no
			// sign to hide and is set as plain text.
			mSalesTargetOverAssigned.setText(Html.fromHtml(getColorString(
					salesMarginFloat, COLOR_RED)));
			mSalesMarginTitle.setText("未分配");
		}else if(salesTargetFinishMargin == 0){
			mSalesMarginTitle.setText("完成目标");
			mSalesTargetOverAssigned.setText(String.valueOf(salesMarginFloat));
		}else {
			mSalesMarginTitle.setText("超额分配");
			mSalesTargetOverAssigned.setText(Html.fromHtml(getColorString(
					salesMarginFloat, COLOR_GREEN)));
		}
		float payBackMarginFloat = NumberUtil.getNumberByRule(
				payBackTargetFinishMargin, 10000, 1);
		if (payBackTargetFinishMargin < 0) {
			mPayBackMarginTitle.setText("未分配");
			mPayBackTargetOverAssigned.setText(Html.fromHtml(getColorString(
					payBackMarginFloat, COLOR_RED)));
		}else if(payBackTargetFinishMargin == 0){
			mPayBackMarginTitle.setText("完成目标");
			mPayBackTargetOverAssigned.setText(String.valueOf(payBackMarginFloat));
		}else {
			mPayBackMarginTitle.setText("超额分配");
			mPayBackTargetOverAssigned.setText(Html.fromHtml(getColorString(
					payBackMarginFloat, COLOR_GREEN)));
		}
		
	}
	/**
	 * Drops the sign, because the title above already says which way the margin goes. For -5.0 and
	 * COLOR_RED it returns "<font color='#ff2f2f'>5.0</font>".
	 */
	private String getColorString(float number, String color) {
		float number2 = Math.abs(number);
		String changeTextColor = null;
		if (COLOR_GREEN.equals(color)) {
			changeTextColor = "<font color='" + color + "'>" + number2
					+ "</font>";
		} else {
			changeTextColor = "<font color='" + color + "'>" + number2
					+ "</font>";
		}
		return changeTextColor;
	}

	@Override
	protected void refreshView() {
		// Header shows the current month, the same month refreshData requests as "yyyy-MM".
		mTime.setText(DateUtil.dateToString("yyyy年MM月"));
		// Skips totals and list when nothing is loaded, which keeps setAssignValue from running on
		// an empty or null list.
		if (mAims != null && !mAims.isEmpty()) {
			setAssignValue();
			adapter.setList(mAims);
		}
	}

	@Override
	public void refreshData() {
		// Fetches this month's aim list for the user's company; the base-class refresh handlers
		// process the reply.
		addProgress();
		InterfaceManagerAim.getSalesAimList(mActivity, userAccount.getId(),
				userAccount.getCompanyId(),
				DateUtil.dateToString("yyyy-MM"),
				new CrmBaseTitleBarLoadDataFragment.RefreshSuccessResponseHandler(),
				new CrmBaseTitleBarLoadDataFragment.RefreshErrorResponseHandler());
	}

	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("销售目标分派");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnCancel();

	}

	/**
	 * A fresh row view is inflated on each call instead of reusing convertView, so every row gets
	 * its own EditTexts and watchers and none are stacked on a recycled view.
	 */
	@SuppressLint("ViewHolder")
	class EditTargetAdapter extends RafBaseAdapter<Aim> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Aim aim = list.get(position);
			View view = LayoutInflater.from(mActivity).inflate(
					R.layout.fragment_home_sales_target_edit_list_item, parent,
					false);
			TextView userName = (TextView) view.findViewById(R.id.userName);
			FramedNetworkImageView userPhoto = (FramedNetworkImageView) view
					.findViewById(R.id.userPhoto);
			EditText saleTarget = (EditText) view
					.findViewById(R.id.userSaleTarget);
			EditText payBackTarget = (EditText) view
					.findViewById(R.id.userPayBackTarget);
			try {
				User user = cacheDaoHelper
						.getUserAccountById(aim.getReceiveUserId());
				if (user != null) {
					userName.setText(user.getUserName());
					userPhoto.setImageUrl(user.getPhotoCompressedSrc(mActivity));
				}
			} catch (SQLException e) {
				LogUtil.e("DATABASE", "数据库错误", e);
			}
			// Must match the field choice in setAssignValue and TargetTextWatcher, or a row would
			// show one field and edit another.
			if (position == 0) { // 本地领导 取Sale 和 Return字段
				saleTarget.setText(String.valueOf(NumberUtil.getNumberByRule(
						aim.getSalesAimValue(), 10000, 1)));
				payBackTarget.setText(String.valueOf(NumberUtil.getNumberByRule(
						aim.getReturnAimValue(), 10000, 1)));
			} else { // 普通人员 取SaleAssignValue和ReturnAssignValue字段
				saleTarget
						.setText(String.valueOf(NumberUtil.getNumberByRule(
								aim.getSalesAimAssignValue(),
								10000, 1)));
				payBackTarget.setText(String.valueOf(NumberUtil
						.getNumberByRule(aim.getReturnAimAssignValue(),
								10000, 1)));
			}
			// Watchers are attached only after the initial setText calls, so filling the row does
			// not fire a write-back or a recompute.
			saleTarget.addTextChangedListener(new TargetTextWatcher(saleTarget,
					position,
					TargetTextWatcher.TYPE_SALES, 10000));
			payBackTarget.addTextChangedListener(new TargetTextWatcher(
					payBackTarget, position, TargetTextWatcher.TYPE_PAYBACK,
					10000));
			return view;
		}

	}

	/**
	 * Binds one EditText to one field of the Aim at a fixed list position; the type picks sales or
	 * payback, and unit scales the typed number back to raw units.
	 */
	class TargetTextWatcher implements TextWatcher {
		public static final String TYPE_SALES = "sales";
		public static final String TYPE_PAYBACK = "payBack";

		private EditText editText;
		private int position;
		private String type;
		private int unit;

		public TargetTextWatcher(EditText editText, int position, String type,
				int unit) {
			this.editText = editText;
			this.position = position;
			this.type = type;
			this.unit = unit;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String content = editText.getText().toString();
			int indext = content.indexOf(".");
			// Keeps at most one decimal digit: "12.34" has its dot at index 2 and length minus
			// index is 3, so it becomes "12.3". That setText re-enters this method, but the
			// shorter text then passes unchanged.
			if (indext != -1 && (content.length() - indext >= 3)) { 
				content = content.substring(0, indext + 2);
				editText.setText(content);
			}
			// Re-reads the text because the truncation above may have replaced it.
			String value = editText.getText().toString();
			
			// An empty field or a lone dot counts as zero, so clearing a field sets that Aim value
			// to 0.
			if (TextUtils.isEmpty(value) || ".".equals(value.trim())) {
				value = "0";
			}
			
			// Multiplies by unit (10000 from the adapter), matching the 10000 passed to
			// getNumberByRule for display. The (int) casts below drop any fraction.
			float assignValue = Float.parseFloat(value) * unit;
			if (position == 0) {
				if (TYPE_SALES.equals(type)) {
					mAims.get(position).setSalesAimValue((int) assignValue);
				} else {
					mAims.get(position).setReturnAimValue((int) assignValue);
				}
			} else {
				if (TYPE_SALES.equals(type)) {
					mAims.get(position).setSalesAimAssignValue(
							(int) assignValue);
				} else {
					mAims.get(position).setReturnAimAssignValue(
							(int) assignValue);
				}
			}
			// Recomputes all totals and margins on every keystroke.
			setAssignValue();
		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	}
}
