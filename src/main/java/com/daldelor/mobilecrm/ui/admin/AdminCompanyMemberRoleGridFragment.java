/*
 * Shows a four-column grid of the cached users whose role code equals the role type in the hosting
 * activity's intent. The screen also guards leaving it when more than one leaderless boss exists.
 * initData loads the cached users, filters them and builds a comma-separated list of bosses whose
 * leaderId is 0, and refreshView hands the filtered list to the adapter and wires the add button.
 * refreshData asks the server for users changed since the newest cached timestamp. Both back paths
 * recount leaderless bosses from the cache and, if there are two or more, show a dialog that leads
 * to the edit fragment instead of leaving.
 */
package com.daldelor.mobilecrm.ui.admin;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.ui.view.imageview.RafNetworkSelectableRoundedImageView;
import com.daldelor.raf.util.AlertDialogUtil;
import com.daldelor.raf.util.LogUtil;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 后台管理用户管理角色界面gridview
 */
public class AdminCompanyMemberRoleGridFragment extends CrmBaseTitleBarLoadDataFragment {

    /**
     * Intent extra key read in onCreateView and passed on unchanged to the edit fragment, so it
     * opens for the same role.
     */
    public final static String INTENT_PARAM_NAME_OF_ROLE_TYPE = "userRoleType";
    /**
     * Every cached user as last loaded by initData; stays null if the first database read fails.
     */
    private List<User> mAllUsers;
    /**
     * Users whose role code equals mRoleType; this is the list the grid displays.
     */
    private List<User> mShowUsers;

    @InjectView(R.id.companyMemberRecyclerView)
    private RecyclerView mCompanyMembers;

    @InjectView(R.id.addMember)
    private LinearLayout mAddMemberButton;

    @InjectView(R.id.menuLayout)
    private LinearLayout mMenuLayout;

    @InjectView(R.id.addMemberText)
    private TextView mAddMemberText;

    /**
     * Role code such as "role_boss" or "role_staff" that drives filtering, titles, the add button
     * target and whether the leaderless boss check applies.
     */
    private String mRoleType;

    private CompanyMemberAdapter adapter;

    /**
     * Comma-separated names of bosses with leaderId 0, built in initData and inserted into the
     * back dialog text.
     */
    private StringBuffer mBossNameBuffer;
    /**
     * Recomputed by getBossWithoutLeaderSum before each back check, so the value initData sets is
     * not the one tested.
     */
    private int mBossWithoutLeaderSum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Null when the extra is absent; then no role code equals it, the grid is empty and the
        // title stays blank.
        mRoleType =getActivity().getIntent().getStringExtra(INTENT_PARAM_NAME_OF_ROLE_TYPE);
        return inflater.inflate(R.layout.fragment_admin_company_member_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new CompanyMemberAdapter();
        // Four cells per row, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(mActivity, 4);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mCompanyMembers.setLayoutManager(layoutManager);
        mCompanyMembers.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        // Reset on each load so names from an earlier load are not appended twice.
        mBossNameBuffer = new StringBuffer();
        mBossWithoutLeaderSum =0;
        try {
            // On failure the error is only logged and mAllUsers keeps its previous value.
            mAllUsers = cacheDaoHelper.getUserAccountList();
        } catch (SQLException e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        }

        // Created before the null check, so refreshView gets an empty list rather than null when
        // the cache read fails.
        mShowUsers = new ArrayList<>();
        if(mAllUsers == null)return;
        for (User user : mAllUsers) {
            if (user.getRoleCode().equals(mRoleType)) {
                // For example, bosses with leader ids 0, 0 and 5 give a count of 2 and a buffer of
                // "A,B,".
                if("role_boss".equals(user.getRoleCode()) && user.getLeaderId()==0){
                    mBossWithoutLeaderSum ++;
                    mBossNameBuffer.append(user.getUserName()).append(",");
                }
                mShowUsers.add(user);
            }
        }
        // Drops the trailing comma, so "A,B," becomes "A,B". An empty buffer is left alone.
        if(mBossNameBuffer!=null && mBossNameBuffer.length()>1){
            mBossNameBuffer = mBossNameBuffer.replace(mBossNameBuffer.length()-1, mBossNameBuffer.length(), "");
        }
    }

