/*
 * Adds cache storage on top of DaoHelper with two tables: CommonCache rows looked up by a string
 * id, and CommonDetailCache rows found by a key and pk pair. Both OrmLite DAOs are fetched once in
 * the constructor. If that fails, the error is only logged, the fields stay null, and the save
 * methods do nothing.
 */
package com.daldelor.raf.dao;

import android.content.Context;

import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.model.CommonDetailCache;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RAF提供的通用的数据缓存Dao
 */
public abstract class BaseCommonCacheDaoHelper extends DaoHelper {
    
    /**
     * DAO for CommonCache with a String id; it stays null if the constructor's lookup failed.
     */
    private Dao<CommonCache, String> commonCacheDao = null;
	private Dao<CommonDetailCache, String> commonDetailCacheDao = null;
    
    protected BaseCommonCacheDaoHelper(Context context, String dbName, int dbVersion) {
        super(context, dbName, dbVersion);
        try {
            // A subclass constructor runs after this, so both DAOs exist before any subclass code
            // uses them.
            commonCacheDao = getDao(CommonCache.class);
            commonDetailCacheDao = getDao(CommonDetailCache.class);
        } catch (SQLException e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        }
        
    }

    /**
     * 保存公共缓存
     * @param commonCache
     * @throws SQLException 
     */
    public void saveCommonCache(CommonCache commonCache) throws SQLException {
        if(commonCacheDao != null){
        	// createOrUpdate inserts the row, or replaces the existing row with the same id.
        	commonCacheDao.createOrUpdate(commonCache);
        }
    }
    
    /**
     * 获取公共缓存
     * @param key
     * @return
     * @throws SQLException 
     */
    public CommonCache getCommonCacheByKey(String key) throws SQLException {
    	// OrmLite returns null when no row has this id.
    	return commonCacheDao.queryForId(key);
    }
    
    /**
     * 清空数据表中的数据
     * @throws SQLException
     */
    public void clearCommonCache() throws SQLException {
        // Removes every row but keeps the table.
        TableUtils.clearTable(connectionSource, CommonCache.class);
    }
    
    /**
     * 删除该缓存
     * @param key
     * @throws SQLException 
     */
    public void deleteCommonCacheByKey(String key) throws SQLException {
    	commonCacheDao.deleteById(key);
    }
    
    /**
     * 保存公共一对多缓存
     * @param commonDetailCache
     * @throws SQLException
     */
    public void saveCommonDetailCache(CommonDetailCache commonDetailCache) throws SQLException {
        if(commonDetailCacheDao != null){
        	commonDetailCacheDao.createOrUpdate(commonDetailCache);
        }
    }
    
    /**
     * 根据父id和主键id获取缓存
     * @param key
     * @param pk
     * @return
     * @throws SQLException 
     */
    public CommonDetailCache getCommonDetailCacheByKeyPk(String key, String pk) throws SQLException {
    	// The strings "key" and "pk" are used as column names; queryForFieldValues returns only
    	// rows that match both values.
    	Map<String, Object> params = new HashMap<String, Object>();
    	params.put("key", key);
    	params.put("pk", pk);
    	
    	List<CommonDetailCache> list = commonDetailCacheDao.queryForFieldValues(params);
    	
    	CommonDetailCache model = null;
    	// If several rows match, the first is returned; if none match, the result is null.
    	if(list != null && !list.isEmpty()){
    		model = list.get(0);
    	}
    	
    	return model;
    }
    
    /**
     * 清空数据表中的数据
     * @throws SQLException
     */
    public void clearCommonDetailCache() throws SQLException {
        TableUtils.clearTable(connectionSource, CommonDetailCache.class);
    }
    
    /**
     * 根据key和pk删除缓存
     * @param key
     * @param pk
     * @throws SQLException 
     */
    public void deleteCommonDetailCacheByKeyPk(String key, String pk) throws SQLException {
    	// Looks up the row first, so a key and pk with no match deletes nothing.
    	CommonDetailCache model = getCommonDetailCacheByKeyPk(key, pk);
    	if(model != null){
    		commonDetailCacheDao.delete(model);
    	}
    }
}
