/*
 * Shows a labelled row of segmented radio choices. The constructors inflate a layout that holds a
 * name TextView and a SegmentedGroup. setFilterBar then appends one RadioButton per
 * FilterRadioModel, and refreshFilterBar later rewrites those buttons in place by position. Each
 * button's id, label, initial checked state and click listener come from its model, so click
 * handling stays with whoever built the models.
 */
package com.daldelor.mobilecrm.ui.view.filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.ui.view.radiogroup.SegmentedGroup;

import java.util.List;

/**
 * 筛选栏,包含一个SegmentedGroup.
 */
public class FilterBar extends LinearLayout {
	private Context mContext;
	private TextView mFilterName;
	private SegmentedGroup mSegmentedGroup;

	public FilterBar(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public FilterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * 初始化View
	 */
	private void init() {
		// Because attachToRoot is true, the inflated layout becomes a child of this bar, so the
		// lookups below search inside it.
		View mRootView = LayoutInflater.from(mContext).inflate(
				R.layout.filter_bar, this, true);
		mFilterName = (TextView) mRootView.findViewById(R.id.filterName);
		mSegmentedGroup = (SegmentedGroup) mRootView
				.findViewById(R.id.segmentedGroup);
	}

	/**
	 * 设置筛选栏
	 * 
	 * @param filterBarName
	 *            筛选栏名称
	 * @param radioModels
	 *            筛选项
	 */
	public void setFilterBar(String filterBarName,
			List<FilterRadioModel> radioModels) {
		mFilterName.setText(filterBarName);
		if (radioModels!=null && radioModels.size() > 0) {
			for (int i = 0; i < radioModels.size(); i++) {
				FilterRadioModel radioModel = radioModels.get(i);
				// The button is inflated with no parent, so the layout params of the XML root are
				// dropped and addView gives the button the group's default params.
				RadioButton radioButton = (RadioButton) LayoutInflater.from(
						mContext).inflate(R.layout.filter_bar_radio_button, null);
				// The radio group tracks its selection by view id, so model ids need to be
				// distinct for checking to pick the right button.
				radioButton.setId(radioModel.getId());
				radioButton.setText(radioModel.getName());
				radioButton.setChecked(radioModel.isChecked());
				radioButton.setOnClickListener(radioModel.getListener());
				// Each call appends buttons and removes none that were added before, so a later
				// update goes through refreshFilterBar.
				mSegmentedGroup.addView(radioButton);
			}
		}
		mSegmentedGroup.updateBackground();
	}

	/**
	 * 刷新筛选栏
	 * 
	 * @param filterBarName
	 *            筛选栏名称
	 * @param radioModels
	 *            筛选项
	 */
	public void refreshFilterBar(String filterBarName,
			List<FilterRadioModel> radioModels) {
		mFilterName.setText(filterBarName);
		// The old selection is cleared first, so only the models' checked flags decide which
		// button ends up checked.
		mSegmentedGroup.clearCheck();
		// Model i is paired with child i. A child that is not a RadioButton is skipped and its
		// model goes unused, and models beyond the child count find a null child and are skipped
		// too.
		for (int i = 0; i < radioModels.size(); i++) {
			View radioButton = mSegmentedGroup.getChildAt(i);
			if (radioButton instanceof RadioButton) {
				((RadioButton)radioButton).setText(radioModels.get(i).getName());
				((RadioButton)radioButton).setChecked(radioModels.get(i)
						.isChecked());
			}
		}
		// Finally asks the group to check the button whose id is 0.
		mSegmentedGroup.check(0);
	}

}
