/*
 * Builds and sends order-related requests to server paths under "/orders/", covering orders,
 * approvals, payments, records, record discussions, plans and image resources. Each static method
 * fills a parameter map from its arguments or from an entity's toAddMap or toEditMap, wraps the
 * caller's callbacks in a response handler and calls BaseInterfaceManager.post with the path, map
 * and handlers. getOrderList is the one method using OrderListResponseHandler, which it builds
 * with a key chosen from the sort field and status. The rest use CommonUpdateToastResponseHandler.
 * No state is kept between calls, and entity-based methods return silently when given null.
 */
package com.daldelor.mobilecrm.net;

import android.content.Context;
import android.text.TextUtils;

import com.daldelor.mobilecrm.model.order.Order;
import com.daldelor.mobilecrm.model.order.OrderApproveRecord;
import com.daldelor.mobilecrm.model.order.OrderPaymentInfo;
import com.daldelor.mobilecrm.model.order.OrderRecordDiscuss;
import com.daldelor.mobilecrm.net.handler.CommonUpdateToastResponseHandler;
import com.daldelor.mobilecrm.net.handler.order.OrderListResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.HashMap;
import java.util.Map;

/** 
 * 订单相关接口管理类
 */
public class InterfaceManagerOrder {

    /**
     * 添加订单
     *
     * @param context
     *            上下文环境
     * @param order
     *            订单
     * @param successResponseHandler
     *            请求成功回调接口
     * @param errorResponseHandler
     *            请求失败回调接口
     */
    public static void addOrder(final Context context, final Order order,
                                final ISuccessResponseHandler<Object> successResponseHandler,
                                final IErrorResponseHandler<String> errorResponseHandler) {
        // A null order returns before any request, so neither callback is invoked.
        if (order == null) {
            return;
        }
        String path = "/orders/add-orders";
        // The wrapper gets both callbacks, and the error callback is also handed to post directly.
        CommonUpdateToastResponseHandler daldelorResponseHandler = new CommonUpdateToastResponseHandler(
                context, successResponseHandler, errorResponseHandler);
        // The fields sent are exactly what Order.toAddMap returns.
        BaseInterfaceManager.post(context, path, order.toAddMap(),
                daldelorResponseHandler, errorResponseHandler);
    }

    /**
     * 更改订单
     *
     * @param context
     *            上下文环境
     * @param order
     *            订单
     * @param successResponseHandler
     *            请求成功回调接口
     * @param errorResponseHandler
     *            请求失败回调接口
     */
    public static void updateOrder(final Context context,
                                   final Order order,
                                   final ISuccessResponseHandler<Object> successResponseHandler,
                                   final IErrorResponseHandler<String> errorResponseHandler) {
        // This is the same silent null return as addOrder.
        if (order == null) {
            return;
        }
        String path = "/orders/update-orders";
        CommonUpdateToastResponseHandler daldelorResponseHandler = new CommonUpdateToastResponseHandler(
                context, successResponseHandler, errorResponseHandler);
        // toEditMap supplies the update fields, which can differ from the add key set.
        BaseInterfaceManager.post(context, path, order.toEditMap(),
                daldelorResponseHandler, errorResponseHandler);
    }

    /**
     * 删除订单
     *
     * @param context
     *            上下文环境
     * @param userId
     *            用户id
     * @param orderId
     *            订单id
     * @param successResponseHandler
     *            请求成功回调接口
     * @param errorResponseHandler
     *            请求失败回调接口
     */
    public static void deleteOrder(final Context context,
                                   final long userId,
                                   final long orderId,
                                   final ISuccessResponseHandler<Object> successResponseHandler,
                                   final IErrorResponseHandler<String> errorResponseHandler) {
        String path = "/orders/delete-orders";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        // The order id is keyed "tid", as in the detail and process calls, while the approve,
        // record and list calls use "ordersId" for the same kind of id.
        params.put("tid", orderId);
        CommonUpdateToastResponseHandler daldelorResponseHandler = new CommonUpdateToastResponseHandler(
                context, successResponseHandler, errorResponseHandler);
        BaseInterfaceManager.post(context, path, params,
                daldelorResponseHandler, errorResponseHandler);
    }

