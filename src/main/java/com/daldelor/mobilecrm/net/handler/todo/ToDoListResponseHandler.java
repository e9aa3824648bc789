/*
 * Caches the first page of a to-do or task-send list response in the local cache database, keyed
 * by a string the caller supplies. processResult receives the parsed response and stores the list
 * as its raw JSON string, so later pages are never saved.
 */
package com.daldelor.mobilecrm.net.handler.todo;

import android.content.Context;

import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

public class ToDoListResponseHandler extends BaseCrmResponseHandler {
    /**
     * Offset of the requested page; only 0 leads to caching.
     */
    private int startIndex;
    /**
     * Cache key the list is saved under; the context-only constructor leaves it null.
     */
    private String key;

    public ToDoListResponseHandler(Context context) {
        super(context);
    }

    public ToDoListResponseHandler(Context context, String key, int startIndex, ISuccessResponseHandler<Object> successHandler,
                                   IErrorResponseHandler<String> errorHandler) {
        super(context, successHandler, errorHandler);
        this.key = key;
        this.startIndex = startIndex;
    }

    @Override
    public void processResult(JSONObject retObj) throws Exception {
        // Only the first page is cached
        if (retObj != null) {
            if (startIndex == 0) {
                CommonCache commonCache = new CommonCache();
                commonCache.setKey(key);
                if (retObj.has("todoInfoList")) {
                    commonCache.setValue(retObj.getString("todoInfoList"));
                } else if (retObj.has("taskSendInfoList")) {
                    commonCache.setValue(retObj.getString("taskSendInfoList"));
                }
                if (commonCache != null) {
                    //将数据保存到数据库中
                    cacheDaoHelper.saveCommonCache(commonCache);
                }
            }
        }
    }
}
