/*
 * Shows a personal customer's home page, starting from the Customer passed in the hosting
 * activity's intent. onViewCreated sets up the title bar, a three-entry horizontal menu of child
 * fragments (records, orders, opportunities) and then calls getMainInfo. On success, getMainInfo
 * re-reads the customer from cacheDaoHelper by id, posts MSG_WHAT_REFRSH_VIEW to mHandler and
 * pushes fresh counts and id sets into the menu. refreshView redraws the header and the
 * quick-contact bar. Title-bar actions (add order, upgrade, assign, delete) depend on whether the
 * user manages the customer and on the user's role code, and upgrade and delete go through a
 * confirm dialog and then a server call.
 */
package com.daldelor.mobilecrm.ui.followup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.net.InterfaceManagerCustomer;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.common.RecordFragment;
import com.daldelor.mobilecrm.ui.common.SelectUserActivity;
import com.daldelor.mobilecrm.ui.sales.order.SalesContractAddFragment;
import com.daldelor.mobilecrm.ui.sales.order.SalesContractListFragment;
import com.daldelor.mobilecrm.ui.view.HorizontalMenuItem;
import com.daldelor.mobilecrm.ui.view.HorizontalMenuView;
import com.daldelor.mobilecrm.ui.view.MainPageHeaderView;
import com.daldelor.mobilecrm.ui.view.QuickContactView;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.listener.ICallbackListener;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.ui.view.progress.ProgressTitleUtil;
import com.daldelor.raf.util.AlertDialogUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.PhoneUtils;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 个人客户主页
 */
public class PersonalCustomerMainFragment extends CrmBaseTitleBarLoadDataFragment {

    /**
     * Header showing the customer's name, subtitle, optional follow-up manager line and logo;
     * tapping it opens the detail page.
     */
    @InjectView(R.id.customerHeader)
    private MainPageHeaderView mLinkmanHeader;
    /** 水平列表菜单 */
    @InjectView(R.id.horizontalMenu)
    private HorizontalMenuView mHorizontalMenu;
    /** 快速联系人 */
    @InjectView(R.id.quickContact)
    private QuickContactView mQuickContact;
    /** 客户id */
    private long customerId;
    /** 记录Fragment */
    private RecordFragment recordFragment;
    /** 销售订单列表Fragment */
    private SalesContractListFragment orderFragment;
    /** 客户 */
    private Customer customer;


    /**
     * The layout must contain the customerHeader, horizontalMenu, quickContact and
     * customerMainContainer ids that the fields and menu use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_customer_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((FragmentContainerActivity) getActivity()).setProgress(new ProgressTitleUtil(mTitleBar));
        mProgress = ((FragmentContainerActivity) getActivity()).getProgress();
        // Separate dialog progress used by addProgressSave for the upgrade and delete requests.
        mProgressSave = new ProgressDialogUtil(getActivity(), false);
        // Without a "customer" extra nothing below runs: no title bar, menu or fetch, and the page
        // stays blank.
        customer = (Customer) getActivity().getIntent().getSerializableExtra("customer");
        if (customer != null) {
            // 初始化标题栏
            setTitleBarTitles();
            setTitleBarLeftBtn();
            // Runs with the intent's copy of the customer, before any fetch, so manager id, delete
            // flag and parent id come from the intent.
            setTitleBarRightBtn();
            // customerId must be set before initMenuItems and getMainInfo, which both pass it to
            // fragments and requests.
            customerId = customer.getId();
            // 初始化水平菜单内容
            initMenuItems();
            // 初始化内容
            getMainInfo();
        }
    }

    /**
     * 获取首页数据
     */
    public void getMainInfo() {
        // The reply object is not read; the customer is re-read from the local cache by customerId
        // instead.
        InterfaceManagerCustomer.getCustomerMainInfo(getActivity(), userAccount.getId(), customerId, new ISuccessResponseHandler<Object>() {

                    @Override
                    public void success(Object retObj) throws Exception {
                        // If the cache has no row for this id, customer becomes null, refreshView
                        // then skips, and refreshMenuItems fails inside its catch.
                        customer = cacheDaoHelper.getCustomerById(customerId);
                        mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
                        refreshMenuItems();
                    }
                }, new RefreshErrorResponseHandler());
    }

