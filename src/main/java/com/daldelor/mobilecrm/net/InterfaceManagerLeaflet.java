/*
 * Builds and sends requests for leaflets, their comments, shares, reviews and counts to server
 * paths under "/leaflet/". Each static method puts its arguments into a parameter map, either one
 * built inline with a HashMap or one taken from an entity's own map conversion. It pairs that map
 * with a response handler and passes the path, map and handlers to BaseInterfaceManager.post. The
 * class holds no state, so its methods are independent and can be called in any order. Fifteen of
 * the eighteen methods wrap both callbacks in a CommonUpdateToastResponseHandler; the list, count
 * and person-card calls use dedicated handlers built with a fixed string key.
 */
package com.daldelor.mobilecrm.net;

import android.content.Context;

import com.daldelor.mobilecrm.model.leaflet.Leaflet;
import com.daldelor.mobilecrm.model.leaflet.LeafletComment;
import com.daldelor.mobilecrm.net.handler.CommonUpdateToastResponseHandler;
import com.daldelor.mobilecrm.net.handler.leaflet.LeafletListResponseHandler;
import com.daldelor.mobilecrm.net.handler.leaflet.PersonCardInfoLeafletResponseHandler;
import com.daldelor.mobilecrm.net.handler.leaflet.UserLeafletListResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 咨询单相关接口管理类
 */
public class InterfaceManagerLeaflet {

	/**
	 * 发起咨询
	 * 
	 * @param context
	 *            上下文环境
	 * @param leaflet
	 *            咨询单实体类
	 * @param successResponseHandler
	 *            请求成功回调接口
	 * @param errorResponseHandler
	 *            请求失败回调接口
	 */
	public static void addLeaflet(final Context context, final Leaflet leaflet,
			final ISuccessResponseHandler<Object> successResponseHandler,
			final IErrorResponseHandler<String> errorResponseHandler) {
		// A null leaflet returns before any request is made, so neither callback fires; callers
		// must not wait on a callback in that case.
		if (leaflet == null) {
			return;
		}
		String path = "/leaflet/add-leaflet";
		// The wrapper receives both caller callbacks and is what post gets as its response
		// handler; errorResponseHandler is also passed to post directly, so it is reachable from
		// both.
		CommonUpdateToastResponseHandler daldelorResponseHandler = new CommonUpdateToastResponseHandler(
				context, successResponseHandler, errorResponseHandler);
		// The keys sent are whatever Leaflet.toAddMap produces and are not built here. The edit
		// path uses toEditMap and the online paths use their own conversions.
		BaseInterfaceManager.post(context, path, leaflet.toAddMap(),
				daldelorResponseHandler, errorResponseHandler);
	}

	/**
	 * 修改咨询
	 * 
	 * @param context
	 *            上下文环境
	 * @param leaflet
	 *            咨询单实体类
	 * @param successResponseHandler
	 *            请求成功回调接口
	 * @param errorResponseHandler
	 *            请求失败回调接口
	 */
	public static void updateLeaflet(final Context context,
			final Leaflet leaflet,
			final ISuccessResponseHandler<Object> successResponseHandler,
			final IErrorResponseHandler<String> errorResponseHandler) {
		// This is the same silent null short-circuit as in addLeaflet, with no request and no
		// callback.
		if (leaflet == null) {
			return;
		}
		String path = "/leaflet/update-leaflet";
		CommonUpdateToastResponseHandler daldelorResponseHandler = new CommonUpdateToastResponseHandler(
				context, successResponseHandler, errorResponseHandler);
		// Fields come from toEditMap rather than toAddMap, so adding and editing can send
		// different key sets for the same leaflet.
		BaseInterfaceManager.post(context, path, leaflet.toEditMap(),
				daldelorResponseHandler, errorResponseHandler);
	}

	/**
	 * 顶/踩咨询
	 * 
	 * @param context
	 *            上下文环境
	 * @param companyId
	 *            公司id
	 * @param leafletId
	 *            咨询单id
	 * @param operation
	 *            操作类型
	 * @param successResponseHandler
	 *            请求成功回调接口
	 * @param errorResponseHandler
	 *            请求失败回调接口
	 */
	public static void upDownLeaflet(final Context context, final long companyId,
			final long leafletId, final int operation,
			final ISuccessResponseHandler<Object> successResponseHandler,
			final IErrorResponseHandler<String> errorResponseHandler) {
		String path = "/leaflet/up-down-leaflet";
		// Unlike add and update, the parameters are built here from primitive arguments, so
		// nothing here can be null.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("companyId", companyId);
		// The leaflet id goes under "tid". The approve and list-detail endpoints name it
		// "leafletId" instead, so copy keys per endpoint rather than unifying them.
		params.put("tid", leafletId);
		// The operation code is sent unchecked; any int passes through, and the allowed values are
		// left to the receiver.
		params.put("operation", operation);
		CommonUpdateToastResponseHandler daldelorResponseHandler = new CommonUpdateToastResponseHandler(
				context, successResponseHandler, errorResponseHandler);
		BaseInterfaceManager.post(context, path, params,
				daldelorResponseHandler, errorResponseHandler);
	}

