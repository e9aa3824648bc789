/*
 * Shows one order's main page: a header, the amount, a horizontal menu of records, attachments,
 * products and payment screens, and title bar actions. onViewCreated takes the Order from the
 * activity intent, writes its id and the type "contract" to the "app_cache" preferences, builds
 * the menu and calls getMainInfo. getMainInfo chains two requests. The main info response updates
 * the menu counts and the child fragments' id sets, then the detail response fills the header
 * through refreshView. refreshView rebuilds the title bar, so the right button follows the loaded
 * status, manager and role, together with the isHistoryOrder flag that SalesContractListFragment
 * writes before opening this page.
 */
package com.daldelor.mobilecrm.ui.sales.order;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.order.Order;
import com.daldelor.mobilecrm.net.InterfaceManagerOrder;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.common.FileListFragment;
import com.daldelor.mobilecrm.ui.common.RecordFragment;
import com.daldelor.mobilecrm.ui.newmore.ProductListFragment;
import com.daldelor.mobilecrm.ui.view.HorizontalMenuItem;
import com.daldelor.mobilecrm.ui.view.HorizontalMenuView;
import com.daldelor.mobilecrm.ui.view.MainPageHeaderView;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.progress.ProgressTitleUtil;
import com.daldelor.raf.util.AlertDialogUtil;
import com.daldelor.raf.util.DecimalUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 描述：订单主页面
 */
public class SalesContractMainFragment extends CrmBaseTitleBarLoadDataFragment {

    /**
     * Intent extra key under which the list fragment passes the tapped Order; it is reused when
     * opening the payback and payback plan screens, and the header click passes the same literal
     * "contract".
     */
    public static final String INTENT_CURRENT_CONTRACT = "contract";

    @InjectView(R.id.contractHead)
    private MainPageHeaderView mSalesContractHead;
    @InjectView(R.id.salesContractAmount)
    private TextView mSalesContractAmount;
    @InjectView(R.id.horizontalMenu)
    private HorizontalMenuView mHorizontalMenu;

    /**
     * Stays 0 when the intent carries no Order, and that 0 is then written to the preferences.
     */
    private long currentContractId;
    private Order currentContract;
    Fragment mFragment;
    /**
     * Kept, with fileListFragment, so that refreshMenuItems can push new id sets into the record
     * and attachment tabs after each main info response.
     */
    private RecordFragment recordFragment;
    private FileListFragment fileListFragment;
    /**
     * Copied from the preferences in onCreateView; when true, setTitleBarRightBtn adds no actions.
     */
    private boolean isHistoryOrder = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before inflation, so it reflects the tap that opened this page; the list writes
        // true for orders with status 2 or 3.
        isHistoryOrder = SharedPreferencesUtil.getSharePreBoolean(getActivity(), "app_cache", "isHistoryOrder");
        return inflater.inflate(R.layout.fragment_sales_contract_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((FragmentContainerActivity)getActivity()).setProgress(new ProgressTitleUtil(mTitleBar));
        // Installs a title bar progress indicator on the container activity and takes it back as
        // this fragment's mProgress.
        mProgress = ((FragmentContainerActivity)getActivity()).getProgress();
        //存sharedPreferences
        SharedPreferencesUtil.putSharePre(getActivity(), "app_cache", "currentProductType",
                "contract");

        // The Order arrives as a Serializable extra; without it, no menu is built, no request is
        // made and refreshView draws nothing.
        currentContract = (Order) getActivity().getIntent().getSerializableExtra(INTENT_CURRENT_CONTRACT);
        if (currentContract != null) {

            // The title bar is first drawn from the intent's Order; refreshView draws it again
            // once the responses have updated the status and manager.
            setTitleBarTitles();
            setTitleBarLeftBtn();
            setTitleBarRightBtn();
            //订单id
            currentContractId = currentContract.getId();
            // Shared through "app_cache" together with currentProductType; this class never reads
            // either value back.
            SharedPreferencesUtil.putSharePre(getActivity(), "app_cache", "currentProductRelationid",
                    currentContractId);
            // The menu must exist before getMainInfo, because its success handler calls
            // refreshMenuItems, which updates menu items 0 and 1 and the two child fragments
            // created there.
            initMenuItems();
            //请求网络
            getMainInfo();
        } else {
            // With no Order, currentContractId is still 0, and that 0 is stored.
            SharedPreferencesUtil.putSharePre(getActivity(), "app_cache", "currentProductRelationid",
                    currentContractId);
        }
    }

