/*
 * String helper for comma-separated id lists.
 */
package com.daldelor.mobilecrm.util;

import android.text.TextUtils;

public class ArrayUtil {
	
	/**
	 * seperator"," 删去ids中所有等于id的项，将剩余的ids返回
	 * ids或id为空时 返回""
	 */
	public static String removeIdInIds(String ids, String id) {
        String ret = "";
        if (!TextUtils.isEmpty(ids) && !TextUtils.isEmpty(id)) {
            String[] idsStrs = ids.split(",");
            StringBuffer sb = new StringBuffer();
            for (String idStr : idsStrs) {
                if (!id.equals(idStr)) {
                	// Each kept id gets a leading comma, and replaceFirst then drops the first
                	// one: removing 1 from ids 1,2,1,3 gives ,2,3 and then 2,3. Removing every id
                	// gives an empty string.
                	sb.append(",").append(idStr);
                }
            }
            ret = sb.toString().replaceFirst(",", "");
        }
        return ret;
    }

}
