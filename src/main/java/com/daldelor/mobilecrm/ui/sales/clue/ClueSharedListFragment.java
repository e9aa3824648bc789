/*
 * Shows the clues the current user has shared, in a pull-to-refresh list that can be pulled from
 * both ends. The cached list under "clueListShare" is shown first, through a handler message that
 * leads to refreshView. refreshData asks for the first page of clues by creation time, newest
 * first. A pull-up calls getTodoInPager, which fetches the page at pageIndex, parses its
 * "clueList" JSON array into Clue objects, appends them to lstClueShared and advances pageIndex.
 * Each row shows the clue text, who took it or the days left, and a status text and image chosen
 * by the clue's result.
 */
package com.daldelor.mobilecrm.ui.sales.clue;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.daldelor.mobilecrm.net.InterfaceManagerClue;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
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

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class ClueSharedListFragment extends CrmBaseTitleBarLoadDataFragment {

	/**
	 * Page size for both the first page and later ones. Offsets are pageIndex times this value, so
	 * pageIndex 2 starts at item 20.
	 */
	private final static int CLUE_SHARED_IN_ONE_PAGE = 10;

	@InjectView(R.id.clueAll_listView)
	private RafPullToRefreshListView mListView;

	@InjectView(R.id.emptyClue)
	private ScrollView empty;

	/**
	 * The list the adapter shows. The cache read in initData may replace it, and later pages are
	 * appended to it.
	 */
	private List<Clue> lstClueShared = null;
	private ClueSharedListAdapter adapter;
	/**
	 * Index of the next page a pull-up asks for. refreshData sets it to 1, and each parsed page
	 * raises it by one.
	 */
	private int pageIndex;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_clue_shared_list, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mListView.setEmptyView(this.empty);
		// BOTH enables pull-down and pull-up, handled below by init() and getTodoInPager
		// respectively.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		this.mProgress = mListView;

		// 初始化列表数据
		lstClueShared = new ArrayList<Clue>();
		adapter = new ClueSharedListAdapter();
		mListView.setAdapter(adapter);
		// 初始化事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Clue currentLead = (Clue) parent.getAdapter().getItem(position);
				Map<String, Serializable> params = new HashMap<String, Serializable>();
				params.put("salesLeadDisposeType", "share");
				params.put("clue", currentLead);
				gotoFragmentInActivity(FragmentContainerActivity.class,
						ClueDetailFragment.class.getName(), params);
			}
		});
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						init();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getTodoInPager();
					}
				});
	}

	@Override
	protected void initData() {
		try {
			DaoCache commonCache = new DaoCache(mActivity,
					cacheDaoHelper.getCommonCacheByKey("clueListShare"));
			if (commonCache != null) {
				lstClueShared = commonCache.getClueList();
			}
		} catch (SQLException ex) {
			LogUtil.e("DATABASE", "数据库错误", ex);
		} catch (Exception e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		}
		// 通过Handler触发数据刷新
		mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
	}

	@Override
	protected void refreshView() {
		adapter.setList(lstClueShared);
	}

	private void getTodoInPager() {

		// Example: right after a refresh pageIndex is 1, so this asks for offset 10 and 10 clues.
		InterfaceManagerClue.getShareClueList(getActivity(),
				userAccount.getId(), "create_time",
				"desc", pageIndex
						* CLUE_SHARED_IN_ONE_PAGE, CLUE_SHARED_IN_ONE_PAGE,
				new ISuccessResponseHandler<Object>() {

					@Override
					public void success(Object retObj) throws Exception {
						JSONObject object = new JSONObject(retObj.toString());
						// A reply without a "clueList" key only stops the pull indicator.
						// pageIndex stays the same, so the next pull-up asks for the same offset.
						if (object != null && object.has("clueList")) {

							JSONArray array = object.getJSONArray("clueList");

							if (array != null) {
								List<Clue> lstSales = new ArrayList<Clue>();
								for (int i = 0; i < array.length(); i++) {
									JSONObject o = array.getJSONObject(i);
									Clue sal = new Clue();
									sal.fromJsonObject(mActivity, o);
									lstSales.add(sal);
								}
								// The new clues are appended and the whole list is handed back to
								// the adapter. pageIndex moves on only after a page has been
								// parsed.
								lstClueShared.addAll(lstSales);
								adapter.setList(lstClueShared);
								pageIndex++;

								// The pull indicator is stopped on every path: parsed page, reply
								// without the key, and error.
								mListView.onRefreshComplete();
							}
						} else {
							mListView.onRefreshComplete();
						}
					}
				}, new IErrorResponseHandler<String>() {
					@Override
					public void error(String retObj) throws Exception {
						// On error pageIndex is left unchanged, so the next pull-up retries the
						// same offset.
						mListView.onRefreshComplete();
					}
				});

	}

	@Override
	public void refreshData() {
		this.addProgress();
		InterfaceManagerClue.getShareClueList(getActivity(),
				userAccount.getId(), "create_time",
				"desc", 0,
				CLUE_SHARED_IN_ONE_PAGE,
				new RefreshSuccessResponseHandler(),
				new RefreshErrorResponseHandler());
		// Once the first-page request is sent, pageIndex ends at 1. The first pull-up after a
		// refresh then starts at offset 10.
		this.pageIndex = 0;
		this.pageIndex++;
	}

	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("我分享的线索");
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
				// The history screen learns from "sharedHistory" to list shared clues rather than
				// received ones.
				params.put("historyType", "sharedHistory");
				gotoFragmentInActivity(FragmentContainerActivity.class,
						ClueHistoryListFragment.class.getName(), params);
			}
		});
	}

	/**
	 * Builds rows for the shared list from RafBaseAdapter's list. Each row's child views are
	 * looked up once and kept in a ViewClueItem set as the row's tag.
	 */
	class ClueSharedListAdapter extends RafBaseAdapter<Clue> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewClueItem itmView;
			if (convertView == null) {
				convertView = LayoutInflater.from(ClueSharedListFragment.this.getActivity())
						.inflate(R.layout.view_clue_shared_list_item, parent,
								false);
				itmView = new ViewClueItem();
				itmView.txvContent = (TextView) convertView
						.findViewById(R.id.clueSharedContentTextView);
				itmView.txvReceiver = (TextView) convertView
						.findViewById(R.id.clueReceiverTextView);
				itmView.txvStatus = (TextView) convertView
						.findViewById(R.id.statusClueTextView);
				itmView.txvStatusImg = (ImageView) convertView
						.findViewById(R.id.statusClueImageView);
				convertView.setTag(itmView);
			} else {
				itmView = (ViewClueItem) convertView.getTag();
			}
			Clue clueShared = this.list.get(position);
			itmView.txvContent.setText(clueShared.getContent());
			
			// 取线索当前领取人id
			long takerId =clueShared.getTakeUserId();
			try {
				cacheDaoHelper.getUserAccountById(takerId);
			}catch (SQLException ex) {
				LogUtil.e("DATABASE", "数据库错误", ex);
			}
			// A clue with no taker name shows its days left. Otherwise the row shows the taker's
			// name.
			if(TextUtils.isEmpty(clueShared.getTakeUserName())){
				itmView.txvReceiver.setText("剩余"+clueShared.getLastedDay()+"天");
			}else{
			   itmView.txvReceiver.setText("已由"+clueShared.getTakeUserName()+"领取");
			}
			
			final int clueResult = clueShared.getResult(); //STATUS 0 初始状态  1晋级  2 关闭 3退回
			// A result outside 0 to 3 clears the status text and image.
			switch(clueResult) {
			// Each case sets both the text and the image, because a recycled row still shows the
			// previous clue's status until it is overwritten.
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

	/**
	 * Holds one row's views. The adapter creates it once per inflated row and keeps it in the
	 * row's tag.
	 */
	class ViewClueItem {
		private ImageView txvStatusImg;
		private TextView txvStatus;
		private TextView txvContent;
		private TextView txvReceiver;
	}

}
