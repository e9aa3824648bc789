/*
 * A title-bar fragment that, once its view exists, takes the newest cached fix from the enabled
 * location providers, shows its coordinates and starts a background geocoding task. When the
 * lookup returns, it fills the place name and address fields only if they are still empty. The
 * confirm button needs a fix plus a non-empty name and address. It then hands a LocationPoint to
 * the host activity with RESULT_OK and finishes that activity.
 */
package com.daldelor.mobilecrm.ui.view.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarFragment;
import com.daldelor.raf.ui.view.map.LocationPoint;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.List;
import java.util.Locale;

import roboguice.inject.InjectView;

/**
 * 选择当前位置：取设备最近一次的定位，按经纬度查出地址供确认或修改，确定后以LocationPoint返回
 */
public class LocationSelectFragment extends CrmBaseTitleBarFragment {

	public static final String INTENT_KEY_RESULT_LOCATION = "resultLocation";

	@InjectView(R.id.locationCoordinateTextView)
	private TextView mCoordinateTextView;
	@InjectView(R.id.locationTitleEditText)
	private EditText mTitleEditText;
	@InjectView(R.id.locationAddressEditText)
	private EditText mAddressEditText;

	private Location mLocation;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_location_select, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// No new location request is made. A null result means no enabled provider has a cached
		// fix, and then no geocoding runs.
		mLocation = getLastKnownLocation();
		if (mLocation == null) {
			mCoordinateTextView.setText("无法获取当前位置");
		} else {
			mCoordinateTextView.setText(formatCoordinate(mLocation.getLatitude(), mLocation.getLongitude()));
			new GeocodeTask().execute(mLocation);
		}
	}

	private Location getLastKnownLocation() {
		LocationManager lm = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			// Keeps the fix with the latest timestamp, whichever provider produced it.
			if (l != null && (best == null || l.getTime() > best.getTime())) {
				best = l;
			}
		}
		return best;
	}

	/**
	 * Locale.US keeps '.' as the decimal point in any device language, so 31.2304, 121.4737
	 * becomes "31.230400, 121.473700". The method is package-private so that LocationShowFragment
	 * prints points the same way.
	 */
	static String formatCoordinate(double latitude, double longitude) {
		return String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
	}

	private class GeocodeTask extends AsyncTask<Location, Void, Address> {
		@Override
		protected Address doInBackground(Location... params) {
			try {
				List<Address> addresses = new Geocoder(mActivity, Locale.getDefault())
						.getFromLocation(params[0].getLatitude(), params[0].getLongitude(), 1);
				// Only one result is requested. Any exception is logged and ends as null, and
				// onPostExecute ignores null.
				if (addresses != null && !addresses.isEmpty()) {
					return addresses.get(0);
				}
			} catch (Exception e) {
				LogUtil.e("LOCATION", "地址解析错误", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Address address) {
			// The task can finish after the fragment is detached; isAdded keeps it from touching
			// the views then.
			if (address == null || !isAdded()) {
				return;
			}
			// Text the user typed while the lookup ran is never overwritten.
			if (TextUtils.isEmpty(mTitleEditText.getText()) && address.getFeatureName() != null) {
				mTitleEditText.setText(address.getFeatureName());
			}
			// A max line index of 0 or more means the address has at least one line.
			if (TextUtils.isEmpty(mAddressEditText.getText()) && address.getMaxAddressLineIndex() >= 0) {
				mAddressEditText.setText(address.getAddressLine(0));
			}
		}
	}

	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("所在位置");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnCancel();
	}

	@Override
	protected void setTitleBarRightBtn() {
		mTitleBar.setRightButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = mTitleEditText.getText().toString().trim();
				String address = mAddressEditText.getText().toString().trim();
				// Both fields were trimmed above, so input made only of whitespace counts as
				// empty.
				if (mLocation == null) {
					ToastUtil.msgShow(mActivity, "无法获取当前位置", Toast.LENGTH_SHORT);
				} else if (TextUtils.isEmpty(title) || TextUtils.isEmpty(address)) {
					ToastUtil.msgShow(mActivity, "请填写地点名称和地址", Toast.LENGTH_SHORT);
				} else {
					// The point goes back in the result intent under INTENT_KEY_RESULT_LOCATION.
					LocationPoint point = new LocationPoint(title, address, mLocation.getLatitude(),
							mLocation.getLongitude());
					Intent data = new Intent();
					data.putExtra(INTENT_KEY_RESULT_LOCATION, point);
					mActivity.setResult(Activity.RESULT_OK, data);
					mActivity.finish();
				}
			}
		});
	}
}
