/*
 * Applies a login response to a user, passes it to User.saveUserToCache and then to
 * PushUtil.registerPush, in that order. The extra false passed to the base constructors is a
 * base-class option.
 */
package com.daldelor.mobilecrm.net.handler.user;

import android.content.Context;

import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.mobilecrm.ui.push.PushUtil;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import org.json.JSONObject;

public class LoginResponseHandler extends BaseCrmResponseHandler {

	/**
	 * Id of an existing cached user to update; 0, the default from the context-only constructor,
	 * or any negative value means a new User is built.
	 */
	private long userId;

	public LoginResponseHandler(Context context) {
		super(context,false);
	}

    public LoginResponseHandler(Context context, long userId, ISuccessResponseHandler<Object> successHandler,
                                IErrorResponseHandler<String> errorHandler) {
        super(context, false, successHandler, errorHandler);
        this.userId = userId;
    }

    @Override
    public void processResult(JSONObject retObj) throws Exception {
        if (retObj != null) {
            User userAccount;
            if (userId > 0) {
                userAccount = cacheDaoHelper.getUserAccountById(userId);
            } else {
                userAccount = new User();
            }
            userAccount.fromJsonObject(mContext, retObj);
            User.saveUserToCache(mContext, userAccount);
            // Push registration runs after the save and uses the same updated object.
            PushUtil.registerPush(mContext, userAccount);
        }
    }

}
