/*
 * Sends the sales-target requests. Each method fills a parameter map, wraps the caller's callbacks
 * in a response handler and posts to an "/aim/..." path through BaseInterfaceManager. Because
 * userId and companyId are put in explicitly, post's cached-user defaults do not replace them. The
 * two reads give their handlers the keys "aimSatistic" and "aimList". Assignment uses the generic
 * update handler.
 */
package com.daldelor.mobilecrm.net;

import android.content.Context;

import com.daldelor.mobilecrm.model.aim.Aim;
import com.daldelor.mobilecrm.net.handler.CommonUpdateToastResponseHandler;
import com.daldelor.mobilecrm.net.handler.aim.AimResponseHandler;
import com.daldelor.mobilecrm.net.handler.aim.AimStatisticResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class InterfaceManagerAim
{
    /**
     * 获取用户“已销售”数
     */
    public static void getUserSalesCount(Context context, long userId, long companyId, String yearMonth,
            ISuccessResponseHandler<Object> successResponseHandler,
            IErrorResponseHandler<String> errorResponseHandler)
    {
        String url = "/aim/get-user-sales-count";

        Map<String, Object> params = new HashMap<String, Object>();
        // Explicit ids let a caller query a user other than the cached one; post adds only keys
        // that are missing.
        params.put("userId", userId);
        params.put("companyId", companyId);
        // yearMonth is sent as given; its format is not checked here.
        params.put("yearMonth", yearMonth);

        // The key string is passed exactly as written, so any code that reads this handler's data
        // by key must use the same spelling.
        AimStatisticResponseHandler responseHandler = new AimStatisticResponseHandler(context, "aimSatistic",
                successResponseHandler, errorResponseHandler);

        BaseInterfaceManager.post(context, url, params, responseHandler, errorResponseHandler);
    }
    /**
     * 获取某月的销售目标列表
     */
    public static void getSalesAimList(Context context, long userId, long companyId, String yearMonth,
            ISuccessResponseHandler<Object> successResponseHandler,
            IErrorResponseHandler<String> errorResponseHandler)
    {
        String url = "/aim/get-sales-aim-list";

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("companyId", companyId);
        params.put("yearMonth", yearMonth);

        AimResponseHandler responseHandler = new AimResponseHandler(context, "aimList",
                successResponseHandler, errorResponseHandler);

        BaseInterfaceManager.post(context, url, params, responseHandler, errorResponseHandler);
    }
    /**
     * 分配目标
     */
    public static void assignAim(Context context, long userId, long companyId, List<Aim> aimList,
            ISuccessResponseHandler<Object> successResponseHandler,
            IErrorResponseHandler<String> errorResponseHandler) throws Exception
    {
        String url = "/aim/add-sales-aim";

        JSONArray jsonArray = new JSONArray();
        // A null or empty list still sends a request, with an empty JSON array as userAimList.
        if (aimList != null && aimList.size() > 0)
        {
            for (Aim aim : aimList)
            {
                // An exception from toJsonObject, or a null element, leaves assignAim through its
                // throws clause before anything is posted.
                jsonArray.put(aim.toJsonObject());
            }
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("companyId", companyId);
        params.put("userAimList", jsonArray);

        CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context,
                successResponseHandler, errorResponseHandler);
        
        BaseInterfaceManager.post(context, url, params, responseHandler, errorResponseHandler);
    }
}
