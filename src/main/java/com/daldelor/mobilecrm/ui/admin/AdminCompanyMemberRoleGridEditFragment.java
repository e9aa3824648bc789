/*
 * Shows the company users whose role code matches the "userRoleType" extra of the launching intent
 * in a four-column grid and lets the admin select several of them. From a bottom menu the admin
 * can share an invitation, pick subordinates for one selected leader, turn selected users into
 * role_staff, or delete them. The base class drives initData to filter the cached user list and
 * refreshView to bind the grid and wire the menu buttons. The adapter's click handlers and the
 * menu buttons share selectUserIDs; the menu slides in on the first selection and out when the
 * selection empties or a batch request succeeds. Leaving is blocked while more than one role_boss
 * user has no leader.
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
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.newhome.HomeFragmentActivity;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.handler.ToastErrorResponseHandler;
import com.daldelor.raf.ui.base.ICallbackListener;
import com.daldelor.raf.ui.view.imageview.RafNetworkSelectableRoundedImageView;
import com.daldelor.raf.ui.view.share.ShareByUmeng;
import com.daldelor.raf.ui.view.share.ShareItem;
import com.daldelor.raf.util.ActivityUtil;
import com.daldelor.raf.util.AlertDialogUtil;
import com.daldelor.raf.util.DisplayUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 按角色编辑公司成员
 */
public class AdminCompanyMemberRoleGridEditFragment extends CrmBaseTitleBarLoadDataFragment {

    /**
     * Four-column vertical grid of the filtered users; its layout manager and adapter are attached
     * in onViewCreated.
     */
    @InjectView(R.id.companyMemberRecyclerView)
    private RecyclerView mCompanyMembers;
    // 发送通知（分享邀请）
    @InjectView(R.id.sendNotice)
    private TextView mSendNotice;
    // 选择下级联系人
    @InjectView(R.id.selectMember)
    private TextView mSelectSubUser;
    // 取消角色
    @InjectView(R.id.changeRole)
    private TextView mCancelRole;
    // 删除用户
    @InjectView(R.id.deleteMember)
    private TextView mDeleteUser;
    /**
     * The grid's own add cells handle adding members, so refreshView hides this button.
     */
    @InjectView(R.id.addMember)
    private LinearLayout mAddMemberButton;
    // 底部按钮布局栏
    @InjectView(R.id.menuLayout)
    private LinearLayout menuLayout;

    // 全部用户
    private List<User> mAllUsers;
    // 当前角色下显示的用户
    private List<User> mShowUsers;
    /**
     * Counts shown users with role_boss and leaderId 0. It can only be above zero when mRoleType
     * is role_boss, because initData counts only users whose role matches mRoleType. A value above
     * 1 blocks the back button and the title-bar back button.
     */
    private int mBossWithoutLeaderSum;
    /**
     * Comma-joined names of the bosses counted in mBossWithoutLeaderSum, for example "Li,Wang",
     * quoted by getNoticeContent.
     */
    private StringBuffer mBossNameBuffer;

    /**
     * Role code read from the intent. If the extra is absent it is null, initData matches no user,
     * and the title is left empty.
     */
    private String mRoleType;

    /**
     * Created in onViewCreated, before refreshView calls setUsers on it.
     */
    private CompanyMemberAdapter adapter;

    /**
     * Ids of the checked cells, stored as String.valueOf(user.getId()) in click order; every
     * membership check converts ids the same way. The first entry is the leader passed on by the
     * select-subordinate button.
     */
    private List<String> selectUserIDs;

    /**
     * Shared dialog helper for the subordinate warning and the delete confirmation.
     */
    private AlertDialogUtil dialogUtil;

    /**
     * Tracks whether the bottom menu was last slid in, so a second or later selection does not
     * replay the slide-in animation.
     */
    private boolean isMenuVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 获取调用activity传过来的roletype值
        mRoleType = getActivity().getIntent().getStringExtra("userRoleType");

        // The role is read before inflation so it is set before setTitleBarTitles and initData use
        // it.
        return inflater.inflate(R.layout.fragment_admin_company_member_edit,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created here, before any bind, because onBindViewHolder calls contains on it for every
        // cell.
        selectUserIDs = new ArrayList<String>();
        isMenuVisible = false;

        adapter = new CompanyMemberAdapter();
        // Four cells per row; with eight users that gives two rows.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 4);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mCompanyMembers.setLayoutManager(gridLayoutManager);
        mCompanyMembers.setAdapter(adapter);

        dialogUtil = new AlertDialogUtil(getActivity());
    }

