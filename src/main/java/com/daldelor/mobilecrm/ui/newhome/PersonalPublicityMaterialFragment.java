/*
 * Shows one user's leaflets, each with its name, image and counters, in a pull-to-refresh list
 * that pages ten items at a time. When the view is created, the user is looked up from the cache
 * by userId; without a user, neither loader sends a request. refreshData fetches from offset 0 and
 * replaces the shared mLeafletList, while a pull-up calls loadMoreData, which appends from the
 * current size. Both response callbacks change mLeafletList and then post a code to handler. The
 * handler clears the progress state and either gives the list to the adapter or shows a toast that
 * nothing more came back.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.leaflet.Leaflet;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerSalesLog;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.adapter.ViewHolder;
import com.daldelor.raf.ui.view.imageview.RafNetworkSelectableRoundedImageView;
import com.daldelor.raf.ui.view.listview.RafPullToRefreshListView;
import com.daldelor.raf.util.FastJsonUtil;
import com.daldelor.raf.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 宣传资料
 * 
 */
public class PersonalPublicityMaterialFragment extends CrmBaseTitleBarLoadDataFragment {

	/**
	 * Besides showing the rows, this view is also stored as mProgress in onViewCreated.
	 */
	@InjectView(R.id.publicityMaterialList)
	private RafPullToRefreshListView mListView;

	/**
	 * Id of the user whose leaflets are shown; zero or less skips the cache lookup. It comes from
	 * the constructor and is carried through saved state under the key "userId".
	 */
	private long userId;
	private User user;
	/**
	 * One list shared by both loaders and the adapter: refreshData clears and refills it,
	 * loadMoreData appends to it, and its size is the next paging offset.
	 */
	private List<Leaflet> mLeafletList;
	private LeafletAdapter mAdapter;
	
	/**
	 * Codes posted to handler; REFRESH_DATA_ERROR falls to the default branch, so an error only
	 * removes the progress state.
	 */
	private static final int REFRESH_DATA_SUCCESS = 0; // 成功数据
	private static final int REFRESH_DATA_ERROR = 1; // 返回错误
	private static final int REFRESH_NO_MORE_DATA = 2; // 没有更多数据了
	
	public PersonalPublicityMaterialFragment() {
		super();
	}

	/**
	 * A fragment recreated by the system goes through the no-argument constructor, so this value
	 * survives only through onSaveInstanceState and onCreate.
	 */
	public PersonalPublicityMaterialFragment(long userId){
		this.userId = userId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the saved id after recreation, before onViewCreated uses it for the user
		// lookup.
		if(savedInstanceState!=null){
			userId=savedInstanceState.getLong("userId");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("userId",userId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_personal_publicity_material, container, false);
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		if(this.userId > 0){
			try {
				// If the lookup throws, user stays null, and refreshData and loadMoreData return
				// without requesting anything.
				user = cacheDaoHelper.getUserAccountById(this.userId);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		// BOTH enables pull-down and pull-up, which the listener below maps to a reload and the
		// next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);
		mProgress = mListView;
		
		// The list must exist before any callback appends to it or the handler passes it to the
		// adapter.
		mLeafletList = new ArrayList<Leaflet>();
		mAdapter = new LeafletAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
				// 下拉操作，重新加载数据
				init();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
				// 上拉操作，获取分页数据
				loadMoreData();
			}
		});
	}
	
