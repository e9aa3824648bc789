/*
 * Hosts one CrmBaseFragment, named by class in the FRAGMENT_NAME extra and created by reflection,
 * and gives it the first chance to handle key presses.
 */
package com.daldelor.mobilecrm.ui.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.ui.view.progress.IProgress;
import com.daldelor.raf.util.LogUtil;

public class FragmentContainerActivity extends CrmBaseFragmentActivity {

    protected CrmBaseFragment fragment;

    protected IProgress mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment_container);
        String fragmentName = getIntent().getStringExtra("FRAGMENT_NAME");
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up instead of added again, which would stack a second copy.
        if (savedInstanceState != null) {
            fragment = (CrmBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        } else if (TextUtils.isEmpty(fragmentName) == false) {
            gotoFragment(fragmentName);
        }
    }

    public void gotoFragment(String fragmentName) {
        try {
            // The class needs a public no-argument constructor and must extend CrmBaseFragment;
            // otherwise the exception is logged and the container stays empty.
            Class<?> cls = Class.forName(fragmentName);
            if (cls != null) {
                fragment = (CrmBaseFragment) cls.newInstance();
                getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                        fragment).commit();
            }
        } catch (Exception e) {
            LogUtil.e("UI", "跳转错误", e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true from the fragment consumes the key; otherwise the activity's default
        // handling runs.
        if (null != fragment && fragment.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
