/*
 * Wraps a DetailAuthCodeLineView and runs its button through a 60-second countdown.
 * getDetailLineView creates and keeps the line. startGetAuthCode greys the button and starts the
 * timer, each one-second tick writes the remaining seconds, and onFinish restores the enabled
 * button. Both the listener setter and startGetAuthCode use mView, so getDetailLineView must have
 * run first.
 */
package com.daldelor.mobilecrm.ui.view.form;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.ui.view.form.DetailLineView;
import com.daldelor.raf.ui.view.form.DetailView;

/**
 * <b> CRM验证码信息模块</b>
 */
public class DetailAuthCodeView extends DetailView {

	/** 倒计时执行间隔 */
	private static final long COUNT_DOWN_INTERVAL = 1000;// ms
	/** 倒计时总时长 */
	private static final long COWN_DOWN_FINAL = 1000 * 60;// ms

	/**
	 * Set only by getDetailLineView; a later call replaces it with the new line, and the timer
	 * callbacks then drive that one.
	 */
	protected DetailAuthCodeLineView mView;
	/** 倒计时 */
	protected AutoCountDownTimer countDownTimer;

	public DetailAuthCodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public DetailAuthCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DetailAuthCodeView(Context context) {
		super(context);
		init();
	}

	/**
	 * A single timer is created per view and reused by every startGetAuthCode call.
	 */
	private void init() {
		countDownTimer = new AutoCountDownTimer(COWN_DOWN_FINAL,
				COUNT_DOWN_INTERVAL);
	}

	@Override
	public DetailLineView getDetailLineView(Context context, AttributeSet attrs) {
		mView = new DetailAuthCodeLineView(context, attrs,
				R.style.detailinfo_form_line);
		return mView;
	}

	/**
	 * 设置"获取验证码"按钮的点击事件
	 */
	public void setGetAuthCodeBtnOnclickListener(View.OnClickListener listener) {
		mView.setGetAuthCodeBtnOnclickListener(listener);
	}

	/**
	 * 将获取验证码的按钮设为不可用,并开始倒计时
	 */
	public void startGetAuthCode() {
		mView.setGetAuthCodeBtnDisabled();
		countDownTimer.start();
	}

	/**
	 * 停止倒计时
	 */
	public void stopTimer() {
		// Cancelling does not call onFinish, so the button stays disabled and keeps its last tip.
		countDownTimer.cancel();
	}

	/**
	 * 倒计时
	 */
	class AutoCountDownTimer extends CountDownTimer {

		public AutoCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 完成倒计时,设置状态为可用
			mView.setGetAuthCodeBtnEnabled();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 显示剩余时间的秒数
			mView.setGetAuthCodeBtnDisabledTip(millisUntilFinished / 1000);
		}
	}
}
