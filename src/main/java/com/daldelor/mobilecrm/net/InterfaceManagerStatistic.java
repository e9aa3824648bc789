package com.daldelor.mobilecrm.net;

import android.content.Context;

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
        TotalSalesStatisticsResponseHandler responseHandler = new TotalSalesStatisticsResponseHandler(context, "totalSalesSatistic", response, errorResponse);
        BaseInterfaceManager.post(context, strUrl, params, responseHandler, errorResponse);
    }
}
