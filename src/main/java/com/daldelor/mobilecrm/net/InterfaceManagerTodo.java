package com.daldelor.mobilecrm.net;

import android.content.Context;
import android.text.TextUtils;

import com.daldelor.mobilecrm.model.todo.ToDo;
import com.daldelor.mobilecrm.net.handler.CommonResponseHandler;
import com.daldelor.mobilecrm.net.handler.CommonUpdateToastResponseHandler;
import com.daldelor.mobilecrm.net.handler.todo.ToDoListResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 待办任务的接口管理器
 */
public class InterfaceManagerTodo
{
    /**
     * 新增待办任务信息
     * 
     * @param context 用于加载进度条的,可以为null
     * @param toDo 待办任务对象
     * @param response 响应表体
     * @param errorResponse 异常表体
     */
    public static void addTodoInfo(Context context, ToDo toDo,
            ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse)
    {
        if (toDo != null)
        {
            String strUrl = "/taskinfo/todoinfo/add-taskInfo";
            CommonUpdateToastResponseHandler responseHandler =
                    new CommonUpdateToastResponseHandler(context, response, errorResponse);
            BaseInterfaceManager.post(context, strUrl, toDo.toAddMap(), responseHandler, errorResponse);
        }
    }
    
    /**
     * 查询该用户待办任务列表信息
     * 
     * @param context 用于加载进度条的,可以为null
     * @param userId 该待办任务的执行人id
     * @param response 响应表体
     * @param errorResponse 异常表体
     */
    public static void queryTodoInfoByUserId(Context context, long userId, long companyId,
            ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse)
    {
        String strUrl = "/taskinfo/todoinfo/get-todoinfo-list-by-userid";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("companyId", companyId);
        ToDoListResponseHandler responseHandler =
                new ToDoListResponseHandler(context, "toDoList", 0, response, errorResponse);
        BaseInterfaceManager.post(context, strUrl, params, responseHandler, errorResponse);
    }
    
    /**
     * 根据完成时间或者创建时间排序,获取该用户的待办任务历史列表
     * 
     * @param context 用于加载进度条的,可以为null
     * @param userId 该用户的id
     * @param sort 排序字段,0:创建时间,1:完成时间;其他值按创建时间排序
     * @param start 表示获取的数据从第几条数据开始
     * @param length 表示该请求获取的数据条数
     * @param response 响应表体
     * @param errorResponse 异常表体
     */
    public static void sortTodoInfoHistory(Context context, long userId, long companyId, int sort, int start,
            int length, ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse)
    {
        String strUrl = "/taskinfo/todoinfo/get-todoinfo-his-list-by-userid";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("companyId", companyId);
        // sort goes to the server unchanged under the name "finishTimeSoft". A value such as 2 is
        // sent as 2, even though the handler key chosen below falls back to the create-time list.
        params.put("finishTimeSoft", sort);
        params.put("start", start);
        params.put("length", length);
        String key = null;
        if (sort == 0)
        {
            key = "toDoListHistoryOrderByCreateTime";
        }
        else if (sort == 1)
        {
            key = "toDoListHistoryOrderByFinishTime";
        }
        if (TextUtils.isEmpty(key))
        {
            key = "toDoListHistoryOrderByCreateTime";
        }
        // The handler gets a different key for each sort order, plus start as the page offset.
        ToDoListResponseHandler responseHandler =
                new ToDoListResponseHandler(context, key, start, response, errorResponse);
        BaseInterfaceManager.post(context, strUrl, params, responseHandler, errorResponse);
    }
    
    /**
     * 根据待办任务的id获取该待办任务的详细信息
     * 
     * @param context 用于加载进度条的,可以为null
     * @param todoId 待办任务的id
     * @param response 响应表体
     * @param errorResponse 异常表体
     */
    public static void queryTodoInfoById(Context context, long todoId,
            ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse)
    {
        String strUrl = "/taskinfo/todoinfo/get-todoinfo-detail-by-id";
        Map<String, Object> params = new HashMap<String, Object>();
        // Details are requested by id alone under "tid" and answered through
        // CommonUpdateToastResponseHandler, just like the product detail call.
        params.put("tid", todoId);
        CommonUpdateToastResponseHandler responseHandler =
                new CommonUpdateToastResponseHandler(context, response, errorResponse);
        BaseInterfaceManager.post(context, strUrl, params, responseHandler, errorResponse);
    }
    
    /**
     * 更新待办任务接受状态
     * 
     * @param context 用于加载进度条的,可以为null
     * @param toDoId 待办任务的id
     * @param response 响应表体
     * @param errorResponse 异常表体
     */
    public static void updateTodoReceiveFlag(Context context, long toDoId, ISuccessResponseHandler<Object> response,
            IErrorResponseHandler<String> errorResponse)
    {
        String strUrl = "/taskinfo/todoinfo/update-todoinfo-receive-flag";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tid", toDoId);
        // Unlike the other single-task calls here, this one uses CommonResponseHandler instead of
        // CommonUpdateToastResponseHandler.
        CommonResponseHandler responseHandler = new CommonResponseHandler(context, response, errorResponse);
        BaseInterfaceManager.post(context, strUrl, params, responseHandler, errorResponse);
    }
    