    /**
     * 获取订单列表
     *
     * @param context
     *            上下文环境
     * @param companyId
     *            公司id
     * @param userId
     *            用户id
     * @param status
     *            状态，1 时按历史订单缓存
     * @param orderBy
     *            排序字段：amount-金额,create_time-创建时间
     * @param order
     *            排序方式
     * @param start
     *            开始条
     * @param length
     *            条数
     * @param successResponseHandler
     *            请求成功回调接口
     * @param errorResponseHandler
     *            请求失败回调接口
     */
    public static void getOrderList(
            final Context context,
            final long companyId,
            final long userId,
            final int status,
            final String orderBy,
            final String order,
            final int start,
            final int length,
            final ISuccessResponseHandler<Object> successResponseHandler,
            final IErrorResponseHandler<String> errorResponseHandler) {

        // Every argument, including status and the sort values, is sent to the server. The key
        // choice below only affects the handler.
        String path = "/orders/get-orders-list";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("companyId", companyId);
        params.put("userId", userId);
        params.put("status", status);
        params.put("orderBy", orderBy);
        params.put("order", order);
        params.put("start", start);
        params.put("length", length);
        // The key starts as null so the fallback below can tell when no rule matched.
        String cacheKey = null;
        // The constant is on the left so a null orderBy compares as false instead of throwing; any
        // unknown value such as "price" leaves the key null.
        if ("amount".equals(orderBy)) {
            cacheKey = "orderListOrderByAmount";
        } else if ("create_time".equals(orderBy)) {
            cacheKey = "orderListOrderByCreateTime";
        }

        // Status 1 overrides the sort-based key. For example, orderBy "amount" with status 1 gives
        // "orderListHistory", not "orderListOrderByAmount".
        if (status == 1) {
            cacheKey = "orderListHistory";
        }

        // The fallback means the handler always gets a non-empty key; an unmatched orderBy with
        // status 0 ends up as "orderListOrderByCreateTime".
        if (TextUtils.isEmpty(cacheKey)) {
            cacheKey = "orderListOrderByCreateTime";
        }

        // The chosen key and the same start offset sent in the request are passed to the list
        // handler with both callbacks.
        OrderListResponseHandler daldelorResponseHandler = new OrderListResponseHandler(
                context, cacheKey, start,
                successResponseHandler, errorResponseHandler);
        BaseInterfaceManager.post(context, path, params,
                daldelorResponseHandler, errorResponseHandler);
    }

    /**
     * 获取订单基本信息
     */
    public static void getOrderMainInfo(final Context context, final long orderId,
                                        final ISuccessResponseHandler<Object> successResponseHandler,
                                        final IErrorResponseHandler<String> errorResponseHandler) {
        String path = "/orders/get-orders-main-info";
        Map<String, Object> params = new HashMap<String, Object>();
        // Only the order id is sent. The detail call sends the same single "tid" parameter to a
        // different path.
        params.put("tid", orderId);
        CommonUpdateToastResponseHandler daldelorResponseHandler =
                new CommonUpdateToastResponseHandler(context, successResponseHandler, errorResponseHandler);
        BaseInterfaceManager.post(context, path, params,
                daldelorResponseHandler, errorResponseHandler);
    }

    /**
     * 获取订单详细信息
     */
    public static void getOrderDetail(final Context context, final long orderId,
                                      final ISuccessResponseHandler<Object> successResponseHandler,
                                      final IErrorResponseHandler<String> errorResponseHandler) {
        // The path differs from getOrderMainInfo while the parameters are identical, so the server
        // path alone decides how much detail comes back.
        String path = "/orders/get-orders-info";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tid", orderId);
        CommonUpdateToastResponseHandler daldelorResponseHandler =
                new CommonUpdateToastResponseHandler(context, successResponseHandler, errorResponseHandler);
        BaseInterfaceManager.post(context, path, params,
                daldelorResponseHandler, errorResponseHandler);
    }

