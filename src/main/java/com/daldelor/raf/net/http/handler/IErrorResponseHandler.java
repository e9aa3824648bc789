/*
 * Callback that receives an error value of type T and may throw.
 */
package com.daldelor.raf.net.http.handler;

/**
 * 异常处理响应
 *
 */
public interface IErrorResponseHandler<T> {
	public void error(T errMsg)throws Exception;
}