    /**
     * 界面初始化数据，子类实现
     */
    @Override
    protected void initData() {
        // 直接上级为空的founder数量
        mBossWithoutLeaderSum = 0;
        // Reset together with the counter so a repeated initData does not append names twice.
        mBossNameBuffer = new StringBuffer();

        try {
            // On a database error mAllUsers keeps its earlier value, which is null on the first
            // run, and the filter below is skipped.
            mAllUsers = cacheDaoHelper.getUserAccountList();
        } catch (SQLException e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        }

        mShowUsers = new ArrayList<User>();
        if (mAllUsers != null) {
            for (User user : mAllUsers) {
                // The role is compared with equals, so a null mRoleType matches no user.
                if (user.getRoleCode().equals(mRoleType)) {
                    // 筛选Founder有多少直接上级为空的人
                    if ("role_boss".equals(user.getRoleCode()) && user.getLeaderId() == 0) {
                        // Both the count and the names are collected only within the role being
                        // shown.
                        mBossWithoutLeaderSum++;
                        mBossNameBuffer.append(user.getUserName());
                        mBossNameBuffer.append(",");
                    }
                    mShowUsers.add(user);
                }
            }

            // 去掉最后的","
            if (mBossNameBuffer != null && mBossNameBuffer.length() > 1) {
                // Drops the trailing comma, for example "Li,Wang," becomes "Li,Wang".
                mBossNameBuffer = mBossNameBuffer.replace(mBossNameBuffer.length() - 1,
                        mBossNameBuffer.length(), "");
            }
        }
    }

