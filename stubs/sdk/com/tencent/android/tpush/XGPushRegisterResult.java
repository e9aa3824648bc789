// Stand-in for the Tencent XG push SDK (no registry serves it): a result the app reads nothing from.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