    /**
     * 初始化菜单内容
     */
    private void initMenuItems() {
        // Each entry gets the child fragment manager, its fragment and the container id, so the
        // menu can show that fragment in customerMainContainer.
        FragmentManager fm = getChildFragmentManager();
        int container = R.id.customerMainContainer;
        List<HorizontalMenuItem> items = new ArrayList<HorizontalMenuItem>();
        // 记录列表
        recordFragment = new RecordFragment(customerId, "personalCustomer", TextUtils.isEmpty(customer.getRecordIdSet()) ? "0" : customer.getRecordIdSet(), true);
        items.add(new HorizontalMenuItem("记录", TextUtils.isEmpty(String.valueOf(customer.getRecordCount())) ? "0" : String.valueOf(customer.getRecordCount()), R.drawable.common_main_record, mHorizontalMenu.new ItemOnClickListener(fm, recordFragment, container)));

        // 订单
        orderFragment = new SalesContractListFragment(customerId, "personalCustomer", TextUtils.isEmpty(customer.getOrderIdSet()) ? "0" : customer.getOrderIdSet());
        items.add(new HorizontalMenuItem("订单", TextUtils.isEmpty(String.valueOf(customer.getOrderCount())) ? "0" : String.valueOf(customer.getOrderCount()), R.drawable.common_main_order, mHorizontalMenu.new ItemOnClickListener(fm, orderFragment, container)));

        // 机会
        items.add(new HorizontalMenuItem("机会", "", R.drawable.common_main_chance, mHorizontalMenu.new ItemOnClickListener(fm, new RelationChnaceFragment(customerId), container)));

        mHorizontalMenu.setItems(items);
    }

    /**
     * Left empty because getMainInfo loads the customer from the cache itself.
     */
    @Override
    protected void initData() {

    }

