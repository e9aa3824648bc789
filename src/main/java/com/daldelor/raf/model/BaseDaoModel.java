package com.daldelor.raf.model;

/**
 * 数据库实体对象基类
 */
public abstract class BaseDaoModel extends BaseModel {
    
}
