package com.daldelor.raf.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * 通用缓存
 */
@DatabaseTable(tableName="common_cache")
public class CommonCache extends BaseDaoModel{
    
    /**
     * 生成空的构造方法
     */
    public CommonCache(){}
    
    /**
     * Stores the whole incoming object as its JSON text in value. The key is left unchanged.
     */
    @Override
    public void fromJsonObject(JSONObject jsonObj) throws Exception {
        value = jsonObj.toString();
    }

    @Override
    public JSONObject toJsonObject() throws Exception{
        return new JSONObject(value);
    }
    
    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @param key the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * 通用缓存在SqlLite中标识的key，即主键
     */
    @DatabaseField(id = true, columnName = "key")
    private String key;
    
    /**
     * 通用缓存的Json文本
     */
    @DatabaseField(columnName = "value")
    private String value;
    
}