    @Override
    protected void refreshView() {
        // The adapter keeps this list by reference rather than copying it.
        adapter.setUsers(mShowUsers);
        mMenuLayout.setVisibility(View.GONE);
        mAddMemberButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Staff go to the add-member form. Other roles open the user list with the role
                // passed as "userRoleType", and an unrecognised role sends empty params.
                if("role_staff".equals(mRoleType)){
                    gotoFragmentInActivity(FragmentContainerActivity.class, AdminAddCompanyMemberFragment.class.getName());
                }else{
                    Map<String, Serializable> params = new HashMap<>();
                    if("role_boss".equals(mRoleType)){
                        params.put("userRoleType", "role_boss");
                    }else if("role_manager".equals(mRoleType)){
                        params.put("userRoleType", "role_manager");
                    }else if("role_saler".equals(mRoleType)){
                        params.put("userRoleType", "role_saler");
                    }
                    gotoFragmentInActivity(FragmentContainerActivity.class, AdminGuideStepThreeUserListFragment.class.getName(), params);
                }
            }
        });
    }

    @Override
    public void refreshData() {
        // The progress indicator is shown before the asynchronous request starts.
        addProgress();
        // Stays 0 if the timestamp lookup fails, so the request then covers all changes since time
        // zero.
        long lastUpdateTimestamp = 0;
        try {
            lastUpdateTimestamp = cacheDaoHelper.getMaxTimestampFromUserAccount();
        } catch (SQLException e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        }

        // The outcome goes to the two response handler classes, which are not defined in this
        // class.
        InterfaceManagerBase.getUserListByCompanyId(getActivity(), userAccount.getCompanyId(), lastUpdateTimestamp, new
                RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
    }

    @Override
    protected void setTitleBarTitles() {
        // An unrecognised role leaves the title empty and the add button text unchanged.
        String title = "";
        if ("role_boss".equals(mRoleType)) {
            title = "创客BOSS";
            mAddMemberText.setText("添加创客BOSS");
        } else if ("role_manager".equals(mRoleType)) {
            title = "创客管理人员";
            mAddMemberText.setText("添加创客管理人员");
        } else if ("role_saler".equals(mRoleType)) {
            title = "创客销售人员";
            mAddMemberText.setText("添加创客销售人员");
        } else if ("role_staff".equals(mRoleType)) {
            title = "创客员工";
            mAddMemberText.setText("添加成员");
        }
        setOnlyOneTitle(title);
    }

    @Override
    protected void setTitleBarLeftBtn() {
        setLeftBtnBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recounts from the cache so changes saved on other screens since initData are
                // taken into account.
                getBossWithoutLeaderSum();
                // With two or more leaderless bosses, confirm opens the edit fragment for this
                // role and cancel only dismisses the dialog, so the screen stays open. Otherwise
                // the activity finishes.
                if(mBossWithoutLeaderSum>1){
                    AlertDialogUtil dialogUtil = new AlertDialogUtil(getActivity());
                    dialogUtil.showDialog("注意", getNoticeContent(), "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            gotoFragmentInActivity(FragmentContainerActivity.class, AdminCompanyMemberRoleGridEditFragment.class.getName(),
                                    AdminCompanyMemberRoleGridFragment.INTENT_PARAM_NAME_OF_ROLE_TYPE, mRoleType);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                }else {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same check as the title-bar back button; returning true consumes the key so the base
        // class does not handle it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getBossWithoutLeaderSum();
            if(mBossWithoutLeaderSum>1){
                AlertDialogUtil dialogUtil = new AlertDialogUtil(getActivity());
                dialogUtil.showDialog("注意", getNoticeContent(),  "确定", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        gotoFragmentInActivity(FragmentContainerActivity.class, AdminCompanyMemberRoleGridEditFragment.class.getName(),
                                AdminCompanyMemberRoleGridFragment.INTENT_PARAM_NAME_OF_ROLE_TYPE, mRoleType);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                return true;
            }
        }
        // Other keys, and back with at most one leaderless boss, fall through to the base
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Recounts, from the cached user list, the bosses that have no leader assigned.
     */
    private void getBossWithoutLeaderSum() {
        // This local list shadows the field, so the field keeps the list initData loaded.
        List<User> mAllUsers = null;
        try {
            mAllUsers = cacheDaoHelper.getUserAccountList();
        } catch (SQLException e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        }

        mBossWithoutLeaderSum =0;
        // The count stays 0 for a missing list, a null role or any non-boss role, so the dialog
        // only ever appears on the boss screen.
        if(mAllUsers == null || mRoleType==null)return;
        if("role_boss".equals(mRoleType)){
            for (User user : mAllUsers) {
                if("role_boss".equals(user.getRoleCode()) && user.getLeaderId()==0){
                    mBossWithoutLeaderSum ++;
                }
            }
        }
    }

    /**
     * The names come from initData's buffer rather than the recount in getBossWithoutLeaderSum.
     * Returns null when initData has not built the buffer.
     */
    private String getNoticeContent() {
        String noticeContent = null;
        if(mBossNameBuffer==null)return noticeContent;
        noticeContent = "只允许一个创客Boss没有上级，目前"+mBossNameBuffer.toString()+"还没有配置上级，是否前往配置上级?";
        return noticeContent;
    }

    @Override
    protected void setTitleBarRightBtn() {
        // Opens the edit fragment for the same role type.
        setRightBtnEdit(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFragmentInActivity(FragmentContainerActivity.class, AdminCompanyMemberRoleGridEditFragment.class.getName(),
                        AdminCompanyMemberRoleGridFragment.INTENT_PARAM_NAME_OF_ROLE_TYPE, mRoleType);
            }
        });
    }


    /**
     * Binds each user to a grid cell showing a photo and a name.
     */
    class CompanyMemberAdapter extends RecyclerView.Adapter<CompanyMemberAdapter.ViewHolder> {


        private OnItemClickListener onItemClickListener;
        private List<User> users;

        /**
         * Takes the caller's list itself, so later changes to that list appear after the next
         * notify.
         */
        public void setUsers(List<User> users) {
            if(this.users!=null) this.users = new ArrayList<>();
            this.users = users;
            notifyDataSetChanged();
        }

        /**
         * Each ViewHolder copies the listener when it is created, so a listener set later does not
         * reach cells that already exist.
         */
        public void setOnItemClickListener(OnItemClickListener onItemClickListener){
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public int getItemCount(){
            return users != null ? users.size() : 0;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            User user = users.get(position);
            // Both branches set the grey state because recycled holders keep the state of their
            // previous user; status 0 shows the photo in grey.
            if(user.getStatus() == 0){
                holder.userPhoto.setToGrey(true);
            }else{
                holder.userPhoto.setToGrey(false);
            }
            // The default head image is set first so a recycled cell never shows the previous
            // user's photo when this user has no photo URL.
            holder.userPhoto.setImageResource(R.drawable.default_head_img);
            if (!TextUtils.isEmpty(user.getPhotoCompressedSrc(mActivity))) {
                holder.userPhoto.setImageUrl(user.getPhotoCompressedSrc(mActivity));
            }
            holder.userName.setText(user.getUserName());
            // The subordinate line is always hidden on this screen.
            holder.userInfo.setVisibility(View.GONE);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mActivity).inflate(R.layout.fragment_admin_guide_step_four_gridview_item, parent, false);
            return new ViewHolder(v, onItemClickListener);
        }

        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public RafNetworkSelectableRoundedImageView userPhoto;
            public TextView userName;
            public TextView userInfo;

            public OnItemClickListener onItemClickListener;

            public ViewHolder(View itemView,OnItemClickListener onItemClickListener) {
                super(itemView);
                userPhoto = (RafNetworkSelectableRoundedImageView)itemView.findViewById(R.id.companyMemberPhoto);
                userName = (TextView)itemView.findViewById(R.id.companyMemberName);
                userInfo = (TextView)itemView.findViewById(R.id.companyMemberSubordinate);
                this.onItemClickListener = onItemClickListener;
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is being
                // removed or rebound, so listeners may receive -1.
                if(onItemClickListener!=null){
                    onItemClickListener.onItemClick(v,getAdapterPosition());
                }
            }
        }
    }

    /**
     * Callback for a cell click with the view and its adapter position.
     */
    interface OnItemClickListener{
        void onItemClick(View view,int pos);
    }
}
