/*
 * Moves a type record between server JSON, the ORMLite "type" table keyed by the tid column, and
 * parameter maps for add and edit requests. fromJsonObject fills the fields from JSON. toAddMap
 * and toEditMap each build a fresh HashMap from the current fields, and the edit map also carries
 * the id under "tid". praentTypeId holds the id of the parent type named in its comment.
 */
package com.daldelor.mobilecrm.model.base;

import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类型实体类
 */
@DatabaseTable(tableName = "type")
public class Type extends BaseDaoModel {
    /**
     * tid
     */
    @DatabaseField(id = true, columnName = "tid")
    private long id;

    /**
     * 公司Id
     */
    @DatabaseField(columnName = "company_id")
    private long companyId;

    /**
     * 上级类型Id
     */
    @DatabaseField(columnName = "praent_type_id")
    private long praentTypeId;

    /**
     * 类型名字
     */
    @DatabaseField(columnName = "type_name")
    private String typeName;

    /**
     * 编号
     */
    @DatabaseField(columnName = "code")
    private String code;

    /**
     * 排序编号值
     */
    @DatabaseField(columnName = "type_index")
    private int typeIndex;

    /**
     * 是否删除
     */
    @DatabaseField(columnName = "delete_flag")
    private int deleteFlag;

    @Override
    public void fromJsonObject(JSONObject jsonObj) throws Exception {
        try {
            // Unlike the other keys, "tid" is read without a has() check. JSON that lacks it, or
            // has a non-numeric value, throws before any field is set, so the object keeps all its
            // previous values.
            id = jsonObj.getLong("tid");
            if (jsonObj.has("companyId")) {
                companyId = jsonObj.getLong("companyId");
            }
            if (jsonObj.has("praentTypeId")) {
                praentTypeId = jsonObj.getLong("praentTypeId");
            }
            if (jsonObj.has("typeName")) {
                typeName = jsonObj.getString("typeName");
            }
            if (jsonObj.has("code")) {
                code = jsonObj.getString("code");
            }
            if (jsonObj.has("typeIndex")) {
                typeIndex = jsonObj.getInt("typeIndex");
            }
            if (jsonObj.has("deleteFlag")) {
                deleteFlag = jsonObj.getInt("deleteFlag");
            }
        } catch (Exception e) {
            // The exception is passed to LogUtil.e and not rethrown, so the caller cannot tell a
            // partial parse from a full one.
            LogUtil.e("NET", Type.class.getName(), e.getMessage());
        }
    }

    @Override
    public JSONObject toJsonObject() throws Exception {
        return new JSONObject();
    }

    /**
     * 转化成增加Map
     */
    public Map<String, Object> toAddMap() {
        // Sends five fields and leaves out id and deleteFlag. Primitive fields are boxed, so an
        // unset praentTypeId goes out as 0 while an unset code or typeName goes out as a null
        // value.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("typeName", typeName);
        params.put("code", code);
        params.put("praentTypeId", praentTypeId);
        params.put("typeIndex", typeIndex);
        params.put("companyId", companyId);
        return params;
    }

    /**
     * 转化成修改Map
     */
    public Map<String, Object> toEditMap() {
        // Has the same keys as toAddMap plus "tid", so the edit request names the row to change by
        // its id.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("tid", id);
        params.put("typeName", typeName);
        params.put("code", code);
        params.put("praentTypeId", praentTypeId);
        params.put("typeIndex", typeIndex);
        params.put("companyId", companyId);
        return params;
    }
    //————————————————————————————————————get/set方法—————————————————————————————————
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getPraentTypeId() {
        return praentTypeId;
    }

    public void setPraentTypeId(long praentTypeId) {
        this.praentTypeId = praentTypeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getTypeIndex() {
        return typeIndex;
    }

    public void setTypeIndex(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    public int getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(int deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

}
