package com.daldelor.raf.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * 通用详情缓存
 */
@DatabaseTable(tableName="common_detail_cache")
public class CommonDetailCache extends BaseDaoModel{
    
    /**
     * 生成空的构造方法
     */
    public CommonDetailCache(){}
    
    /**
     * Stores the whole incoming object as its JSON text in value. The key and pk fields are left
     * unchanged.
     */
    @Override
    public void fromJsonObject(JSONObject jsonObj) throws Exception {
        value = jsonObj.toString();
    }

    /**
     * Parses value into a new JSONObject on every call. value must hold JSON object text,
     * otherwise org.json throws JSONException.
     */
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
     * @return the pk
     */
    public String getPk() {
        return pk;
    }

    /**
     * @param pk the pk to set
     */
    public void setPk(String pk) {
        this.pk = pk;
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
     * 通用详情缓存在SqlLite中标识的key
     */
    @DatabaseField(columnName = "key")
    private String key;
    
    /**
     * 主键
     */
    @DatabaseField(columnName = "pk")
    private String pk;
    
    /**
     * 通用缓存详情的Json对象
     */
    @DatabaseField(columnName = "value")
    private String value;
    
}
