/*
 * Chooses the SQLite file name for CacheDaoHelper. When a cached user has a positive id, the name
 * is that id plus ".db", so user 42 gives 42.db; otherwise it is the default passed in. The
 * version and the source database name come from CacheDaoHelper's constants.
 */
package com.daldelor.mobilecrm.dao;

import android.content.Context;

import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.raf.dao.IDbNameGetter;
import com.daldelor.raf.util.LogUtil;

public class CrmDbNameGetter implements IDbNameGetter {

	@Override
	public String getDbName(Context context, String defaultdb) {
		String databaseName = defaultdb;
		
		User userAccount = User.getUserFromCache(context);
		
		if(userAccount != null && userAccount.getId() > 0){
			databaseName = Long.toString(userAccount.getId()) + ".db";
		}
		LogUtil.d("DATABASE", "DBName", databaseName);
		return databaseName;
	}

	@Override
	public int getDbVersion(Context context, int defaultVersion) {
		return CacheDaoHelper.DATABASE_VERSION;
	}

	@Override
	public String getSourceDbName(Context context, String defaultdb) {
		return CacheDaoHelper.DEFAULT_DATABASE_NAME;
	}

}