	/**
	 * 提交至审核(添加审核)
	 * 
	 * @param context
	 *            上下文环境
	 * @param userId
	 *            用户id
	 * @param leafletId
	 *            咨询单id
	 * @param userIdSet
	 *            users_id
	 * @param successResponseHandler
	 *            请求成功回调接口
	 * @param errorResponseHandler
	 *            请求失败回调接口
	 */
	public static void submitLeafletToApprove(final Context context,
			final long userId, final long leafletId, final String userIdSet,
			final ISuccessResponseHandler<Object> successResponseHandler,
			final IErrorResponseHandler<String> errorResponseHandler) {
		String path = "/leaflet/newsubmit-leaflet";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("tid", leafletId);
		// userIdSet is sent as the single string it arrives as, with no splitting or validation.
		// The caller must preformat it, unlike shareLeaflet, which builds its id set itself.
		params.put("userIdSet", userIdSet);
		CommonUpdateToastResponseHandler daldelorResponseHandler = new CommonUpdateToastResponseHandler(
				context, successResponseHandler, errorResponseHandler);
		BaseInterfaceManager.post(context, path, params,
				daldelorResponseHandler, errorResponseHandler);
	}

	/**
	 * 审核咨询
	 * 
	 * @param context
	 *            上下文环境
	 * @param userId
	 *            用户id
	 * @param leafletId
	 *            咨询单id
	 * @param opinion
	 *            留言
	 * @param result
	 *            审核结果
	 * @param successResponseHandler
	 *            请求成功回调接口
	 * @param errorResponseHandler
	 *            请求失败回调接口
	 */
	public static void approveLeaflet(final Context context, final long userId,
			final long leafletId, final String opinion, final int result,
			final ISuccessResponseHandler<Object> successResponseHandler,
			final IErrorResponseHandler<String> errorResponseHandler) {
		String path = "/leaflet/approve-leaflet";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		// This endpoint keys the leaflet id as "leafletId", not "tid".
		params.put("leafletId", leafletId);
		params.put("opinion", opinion);
		// The review result is an int sent without a range check, and opinion may be null, in
		// which case it is put into the map as a null value.
		params.put("result", result);
		CommonUpdateToastResponseHandler daldelorResponseHandler = new CommonUpdateToastResponseHandler(
				context, successResponseHandler, errorResponseHandler);
		BaseInterfaceManager.post(context, path, params,
				daldelorResponseHandler, errorResponseHandler);
	}

	/**
	 * 删除咨询单
	 * 
	 * @param context
	 *            上下文环境
	 * @param leafletId
	 *            咨询单id
	 * @param successResponseHandler
	 *            请求成功回调接口
	 * @param errorResponseHandler
	 *            请求失败回调接口
	 */
	public static void deleteLeaflet(final Context context,
			final long leafletId,
			final ISuccessResponseHandler<Object> successResponseHandler,
			final IErrorResponseHandler<String> errorResponseHandler) {
		String path = "/leaflet/delete-leaflet";
		Map<String, Object> params = new HashMap<String, Object>();
		// Only the leaflet id is sent; no user or company id accompanies the delete.
		params.put("tid", leafletId);
		CommonUpdateToastResponseHandler daldelorResponseHandler = new CommonUpdateToastResponseHandler(
				context, successResponseHandler, errorResponseHandler);
		BaseInterfaceManager.post(context, path, params,
				daldelorResponseHandler, errorResponseHandler);
	}

