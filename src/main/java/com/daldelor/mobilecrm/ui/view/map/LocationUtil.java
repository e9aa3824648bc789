/*
 * Builds AMap 2D display settings from the app's drawables: a fixed, non-draggable marker for a
 * LocationPoint, and a style for the user's own location dot.
 */
package com.daldelor.mobilecrm.ui.view.map;

import android.graphics.Color;

import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.daldelor.mobilecrm.R;
import com.daldelor.raf.ui.view.map.LocationPoint;

public class LocationUtil {

	/**
	 * 根据point返回MarkerOptions
	 */
	public static MarkerOptions getMarkerOptionsByPoint(LocationPoint p) {
		MarkerOptions markerOption = new MarkerOptions();
		// Title and subtitle become the marker's text, and latitude comes before longitude in
		// LatLng.
		markerOption.title(p.getTitle()).snippet(p.getSubtitle());
		markerOption.position(new LatLng(p.getLatitude(),p.getLongitude()));
		markerOption.draggable(false);
		markerOption.icon(BitmapDescriptorFactory.fromResource(R.drawable.view_location_overlay));
		
		return markerOption;
	}
	
	/**
	 * 获取我的位置图标的style
	 */
	public static MyLocationStyle getMyLocationStyle() {
		MyLocationStyle myLocationStyle=new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.view_location_current));
		// Transparent stroke and fill hide the accuracy circle, so only the custom icon shows.
		myLocationStyle.strokeColor(Color.TRANSPARENT);
		myLocationStyle.radiusFillColor(Color.TRANSPARENT);
		return myLocationStyle;
	}

}
