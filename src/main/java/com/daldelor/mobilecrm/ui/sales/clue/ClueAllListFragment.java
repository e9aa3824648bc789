/*
 * Shows the shared pool of clues as a pull-to-refresh list, sorted newest first and loaded ten at
 * a time from the server. initData first fills the list from the local cache. A pull-down calls
 * the inherited init(), and a pull-up fetches the next page and appends it to mSalesleadList,
 * which ClueAllListAdapter draws. Tapping a row opens that clue's details. The title bar links to
 * the shared and history lists, and getClueSelected takes a clue and then reloads from the first
 * page through refreshData.
 */
package com.daldelor.mobilecrm.ui.sales.clue;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.clue.Clue;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerClue;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.listener.ICallbackListener;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.ui.view.listview.RafPullToRefreshListView;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.NetworkImageViewUtil;
import com.daldelor.raf.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class ClueAllListFragment extends CrmBaseTitleBarLoadDataFragment {
	public static final String INTENT_CURRENT_CLUE = "clue";
	/**
	 * Page size for both requests; the offset sent is pageIndex * 10, so pageIndex 2 asks for rows
	 * starting at 20.
	 */
	private final static int CLUE_SUM_IN_ONE_PAGE = 10;
	
	public static final String INTENT_KEY_CLUE_FROM = "cluefrom";
	public static final String INTENT_VALUE_CLUE_FROM_SPEEDDIAL ="cluefromspeeddial";
	/**
	 * Read from the host activity's intent in onCreateView. It is null when the extra is absent,
	 * which setTitleBarLeftBtn handles by calling equals on the constant.
	 */
	private String clueFrom;
	@InjectView(R.id.clueAll_listView)
	private RafPullToRefreshListView mListView;
	@InjectView(R.id.emptyClue)
	private  ScrollView empty;
	/**
	 * Index of the last page loaded. refreshData sets it to 0, and getClueInPager raises it before
	 * each request and lowers it again on an empty or failed reply, so the next pull-up asks for
	 * the same offset.
	 */
	private int pageIndex;
	
	private ClueAllListAdapter adapter;
	/**
	 * Backing list for the adapter. initData replaces it with the cached list, and getClueInPager
	 * appends server pages to it.
	 */
	private List<Clue> mSalesleadList = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		clueFrom = getActivity().getIntent().getStringExtra(INTENT_KEY_CLUE_FROM);
		return inflater.inflate(R.layout.fragment_clue_all_list, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mListView.setEmptyView(empty);
		// BOTH enables pull-down (reload) and pull-up (next page), wired to the listener below.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Hands the list to the inherited mProgress field, so the base class's progress handling
		// acts on this list.
		mProgress = mListView;
		mSalesleadList = new ArrayList<Clue>();
		adapter = new ClueAllListAdapter();
		mListView.setAdapter(adapter);
		
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				init();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getClueInPager();
				
			}
		});
	}
	
	@Override
	protected void initData() {
		// Reads the cached list stored under "clueListCommon", then posts MSG_WHAT_REFRSH_VIEW
		// instead of touching the adapter directly. If either catch runs, the error is only logged
		// and no refresh message is sent.
		try {
			DaoCache commonCache = new DaoCache(mActivity,
					cacheDaoHelper.getCommonCacheByKey("clueListCommon"));
			if (commonCache != null){
				mSalesleadList = commonCache.getClueList();
 			}
			mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
		} catch (java.sql.SQLException e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		} catch (Exception e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		}
	}
	protected void refreshView() {
		// Hands the adapter the current list object, whether it came from the cache or from
		// appended pages.
		adapter.setList(mSalesleadList);
	}
	private void getClueInPager(){
		// Raised before the request so the offset points past rows already shown; after the first
		// page, 0 becomes 1 and the request starts at 10.
		pageIndex = pageIndex + 1;
		InterfaceManagerClue.getCommonClueList(getActivity(), userAccount.getCompanyId(),
				"create_time", "desc", pageIndex*CLUE_SUM_IN_ONE_PAGE, CLUE_SUM_IN_ONE_PAGE,
				new ISuccessResponseHandler<Object>() {

					@Override
					public void success(Object retObj) throws Exception {
						JSONObject object = (new JSONObject(retObj
								.toString()));
						if (object != null && object.has("clueList")) {
							JSONArray array = object.getJSONArray("clueList");
							if (array != null && array.length() > 0) {
								List<Clue> lstSales = new ArrayList<Clue>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject o = array.getJSONObject(i);
									Clue sal = new Clue();
									sal.fromJsonObject(mActivity, o);
									lstSales.add(sal);
								}

								// New rows go after the existing ones, so the order stays newest
								// first across pages.
								mSalesleadList.addAll(lstSales);
								adapter.setList(mSalesleadList);
								mListView.onRefreshComplete();
							}
							else{
								// nothing more to load, stay on the last loaded page
								pageIndex = pageIndex - 1;
								mListView.onRefreshComplete();
							}	
						}

					}

				}, new IErrorResponseHandler<String>() {

					@Override
					public void error(String retObj) throws Exception {
						// Undoes the increment so that retrying loads the same page, stops the
						// pull animation and shows a failure toast.
						pageIndex = pageIndex - 1;
						mListView.onRefreshComplete();
						ToastUtil.msgShow(getActivity(), "获取数据失败!", 1);
					}
				});
	}
	public void refreshData() {
		addProgress();
		// Starts again from the first page, which is offset 0.
		pageIndex = 0;
		InterfaceManagerClue.getCommonClueList(getActivity(), userAccount.getCompanyId(),
				"create_time", "desc",pageIndex*CLUE_SUM_IN_ONE_PAGE, CLUE_SUM_IN_ONE_PAGE,
				new RefreshSuccessResponseHandler(),
				new RefreshErrorResponseHandler());
	}

	/**
	 * Binds each row to one clue: its content, remaining days, creator name and photo, and
	 * creation time formatted as "yyyy-MM-dd HH:mm".
	 */
	class ClueAllListAdapter  extends RafBaseAdapter<Clue>{
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Clue clue = list.get(position);
			// A recycled row is reused as is. Its child views are looked up again on every bind.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				convertView = inflater.inflate(R.layout.view_clue_all_list_item_middle, parent, false);
				
			}
			TextView txvContent = (TextView)convertView.findViewById(R.id.clueContentTextView);
			txvContent.setText(clue.getContent());
			TextView txvPeople = (TextView)convertView.findViewById(R.id.clueSharePeopleTextView);
			TextView txvDate = (TextView)convertView.findViewById(R.id.clueShareDateTextView);
			FramedNetworkImageView  userIcon = 
					(FramedNetworkImageView)convertView.findViewById(R.id.clueSharedUserLogo);
			TextView txvLastDate = (TextView)convertView.findViewById(R.id.clueLatedDateTextView);
			txvLastDate.setText("剩余"+clue.getLastedDay()+"天");
			
			String userName = "";
			long collectionUserId = clue.getCreateUserId();
			try {
				// Looks up the creator in the local cache. If found, it uses the cached name and
				// compressed photo. If not, it uses the name stored on the clue and sets a null
				// URL so a recycled row does not keep an earlier photo. On SQLException the name
				// stays empty.
				User userAccount = cacheDaoHelper
						.getUserAccountById(collectionUserId);
				if (userAccount != null) {
					userName = userAccount.getUserName();
					userIcon.setImageUrl(userAccount.getPhotoCompressedSrc(mActivity), NetworkImageViewUtil.getImageLoader(ClueAllListFragment.this.getActivity()));
				} else {
					userName = clue.getCreateUserName();
					userIcon.setImageUrl(null, NetworkImageViewUtil.getImageLoader(ClueAllListFragment.this.getActivity()));
				}
			} catch (java.sql.SQLException e) {
				LogUtil.e("DATABASE", "数据库错误", e);
				
			}
			
			txvPeople.setText(userName);
			long theDateCreate = clue.getCreateTime();
			String strDate = DateUtil.dateToString(theDateCreate,
					"yyyy-MM-dd HH:mm", "");

			txvDate.setText(strDate);
			
			// The listener is set on every bind so it captures this row's clue. It opens
			// ClueDetailFragment with the dispose type "find".
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Map<String, Serializable> params = new HashMap<String, Serializable>();
					params.put("salesLeadDisposeType", "find");
					params.put("clue", clue);
					gotoFragmentInActivity(FragmentContainerActivity.class,ClueDetailFragment.class.getName(),params);
				}
			});
			
			return convertView;
		}
		

	}
	/**
	 * Pager adapter over a fixed list of views, where each page is the view at that position.
	 */
	class TabAdapter extends PagerAdapter {  
        private List<View> views;  
    public TabAdapter(List<View> views) {  
        this.views = views;  
    }  
    @Override  
    public int getCount() {  
        return views.size();  
    }  
    @Override  
    public Object instantiateItem(View container, int position) {  
        // A view that still has a parent cannot be added again, so it is first detached from its
        // old parent.
        ViewGroup p = (ViewGroup) views.get(position).getParent();  
        if (p != null) {  
            p.removeView(views.get(position));  
        }  
        ((ViewPager) container).addView(views.get(position));  
        return views.get(position);  
    }  
    @Override  
    public void destroyItem(View container, int position,  
            Object object) {  
        ((ViewPager) container).removeView(views.get(position));  
    }  
    @Override  
    public boolean isViewFromObject(View view, Object object) {  
        // instantiateItem returns the view itself, so a page matches only its own view.
        return view == object;  
    }  
}  
	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("线索公海");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		// When the screen is opened from the speed dial, the left button is a plain back button.
		// Otherwise it is "我的分享" and opens ClueSharedListFragment.
		if(INTENT_VALUE_CLUE_FROM_SPEEDDIAL.equals(clueFrom)){
			super.setLeftBtnBack();
		}else{
			 mTitleBar.setLeftButton("我的分享", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoFragmentInActivity(FragmentContainerActivity.class,ClueSharedListFragment.class.getName());
				}
			 });
		}		
	}
	 
	@Override
	protected void setTitleBarRightBtn() {
		mTitleBar.setRightButton("历史线索", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String,Serializable> params = new HashMap<String, Serializable>();
				// The "allClueHistory" type tells ClueHistoryListFragment which history to show.
				params.put("historyType", "allClueHistory");
				gotoFragmentInActivity(FragmentContainerActivity.class,
						ClueHistoryListFragment.class.getName(),params);
			}
		});
	}
	/**
	 * Shows the save progress, then asks the server to assign the clue to the current user. The
	 * success callback runs refreshData, so the list reloads from page 0. Any exception while
	 * sending is only printed.
	 */
	public void getClueSelected(long clueId) {		
			try {
				addProgressSave();
				InterfaceManagerClue.takeClue(getActivity(), userAccount.getId(), clueId,
						new SaveSuccessCallbackResponseHandler(
								new ICallbackListener() {

									@Override
									public void callback(Object obj) {
										refreshData();
									}
								}), new SaveErrorResponseHandler());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
