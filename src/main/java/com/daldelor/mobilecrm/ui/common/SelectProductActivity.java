/*
 * Lets the user pick one product or several, returning the chosen id, or lists of ids and names,
 * as the activity result. Products come from a common cache entry with the key productList, which
 * is wrapped in DaoCache. initData reads that entry into mProducts, sets a pinyin value from each
 * name and posts MSG_WHAT_REFRSH_VIEW so refreshView shows the list and attaches its listeners.
 * onCreate loads the cache on a worker thread and then calls refreshData, which requests the
 * company's products from the server and re-reads the cache on success.
 */
package com.daldelor.mobilecrm.ui.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.product.Product;
import com.daldelor.mobilecrm.net.InterfaceManagerProduct;
import com.daldelor.mobilecrm.ui.base.CrmBaseActivity;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.contactsview.Contacts;
import com.daldelor.raf.ui.view.contactsview.ContactsView;
import com.daldelor.raf.ui.view.titlebar.Title;
import com.daldelor.raf.util.ImeUtil;
import com.daldelor.raf.util.PinyinUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@SuppressLint("HandlerLeak")
@ContentView(R.layout.fragment_select_product)
public class SelectProductActivity extends CrmBaseActivity {
	protected static final int MSG_WHAT_ONCOMPLETE = 1000;
	protected static final int MSG_WHAT_REFRSH_VIEW = 1001;
	protected static final int MSG_WHAT_ONWAIT = 1002;
	protected static final int MSG_WHAT_ONWAIT_SAVE = 1003;
	protected static final int MSG_WHAT_ONCOMPLETE_SAVE = 1004;
	public static final String INTENT_PRODUCT_ID_NAME = "productId";// Value表示已选产品id
	public static final String INTENT_PRODUCT_ID_LIST = "productIdList";// Value表示已选产品id列表
	public static final String IS_MUL_SELECT = "isMulSelect";// Value表示是否为多选，true为多选，false为单选
	public static final String SELECTED_PRODUCT_ID = "selectProductIds";// Value表示已选列表id
	public static final String SELECTED_PRODUCT_NAME = "selectProductNames";// Value表示已选列表name
	public static final String INTENT_PRODUCT_NAME_LIST = "productNameList";// Value表示已选产品name列表

	@InjectView(R.id.contacts)
	private ContactsView mContactsView;

	private boolean mIsMulSelect;

	private List<Product> mProducts;
	private List<Contacts> mContacts;
	private List<String> mSelectedProductIdList;
	private List<String> mSelectedProductNameList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIsMulSelect = getIntent().getBooleanExtra(IS_MUL_SELECT, false);

		if (mIsMulSelect) {// 如果是多选，将已选产品列表通过intent传过来
			mSelectedProductIdList = getIntent().getStringArrayListExtra(
					SELECTED_PRODUCT_ID);
			// Names are passed along with the ids so the view can show earlier choices and return
			// both lists on finish.
			mSelectedProductNameList = getIntent().getStringArrayListExtra(
					SELECTED_PRODUCT_NAME);
			mContactsView.setIsMulSelect(mIsMulSelect, mSelectedProductIdList,
					mSelectedProductNameList);
		} else {
			mContactsView.setIsMulSelect(mIsMulSelect);
		}

		setTitleBarTitles();
		mContactsView.showProgress();

		// Cache first, then network; both run off the main thread.
		new Thread(new Runnable() {
			public void run() {
				initData();
				refreshData();
			};
		}).start();
	}

	/**
	 * Bound to the main thread's looper, since the activity creates it there; refreshView must run
	 * through it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_REFRSH_VIEW:
				refreshView();
				break;
			}
		}
	};

	// 通过数据库获取数据显示在界面中
	protected void initData() {
		mContacts = new ArrayList<Contacts>();
		try {
			// The cache entry is read fresh on each call, so a successful server refresh is picked
			// up by calling initData again.
			DaoCache daoCache = new DaoCache(this, cacheDaoHelper.getCommonCacheByKey("productList"));
			if(daoCache != null) {
				mProducts = daoCache.getProductList();
				// Null entries are skipped; if the list itself is null the loop throws, the
				// exception is caught below and no refresh message is sent.
				for(Product product: mProducts) {
					if(product != null) {
						product.setPinyin(PinyinUtils.getPingYin(product.getName()));
						mContacts.add(product);
					}
				}
				
				// Sent only after the whole list is built, so on any failure the view keeps its
				// earlier contents.
				mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	// 将数据显示在界面中
	protected void refreshView() {
		mContactsView.setContacts(mContacts);// 显示在界面中
		// 如果是单选的将id通过intent返回到上一个页面
		if (!mIsMulSelect) {
			mContactsView
					.setOnClickListener(new ContactsView.CallBackInterface() {

						@Override
						public void todo(View v, Contacts o) {
							Intent intent = new Intent();
							// Single mode returns only the tapped product's id, not its name.
							intent.putExtra(INTENT_PRODUCT_ID_NAME, o.getId());
							SelectProductActivity.this.setResult(RESULT_OK,
									intent);
							SelectProductActivity.this.finish();
						}
					});
		} // set下拉刷新和上划加载
		// Re-attached on each refreshView; a pull runs refreshData again.
		mContactsView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshData();
			}
		});
	}

	// 向服务器请求产品列表，成功后重新读取缓存
	public void refreshData() {
		// The success handler ignores the reply itself and only re-reads the cache through
		// initData.
		InterfaceManagerProduct.getProductListByCompanyId(
				SelectProductActivity.this, userAccount.getCompanyId(), 0, 10,
				new ISuccessResponseHandler<Object>() {
					@Override
					public void success(Object retObj) throws Exception {
						mContactsView.hideProgress();
						initData();
					}
				}, new IErrorResponseHandler<String>() {
					@Override
					public void error(String retObj) throws Exception {
						mContactsView.hideProgress();
					}
				});
	}

	// /标题栏////////////////////////////////////////////////

	private void setTitleBarTitles() {
		initActionBar();
		Title t = new Title("选择产品");
		List<Title> titles = new ArrayList<Title>();
		titles.add(t);
		mTitleBar.addTitles(titles);

		mTitleBar.setLeftButton(R.drawable.view_titlebar_back,
				getString(R.string.back), new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImeUtil.hideIme(SelectProductActivity.this);
						finish();
					}
				});
		// 如果是多选，添加完成按钮
		if (mIsMulSelect) {
			mTitleBar.setRightButton(getString(R.string.finish),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Multi mode returns the selected ids and names as two ArrayLists with
							// RESULT_OK, then closes the screen.
							Intent intent = new Intent();
							intent.putStringArrayListExtra(
									INTENT_PRODUCT_ID_LIST,
									mContactsView.getSelectContactsId());
							intent.putStringArrayListExtra(
									INTENT_PRODUCT_NAME_LIST,
									mContactsView.getSelectContactsName());
							SelectProductActivity.this.setResult(RESULT_OK,
									intent);
							SelectProductActivity.this.finish();
						}
					});
		}
	}
}
