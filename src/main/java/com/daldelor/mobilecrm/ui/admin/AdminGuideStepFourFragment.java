/*
 * Shows the company's bosses and managers in two grids for the last setup step, where each
 * member's superior is configured. initData reads every cached user account, splits bosses and
 * managers into two lists, and counts, per role, the users whose leader id is 0. refreshView then
 * binds the lists, counts and click handlers. Tapping a grid item opens
 * AdminGuideStepFourUserListFragment to pick that user's subordinates, and the notice block opens
 * the same screen as a read-only list. The three counters decide both whether the notice shows and
 * whether the next button may end the guide.
 */
package com.daldelor.mobilecrm.ui.admin;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.util.DisplayUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.NetworkImageViewUtil;
import com.daldelor.raf.util.ToastUtil;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 创建企业第四步：配置上级界面
 */
public class AdminGuideStepFourFragment extends CrmBaseTitleBarLoadDataFragment {
	
	/**
	 * 默认用户头像
	 */
	private Bitmap mDefaultUserHeadImage;
	
	@InjectView(R.id.companyBossGridView)
	private GridView mBossGridView;

	@InjectView(R.id.bossSum)
	private TextView mBossSum;
	
	@InjectView(R.id.companyManagerGridView)
	private GridView mManagerGridView;

	@InjectView(R.id.managerSum)
	private TextView mManagerSum;
	
	@InjectView(R.id.noticeInfo)
	private TextView mNoticeInfo;
	
	@InjectView(R.id.noticeInfoBlock)
	private LinearLayout mNoticeInfoBlock;
	
	/**
	 * Users with role code role_boss. This stays null until initData gets a list from the cache,
	 * and refreshView counts null as zero.
	 */
	private List<User> mBoss;

	private List<User> mManagers;
	
	private List<User> mAllUsers;

	/**
	 * 老板，也就是总经理
	 */
	private ManagerAdapter mBossAdapter;

	/**
	 * 经理
	 */
	private ManagerAdapter mManagerAdapter;
	
	/**
	 * 老板没有配置上级的数目
	 */
	private int mBossWithoutLeaderSum;
	
	/**
	 * 经理没有配置上级的数目
	 */
	private int mManagerWithoutLeaderSum;
	
	/**
	 * 销售没有配置上级的数目
	 */
	private int mSalerWithoutLeaderSum;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_admin_guide_step_four,
				container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapters exist before any data arrives, and refreshView only swaps their lists, so
		// it relies on this method having run first.
		mBossAdapter = new ManagerAdapter();
		mBossGridView.setAdapter(mBossAdapter);
		mManagerAdapter = new ManagerAdapter();
		mManagerGridView.setAdapter(mManagerAdapter);
		
		// This bitmap is kept for grid items whose picture URL is empty. The cast assumes the
		// resource is a bitmap drawable.
		BitmapDrawable defaultHeadDrawable = (BitmapDrawable) getResources()
				.getDrawable(R.drawable.default_head_img);
		mDefaultUserHeadImage = defaultHeadDrawable.getBitmap();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true reports the back key as handled, so back is swallowed on this final step
		// instead of reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void initData() {
		// 初始化数据
		mBossWithoutLeaderSum = 0;
		// All three counters restart at 0 so that a repeated load does not add to earlier totals.
		mManagerWithoutLeaderSum = 0;
		mSalerWithoutLeaderSum = 0;
		
