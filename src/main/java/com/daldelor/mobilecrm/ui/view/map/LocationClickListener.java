/*
 * Turns a click on a map location into navigation to LocationShowFragment, passing the clicked
 * point inside a one-element list under that fragment's point key; the host fragment given at
 * construction performs the navigation.
 */
package com.daldelor.mobilecrm.ui.view.map;

import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarFragment;
import com.daldelor.raf.ui.listener.IClickListener;
import com.daldelor.raf.ui.view.map.LocationPoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocationClickListener implements IClickListener {
	private CrmBaseTitleBarFragment fragment;
	public LocationClickListener(CrmBaseTitleBarFragment fragment2) {
		fragment=fragment2;
	}
	@Override
	public void onClick(Object obj) {
		Map<String,Serializable> params=new HashMap<String,Serializable>();
		ArrayList<LocationPoint> points=new ArrayList<LocationPoint>();
		// Any argument that is not a LocationPoint still navigates, but with an empty list.
		if(obj instanceof LocationPoint){
			points.add((LocationPoint)obj);
		}
		params.put(LocationShowFragment.INTENT_KEY_LOCATION_POINT, points);
		fragment.gotoFragmentInFragmentContainerActivity(LocationShowFragment.class.getName(), params);
	}

}