	/**
	 * 获取咨询单列表
	 * 
	 * @param context
	 *            上下文环境
	 * @param createUserId
	 *            创建者ID
	 * @param companyId
	 *            公司ID
	 * @param roleCode
	 *            角色代码
	 * @param orderBy
	 *            排序字段
	 * @param order
	 *            排序方式
	 * @param start
	 *            开始行数
	 * @param length
	 *            长度
	 * @param successResponseHandler
	 *            请求成功回调接口
	 * @param errorResponseHandler
	 *            请求失败回调接口
	 */
	public static void getLeafletList(final Context context,
			final long createUserId, final long companyId,
			final String roleCode, final String orderBy, final String order,
			final int start, int length,
			final ISuccessResponseHandler<Object> successResponseHandler,
			final IErrorResponseHandler<String> errorResponseHandler) {
		String path = "/leaflet/get-leaflet-list";
		Map<String, Object> params = new HashMap<String, Object>();
		// The creator id parameter is sent under the generic key "userId".
		params.put("userId", createUserId);
		params.put("companyId", companyId);
		params.put("roleCode", roleCode);
		params.put("orderBy", orderBy);
		params.put("order", order);
		params.put("start", start);
		params.put("length", length);
		// This handler is built with the key "leafletList" and the same start offset sent in the
		// request, so start reaches both the server and the handler. Keep the two in step if
		// paging changes.
		LeafletListResponseHandler daldelorResponseHandler = new LeafletListResponseHandler(
				context, "leafletList", start,
				successResponseHandler, errorResponseHandler);
		BaseInterfaceManager.post(context, path, params,
				daldelorResponseHandler, errorResponseHandler);
	}

	/**
	 * 留言
	 * 
	 * @param context
	 *            上下文环境
	 * @param leafletComment
	 *            留言实体类
	 * @param successResponseHandler
	 *            请求成功回调接口
	 * @param errorResponseHandler
	 *            请求失败回调接口
	 */
	public static void commentLeaflet(final Context context,
			final LeafletComment leafletComment,
			final ISuccessResponseHandler<Object> successResponseHandler,
			final IErrorResponseHandler<String> errorResponseHandler) {
		// A null comment is dropped silently, as with a null leaflet.
		if (leafletComment == null) {
			return;
		}
		String path = "/leaflet/comment-leaflet";
		CommonUpdateToastResponseHandler daldelorResponseHandler = new CommonUpdateToastResponseHandler(
				context, successResponseHandler, errorResponseHandler);
		// The request body is whatever LeafletComment.toAddMap produces.
		BaseInterfaceManager.post(context, path, leafletComment.toAddMap(),
				daldelorResponseHandler, errorResponseHandler);
	}

	/**
	 * 分享咨询
	 * 
	 * @param context
	 *            上下文环境
	 * @param userId
	 *            用户ID
	 * @param leafletList
	 *            分享的咨询单列表
	 * @param channel
	 *            交互方式名
	 * @param successResponseHandler
	 *            请求成功回调接口
	 * @param errorResponseHandler
	 *            请求失败回调接口
	 */
	public static void shareLeaflet(final Context context, final long userId,
			final List<Leaflet> leafletList, final String channel,
			final ISuccessResponseHandler<Object> successResponseHandler,
			final IErrorResponseHandler<String> errorResponseHandler) {
		// A null or empty list returns before any request; for example, sharing zero leaflets
		// sends nothing and fires no callback.
		if ((leafletList == null) || (leafletList.size() <= 0)) {
			return;
		}
		// The selected tids are joined into one comma-separated string. For tids 5, 9 and 12, the
		// first pass gives "5", then "5,9", then "5,9,12"; only the first element is added without
		// a leading comma.
		String leafletIdSet = "";
		for (int i = 0; i < leafletList.size(); i++) {
			if (i == 0) {
				leafletIdSet += leafletList.get(i).getTid();
			} else {
				leafletIdSet += ("," + leafletList.get(i).getTid());
			}
		}

		String path = "/leaflet/share-leaflet";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		// The ids travel as one joined string, not as a list value.
		params.put("leafletIdSet", leafletIdSet);
		// The channel name is passed through as given.
		params.put("channel", channel);

		CommonUpdateToastResponseHandler daldelorResponseHandler = new CommonUpdateToastResponseHandler(
				context, successResponseHandler, errorResponseHandler);
		BaseInterfaceManager.post(context, path, params,
				daldelorResponseHandler, errorResponseHandler);
	}

	/**
	 * 共享咨询（点赞）
	 * 
	 * @param context
	 *            上下文环境
	 * @param shareId
	 *            共享ID
	 * @param successResponseHandler
	 *            请求成功回调接口
	 * @param errorResponseHandler
	 *            请求失败回调接口
	 */
	public static void pariseLeafletShare(final Context context,
			final long shareId,
			final ISuccessResponseHandler<Object> successResponseHandler,
			final IErrorResponseHandler<String> errorResponseHandler) {
		String path = "/leaflet/leafletshare/parise";
		Map<String, Object> params = new HashMap<String, Object>();
		// Only the share record's id is sent, not a leaflet id or a user id.
		params.put("shareId", shareId);
		CommonUpdateToastResponseHandler daldelorResponseHandler = new CommonUpdateToastResponseHandler(
				context, successResponseHandler, errorResponseHandler);
		BaseInterfaceManager.post(context, path, params,
				daldelorResponseHandler, errorResponseHandler);
	}

