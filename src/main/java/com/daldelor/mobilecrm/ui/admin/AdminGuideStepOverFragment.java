/*
 * Shows the last screen of the admin setup guide, where the user can share, go to member
 * management, or press the title-bar button to reach the home screen. Each of these three exits
 * finishes the hosting activity, and the back key is consumed so the guide can be left only
 * through them. In the share path, the move to the home screen happens in the share helper's
 * callback.
 */
package com.daldelor.mobilecrm.ui.admin;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.newhome.HomeFragmentActivity;
import com.daldelor.raf.ui.base.ICallbackListener;
import com.daldelor.raf.ui.view.share.ShareByUmeng;
import com.daldelor.raf.ui.view.share.ShareItem;
import com.daldelor.raf.util.ActivityUtil;

import roboguice.inject.InjectView;

/**
 * 管理向导结束fragment
 * 
 */
public class AdminGuideStepOverFragment extends CrmBaseTitleBarLoadDataFragment {
    @InjectView(R.id.addMember)
    private TextView addMember;
    @InjectView(R.id.addMemberLayout)
    private LinearLayout addMemberLayout;

    @InjectView(R.id.sendNotice)
    private TextView sendNotice;
    @InjectView(R.id.sendNoticeLayout)
    private LinearLayout sendNoticeLayout;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_guide_step_over,
                container, false);
    }

    /** 拦截键盘事件 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true swallows the back key, so the finished guide cannot be left by it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) 
    {
        super.onViewCreated(view, savedInstanceState);
        // 分享监听器
        sendNoticeLayout.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                share();
            }
        });

        // 添加成员监听器
        addMemberLayout.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // Opens AdminHomeFragment through FragmentContainerActivity and closes this
                // activity, which ends the guide.
                gotoFragmentInActivity(FragmentContainerActivity.class, AdminHomeFragment.class.getName());
                getActivity().finish();
            }
        });
    }
    /**
     * 用友盟默认的分享界面
     * 
     */
    private void share() 
    {
        // The title, text, icon and link of the shared item all come from string resources.
        ShareItem item = new ShareItem(getResources().getString(R.string.share_title), getResources().getString(
                R.string.share_content), getResources().getString(R.string.share_icon), getResources().getString(
                R.string.share_url));
        // When the share helper invokes this callback, the app moves to HomeFragmentActivity and
        // this activity is finished.
        ShareByUmeng share = new ShareByUmeng(getActivity(), item, null, new ICallbackListener() 
        {
            @Override
            public void callback(Object obj) 
            {
                ActivityUtil.gotoActivity(getActivity(), HomeFragmentActivity.class);
                getActivity().finish();
            }
        });
        share.share();
    }

    /**
     * This screen has no data to load, so the data and view hooks are empty.
     */
    @Override
    protected void initData() {
    }
    
    @Override
    protected void refreshView() {
    }

    @Override
    public void refreshData() {
    }

    @Override
    protected void setTitleBarTitles() {
        setOnlyOneTitle("设置成功");
    }

    @Override
    protected void setTitleBarLeftBtn() {

    }

    @Override
    protected void setTitleBarRightBtn() {
        // Ends the guide by finishing this activity and starting HomeFragmentActivity from it.
        mTitleBar.setRightButton("进入销帮", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 结束向导，跳转到home页面
                getActivity().finish();
                ActivityUtil.gotoActivity(getActivity(),
                        HomeFragmentActivity.class);
            }
        });
    }
}
