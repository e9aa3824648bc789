/*
 * Wraps the HTTP calls for business opportunities (商机). Each method builds parameters, picks a
 * response handler and posts through BaseInterfaceManager, which adds the cached user's userId and
 * companyId where they are missing. getChanceList is the only method with a list handler; it
 * derives a cache key from the sort field and state. Every other method uses
 * CommonUpdateToastResponseHandler. Add and update take their parameter map from the Chance model
 * and do nothing when it is null.
 */
package com.daldelor.mobilecrm.net;

import android.content.Context;
import android.text.TextUtils;

import com.daldelor.mobilecrm.model.chance.Chance;
import com.daldelor.mobilecrm.net.handler.CommonUpdateToastResponseHandler;
import com.daldelor.mobilecrm.net.handler.chance.ChanceListResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 商机相关HTTP接口
 */
public class InterfaceManagerChance
{

    /**
     * 添加商机(非修改 走update接口)
     */
    public static void addChance(Context context, Chance model,
            ISuccessResponseHandler<Object> successResponseHandler, IErrorResponseHandler<String> errorResponseHandler)
    {
        // A null model sends nothing and calls neither callback, so the caller gets no signal at
        // all.
        if (model != null)
        {
            String url = "/chance/add-chance";

            CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context,
                    successResponseHandler, errorResponseHandler);

            // The map from toAddMap must be mutable, since post may put userId and companyId into
            // it when a user is cached.
            BaseInterfaceManager.post(context, url, model.toAddMap(), responseHandler,
                    errorResponseHandler);
        }
    }

    /**
     * chance/update-chance
     */
    public static void updateChance(Context context, Chance model,
            ISuccessResponseHandler<Object> successResponseHandler, IErrorResponseHandler<String> errorResponseHandler)
    {
        if (model != null)
        {
            String url = "/chance/update-chance";

            CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context,
                    successResponseHandler, errorResponseHandler);

            // Update sends toEditMap instead of toAddMap; otherwise it follows the same path as
            // addChance.
            BaseInterfaceManager.post(context, url, model.toEditMap(), responseHandler,
                    errorResponseHandler);
        }
    }

    /**
     * /chance/get-chance-list 获取商机列表
     */
    public static void getChanceList(Context context, long companyId, long userId, int state, String orderBy,
            String order, int start, int length,
            ISuccessResponseHandler<Object> successResponseHandler, IErrorResponseHandler<String> errorResponseHandler)
    {
        String url = "/chance/get-chance-list";

        Map<String, Object> params = new HashMap<String, Object>();
        // companyId and userId are set explicitly, so post keeps these values instead of the
        // cached user's.
        params.put("companyId", companyId);
        params.put("userId", userId);
        params.put("state", state);
        // orderBy and order go to the server unchanged; orderBy is also used below to choose the
        // cache key.
        params.put("orderBy", orderBy);
        params.put("order", order);
        // start and length page the list; start is also passed to the handler along with the cache
        // key.
        params.put("start", start);
        params.put("length", length);

        // orderBy "stage" with state 0 gives "chanceListOrderByStage" and with state 1 the History
        // variant; "create_time" maps the same way. Any other pair, e.g. "stage" with state 2 or a
        // null orderBy, leaves the key null.
        String cacheKey = null;
        if ("stage".equals(orderBy))
        {
            if (state == 0)
            {
                cacheKey = "chanceListOrderByStage";
            }
            else if (state == 1)
            {
                cacheKey = "chanceListHistoryOrderByStage";
            }
        }
        else if ("create_time".equals(orderBy))
        {
            if (state == 0)
            {
                cacheKey = "chanceListOrderByCreateTime";
            }
            else if (state == 1)
            {
                cacheKey = "chanceListHistoryOrderByCreateTime";
            }
        }
        // The fallback makes every unmatched combination share the cache of state 0 sorted by
        // create time.
        if (TextUtils.isEmpty(cacheKey))
        {
            cacheKey = "chanceListOrderByCreateTime";
        }

        ChanceListResponseHandler responseHandler = new ChanceListResponseHandler(context, cacheKey, start,
                successResponseHandler, errorResponseHandler);

        BaseInterfaceManager.post(context, url, params, responseHandler, errorResponseHandler);
    }

    /**
     * /chance/get-chance-main-info 获取商机主信息
     */
    public static void getChanceMainInfo(Context context, long chanceId,
            ISuccessResponseHandler<Object> successResponseHandler, IErrorResponseHandler<String> errorResponseHandler)
    {
        String url = "/chance/get-chance-main-info";

        Map<String, Object> params = new HashMap<String, Object>();
        // The chance id is sent under "tid"; post still adds the cached userId and companyId
        // beside it.
        params.put("tid", chanceId);

        CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context,
                successResponseHandler, errorResponseHandler);

        BaseInterfaceManager.post(context, url, params, responseHandler, errorResponseHandler);
    }

    /**
     * /chance/get-chance-info 获取商机信息
     */
    public static void getChanceDetail(Context context, long chanceId,
            ISuccessResponseHandler<Object> successResponseHandler, IErrorResponseHandler<String> errorResponseHandler)
    {
        String url = "/chance/get-chance-info";

        Map<String, Object> params = new HashMap<String, Object>();
        // Same parameters and handler as getChanceMainInfo; only the path differs.
        params.put("tid", chanceId);

        CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context,
                successResponseHandler, errorResponseHandler);

        BaseInterfaceManager.post(context, url, params, responseHandler, errorResponseHandler);
    }

    /**
     * chance/add-chance-record 添加商机跟进记录
     */
    public static void addChanceRecord(Context context, long userId, long chanceId, String content, long customerId,
            String stage, String rate,
            ISuccessResponseHandler<Object> successResponseHandler, IErrorResponseHandler<String> errorResponseHandler)
    {
        String url = "/chance/add-chance-record";

        Map<String, Object> params = new HashMap<String, Object>();
        // userId is explicit, but companyId is not set, so it comes from the cached user when
        // there is one.
        params.put("userId", userId);
        params.put("chanceId", chanceId);
        params.put("content", content);
        params.put("customerId", customerId);
        // stage and rate are sent as strings, with no parsing or range check here.
        params.put("stage", stage);
        params.put("rate", rate);

        CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context,
                successResponseHandler, errorResponseHandler);

        BaseInterfaceManager.post(context, url, params, responseHandler, errorResponseHandler);
    }

    /**
     * 获取某个商机的跟进记录信息
     */
    public static void getChanceRecordList(Context context, String recordIdSet,
            ISuccessResponseHandler<Object> successResponseHandler, IErrorResponseHandler<String> errorResponseHandler)
    {
        String url = "/chance/get-chance-record-list";

        Map<String, Object> params = new HashMap<String, Object>();
        // recordIdSet is sent as one string; the caller builds its format.
        params.put("recordIdSet", recordIdSet);

        CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context,
                successResponseHandler, errorResponseHandler);

        BaseInterfaceManager.post(context, url, params, responseHandler, errorResponseHandler);
    }

    /**
     * /chance/get-chance-product-list 获取商机中的产品列表
     */
    public static void getChanceProductList(Context context, String productIdSet,
            ISuccessResponseHandler<Object> successResponseHandler, IErrorResponseHandler<String> errorResponseHandler)
    {
        String url = "/chance/get-chance-product-list";

        Map<String, Object> params = new HashMap<String, Object>();
        // productIdSet is likewise a caller-built string, sent as is.
        params.put("productIdSet", productIdSet);

        CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context,
                successResponseHandler, errorResponseHandler);

        BaseInterfaceManager.post(context, url, params, responseHandler, errorResponseHandler);
    }
}
