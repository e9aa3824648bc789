// Stand-in for the AMap 2D map SDK (no registry serves it): holds a marker's settings.
package com.amap.api.maps2d.model;

public class MarkerOptions {

	private String title;
	private String snippet;
	private LatLng position;
	private boolean draggable;
	private BitmapDescriptor icon;

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