	/**
	 * Every response outcome ends up here; removeProgress runs for each code before the switch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			removeProgress();
			switch (msg.what) {
			// Passes the same mLeafletList instance again, so the adapter shows the rows that the
			// loader added or replaced.
			case REFRESH_DATA_SUCCESS:
				// 加载数据成功
				mAdapter.setList(mLeafletList);
				break;
			// Sent when the response lacks "leafletList" or it parses to an empty list;
			// mLeafletList is left unchanged.
			case REFRESH_NO_MORE_DATA:
				ToastUtil.msgShow(mActivity, "没有更多数据了", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Binds each leaflet row from the adapter's list field, which setList fills.
	 */
	class LeafletAdapter extends RafBaseAdapter<Leaflet> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = ViewHolder.get(mActivity, convertView, parent, R.layout.fragment_personal_publicity_material_list_item, position);
			RafNetworkSelectableRoundedImageView publicityMaterialPhoto = (RafNetworkSelectableRoundedImageView) holder.getView(R.id.publicityMaterialPhoto);
			TextView publicityMaterialName = (TextView) holder.getView(R.id.publicityMaterialName);
			TextView shareCountTextView = (TextView) holder.getView(R.id.shareCountTextView);
			TextView viewCountTextView = (TextView) holder.getView(R.id.viewCountTextView);
			TextView pariseCountTextView = (TextView) holder.getView(R.id.pariseCountTextView);
			TextView commentCountTextView = (TextView) holder.getView(R.id.commentCountTextView);
			TextView collectCountTextView = (TextView) holder.getView(R.id.collectCountTextView);
			Leaflet leaflet = list.get(position);
			if (leaflet != null) {
				// The default image is set first so that a recycled row whose leaflet has no image
				// URL does not keep the previous row's picture.
				publicityMaterialPhoto.setImageResource(R.drawable.view_logo_default_center);
				if(!TextUtils.isEmpty(leaflet.getImageUrl())){
					publicityMaterialPhoto.setImageUrl(leaflet.getImageUrl());
				}
				publicityMaterialName.setText(leaflet.getLeafletName());
				shareCountTextView.setText(String.valueOf(leaflet.getShareCount()));
				viewCountTextView.setText(String.valueOf(leaflet.getViewCount()));
				pariseCountTextView.setText(String.valueOf(leaflet.getPariseCount()));
				commentCountTextView.setText(String.valueOf(leaflet.getCommentCount()));
				collectCountTextView.setText(String.valueOf(leaflet.getCollectCount()));
			}
			return holder.getConvertView();
		}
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

	@Override
	protected void initData() {
		
	}

	@Override
	protected void refreshView() {
		// Binds the adapter to mLeafletList again without fetching anything.
		mAdapter.setList(mLeafletList);
	}
	
	/**
	 * 加载更多数据
	 */
	private void loadMoreData() {
		// The paging offset is the number of items already held: after two full pages mLeafletList
		// has 20 items, so the request passes 20 and 10.
		if(user != null){
			addProgress();
			InterfaceManagerSalesLog.getLeafletList(mActivity, user.getId(), mLeafletList.size(), 10, new ISuccessResponseHandler<Object>() {
				@SuppressWarnings("unchecked")
				@Override
				public void success(Object retObj) throws Exception {
					removeProgress();
					// The response is read as a JSON object through its toString, and
					// "leafletList" is converted to Leaflet objects by FastJsonUtil.
					JSONObject obj = new JSONObject(retObj.toString());
					List<Leaflet> list = null;
					if(obj.has("leafletList")){
						Class<Leaflet> c = Leaflet.class;  
						JSONArray array = obj.getJSONArray("leafletList");
						list = FastJsonUtil.json2List(c, array.toString());
					}
					if(list != null && !list.isEmpty()){
						// Appends, so the new page follows the existing rows; an empty page leaves
						// the rows as they are and posts REFRESH_NO_MORE_DATA.
						mLeafletList.addAll(list);
						handler.sendEmptyMessage(REFRESH_DATA_SUCCESS);
					} else {
						handler.sendEmptyMessage(REFRESH_NO_MORE_DATA);
					}
				}
			}, new IErrorResponseHandler<String>() {
				@Override
				public void error(String retObj) throws Exception {
					removeProgress();
					handler.sendEmptyMessage(REFRESH_DATA_ERROR);
				}
			});
		}
	}

	@Override
	public void refreshData() {
		// Returns without a request when there is no user, for example when userId was zero or the
		// cache lookup failed.
		if (user == null) {
			return;
		}
		addProgress();
		// Always asks for the first page, offset 0 and size 10, so any later pages are dropped on
		// success.
		InterfaceManagerSalesLog.getLeafletList(mActivity, user.getId(), 0, 10, new ISuccessResponseHandler<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object retObj) throws Exception {
				removeProgress();
				JSONObject obj = new JSONObject(retObj.toString());
				List<Leaflet> list = null;
				if(obj.has("leafletList")){
					Class<Leaflet> c = Leaflet.class;  
					JSONArray array = obj.getJSONArray("leafletList");
					list = FastJsonUtil.json2List(c, array.toString());
				}
				if(list != null && !list.isEmpty()){
					// Cleared only when the new page is non-empty, so an empty reply keeps the old
					// rows and shows the no-more-data toast.
					mLeafletList.clear();
					mLeafletList.addAll(list);
					handler.sendEmptyMessage(REFRESH_DATA_SUCCESS);
				} else {
					handler.sendEmptyMessage(REFRESH_NO_MORE_DATA);
				}
			}
		}, new IErrorResponseHandler<String>() {
			@Override
			public void error(String retObj) throws Exception {
				removeProgress();
				handler.sendEmptyMessage(REFRESH_DATA_ERROR);
			}
		});
	}
}