    public void getMainInfo() {
        // Both handlers merge into the same currentContract object, so fields from main info stay
        // unless the detail response overwrites them. The detail request starts only after main
        // info succeeds, and neither request gets an error handler, so a failure leaves the page
        // as it is.
        InterfaceManagerOrder.getOrderMainInfo(getActivity(), currentContractId,
                new ISuccessResponseHandler<Object>() {

                    @Override
                    public void success(Object retObj) throws Exception {
                        if (retObj != null && retObj instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) retObj;
                            currentContract.fromJsonObject(jsonObject);
                            // Counts and id sets from main info reach the menu before the detail
                            // request is made.
                            refreshMenuItems();
                            InterfaceManagerOrder.getOrderDetail(getActivity(), currentContractId,
                                    new ISuccessResponseHandler<Object>() {

                                        @Override
                                        public void success(Object retObj) throws Exception {
                                            if (retObj != null && retObj instanceof JSONObject) {
                                                JSONObject jsonObject = (JSONObject) retObj;
                                                currentContract.fromJsonObject(jsonObject);
                                                // The header, the amount and the title bar are
                                                // redrawn only after the detail response.
                                                refreshView();
                                            }
                                        }
                                    }, null);

                        }
                    }
                }, null);
    }

    private void initMenuItems() {
        FragmentManager fragmentManager = getChildFragmentManager();
        int fragmentContainer = R.id.contractMainContainer;
        List<HorizontalMenuItem> items = new ArrayList<HorizontalMenuItem>();
        //记录
        if(currentContract.getOrderStatus() == 2 || currentContract.getOrderStatus() == 3) {
            recordFragment = new RecordFragment(currentContractId,
                    "Contract", TextUtils.isEmpty(currentContract.getRecordIdSet()) ? "0" : currentContract.getRecordIdSet(), false);
        } else {
            recordFragment = new RecordFragment(currentContractId,
                    "Contract", TextUtils.isEmpty(currentContract.getRecordIdSet()) ? "0" : currentContract.getRecordIdSet(), true);
        }
        
        // Menu position matters: records must stay at index 0 and attachments at index 1, because
        // refreshMenuItems updates the subtitles by those indexes.
        items.add(new HorizontalMenuItem("记录", TextUtils.isEmpty(String.valueOf(currentContract.getRecordCount())) ? "0" : String.valueOf(currentContract.getRecordCount()),
                R.drawable.common_main_record, mHorizontalMenu.new ItemOnClickListener(
                        fragmentManager, recordFragment, fragmentContainer)));
        //附件
        fileListFragment = new FileListFragment(currentContractId, "Contract", TextUtils.isEmpty(currentContract.getImageIdSet()) ? "0" : currentContract.getImageIdSet());
        // The attachment count shows under item 1, and an empty image id set is passed to
        // FileListFragment as "0".
        items.add(new HorizontalMenuItem("附件", TextUtils.isEmpty(String.valueOf(currentContract.getImageIdCount())) ? "0" : String.valueOf(currentContract.getImageIdCount()),
                R.drawable.common_main_file, mHorizontalMenu.new ItemOnClickListener(
                        fragmentManager, fileListFragment, fragmentContainer)));
        //产品
        items.add(new HorizontalMenuItem("产品", "", R.drawable.more_menu_enterprise_product, mHorizontalMenu.new ItemOnClickListener(
                fragmentManager, new ProductListFragment(), fragmentContainer)));
        //回款
        items.add(new HorizontalMenuItem("回款", "", R.drawable.home_index_speeddial_finance, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Payback opens in a new container activity with the whole Order, rather than
                // swapping the embedded container.
                gotoFragmentInActivity(FragmentContainerActivity.class, SalesContractPaybackFragment.class.getName(),
                        INTENT_CURRENT_CONTRACT, currentContract);
            }
        }));
        //回款计划
        items.add(new HorizontalMenuItem("回款计划", "", R.drawable.home_index_speeddial_finance, new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The payback plan also leaves this page and receives the Order under the same
                // key.
                gotoFragmentInActivity(FragmentContainerActivity.class, SalesContractPlanFragment.class.getName(),
                        INTENT_CURRENT_CONTRACT, currentContract);
            }
        }));

        // Records, attachments and products swap child fragments into contractMainContainer
        // through the child fragment manager, while the two payment items open other screens.
        mHorizontalMenu.setItems(items);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshView() {
        // Null only when the intent had no Order, in which case nothing is drawn.
        if (currentContract != null) {

            setTitleBarTitles();
            setTitleBarLeftBtn();
            setTitleBarRightBtn();
            
            String managerName = null;
            // Only role_manager and role_boss see the follow-up person line, and only when a
            // manager name is present; for everyone else managerName stays null.
            if("role_manager".equals(userAccount.getRoleCode()) || "role_boss".equals(userAccount.getRoleCode())) {
                if(!TextUtils.isEmpty(currentContract.getManagerName())) {
                    managerName = "跟进人：" + currentContract.getManagerName();
                }
                

            }
            // Tapping the header opens the detail screen with the current, already merged Order.
            mSalesContractHead.setHeaders(
                    currentContract.getTitle(),
                    currentContract.getCustomerName(), managerName, null,
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 跳转到订单详情
                            gotoFragmentInActivity(FragmentContainerActivity.class,
                                    SalesContractDetailFrament.class.getName(),
                                    "contract",
                                    currentContract);
                        }
                    });
            // The amount comes from whichever response last set it, formatted by DecimalUtil.
            mSalesContractAmount.setText(DecimalUtil.formatNumber(currentContract.getAmount()));
        }

    }

    @Override
    public void refreshData() {
        // A reload repeats both chained requests; the menu is not rebuilt, and only its subtitles
        // and id sets are refreshed.
        getMainInfo();
    }

    public void refreshMenuItems() {
        try {
            // Index 0 is the record item that initMenuItems adds first; its id set is pushed with
            // the same "0" fallback used at creation.
            mHorizontalMenu.setItemSubTitle(0, TextUtils.isEmpty(String.valueOf(currentContract.getRecordCount())) ? "0" : String.valueOf(currentContract.getRecordCount()));
            recordFragment.setRecordIdSet(TextUtils.isEmpty(currentContract.getRecordIdSet()) ? "0" : currentContract.getRecordIdSet());

            // Index 1 is the attachment item; its image id set is pushed with the "0" fallback.
            mHorizontalMenu.setItemSubTitle(1, TextUtils.isEmpty(String.valueOf(currentContract.getImageIdCount())) ? "0" : String.valueOf(currentContract.getImageIdCount()));
            fileListFragment.setImageIdSet(TextUtils.isEmpty(currentContract.getImageIdSet()) ? "0" : currentContract.getImageIdSet());
        } catch (Exception e) {
            // Any failure is only logged, and the updates after the failing step are skipped.
            LogUtil.e("DATABASE", "数据库错误", e);
        }
        
    }

    @Override
    protected void setTitleBarTitles() {
        super.setOnlyOneTitle("订单主页");
    }

    @Override
    protected void setTitleBarLeftBtn() {
        super.setLeftBtnBack();
    }

    @Override
    protected void setTitleBarRightBtn() {
        // A status of 2 or 3, a history flag from the list, or a missing user or order leaves the
        // right button unset.
        if(userAccount != null && currentContract != null && !isHistoryOrder && currentContract.getOrderStatus() != 2 && currentContract.getOrderStatus() != 3) {
            // The order's manager gets complete and terminate, plus delete and approve when the
            // role is role_manager or role_boss. Other users with those roles get delete and
            // approve only, and everyone else gets no right button.
            if (userAccount.getId() == currentContract.getManagerId()) {
                // The order's own manager gets the right button with complete and terminate first.
                mTitleBar.setRightButton(R.drawable.customer_manager_right, null);
                List<MenuItem> items = new ArrayList<MenuItem>();
                
                items.add(new MenuItem("完成订单", R.drawable.order_menu_process_success,
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AlertDialogUtil dialogUtil = new AlertDialogUtil(getActivity());
                                dialogUtil.showDialog(
                                        "提醒",
                                        "确定完成该订单吗？",
                                        "确认",
                                        "取消",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Complete sends status 2, which is also one of the
                                                // two statuses that later mark the order as history.
                                                InterfaceManagerOrder.processOrder(
                                                        getActivity(),
                                                        userAccount.getId(),
                                                        currentContract.getId(),
                                                        2,
                                                        new ISuccessResponseHandler<Object>() {

                                                            @Override
                                                            public void success(Object retObj)
                                                                    throws Exception {
                                                                // On success the whole activity closes; a failure
                                                                // has no handler and the page stays open.
                                                                getActivity().finish();
                                                            }
                                                        }, null);

                                            }

                                        }, null);

                            }
                        }));
                items.add(new MenuItem("终止订单", R.drawable.order_menu_process_failure,
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AlertDialogUtil dialogUtil = new AlertDialogUtil(getActivity());
                                dialogUtil.showDialog(
                                        "提醒",
                                        "确定终止该订单吗？",
                                        "确认",
                                        "取消",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Terminate sends status 3, the other history
                                                // status, and also closes the activity on success.
                                                InterfaceManagerOrder.processOrder(
                                                        getActivity(),
                                                        userAccount.getId(),
                                                        currentContract.getId(),
                                                        3,
                                                        new ISuccessResponseHandler<Object>() {

                                                            @Override
                                                            public void success(Object retObj)
                                                                    throws Exception {
                                                                getActivity().finish();
                                                            }
                                                        }, null);

                                            }

                                        }, null);

                            }
                        }));
                
                // An owner who also holds an approver role gets delete and approve appended after
                // complete and terminate.
                if ("role_manager".equals(userAccount.getRoleCode()) || "role_boss".equals(userAccount.getRoleCode())) {
                    items.add(new MenuItem("删除订单", R.drawable.order_menu_delete,
                            new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    AlertDialogUtil dialogUtil = new AlertDialogUtil(getActivity());
                                    dialogUtil.showDialog(
                                            "提醒",
                                            "确定删除该订单吗？",
                                            "确认",
                                            "取消",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    // Delete needs only the user and order ids and
                                                    // closes the activity on success.
                                                    InterfaceManagerOrder.deleteOrder(
                                                            getActivity(),
                                                            userAccount.getId(),
                                                            currentContract.getId(),
                                                            new ISuccessResponseHandler<Object>() {

                                                                @Override
                                                                public void success(Object retObj)
                                                                        throws Exception {
                                                                    getActivity().finish();
                                                                }
                                                            }, null);

                                                }

                                            }, null);
                                }
                            }));
                    items.add(approveMenuItem());
                }
                // Items appear in the order they were added.
                mTitleBar.setMenuItems(items);
            } else if ("role_manager".equals(userAccount.getRoleCode()) || "role_boss".equals(userAccount.getRoleCode())) {
                // A non-owner with an approver role sees only delete and approve.
                mTitleBar.setRightButton(R.drawable.customer_manager_right, null);
                List<MenuItem> items = new ArrayList<MenuItem>();
                items.add(new MenuItem("删除订单", R.drawable.order_menu_delete,
                        new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                AlertDialogUtil dialogUtil = new AlertDialogUtil(getActivity());
                                dialogUtil.showDialog(
                                        "提醒",
                                        "确定删除该订单吗？",
                                        "确认",
                                        "取消",
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                InterfaceManagerOrder.deleteOrder(
                                                        getActivity(),
                                                        userAccount.getId(),
                                                        currentContract.getId(),
                                                        new ISuccessResponseHandler<Object>() {

                                                            @Override
                                                            public void success(Object retObj)
                                                                    throws Exception {
                                                                getActivity().finish();
                                                            }
                                                        }, null);

                                            }

                                        }, null);
                            }
                        }));
                items.add(approveMenuItem());
                mTitleBar.setMenuItems(items);
            }

        }
    }

    /** 审批订单: the approver roles confirm or refuse the order on the confirm screen. */
    private MenuItem approveMenuItem() {
        // Shared by both branches of setTitleBarRightBtn; the item opens the confirm screen, which
        // receives the current Order under its own key.
        return new MenuItem("审批订单", 0, new OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoFragmentInActivity(FragmentContainerActivity.class, SalesContractDetailConfirmFragment.class.getName(),
                        SalesContractDetailConfirmFragment.INTENT_CONTRACT_PARAM_NAME, currentContract);
            }
        });
    }

}
