/*
 * Adds no behaviour of its own: it passes every positioning argument straight to the matching
 * TransparentDialog constructor, which sets the view, gravity, offsets and animation.
 */
package com.daldelor.raf.ui.view.dialog.grid;

import android.content.Context;
import android.view.View;

import com.daldelor.raf.ui.view.dialog.TransparentDialog;

public class TransparentgGridDialog extends TransparentDialog {

	public TransparentgGridDialog(Context context, int theme, View view, int x,
			int y, int gravity, int windowAnimStyle) {
		super(context, theme, view, x, y, gravity, windowAnimStyle);
	}

}
