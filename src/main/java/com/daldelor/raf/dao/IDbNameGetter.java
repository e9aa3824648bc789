package com.daldelor.raf.dao;

import android.content.Context;

/**
 * 数据库命名辅助接口
 */
public interface IDbNameGetter {

    /**
     * 获取数据库名称
     * @param ct
     * @param dbName
     * @return DBName
     */
    public String getDbName(Context ct, String dbName);
    /**
     * 获取数据库版本
     * @param ct
     * @param dbVersion
     * @return DBVersion
     */
    public int getDbVersion(Context ct, int dbVersion);
    /**
     * 获取源数据库名称
     * @param ct
     * @param dbName
     * @return 源数据库名称
     */
    public String getSourceDbName(Context ct, String dbName);
}
