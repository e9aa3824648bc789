/*
 * Base fragment that reports page start and page end to the analytics agent under mTag while it is
 * resumed. It keeps the attached activity in mActivity and, once the view exists, the same
 * activity as IGetBaseActivity in mContext.
 */
package com.daldelor.raf.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import roboguice.fragment.RoboFragment;

public abstract class BaseFragment extends RoboFragment {

    protected String mTag;

    protected IGetBaseActivity mContext;

    protected Activity mActivity;

    @Override
    public void onResume() {
        super.onResume();
        // Fragments that never call setTag are not tracked.
        if (!TextUtils.isEmpty(mTag)) {
            MobclickAgent.onPageStart(mTag);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(mTag)) {
            MobclickAgent.onPageEnd(mTag);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Throws ClassCastException if the host activity does not implement IGetBaseActivity.
        mContext = (IGetBaseActivity) getActivity();
    }

    protected void setTag(String tag) {
        mTag = tag;
    }
}
