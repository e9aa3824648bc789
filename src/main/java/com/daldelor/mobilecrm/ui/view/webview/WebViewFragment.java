/*
 * Hosts an embedded web page whose settings come from the host activity's intent: address, title,
 * optional tag, share link and menu. onCreateView reads those extras and starts loading the
 * address. The title-bar callbacks turn them into a title, a back button and a right-hand menu,
 * and onPageFinished fills in a missing title once the page has loaded. The fragment's lifecycle
 * and activity results are forwarded to the web view, and back presses walk the page history
 * before closing the activity.
 */
package com.daldelor.mobilecrm.ui.view.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarFragment;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.share.ShareByUmeng;
import com.daldelor.raf.ui.view.share.ShareItem;
import com.daldelor.raf.ui.view.webview.AdvancedWebView;
import com.daldelor.raf.ui.view.webview.RafWebView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebViewFragment extends CrmBaseTitleBarFragment implements AdvancedWebView.Listener {

	protected AdvancedWebView mWebView;
	protected RafWebView mWebViewContainer;
	public static final String	KEY_URL="url";
	public static final String	KEY_PARAMS="params";
	public static final String	KEY_MENU="menu";
	public static final String	KEY_MENU_DEFAULT="menu_default";
	public static final String	KEY_SHARE_URL="shareurl";
	public static final String	KEY_TITLE="title";
	public  static final String KEY_TAG="tag";
	
	protected String url;
	protected String title;
	protected String shareUrl;
	protected String staticsTitle;
	protected Serializable params;
	protected List<MenuItem> menuItems;
	protected String defaultMenus;
	/**
	 * Set only when the intent carries the menu_default extra, even an empty one; it then replaces
	 * MENU_COMMON entirely.
	 */
	protected boolean hasCustmerDefaultMenus=false;
	public static final String MENU_COMMON = "refresh,close";
	public static final String MENU_SHARE_COMMON = "refresh,share,close";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView=inflater.inflate(R.layout.view_webview_fragment, container, false);
		mWebViewContainer=(RafWebView)rootView.findViewById(R.id.webview);
		mWebView=mWebViewContainer.getWebView();
		Intent intent=getActivity().getIntent();
		url=intent.getStringExtra(KEY_URL);
		params=intent.getSerializableExtra(KEY_PARAMS);
		title=intent.getStringExtra(KEY_TITLE);
		staticsTitle=intent.getStringExtra(KEY_TAG);
		// Without an explicit tag, the visible title doubles as the tag.
		if(TextUtils.isEmpty(staticsTitle)&&!TextUtils.isEmpty(title)){
			staticsTitle=title;
		}
		shareUrl=intent.getStringExtra(KEY_SHARE_URL);
		if(intent.hasExtra(KEY_MENU_DEFAULT)){
			defaultMenus=intent.getStringExtra(KEY_MENU_DEFAULT);
			hasCustmerDefaultMenus=true;
		}
		
		Serializable obj=intent.getSerializableExtra(KEY_MENU);
		if(obj instanceof ArrayList<?>){
			// An intent-supplied menu list takes priority; setTitleBarRightBtn builds the defaults
			// only when this stays null or empty.
			menuItems=(ArrayList<MenuItem>)obj;
		}
		if(params instanceof HashMap<?,?>){
		}
		mWebView.setListener(this, this);
		mWebView.loadUrl(url);
		return rootView;
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}



	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		
		// The web view is paused before super.onPause, the reverse of the order used in onResume.
		mWebView.onPause();
		super.onPause();
	}



	@Override
	public void onDestroy() {
		mWebView.onDestroy();
		super.onDestroy();
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		mWebView.onActivityResult(requestCode, resultCode, intent);
	}

	protected void onRefresh() {
		if(mWebView!=null){
			mWebView.reload();
		}
	}

	protected void onShare() {
		String shareLink=url;
		// A dedicated share link, when given, replaces the page address.
		if(!TextUtils.isEmpty(shareUrl)){
			shareLink=shareUrl;
		}
		ShareItem item=new ShareItem(title,"来自方寸销帮的分享","",shareLink);	
		ShareByUmeng share=new ShareByUmeng(mActivity, item, null);
		share.share();
	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle(title);
		if(!TextUtils.isEmpty(staticsTitle)){
			super.setTag(staticsTitle);
		}
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnBack(new OnBackListener());
	}

	@Override
	protected void setTitleBarRightBtn() {
		if(menuItems==null||menuItems.size()<1){
			menuItems=new ArrayList<MenuItem>();
			getRightMenuItems(menuItems);
		}
		super.setRightBtnMore(menuItems);
	}
	
	@Override
	public void onPageStarted(String url, Bitmap favicon) {
		
		
	}

	@Override
	public void onPageFinished(String url) {
		// A title is filled in only when none came from the intent; once it is set, later pages
		// keep it. Example: a page titled Quarterly Review becomes Quarterl... (its first eight
		// characters plus an ellipsis), and an empty page title falls back to the fixed app name.
		if(TextUtils.isEmpty(title)){
			title=mWebView.getTitle();
			if(TextUtils.isEmpty(title)){
				title="方寸销帮";
			}else{
				if(title.length()>8){
					title=title.substring(0, 8)+"...";
				}
			}
			
			// Re-runs the action bar setup now that the title field has changed.
			initActionBar(mContext.getActivityActionBar());
		}
	}

	@Override
	public void onPageError(int errorCode, String description, String failingUrl) {
		
		
	}

	@Override
	public void onDownloadRequested(String url, String userAgent,
			String contentDisposition, String mimetype,
			long contentLength) {
		
		
	}

	@Override
	public void onExternalPageRequest(String url) {
		
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		// Back is always consumed here, so it moves through the page history instead of getting
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			ret=true;
		}else{
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private class OnBackListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onBack();
		}

	}
	
	private void onBack() {
		// Steps back one page while history exists; back closes the activity only on the first
		// page.
		if(mWebView.canGoBack()){
			mWebView.goBack();
		}else {
			mActivity.finish();
		}
		
	}

	private void getRightMenuItems(List<MenuItem> items) {
		getDefaultMenus(items);
	}

	private void getDefaultMenus(List<MenuItem> items) {
		// This local variable shadows the field and holds MENU_COMMON unless a custom default
		// string was supplied.
		String defaultMenus=MENU_COMMON;
		if(hasCustmerDefaultMenus){
			defaultMenus=this.defaultMenus;
		}
		
		if(!TextUtils.isEmpty(defaultMenus)){
			// Tokens are matched exactly and in order, with no trimming: "refresh,share,close"
			// yields three items in that order, while "refresh, close" yields only the refresh
			// item because " close" falls to the default case. Repeated tokens add repeated items.
			String[] menuArr=defaultMenus.split(",");
			if(menuArr!=null&&menuArr.length>0){
				for (String menu : menuArr) {
					switch (menu) {
					case	"refresh":
						items.add(new MenuItem("刷新", R.drawable.webview_refresh, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								onRefresh();							}
						}));
						break;
					case "close":
						items.add(new MenuItem("关闭", R.drawable.webview_close, new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mActivity.finish();
							}
						}));
						break;	
					case "share":
						items.add(new MenuItem("分享",R.drawable.home_publicity_materials_share,new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								onShare();
							}
						}));
						break;
					default:
						break;
					}
					
				}
				
			}
			
		}
	}

}
