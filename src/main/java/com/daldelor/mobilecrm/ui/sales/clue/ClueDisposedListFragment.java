/*
 * Shows the signed-in user's handled sales clues in a pull-to-refresh list and opens a clue's
 * detail screen on tap. initData fills the list from the local common cache and then asks for a
 * view refresh, and refreshView hands the list to the adapter. refreshData shows progress and
 * requests the first page from the server through the base class's refresh handlers. Each row
 * shows the clue text, the creator's name looked up in the local user cache, and a status label
 * with an icon.
 */
package com.daldelor.mobilecrm.ui.sales.clue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.view.listview.RafPullToRefreshListView;
import com.daldelor.raf.util.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 已处理线索
 *
 */
public class ClueDisposedListFragment extends
		CrmBaseTitleBarLoadDataFragment {
	@InjectView(R.id.clueAll_listView)
	private RafPullToRefreshListView mListView;
	
	/**
	 * Shown by the list in place of the rows while the adapter has no items.
	 */
	@InjectView(R.id.emptyClue)
	private ScrollView empty;

	/**
	 * Stays null until onViewCreated sets an empty list, so initData and refreshView must run
	 * after the view is created.
	 */
	private List<Clue> lstCluedDisposed = null;
	private ClueDisposedListAdapter adapter;
	
	// 每页大小
	private static final int CLUE_DISPOSED_IN_ONE_PAGE = 10;
	private int pageIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_clue_shared_list,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 设置空页面
		mListView.setEmptyView(empty);
		// 设置上下拉刷新多页
		mListView.setMode(PullToRefreshBase.Mode.BOTH);

		// 设置内容显示视图
		mProgress = mListView;
		
		// 初始化已处理的线索
		lstCluedDisposed = new ArrayList<Clue>();
		adapter = new ClueDisposedListAdapter();
		mListView.setAdapter(adapter);
		
		// 设置点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			// Marks the detail as opened from the disposed list by passing "dispose" under
			// salesLeadDisposeType, the extra ClueDetailFragment reads, as the history list does.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Map<String, Serializable> params = new HashMap<String, Serializable>();
				params.put("salesLeadDisposeType", "dispose");
				
				// The item is read through the parent's adapter rather than the field, so position
				// and lookup stay in the same index space if the list wraps the adapter with
				// header rows.
				Clue currentLead = (Clue)parent.getAdapter().getItem(position); 
				params.put("clue", currentLead);
				gotoFragmentInActivity(FragmentContainerActivity.class, ClueDetailFragment.class.getName(), params);
			}
		});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down reruns the base class's init rather than calling refreshData directly.
				init();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getTodoInPager();
			}
		});
	}

	/**
	 * Reads the disposed clues (the user's received-clue history) from the common cache under
	 * key "clueListObtainHistory". Any exception is logged and the list already held is kept.
	 * Message 1001 is posted in both cases.
	 */
	@Override
	protected void initData() {
		try {
			DaoCache commonCache = new DaoCache(mActivity,
					cacheDaoHelper.getCommonCacheByKey("clueListObtainHistory"));
			if (commonCache != null) {
				this.lstCluedDisposed = commonCache.getClueList();
			}
		} catch (SQLException e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		} catch(Exception e){
			LogUtil.e("DATABASE", "数据库错误", e);
		}
		
		mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);		
	}

	@Override
	public void refreshData() {
		addProgress();
		// Offset 0 with page size 10 fetches only the first page, newest takeTime first, filtered
		// by the user's id.
		InterfaceManagerClue.getObtainClueHistoryList(getActivity(), userAccount.getId(), "takeTime", "desc", 0, CLUE_DISPOSED_IN_ONE_PAGE,
				new RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
	}

	@Override
	protected void refreshView() {
		// Runs when the refresh message is handled, so it shows whatever list initData or a
		// refresh last stored.
		adapter.setList(lstCluedDisposed);
	}

	@Override
	protected void setTitleBarTitles() {
	}

	@Override
	protected void setTitleBarLeftBtn() {
	}

	@Override
	protected void setTitleBarRightBtn() {
	}

	private void getTodoInPager() {
	}

	// 已处理线索列表视图展示封装
	class ViewClueItem {
		// 销售线索内容
		private TextView txvContent;

		// 销售线索处理者
		private TextView txvCreateUser;

		// 销售线索状态
		private TextView txvStatus;
		
		private ImageView txvStatusImg;
	}

	// 已处理线索
	class ClueLead {

		// 线索内容
		private String clueContent;

		// 线索处理者
		private String clueDisposer;

		// 线索状态
		private String clueStatus;

		public String getClueContent() {
			return clueContent;
		}

		public void setClueContent(String clueContent) {
			this.clueContent = clueContent;
		}

		public String getClueDisposer() {
			return clueDisposer;
		}

		public void setClueDisposer(String clueReceiver) {
			this.clueDisposer = clueReceiver;
		}

		/**
		 * The share-status accessors read and write clueStatus, and setClueDisposer stores its
		 * clueReceiver argument in clueDisposer.
		 */
		public String getClueShareStatus() {
			return clueStatus;
		}

		public void setClueShareStatus(String clueShareStatus) {
			this.clueStatus = clueShareStatus;
		}
	}

	class ClueDisposedListAdapter extends RafBaseAdapter<Clue> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewClueItem itmView;
			// Inflates and caches the child views in the row tag only for new rows; recycled rows
			// reuse the cached holder and skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.view_clue_shared_list_item, parent, false);
				itmView = new ViewClueItem();
				itmView.txvContent = (TextView) convertView
						.findViewById(R.id.clueSharedContentTextView);
				itmView.txvCreateUser = (TextView) convertView
						.findViewById(R.id.clueReceiverTextView);
				itmView.txvStatus = (TextView) convertView
						.findViewById(R.id.statusClueTextView);
				itmView.txvStatusImg = (ImageView)convertView.findViewById(R.id.statusClueImageView);
						
				convertView.setTag(itmView);
			} else {
				itmView = (ViewClueItem) convertView.getTag();
			}

			// list is the adapter's backing list, set through setList from refreshView.
			Clue clueDisposed = list.get(position);
			itmView.txvContent.setText(clueDisposed.getContent());
			long createId = clueDisposed.getCreateUserId();
			
			// Starts empty so that a missing user or a database error shows a blank name instead
			// of the name left on a recycled row.
			String userName = "";
			try {
				// This local userAccount shadows the fragment's userAccount only inside the try
				// block.
				User userAccount = ClueDisposedListFragment.this.cacheDaoHelper
						.getUserAccountById(createId);
				if (userAccount != null) {
					userName = userAccount.getUserName();
				}
			} catch (SQLException e) {
				LogUtil.e("DATABASE", "数据库错误", e);
			}
			itmView.txvCreateUser.setText(userName);
			
			int clueResult = clueDisposed.getResult();
			// Only results 0 to 3 set the status. Any other value clears the text and image that
			// the recycled row already shows.
			switch(clueResult){
				case 0:
					itmView.txvStatus.setText("未处理");
					itmView.txvStatusImg.setImageResource(R.drawable.clue_notstart);
					break;
				case 1:
					itmView.txvStatus.setText("已晋级");
					itmView.txvStatusImg.setImageResource(R.drawable.clue_levelup);
					break;
				case 2:
					itmView.txvStatus.setText("已关闭");
					itmView.txvStatusImg.setImageResource(R.drawable.clue_closed);
					break;
				case 3:
					itmView.txvStatus.setText("已退回");
					itmView.txvStatusImg.setImageResource(R.drawable.clue_returned);
					break;
				default:
					itmView.txvStatus.setText("");
					itmView.txvStatusImg.setImageDrawable(null);
					break;
			}

			return convertView;
		}

	}
}
