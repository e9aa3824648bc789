/*
 * Check-in form with an optional note and a required current location. The location row comes from
 * a DetailItemLocation. onActivityResult stores the returned LocationPoint and shows its subtitle
 * in that row. Saving runs validate, getDataFromView and saveData. validate requires a point with
 * a title and a subtitle, and saveData reads currentPoint's fields without a null check, so it
 * relies on validate having passed.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.view.form.DetailFunctionNavigationLineView;
import com.daldelor.mobilecrm.ui.view.form.DetailFunctionNavigationView;
import com.daldelor.mobilecrm.ui.view.form.DetailItemLocation;
import com.daldelor.mobilecrm.ui.view.map.LocationSelectFragment;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.form.DetailItemView;
import com.daldelor.raf.ui.view.map.LocationPoint;
import com.daldelor.raf.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class SignInFragment extends CrmBaseTitleBarSaveDataFragment {

	/** 备注 */
	@InjectView(R.id.mtitle)
	private EditText mContent;

	/** 当前位置 */
	@InjectView(R.id.locationDetailView)
	private DetailFunctionNavigationView mLocationDetailView;

	/**
	 * Note text copied from the EditText by getDataFromView; saveData replaces it when it is
	 * empty.
	 */
	private String content;

	/**
	 * Location picked by the user; it stays null until a picker result arrives.
	 */
	private LocationPoint currentPoint;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_signin, container, false);

		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 处理定位请求结果
		if (resultCode == Activity.RESULT_OK && requestCode == DetailItemLocation.REQUEST_CODE) {
			// 当前位置经纬度
			currentPoint = (LocationPoint) data.getSerializableExtra(LocationSelectFragment.INTENT_KEY_RESULT_LOCATION);

			// A result without a location point leaves the row unchanged, and the row is found by
			// the key "location".
			if (currentPoint != null) {
				DetailItem item = mLocationDetailView.getItem("location");
				DetailItemView itemView = item.getView();
				((DetailFunctionNavigationLineView) itemView.getLineView()).setValue(currentPoint.getSubtitle());
			}
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void refreshView() {
		// Each refresh builds a new one-item list, so the location row is replaced rather than
		// added to.
		List<DetailItem> itemsOne = new ArrayList<DetailItem>();
		itemsOne.add(new DetailItemLocation(1, this));// 当前位置
		this.mLocationDetailView.setItems(itemsOne);
	}

	@Override
	public void refreshData() {
	}

	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("签到");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnCancel();
	}

	@Override
	protected void saveData() {
		// An empty note is sent as the default text "已签到".
		if (TextUtils.isEmpty(content)) {
			content = "已签到";
		}

		addProgressSave();
		// Longitude, latitude, title and subtitle all come from currentPoint, which validate has
		// already checked for null and for an empty title or subtitle.
		InterfaceManagerBase.addSigninRecord(mActivity, userAccount.getId(), userAccount.getCompanyId(), content, currentPoint.getLongitude(), currentPoint.getLatitude(),
				currentPoint.getTitle(), currentPoint.getSubtitle(), new CrmBaseTitleBarLoadDataFragment.SaveSuccessResponseHandler(),
				new CrmBaseTitleBarLoadDataFragment.SaveErrorResponseHandler());
	}

	@Override
	protected void getDataFromView() {
		content = mContent.getText().toString();
	}

	@Override
	protected boolean validate() {
		// Fails, showing a toast, unless a point exists and both its title and subtitle are
		// non-empty.
		boolean result = false;
		if (currentPoint != null && !TextUtils.isEmpty(currentPoint.getTitle()) && !TextUtils.isEmpty(currentPoint.getSubtitle())) {
			result = true;
		} else {
			ToastUtil.msgShow(mActivity, "请选择当前位置", Toast.LENGTH_SHORT);
		}

		return result;
	}
}
