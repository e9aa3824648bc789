/*
 * Installs prebuilt SQLite databases by copying them from the assets db folder into the app's
 * database path, and deletes them again. The version-aware initDatabase reads the stored user
 * version through getDBVersion. It deletes an outdated file so that the copy step replaces it. The
 * IDbNameGetter overloads resolve a single name, source and version and pass them to the array
 * forms.
 */
package com.daldelor.raf.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.daldelor.raf.dao.IDbNameGetter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseUtil {

    public static void initDatabase(Context context, String[] databaseNames, String[] sources) {
        if (databaseNames != null && sources != null) {
            // The loop runs only when there are at least as many sources as names. sources[i]
            // pairs with databaseNames[i], and a database whose file already exists is left
            // untouched.
            for (int i = 0; i < databaseNames.length && sources.length >= databaseNames.length; i++) {
                String databaseName = databaseNames[i];
                File dbfile = context.getDatabasePath(databaseName);
                if (!dbfile.exists()) {
                    copyDatebase(dbfile, sources[i], context);
                }
            }
        }
    }

    public static void initDatabase(Context context, String[] databaseNames, String[] sources, int[] newVersion) {
        if (databaseNames != null && sources != null) {
            for (int i = 0; i < databaseNames.length && sources.length >= databaseNames.length; i++) {
                String databaseName = databaseNames[i];
                File dbfile = context.getDatabasePath(databaseName);
                // Opening the database reads its stored user version and creates the database if
                // it is absent. Example: stored 2 and newVersion[i] 3 means the file is deleted
                // and copied again from assets, while stored 3 keeps it. newVersion must have at
                // least as many entries as databaseNames.
                int oldVersion = getDBVersion(context, databaseName);
                if (oldVersion < newVersion[i]) {
                    dbfile.delete();
                }
                if (!dbfile.exists()) {
                    copyDatebase(dbfile, sources[i], context);
                }
            }
        }
    }

    public static void initDatabase(Context context, IDbNameGetter dbGetter,
            String defaultDb, String defaultSource, int defaultVersion) {
        // Each getter call receives the caller's default, and the one-element arrays let the
        // version-aware initDatabase do the work.
        String databaseNames[] = {dbGetter.getDbName(context, defaultDb)};
        String[] sources = {dbGetter.getSourceDbName(context, defaultSource)};
        int[] newVersion = {dbGetter.getDbVersion(context, defaultVersion)};

        initDatabase(context, databaseNames, sources, newVersion);
    }

    private static void copyDatebase(File dbfile, String source, Context context) {
        InputStream in = null;
        try {
            in = context.getAssets().open("db/" + source);
            if (in != null) {
                FileUtil.saveFile(dbfile, in);
            }
        } catch (IOException e) {
            // Failures are logged and any partial file removed, and initDatabase carries on with the next name.
            LogUtil.e(LogUtil.MODULE_DATABASE, "数据库错误", e);
            dbfile.delete();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogUtil.e(LogUtil.MODULE_DATABASE, "数据库错误", e);
                }
            }
        }
    }

    /**
     * Overwrites the database file with the given bytes and creates its parent folders.
     * FileUtil.saveFile writes nothing for null or empty data.
     */
    public static void svaDBFile(Context context, String dataFileName, byte[] db) throws IOException {
        File dbfile = context.getDatabasePath(dataFileName);
        FileUtil.saveFile(dbfile, db);
    }

    public static int getDBVersion(Context context, String dataFileName) {
        SQLiteDatabase db = context.openOrCreateDatabase(dataFileName, Context.MODE_PRIVATE, null, null);
        int version = db.getVersion();
        // Closing after reading releases the handle before initDatabase deletes or replaces the
        // file.
        db.close();
        return version;
    }

    public static void deleteDatabase(Context context, IDbNameGetter dbGetter) {
        // The getter is asked for its name with a null default.
        String databaseNames[] = {dbGetter.getDbName(context, null)};
        deleteDatabase(context, databaseNames);
    }

    public static void deleteDatabase(Context context, String[] databaseNames) {
        if (databaseNames != null) {
            for (int i = 0; i < databaseNames.length; i++) {
                String databaseName = databaseNames[i];
                File db = context.getDatabasePath(databaseName);
                if (db.exists()) {
                    // The delete result is printed to standard output only; the caller is not told
                    // about a failure.
                    boolean c = db.delete();
                    System.out.println(c);
                }
            }
        }
    }
}
