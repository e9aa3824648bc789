/*
 * Decodes Base64 response text written without line breaks into a string. Null input gives null.
 */
package com.daldelor.raf.net.http.coder;

import android.util.Base64;

/**
 * 对返回的结果进行Base64的解码
 */
public class Base64ResponseDecoder implements IResponseDecoder{

	@Override
	public String decode(String response) {
		String ret = null;
		if(response != null){
			byte[] b = Base64.decode(response, Base64.NO_WRAP);
			ret = new String(b);
		}
		
		return ret;
	}

}
