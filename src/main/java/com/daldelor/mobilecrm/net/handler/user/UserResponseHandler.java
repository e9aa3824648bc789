/*
 * Merges a user detail response into the cached user with the stored id and saves that user back
 * through the cache DAO helper.
 */
package com.daldelor.mobilecrm.net.handler.user;

import android.content.Context;

import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

public class UserResponseHandler extends BaseCrmResponseHandler {

    /**
     * Id of the cached user to update; the context-only constructor leaves it 0.
     */
    private long userId;

    public UserResponseHandler(Context context) {
        super(context);
    }

    public UserResponseHandler(Context context, long userId, ISuccessResponseHandler<Object> successHandler,
                               IErrorResponseHandler<String> errorHandler) {
        super(context, successHandler, errorHandler);
        this.userId = userId;
    }

    @Override
    public void processResult(JSONObject retObj) throws Exception {
        if (retObj != null) {
            User userAccount = cacheDaoHelper.getUserAccountById(userId);
            // If no cached user has this id, the response is dropped; unlike LoginResponseHandler,
            // no new User is created.
            if (userAccount != null) {
                userAccount.fromJsonObject(mContext, retObj);
                cacheDaoHelper.saveUserAccount(userAccount);
            }
        }
    }
}
