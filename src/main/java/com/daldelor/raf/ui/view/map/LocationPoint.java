/*
 * Fixed place record with a title, subtitle, latitude and longitude. It is set only through the
 * constructor and read through getters. It is Serializable with a fixed serialVersionUID, and the
 * coordinates are stored exactly as given, with no range checks.
 */
package com.daldelor.raf.ui.view.map;

import java.io.Serializable;

/**
 * 地理位置点：标题(地点名称)、副标题(地址)、纬度、经度
 */
public class LocationPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String subtitle;
	private double latitude;
	private double longitude;

	public LocationPoint(String title, String subtitle, double latitude, double longitude) {
		this.title = title;
		this.subtitle = subtitle;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

}
