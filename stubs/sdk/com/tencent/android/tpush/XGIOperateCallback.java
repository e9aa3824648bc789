// Stand-in for the Tencent XG push SDK (no registry serves it): the result callback of an operation.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
