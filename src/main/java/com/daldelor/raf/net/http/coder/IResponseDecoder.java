/*
 * Hook that turns raw response text into the text passed onward.
 */
package com.daldelor.raf.net.http.coder;

/**
 * 对返回的结果进行解密操作
 */
public interface IResponseDecoder {
	public String decode(String response);
}
