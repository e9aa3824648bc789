package com.daldelor.mobilecrm.net;

import android.content.Context;

import com.daldelor.mobilecrm.model.clue.Clue;
import com.daldelor.mobilecrm.model.clue.ClueResponse;
import com.daldelor.mobilecrm.net.handler.CommonUpdateToastResponseHandler;
import com.daldelor.mobilecrm.net.handler.clue.ClueListResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Static entry points for the clue endpoints. Each method builds a new parameter map for each call
 * and passes it to BaseInterfaceManager.post with a response handler and the caller's
 * errorHandler. No state is kept in this class between calls.
 */
public class InterfaceManagerClue
{

	/**
	 * 查看共有线索列表
	 * 
	 * @param context
	 * @param companyId 公司id
	 * @param orderBy 排序分类(picture:编号 name:客户名称 tel:电话号码 time:建立时间)
	 * @param order 升序降序(ASC/DESC)
	 * @param start 查询开始位置(0开始)
	 * @param length 查询记录数
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void getCommonClueList(Context context, long companyId, String orderBy, String order, int start,
			int length, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		// The six list methods share one shape: the same five paging and sorting values. They
		// differ only in endpoint path, in the id key (companyId for common lists, userId for
		// share and obtain lists) and in the tag string given to ClueListResponseHandler.
		String url = "/clue/get-common-clue-list";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// companyId is boxed to Long, and start and length to Integer. Whatever serializes the map
		// sees these boxed types, not strings.
		paramMap.put("companyId", companyId);
		// orderBy and order are not checked here. The doc allows picture, name, tel or time for
		// orderBy and ASC or DESC for order. A null is stored as is, since HashMap accepts null
		// values.
		paramMap.put("orderBy", orderBy);
		paramMap.put("order", order);
		// start is 0-based. Example: with length 20, the first page is start 0 and the second is
		// start 20.
		paramMap.put("start", start);
		paramMap.put("length", length);
		// The handler gets the same start that went into the request, plus the tag
		// "clueListCommon". No two list methods here share a tag, so a new list method needs its
		// own tag as well as its own path.
		ClueListResponseHandler responseHandler = new ClueListResponseHandler(context, "clueListCommon", start, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	/**
	 * 查看共有历史列表
	 * 
	 * @param context
	 * @param companyId 公司id
	 * @param orderBy 排序分类(picture:编号 name:客户名称 tel:电话号码 time:建立时间)
	 * @param order 升序降序(ASC/DESC)
	 * @param start 查询开始位置(0开始)
	 * @param length 查询记录数
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void getCommonClueHistoryList(Context context, long companyId, String orderBy, String order,
			int start, int length, ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler)
	{
		// Same parameters as getCommonClueList, with a different path and the tag
		// "clueListCommonHistory".
		String url = "/clue/get-common-history-list";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("companyId", companyId);
		paramMap.put("orderBy", orderBy);
		paramMap.put("order", order);
		paramMap.put("start", start);
		paramMap.put("length", length);
		ClueListResponseHandler responseHandler = new ClueListResponseHandler(context, "clueListCommonHistory", start, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	/**
	 * 查看共享线索列表
	 * 
	 * @param context
	 * @param userId 用户id
	 * @param orderBy 排序分类(picture:编号 name:客户名称 tel:电话号码 time:建立时间)
	 * @param order 升序降序(ASC/DESC)
	 * @param start 查询开始位置(0开始)
	 * @param length 查询记录数
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void getShareClueList(Context context, long userId, String orderBy, String order, int start,
			int length, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		// Share lists are keyed by userId instead of companyId; everything else matches the common
		// lists.
		String url = "/clue/get-share-clue-list";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userId", userId);
		paramMap.put("orderBy", orderBy);
		paramMap.put("order", order);
		paramMap.put("start", start);
		paramMap.put("length", length);
		ClueListResponseHandler responseHandler = new ClueListResponseHandler(context, "clueListShare", start, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	/**
	 * 查看共享历史列表
	 * 
	 * @param context
	 * @param userId 用户id
	 * @param orderBy picture:编号 name:客户名称 tel:电话号码 time:建立时间
	 * @param order 升序降序(ASC/DESC)
	 * @param start 查询开始位置(0开始)
	 * @param length 查询记录数
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void getShareClueHistoryList(Context context, long userId, String orderBy, String order, int start, int length,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/clue/get-share-history-list";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userId", userId);
		paramMap.put("orderBy", orderBy);
		paramMap.put("order", order);
		paramMap.put("start", start);
		paramMap.put("length", length);
		ClueListResponseHandler responseHandler = new ClueListResponseHandler(context, "clueListShareHistory", start, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	/**
	 * 查看已获得线索列表
	 * 
	 * @param context
	 * @param userId 用户id
	 * @param orderBy 排序分类(picture:编号 name:客户名称 tel:电话号码 time:建立时间)
	 * @param order 升序降序(ASC/DESC)
	 * @param start 查询开始位置(0开始)
	 * @param length 查询记录数
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void getObtainClueList(Context context, long userId, String orderBy, String order, int start,
			int length, ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/clue/get-obtain-clue-list";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userId", userId);
		paramMap.put("orderBy", orderBy);
		paramMap.put("order", order);
		paramMap.put("start", start);
		paramMap.put("length", length);
		ClueListResponseHandler responseHandler = new ClueListResponseHandler(context, "clueListObtain", start, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	/**
	 * 查看已获得历史列表
	 * 
	 * @param context
	 * @param userId 用户id
	 * @param orderBy picture:编号 name:客户名称 tel:电话号码 time:建立时间
	 * @param order 升序降序(ASC/DESC)
	 * @param start 查询开始位置(0开始)
	 * @param length 查询记录数
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void getObtainClueHistoryList(Context context, long userId, String orderBy, String order, int start, int length,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/clue/get-obtain-history-list";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userId", userId);
		paramMap.put("orderBy", orderBy);
		paramMap.put("order", order);
		paramMap.put("start", start);
		paramMap.put("length", length);
		ClueListResponseHandler responseHandler = new ClueListResponseHandler(context, "clueListObtainHistory", start, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	/**
	 * 添加线索信息
	 * 
	 * @param context
	 * @param clue
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void addClueInfo(Context context, Clue clue, ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler)
	{
		// A null clue returns before any request is made, and neither successHandler nor
		// errorHandler is called. A caller waiting on either callback gets no answer.
		if (clue == null)
			return;
		String url = "/clue/add-clue-info";
		// Write and single-record calls use CommonUpdateToastResponseHandler, which gets no start
		// or tag.
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		// The request body is whatever clue.toAddMap() returns; no parameter map is built here.
		BaseInterfaceManager.post(context, url, clue.toAddMap(), responseHandler, errorHandler);
	}

	/**
	 * 根据线索编号删除线索信息
	 * 
	 * @param context
	 * @param userId 用户id
	 * @param clueId 线索编号
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void deleteClueInfo(Context context, long userId, long clueId,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		// delete, take, upgrade, close and back all send userId and clueId and differ only in
		// path. Both ids are long, so swapped arguments compile and go out under the wrong keys.
		String url = "/clue/delete-clue";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userId", userId);
		paramMap.put("clueId", clueId);
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	/**
	 * 根据线索编号查看线索信息
	 * 
	 * @param context
	 * @param clueId 线索编号
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void getClueInfo(Context context, long clueId, ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler)
	{
		String url = "/clue/get-clue-info";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// The clue id goes out under the key "tid", not "clueId" as in the other clue calls.
		// Renaming the key changes the request this endpoint receives.
		paramMap.put("tid", clueId);
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	/**
	 * 领取线索
	 * 
	 * @param context
	 * @param userId
	 * @param clueId
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void takeClue(Context context, long userId, long clueId,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/clue/take-clue";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userId", userId);
		paramMap.put("clueId", clueId);
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	/**
	 * 升级线索
	 * 
	 * @param context
	 * @param userId
	 * @param clueId
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void upgradeClue(Context context, long userId, long clueId,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/clue/upgrade-clue";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userId", userId);
		paramMap.put("clueId", clueId);
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	/**
	 * 关闭线索
	 * 
	 * @param context
	 * @param userId
	 * @param clueId
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void closeClue(Context context, long userId, long clueId,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/clue/close-clue";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userId", userId);
		paramMap.put("clueId", clueId);
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	/**
	 * 退回线索
	 * 
	 * @param context
	 * @param userId
	 * @param clueId
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void backClue(Context context, long userId, long clueId,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/clue/back-clue";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("userId", userId);
		paramMap.put("clueId", clueId);
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	/**
	 * 查看线索时间轴的记录
	 * 
	 * @param context
	 * @param clueId
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void getClueRecordList(Context context, long clueId,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/clue/get-clue-record-list";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Only clueId is sent; this call has no paging or sort values.
		paramMap.put("clueId", clueId);
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

	/**
	 * 响应线索
	 * 
	 * @param context
	 * @param clueResponse
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void addClueResponseInfo(Context context, ClueResponse clueResponse,
			ISuccessResponseHandler<Object> successHandler,
			IErrorResponseHandler<String> errorHandler)
	{
		// A null clueResponse returns with no request and no callback, as in addClueInfo.
		if (clueResponse == null)
			return;
		String url = "/clue/add-clue-response";
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		// The body comes entirely from clueResponse.toAddMap().
		BaseInterfaceManager.post(context, url, clueResponse.toAddMap(), responseHandler, errorHandler);
	}

	/**
	 * 查看线索响应
	 * 
	 * @param context
	 * @param clueId
	 * @param successHandler
	 * @param errorHandler
	 */
	public static void getClueResponseList(Context context, long clueId,
			ISuccessResponseHandler<Object> successHandler, IErrorResponseHandler<String> errorHandler)
	{
		String url = "/clue/get-clue-response";
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("clueId", clueId);
		CommonUpdateToastResponseHandler responseHandler = new CommonUpdateToastResponseHandler(context, successHandler, errorHandler);
		BaseInterfaceManager.post(context, url, paramMap, responseHandler, errorHandler);
	}

}
