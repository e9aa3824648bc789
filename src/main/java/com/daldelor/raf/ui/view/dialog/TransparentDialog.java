/*
 * Extends Dialog with helpers that place and size its window: gravity, x and y offsets, width and
 * height, alpha and enter/exit animation. Each helper reads the window's LayoutParams, changes
 * fields and writes them back with setAttributes. The positioning constructors set the content
 * view first and then the window attributes. Here and in setLocation, x and y go through
 * DisplayUtil.dip2px before being stored as the window's offsets.
 */
package com.daldelor.raf.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.daldelor.raf.util.DisplayUtil;

/**
 * 没有背景的Dialog
 */
public class TransparentDialog extends Dialog {

	public TransparentDialog(Context context) {
		super(context);
	}

	public TransparentDialog(Context context, int theme) {
		super(context, theme);
	}

	public TransparentDialog(Context context, int theme, View view, int x,
			int y, int gravity, int windowAnimStyle) {
		super(context, theme);
		this.setContentView(view);
		Window window = this.getWindow();
		// Android treats x and y as offsets from the edge chosen by gravity; with
		// Gravity.TOP|Gravity.LEFT, larger values move the dialog right and down.
		android.view.WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = gravity;
		wl.x = DisplayUtil.dip2px(context, x);
		wl.y = DisplayUtil.dip2px(context, y);
		window.setAttributes(wl);
		window.setWindowAnimations(windowAnimStyle);
	}

	/**
	 * 设置对话框的大小,参数可以用 LayoutParams.WRAP_CONTENT 或
	 * LayoutParams.FILL_PARENT,或者自己设
	 * 
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 */
	public void setLayout(int width, int height) {
		Window window = this.getWindow();
		window.setLayout(width, height);
	}

	/**
	 * 设置对话框的透明度
	 * 
	 * @param f
	 */
	public void setAlpha(float f) {
		// Alpha applies to the whole window, from 0 (invisible) to 1 (opaque).
		Window window = this.getWindow();
		WindowManager.LayoutParams localLayoutParams = window.getAttributes();
		localLayoutParams.alpha = f;
		window.setAttributes(localLayoutParams);
	}

	/**
	 * @param context
	 * @param theme
	 * @param view
	 * @param x
	 *            弹出显示X轴坐标
	 * @param y
	 *            弹出显示Y轴坐标
	 * @param gravity
	 *            重力对齐方式
	 * @param windowAnimStyle
	 *            动画
	 * @param makeWidthMatchParent
	 *            宽度是否充满屏幕
	 * */
	public TransparentDialog(Context context, int theme, View view, int x,
			int y, int gravity, int windowAnimStyle, boolean makeWidthMatchParent) {
		super(context, theme);
		this.setContentView(view);
		Window window = this.getWindow();
		android.view.WindowManager.LayoutParams wl = window.getAttributes();
		// Only the width changes. With false, the width is left as the theme gives it, and the
		// height is never touched here.
		if (makeWidthMatchParent) {
			wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		wl.gravity = gravity;
		wl.x = DisplayUtil.dip2px(context, x);
		wl.y = DisplayUtil.dip2px(context, y);
		window.setAttributes(wl);
		window.setWindowAnimations(windowAnimStyle);
	}

	public void setGravity(int gravity) {
		Window window = this.getWindow();
		android.view.WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = gravity;
		window.setAttributes(wl);
	}

	/**
	 * Gravity is kept, so these values remain offsets from its edge.
	 */
	public void setLocation(int x, int y) {
		Window window = this.getWindow();
		android.view.WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = DisplayUtil.dip2px(getContext(), x);
		wl.y = DisplayUtil.dip2px(getContext(), y);
		window.setAttributes(wl);

	}

	public void setWindowAnimStyle(int windowAnimStyle) {
		Window window = this.getWindow();
		android.view.WindowManager.LayoutParams wl = window.getAttributes();
		window.setWindowAnimations(windowAnimStyle);
		window.setAttributes(wl);
	}
}
