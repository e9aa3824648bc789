/*
 * Shows the clues the current user has received, in a pull-to-refresh swipe list with an empty
 * view. initData reads a cached clue list stored under "clueListObtain", and refreshView puts it
 * into the adapter and wires pull-down, pull-up and item clicks. refreshData asks the server for
 * the first 10 clues sorted by take time, newest first, and hands the reply to the base class's
 * refresh handlers. Each row shows the clue text, its creator's photo and name from the local user
 * cache, and the days left with the number in red.
 */
package com.daldelor.mobilecrm.ui.sales.clue;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.daldelor.raf.ui.view.listview.RafPullToRefreshSwipeMenuListView;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.NetworkImageViewUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class ClueReceivedSalesClueFragment extends
		CrmBaseTitleBarLoadDataFragment {

	@InjectView(R.id.swipeMenuListView)
	private RafPullToRefreshSwipeMenuListView mSwipeMenuListView;

	@InjectView(R.id.emptyClue)
	private LinearLayout empty;

	/**
	 * Reads rows from RafBaseAdapter's list, which refreshView sets from leads.
	 */
	private SalesReceivedLeadAdapter adapter;
	private List<Clue> leads;
	/**
	 * Number of pages beyond the first that pull-up has asked for. It starts at 0, and the offset
	 * sent to the server is this value times 10.
	 */
	private int mCurrentPagerIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_sales_received_lead_list,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 初始化数据
		adapter = new SalesReceivedLeadAdapter();
		mSwipeMenuListView.setAdapter(adapter);
		mSwipeMenuListView.setEmptyView(empty);
		// The list view is made the base class's progress view, mProgress.
		this.mProgress = this.mSwipeMenuListView;
	}

	@Override
	protected void initData() {
		try {
			// If the cache read throws, the error is logged and leads keeps its previous value,
			// which is null before any successful read.
			DaoCache daoCache = new DaoCache(this.getActivity(),
					this.cacheDaoHelper.getCommonCacheByKey("clueListObtain"));
			if (daoCache != null) {
				leads = daoCache.getClueList();
			}
		} catch (SQLException ex) {
			LogUtil.e("DATABASE", "数据库错误", ex);
		} catch (Exception e) {
			LogUtil.e("DATA", "数据错误", e);
		}
	}

	@Override
	protected void refreshView() {
		adapter.setList(leads);
		mSwipeMenuListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down runs init() again rather than fetching a page itself.
				init();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				// The index is raised before the request, so the first pull-up asks for offset 1 ×
				// 10 = 10, the second for 20, and so on.
				mCurrentPagerIndex++;
				InterfaceManagerClue.getObtainClueList(getActivity(),
						userAccount.getId(), "takeTime",
						"desc",
						mCurrentPagerIndex * 10,
						10,
						new ISuccessResponseHandler<Object>() {
							@Override
							public void success(Object retObj) throws Exception {
							}
						}, new IErrorResponseHandler<String>() {
							@Override
							public void error(String retObj) throws Exception {
								// A failed request lowers the index again, so the next pull-up
								// asks for the same page.
								mCurrentPagerIndex--;
							}
						});
			}
		});
		// listener item click event
		mSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
				Clue currentLead = (Clue) parent.getAdapter().getItem(position);
				Map<String, Serializable> params = new HashMap<String, Serializable>();
				// ClueDetailFragment gets the clue and the dispose type "receive". The shared list
				// passes "share" for the same screen.
				params.put("clue", currentLead);
				params.put("salesLeadDisposeType", "receive");
				gotoFragmentInActivity(FragmentContainerActivity.class,
						ClueDetailFragment.class.getName(), params);
			}
		});
	}


	@Override
	public void refreshData() {
		this.addProgress();
		// A refresh always asks for the first page: offset 0, 10 clues, sorted by "takeTime" in
		// "desc" order.
		InterfaceManagerClue.getObtainClueList(getActivity(),
				userAccount.getId(), "takeTime",
				"desc", 0, 10,
				new RefreshSuccessResponseHandler(),
				new RefreshErrorResponseHandler());
	}

	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("我领取的线索");
	}


	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
		mTitleBar.setRightButton("历史", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Serializable> params = new HashMap<String, Serializable>();
				// The history screen learns from the "receivedHistory" value which history to
				// list.
				params.put("historyType", "receivedHistory");
				gotoFragmentInActivity(FragmentContainerActivity.class,
						ClueHistoryListFragment.class.getName(), params);
			}
		});
	}

	/**
	 * Builds rows for the received list. Each row's child views are looked up once and kept in a
	 * ViewHolder set as the row's tag.
	 */
	class SalesReceivedLeadAdapter extends RafBaseAdapter<Clue> {

		class ViewHolder {
			public FramedNetworkImageView userLogo;
			public TextView sharedUser;
			public TextView remainedTime;
			public TextView content;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater
						.from(ClueReceivedSalesClueFragment.this.getActivity()).inflate(
								R.layout.fragment_sales_received_lead_list_item,
								parent, false);
				holder = new ViewHolder();
				holder.userLogo = (FramedNetworkImageView) convertView
						.findViewById(R.id.clueSharedUserLogo);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.sharedUser = (TextView) convertView
						.findViewById(R.id.sharedUser);
				holder.remainedTime = (TextView) convertView
						.findViewById(R.id.remainedTime);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The clue is read from RafBaseAdapter's list at the row's position. The holder's
			// views are then overwritten, so nothing from a recycled row's earlier clue stays
			// visible.
			final Clue salesLead = this.list.get(position);
			holder.content.setText(salesLead.getContent());
			try {
				// The creator is looked up in the local user cache. If no user is found, the logo
				// and name views are cleared; if the lookup throws, they are left as they were.
				final User user = cacheDaoHelper.getUserAccountById(salesLead
						.getCreateUserId());
				if (user != null) {
					holder.userLogo.setImageUrl(
							user.getPhotoCompressedSrc(
									ClueReceivedSalesClueFragment.this.getActivity()),
							NetworkImageViewUtil
									.getImageLoader(ClueReceivedSalesClueFragment.this
											.getActivity()));
					holder.sharedUser.setText(user.getUserName());
				} else {
					holder.userLogo.setImageUrl(null, NetworkImageViewUtil
							.getImageLoader(ClueReceivedSalesClueFragment.this
									.getActivity()));
					holder.sharedUser.setText("");
				}
			} catch (SQLException ex) {
				LogUtil.e("DATABASE", "数据库错误", ex);
			}

			// The prefix before the number is two characters long, so the red span runs from index
			// 2 to 2 plus the number's length. Example: 5 days colours index 2 up to 3, and 12
			// days colours 2 up to 4.
			String takenDays = String.valueOf(salesLead.getLastedDay());
			SpannableString ss = new SpannableString("剩余" + takenDays + "天");
			ss.setSpan(new ForegroundColorSpan(Color.RED), 2,
					takenDays.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.remainedTime.setText(ss);

			return convertView;
		}

	}
}
