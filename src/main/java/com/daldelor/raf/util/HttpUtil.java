package com.daldelor.raf.util;

import java.util.Iterator;
import java.util.Map;

public class HttpUtil {
    /**
     * Joins pairs as key=value with '&' in map iteration order, without URL encoding; a null value
     * appears as "null". Null params return url unchanged; an empty map only adds '?'.
     */
    public static String parseParams(String url, Map<String, String> params){
        if(null != params){
            StringBuilder sBuilder = new StringBuilder();
            Iterator<String> it = params.keySet().iterator();
            while(it.hasNext()){
                String key = it.next();
                String value = params.get(key);
                sBuilder.append("&").append(key).append("=").append(value);
            }
            if(sBuilder.length() > 0 ){
                sBuilder.deleteCharAt(0);
            }
            String retParam = url;
            // Only a trailing '?' is recognised; any other URL gets '?' appended before the pairs.
            if(!retParam.endsWith("?")){
                retParam += "?";
            }
            retParam += sBuilder.toString();
            url = retParam;
        }
        return url ;
    }
}
