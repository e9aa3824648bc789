/*
 * Requests sales statistics: one overall call for a user, one by statistic type and period, and
 * one for subordinates by type and period. Every method posts userId and companyId, and the two
 * typed calls also send type and timeType, all through BaseInterfaceManager.post. The three
 * methods differ mainly in the handler key. It is a fixed string, the raw type, or type with
 * "sub_" in front.
 */
package com.daldelor.mobilecrm.net;

import android.content.Context;

import com.daldelor.mobilecrm.net.handler.statistic.StatisticsResponseHandler;
import com.daldelor.mobilecrm.net.handler.statistic.SubStatisticsResponseHandler;
import com.daldelor.mobilecrm.net.handler.statistic.TotalSalesStatisticsResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计的接口管理器
 */
public class InterfaceManagerStatistic {
    /**
     * 获取某一用户的销售统计
     * 
     * @param context 用于加载进度条的,可以为null
     * @param userId 该用户的id
     * @param companyId 公司的id
     * @param response 响应表体
     * @param errorResponse 异常表体
     */
    public static void getUserSalesStatistics(Context context, long userId, long companyId,
            ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse) {
        String strUrl = "/aim/get-user-sales-statistics";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("companyId", companyId);
        // The handler key is spelled "totalSalesSatistic" exactly, and any code matching on this
        // key has to use that same spelling.
        TotalSalesStatisticsResponseHandler responseHandler = new TotalSalesStatisticsResponseHandler(context, "totalSalesSatistic", response, errorResponse);
        BaseInterfaceManager.post(context, strUrl, params, responseHandler, errorResponse);
    }

    /**
     * 获取统计(type 为统计类型,即缓存键 total_sales/total_customers/total_opportunities/total_leads)
     *
     * @param timeType 年-月,或 "0" 为累计(不缓存)
     */
    public static void getStatistics(Context context, long userId, long companyId, String type, String timeType,
            ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse) {
        String strUrl = "/aim/get-statistics";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("companyId", companyId);
        params.put("type", type);
        params.put("timeType", timeType);
        // type is used twice, as a request parameter and as the handler key, and timeType also
        // goes to the handler. A null type is still put in the map and passed on as the key.
        StatisticsResponseHandler responseHandler = new StatisticsResponseHandler(context, type, timeType, response, errorResponse);
        BaseInterfaceManager.post(context, strUrl, params, responseHandler, errorResponse);
    }

    /**
     * 获取下属的统计(缓存键 "sub_" + type)
     */
    public static void getSubStatistics(Context context, long userId, long companyId, String type, String timeType,
            ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse) {
        String strUrl = "/aim/get-sub-statistics";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("companyId", companyId);
        params.put("type", type);
        params.put("timeType", timeType);
        // Only the handler key gets the prefix. For type "total_sales", the request still sends
        // "total_sales" while the handler receives "sub_total_sales". A null type turns into the
        // key "sub_null" through string concatenation.
        SubStatisticsResponseHandler responseHandler = new SubStatisticsResponseHandler(context, "sub_" + type, timeType, response, errorResponse);
        BaseInterfaceManager.post(context, strUrl, params, responseHandler, errorResponse);
    }
}