    /**
     * 添加订单审批信息
     */
    public static void addOrderApprove(final Context context, final OrderApproveRecord orderApproveRecord,
                                       final ISuccessResponseHandler<Object> successResponseHandler,
                                       final IErrorResponseHandler<String> errorResponseHandler) {
        // A null approval record is dropped without a request or a callback.
        if (orderApproveRecord == null) {
            return;
        }
        String path = "/orders/add-orders-approve";
        CommonUpdateToastResponseHandler daldelorResponseHandler =
                new CommonUpdateToastResponseHandler(context, successResponseHandler, errorResponseHandler);

        // The body is built by OrderApproveRecord.toAddMap, not here.
        BaseInterfaceManager.post(context, path, orderApproveRecord.toAddMap(),
                daldelorResponseHandler, errorResponseHandler);
    }

    /**
     * 获取订单批准信息
     */
    public static void getOrderApproveList(final Context context, final long ordersId, final long paymentId,
                                           final ISuccessResponseHandler<Object> successResponseHandler,
                                           final IErrorResponseHandler<String> errorResponseHandler) {
        String path = "/orders/get-orders-approve-list";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ordersId", ordersId);
        // Both ids are always sent; the method gives no way to omit one.
        params.put("paymentId", paymentId);
        CommonUpdateToastResponseHandler daldelorResponseHandler =
                new CommonUpdateToastResponseHandler(context, successResponseHandler, errorResponseHandler);
        BaseInterfaceManager.post(context, path, params,
                daldelorResponseHandler, errorResponseHandler);
    }

    /**
     * 添加付款
     */
    public static void addOrderPayment(final Context context, final OrderPaymentInfo orderPaymentInfo,
                                       final ISuccessResponseHandler<Object> successResponseHandler,
                                       final IErrorResponseHandler<String> errorResponseHandler) {
        // A null payment is dropped silently, like the other entity-based adds.
        if (orderPaymentInfo == null) {
            return;
        }
        String path = "/orders/add-orders-payment";
        CommonUpdateToastResponseHandler daldelorResponseHandler =
                new CommonUpdateToastResponseHandler(context, successResponseHandler, errorResponseHandler);
        BaseInterfaceManager.post(context, path, orderPaymentInfo.toAddMap(),
                daldelorResponseHandler, errorResponseHandler);
    }

    /**
     * 获取订单付款列表
     */
    public static void getOrderPaymentList(final Context context, final String paymentIdSet,
                                           final ISuccessResponseHandler<Object> successResponseHandler,
                                           final IErrorResponseHandler<String> errorResponseHandler) {
        String path = "/orders/get-orders-payment-list";
        Map<String, Object> params = new HashMap<String, Object>();
        // The id set is a preformatted string passed through unchanged; this method does no
        // joining or validation.
        params.put("paymentIdSet", paymentIdSet);
        CommonUpdateToastResponseHandler daldelorResponseHandler =
                new CommonUpdateToastResponseHandler(context, successResponseHandler, errorResponseHandler);
        BaseInterfaceManager.post(context, path, params,
                daldelorResponseHandler, errorResponseHandler);
    }

    /**
     * 添加订单记录
     */
    public static void addOrderRecord(final Context context, final long userId, final long ordersId, final String content,
                                      final ISuccessResponseHandler<Object> successResponseHandler,
                                      final IErrorResponseHandler<String> errorResponseHandler) {
        String path = "/orders/add-orders-record";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("ordersId", ordersId);
        // Record content is sent as given, and a null content is put into the map as a null value.
        params.put("content", content);
        CommonUpdateToastResponseHandler daldelorResponseHandler =
                new CommonUpdateToastResponseHandler(context, successResponseHandler, errorResponseHandler);
        BaseInterfaceManager.post(context, path, params,
                daldelorResponseHandler, errorResponseHandler);
    }

    /**
     * 获取订单记录列表
     */
    public static void getOrderRecordList(final Context context, final String recordIdSet,
                                          final ISuccessResponseHandler<Object> successResponseHandler,
                                          final IErrorResponseHandler<String> errorResponseHandler) {
        // The record list uses the "newget" path and takes a preformatted id-set string.
        String path = "/orders/newget-orders-record-list";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("recordIdSet", recordIdSet);
        CommonUpdateToastResponseHandler daldelorResponseHandler =
                new CommonUpdateToastResponseHandler(context, successResponseHandler, errorResponseHandler);
        BaseInterfaceManager.post(context, path, params,
                daldelorResponseHandler, errorResponseHandler);
    }

