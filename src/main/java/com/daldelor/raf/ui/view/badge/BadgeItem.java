package com.daldelor.raf.ui.view.badge;

import android.view.View;

/**
 * BadgeItem 项目条目，通常依据此类中定义的参数进行自定义
 *
 */
public class BadgeItem {

	/**
	 * In text mode the badge shows text; otherwise it shows a number or nothing, and isExistNew
	 * marks the new state.
	 */
	private boolean isText = false;
	private boolean isExistNew = false;
	private String text;
	private View.OnClickListener onClickListener;
	
	/** 
	 * @Title: BadgeItem 
	 * @Description: TODO(显示文字) 
	 * @param @param text
	 * @throws 
	 */
	public BadgeItem(String text){
		// Passing text always switches the item to text mode, even when the text is empty or null.
		this.isText=true;
		this.text = text;
	}
	/** 
	 * @Title: BadgeItem 
	 * @Description: TODO(显示数字或无显示) 
	 * @param @param isText
	 * @throws 
	 */
	public BadgeItem(boolean isText,boolean isExistNew){
		this.isText = isText;
		this.isExistNew = isExistNew;
	}
	
	public BadgeItem(boolean isText){
		this(isText, false);
	}
	
	public BadgeItem(String text, View.OnClickListener onClickListener)
	{
		this(text);
		this.onClickListener = onClickListener;
	}
	
	
	/**
	 * @return boolean    ture:以字符形式进行显示。false:以数字或者无显示
	 */
	public boolean isText() {
		return isText;
	}

	public void setIsText(boolean isText) {
		this.isText = isText;
	}
	
	
	/**
	 * 
	 * @Title: getText 
	 * @Description: TODO(依据isText进行显示文字) 
	 * @param @return
	 * @return String
	 * @throws
	 */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	
	/**
	 * 
	 * @Title: isExistNew 
	 * @Description: TODO(只针对数字显示情况) 
	 * @param @return
	 * @return boolean
	 * @throws
	 */
	public boolean isExistNew() {
		return isExistNew;
	}

	public void setExistNew(boolean isExistNew) {
		this.isExistNew = isExistNew;
	}
	
	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	/**
	 * 
	 * @Title: clearBadge 
	 * @Description: TODO(clear数字） 
	 * @param      
	 * @return void
	 * @throws
	 */
	public void clearBadge(){
		// Clears only what the current mode shows. Text mode empties the text, and other modes
		// drop the new flag. The mode itself is kept.
		if(isText()){
			setText("");
		}else{
			setExistNew(false);
		}
	}
	

	
}
