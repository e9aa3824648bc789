/*
 * Caches one DaoHelper per subclass type behind synchronized static methods. getDaoHelper creates
 * a helper on first request and calls open() on every successful request, so each call needs a
 * matching close(). destoryDaoHelper does one close() per cached helper and drops those whose
 * count reaches zero; destoryDaoHelperAll closes every helper regardless of count and forgets the
 * map. The map is created lazily and set back to null once empty.
 */
package com.daldelor.raf.dao;

import android.content.Context;

import com.daldelor.raf.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * DAO管理类
 */
public class DaoHelperManager {

    /**
     * Null until the first getDaoHelper call, and again after a destroy empties it.
     */
    protected static Map<Class<?>, DaoHelper> daoHelpers;

    /**
     * 关闭并销毁数据库操作
     */
    public static synchronized void destoryDaoHelper() {
        // An empty map is reset to null as well.
        if (daoHelpers == null || daoHelpers.isEmpty()) {
            daoHelpers = null;
            return;
        }
        Iterator<Map.Entry<Class<?>, DaoHelper>> iterator = daoHelpers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Class<?>, DaoHelper> entry = iterator.next();
            DaoHelper daoHelper = entry.getValue();
            if (daoHelper == null) {
                continue;
            }
            // One close per call, so a helper opened three times drops to 2 and stays cached;
            // iterator.remove lets the entry be dropped during iteration.
            daoHelper.close();
            if (daoHelper.getUsageCount() == 0) {
                iterator.remove();
            }
        }
        // A null map makes the next getDaoHelper start a fresh one.
        if (daoHelpers.isEmpty()) {
            daoHelpers.clear();
            daoHelpers = null;
        }
    }

    /**
     * 关闭所有数据库连接，对所有表进行操作都需要重新创建表操作
     */
    public static synchronized void destoryDaoHelperAll() {
        if (daoHelpers == null || daoHelpers.isEmpty()) {
            daoHelpers = null;
            return;
        }
        // closeAll ignores the usage counts.
        for (Map.Entry<Class<?>, DaoHelper> entry : daoHelpers.entrySet()) {
            DaoHelper daoHelper = entry.getValue();
            if (daoHelper == null) {
                continue;
            }
            daoHelper.closeAll();
        }
        daoHelpers.clear();
        daoHelpers = null;
    }

    public static synchronized <T extends DaoHelper> T getDaoHelper(
             Context context, Class<T> type, IDbNameGetter dbNameGetter) {
        if (daoHelpers == null) {
            daoHelpers = new HashMap<Class<?>, DaoHelper>();
        }

        DaoHelper daoHelper = daoHelpers.get(type);
        // A failed creation is only logged; the caller then gets null and nothing is cached.
        if (daoHelper == null) {
            try {
                daoHelper = DaoHelper.getDaoHelper(context, type, dbNameGetter);
                daoHelpers.put(type, daoHelper);
            } catch (Exception e) {
                LogUtil.e("DATABASE", "数据库错误", e);
            }
        }
        
        if (daoHelper != null) {
            daoHelper.open();
        }

        // Unchecked cast that relies on the map being keyed by the requested type.
        return (T) daoHelper;
    }

    /**
     * 删除数据库
     * 
     * 必须在{@link DaoHelper#open()} 和 {@link DaoHelper#close()} 中调用
     */
    public static synchronized <T extends DaoHelper> void deleteDbByDaoHelper(Class<T> type) {
        // Reads the map directly, so a prior getDaoHelper call must have created it.
        DaoHelper daoHelper = daoHelpers.get(type);
        if (daoHelper != null) {
            try {
                // The helper stays in the map after its database is deleted.
                daoHelper.deleteDb();
            } catch (Exception e) {
                LogUtil.e("DATABASE", "数据库错误", e);
            }
        }
    }
}
