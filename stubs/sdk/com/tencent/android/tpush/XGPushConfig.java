// Stand-in for the Tencent XG push SDK (no registry serves it): the debug switch does nothing.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	public static void enableDebug(Context context, boolean debug) {
	}
}
