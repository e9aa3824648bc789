package com.daldelor.raf.test.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Contact row of the raf test database.
 */
@DatabaseTable(tableName = "contact")
public class Contact {

    @DatabaseField(id = true, columnName = "id")
    private long id;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "telephone")
    private String telephone;

    /**
     * 0 while the row is not deleted; TestDaoHelper lists only those rows.
     */
    @DatabaseField(columnName = "deleted")
    private int deleted;

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
