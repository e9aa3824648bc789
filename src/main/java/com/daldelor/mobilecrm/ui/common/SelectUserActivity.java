/*
 * Lets the user pick one or several users from the locally cached user accounts and hands the
 * choice back to the caller as the activity result. Intent extras choose single or multi-select
 * and which of four user lists to build. onCreate configures the ContactsView and title bar, then
 * a worker thread runs initData, which fills mContacts from the cache and posts
 * MSG_WHAT_REFRSH_VIEW so that refreshView binds the list on the handler's thread. refreshData
 * then fetches server accounts newer than the cached maximum timestamp and reruns initData on
 * success. In dispatch mode the right button reassigns a customer to the chosen user and purges it
 * from the cache.
 */
package com.daldelor.mobilecrm.ui.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.net.InterfaceManagerCustomer;
import com.daldelor.mobilecrm.ui.base.CrmBaseActivity;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.contactsview.Contacts;
import com.daldelor.raf.ui.view.contactsview.ContactsView;
import com.daldelor.raf.ui.view.titlebar.Title;
import com.daldelor.raf.util.ImeUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.daldelor.raf.util.PinyinUtils;
import com.daldelor.raf.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

/**
 * 选择用户（可多选，可单选）
 * 
 * @Title: SelectUserActivity.java
 * @Package com.daldelor.mobilecrm.ui.common
 */
@ContentView(R.layout.fragment_select_customer)
public class SelectUserActivity extends CrmBaseActivity {
    /**
     * Of these message codes, mHandler acts only on MSG_WHAT_REFRSH_VIEW; every other what value
     * falls to the default branch.
     */
    protected static final int MSG_WHAT_REFRSH_VIEW = 1001;
    protected static final int MSG_WHAT_ONCOMPLETE = 1000;
    protected static final int MSG_WHAT_ONWAIT = 1002;
    protected static final int MSG_WHAT_ONWAIT_SAVE = 1003;
    protected static final int MSG_WHAT_ONCOMPLETE_SAVE = 1004;
    /**
     * List-source flags are tested in a fixed order in initData (enterprise, dispatch, approve,
     * trends), so if a caller sets several, the first true one decides the list.
     */
    public static final String IS_MUL_SELECT = "isMulSelect";
    public static final String IS_SELECT_ENTERPRISE_CONTACT = "enterpriseContact";
    public static final String IS_SELECT_DISPATCH_USER_LIST = "dispatchList";
    public static final String IS_SELECT_TRENDS_USER_LIST = "trendsList";
    public static final String IS_SELECT_APPROVE_USER = "approveUserList";
    private boolean mIsMulSelect;// 是否是多选
    private boolean mIsSelectEnterpriseContact;// 是否获取企业通讯录
    private boolean mIsSelectDispatchUserList;// 是否获取指派列表
    private boolean mIsSelectTrendsUserList;// 是否获取客户动态发起人列表
    private boolean mIsSelectApproveUser;// 是否获取呈批人
    private List<String> mSelectedUserIdList;// 已选择的联系人列表
    private List<Contacts> mContacts;// 联系人列表
    /**
     * Used as the leader id for the dispatch and trends lists; it defaults to 0 when the extra is
     * absent.
     */
    private long managerId;
    private long userId;// 获取呈批人时排除的用户id
    public static final String USERID = "userId";// 提交用户id
    public static final String INTENT_MANAGER_ID = "managerId";// 筛选下属所用到的leaderId
    public static final String SELECTED_USER_ID = "selectUserIds";// 被选中的联系人id列表
    public static final String INTENT_DISPATCH_CUSTOMER_ID = "dispatchCustomerId";
    public static final String INTENT_USER_ID_NAME = "userIdName";// 单选时返回给上个页面的userId
    public static final String INTENT_USER_ID_LIST = "userIdList";// 多选时返回给上个页面的userId列表
    /**
     * Customer reassigned by the dispatch button; it defaults to 0L when the extra is absent.
     */
    private long dispatchCustomerId;
    @InjectView(R.id.contacts)
    private ContactsView mContactsView;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * refreshView and the posted runnables run on the main thread even when triggered from the
     * loader thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_WHAT_REFRSH_VIEW:
                refreshView();
                break;
            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 从intent获取mIsMulSelectMode
        mIsMulSelect = getIntent().getBooleanExtra(IS_MUL_SELECT, false);
        mIsSelectEnterpriseContact = getIntent().getBooleanExtra(IS_SELECT_ENTERPRISE_CONTACT,
                false);
        mIsSelectDispatchUserList = getIntent()
                .getBooleanExtra(IS_SELECT_DISPATCH_USER_LIST, false);
        mIsSelectTrendsUserList = getIntent().getBooleanExtra(IS_SELECT_TRENDS_USER_LIST, false);
        managerId = getIntent().getLongExtra(INTENT_MANAGER_ID, 0);

