/*
 * Callback that receives a successful result of type T and may throw.
 */
package com.daldelor.raf.net.http.handler;

/**
 * 成功的业务处理
 */
public interface ISuccessResponseHandler<T> {
	public void success(T result)throws Exception;
}
