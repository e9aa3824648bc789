package com.daldelor.raf.net.http.coder;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * 对请求的参数进行Base64的编码
 */
public class Base64RequestEncoder implements IRequestEncoder{

	@Override
	public void encode(String url, Map<String, String> params) {
		// Each value (requestJson) is replaced by its UTF-8 bytes in Base64 without line breaks.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			entry.setValue(Base64.encodeToString(entry.getValue().getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP));
		}
	}

}
