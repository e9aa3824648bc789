/*
 * Generic callback that receives a single untyped argument object.
 */
package com.daldelor.raf.net.http.listener;

public interface ICallbackListener {
	public void callback(Object callbackArgs);
}
