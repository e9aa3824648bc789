/*
 * Converts the userList array of a response into User models and saves them in one call to the
 * cache DAO helper. Null responses or responses without userList do nothing.
 */
package com.daldelor.mobilecrm.net.handler.user;

import android.content.Context;

import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.handler.BaseCrmResponseHandler;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserListResponseHandler extends BaseCrmResponseHandler {

	public UserListResponseHandler(Context context) {
		super(context);
	}

	public UserListResponseHandler(Context context, ISuccessResponseHandler<Object> successHandler,
                                   IErrorResponseHandler<String> errorHandler) {
		super(context, successHandler, errorHandler);
	}

	@Override
	public void processResult(JSONObject retObj) throws Exception {
		if (retObj != null && retObj.has("userList")) {
			JSONArray users = retObj.getJSONArray("userList");
			// Users are collected first and saved in one batch, so a failure on any element throws
			// before anything is saved.
			List<User> accountList = new ArrayList<User>();
			for (int i = 0; i < users.length(); i++) {
                User userAccount = new User();
				JSONObject jsonObject = users.getJSONObject(i);
                userAccount.fromJsonObject(mContext, jsonObject);
				accountList.add(userAccount);
			}
            // An empty array skips the save entirely.
            if (accountList != null && accountList.size() > 0) {
                cacheDaoHelper.saveUserAccountList(accountList);
            }
		}
	}

}