	/**
	 * 获取咨询单的评审列表
	 * 
	 * @param context
	 *            上下文环境
	 * @param leafletId
	 *            咨询ID
	 * @param successResponseHandler
	 *            请求成功回调接口
	 * @param errorResponseHandler
	 *            请求失败回调接口
	 */
	public static void getleafletapprovelist(final Context context,
			final long leafletId,
			final ISuccessResponseHandler<Object> successResponseHandler,
			final IErrorResponseHandler<String> errorResponseHandler) {
		String path = "/leaflet/get-leaflet-approve-list";
		Map<String, Object> params = new HashMap<String, Object>();
		// Although it fetches a list, this call uses the generic handler, with no key and no start
		// offset.
		params.put("leafletId", leafletId);
		CommonUpdateToastResponseHandler daldelorResponseHandler = new CommonUpdateToastResponseHandler(
				context, successResponseHandler, errorResponseHandler);
		BaseInterfaceManager.post(context, path, params,
				daldelorResponseHandler, errorResponseHandler);
	}

	/**
	 * 获取咨询评论列表
	 * 
	 * @param context
	 *            上下文环境
	 * @param leafletId
	 *            咨询ID
	 * @param start
	 *            开始行数
	 * @param length
	 *            长度
	 * @param successResponseHandler
	 *            请求成功回调接口
	 * @param errorResponseHandler
	 *            请求失败回调接口
	 */
	public static void getLeafletCommentList(final Context context,
			final long leafletId, final int start, final int length,
			final ISuccessResponseHandler<Object> successResponseHandler,
			final IErrorResponseHandler<String> errorResponseHandler) {
		String path = "/leaflet/get-leaflet-comment-list";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("leafletId", leafletId);
		// Paging values are sent to the server, but unlike getLeafletList the handler is not given
		// start.
		params.put("start", start);
		params.put("length", length);
		CommonUpdateToastResponseHandler daldelorResponseHandler = new CommonUpdateToastResponseHandler(
				context, successResponseHandler, errorResponseHandler);
		BaseInterfaceManager.post(context, path, params,
				daldelorResponseHandler, errorResponseHandler);
	}

	/**
	 * 获取咨询单收藏信息列表
	 * 
	 * @param context
	 *            上下文环境
	 * @param leafletId
	 *            咨询单ID
	 * @param start
	 *            开始行数
	 * @param length
	 *            长度
	 * @param successResponseHandler
	 *            请求成功回调接口
	 * @param errorResponseHandler
	 *            请求失败回调接口
	 */
	public static void getLeafletCollectInfoList(final Context context,
			final long leafletId, final int start, final int length,
			final ISuccessResponseHandler<Object> successResponseHandler,
			final IErrorResponseHandler<String> errorResponseHandler) {
		String path = "/leaflet/get-leaflet-collectinfo-list";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("leafletId", leafletId);
		// This uses the same paging pattern as the comment list: start and length go only into the
		// request parameters.
		params.put("start", start);
		params.put("length", length);
		CommonUpdateToastResponseHandler daldelorResponseHandler = new CommonUpdateToastResponseHandler(
				context, successResponseHandler, errorResponseHandler);
		BaseInterfaceManager.post(context, path, params,
				daldelorResponseHandler, errorResponseHandler);
	}

	/**
	 * 获取各类咨询单数量
	 * 
	 * @param context
	 *            上下文环境
	 * @param userId
	 *            创建者ID
	 * @param companyId
	 *            公司ID
	 * @param roleCode
	 *            角色代码
	 * @param successResponseHandler
	 *            请求成功回调接口
	 * @param errorResponseHandler
	 *            请求失败回调接口
	 */
	public static void getUserLeafletCount(final Context context,
			final long userId, final long companyId, final String roleCode,
			final ISuccessResponseHandler<Object> successResponseHandler,
			final IErrorResponseHandler<String> errorResponseHandler) {
		String path = "/leaflet/get-user-leaflet-count";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("companyId", companyId);
		params.put("roleCode", roleCode);
		// Counts use UserLeafletListResponseHandler under the key "userLeafletCount" and take no
		// start offset, since the request is not paged.
		UserLeafletListResponseHandler daldelorResponseHandler = new UserLeafletListResponseHandler(
				context, "userLeafletCount",
				successResponseHandler, errorResponseHandler);
		BaseInterfaceManager.post(context, path, params,
				daldelorResponseHandler, errorResponseHandler);
	}