    /**
     * 刷新显示数据，子类实现
     */
    @Override
    protected void refreshView() {
        // Passes mShowUsers itself to the adapter, which keeps the reference.
        adapter.setUsers(mShowUsers);

        mAddMemberButton.setVisibility(View.GONE);

        // Shares a ShareItem built from four string resources; the share callback sends the user
        // to HomeFragmentActivity.
        mSendNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareItem shareItem = new ShareItem(getResources().getString(R.string.share_title), getResources().getString(R.string.share_content), getResources().getString(R.string.share_icon), getResources().getString(R.string.share_url));

                ShareByUmeng share = new ShareByUmeng(getActivity(), shareItem, null,
                        new ICallbackListener() {
                            @Override
                            public void callback(Object obj) {
                                ActivityUtil.gotoActivity(getActivity(),
                                        HomeFragmentActivity.class);
                            }
                        });
                share.share();
            }
        });

        // 选择下级联系人
        mSelectSubUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only role_boss and role_manager pages continue. For role_boss the allowed
                // subordinate types are [role_manager, role_boss]; for role_manager they are
                // [role_manager, role_saler].
                if (!"role_saler".equals(mRoleType) && !"role_staff".equals(mRoleType)) {
                    List<String> userTypes = new ArrayList<>();
                    userTypes.add("role_manager");

                    if ("role_boss".equals(mRoleType)) {
                        userTypes.add("role_boss");
                    } else if ("role_manager".equals(mRoleType)) {
                        userTypes.add("role_saler");
                    }

                    // Nothing happens without a selection, so get(0) below always has an entry.
                    if (selectUserIDs == null || selectUserIDs.isEmpty()) {
                        return;
                    }

                    Map<String, Serializable> params = new HashMap<String, Serializable>();
                    // The first selected id becomes the leader; it is parsed back to a long
                    // because the ids are stored as strings.
                    params.put("leaderID", Long.parseLong(selectUserIDs.get(0)));
                    params.put("userRoleTypes", (Serializable) userTypes);
                    gotoFragmentInActivity(FragmentContainerActivity.class,
                            AdminGuideStepFourUserListFragment.class.getName(), params);

                    // Clears the selection and slides the menu out after starting the user-list
                    // screen.
                    reconstructMenuLayout();
                }
            }
        });

        // 取消角色
        mCancelRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Staff already have the lowest role, so cancelling is a no-op here.
                if ("role_staff".equals(mRoleType)) {
                    return;
                }

                if (selectUserIDs == null || selectUserIDs.isEmpty()) {
                    return;
                }

                // 判断所选用户有下属么，如果有，则提示先分配上级，再做操作，如果没有则直接改为员工
                List<User> selectUsers;
                // Null means no selected user has subordinates in the cache; otherwise it holds
                // their comma-joined names for the warning.
                String userName = isShowDeleteSubUserNotice();
                if (userName == null) {
                    selectUsers = new ArrayList<User>();
                    // Walks every cached user, not only the shown ones, and picks out those whose
                    // id is selected.
                    for (User user : mAllUsers) {
                        if (selectUserIDs.contains(String.valueOf(user.getId()))) {
                            // 变成员工
                            user.setRoleCode("role_staff");
                            user.setOperation(3);
                            selectUsers.add(user);
                            // 其下属如果有的话，变成没有上级
                            List<User> subUsers = null;
                            try {
                                // Any subordinates found get operation code 2 and leaderId 0 and
                                // are sent in the same batch.
                                subUsers = cacheDaoHelper.getSubUserAccountListByLeaderId(user.getId());
                            } catch (SQLException e) {
                                LogUtil.e("DATABASE", "数据库错误", e);
                            }

                            if (subUsers != null) {
                                for (User subUser : subUsers) {
                                    subUser.setOperation(2);
                                    subUser.setLeaderId(0L);
                                    selectUsers.add(subUser);
                                }
                            }
                        }
                    }

                    try {
                        // On success the selection is cleared and init() runs again to reload the
                        // page.
                        InterfaceManagerBase.setBatchUser(getActivity(), selectUsers, new ISuccessResponseHandler<Object>() {
                            @Override
                            public void success(Object retObj) throws Exception {
                                reconstructMenuLayout();
                                init();
                            }
                        }, new ToastErrorResponseHandler(getActivity()));
                    } catch (Exception e) {
                        LogUtil.e("NET", "接口错误", e);
                    }
                } else {
                    // Shown instead of any change when at least one selected user has
                    // subordinates.
                    dialogUtil.showDialog("注意", "用户" + userName + "有下属，请先为其下属分配上级之后在进行操作！", "确定", null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, null);
                }
            }
        });

        // 删除用户
        mDeleteUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty selection only shows a toast; no dialog opens.
                if (selectUserIDs == null || selectUserIDs.isEmpty()) {
                    ToastUtil.msgShow(getActivity(), "请选择需要删除角色的用户!", Toast.LENGTH_LONG);
                    return;
                }

                // The current account, userAccount, can never be deleted; the whole action is
                // refused if its id is in the selection.
                if (selectUserIDs.contains(String.valueOf(userAccount.getId()))) {
                    ToastUtil.msgShow(getActivity(), "不能删除" + userAccount.getUserName() + ",该用户是系统管理员!", Toast.LENGTH_LONG);
                    return;
                }

                // 判断所选用户有下属么，如果有，则提示先分配上级，再做操作，如果没有则确认后删除该用户
                String userName = isShowDeleteSubUserNotice();
                if (userName != null) {
                    dialogUtil.showDialog("注意",
                            "用户" + userName + "有下属，请先为其下属分配上级之后在进行操作！",
                            "确定", null, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, null);
                } else {
                    dialogUtil.showDialog("注意",
                            "是否确定删除所选中的用户？", "确定", "取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The list is built inside the confirm handler, so it uses the
                                    // selection as it is when the user confirms.
                                    List<User> selectUsers = new ArrayList<User>();
                                    for (User user : mAllUsers) {
                                        if (selectUserIDs.contains(String.valueOf(user.getId()))) {
                                            // Deleted users are marked with operation code 1;
                                            // their subordinates get operation code 2 and leaderId
                                            // 0, as in the role change.
                                            user.setOperation(1);
                                            selectUsers.add(user);
                                            // 其下属如果有的话，变成没有上级
                                            List<User> subUsers = null;
                                            try {
                                                subUsers = cacheDaoHelper.getSubUserAccountListByLeaderId(user.getId());
                                            } catch (SQLException e) {
                                                LogUtil.e("DATABASE", "数据库错误", e);
                                            }

                                            if (subUsers != null) {
                                                for (User subUser : subUsers) {
                                                    subUser.setOperation(2);
                                                    subUser.setLeaderId(0L);
                                                    selectUsers.add(subUser);
                                                }
                                            }
                                        }
                                    }

                                    try {
                                        // The batch goes through
                                        // InterfaceManagerBase.addBatchUser; on success the
                                        // selection is cleared and the page reloads.
                                        InterfaceManagerBase.addBatchUser(getActivity(), selectUsers, new ISuccessResponseHandler<Object>() {
                                            @Override
                                            public void success(Object retObj) throws Exception {
                                                reconstructMenuLayout();
                                                init();
                                            }
                                        }, new ToastErrorResponseHandler(getActivity()));
                                    } catch (Exception e) {
                                        LogUtil.e("NET", "接口错误", e);
                                    }
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                }
            }
        });
    }

    /**
     * 查找所选用户中有下属的用户
     *
     * @return 有下属的用户名，以逗号分隔；没有则为null
     */
    private String isShowDeleteSubUserNotice() {
        // Returns null both for an empty selection and when no selected user has subordinates.
        String userNames = null;
        StringBuffer haveSubUsersName = new StringBuffer();
        if (selectUserIDs == null || selectUserIDs.isEmpty()) {
            return userNames;
        }
        // Runs one database query per selected user. A query that fails is logged and treated as
        // "no subordinates".
        for (User user : mAllUsers) {
            if (selectUserIDs.contains(String.valueOf(user.getId()))) {

                List<User> subUsers = null;
                try {
                    subUsers = cacheDaoHelper.getSubUserAccountListByLeaderId(user.getId());
                } catch (SQLException e) {
                    LogUtil.e("DATABASE", "数据库错误", e);
                }

                if (subUsers != null && !subUsers.isEmpty()) {
                    haveSubUsersName.append(user.getUserName());
                    haveSubUsersName.append(",");
                }
            }
        }

        // Trims the trailing comma, for example "A,B," becomes "A,B".
        if (haveSubUsersName != null && haveSubUsersName.length() > 1) {
            userNames = haveSubUsersName.replace(haveSubUsersName.length() - 1, haveSubUsersName.length(), "").toString();
        }

        return userNames;
    }

    /**
     * 刷新数据请求，子类实现
     */
    @Override
    public void refreshData() {
        // Shows progress before the request; the handler classes passed below receive the result.
        addProgress();
        // Stays 0 if the maximum timestamp cannot be read, and 0 is then sent with the request.
        long timeStamp = 0;
        try {
            timeStamp = cacheDaoHelper.getMaxTimestampFromUserAccount();
        } catch (SQLException e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        }
        // Requests the users of the current account's company, passing the newest cached
        // timestamp.
        InterfaceManagerBase.getUserListByCompanyId(getActivity(), userAccount.getCompanyId(), timeStamp,
                new RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
    }

    /**
     * 设置标题栏标题，子类实现
     */
    @Override
    protected void setTitleBarTitles() {
        // 根据角色设置标题及底部菜单是否可用
        String title = "";
        // Unknown or null roles leave the title empty and both buttons untouched.
        if ("role_boss".equals(mRoleType)) {
            title = "创客BOSS";
        } else if ("role_manager".equals(mRoleType)) {
            title = "创客管理人员";
        } else if ("role_saler".equals(mRoleType)) {
            title = "创客销售人员";
            // Sales users cannot get subordinates, so this button is greyed and made unclickable.
            mSelectSubUser.setBackgroundResource(R.drawable.view_quick_contact_menu_item_pressed);
            mSelectSubUser.setClickable(false);
        } else if ("role_staff".equals(mRoleType)) {
            title = "创客员工";
            // Staff pages grey out both the select-subordinate and the cancel-role buttons.
            mSelectSubUser.setBackgroundResource(R.drawable.view_quick_contact_menu_item_pressed);
            mSelectSubUser.setClickable(false);
            mCancelRole.setBackgroundResource(R.drawable.view_quick_contact_menu_item_pressed);
            mCancelRole.setClickable(false);
        }
        setOnlyOneTitle(title);
    }

    /**
     * 设置标题栏左按钮及点击事件，子类实现，否则显示默认内容
     */
    @Override
    protected void setTitleBarLeftBtn() {
        // 返回前检查是否有多个Boss没有上级
        setLeftBtnBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With two or more leaderless bosses a dialog that only dismisses itself keeps the
                // user on the page; otherwise the activity finishes.
                if (mBossWithoutLeaderSum > 1) {
                    AlertDialogUtil dialogUtil = new AlertDialogUtil(getActivity());
                    dialogUtil.showDialog("注意", getNoticeContent(), "确定", null,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, null);
                } else {
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the title-bar back rule for the hardware back key; returning true consumes the
        // key so the screen stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && mBossWithoutLeaderSum > 1) {
            AlertDialogUtil dialogUtil = new AlertDialogUtil(getActivity());
            dialogUtil.showDialog("注意", getNoticeContent(), "确定", null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, null);
            return true;
        }

        // Every other key, or back with at most one leaderless boss, goes to the base handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns null only when mBossNameBuffer is null, which is before initData first runs.
     */
    private String getNoticeContent() {
        String noticeContent = null;
        if (mBossNameBuffer != null) {
            noticeContent = "只允许一个创客Boss没有上级，目前" + mBossNameBuffer.toString()
                    + "还没有配置上级，点击确定继续配置上级!";
        }
        return noticeContent;
    }

    /**
     * 设置标题栏右按钮及点击事件，子类实现，否则显示默认内容或者隐藏
     */
    @Override
    protected void setTitleBarRightBtn() {
    }


    /**
     * 让底部菜单显示
     */
    private void showMenuLayout() {
        // 动画效果
        menuLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom));
        // A bottom margin of 0 places the menu in view at the bottom.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) menuLayout.getLayoutParams();
        layoutParams.bottomMargin = 0;
        menuLayout.setLayoutParams(layoutParams);
    }

    /**
     * 让底部菜单消失
     */
    private void dismissMenuLayout() {
        // 动画效果
        menuLayout.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom));
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) menuLayout.getLayoutParams();
        // A negative bottom margin derived from the menu's measured height, converted through
        // DisplayUtil.dip2px, pushes the menu below the screen edge.
        layoutParams.bottomMargin = DisplayUtil.dip2px(getActivity(), 0 - menuLayout.getMeasuredHeight());
        menuLayout.setLayoutParams(layoutParams);
    }

    /**
     * 清空所选用户并隐藏底部菜单
     */
    private void reconstructMenuLayout() {
        // Only the id list is cleared here. Check boxes reset when the grid is rebound, since
        // onBindViewHolder checks only cells whose ids are in selectUserIDs.
        selectUserIDs.clear();
        // isMenuVisible is reset too, so the next selection slides the menu in again.
        dismissMenuLayout();
        isMenuVisible = false;
    }

    /**
     * 判断是否只有一个用户被选，且当前角色不是销售或员工
     *
     * @return true,只选中一个用户且角色不是销售或员工，否则false
     */
    private boolean isOnlySelectOneUser() {
        // Examples: one id on a role_manager page gives true; two ids give false; one id on a
        // role_saler or role_staff page gives false.
        boolean isOnlyOnSelect = true;
        boolean isSingleUser = selectUserIDs.size() == 1;
        boolean isSalerOrWorker = "role_saler".equals(mRoleType) || "role_staff".equals(mRoleType);

        if (!isSingleUser || isSalerOrWorker) {
            isOnlyOnSelect = false;
        }

        return isOnlyOnSelect;
    }


    /**
     * Binds mShowUsers to grid cells and updates selectUserIDs and the bottom menu when a cell is
     * tapped.
     */
    class CompanyMemberAdapter extends RecyclerView.Adapter<CompanyMemberAdapter.ViewHolder> {

        /**
         * The list passed to setUsers, not a copy.
         */
        private List<User> users;
        private OnItemClickListener onItemClickListener;

        public void setUsers(List<User> users) {
            if (this.users != null) {
                this.users = new ArrayList<User>();
            }

            // The field ends up holding the caller's list whatever the branch above did.
            this.users = users;

            // Rebinding every cell also resets each check box from selectUserIDs.
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public int getItemCount() {
            // Zero cells before setUsers has been called.
            return users != null ? users.size() : 0;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            // A null entry in the list is drawn as an add cell instead of a user.
            final User user = users.get(position);

            if (user != null) {
                holder.addButton.setVisibility(View.GONE);
                holder.userInfo.setVisibility(View.VISIBLE);

                // Users with status 0 get a greyed photo.
                if (user.getStatus() == 0) {
                    holder.userPhoto.setToGrey(true);
                } else {
                    holder.userPhoto.setToGrey(false);
                }

                // The default image is set first so a recycled cell does not keep the previous
                // user's photo when this user has no photo URL.
                holder.userPhoto.setImageResource(R.drawable.default_head_img);

                if (!TextUtils.isEmpty(user.getPhotoCompressedSrc(mActivity))) {
                    holder.userPhoto.setImageUrl(user.getPhotoCompressedSrc(mActivity));
                }

                // The check box state comes only from selectUserIDs, so recycled cells never carry
                // over a stale check.
                holder.userName.setText(user.getUserName());

                // Each bind shows the cell checked only when its id is in selectUserIDs.
                holder.selectCheckBox.setChecked(selectUserIDs.contains(String.valueOf(user.getId())));

                // The current check box state decides the action: checked removes the id,
                // unchecked adds it. The box is then flipped to match.
                holder.userInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {// 添加或删除选中用户并且动态的设置功能显示
                        if (holder.selectCheckBox.isChecked()) {
                            // Removing the last id slides the menu out; adding the first id slides
                            // it in, once, guarded by isMenuVisible.
                            selectUserIDs.remove(String.valueOf(user.getId()));
                            if (selectUserIDs.isEmpty()) {
                                dismissMenuLayout();
                                isMenuVisible = false;
                            }
                        } else {
                            selectUserIDs.add(String.valueOf(user.getId()));
                            if (!isMenuVisible) {
                                showMenuLayout();
                                isMenuVisible = true;
                            }
                        }
                        // Flipped after the id list changes, so the check box and selectUserIDs
                        // stay in step.
                        holder.selectCheckBox.setChecked(!holder.selectCheckBox.isChecked());

                        // 自动设置菜单栏的显示与否
                        if (isOnlySelectOneUser()) {
                            mSelectSubUser.setBackgroundResource(R.drawable.view_quick_contact_click_item_background);
                            mSelectSubUser.setClickable(true);
                        } else {
                            mSelectSubUser.setBackgroundResource(R.drawable.view_quick_contact_menu_item_pressed);
                            mSelectSubUser.setClickable(false);
                        }
                    }
                });
            } else {
                // Add cells hide the user info and show only the add button.
                holder.addButton.setVisibility(View.VISIBLE);
                holder.userInfo.setVisibility(View.GONE);

                // Opens the step-three user list with the current role as the "userRoleType"
                // extra.
                holder.addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoFragmentInActivity(FragmentContainerActivity.class,
                                AdminGuideStepThreeUserListFragment.class.getName(), "userRoleType", mRoleType);
                    }
                });
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every cell uses one layout; viewType is ignored.
            View v = LayoutInflater.from(mActivity).inflate(R.layout.fragment_admin_company_member_edit_gridview_item, parent, false);
            return new ViewHolder(v, onItemClickListener);
        }


        /**
         * Holds the views of one cell and forwards a whole-cell click with its adapter position to
         * the listener it was created with.
         */
        class ViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {

            public LinearLayout userInfo;
            public RafNetworkSelectableRoundedImageView userPhoto;
            public ImageView addButton;
            public TextView userName;
            public CheckBox selectCheckBox;
            public OnItemClickListener onItemClickListener;

            /**
             * Gets the adapter's listener at creation time, so a listener set later does not reach
             * holders that already exist.
             */
            public ViewHolder(View itemView, OnItemClickListener onItemClickListener) {
                super(itemView);
                userPhoto = (RafNetworkSelectableRoundedImageView) itemView.findViewById(R.id.companyMemberPhoto);
                userName = (TextView) itemView.findViewById(R.id.companyMemberName);
                selectCheckBox = (CheckBox) itemView.findViewById(R.id.checkBox);
                userInfo = (LinearLayout) itemView.findViewById(R.id.companyMemberInfo);
                addButton = (ImageView) itemView.findViewById(R.id.addButton);
                this.onItemClickListener = onItemClickListener;
                // This click on the whole cell is separate from the userInfo click set in
                // onBindViewHolder.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Does nothing when no listener was supplied.
                    onItemClickListener.onItemClick(v, getAdapterPosition());
                }
            }
        }
    }

    /**
     * Callback for a whole-cell click, receiving the clicked view and its adapter position.
     */
    interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }

}
