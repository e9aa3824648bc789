/*
 * Base OrmLite SQLite helper kept as one static instance with a static open/close usage count.
 * getDaoHelper builds that instance once by reflection, first passing a given name getter to
 * DatabaseUtil. Callers pair each open() with a close(); the close that brings the count below 1
 * shuts the database and clears the instance, so the next getDaoHelper builds a new one. closeAll
 * and deleteDb ignore the count.
 */
package com.daldelor.raf.dao;

import android.content.Context;

import com.daldelor.raf.util.DatabaseUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import java.lang.reflect.Constructor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 基于OrmLite框架的数据库操作类
 */
public abstract class DaoHelper extends OrmLiteSqliteOpenHelper {

    /**
     * 数据库缺省库名
     */
    private static final String DEFAULT_NAME = "cache.db";
    

    /**
     * 使用 AtomicInteger，防止多线程操作，导致使用计数不准确
     */
    private static final AtomicInteger usageCounter = new AtomicInteger(0);
    
    /**
     * A single static slot, shared by every subclass of this base class.
     */
    protected static DaoHelper daoHelper = null;
    /**
     * Kept so deleteDb can pass it on to find the database to remove.
     */
    private static IDbNameGetter dbNameGetter;

    protected Context mContext;

    protected DaoHelper(Context context, String dbName, int dbVersion) {
	    // A null cursor factory makes SQLite use its default.
	    super(context, dbName, null, dbVersion);
	    mContext = context;
    }
    
    public static <T extends DaoHelper> DaoHelper getDaoHelper(Context context,
            Class<T> type, IDbNameGetter getter) throws Exception {
        // Only the first call's getter and type take effect; later calls return the existing
        // instance whatever type they pass.
        if (daoHelper == null) {
            dbNameGetter = getter;
            //RAF SDK 内部框架初始化
            String defaultDbName = "cache.db";
            // Without a getter (the raf test screen) the caller has copied its database itself.
            if (getter != null) {
                DatabaseUtil.initDatabase(context, getter, defaultDbName, DEFAULT_NAME, 0);
            }
            // Every subclass must declare a (Context, IDbNameGetter) constructor, which may be
            // private because of setAccessible. If it is missing, NoSuchMethodException reaches
            // the caller.
            Constructor<T> constructor = type.getDeclaredConstructor(
                    Context.class, IDbNameGetter.class);
            constructor.setAccessible(true);
            daoHelper = constructor.newInstance(context, getter);
        }
        return daoHelper;
    }

    /**
     * 要使用DaoHelper，必须调用该方法
     * <b>必须与 {@link #close()} 一一对应</b>
     */
    public void open() {
        usageCounter.incrementAndGet();
    }

    /**
     * 不要使用DaoHelper时，必须调用该方法
     * <b>必须与 {@link #open()} 一一对应</b>
     */
    @Override
    public void close() {
        // For example, two open() calls followed by two close() calls go 2→1, leaving the database
        // open, then 1→0, closing it. An extra close would drive the count negative, so it is
        // reset to 0.
        if (usageCounter.decrementAndGet() < 1) {
            usageCounter.set(0);
            // The isOpen guard skips closing a database that is already closed.
            if (isOpen()) {
                super.close();
            }
            // Clearing the static instance makes the next getDaoHelper build a new helper.
            daoHelper = null;
        }
    }
    
    /**
     * 真正的关闭数据库操作，与 {@link #open()} 和 {@link #close()} 方法无关。
     * 该方法一般不被调用，必要时可用于销毁数据库操作。大多数情况下，{@link #close()} 就可以关闭了。
     */
    public void closeAll() {
        // The count restarts from zero for later open/close pairs.
        usageCounter.set(0);
        super.close();
        daoHelper = null;
    }

    /**
     * 获取正在使用的个数
     *
     * @return
     */
    public int getUsageCount() {
        return usageCounter.get();
    }

    /**
     * 关闭并删除数据库
     */
    public void deleteDb() {
        closeAll();
        // The database is closed before deletion, and the getter is dropped afterwards.
        DatabaseUtil.deleteDatabase(mContext, dbNameGetter);
        dbNameGetter = null;
    }
}
