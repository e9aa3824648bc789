package com.daldelor.mobilecrm.ui.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.daldelor.mobilecrm.model.leaflet.Leaflet;
import com.daldelor.mobilecrm.model.push.PushInfo;
import com.daldelor.mobilecrm.model.todo.ToDo;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.home.todo.TodoFeedBackFragment;
import com.daldelor.mobilecrm.ui.newhome.PublicityMaterialDetailFragment;
import com.daldelor.mobilecrm.ui.newmain.SplashScreenFragmentContainerActivity;
import com.daldelor.raf.ui.BaseApplication;
import com.daldelor.raf.util.ActivityUtil;

import roboguice.activity.RoboActivity;

public class PushActivity extends RoboActivity {

	public static String INTENT_PUSHINFO = "pushInfo";
	private PushInfo pushInfo = null;
	private Bundle extras = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.init(getIntent());
		
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		super.onNewIntent(intent);
		// A new intent delivered to an existing instance is routed the same way as in onCreate, so
		// a second notification tap is handled too.
		this.init(intent);
	}

	private void init(Intent intent) {
		pushInfo = (PushInfo) intent.getSerializableExtra(INTENT_PUSHINFO);
		// A fresh Bundle on every call keeps the extras of an earlier push out of this routing.
		extras = new Bundle();
		if (pushInfo != null) {
			this.initPush();
		} else {
			this.initNormal();
		}
	}
	
	private void initPush(){
		
		if("todo_info".equals(pushInfo.getClassType())){
			 
			if(pushInfo.getLeafletId() > 0){
				 
				 Leaflet leaflet = new Leaflet();
				 leaflet.setTid(pushInfo.getLeafletId());
				 
				 extras.putString("FRAGMENT_NAME", PublicityMaterialDetailFragment.class.getName());
				 extras.putSerializable("leaflet", leaflet);
			}
			else{
				ToDo toDo = new ToDo();
				toDo.setId(pushInfo.getClassPk());
				extras.putString("FRAGMENT_NAME", TodoFeedBackFragment.class.getName());
				extras.putSerializable("toDo", toDo);
			}
			
			if(BaseApplication.getInstance().isRunning()){
				this.gotoActivity(FragmentContainerActivity.class);
			}
			else{
				// The fragment extras built above are still handed to the splash screen through
				// gotoActivity.
				this.initNormal();
			}
		}
		else{
			this.initNormal();
		}
	}
	
	private void initNormal(){
		this.gotoActivity(SplashScreenFragmentContainerActivity.class);
	}
	
	private void gotoActivity(Class<? extends Activity> actvity){
		// Calling finish() after starting the target keeps this Activity out of the back stack.
		ActivityUtil.gotoActivity(this, actvity, extras);
		finish();
	}
}