    /**
     * 添加订单记录评论
     */
    public static void addOrderRecordDiscuss(final Context context, final OrderRecordDiscuss orderRecordDiscuss,
                                             final ISuccessResponseHandler<Object> successResponseHandler,
                                             final IErrorResponseHandler<String> errorResponseHandler) {
        // A null discussion returns before any request.
        if (orderRecordDiscuss == null) {
            return;
        }
        String path = "/orders/add-orders-record-discuss";
        CommonUpdateToastResponseHandler daldelorResponseHandler =
                new CommonUpdateToastResponseHandler(context, successResponseHandler, errorResponseHandler);
        // Discussion fields come from OrderRecordDiscuss.toAddMap.
        BaseInterfaceManager.post(context, path, orderRecordDiscuss.toAddMap(),
                daldelorResponseHandler, errorResponseHandler);
    }

    /**
     * 按记录id获取订单记录
     */
    public static void getOrderRecordByRecordId(final Context context, final long recordId,
                                                final ISuccessResponseHandler<Object> successResponseHandler,
                                                final IErrorResponseHandler<String> errorResponseHandler) {
        String path = "/orders/get-orders-record-list-by-tid";
        Map<String, Object> params = new HashMap<String, Object>();
        // A single record is fetched by its id under "tid", while the list call takes a string of
        // ids.
        params.put("tid", recordId);
        CommonUpdateToastResponseHandler daldelorResponseHandler =
                new CommonUpdateToastResponseHandler(context, successResponseHandler, errorResponseHandler);
        BaseInterfaceManager.post(context, path, params,
                daldelorResponseHandler, errorResponseHandler);
    }

    /**
     * 获取订单计划列表
     */
    public static void getOrderPlanList(final Context context, final String planIdSet,
                                        final ISuccessResponseHandler<Object> successResponseHandler,
                                        final IErrorResponseHandler<String> errorResponseHandler) {
        String path = "/orders/get-orders-plan-list";
        Map<String, Object> params = new HashMap<String, Object>();
        // The plan ids arrive as one preformatted string and are sent under "planIdSet".
        params.put("planIdSet", planIdSet);
        CommonUpdateToastResponseHandler daldelorResponseHandler =
                new CommonUpdateToastResponseHandler(context, successResponseHandler, errorResponseHandler);
        BaseInterfaceManager.post(context, path, params,
                daldelorResponseHandler, errorResponseHandler);
    }

    /**
     * 获取订单图片资源列表
     */
    public static void getOrderResourceList(final Context context, final String imageIdSet,
                                            final ISuccessResponseHandler<Object> successResponseHandler,
                                            final IErrorResponseHandler<String> errorResponseHandler) {
        String path = "/orders/get-orders-resource-list";
        Map<String, Object> params = new HashMap<String, Object>();
        // The resource call uses the key "imageIdSet", not a resource-named key, so keep it when
        // renaming parameters.
        params.put("imageIdSet", imageIdSet);
        CommonUpdateToastResponseHandler daldelorResponseHandler = new CommonUpdateToastResponseHandler(context,
                successResponseHandler, errorResponseHandler);
        BaseInterfaceManager.post(context, path, params,
                daldelorResponseHandler, errorResponseHandler);
    }

    /**
     * 处理订单状态
     */
    public static void processOrder(final Context context, final long userId, final long ordersId, final int status,
                                    final ISuccessResponseHandler<Object> successResponseHandler,
                                    final IErrorResponseHandler<String> errorResponseHandler) {
        String path = "/orders/process-orders";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("tid", ordersId);
        // The target status is an int sent unchecked, so any value passes through.
        params.put("status", status);

        CommonUpdateToastResponseHandler daldelorResponseHandler =
                new CommonUpdateToastResponseHandler(context, successResponseHandler, errorResponseHandler);
        BaseInterfaceManager.post(context, path, params,
                daldelorResponseHandler, errorResponseHandler);
    }
}
