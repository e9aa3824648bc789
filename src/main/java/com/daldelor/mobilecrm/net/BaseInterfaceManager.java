/*
 * Builds absolute server addresses and sends POST requests through RafHttpManager, adding the
 * cached user's ids to the parameters. Every URL helper and both post overloads call getBaseUrl,
 * which checks the experience-account status each time, so all requests switch servers together.
 * The resource and share helpers return "" for an empty relative path instead of a bare base
 * address.
 */
package com.daldelor.mobilecrm.net;

import android.content.Context;
import android.text.TextUtils;

import com.daldelor.mobilecrm.core.CoreConfig;
import com.daldelor.mobilecrm.core.SystemStatus;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.raf.net.http.RafHttpManager;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.RafJSONObjectResponseHandler;

import java.util.Map;

public class BaseInterfaceManager
{
    /**
     * The params map must be non-null and mutable, because the caller's own map receives the added
     * keys. Keys the caller already set win: a map that already holds userId 5 keeps 5 even if the
     * cached user has another id.
     */
    public static void post(Context context, String url, Map<String, Object> params,
            RafJSONObjectResponseHandler responseHandler, IErrorResponseHandler<String> errorResponseHandler)
    {
        String absoluteUrl = getBaseAbsoluteUrl(context, url);
        
        User user = User.getUserFromCache(context);
        
        // With no cached user, the request goes out without userId or companyId unless the caller
        // supplied them.
        if (user != null)
        {
            if (!params.containsKey("userId"))
                params.put("userId", user.getId());
            
            if (!params.containsKey("companyId"))
                params.put("companyId", user.getCompanyId());
        }
        
        RafHttpManager.post(context, absoluteUrl, params, responseHandler, errorResponseHandler);
    }
    
    /**
     * This overload repeats the id injection of the one above and adds a timeout for
     * RafHttpManager; the two copies must stay alike.
     */
    public static void post(Context context, String url, Map<String, Object> params, int timeout,
            RafJSONObjectResponseHandler responseHandler, IErrorResponseHandler<String> errorResponseHandler)
    {
        String absoluteUrl = getBaseAbsoluteUrl(context, url);
        
        User user = User.getUserFromCache(context);
        
        if (user != null)
        {
            if (!params.containsKey("userId"))
                params.put("userId", user.getId());
            
            if (!params.containsKey("companyId"))
                params.put("companyId", user.getCompanyId());
        }
        
        RafHttpManager.post(context, absoluteUrl, params, timeout, responseHandler, errorResponseHandler);
    }
    public static String getBaseAbsoluteUrl(Context context, String relativeUrl)
    {
        // For example, "/aim/get-sales-aim-list" becomes the base URL +
        // "/jsonws/aim/get-sales-aim-list".
        return getBaseUrl(context) + InterfaceConfig.APPINFO_BASE_URL + relativeUrl;
    }
    public static String getRemoteResouceUrl(Context context, String relativeUrl)
    {
        if (TextUtils.isEmpty(relativeUrl))
        {
            return "";
        }

        // 删除多余的字符串
        relativeUrl = relativeUrl.replace("br", "");

        return getBaseUrl(context) + InterfaceConfig.IMAGE_BASE_URL + relativeUrl;
    }

    /**
	 * 获得远程资源的绝对地址（压缩版）
	 */
	public static String getRemoteResouceUrlCompressed(Context context, String relativeUrl)
	{
		if (TextUtils.isEmpty(relativeUrl))
		{
			return "";
		}
		// Unlike getRemoteResouceUrl, this keeps the relative path exactly as given.
		return getBaseUrl(context) + InterfaceConfig.IMAGE_BASE_URL + relativeUrl;
	}
	
	/**
	 * 获得远程指向的分享地址
	 */
	public static String getRemoteShareUrl(Context context,String relativeUrl)
	{
		if (TextUtils.isEmpty(relativeUrl))
		{
			return "";
		}
		// relativeUrl becomes the query string after "?" unchanged, with no encoding added here.
		return getBaseUrl(context)+"/salesappwap/index.html?"+relativeUrl;
	}
    public static String getBaseUrl(Context context)
    {
    	String baseUrl = CoreConfig.BASE_URL;
    	
    	// A null context skips the experience-account check and always yields CoreConfig.BASE_URL.
    	if (context != null) {
			if (SystemStatus.isExperienceAccount(context)) {
				baseUrl = CoreConfig.BASE_EXPRERIENCE_URL;
			}
		}

    	return baseUrl;    	
    }
}
