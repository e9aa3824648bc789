/*
 * Shared base for response handlers. It turns server error codes into either normal processing or
 * a forced logout, and gives subclasses a cache DAO helper to store parsed results in. Subclasses
 * implement processResult. processError sends every error code through crmProcessError, which
 * other handlers can also call statically.
 */
package com.daldelor.mobilecrm.net.handler;

import android.content.Context;

import com.daldelor.mobilecrm.core.SystemStatus;
import com.daldelor.mobilecrm.dao.CacheDaoHelper;
import com.daldelor.mobilecrm.dao.CrmDbNameGetter;
import com.daldelor.mobilecrm.ui.newmain.SplashScreenFragmentContainerActivity;
import com.daldelor.raf.dao.DaoHelperManager;
import com.daldelor.raf.net.http.BaseHttpManager;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.handler.RafJSONObjectResponseHandler;
import com.daldelor.raf.ui.BaseApplication;
import com.daldelor.raf.util.ActivityUtil;
import com.daldelor.raf.util.ToastUtil;

public abstract class BaseCrmResponseHandler extends RafJSONObjectResponseHandler {
	protected Context mContext;

	/**
	 * Cache DAO helper. It is null when a constructor is given needDaoHelper false; subclasses
	 * that write to the cache rely on the constructors that pass true.
	 */
	protected CacheDaoHelper cacheDaoHelper;

	public BaseCrmResponseHandler(Context context) {
		this(context, true);
	}

	/**
	 * This form calls the superclass's no-argument constructor, so no success or error callbacks
	 * are attached.
	 */
	public BaseCrmResponseHandler(Context context, boolean needDaoHelper) {
		this.mContext = context;

		if (needDaoHelper) {
			cacheDaoHelper = DaoHelperManager.getDaoHelper(mContext, CacheDaoHelper.class, new CrmDbNameGetter());
		}
	}

	public BaseCrmResponseHandler(Context context, ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler) {
		this(context, true, successHandler, errorHandler);
	}

	public BaseCrmResponseHandler(Context context, ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler, boolean isAsyncProcessResult) {
		this(context, true, successHandler, errorHandler, isAsyncProcessResult);
	}

	public BaseCrmResponseHandler(Context context, boolean needDaoHelper, ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler) {
		this(context, needDaoHelper, successHandler, errorHandler, false);
	}

	public BaseCrmResponseHandler(Context context, boolean needDaoHelper, ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler, boolean isAsyncProcessResult) {
		// The superclass receives the callbacks and the async flag. The four-argument forms pass
		// false for the flag, and the forms without needDaoHelper pass true for it.
		super(successHandler, errorHandler, isAsyncProcessResult);
		this.mContext = context;

		if (needDaoHelper) {
			cacheDaoHelper = DaoHelperManager.getDaoHelper(mContext, CacheDaoHelper.class, new CrmDbNameGetter());
		}
	}

	/**
	 * Passes this handler's context to the static check, so every subclass gets the same logout
	 * behaviour.
	 */
	@Override
	public boolean processError(int errCode, String errMsg) throws Exception {
		return crmProcessError(mContext, errCode, errMsg);
	}

	/**
	 * 处理接口返回的错误码：0 和 101 视为正常；其余错误码会注销登录并跳转到启动页，
	 * 错误码为 100 时还会先删除缓存数据库
	 * 
	 * @return 错误码为 0 或 101 时返回 true，否则返回 false
	 * @throws Exception
	 */
	public static boolean crmProcessError(Context context, int errCode, String errMsg) throws Exception {
		// false is the default, so every code other than 0 and 101 returns false after the logout
		// steps run.
		boolean result = false;
		switch (errCode) {
		case 101:
		case 0:
			result = true;
			break;
		// There is no break, so after its cache database is deleted, code 100 falls through to the
		// same logout steps as any unlisted code.
		case 100:
			DaoHelperManager.deleteDbByDaoHelper(CacheDaoHelper.class);
		// Example: errCode 5 matches no case. Requests are cancelled, DAO helpers destroyed, the
		// login flag cleared, the splash screen opened, other activities finished and errMsg
		// shown, and the result stays false.
		default:
			// 取消所有网络请求
			BaseHttpManager.getInstance(BaseHttpManager.class).cancelAll();
			DaoHelperManager.destoryDaoHelperAll();
			SystemStatus.setLogined(context, false);
			ActivityUtil.gotoActivity(context, SplashScreenFragmentContainerActivity.class);
			BaseApplication.getInstance().finishClearTopActivity();
			// A duration of 0 equals Toast.LENGTH_SHORT, whereas CommonUpdateToastResponseHandler
			// passes the long duration.
			ToastUtil.msgShow(context, errMsg, 0);
			break;
		}
		return result;
	}

}