	/***
	 * 获取相应的leaflet
	 * 
	 * @param context
	 *            上下文环境
	 * @param userId
	 *            用户ID
	 * @param companyId
	 *            companyId
	 * @param leafletId
	 *            leafletId
	 * @param successResponseHandler
	 *            请求成功回调接口
	 * @param errorResponseHandler
	 *            请求失败回调接口
	 */

	public static void getLeafletById(final Context context,
			final long userId, final long companyId, final long leafletId,
			final ISuccessResponseHandler<Object> successResponseHandler,
			final IErrorResponseHandler<String> errorResponseHandler) {
		String path = "/leaflet/get-leaflet-info";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("companyId", companyId);
		// The leaflet id is keyed "tid" here, and the user and company ids go alongside it.
		params.put("tid", leafletId);
		CommonUpdateToastResponseHandler daldelorResponseHandler = new CommonUpdateToastResponseHandler(
				context, successResponseHandler, errorResponseHandler);
		BaseInterfaceManager.post(context, path, params,
				daldelorResponseHandler, errorResponseHandler);
	}

	/**
	 * 获取人物名片
	 * 
	 * @param context
	 *            上下文环境
	 * @param userId
	 *            用户ID
	 * @param companyId
	 *            公司ID
	 * @param successResponseHandler
	 *            请求成功回调接口
	 * @param errorResponseHandler
	 *            请求失败回调接口
	 */
	public static void getPersonCardInfo(final Context context,
			final long userId, final long companyId,
			final ISuccessResponseHandler<Object> successResponseHandler,
			final IErrorResponseHandler<String> errorResponseHandler) {
		String path = "/leaflet/get-person-card-info";
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userId", userId);
		params.put("companyId", companyId);
		// The person-card result goes to PersonCardInfoLeafletResponseHandler with the key
		// "personCardInfoLeaflet" instead of the generic wrapper.
		PersonCardInfoLeafletResponseHandler daldelorResponseHandler = new PersonCardInfoLeafletResponseHandler(
				context, "personCardInfoLeaflet",
				successResponseHandler, errorResponseHandler);
		BaseInterfaceManager.post(context, path, params,
				daldelorResponseHandler, errorResponseHandler);
	}

	/**
	 * 发起在线提问
	 * 
	 * @param context
	 *            上下文环境
	 * @param leaflet
	 *            咨询单实体类
	 * @param successResponseHandler
	 *            请求成功回调接口
	 * @param errorResponseHandler
	 *            请求失败回调接口
	 */
	public static void addOnlineLeaflet(final Context context,
			final Leaflet leaflet,
			final ISuccessResponseHandler<Object> successResponseHandler,
			final IErrorResponseHandler<String> errorResponseHandler) {
		// This is the same silent null return as the other entity-based calls.
		if (leaflet == null) {
			return;
		}
		String path = "/leaflet/add-online-leaflet";
		CommonUpdateToastResponseHandler daldelorResponseHandler = new CommonUpdateToastResponseHandler(
				context, successResponseHandler, errorResponseHandler);
		// Online questions use toAddOnlineMap, a separate conversion from the plain add path.
		BaseInterfaceManager.post(context, path, leaflet.toAddOnlineMap(),
				daldelorResponseHandler, errorResponseHandler);
	}

	/**
	 * 更新on_line_leaflet
	 * 
	 * @param context
	 *            上下文环境
	 * @param leaflet
	 *            咨询单实体类
	 * @param successResponseHandler
	 *            请求成功回调接口
	 * @param errorResponseHandler
	 *            请求失败回调接口
	 */
	public static void updateOnlineLeaflet(final Context context,
			final Leaflet leaflet,
			final ISuccessResponseHandler<Object> successResponseHandler,
			final IErrorResponseHandler<String> errorResponseHandler) {
		// Here the path is assigned before the null check, unlike the other methods. The order has
		// no effect, because a null leaflet still returns before anything is sent.
		String path = "/leaflet/update-online-leaflet";
		if (leaflet == null) {
			return;
		}
		CommonUpdateToastResponseHandler daldelorResponseHandler = new CommonUpdateToastResponseHandler(
				context, successResponseHandler, errorResponseHandler);
		// The edit uses toEditOnlineMap, the online counterpart to toEditMap.
		BaseInterfaceManager.post(context, path, leaflet.toEditOnlineMap(),
				daldelorResponseHandler, errorResponseHandler);
	}
}
