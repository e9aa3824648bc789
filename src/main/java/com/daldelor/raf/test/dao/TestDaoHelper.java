/*
 * ORMLite helper for the contact cache used by TestMainActivity. The constructor opens the
 * database named by the activity's getDbName and obtains the contact DAO. onCreate makes the
 * table, and the save, read and clear methods work on it. If the DAO could not be created, the
 * save methods do nothing and getAllContact returns null.
 */
package com.daldelor.raf.test.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.daldelor.raf.dao.BaseCommonCacheDaoHelper;
import com.daldelor.raf.dao.IDbNameGetter;
import com.daldelor.raf.test.TestMainActivity;
import com.daldelor.raf.test.model.Contact;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

public class TestDaoHelper extends BaseCommonCacheDaoHelper {

    public static final String DATABASE_NAME = "cache.db";
    public static final int DATABASE_VERSION = 1;

    public long index = 0l;

    private Dao<Contact, Long> contactDao = null;

    /**
     * The context must be a TestMainActivity, or the cast throws ClassCastException. A failure to
     * get the DAO is printed and leaves contactDao null.
     */
    private TestDaoHelper(Context context, IDbNameGetter dbnamegetter) {
        super(context, ((TestMainActivity)context).getDbName(), DATABASE_VERSION);

        try {
            contactDao = getDao(Contact.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(this.connectionSource, Contact.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }

    public void saveContact(Contact contact) throws SQLException {
        if(contactDao != null) {
            // Inserts or replaces by id, so saving id 3 twice leaves one row.
            contactDao.createOrUpdate(contact);
        }
    }

    /**
     * Saves one row at a time; an exception stops the loop and leaves earlier rows saved.
     */
    public void saveAllContact(List<Contact> contacts) throws SQLException {
        for(Contact contact: contacts) {
            saveContact(contact);
        }
    }

    public List<Contact> getAllContact() throws SQLException {
        List<Contact> contacts = null;

        if(contactDao != null) {
            QueryBuilder<Contact, Long> qb = contactDao.queryBuilder();
            // Returns only rows whose deleted column equals 0.
            qb.where().eq("deleted", 0);
            contacts = contactDao.query(qb.prepare());
        }

        return contacts;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public void clearContact() {
        try {
            // Removes every row but keeps the table; errors are printed, not thrown.
            TableUtils.clearTable(this.connectionSource, Contact.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
