/*
 * Text of one flow-layout tag; as a CharSequence it keeps styled spans for the TextView.
 */
package com.daldelor.mobilecrm.ui.view.flowlayout;

/**
 * 流式布局中的一项，文字可带格式(如红色标记)
 */
public class FlowItem {

	private CharSequence text;

	public FlowItem(CharSequence text) {
		this.text = text;
	}

	public CharSequence getText() {
		return text;
	}
}