    @Override
    protected void refreshView() {
        try {
            // Both the quick-contact bar and the header are rebuilt on every refresh from the
            // current customer.
            if (customer != null) {
                initQuickContact();
                String url = customer.getLogoCompressedSrc(mActivity);
                String manager = null;
                // Only the role codes "role_manager" and "role_boss" see the follow-up manager
                // line, and only when a manager name exists; everyone else gets null.
                if ("role_manager".equals(userAccount.getRoleCode()) || "role_boss".equals(userAccount.getRoleCode())) {
                    if (!TextUtils.isEmpty(customer.getManagerName())) {
                        manager = "跟进人：" + customer.getManagerName();
                    }
                }
                mLinkmanHeader.setHeaders(customer.getName(), customer.getSubTitle(), manager, url, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Passes the customer held at click time, so the detail page sees the
                        // latest cached copy.
                        gotoFragmentInActivity(FragmentContainerActivity.class, PersonalCustomerDetailFragment.class.getName(), "customer", customer);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-runs the whole fetch; it is also called after a successful upgrade.
     */
    @Override
    public void refreshData() {
        getMainInfo();
    }

    /**
     * Indices 0 and 1 must match the entry order built in initMenuItems, and the new id sets are
     * pushed into the kept fragments so their lists follow the fresh data.
     */
    public void refreshMenuItems() {
        try {
            mHorizontalMenu.setItemSubTitle(0, TextUtils.isEmpty(String.valueOf(customer.getRecordCount())) ? "0" : String.valueOf(customer.getRecordCount()));
            recordFragment.setRecordIdSet(TextUtils.isEmpty(customer.getRecordIdSet()) ? "0" : customer.getRecordIdSet());
            mHorizontalMenu.setItemSubTitle(1, TextUtils.isEmpty(String.valueOf(customer.getOrderCount())) ? "0" : String.valueOf(customer.getOrderCount()));
            orderFragment.setOrderIdSet(TextUtils.isEmpty(customer.getOrderIdSet()) ? "0" : customer.getOrderIdSet());
        } catch (Exception e) {
            // Any failure here, including a null customer or fragment, is only logged.
            LogUtil.e("DATABASE", "数据库错误", e);
        }
    }

    /**
     * 设置标题栏文字
     */
    @Override
    protected void setTitleBarTitles() {
        super.setOnlyOneTitle("客户主页");
    }

    @Override
    protected void setTitleBarLeftBtn() {
        super.setLeftBtnBack();
    }

    /**
     * 设置标题栏右边按钮
     */
    @Override
    protected void setTitleBarRightBtn() {
        // Three outcomes: the managing user with a non-deleted customer gets the full menu;
        // otherwise a manager or boss gets delete only; anyone else gets no right button.
        if (userAccount != null && customer != null) {
            if (userAccount.getId() == customer.getManagerId() && customer.getDeleteFlag() == 0) {
                mTitleBar.setRightButton(R.drawable.customer_manager_right, null);
                List<MenuItem> items = new ArrayList<MenuItem>();
                items.add(new MenuItem("添加订单", R.drawable.customer_menu_add_order, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the order form with this customer's id as the "customerId" extra.
                        gotoFragmentInActivity(FragmentContainerActivity.class,
                                SalesContractAddFragment.class.getName(), "customerId", customerId);
                    }
                }));

                items.add(new MenuItem("转化晋级", R.drawable.customer_menu_add_update, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Upgrade moves one step: type 1 becomes 2 and type 2 becomes 3; any other
                        // type maps to 0. For example, type 2 (意向客户) upgrades to 3 (成交客户).
                        int typeInt = customer.getCustomerType();
                        final int finalType;
                        if (typeInt == 1) {
                            finalType = 2;
                        } else if (typeInt == 2) {
                            finalType = 3;
                        } else {
                            finalType = 0;
                        }

                        // A target of 0 means there is nothing to upgrade, so only a toast is
                        // shown.
                        if (finalType < 1) {
                            ToastUtil.msgShow(getActivity(), "该客户已经是成交客户,不需要晋级", Toast.LENGTH_SHORT);
                        } else {
                            AlertDialogUtil dialogUtil = new AlertDialogUtil(getActivity());
                            // The prompt names the target type through getCustomerType, e.g.
                            // "成交客户" for 3.
                            dialogUtil.showDialog("提醒", "确认将该客户转化晋级为" + getCustomerType(finalType) + "吗？", "确认", "取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // The new type is sent with the request and set on the
                                        // local customer only once the request succeeds.
                                        addProgressSave();
                                        InterfaceManagerCustomer.upgradeCustomer(getActivity(), userAccount.getId(), customerId, finalType,
                                                new SaveSuccessCallbackResponseHandler(new ICallbackListener() {
                                                    @Override
                                                    public void callback(Object obj) {
                                                        // These "app_cache" flags record that the level
                                                        // changed and store the new type name.
                                                        SharedPreferencesUtil.putSharePre(getActivity(), "app_cache", "isCustomerLevelChange", true);
                                                        SharedPreferencesUtil.putSharePre(getActivity(), "app_cache", "currentCustomerType", getCustomerType(finalType));
                                                        customer.setCustomerType(finalType);
                                                        // Refetches so the header and menu show data after
                                                        // the upgrade.
                                                        refreshData();
                                                    }
                                                }), new SaveErrorResponseHandler());
                                    } catch (Exception e) {
                                        LogUtil.e("DATA", "数据异常", e);
                                    }
                                }
                            }, null);
                        }
                    }
                }));
                // Assignment is offered only when parentId is 0.
                if (customer.getParentId() == 0) {
                    items.add(new MenuItem("客户指派", R.drawable.customer_menu_customer_distribution, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens multi-select user picking for dispatching this customer; the
                            // result arrives in onActivityResult under request code 222.
                            Intent intent = new Intent(getActivity(), SelectUserActivity.class);
                            intent.putExtra("isMulSelect", true);
                            intent.putExtra("managerId", userAccount.getId());
                            intent.putExtra("dispatchCustomerId",customerId);
                            intent.putExtra("dispatchList",true);
                            startActivityForResult(intent, 222);
                        }
                    }));
                }
                // Managers and bosses who also own the customer get delete as the last entry.
                if ("role_manager".equals(userAccount.getRoleCode()) || "role_boss".equals(userAccount.getRoleCode())) {
                    items.add((new MenuItem("删除", R.drawable.customer_menu_delete_customer, new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    AlertDialogUtil dialogUtil = new AlertDialogUtil(getActivity());
                                    dialogUtil.showDialog("提醒", "确认删除该客户吗？", "确认", "取消", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            addProgressSave();
                                            try {
                                                InterfaceManagerCustomer.deleteCustomer(getActivity(), userAccount.getId(), customerId,
                                                                new SaveSuccessCallbackResponseHandler(new ICallbackListener() {

                                                                    @Override
                                                                    public void callback(Object obj) {
                                                                        // Sets "isNeedRefreshList" before closing, so the
                                                                        // list screen can find the flag later.
                                                                        SharedPreferencesUtil.putSharePre(mActivity, "app_cache", "isNeedRefreshList", true);
                                                                        getActivity().finish();
                                                                    }
                                                                }),
                                                                new SaveErrorResponseHandler());
                                            } catch (Exception e) {
                                                LogUtil.e("DATA", "数据异常", e);
                                            }
                                        }
                                    }, null);

                                }
                            })));
                }

                mTitleBar.setMenuItems(items);
            } else if ("role_manager".equals(userAccount.getRoleCode()) || "role_boss".equals(userAccount.getRoleCode())){
                mTitleBar.setRightButton(R.drawable.customer_manager_right, null);
                List<MenuItem> items = new ArrayList<MenuItem>();

                items.add((new MenuItem("删除", R.drawable.customer_menu_delete_customer, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialogUtil dialogUtil = new AlertDialogUtil(getActivity());
                        dialogUtil.showDialog("提醒", "确认删除该客户吗？", "确认", "取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addProgressSave();
                                try {
                                    InterfaceManagerCustomer.deleteCustomer(getActivity(), userAccount.getId(), customerId,
                                            new SaveSuccessCallbackResponseHandler(new ICallbackListener() {

                                                @Override
                                                public void callback(Object obj) {
                                                    SharedPreferencesUtil.putSharePre(mActivity, "app_cache",
                                                            "isNeedRefreshList", true);
                                                    getActivity().finish();
                                                }
                                            }),
                                            new SaveErrorResponseHandler());
                                } catch (Exception e) {
                                    LogUtil.e("DATA", "数据异常", e);
                                }
                            }
                        }, null);

                    }
                })));
                mTitleBar.setMenuItems(items);
            }
        }
    }

    /**
     * Maps 1, 2 and 3 to their type names; any other value yields an empty string.
     */
    private String getCustomerType(int type) {
        String customerType = "";
        if (type == 1) {
            customerType = "潜在客户";
        } else if (type == 2) {
            customerType = "意向客户";
        } else if (type == 3) {
            customerType = "成交客户";
        }
        return customerType;
    }

    /**
     * 初始化快速联系人
     */
    private void initQuickContact() {
        // The bar stays hidden until its items are set, and is shown only for a non-null customer.
        mQuickContact.setVisibility(View.GONE);
        if (customer != null) {
            List<MenuItem> menus = new ArrayList<MenuItem>();
            menus.add(new MenuItem("打电话", R.drawable.view_quick_contact_phone, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A contact record is added before the dialer opens; SMS does the same below.
                    CustomerManagerFragment.autoAddRecord(mActivity, userAccount, customer, "电话");
                    PhoneUtils.dialPhone(mActivity, customer.getMainLinkmanPhone());
                }
            }));
            menus.add(new MenuItem("发短信", R.drawable.view_quick_contact_sms, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomerManagerFragment.autoAddRecord(mActivity, userAccount, customer, "短信");
                    PhoneUtils.smsPhone(mActivity, customer.getMainLinkmanPhone());
                }
            }));
            menus.add(new MenuItem("发邮件", R.drawable.view_quick_contact_email, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A record is added only when there is an email address, but sendEmail is
                    // called either way.
                    if (!TextUtils.isEmpty(customer.getMainLinkmanEmail())) {
                        CustomerManagerFragment.autoAddRecord(mActivity, userAccount, customer, "邮件");
                    }
                    PhoneUtils.sendEmail(mActivity, customer.getMainLinkmanEmail());
                }
            }));
            mQuickContact.setMenuItems(menus);
            mQuickContact.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){

        // Finishes the page on RESULT_OK from any request, which covers a completed assignment
        // from code 222.
        if(resultCode == getActivity().RESULT_OK){
            getActivity().finish();
        }
    }
}