        mIsSelectApproveUser = getIntent().getBooleanExtra(IS_SELECT_APPROVE_USER, false);
        userId = getIntent().getLongExtra(USERID, 0);
        dispatchCustomerId = getIntent().getLongExtra(INTENT_DISPATCH_CUSTOMER_ID, 0L);
        // The preselected id list is only read in multi-select mode; getStringArrayListExtra
        // yields null if the caller passed none.
        if (mIsMulSelect) {
            // 获取已经选择的联系人id列表
            mSelectedUserIdList = getIntent().getStringArrayListExtra(SELECTED_USER_ID);
            // 在多选模式下可以对已经选择的联系人进行标记
            mContactsView.setIsMulSelect(mIsMulSelect, mSelectedUserIdList);
            // 客户指派时只能选择一人
            if (mIsSelectDispatchUserList) {
                // The dispatch right button exists only when multi-select is also set; this limits
                // the multi-select view to one checked contact, which the dispatch button then
                // reads as index 0.
                mContactsView.setIsSingleInMultiple(true);
            }
        } else {
            mContactsView.setIsMulSelect(mIsMulSelect);
        }
        // 设置标题栏
        setTitleBarTitles();
        mContactsView.setIsNoPicture(false);
        // The progress indicator stays visible until refreshData's request reports success or
        // error.
        mContactsView.showProgress();
        // 启动线程加载联系人
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The cache is loaded before the network sync, so the list shows stored users
                // while newer ones download.
                initData();
                // 刷新列表
                refreshData();
            }
        }).start();

    }

    /**
     * 从本地缓存加载联系人
     */
    protected void initData() {
        // A fresh list is built on each call, so reruns after a sync replace the contacts rather
        // than appending duplicates.
        mContacts = new ArrayList<Contacts>();

        if (mIsSelectEnterpriseContact) {
            try {
                List<User> users = cacheDaoHelper.getUserAccountList();
                if (users != null && users.size() > 0) {
                    for (User u : users) {
                        // A missing pinyin is derived from the user name, so every contact added
                        // here carries a pinyin value.
                        if (TextUtils.isEmpty(u.getPinyin())) {
                            u.setPinyin(PinyinUtils.getPingYin(u.getUserName()));
                        }
                        mContacts.add(u);
                    }
                }
            } catch (SQLException e1) {
                LogUtil.e("DATABASE", "数据库错误", e1);
            }
        } else if (mIsSelectDispatchUserList) {
            try {
                // 筛选个人下属及其领导
                List<User> users = cacheDaoHelper.getSubUserAccountListByLeaderId(managerId);
                if (users == null) {
                    users = new ArrayList<User>();
                } else {
                    for (User u : users) {
                        u.setSubTitle("下属");
                    }
                }
                // 获取Leader
                User user = cacheDaoHelper.getUserAccountById(managerId);
                if (user != null) {
                    User leader = cacheDaoHelper.getUserAccountById(user.getLeaderId());
                    if (leader != null) {
                        leader.setSubTitle("领导");
                        users.add(leader);
                    }
                }

                if (users != null && users.size() > 0) {
                    for (User u : users) {
                        if (TextUtils.isEmpty(u.getPinyin())) {
                            u.setPinyin(PinyinUtils.getPingYin(u.getUserName()));
                        }
                        mContacts.add(u);
                    }
                }
            } catch (SQLException e1) {
                LogUtil.e("DATABASE", "数据库错误", e1);
            }
        } else if (mIsSelectApproveUser) {
            try {
                // userId comes from the USERID extra and is passed to exclude that user from the
                // manager and boss list.
                List<User> users = cacheDaoHelper.getManagerAndBossUserListWithoutMyself(userId);
                if (users != null && users.size() > 0) {
                    for (User u : users) {
                        if (TextUtils.isEmpty(u.getPinyin())) {
                            u.setPinyin(PinyinUtils.getPingYin(u.getUserName()));
                        }
                        mContacts.add(u);
                    }
                }
            } catch (SQLException e1) {
                LogUtil.e("DATABASE", "数据库错误", e1);
            }
        } else if (mIsSelectTrendsUserList) {
            try {
                // 筛选全部下属及本人
                List<User> users = cacheDaoHelper.getAllSubUserAccountListByLeaderId(managerId);
                if (users == null) {
                    users = new ArrayList<User>();
                } else {
                    // 获取Leader
                    User user = cacheDaoHelper.getUserAccountById(managerId);
                    if (user != null) {
                        users.add(user);
                    }
                    for (User u : users) {
                        u.setSubTitle(u.getJobTitle());
                    }
                }

                if (users != null && users.size() > 0) {
                    for (User u : users) {
                        if (TextUtils.isEmpty(u.getPinyin())) {
                            u.setPinyin(PinyinUtils.getPingYin(u.getUserName()));
                        }
                        mContacts.add(u);
                    }
                }
            } catch (SQLException e1) {
                LogUtil.e("DATABASE", "数据库错误", e1);
            }
        }

        // View updates are handed to the main thread through the handler, because initData can run
        // on the loader thread.
        mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
    }

    /**
     * 刷新页面
     */
    protected void refreshView() {
        // Single-mode click handling is installed here, after the contacts are set; in
        // multi-select mode the title bar buttons read the selection instead.
        mContactsView.setContacts(mContacts);
        // 单选模式下点击联系人直接返回
        if (!mIsMulSelect) {
            mContactsView.setOnClickListener(new ContactsView.CallBackInterface() {

                @Override
                public void todo(View v, Contacts o) {
                    Intent intent = new Intent();
                    // The tapped contact's id is returned under INTENT_USER_ID_NAME with
                    // RESULT_OK.
                    intent.putExtra(INTENT_USER_ID_NAME, o.getId());
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
        }
        // Pulling the list down reruns the server sync, which reloads the cache on success.
        mContactsView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }
        });
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // showProgress is posted rather than called directly, because onCreate invokes refreshData
        // from the worker thread.
        mHandler.post(new Runnable() {
            public void run() {
                mContactsView.showProgress();
            }
        });
        // 从服务器同步用户列表
        if (mIsSelectEnterpriseContact || mIsSelectDispatchUserList || mIsSelectApproveUser
                || mIsSelectTrendsUserList) {
            try {
                // Passing the newest cached timestamp makes the server return only accounts
                // changed since then, for an incremental sync.
                long timestamp = cacheDaoHelper.getMaxTimestampFromUserAccount();
                InterfaceManagerBase.getUserListByCompanyId(this, userAccount.getCompanyId(),
                        timestamp, new ISuccessResponseHandler<Object>() {
                            @Override
                            public void success(Object retObj) throws Exception {
                                mContactsView.hideProgress();
                                // After a successful sync initData rereads the updated cache and
                                // posts a new view refresh.
                                initData();
                            }
                        }, new IErrorResponseHandler<String>() {
                            @Override
                            public void error(String retObj) throws Exception {
                                mContactsView.hideProgress();
                            }
                        });
            } catch (SQLException e1) {
                LogUtil.e("DATABASE", "数据库错误", e1);
            }
        }
    }

    /**
     * 设置标题栏内容
     */
    private void setTitleBarTitles() {
        // 初始化标题栏
        initActionBar();
        // 添加标题
        Title t;
        // The dispatch title wins over the trends title; any other mode gets the generic
        // contact-selection title.
        if (mIsSelectDispatchUserList) {
            t = new Title("客户指派");
        } else if (mIsSelectTrendsUserList) {
            t = new Title("动态筛选");
        } else {
            t = new Title("选择联系人");
        }
        List<Title> titles = new ArrayList<Title>();
        titles.add(t);
        mTitleBar.addTitles(titles);
        // 添加左侧按钮
        mTitleBar.setLeftButton(R.drawable.view_titlebar_back, getString(R.string.back),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The soft keyboard is hidden before finishing, so it does not remain open
                        // over the previous screen.
                        ImeUtil.hideIme(SelectUserActivity.this);
                        finish();
                    }
                });
        // 添加右侧按钮
        if (mIsMulSelect) {
            // 客户指派进入
            if (mIsSelectDispatchUserList) {
                mTitleBar.setRightButton("指派", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ids come back as strings; the first one is parsed to a long and used as
                        // the new owner. A non-numeric id would throw NumberFormatException.
                        ArrayList<String> mSelectCustomersId = mContactsView.getSelectContactsId();
                        if (mSelectCustomersId != null && mSelectCustomersId.size() > 0) {
                            long subUserId = Long.parseLong(mSelectCustomersId.get(0));
                            InterfaceManagerCustomer.dispatchCustomer(mContext, userAccount.getId(),
                                    dispatchCustomerId, subUserId,
                                    new ISuccessResponseHandler<Object>() {
                                        @Override
                                        public void success(Object retObj) throws Exception {
                                            // 本地删除该客户
                                            cacheDaoHelper
                                                    .deleteCustomerById(dispatchCustomerId);
                                            // 本地删除该客户的子客户
                                            List<Customer> customerList = cacheDaoHelper
                                                    .getCustomerListByParentId(dispatchCustomerId);
                                            if (customerList != null) {
                                                for (Customer c : customerList) {
                                                    cacheDaoHelper.deleteCustomerById(c.getId());
                                                }
                                            }
                                            SharedPreferencesUtil.putSharePre(mContext, "app_cache", "isNeedRefreshList", true);
                                            setResult(RESULT_OK);
                                            finish();
                                        }
                                    }, new IErrorResponseHandler<String>() {
                                        // On error nothing happens, so the activity stays open
                                        // with the selection intact.
                                        @Override
                                        public void error(String retObj) throws Exception {
                                        }
                                    });
                        } else {
                            ToastUtil.msgShow(mContext, "请选择一个人作为该客户的负责人", Toast.LENGTH_SHORT);
                        }
                    }
                });
            } else {
                mTitleBar.setRightButton(getString(R.string.finish), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> mSelectUsersId = mContactsView.getSelectContactsId();
                        if (mSelectUsersId != null && mSelectUsersId.size() > 0) {
                            Intent intent = new Intent();
                            // The whole selected id list is returned under INTENT_USER_ID_LIST; an
                            // empty selection shows a toast and keeps the screen open.
                            intent.putStringArrayListExtra(INTENT_USER_ID_LIST, mSelectUsersId);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtil.msgShow(mContext, "尚未选择用户，请重新选择！",
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });
            }
        }
    }

}
