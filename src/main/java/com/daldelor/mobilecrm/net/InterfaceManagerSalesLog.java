/*
 * Posts sales-log, user-performance and publicity-material requests. Each method fixes a relative
 * path, fills a HashMap of parameters and builds a handler that carries a string key. It then
 * calls BaseInterfaceManager.post with that handler and the caller's error callback. Only
 * getSaleslogByUserId picks its key at run time, depending on whether a filter value is given.
 */
package com.daldelor.mobilecrm.net;

import android.content.Context;
import android.text.TextUtils;

import com.daldelor.mobilecrm.net.handler.leaflet.LeafletListResponseHandler;
import com.daldelor.mobilecrm.net.handler.record.SalesLogListResponseHandler;
import com.daldelor.mobilecrm.net.handler.record.UserPerformanceResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 销售记录相关接口
 */
public class InterfaceManagerSalesLog {
    /**
     * 获取某一用户的明细销售信息列表
     * 
     * @param context 用于加载进度条的,可以为null
     * @param userId 该用户的id
     * @param start 表示获取的数据从第几条数据开始
     * @param length 表示该请求获取的数据条数
     * @param selectIdSet 表示筛选条件,为空时获取完整列表,否则获取筛选后的列表
     * @param response 响应表体
     * @param errorResponse 异常表体
     */
    public static void getSaleslogByUserId(Context context, long companyId, long userId, int start, int length,
            String selectIdSet, ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse) {
        String strUrl = "/saleslog/get-saleslog-by-userId";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("companyId", companyId);
        params.put("userId", userId);
        params.put("start", start);
        params.put("length", length);
        // selectIdSet is stored exactly as given, null or empty included, so this parameter key is
        // present in every request from this method.
        params.put("selectIdSet", selectIdSet);

        String key = "";
        // TextUtils.isEmpty treats null and "" alike, and both pick "salesLogList". Any other
        // value, even a single space, picks "salesLogSubList", so the initial "" is always
        // overwritten.
        if (TextUtils.isEmpty(selectIdSet)) {
            key = "salesLogList";
        } else {
            key = "salesLogSubList";
        }
        // Unlike the other handlers in this class, this one also receives selectIdSet, next to the
        // chosen key and the start offset.
        SalesLogListResponseHandler responseHandler = new SalesLogListResponseHandler(context, key, start, selectIdSet, response, errorResponse);
        BaseInterfaceManager.post(context, strUrl, params, responseHandler, errorResponse);
    }

    /**
     * 根据用户的userId、 companyId获取用户表现信息
     * @param context 用于加载进度条的,可以为null
     */
    public static void getUserPerformance(Context context, long showUserId, long companyId, ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse) {
        String strUrl = "/saleslog/user-performance";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("showUserId", showUserId);
        params.put("companyId", companyId);
        // The performance handler gets the fixed key "userPerformance" and no offset; the request
        // carries no start or length.
        UserPerformanceResponseHandler responseHandler = new UserPerformanceResponseHandler(context, "userPerformance", response, errorResponse);
        BaseInterfaceManager.post(context, strUrl, params, responseHandler, errorResponse);
    }

    /**
     * 获取宣传物料
     */
    public static void getLeafletList(Context context, long showUserId, int start, int length,
            ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse) {
        String strUrl = "/saleslog/get-leaflet-list-by-companyid";
        Map<String, Object> params = new HashMap<String, Object>();
        // The request sends showUserId with the paging values start and length. The handler gets
        // the key "publicityMaterialList" and the same start.
        params.put("showUserId", showUserId);
        params.put("start", start);
        params.put("length", length);
        LeafletListResponseHandler responseHandler = new LeafletListResponseHandler(context, "publicityMaterialList", start, response, errorResponse);
        BaseInterfaceManager.post(context, strUrl, params, responseHandler, errorResponse);
    }
}
