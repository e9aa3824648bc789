/*
 * Shows a ProgressDialog shared by nested callers through a reference count. Each show increments
 * the counter, and each dismiss decrements it. The dialog closes only when the count reaches zero
 * or after stopProgress forces it. The one-argument-free show fills in default text. The style
 * variants always rebuild the dialog, while the plain variants reuse a dialog that is already
 * showing.
 */
package com.daldelor.raf.ui.view.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 加载对话框
 *
 */
public class ProgressDialogUtil implements IProgress {

	private ProgressDialog pd;

	private Context mContext;

	private String title;

	private String content;

	/**
	 * Number of show calls not yet matched by a dismiss or a cancel.
	 */
	private final AtomicInteger usageCounter = new AtomicInteger(0);

	/**
	 * Set by stopProgress so the next dismiss closes the dialog whatever the count; any new show
	 * clears it.
	 */
	private boolean isStopProgress = false;

	private boolean isCanceledOnTouchOutside=false;

	public ProgressDialogUtil(Context context) {
		mContext = context;
	}

	public ProgressDialogUtil(Context context,boolean cancel) {
		mContext = context;
		isCanceledOnTouchOutside=cancel;
	}

	public ProgressDialogUtil(Context context,boolean cancel, String title,
			String content) {
		mContext = context;
		isCanceledOnTouchOutside=cancel;
		this.title = title;
		this.content = content;
	}

	public void showProcessDialog() {
		if(TextUtils.isEmpty(title))title = "";
		// An empty title becomes a blank string, and empty content becomes a default waiting
		// message.
		if(TextUtils.isEmpty(content))content = "请稍候...";
		showProcessDialog(title, content);
	}

	public void showProcessDialog(String title, String content) {
		addProgress();
		// A showing dialog is kept, so a second caller only raises the count. The new dialog is
		// indeterminate and cancelable.
		if(pd==null||!pd.isShowing()){
			pd = ProgressDialog.show(mContext, title, content, true, true);
			pd.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		}
	}

	public void showProcessDialog(String title, String content, final DialogInterface.OnCancelListener cancelListener) {
		showProcessDialog(title, content);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelListener.onCancel(dialog);
				// A user cancel releases one use of the counter.
				usageCounter.decrementAndGet();
			}
		});
	}

	public void showProcessDialog(String title, String content, int style) {
		addProgress();
		// This variant always replaces the current dialog so the new style takes effect, though
		// the count still grows.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
			pd = null;
		}
		pd = new ProgressDialog(mContext);
		pd.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
		pd.setProgressStyle(style);
		pd.setTitle(title);
		pd.setMessage(content);
		pd.show();
	}

	public void showProcessDialog(String title, String content, int style,
			final DialogInterface.OnCancelListener cancelListener) {
		showProcessDialog(title, content, style);
		pd.setOnCancelListener(cancelListener);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelListener.onCancel(dialog);
				usageCounter.decrementAndGet();
			}
		});
	}

	public void setProgress(int process){
		if(pd != null){
			pd.setProgress(process);
		}
	}

	public void dismissProcessDialog() {
		// The decrement only happens when a dialog exists. Example: two shows give a count of 2;
		// the first dismiss drops it to 1 and the dialog stays, and the second drops it to 0 and
		// closes it.
		if (pd != null && (usageCounter.decrementAndGet() == 0||isStopProgress)) {
			pd.dismiss();
			pd = null;
		}
	}

	@Override
	public boolean isShowing() {
		boolean ret = false;
		if (pd != null) {
			ret = pd.isShowing();
		}
		return ret;
	}

	@Override
	public void showProgress() {
		showProcessDialog();
	}

	@Override
	public void hideProgress() {
		dismissProcessDialog();
	}

	@Override
	public int getProgressCount() {
		return usageCounter.get();
	}

	@Override
	public void stopProgress() {
		isStopProgress=true;
		dismissProcessDialog();
		// The counter is reset after the forced dismiss, because that dismiss still decremented
		// it.
		usageCounter.set(0);
	}

	private void addProgress(){
		isStopProgress=false;
		usageCounter.incrementAndGet();
	}

}
