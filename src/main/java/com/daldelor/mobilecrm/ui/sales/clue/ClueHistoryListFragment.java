/*
 * Shows one of three clue histories, chosen by the historyType extra of the host activity's
 * intent: the company-wide pool, clues the user shared, or clues the user received. The type
 * selects the cache key that initData reads, the server request for the first page and for further
 * pages, the title, and which person each row shows. mCurrentPagerIndex tracks the last page
 * loaded: pull-up raises it before a request and any failure or empty answer lowers it again.
 * addMoreClue appends each further page to the same clues list, and the adapter redraws from that
 * list.
 */
package com.daldelor.mobilecrm.ui.sales.clue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.ui.view.listview.RafPullToRefreshListView;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.NetworkImageViewUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 线索历史，依据前一页面传入历史类型显示不同内容
 * 1. 全部线索历史 
 * 2. 我分享线索历史
 * 3. 我领取线索历史
 *
 */
public class ClueHistoryListFragment extends
		CrmBaseTitleBarLoadDataFragment {
	
	/**
	 * Intent extra key and its three accepted values; any other value, or no extra, matches no
	 * branch below.
	 */
	public static final String INTENT_PARAM_NAME_OF_HISTORY_TYPE = "historyType";
	public static final String HISTORY_TYPE_OF_ALL_CLUE = "allClueHistory";
	public static final String HISTORY_TYPE_OF_PERSONAL_SHARED = "sharedHistory";
	public static final String HISTORY_TYPE_OF_PERSONAL_RECEIVED = "receivedHistory";
	
	/**
	 * Serves both as the page size and as the offset step, so offset = page index × 10.
	 */
	public static final int CLUE_SUM_IN_ONE_PAGER = 10;	
	@InjectView(R.id.sortByFinishTime)
	private TextView mSortByFinishTime;
	@InjectView(R.id.sortBySharedTime)
	private TextView mSortBySharedTime;
	@InjectView(R.id.clueAllListView)
	private RafPullToRefreshListView listView;
	private HistoryAdapter adapter;
	private List<Clue> clues;	// 所有线索历史
	/**
	 * Zero after initData; for example, the second pull-up sets it to 2 and requests offset 20,
	 * that is rows 21 to 30.
	 */
	private int mCurrentPagerIndex; // 加载更多时，页码
	private String mHistoryType;	// 历史类型
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Read when the view is created; if the extra is absent the field is null, and every
		// equals check below is called on a constant, so null simply matches nothing.
		mHistoryType = getActivity().getIntent().getStringExtra(INTENT_PARAM_NAME_OF_HISTORY_TYPE);
		return inflater.inflate(R.layout.fragment_clue_history_list,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new HistoryAdapter();
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		
		// 设置刷新视图
		mProgress = listView;
	}

	@Override
	protected void initData() {
		// Resetting the index makes the first pull-up after a reload ask for offset 10 again.
		this.mCurrentPagerIndex = 0;
		try {
			DaoCache dc = getDaoCacheByHistoryType();
			if (dc != null) {
				// For an unknown type dc is null and clues keeps its previous value, null on first
				// load.
				this.clues = dc.getClueList();
			}
		} catch (SQLException e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		} catch (Exception e) {
			LogUtil.e("DATA", "数据错误", e);
		}
	}
	
	/**
	 * Maps each history type to its cache key; returns null for an unrecognised type.
	 */
	private DaoCache getDaoCacheByHistoryType() throws SQLException {
		DaoCache daoCache = null;
		if (HISTORY_TYPE_OF_ALL_CLUE.equals(mHistoryType)) {
			daoCache = new DaoCache(mActivity,
					cacheDaoHelper.getCommonCacheByKey("clueListCommonHistory"));
		} else if (HISTORY_TYPE_OF_PERSONAL_SHARED.equals(mHistoryType)) {
			daoCache = new DaoCache(mActivity,
					cacheDaoHelper.getCommonCacheByKey("clueListShareHistory"));
		} else if (HISTORY_TYPE_OF_PERSONAL_RECEIVED.equals(mHistoryType)) {
			daoCache = new DaoCache(mActivity,
					cacheDaoHelper.getCommonCacheByKey("clueListObtainHistory"));
		}
		return daoCache;
	}
	
	@Override
	protected void refreshView() {
		adapter.setList(clues);
		// Listeners are installed here, so each view refresh replaces them with new ones.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				ClueHistoryListFragment.this.refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				addProgress();
				// Incremented before the request because the getMore methods compute the offset
				// from the new value; each failure path decrements it to undo this.
				mCurrentPagerIndex ++;
				//获取下一页数据
				if (HISTORY_TYPE_OF_ALL_CLUE.equals(mHistoryType)) {
					getMoreAllClueHistory();
				} else if (HISTORY_TYPE_OF_PERSONAL_SHARED.equals(mHistoryType)) {
					getMorePersonalSharedHistory();
				} else if (HISTORY_TYPE_OF_PERSONAL_RECEIVED.equals(mHistoryType)) {
					getMorePersonalReceivedHistory();
				}
			}
		});
		
		//设置点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				Clue currentLead = (Clue)parent.getAdapter().getItem(position); 
				Map<String, Serializable> params = new HashMap<String, Serializable>();
				// Passes "history" so the detail screen knows the clue came from a history list.
				params.put("salesLeadDisposeType", "history");
                params.put("clue", currentLead);
				gotoFragmentInActivity(FragmentContainerActivity.class, ClueDetailFragment.class.getName(), params);
			}
			
		});
	}

	@Override
	public void refreshData() {
		addProgress();
		// An unrecognised type sends no request after addProgress.
		if (HISTORY_TYPE_OF_ALL_CLUE.equals(mHistoryType)) {
			refreshAllClueHistory();
		} else if (HISTORY_TYPE_OF_PERSONAL_SHARED.equals(mHistoryType)) {
			refreshPersonalSharedHistory();
		} else if (HISTORY_TYPE_OF_PERSONAL_RECEIVED.equals(mHistoryType)) {
			refreshPersonalReceivedHistory();
		}
	}


	private void refreshAllClueHistory() {
		// Company-wide history is filtered by the company id and sorted by createTime, newest
		// first; the two personal histories use the user's id instead.
		InterfaceManagerClue.getCommonClueHistoryList(
				getActivity(), userAccount.getCompanyId(),
				"createTime", "desc",
				0, CLUE_SUM_IN_ONE_PAGER,
				new RefreshSuccessResponseHandler(),
				new RefreshErrorResponseHandler());
	}
	private void getMoreAllClueHistory() {
		InterfaceManagerClue.getCommonClueHistoryList(getActivity(), userAccount.getCompanyId(),
				"createTime", "desc",
				mCurrentPagerIndex * CLUE_SUM_IN_ONE_PAGER, CLUE_SUM_IN_ONE_PAGER,
				new ISuccessResponseHandler<Object>() {
					@Override
					public void success(Object retObj) throws Exception {
						addMoreClue(retObj.toString());
					}
				}, new IErrorResponseHandler<String>() {
					@Override
					public void error(String retObj) throws Exception {
						// Undoes the pre-request increment so the next pull-up retries the same
						// offset.
						mCurrentPagerIndex --;
						removeProgress();
					}
				});
	}
	
	private void refreshPersonalSharedHistory() {
		InterfaceManagerClue.getShareClueHistoryList(
				getActivity(), userAccount.getId(),
				"createTime", "desc",
				0, CLUE_SUM_IN_ONE_PAGER,
				new RefreshSuccessResponseHandler(),
				new RefreshErrorResponseHandler());
	}
	private void getMorePersonalSharedHistory() {
		InterfaceManagerClue.getShareClueHistoryList(getActivity(), userAccount.getId(),
				"createTime", "desc",
				mCurrentPagerIndex * CLUE_SUM_IN_ONE_PAGER, CLUE_SUM_IN_ONE_PAGER,
				new ISuccessResponseHandler<Object>() {
					@Override
					public void success(Object retObj) throws Exception {
						addMoreClue(retObj.toString());
					}
				}, new IErrorResponseHandler<String>() {
					@Override
					public void error(String retObj) throws Exception {
						mCurrentPagerIndex --;
						removeProgress();
					}
				});
	}
	
	private void refreshPersonalReceivedHistory() {
		InterfaceManagerClue.getObtainClueHistoryList(
				getActivity(), userAccount.getId(),
				"takeTime", "desc",
				0, CLUE_SUM_IN_ONE_PAGER,
				new RefreshSuccessResponseHandler(),
				new RefreshErrorResponseHandler());
	}
	private void getMorePersonalReceivedHistory() {
		// Received history sorts by takeTime rather than createTime, matching
		// refreshPersonalReceivedHistory.
		InterfaceManagerClue.getObtainClueHistoryList(getActivity(), userAccount.getId(),
				"takeTime", "desc",
				mCurrentPagerIndex * CLUE_SUM_IN_ONE_PAGER, CLUE_SUM_IN_ONE_PAGER,
				new ISuccessResponseHandler<Object>() {
					@Override
					public void success(Object retObj) throws Exception {
						addMoreClue(retObj.toString());
					}
				}, new IErrorResponseHandler<String>() {
					@Override
					public void error(String retObj) throws Exception {
						mCurrentPagerIndex --;
						removeProgress();
					}
				});
	}
	
	/**
	 * 加载的更多数据，就是线索历史列表，因此在该函数中将JSON转换为实体，并且加入clues列表中，
	 * 并且刷新列表适配器即可
	 * 
	 * @see CrmBaseTitleBarLoadDataFragment#removeProgress()
	 * 
	 * @param jsonString
	 * @throws Exception
	 */
	private void addMoreClue(String jsonString) throws Exception {
		// Unparsable text throws here, and the exception propagates out of the success handler
		// without reaching the rollback below.
		JSONObject jsonObject = new JSONObject(jsonString);
		// A response without clueList is treated as a failure: the page index is rolled back and
		// progress is cleared.
		if (jsonObject == null || !jsonObject.has("clueList")) {
			this.mCurrentPagerIndex --;
			removeProgress();
			return ;
		}
		JSONArray jsonArray = jsonObject.getJSONArray("clueList");
		if (jsonArray.length() > 0) {
			List<Clue> historyClues = new ArrayList<Clue>();
			for (int i=0; i<jsonArray.length(); i++) {
				Clue clue = new Clue();
				clue.fromJsonObject(jsonArray.getJSONObject(i));
				historyClues.add(clue);
			}
			// Appends to the list that initData loaded, so clues must already be non-null at this
			// point.
			this.clues.addAll(historyClues);
			// Passing the same list again makes the adapter redraw with the appended rows.
			adapter.setList(this.clues);
			removeProgress();
			return ;
		}
		
		// An empty clueList means no further page; rolling back keeps the index on the last page
		// that held data.
		this.mCurrentPagerIndex --;
		removeProgress();
	}

	@Override
	protected void setTitleBarTitles() {
		// An unrecognised type leaves the title unset.
		if (HISTORY_TYPE_OF_ALL_CLUE.equals(mHistoryType)) {
			setOnlyOneTitle("线索公海历史");
		} else if (HISTORY_TYPE_OF_PERSONAL_SHARED.equals(mHistoryType)) {
			setOnlyOneTitle("我分享线索历史");
		} else if (HISTORY_TYPE_OF_PERSONAL_RECEIVED.equals(mHistoryType)) {
			setOnlyOneTitle("我领取线索历史");
		}
	}

	
	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
	}

	class HistoryAdapter extends RafBaseAdapter<Clue> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.view_clue_all_list_item_middle, parent, false);
				holder = new ViewHolder();
				holder.userLogo = (FramedNetworkImageView)convertView.findViewById(R.id.clueSharedUserLogo);
				holder.sharedUserName = (TextView)convertView.findViewById(R.id.clueSharePeopleTextView);
				
				holder.clueTakeOrShareText = (TextView)convertView.findViewById(R.id.clueTakeOrShareText);
				
				holder.clueContent = (TextView)convertView.findViewById(R.id.clueContentTextView);
				holder.clueLastDate = (TextView)convertView.findViewById(R.id.clueLatedDateTextView);
				holder.clueShareDate = (TextView)convertView.findViewById(R.id.clueShareDateTextView);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			Clue clue = list.get(position);
			// Shared history shows the user who took the clue; the other types show its creator.
			// mHistoryType is fixed for the fragment, so recycled rows never carry the other
			// branch's label.
			if (HISTORY_TYPE_OF_PERSONAL_SHARED.equals(mHistoryType)) {
				holder.clueTakeOrShareText.setText("领取线索");
				User takeUser = null;
				try {
					takeUser = cacheDaoHelper.getUserAccountById(clue.getTakeUserId());
				} catch (SQLException e) {
					LogUtil.e("DATABASE", "数据库错误", e);
				}
				if (takeUser != null) {
					holder.sharedUserName.setText(takeUser.getUserName());
					holder.userLogo.setImageUrl(
							takeUser.getPhotoCompressedSrc(getActivity()), 
							NetworkImageViewUtil.getImageLoader(getActivity()));
				} else {
					// When the taker is not in the local cache, the name stored on the clue is
					// used and a null URL clears the avatar left on a recycled row.
					holder.sharedUserName.setText(clue.getTakeUserName());
					holder.userLogo.setImageUrl(
							null, 
							NetworkImageViewUtil.getImageLoader(getActivity()));
				}
				
			} else {
				User sharedUser = null;
				try {
					sharedUser = cacheDaoHelper.getUserAccountById(clue.getCreateUserId());
				} catch (SQLException e) {
					LogUtil.e("DATABASE", "数据库错误", e);
				}
				if (sharedUser != null) {
					holder.sharedUserName.setText(sharedUser.getUserName());
					holder.userLogo.setImageUrl(
							sharedUser.getPhotoCompressedSrc(getActivity()), 
							NetworkImageViewUtil.getImageLoader(getActivity()));
				}else {
					// A creator missing from the local cache is shown as a deleted user.
					holder.sharedUserName.setText("已删除用户");
					// 清除复用视图中残留的头像
					holder.userLogo.setImageUrl(
							null, 
							NetworkImageViewUtil.getImageLoader(getActivity()));
				}
			}
			
			holder.clueContent.setText(clue.getContent());
			
			// Only result 1 (promoted) and 2 (closed) have their own labels; any other value, such
			// as 0 or 3, is labelled expired.
			if (clue.getResult() == 1) {
				// 已晋级
				holder.clueLastDate.setText("已晋级");
			} else if (clue.getResult() == 2) {
				// 已关闭
				holder.clueLastDate.setText("已关闭");
			} else {
				// 已过期
				holder.clueLastDate.setText("已过期");
			}
			// Formats createTime to minute precision as year-month-day hour:minute; the third
			// argument is passed as an empty string.
			String strDate = DateUtil.dateToString(clue.getCreateTime(), "yyyy-MM-dd HH:mm", "");
			holder.clueShareDate.setText(strDate);
			return convertView;
		}
		
		/**
		 * Cached in each row's tag so that recycled rows skip findViewById.
		 */
		class ViewHolder {
			FramedNetworkImageView userLogo;
			
			TextView sharedUserName;
			
			TextView clueTakeOrShareText;
			
			TextView clueContent;
			
			TextView clueLastDate;
			
			TextView clueShareDate;
		}
		
	}

}
