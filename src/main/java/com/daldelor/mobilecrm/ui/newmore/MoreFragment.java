/*
 * Builds the More tab: six navigation sections whose entries each open a screen, plus a tool grid
 * that is always hidden. refreshView fills the sections using the current account's role code,
 * which decides both the entries in the statistics section and which sections are visible. Most
 * entries open a fragment by class name in a container activity. Two open WebViewFragment, passing
 * a URL, a title and menu options as parameters. No data is loaded and the title bar has no side
 * buttons.
 */
package com.daldelor.mobilecrm.ui.newmore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.net.InterfaceManagerURL;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.followup.CustomerContactFragment;
import com.daldelor.mobilecrm.ui.home.SalesSalesBossTargetStaticsMonthLineFragment;
import com.daldelor.mobilecrm.ui.newhome.EnterpriseContactFragment;
import com.daldelor.mobilecrm.ui.newhome.SalesTargetFragment;
import com.daldelor.mobilecrm.ui.newhome.SignInFragment;
import com.daldelor.mobilecrm.ui.newhome.StaticsSalesPersonalFragment;
import com.daldelor.mobilecrm.ui.sales.chance.SalesOpportunitiesManageFragment;
import com.daldelor.mobilecrm.ui.sales.clue.ClueManagerFragment;
import com.daldelor.mobilecrm.ui.sales.order.OrderDoingListFragment;
import com.daldelor.mobilecrm.ui.sales.statistic.SalesStatisticsDecisionFragment;
import com.daldelor.mobilecrm.ui.sales.statistic.SalesStatisticsExecuteFragment;
import com.daldelor.mobilecrm.ui.sales.statistic.SalesStatisticsManagerFragment;
import com.daldelor.mobilecrm.ui.view.MoreToolView;
import com.daldelor.mobilecrm.ui.view.form.DetailFunctionNavigationView;
import com.daldelor.mobilecrm.ui.view.webview.WebViewFragment;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.form.DetailItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 更多页面
 */
public class MoreFragment extends CrmBaseTitleBarLoadDataFragment {
    /**
     * Navigation sections in layout order. Each gets its own item list in initFunctionNavigation,
     * and every one except mFunctionOneTwo has its visibility set by role.
     */
    @InjectView(R.id.moreFunctionNavigationDetailBaseOne)
    private DetailFunctionNavigationView mFunctionOne;
    
    @InjectView(R.id.moreFunctionNavigationDetailBaseOneTwo)
    private DetailFunctionNavigationView mFunctionOneTwo;
    
    @InjectView(R.id.moreFunctionNavigationDetailBaseTwo)
    private DetailFunctionNavigationView mFunctionTwo;
    
    @InjectView(R.id.moreFunctionNavigationDetailBaseThree)
    private DetailFunctionNavigationView mFunctionThree;
    
    @InjectView(R.id.moreFunctionNavigationDetailBaseFour)
    private DetailFunctionNavigationView mFunctionFour;
    
    @InjectView(R.id.moreFunctionNavigationDetailBaseFive)
    private DetailFunctionNavigationView mFunctionFive;
    
    @InjectView(R.id.moreFunctionNavigationDetailBaseSix)
    private DetailFunctionNavigationView mFunctionSix;
    
    /**
     * initMoreTools gives this view and its grid layout an empty item list and hides them.
     */
    @InjectView(R.id.moreToolView)
    private MoreToolView mMoreToolView;
    
    @InjectView(R.id.toolGridViewLayout)
    private LinearLayout mToolGridViewLayout;
        
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void setTitleBarTitles() {
        super.setOnlyOneTitle("更多");
    }

    /**
     * Both side buttons are left empty, so the title bar shows only the title.
     */
    @Override
    protected void setTitleBarLeftBtn() {
    }
    
    @Override
    protected void setTitleBarRightBtn() {
    }
    
    /**
     * initData and refreshData are empty because the menu needs no loaded data, only the account's
     * role.
     */
    @Override
    protected void initData() {
        
    }

    @Override
    protected void refreshView() {
        // Navigation is built before tools, and both build new item lists on every call.
        initFunctionNavigation();
        initMoreTools();
    }
    
    @Override
    public void refreshData() {
    }

