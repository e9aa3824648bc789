/*
 * Hook that rewrites the outgoing parameter map in place, given the URL.
 */
package com.daldelor.raf.net.http.coder;

import java.util.Map;

/**
 * 对请求的参数进行加密
 */
public interface IRequestEncoder {
	public void encode(String url, Map<String, String> params);
}
