/*
 * Single-method callback that passes one untyped parameter to the listener.
 */
package com.daldelor.raf.ui.base;

public interface ICallbackListener {
    public void callback(Object param);
}
