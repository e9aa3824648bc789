/*
 * Models a product category that is stored in the local product_category table and exchanged with
 * the server as JSON. fromJsonObject requires "tid" and copies any other keys present, while
 * toJsonObject writes all seven stored fields back under the same keys. parentId and fullPath
 * place a category in a tree. productCount is kept in memory only, for showing how many products a
 * category holds.
 */
package com.daldelor.mobilecrm.model.product;

import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.util.LogUtil;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import org.json.JSONObject;

/**
 * 功能：商品分类model
 */
@DatabaseTable(tableName = "product_category")
public class ProductCategory extends BaseDaoModel {

    @DatabaseField(columnName = "tid", id = true)
    private long id;//商品分类id

    @DatabaseField(columnName = "eid")
    private long enterpriseId;//企业id

    @DatabaseField(columnName = "name")
    private String name;//分类名称

    @DatabaseField(columnName = "thumb_src")
    private String thumbSrc;//缩略图地址

    @DatabaseField(columnName = "sort")
    private int sort;//排序

    @DatabaseField(columnName = "parent_id")
    private long parentId;//父级分类id

    @DatabaseField(columnName = "full_path")
    private String fullPath;//分类层级路径

    /**
     * Not annotated, so not stored, and neither read from nor written to JSON; it stays 0 until
     * setProductCount is called.
     */
    private int productCount = 0;//商品分类对应的商品数量(非数据库字段)

    @Override
    public void fromJsonObject(JSONObject jsonObj) throws Exception {
        // A missing or non-numeric "tid" throws at once and is only logged, so no field of this
        // object is changed.
        try {
            id = jsonObj.getLong("tid");
            if (jsonObj.has("eid")) {
                enterpriseId = jsonObj.getLong("eid");
            }
            if (jsonObj.has("name")) {
                name = jsonObj.getString("name");
            }
            if (jsonObj.has("thumbSrc")) {
                thumbSrc = jsonObj.getString("thumbSrc");
            }
            if (jsonObj.has("sort")) {
                sort = jsonObj.getInt("sort");
            }
            if (jsonObj.has("parentId")) {
                parentId = jsonObj.getLong("parentId");
            }
            if (jsonObj.has("fullPath")) {
                fullPath = jsonObj.getString("fullPath");
            }
        } catch (Exception e) {
            LogUtil.e("NET", ProductCategory.class.getName(), e.getMessage());
        }
    }

    /**
     * Uses the getters, so a getter that does not return its field changes the output too; a null
     * name or fullPath leaves that key out, because JSONObject.put with a null value removes the
     * mapping.
     */
    @Override
    public JSONObject toJsonObject() throws Exception {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("tid", getId());
            jsonObj.put("eid", getEnterpriseId());
            jsonObj.put("name", getName());
            // getThumbSrc returns a constant, so this key is always written as an empty string
            // whatever thumbSrc holds.
            jsonObj.put("thumbSrc", getThumbSrc());
            jsonObj.put("sort", getSort());
            jsonObj.put("parentId", getParentId());
            jsonObj.put("fullPath", getFullPath());
        } catch (Exception e) {
            LogUtil.e("NET", ProductCategory.class.getName(), e.getMessage());
        }
        return jsonObj;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(long enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns "" rather than the thumbSrc field, so a value set through setThumbSrc or
     * fromJsonObject is not returned here.
     */
    public String getThumbSrc() {
        return "";
    }

    public void setThumbSrc(String thumbSrc) {
        this.thumbSrc = thumbSrc;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    /**
     * Starts at 0 for every new instance, including rows loaded from the database.
     */
    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }


}
