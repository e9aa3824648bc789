/*
 * Parses a JSON array text into a typed list through fastjson's JSON.parseArray.
 */
package com.daldelor.raf.util;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * fastjson的封装
 */
public class FastJsonUtil {

    /**
     * Json数组文本转为cls对象的列表
     */
    public static <T> List<T> json2List(Class<T> cls, String jsonArray) {
        return JSON.parseArray(jsonArray, cls);
    }
}
