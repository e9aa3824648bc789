/*
 * Decides which item view a CRM detail line builds for each DetailItem, based on the item's type
 * and its style name.
 */
package com.daldelor.mobilecrm.ui.view.form;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.form.DetailItemFloatLabelView;
import com.daldelor.raf.ui.view.form.DetailItemImageView;
import com.daldelor.raf.ui.view.form.DetailItemOneLineView;
import com.daldelor.raf.ui.view.form.DetailItemView;
import com.daldelor.raf.ui.view.form.DetailLineView;

/**
 * <b>CRM详细信息行</b>
 */
public class CrmDetailLineView extends DetailLineView {

	public CrmDetailLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CrmDetailLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CrmDetailLineView(Context context) {
		super(context);
	}

	@Override
	protected DetailItemView getDetailItemView(Context context, DetailItem item,
			AttributeSet attrs) {
		// A null item produces no view.
		if (item == null) {
			return null;
		}
		DetailItemView view = null;
		String type = item.getType();
		final String styleType = item.getStyleType();
		boolean isImage = "image".equals(type) || "imagepicker".equals(type);
		// Item types "image" and "imagepicker" get DetailItemImageView. An empty styleType or
		// "DetailItemImageView" uses the image style, and "DetailItemCircleImageView" uses the
		// circle style. Any other style name leaves view null.
		if (isImage) {
			if (!TextUtils.isEmpty(styleType) && !styleType.equals("DetailItemImageView")) {
				if (TextUtils.isEmpty(styleType) || styleType.equals("DetailItemCircleImageView")) {
					view = new DetailItemImageView(getContext(), attrs, R.style.detailinfo_form_text_circle_image);
				}
			} else {
				view = new DetailItemImageView(getContext(), attrs, R.style.detailinfo_form_text_image);
			}
		} else {
			// Other types get the float-label view when styleType is empty or
			// "DetailItemFloatLabelView", and the one-line view for "DetailItemOneLineView". Any
			// other style name returns null.
			if (TextUtils.isEmpty(styleType) || styleType.equals("DetailItemFloatLabelView")) {
				view = new DetailItemFloatLabelView(context, attrs, R.style.detailinfo_form_text_float);
			} else if (styleType.equals("DetailItemOneLineView")) {
				view = new DetailItemOneLineView(context, attrs, R.style.detailinfo_form_text_oneline);
			}
		}

		return view;
	}
}
