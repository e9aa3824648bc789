/*
 * Shows leaflets (publicity materials) in a two-column pull-to-refresh grid and lets the user
 * open, add or share them. The list starts from a local cache in initData, is reloaded from the
 * server in pages of 10 by refreshData, and is extended by loadMoreData. Server callbacks post
 * message codes to handler, which clears the progress indicator and then redraws or shows a toast.
 * The fragment and the adapter share one list object, mLeflets, so item clicks index straight into
 * it. The share button runs a Umeng share and, on a "200" result, reports the share to the server.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.leaflet.Leaflet;
import com.daldelor.mobilecrm.net.InterfaceManagerLeaflet;
import com.daldelor.mobilecrm.net.InterfaceManagerURL;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.base.ICallbackListener;
import com.daldelor.raf.ui.view.imageview.RafNetworkSelectableRoundedImageView;
import com.daldelor.raf.ui.view.pulltorefresh.RafPullToRefreshRecyclerView;
import com.daldelor.raf.ui.view.share.ShareByUmeng;
import com.daldelor.raf.ui.view.share.ShareItem;
import com.daldelor.raf.util.FastJsonUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;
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
 * 宣传物料Fragment
 */
public class PublicityMaterialsFragment extends CrmBaseTitleBarLoadDataFragment {
	/**
	 * Message codes that loadMoreData's callbacks post to handler; each is handled only after the
	 * progress indicator is removed.
	 */
	private static final int REFRESH_DATA_SUCCESS = 0;
	private static final int REFRESH_DATA_ERROR = 1;
	private static final int REFRESH_NO_MORE_DATA = 2;
	@InjectView(R.id.parent)
	private LinearLayout parent;
	@InjectView(R.id.refreshGridView)
	private RafPullToRefreshRecyclerView pullToRefreshLinearLayout;
	private RecyclerView recyclerView;
	private RecyclerViewAdapter adapter;
	/**
	 * Shared with the adapter through setLeaflets, which keeps the reference itself. addAll here
	 * therefore changes the adapter's data at once, but the grid only redraws after
	 * notifyDataSetChanged.
	 */
	private List<Leaflet> mLeflets;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_publicity_materials, container, false);
		return v;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 列表设置
		pullToRefreshLinearLayout.setMode(PullToRefreshBase.Mode.BOTH);
		recyclerView = pullToRefreshLinearLayout.getRefreshableView();

		adapter = new RecyclerViewAdapter();
		// Two columns, vertical scrolling, so the items fill the grid row by row.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 2);
		gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(gridLayoutManager);

		recyclerView.setAdapter(adapter);

		pullToRefreshLinearLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				refreshView.getLoadingLayoutProxy(true, false).setPullLabel("下拉刷新");
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				refreshView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多");
				loadMoreData();
			}
		});
		// Set right after the adapter is built and before any holder exists, because each
		// ViewHolder copies the listener once when it is created.
		adapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onClick(View view, final int position) {
				// The adapter position indexes mLeflets directly; this works only because the
				// adapter holds this same list.
				final Leaflet leaflet = mLeflets.get(position);
				Map<String, Serializable> params = new HashMap<String, Serializable>();
				params.put("leaflet", leaflet);
				params.put("pos", position);
				// Passes the leaflet and its position to the detail screen with request code 100,
				// the same code the add button uses.
				gotoFragmentInActivityForResult(FragmentContainerActivity.class, PublicityMaterialDetailFragment.class.getName(), 100, params);
			}
		});

		mProgress = pullToRefreshLinearLayout;
		isOnlyInitOnce = true;
	}

	@Override
	protected void initData() {
		try {
			// The cache is read by the key "leafletList". A database or parse error is logged and
			// leaves mLeflets as it was, possibly null, which the adapter shows as zero items.
			DaoCache cache = new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey("leafletList"));
			if (cache != null) {
				mLeflets = cache.getLeafletList();
			}
		} catch (final SQLException e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		} catch (final Exception e) {
			LogUtil.e("DATA", "Json错误", e);
		}
	}

	@Override
	protected void refreshView() {
		adapter.setLeaflets(mLeflets);
	}

	/**
	 * The offset is the number of items already loaded. For example, with 20 items it asks for
	 * offset 20, limit 10, newest create_time first. A null list becomes empty first, so the
	 * offset is 0 and addAll has a target.
	 */
	private void loadMoreData() {
		if (mLeflets == null) {
			mLeflets = new ArrayList<Leaflet>();
		}
		addProgress();
		InterfaceManagerLeaflet.getLeafletList(getActivity(), userAccount.getId(), userAccount.getCompanyId(), userAccount.getRoleCode(), "create_time", "desc",
				mLeflets.size(), 10, new ISuccessResponseHandler<Object>() {

					@Override
					public void success(final Object retObj) throws Exception {
						final JSONObject obj = new JSONObject(retObj.toString());
						List<Leaflet> list = null;
						// A missing "leafletList" key or an empty array counts as "no more data"
						// and leaves the list unchanged.
						if (obj.has("leafletList")) {
							JSONArray array = obj.getJSONArray("leafletList");
							list = FastJsonUtil.json2List(Leaflet.class, array.toString());
						}

						if (list == null || list.isEmpty()) {
							handler.sendEmptyMessage(REFRESH_NO_MORE_DATA);
						} else {
							// The items are appended before the message is posted, so the
							// handler's setLeaflets sees them.
							mLeflets.addAll(list);
							handler.sendEmptyMessage(REFRESH_DATA_SUCCESS);
						}
					}
				}, new IErrorResponseHandler<String>() {

					@Override
					public void error(final String retObj) throws Exception {
						handler.sendEmptyMessage(REFRESH_DATA_ERROR);
					}
				});

	}

	/**
	 * 从服务器重新加载第一页数据
	 */
	@Override
	public void refreshData() {
		// Same query as loadMoreData but always offset 0 with a limit of 10, handled by the
		// refresh response handlers.
		addProgress();
		InterfaceManagerLeaflet.getLeafletList(getActivity(), userAccount.getId(), userAccount.getCompanyId(), userAccount.getRoleCode(), "create_time", "desc",
				0, 10, new RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
	}

	/**
	 * Created with the default constructor while the field is initialised, so it is bound to the
	 * Looper of the thread that builds the fragment, and handleMessage runs there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs for every code, including unknown ones, so the pull-to-refresh indicator stops
			// after each response.
			removeProgress();
			switch (msg.what) {
			case REFRESH_DATA_SUCCESS:
				adapter.setLeaflets(mLeflets);
				break;
			case REFRESH_DATA_ERROR:
				ToastUtil.msgShow(getActivity(), "数据加载失败，请稍后重试！", Toast.LENGTH_SHORT);
				break;
			case REFRESH_NO_MORE_DATA:
				ToastUtil.msgShow(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("宣传资料");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
		// Opens the leaflet list screen with request code 100.
		mTitleBar.setRightButton(R.drawable.blue_add_buttong, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoFragmentInActivityForResult(FragmentContainerActivity.class, PublicityMateriaListFragment.class.getName(), 100);
			}
		});
	}

	class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

		private List<Leaflet> leaflets;
		private OnItemClickListener onItemClickListener;

		public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
		}

		/**
		 * After this the adapter holds the caller's list itself, not a copy.
		 */
		public void setLeaflets(List<Leaflet> leaflets) {
			if (this.leaflets != null) {
				this.leaflets = null;
				this.leaflets = new ArrayList<Leaflet>();
			}

			this.leaflets = leaflets;
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			// A null or empty list gives zero items, so binding never runs before data arrives.
			if (leaflets == null || leaflets.isEmpty()) {
				return 0;
			}
			return leaflets.size();
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, final int position) {
			final Leaflet leaflet = leaflets.get(position);
			// The default image is set first, so a recycled holder whose new leaflet has no image
			// URL does not keep the previous item's picture.
			holder.imageView.setImageResource(R.drawable.view_logo_default_center);
			if (!TextUtils.isEmpty(leaflet.getImageUrl())) {
				holder.imageView.setImageUrl(leaflet.getImageUrl());
			}
			holder.shareCount.setText(String.valueOf(leaflet.getShareCount()));
			// Visible for the user's own leaflet or any leaflet with status 5 (on shelf). Example:
			// another user's leaflet with status 3 hides the share button.
			if (leaflet.getCreateUserId() == userAccount.getId()) {
				holder.shareImg.setVisibility(View.VISIBLE);
			} else if (leaflet.getStatus() == 5) { // 在架
				holder.shareImg.setVisibility(View.VISIBLE);
			} else {
				holder.shareImg.setVisibility(View.GONE);
			}

			// A new listener is attached on each bind so that it captures this position's leaflet,
			// not the one the recycled holder showed before.
			holder.shareImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 分享
					ShareItem shareItem = new ShareItem(leaflet.getLeafletName(), leaflet.getRemark(), leaflet.getImageUrl(),
							InterfaceManagerURL.getPublicityMateriaShareUrl(userAccount, leaflet.getViewUrl()));
					ShareByUmeng share = new ShareByUmeng(getActivity(), shareItem, null, new ICallbackListener() {
						@Override
						public void callback(Object obj) {
							// Only a Map result whose "stCode" is "200" is reported. Its
							// "platform" value and a one-item leaflet list go to shareLeaflet,
							// whose result is shown as a toast.
							if (obj instanceof Map) {
								Map<String, Object> resultMap = (Map<String, Object>) obj;
								// 分享回调
								if ("200".equals(resultMap.get("stCode").toString())) {
									List<Leaflet> leafletList = new ArrayList<Leaflet>();
									leafletList.add(leaflet);
									InterfaceManagerLeaflet.shareLeaflet(mActivity, userAccount.getId(), leafletList, resultMap.get("platform").toString(),
											new ISuccessResponseHandler<Object>() {
												@Override
												public void success(Object retObj) throws Exception {
													ToastUtil.msgShow(getActivity(), "物料分享成功", Toast.LENGTH_SHORT);

												}
											}, new IErrorResponseHandler<String>() {
												@Override
												public void error(String retObj) throws Exception {
													ToastUtil.msgShow(getActivity(), "物料分享失败", Toast.LENGTH_SHORT);
												}
											});
								}
							}
						}
					});
					share.share();
				}
			});

			// The empty listener makes the visit area clickable, so a tap there is taken by this
			// view and does not open the detail screen through the item click.
			holder.visitLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			// Status codes map to labels: 0 private, 1 approved, 2 rejected, 3 under review, 5 on
			// shelf, 6 off shelf. Any other code sets no label text or colour on this bind.
			holder.visitTxt.setText(String.valueOf(leaflet.getViewCount()));
			// 设置状态显示信息
			if (leaflet.getStatus() == 0) {
				holder.state.setText("[私有]");
				holder.state.setTextColor(getResources().getColor(R.color.btn_blue));
			} else if (leaflet.getStatus() == 1) {
				holder.state.setText("[审核通过]");
				holder.state.setTextColor(getResources().getColor(R.color.public_materisal_state_read));
			} else if (leaflet.getStatus() == 2) {
				holder.state.setText("[审核不同意]");
				holder.state.setTextColor(getResources().getColor(R.color.public_materisal_state_read));
			} else if (leaflet.getStatus() == 3) {
				// For status 3 the label depends on the viewer: the creator sees "审核中" (under
				// review), other users see "待审核" (pending review).
				if (leaflet.getCreateUserId() == userAccount.getId()) { // 自己创建的物料
					holder.state.setText("[审核中]");
				} else {
					holder.state.setText("[待审核]");
				}
				holder.state.setTextColor(getResources().getColor(R.color.public_materisal_state_read));
			} else if (leaflet.getStatus() == 5) {
				holder.state.setText("[上架]");
				holder.state.setTextColor(getResources().getColor(R.color.btn_blue));
			} else if (leaflet.getStatus() == 6) {
				holder.state.setText("[下架]");
				holder.state.setTextColor(getResources().getColor(R.color.public_materisal_state_read));
			}

			holder.name.setText(leaflet.getLeafletName());
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View v = LayoutInflater.from(mActivity).inflate(R.layout.fragment_publicity_materials_grid_item, viewGroup, false);
			// The holder takes the click listener at creation time, so replacing the listener
			// later does not affect holders that already exist.
			ViewHolder holder = new ViewHolder(v, onItemClickListener);
			return holder;
		}

		public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			public RafNetworkSelectableRoundedImageView imageView;
			public RelativeLayout shareImg;
			public TextView shareCount;
			public RelativeLayout visitLayout;
			public TextView visitTxt;
			public TextView state;
			public TextView name;
			public OnItemClickListener onItemClickListener;

			public ViewHolder(View v, OnItemClickListener onItemClickListener) {
				super(v);
				this.imageView = (RafNetworkSelectableRoundedImageView) v.findViewById(R.id.img);
				this.shareImg = (RelativeLayout) v.findViewById(R.id.share_layout);
				this.shareCount = (TextView) v.findViewById(R.id.share);
				this.visitLayout = (RelativeLayout) v.findViewById(R.id.visit_layout);
				this.visitTxt = (TextView) v.findViewById(R.id.visit);
				this.state = (TextView) v.findViewById(R.id.state);
				this.name = (TextView) v.findViewById(R.id.name);
				this.onItemClickListener = onItemClickListener;
				// The whole cell is the click target, and the clicks are sent to onClick below.
				v.setOnClickListener(this);
			}

			@Override
			public void onClick(View v) {

				if (onItemClickListener != null) {
					// Reports the holder's current adapter position rather than the position it
					// had when bound.
					onItemClickListener.onClick(v, getAdapterPosition());
				}
			}
		}
	}

	/**
	 * Callback for a tap on a grid cell, given the clicked view and its adapter position.
	 */
	public interface OnItemClickListener {
		void onClick(View view, int position);
	}

}