    /**
     * 初始功能导航菜单
     */
    private void initFunctionNavigation() {
        // DetailItem arguments here are id, type, icon, label, a boolean that is true in every
        // entry, and the callback run on click. Every callback in this method ignores its
        // argument.
        List<DetailItem> itemsOne = new ArrayList<DetailItem>();
        // The contact entries use item type "content" while the others use "click"; both kinds
        // open their screen from the callback.
        itemsOne.add(new DetailItem(1, "content", R.drawable.more_menu_customer_contact, "客户通讯录", true,
                new DetailItem.CallbackListener() {
                    @Override
                    public void callback(Object obj) {
                        gotoFragmentInActivity(FragmentContainerActivity.class, CustomerContactFragment.class.getName());
                    }
                }));
        mFunctionOne.setItems(itemsOne);
        
        List<DetailItem> itemsOneTwo = new ArrayList<DetailItem>();
        itemsOneTwo.add(new DetailItem(1, "content", R.drawable.more_menu_enterprise_contact, "公司通讯录", true,
                    new DetailItem.CallbackListener() {
                        @Override
                        public void callback(Object obj) {
                            gotoFragmentInActivity(FragmentContainerActivity.class, EnterpriseContactFragment.class.getName());
                        }
                    }));
        mFunctionOneTwo.setItems(itemsOneTwo);

        List<DetailItem> itemsTwo = new ArrayList<DetailItem>();
        itemsTwo.add(new DetailItem(1, "click", R.drawable.more_menu_clue, "我的线索", true,
                new DetailItem.CallbackListener() {
                    @Override
                    public void callback(Object obj) {
                        gotoFragmentInActivity(FragmentContainerActivity.class, ClueManagerFragment.class.getName());
                    }
                }));
        // Ids within a list run 1, 2, 3 in the order the entries are added.
        itemsTwo.add(new DetailItem(2, "click", R.drawable.common_main_chance, "我的机会", true,
                new DetailItem.CallbackListener() {
                    @Override
                    public void callback(Object obj) {
                        gotoFragmentInActivity(FragmentContainerActivity.class, SalesOpportunitiesManageFragment.class.getName());
                    }
                }));
        itemsTwo.add(new DetailItem(3, "click", R.drawable.more_menu_order, "我的订单", true,
                new DetailItem.CallbackListener() {
            @Override
            public void callback(Object obj) {
                // Unlike the two entries above, the order list goes through
                // gotoFragmentInFragmentContainerActivity instead of naming
                // FragmentContainerActivity.
                gotoFragmentInFragmentContainerActivity(OrderDoingListFragment.class.getName());
            }
        }));
        mFunctionTwo.setItems(itemsTwo);
        
        List<DetailItem> itemsThree = new ArrayList<DetailItem>();
        itemsThree.add(new DetailItem(1, "click", R.drawable.more_menu_salestarget, "销售目标", true,
                new DetailItem.CallbackListener() {
                    @Override
                    public void callback(Object obj) {
                        gotoFragmentInFragmentContainerActivity(SalesTargetFragment.class.getName());
                    }
                }));
        itemsThree.add(new DetailItem(2, "click", R.drawable.more_menu_salesanalysis, "数据统计", true,
                new DetailItem.CallbackListener() {
                    @Override
                    public void callback(Object obj) {
                        // The web view gets its page URL built from the current account, a title,
                        // and a comma-separated list of default menu actions.
                        Map<String, Serializable> params = new HashMap<String, Serializable>();
                        params.put("url", InterfaceManagerURL.getStaticUrl(MoreFragment.this.userAccount));
                        params.put("title", "数据统计");
                        params.put("menu_default", "refresh,close");
                        gotoFragmentInActivity(FragmentContainerActivity.class, WebViewFragment.class.getName(), params);
                    }
                }));
        // For role_saler the two entries added so far (sales target and data statistics) are
        // dropped, so a seller's list starts at personal statistics, which keeps id 3. Resulting
        // counts: role_saler 2 items, role_manager and any other role 4, role_boss 5.
        if ("role_saler".equals(userAccount.getRoleCode())) {
            itemsThree.clear();
        }
        // Personal and sales statistics are added for every role, after the possible clear.
        itemsThree.add(new DetailItem(3, "click", R.drawable.more_menu_salesanalysis, "个人统计", true,
                new DetailItem.CallbackListener() {
                    @Override
                    public void callback(Object obj) {
                        gotoFragmentInFragmentContainerActivity(StaticsSalesPersonalFragment.class.getName());
                    }
                }));
        itemsThree.add(new DetailItem(4, "click", R.drawable.more_menu_salesanalysis, "销售统计", true,
                new DetailItem.CallbackListener() {
                    @Override
                    public void callback(Object obj) {
                        // The role is read at click time, not when the menu is built. role_boss
                        // opens the decision view and role_manager the manager view. Every other
                        // role, including role_saler, gets the execute view.
                        String role = userAccount.getRoleCode();
                        if ("role_boss".equals(role)) {
                            gotoFragmentInFragmentContainerActivity(SalesStatisticsDecisionFragment.class.getName());
                        } else if ("role_manager".equals(role)) {
                            gotoFragmentInFragmentContainerActivity(SalesStatisticsManagerFragment.class.getName());
                        } else {
                            gotoFragmentInFragmentContainerActivity(SalesStatisticsExecuteFragment.class.getName());
                        }
                    }
                }));
        // The annual sales entry is added only for role_boss, as the last item with id 5.
        if ("role_boss".equals(userAccount.getRoleCode())) {
            itemsThree.add(new DetailItem(5, "click", R.drawable.more_menu_salestarget, "年度销售额", true,
                    new DetailItem.CallbackListener() {
                        @Override
                        public void callback(Object obj) {
                            gotoFragmentInFragmentContainerActivity(SalesSalesBossTargetStaticsMonthLineFragment.class.getName());
                        }
                    }));
        }
        mFunctionThree.setItems(itemsThree);
        
        List<DetailItem> itemsFour = new ArrayList<DetailItem>();
        itemsFour.add(new DetailItem(1, "click", R.drawable.more_menu_enterprise_product, "企业产品/服务库", true,
                new DetailItem.CallbackListener() {
                    @Override
                    public void callback(Object obj) {
                            gotoFragmentInActivity(FragmentContainerActivity.class, ProductManageFragment.class.getName());
                    }
                }));
        mFunctionFour.setItems(itemsFour);
        
        List<DetailItem> itemsFive = new ArrayList<DetailItem>();
        
        itemsFive.add(new DetailItem(1, "click", R.drawable.more_menu_signin, "签到", true,
                new DetailItem.CallbackListener() {
                    @Override
                    public void callback(Object obj) {
                        gotoFragmentInActivity(FragmentContainerActivity.class, SignInFragment.class.getName());
                    }
                }));
        mFunctionFive.setItems(itemsFive);  
        
        List<DetailItem> itemsSix = new ArrayList<DetailItem>();
        itemsSix.add(new DetailItem(1, "click", R.drawable.more_menu_makers, "创客会", true,
                new DetailItem.CallbackListener() {
                    @Override
                    public void callback(Object obj) {
                        Map<String, Serializable> params = new HashMap<String, Serializable>();
                        // This follows the same web view pattern as data statistics, plus a share
                        // URL and a share action in the default menu.
                        params.put("url", InterfaceManagerURL.getYnmakerUrl(MoreFragment.this.userAccount));
                        params.put("title", "创客会");
                        params.put("shareurl", "http://share-site.example/");
                        params.put("menu_default", "refresh,share,close");
                        gotoFragmentInActivity(FragmentContainerActivity.class, WebViewFragment.class.getName(), params);
                    }
                }));
        mFunctionSix.setItems(itemsSix);
        
        // 根据不同的角色显示不同的工具项
        initFunctionNavigationByRole();
    }
    