    /**
     * 更新待办任务状态信息
     * 
     * @param context 用于加载进度条的,可以为null
     * @param toDoId 待办任务的id
     * @param result 待办任务执行结果
     * @param response 响应表体
     * @param errorResponse 异常表体
     */
    public static void updateTodoStatus(Context context, long toDoId, String result,
            ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse)
    {
        String strUrl = "/taskinfo/todoinfo/update-todoinfo-statust";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tid", toDoId);
        // result is stored as given, null included, so the server receives only the id and this
        // text.
        params.put("result", result);
        CommonUpdateToastResponseHandler responseHandler =
                new CommonUpdateToastResponseHandler(context, response, errorResponse);
        BaseInterfaceManager.post(context, strUrl, params, responseHandler, errorResponse);
    }
    
    /**
     * 获得该用户发出(创建)的待办任务的基本列表信息
     * 
     * @param context 用于加载进度条的,可以为null
     * @param userId 该用户的id
     * @param start 表示获取的数据从第几条数据开始
     * @param length 表示该请求获取的数据条数
     * @param response 响应表体
     * @param errorResponse 异常表体
     */
    public static void getTaskSendInfoListByUserId(Context context, long userId, long companyId, int start,
            int length, ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse)
    {
        String strUrl = "/taskinfo/todoinfo/get-tasksendinfo-list-by-userid";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("companyId", companyId);
        params.put("start", start);
        params.put("length", length);
        ToDoListResponseHandler responseHandler =
                new ToDoListResponseHandler(context, "toDoSendList", start, response, errorResponse);
        BaseInterfaceManager.post(context, strUrl, params, responseHandler, errorResponse);
    }
    
    /**
     * 根据待办任务完成时间或者创建时间排序,获取该用户发出(创建)待办任务列表
     * 
     * @param context 用于加载进度条的,可以为null
     * @param userId 该用户的id
     * @param sort 排序字段,0:创建时间,1:完成时间;其他值按创建时间排序
     * @param start 表示获取的数据从第几条数据开始
     * @param length 表示该请求获取的数据条数
     * @param response 响应表体
     * @param errorResponse 异常表体
     */
    public static void sortTaskSendHistory(Context context, long userId, long companyId, int sort, int start,
            int length, ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse)
    {
        String strUrl = "/taskinfo/todoinfo/get-tasksend-his-by-userid";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("companyId", companyId);
        params.put("finishTimeSoft", sort);
        params.put("start", start);
        params.put("length", length);
        String key = null;
        if (sort == 0)
        {
            key = "toDoSendListHistoryOrderByCreateTime";
        }
        else if (sort == 1)
        {
            key = "toDoSendListHistoryOrderByFinishTime";
        }
        if (TextUtils.isEmpty(key))
        {
            key = "toDoSendListHistoryOrderByCreateTime";
        }
        ToDoListResponseHandler responseHandler =
                new ToDoListResponseHandler(context, key, start, response, errorResponse);
        BaseInterfaceManager.post(context, strUrl, params, responseHandler, errorResponse);
    }
    
    /**
     * 获得该用户发出(创建)待办任务的详细信息
     * 
     * @param context 用于加载进度条的,可以为null
     * @param todoId 待办任务的id
     * @param response 响应表体
     * @param errorResponse 异常表体
     */
    public static void getTaskSendInfoDetailById(Context context, long todoId,
            ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse)
    {
        String strUrl = "/taskinfo/todoinfo/get-tasksendinfo-detail-by-id";
        Map<String, Object> params = new HashMap<String, Object>();
        // Same shape as queryTodoInfoById, but sent to the tasksendinfo detail path.
        params.put("tid", todoId);
        CommonUpdateToastResponseHandler responseHandler =
                new CommonUpdateToastResponseHandler(context, response, errorResponse);
        BaseInterfaceManager.post(context, strUrl, params, responseHandler, errorResponse);
    }
    
    /**
     * 更新待办任务任务状态
     * 
     * @param context 用于加载进度条的,可以为null
     * @param toDoId 待办任务的id
     * @param response 响应表体
     * @param errorResponse 异常表体
     */
    public static void updateTaskSendInfoStatus(Context context, long toDoId,
            ISuccessResponseHandler<Object> response, IErrorResponseHandler<String> errorResponse)
    {
        String strUrl = "/taskinfo/todoinfo/update-tasksendinfo-statust";
        Map<String, Object> params = new HashMap<String, Object>();
        // Only the id is sent; unlike updateTodoStatus, no result text goes with it.
        params.put("tid", toDoId);
        CommonUpdateToastResponseHandler responseHandler =
                new CommonUpdateToastResponseHandler(context, response, errorResponse);
        BaseInterfaceManager.post(context, strUrl, params, responseHandler, errorResponse);
    }
	
}