		try {
			// Both lists are rebuilt from the full cached account list. A SQLException is only
			// logged, which leaves the lists as they were.
			mAllUsers = cacheDaoHelper.getUserAccountList();
			if( mAllUsers != null )
			{
				mBoss = new ArrayList<User>();
				mManagers = new ArrayList<User>();
				for( User user : mAllUsers )
				{
					// A leader id of 0 means no superior is set. Users with any other role code
					// are counted nowhere. Salers are counted but not listed, since neither grid
					// shows them.
					if( "role_boss".equals( user.getRoleCode() ) )
					{
						if( user.getLeaderId() == 0 )
							mBossWithoutLeaderSum ++;
						mBoss.add( user );
					}
					else if( "role_manager".equals( user.getRoleCode() ) )
					{
						if( user.getLeaderId() == 0 )
							mManagerWithoutLeaderSum ++;
						mManagers.add( user );
					}
					else if( "role_saler".equals( user.getRoleCode() ) )
					{
						if( user.getLeaderId() == 0 )
							mSalerWithoutLeaderSum ++;
					}
				}
			}
		} catch (SQLException e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		}
	}

	@Override
	protected void refreshView() {
		
		mBossAdapter.setList(mBoss);
		int bossCount;
		// The count falls back to 0 when initData never built the list.
		if (mBoss == null) {
			bossCount = 0;
		} else {
			bossCount = mBoss.size();
		}

		mBossSum.setText(String.valueOf(bossCount));
		// Tapping a boss opens the picker with that boss's id as leader and with bosses plus
		// managers as candidates. The listener reads mBoss at click time, so the position indexes
		// the list last passed to setList.
		mBossGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 取得点击项用户
				User leader = mBoss.get( position );
				
				// 准备提取部分用户数据，参数人员类型
				ArrayList<String> userTypes = new ArrayList<String>();
				userTypes.add( "role_boss" );
				userTypes.add( "role_manager" );
				Map<String, Serializable> params = new HashMap<String, Serializable>();
				params.put( AdminGuideStepFourUserListFragment.INTENT_PARAM_NAME_OF_LEADER_ID, leader.getId());
				params.put( AdminGuideStepFourUserListFragment.INTENT_PARAM_NAME_OF_USER_TYPES, userTypes );
				gotoFragmentInActivity(FragmentContainerActivity.class, AdminGuideStepFourUserListFragment.class.getName(), params);
			}
		});

		int managerCount;
		if (mManagers == null) {
			managerCount = 0;
		} else {
			managerCount = mManagers.size();
		}
		mManagerAdapter.setList( mManagers );
		mManagerSum.setText(String.valueOf(managerCount));
		// A manager's candidates are managers and salers.
		mManagerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 取得点击项用户
				User leader = mManagers.get( position );
				
				// 准备提取部分用户数据，参数人员类型
				ArrayList<String> userTypes = new ArrayList<String>();
				userTypes.add( "role_manager" );
				userTypes.add( "role_saler" );
				Map<String, Serializable> params = new HashMap<String, Serializable>();
				params.put( AdminGuideStepFourUserListFragment.INTENT_PARAM_NAME_OF_LEADER_ID, leader.getId());
				params.put( AdminGuideStepFourUserListFragment.INTENT_PARAM_NAME_OF_USER_TYPES, userTypes );
				gotoFragmentInActivity(FragmentContainerActivity.class, AdminGuideStepFourUserListFragment.class.getName(), params);
			}
		});
		

		// 如果经理与销售都配置好了上级，
		// 并且只有一个老板没有配置上级
		if( ( mSalerWithoutLeaderSum + mManagerWithoutLeaderSum == 0 ) && ( mBossWithoutLeaderSum == 1) )
		{
			// 那么就不需要提示了
			mNoticeInfoBlock.setVisibility( View.GONE );
		}
		else
		{
			// This branch runs unless no manager or saler lacks a superior and exactly one boss
			// does. For example, 0 salers, 0 managers and 2 bosses without a leader keep the
			// notice visible.
			mNoticeInfoBlock.setVisibility( View.VISIBLE );
		}
		mNoticeInfo.setText( "还有人员未配置上级" );
		// The notice opens the list with no leader id and no check boxes, with all three role
		// codes as candidates, so that screen only shows members.
		mNoticeInfoBlock.setOnClickListener( new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ArrayList<String> userTypes = new ArrayList<String>();
					userTypes.add( "role_manager" );
					userTypes.add( "role_saler" );
					userTypes.add( "role_boss" );
					Map<String, Serializable> params = new HashMap<String, Serializable>();
					params.put(AdminGuideStepFourUserListFragment.INTENT_PARAM_NAME_OF_USER_TYPES, userTypes );
					params.put( AdminGuideStepFourUserListFragment.INTENT_PARAM_NAME_OF_IS_SHOW_CHECK_BOX, false );
					gotoFragmentInActivity(FragmentContainerActivity.class, AdminGuideStepFourUserListFragment.class.getName(), params);
				}
			});

		// Heights are set after the adapters get their lists, because the row count comes from the
		// adapter count.
		setGridViewHeight( mBossGridView );
		setGridViewHeight( mManagerGridView );
	}

	/**
	 * One grid adapter type serves both the boss grid and the manager grid. Each item shows a
	 * photo, a name and the number of cached subordinates.
	 */
	class ManagerAdapter extends RafBaseAdapter<User> {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_admin_guide_step_four_gridview_item,
						parent, false);
				holder = new ViewHolder();
				holder.userPhoto = (FramedNetworkImageView) convertView
						.findViewById(R.id.companyMemberPhoto);
				holder.userName = (TextView) convertView
						.findViewById(R.id.companyMemberName);
				holder.userSubMemberSum = (TextView) convertView
						.findViewById(R.id.companyMemberSubordinate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			User user = list.get(position);
			// A user without a picture URL gets the shared default head bitmap instead of a
			// network load.
			if( !TextUtils.isEmpty(user.getPicUrl(mActivity)) )
			{
				holder.userPhoto.setImageUrl(user.getPhotoCompressedSrc(mActivity),
						NetworkImageViewUtil.getImageLoader(getActivity()));
			}
			else
			{
				holder.userPhoto.setLocalImageBitmap( mDefaultUserHeadImage );
			}
			holder.userName.setText(user.getUserName());

			try {
				// The subordinate count is a cache query made on every bind. A SQLException is
				// logged and leaves the label unchanged.
				List<User> subUserList = cacheDaoHelper.getSubUserAccountListByLeaderId( user.getId() );
				if( subUserList != null )
				{
					holder.userSubMemberSum.setText("下属" + String.valueOf( subUserList.size() ) + "位");
				}
			} catch (SQLException e) {
				LogUtil.e("DATABASE", "数据库错误", e);
			}

			return convertView;
		}

		class ViewHolder {
			public FramedNetworkImageView userPhoto;
			public TextView userName;
			public TextView userSubMemberSum;
		}

	}

	/**
	 * Gives the grid a fixed height sized to hold every row, assuming four columns.
	 */
	private void setGridViewHeight(GridView gridView) {
		if( gridView != null )
		{
			Adapter listAdapter = gridView.getAdapter();
			int itemLength = listAdapter.getCount();
			// 每行4列，高度按第一个子项的测量高度加间距计算

			View itemView = gridView.getChildAt(0);
			// Before layout the grid has no children, so the first item is built and measured
			// unconstrained (a spec of 0 is UNSPECIFIED). With no items, the height comes out as
			// 0.
			if( itemView == null && itemLength > 0 )
			{
				itemView = listAdapter.getView(0, null, gridView);
				itemView.measure(0, 0);
			}
			// The row height is the measured height of the first visible child, or of the first
			// item measured here when the grid has no child yet.
			int itemHeigth = itemView == null ? 0 : itemView.getMeasuredHeight();
			// 行数向上取整
			int row = 0;
			// This rounds the row count up: 8 items give 2 rows, and 9 give 3.
			if( itemLength % 4 == 0 )
			{
				row = itemLength / 4;
			}
			else
			{
				row = itemLength / 4 + 1;
			}
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			// Each row adds 20dp of spacing. For example, 5 items make 2 rows; with 100px items
			// and 20dp equal to 40px, the height is (100+40)*2 = 280px.
			params.height = (itemHeigth + DisplayUtil.dip2px(getActivity(), 20))
					* row;
			gridView.setLayoutParams(params);
			return;
		}
	}

	@Override
	public void refreshData() {
		// Shows progress, then asks the server for users changed after the newest cached
		// timestamp. If that query fails, the timestamp stays 0. The two handler objects take care
		// of the response.
		addProgress();

		long maxTimestamp = 0;
		try {
			maxTimestamp = cacheDaoHelper.getMaxTimestampFromUserAccount();
		} catch (SQLException e) {
			LogUtil.e("DATABASE", "数据库错误", e);
		}
		InterfaceManagerBase.getUserListByCompanyId(getActivity(),
				userAccount.getCompanyId(), maxTimestamp,
				new RefreshSuccessResponseHandler(),
				new RefreshErrorResponseHandler());
	}
	
	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("4/4 成员关系设置");
	}

	/**
	 * Left empty, so this step gets no left title-bar button.
	 */
	@Override
	protected void setTitleBarLeftBtn() {
		
	}

	@Override
	protected void setTitleBarRightBtn() {
		mTitleBar.setRightButton("下一步", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 这时候要判断，老板是不是只有一个没有配置上级，而经理与销售都已配置上级
				if( ( mSalerWithoutLeaderSum + mManagerWithoutLeaderSum == 0 ) && ( mBossWithoutLeaderSum == 1) )
				{
					// The current activity is finished before the final fragment is opened.
					getActivity().finish();
					gotoFragmentInActivity(FragmentContainerActivity.class,
							AdminGuideStepOverFragment.class.getName());
				}
				else
				{
					// Otherwise the admin stays on this step and sees a short toast.
					ToastUtil.msgShow( getActivity() , "还有人员未配置上级领导!" , Toast.LENGTH_SHORT );
				}
			}
		});
	}
}