    /**
     * 根据角色设置导航项的显示状态
     */
    private void initFunctionNavigationByRole() {
        String role = userAccount.getRoleCode();
        // role_saler, role_manager and role_boss all show sections One through Four. For any other
        // role code, including null, their visibility is left as the layout set it.
        if ("role_saler".equals(role)) {
            mFunctionOne.setVisibility(View.VISIBLE);
            mFunctionTwo.setVisibility(View.VISIBLE);
            mFunctionThree.setVisibility(View.VISIBLE);
            mFunctionFour.setVisibility(View.VISIBLE);
        } else if ("role_manager".equals(role) || "role_boss".equals(role)) {
            mFunctionOne.setVisibility(View.VISIBLE);
            mFunctionTwo.setVisibility(View.VISIBLE);
            mFunctionThree.setVisibility(View.VISIBLE);
            mFunctionFour.setVisibility(View.VISIBLE);
        }
        
        // The sign-in section shows only for role_boss and the makers section only for role_saler,
        // so no role sees both.
        if ("role_boss".equals(role)) {
            mFunctionFive.setVisibility(View.VISIBLE);
        } else {
            mFunctionFive.setVisibility(View.GONE);
        }
        
        if ("role_saler".equals(role)) {
            mFunctionSix.setVisibility(View.VISIBLE);
        } else {
            mFunctionSix.setVisibility(View.GONE);
        }
    }
    
    /**
     * 初始其它工具（和控制显示与否）
     */
    private void initMoreTools() {
        // An empty list is passed and both tool views are hidden, so no tools appear whatever the
        // role.
        List<MenuItem> menuItems = new ArrayList<MenuItem>();
        mMoreToolView.setItems(menuItems);
        mMoreToolView.setVisibility(View.GONE);
        mToolGridViewLayout.setVisibility(View.GONE);
    }
}
