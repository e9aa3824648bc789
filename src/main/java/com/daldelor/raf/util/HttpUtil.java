package com.daldelor.raf.util;

import android.net.Uri;

import java.util.Iterator;
import java.util.Map;

public class HttpUtil {
    /**
     * Joins pairs as key=value with '&' in map iteration order, each value URL-encoded; a null
     * value appears as "null". Null params return url unchanged; an empty map adds at most '?'.
     */
    public static String parseParams(String url, Map<String, String> params){
        if(null != params){
            StringBuilder sBuilder = new StringBuilder();
            Iterator<String> it = params.keySet().iterator();
            while(it.hasNext()){
                String key = it.next();
                String value = params.get(key);
                sBuilder.append("&").append(key).append("=").append(Uri.encode(value));
            }
            if(sBuilder.length() > 0 ){
                sBuilder.deleteCharAt(0);
            }
            String retParam = url;
            // Adds '?' when the url has no query yet, otherwise '&' before further parameters.
            if(!retParam.contains("?")){
                retParam += "?";
            } else if(sBuilder.length() > 0 && !retParam.endsWith("?") && !retParam.endsWith("&")){
                retParam += "&";
            }
            retParam += sBuilder.toString();
            url = retParam;
        }
        return url ;
    }
}
