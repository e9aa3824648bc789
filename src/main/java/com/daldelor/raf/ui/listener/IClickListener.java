/*
 * Click callback that passes one untyped parameter instead of a view.
 */
package com.daldelor.raf.ui.listener;

public interface IClickListener {

    void onClick(Object param);
}
