/*
 * Detail item for choosing a location. It is a click-type item with key "location", placeholder
 * value text, an icon and an arrow. Its callback opens LocationSelectFragment inside
 * FragmentContainerActivity for a result, using REQUEST_CODE. setLocation then replaces the
 * placeholder with the chosen point's subtitle.
 */
package com.daldelor.mobilecrm.ui.view.form;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.view.map.LocationSelectFragment;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.map.LocationPoint;

/**
 * 位置选择项
 */
public class DetailItemLocation extends DetailItem {
	
	/**
	 * Public and not final, so one value is shared by all instances.
	 */
	public static int REQUEST_CODE = 10001;
	private LocationPoint mPoint;

	public DetailItemLocation(int index, final CrmBaseFragment fragment) {
		super(index);
		setResourseId(R.drawable.view_detailline_location);
		// key和type表示数据意义、数据类型
		setKey("location");
		setType("click");
		// value用作Hint文字或数据本身
		setValue("所在位置");
		// 是否显示右箭头
		setShowArrow(true);
		setCallbackListener(new CallbackListener() {
			@Override
			public void callback(Object obj) {
				fragment.gotoFragmentInActivityForResult(
						FragmentContainerActivity.class,
						LocationSelectFragment.class.getName(),REQUEST_CODE);
			}
		});
	}
	
	public void setLocation(LocationPoint location) {
		this.mPoint = location;
		// The point must be non-null, because its subtitle is read straight away.
		setValue(mPoint.getSubtitle());
	}

}
