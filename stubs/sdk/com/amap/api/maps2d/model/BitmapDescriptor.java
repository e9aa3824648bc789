// Stand-in for the AMap 2D map SDK (no registry serves it): an icon given by its drawable resource.
package com.amap.api.maps2d.model;

public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
