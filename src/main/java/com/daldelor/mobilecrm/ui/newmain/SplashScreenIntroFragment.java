/*
 * Runs the splash flow for a user who is not logged in: a four-page intro carousel plus login,
 * trial and register entries. Views are injected and wired in init() after onViewCreated, and the
 * carousel plays only between onStart and onStop. Each entry opens its fragment in a container
 * activity for a result, and an OK result with request code 100 closes the hosting activity.
 */
package com.daldelor.mobilecrm.ui.newmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.core.SystemStatus;
import com.daldelor.mobilecrm.ui.base.CrmBaseFragment;
import com.daldelor.raf.ui.listener.ClickableSpan;
import com.daldelor.raf.ui.view.button.ColorBlockButton;
import com.daldelor.raf.ui.view.viewpager.CircleIndicatorViewpager;
import com.daldelor.raf.util.TextViewUtils;

import roboguice.inject.InjectView;

/**
 * 程序未登陆时的启动流程
 * 
 */
public class SplashScreenIntroFragment extends CrmBaseFragment {
	@InjectView(R.id.experience_button)
	private ColorBlockButton mExperienceBtn;
	@InjectView(R.id.register_button)
	private ColorBlockButton mRegisterBtn;
	@InjectView(R.id.textview_login)
    protected TextView mLoginTextView;
	@InjectView(R.id.viewpagersLayout)
	protected CircleIndicatorViewpager viewpagerLayout;
	protected static final int CHANGE_TIME = 3000; // 轮播时间
	
	/**
	 * Layout resources shown as carousel pages, in this order.
	 */
	private Integer[] pageIds = { R.layout.main_splash_intro1,R.layout.main_splash_intro2,R.layout.main_splash_intro3,R.layout.main_splash_intro4 };
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_main_splash_screen_intro, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		super.setTag("未登录启动");
		init();
	}
	
	@Override
	protected void initDaoHelper() {}

	protected void init() {
		//登录文字点击效果
		TextViewUtils.setTextClickable(mLoginTextView, 5, 9, new ClickableSpan(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	String targetFragmentName = LoginFragment.class.getName();
				gotoFragmentInFragmentContainerActivityForResult(targetFragmentName);
			}
		}));
		
		mExperienceBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String targetFragmentName = ApplyExperienceFragment.class.getName();
				gotoFragmentInFragmentContainerActivityForResult(targetFragmentName);
			}
		});
		
		mRegisterBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String targetFragmentName = RegisterFragment.class.getName();
				gotoFragmentInFragmentContainerActivityForResult(targetFragmentName);
			}
		});
		
		/**
		 * 设计简介轮播图
		 */
		viewpagerLayout.setViewpager(getFragmentManager(), pageIds, "layout", true,CHANGE_TIME);

	}
	
	@Override
    public void onStart() {
        super.onStart();
        viewpagerLayout.startAutoPlay();// 开始轮播
        // Each time this screen starts, the trial-account flag is reset to false.
        SystemStatus.setExperienceAccount(mActivity, false);
    }
	
	@Override
	public void onStop() {
		super.onStop();
		// Stopping playback here pairs with startAutoPlay in onStart, so the carousel does not
		// keep cycling while the screen is hidden.
		viewpagerLayout.stopAutoPlay();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 100 finishes the host activity and leaves the splash
        // flow; anything else goes to the superclass.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            mActivity.finish();
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
