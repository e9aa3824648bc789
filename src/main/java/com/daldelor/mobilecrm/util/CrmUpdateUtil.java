/*
 * Checks the server for a newer app version and, when the user agrees, downloads and installs it.
 * getServerVersion queries the server and passes the caller a VersionInfo only when
 * AppUtil.compareVersion accepts its version number. The caller then gives that object to
 * doNewVersionUpdate, which shows the update dialog. An isRemind value of 1 marks a forced update:
 * the dialog can't be dismissed, declining exits the app, and failures go through downloadError,
 * which then also exits. A downloaded package is installed only if isSignedLikeApp matches it to
 * the running app.
 */
package com.daldelor.mobilecrm.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.widget.Toast;

import com.daldelor.mobilecrm.model.common.VersionInfo;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.raf.dao.DaoHelperManager;
import com.daldelor.raf.net.http.BaseHttpManager;
import com.daldelor.raf.net.http.IProgressLoad;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.BaseApplication;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.AppUtil;
import com.daldelor.raf.util.CacheUtil;
import com.daldelor.raf.util.FileUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import org.json.JSONObject;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class CrmUpdateUtil {

	/**
	 * 获取服务器上的最新版本信息，如果有最新的新版本，则表示有更新
	 * @param context			上下文
	 * @param versionCode		当前手机上版本编码
	 */
	public static void getServerVersion(final Context context, int versionCode, final ISuccessResponseHandler<VersionInfo> responseHandler) {
		// The error handler is null, so a failed request reaches no callback. A result that is not
		// a JSONObject is ignored too. The caller therefore hears back only about a newer version,
		// never that there is none.
		InterfaceManagerBase.getAppVersionInfo(context, -1, -1, versionCode, new ISuccessResponseHandler<Object>() {
			@Override
			public void success(Object retObj) throws Exception {
				if(retObj != null && retObj instanceof JSONObject) {
					VersionInfo version = new VersionInfo();
					version.fromJsonObject((JSONObject) retObj);
					if(AppUtil.compareVersion(context, version.getVersionNumber())) {
						responseHandler.success(version);
					}
				}
			}
		}, null);
	}
	
	/**
	 * 更新版本（阻断更新和非阻断更新）
	 * @param context				上下文
	 * @param version				服务器上版本的信息
	 * @param processDialogUtil		用来显示进度条的对象
	 * @param cancelListener		当点击“取消”按钮或者对话框消失时进行的处理
	 */
	public static <T> void doNewVersionUpdate(final Activity context, final VersionInfo version, final ProgressDialogUtil processDialogUtil, final OnClickListener cancelListener) {
		String verName = AppUtil.getMobileVerName(context);
		StringBuffer text = new StringBuffer();
		text.append("当前版本：").append(verName)
			.append("\n发现版本：").append(version.getVersionName())
			.append("\n更新内容：\n").append(version.getVersionRemark());
		
		
		// isRemind == 1 selects the forced flow. Any other value gives an optional update, whose
		// decline button runs cancelListener; if that is null, the button only closes the dialog.
		boolean isRemind = (version.getIsRemind() == 1);
		String cancelBtn = "暂不更新";
		OnClickListener onCancelListener = cancelListener;
		if(isRemind) {
			//如果这次必须更新的话，则显示
			text.append("\n\n本次版本必须更新才能继续使用\n请更新，否则将退出应用");
			cancelBtn = "退出应用";
			onCancelListener = new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//断网
					BaseHttpManager.getInstance(BaseHttpManager.class).cancelAll();
					//销毁数据库帮助对象
					DaoHelperManager.destoryDaoHelperAll();
					//退出应用程序
					BaseApplication.getInstance().AppExit();
				}
			};
		} else {
			text.append("\n\n是否更新？");
		}
		
		Dialog dialog = new AlertDialog.Builder(context)
				.setTitle("软件更新")
				.setMessage(text.toString())
				.setPositiveButton("更新", new OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, int which) {
						//判断是否有存储设备
						final String dir = CacheUtil.getExternalCacheDir(context, "update_file");
						// An empty directory means there is no usable external cache. The update
						// is abandoned through downloadError, which exits the app on a forced
						// update.
						if(TextUtils.isEmpty(dir)) {
							ToastUtil.msgShow(context, "文件下载失败，请检查存储空间", Toast.LENGTH_LONG);
							downloadError(dialog, version);
						} else {
							//显示进度条
							processDialogUtil.showProcessDialog("更新中", "正在下载，请稍候.....", ProgressDialog.STYLE_HORIZONTAL, new OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									// On a forced update cancelling the progress dialog exits the
									// app. Otherwise it is forwarded to the caller's
									// cancelListener, when it gave one, with which set to 0.
									if(version.getIsRemind() == 1) {
										downloadError(dialog, version);
									} else if(cancelListener != null) {
										cancelListener.onClick(dialog, 0);
									}
								}
							});

							String packageName = context.getPackageName();
							// The file name is the last package segment including its dot: for
							// example, a.b.crm gives .crm.
							String fileName = context.getPackageName().substring(packageName.lastIndexOf("."));
							final File file = FileUtil.createFile(dir, fileName);
							String fileUrl = version.getDownloadUrl();
							
							try { 
								// Inside these callbacks, dialog is the update dialog captured
								// from onClick, not the progress dialog.
								InterfaceManagerBase.getNewVersionFile(context, fileUrl, file.getAbsolutePath(), new ISuccessResponseHandler<String>() {
									@Override
									public void success(String retObj) throws Exception {
										//下载完成，安装新版本
										if(processDialogUtil.isShowing()) {
											// This runs only while the progress dialog is still
											// showing. If the user cancelled it first, the
											// downloaded file is neither checked nor installed.
											processDialogUtil.stopProgress();
											// A file that fails the signature check is deleted and
											// handled like a download error. Otherwise it is
											// handed to AppUtil.update and the current activity
											// finishes.
											if(isSignedLikeApp(context, file)) {
												AppUtil.update(context, file);
												context.finish();
											} else {
												ToastUtil.msgShow(context, "文件下载失败", Toast.LENGTH_LONG);
												file.delete();
												downloadError(dialog, version);
											}
										}
									}
								}, new IErrorResponseHandler<String>() {
									@Override
									public void error(String retObj) throws Exception {
										ToastUtil.msgShow(context, "文件下载失败", Toast.LENGTH_LONG);
										processDialogUtil.stopProgress();
										downloadError(dialog, version);
									}
								}, new IProgressLoad() {
									@Override
									public void onProgress(float schedule) {
										// schedule is treated as a fraction and the cast
										// truncates: 0.42 gives 42, and 0.999 gives 99.
										processDialogUtil.setProgress((int)(schedule * 100));
									}
								});
							} catch (Exception e) {
								LogUtil.e("UPDATE", "更新失败", e);
								downloadError(dialog, version);
							}
						}
					}
				}).setNegativeButton(cancelBtn, onCancelListener).create();
		
		// Without this, back presses and outside touches would close a forced-update dialog; with
		// it, the only ways out are Update and Exit.
		if(version.getIsRemind() == 1) {
			dialog.setCancelable(false);
		}
		
		dialog.show();
	}

	/**
	 * Returns true only when the archive declares this app's package name and its signature set
	 * equals the installed app's. The signatures are compared as HashSets, so order doesn't
	 * matter. A null archive, no signatures, or NameNotFoundException all give false.
	 */
	private static boolean isSignedLikeApp(Context context, File apk) {
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if(archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if(installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Closes the given dialog. On a forced update it also exits the app; otherwise nothing more
	 * happens.
	 */
	static void downloadError(final DialogInterface dialog, VersionInfo version) {
		dialog.dismiss();
		if(version.getIsRemind() == 1) {
			//如果是强制更新的话，那么要退出应用程序
			BaseApplication.getInstance().AppExit();
		}
	}
}
