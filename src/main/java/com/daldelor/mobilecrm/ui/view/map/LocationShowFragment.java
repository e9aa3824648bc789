/*
 * Reads a list of LocationPoint objects from the hosting activity's intent. Once the view exists,
 * it inflates one row per point into the points layout, showing title, subtitle and coordinates.
 * Coordinates go through LocationSelectFragment's formatter, so both screens print them alike. The
 * title bar gets a back button, and the right-button hook is left empty.
 */
package com.daldelor.mobilecrm.ui.view.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarFragment;
import com.daldelor.raf.ui.view.map.LocationPoint;

import java.util.ArrayList;

import roboguice.inject.InjectView;

/**
 * 显示传入的位置点：地点名称、地址和经纬度
 */
public class LocationShowFragment extends CrmBaseTitleBarFragment {

	public static final String INTENT_KEY_LOCATION_POINT = "locationPoints";

	@InjectView(R.id.locationPointsLayout)
	private LinearLayout mPointsLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_location_show, container, false);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The extra has to be an ArrayList of LocationPoint; the cast is unchecked.
		ArrayList<LocationPoint> points = (ArrayList<LocationPoint>) getActivity().getIntent()
				.getSerializableExtra(INTENT_KEY_LOCATION_POINT);
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		for (LocationPoint p : points) {
			// Passing the parent with attachToRoot false lets the row's XML layout params be read
			// as LinearLayout ones; addView attaches the row afterwards.
			View item = inflater.inflate(R.layout.fragment_location_show_item, mPointsLayout, false);
			((TextView) item.findViewById(R.id.locationPointTitleTextView)).setText(p.getTitle());
			((TextView) item.findViewById(R.id.locationPointSubtitleTextView)).setText(p.getSubtitle());
			((TextView) item.findViewById(R.id.locationPointCoordinateTextView))
					.setText(LocationSelectFragment.formatCoordinate(p.getLatitude(), p.getLongitude()));
			mPointsLayout.addView(item);
		}
	}

	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("位置");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
	}
}
