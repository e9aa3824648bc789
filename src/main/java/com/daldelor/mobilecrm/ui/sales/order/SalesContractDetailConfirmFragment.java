/*
 * Shows one sales order (contract) that the hosting activity passes in its intent, and lets the
 * current user confirm or reject it from the title-bar menu. onViewCreated reads the order from
 * the intent and asks the server for its full detail. The reply is merged into the same Order
 * object, and initData then posts a refresh message through mHandler. refreshView calls initView,
 * which chooses a layout by currentStatus and fills the detail list, the repayment-plan list and
 * the photo grid. Each menu action posts an OrderApproveRecord built from currentContract,
 * currentPayment and userAccount, then closes the activity once the post succeeds.
 */
package com.daldelor.mobilecrm.ui.sales.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.common.Resource;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.model.order.Order;
import com.daldelor.mobilecrm.model.order.OrderApproveRecord;
import com.daldelor.mobilecrm.model.order.OrderPaymentInfo;
import com.daldelor.mobilecrm.model.order.OrderPaymentPlan;
import com.daldelor.mobilecrm.model.product.Product;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerOrder;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.mobilecrm.util.showphoto.ShowPhotosPagerFragmentActivity;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class SalesContractDetailConfirmFragment extends CrmBaseTitleBarLoadDataFragment {

    /**
     * Intent extra key. The hosting activity must store a Serializable Order under it; if the
     * extra is missing, nothing is loaded.
     */
    public static final String INTENT_CONTRACT_PARAM_NAME = "param";

    /**
     * Modes that initView switches on to pick the title text and which sections to fill. The two
     * contract modes share one layout; the payment mode has its own.
     */
    private static final int STATUS_CONFIRM_CONTRACT = 0;
    private static final int STATUS_FINISH_CONTRACT = 1;
    private static final int STATUS_CONFIRM_PAYMENT = 2;

    /**
     * Comes from the intent and is updated in place by fromJsonObject, so the approve handlers
     * read the fetched fields.
     */
    private Order currentContract;
    /**
     * Read by the payment view and by both approve handlers, which send payment id 0 when this is
     * null.
     */
    private OrderPaymentInfo currentPayment;
    private int currentStatus;
    private long currentContractId;

    @InjectView(R.id.myInfoHeadDetailBase)
    private CrmDetailView mDetailBase;

    @InjectView(R.id.saleContractPayBackPlan)
    private CrmDetailView mSaleContractPayBackPlan;

    @InjectView(R.id.photoView)
    private GridView imageGridView;

    /**
     * Rebuilt on every initConfirmContractView call; the grid click listener reads this field when
     * the tap happens.
     */
    private GridViewAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sales_contract_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentContract = (Order) getActivity().getIntent().getSerializableExtra(INTENT_CONTRACT_PARAM_NAME);
        if (currentContract != null) {
            currentContractId = currentContract.getId();
            // No error handler is passed, so a failed fetch leaves the screen unfilled.
            InterfaceManagerOrder.getOrderDetail(getActivity(), currentContractId, new ISuccessResponseHandler<Object>() {
                @Override
                public void success(Object retObj) throws Exception {
                    // Only a JSONObject reply is applied; any other result type is ignored and the
                    // views are not built.
                    if (retObj != null && retObj instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) retObj;
                        currentContract.fromJsonObject(jsonObject);
                        initData();
                    }
                }
            }, null);
        }
    }

    /**
     * With currentStatus left at its int default of 0, the contract confirmation view is built.
     */
    private void initView() {
        switch (currentStatus) {
            case STATUS_CONFIRM_CONTRACT:
                mTitleBar.setTitleText("签订合同确认", 1);
                initConfirmContractView();
                break;
            case STATUS_FINISH_CONTRACT:
                mTitleBar.setTitleText("结束合同确认", 1);
                initConfirmContractView();
                break;
            case STATUS_CONFIRM_PAYMENT:
                mTitleBar.setTitleText("回款确认",1 );
                // Payment mode fills only mDetailBase, so the plan list and photo grid are hidden
                // here.
                mSaleContractPayBackPlan.setVisibility(View.GONE);
                imageGridView.setVisibility(View.GONE);
                initConfirmPaymentView();
                break;
        }
    }

    private void initConfirmPaymentView() {
        List<DetailItem> paymentItems = new ArrayList<DetailItem>();
        boolean customerFlag = false;
        Customer customer = null;

        if (customerFlag) {
            paymentItems.add(new DetailItem(1, "customerName", "content", "客户名称", customer.getName()));
        }

        paymentItems.add(new DetailItem(2, "paymentAmount", "content", "回款额(元)", String.valueOf(currentPayment.getAmount())));
        boolean signUserFlag = false;
        User user = null;

        if (signUserFlag) {
            paymentItems.add(new DetailItem(3, "paymentSignUser", "content", "签收人", user.getUserName()));
        }

        // Formats the pay date with the "yyyy年MM月dd日 HH:mm" pattern, the same one used for the
        // contract's create time.
        paymentItems.add(new DetailItem(3, "paymentSignDate", "content", "签收时间", DateUtil.dateToString(currentPayment.getPayDate(), "yyyy年MM月dd日 HH:mm")));
        mDetailBase.setItems(paymentItems);
    }

    private void initConfirmContractView() {

        List<DetailItem> contractItems = new ArrayList<DetailItem>();
        List<DetailItem> returnedPlanItems = new ArrayList<DetailItem>();

        // The adapter must be set before the listener below reads it; the listener looks the field
        // up at tap time, not when it is registered.
        adapter = new GridViewAdapter();
        imageGridView.setAdapter(adapter);
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getUrlList returns null for a null or empty list, so both cases are checked
                // before the pager is opened.
                ArrayList<String> urls = adapter.getUrlList();
                if (urls != null && !urls.isEmpty()) {
                    // 显示大图
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ShowPhotosPagerFragmentActivity.class);
                    intent.putStringArrayListExtra("imageUrls", urls);
                    // The URL list keeps the adapter's list order, so the grid position is the
                    // matching index for the pager's starting image.
                    intent.putExtra("imageIndex", position);
                    startActivity(intent);
                }
            }
        });
        boolean customerFlag = false;
        Customer customer = null;
        User user = null;
        // Looks up the creator in the local cache by createUserId. On any failure the error is
        // logged, user stays null, and the creator row is skipped below.
        try {
            user = cacheDaoHelper.getUserAccountById(currentContract.getCreateUserId());
        } catch (SQLException e) {
            LogUtil.e("DATABASE","数据库错误",e);
        } catch (Exception e) {
            LogUtil.e("DATABASE","数据库错误",e);
        }
        boolean productFlag = false;
        List<Product> orderProducts = null;

        List<OrderPaymentPlan> returnedPlans = null;
        boolean planFlag = false;

        boolean photoFlag = false;
        List<Resource> photoResources = null;

        if (customerFlag) {
            contractItems.add(new DetailItem(1, "customerName", "content", "客户名称", customer.getName()));
        }

        contractItems.add(new DetailItem(2, "contractAmount", "content", "合同金额(元)", String.valueOf(currentContract.getAmount())));

        contractItems.add(new DetailItem(3, "contractContent", "content", "合同内容", currentContract.getContent()));
        // The isEmpty check matters: for an empty list the substring below would be called with an
        // end of -1 and throw.
        if (productFlag && !orderProducts.isEmpty()) {
            StringBuffer nameSB = new StringBuffer();
            for (Product product : orderProducts) {
                nameSB.append(product.getName());
                nameSB.append(",");
            }

            // Drops the trailing comma. For products "A" and "B" the buffer is "A,B," and this
            // yields "A,B".
            String productName = nameSB.substring(0, nameSB.length() - 1);
            contractItems.add(new DetailItem(4, "contractContent", "content", "合同产品", productName));
        }
        if (user != null) {
            contractItems.add(new DetailItem(5, "createUser", "content", "录入人", user.getUserName()));
        }
        contractItems.add(new DetailItem(5, "createDate", "content", "录入时间", DateUtil.dateToString(currentContract.getCreateTime(), "yyyy年MM月dd日 HH:mm")));
        mDetailBase.setItems(contractItems);

        // Each plan becomes one row, labelled with its plan date (day precision) and showing its
        // amount as the value. With no plans the whole section is hidden.
        if (planFlag && returnedPlans.size() > 0) {

            for (OrderPaymentPlan plan : returnedPlans) {
                returnedPlanItems.add(new DetailItem(6, "plan", "content", DateUtil.dateToString(plan.getPlanDate(), "yyyy年MM月dd日"), String.valueOf(plan.getAmount())));
            }

            mSaleContractPayBackPlan.setItems(returnedPlanItems);
        } else {
            mSaleContractPayBackPlan.setVisibility(View.GONE);
        }
        // Photos go to the adapter only when there are some; otherwise the grid is hidden, so an
        // empty grid never takes up space.
        if (photoFlag && photoResources.size() > 0) {
            adapter.setList(photoResources);
        } else {
            imageGridView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initData() {
        // Posts a message rather than building views here, because this runs inside the network
        // success callback.
        mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
    }

    @Override
    protected void refreshView() {
        initView();
    }

    /**
     * Shows progress, then requests the order list for the logged-in user's company and id, sorted
     * by "create_time" "desc" with the 0 and 10 arguments. The result goes to the base class's
     * refresh handlers.
     */
    @Override
    public void refreshData() {
        addProgress();
        InterfaceManagerOrder.getOrderList(getActivity(), userAccount.getCompanyId(), userAccount.getId(), 0, "create_time", "desc", 0, 10, new RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
    }

    /**
     * Grid adapter for the contract's photo resources, backed by the inherited list.
     */
    class GridViewAdapter extends RafBaseAdapter<Resource> {
        /**
         * Builds URLs in list order, one for each resource, and returns null rather than an empty
         * list when there is nothing to show.
         */
        public ArrayList<String> getUrlList() {
            ArrayList<String> urls = null;
            if (list != null && !list.isEmpty()) {
                urls = new ArrayList<String>();
                for (Resource resource : list) {
                    urls.add(resource.getResUrl());
                }
            }
            return urls;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RafNetworkImageView imageView = null;
            Resource resource = list.get(position);
            // Inflates only when there is no recycled view. The image view is kept in the tag so
            // recycled cells skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_common_file_list_grid_item, parent, false);

                imageView = (RafNetworkImageView) convertView.findViewById(R.id.photo);
                convertView.setTag(imageView);
            } else {
                imageView = (RafNetworkImageView) convertView.getTag();
            }
            // The URL is set on every bind, because a recycled cell may still show an earlier
            // position's image.
            imageView.setImageUrl(resource.getResUrl());
            return convertView;
        }
    }

    @Override
    protected void setTitleBarTitles() {
        setOnlyOneTitle("");
    }

    @Override
    protected void setTitleBarLeftBtn() {
        setLeftBtnBack();
    }

    @Override
    protected void setTitleBarRightBtn() {
        // The right button opens a menu of three items: confirm, reject and cancel.
        mTitleBar.setRightButton("回复", null);
        List<MenuItem> items = new ArrayList<MenuItem>();
        MenuItem menuItem01 = new MenuItem("确认", 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The record links order, payment (0 when none) and approver. A result of 1 marks
                // a confirm; the reject handler sends 0.
                OrderApproveRecord orderApproveRecord = new OrderApproveRecord();
                orderApproveRecord.setOrderId(currentContract.getId());
                orderApproveRecord.setPaymentId(currentPayment == null ? 0 : currentPayment.getId());
                orderApproveRecord.setApproverId(userAccount.getId());
                orderApproveRecord.setResult(1);
                InterfaceManagerOrder.addOrderApprove(getActivity(), orderApproveRecord, new ISuccessResponseHandler<Object>() {
                    @Override
                    public void success(Object retObj) throws Exception {
                        // On success it shows a toast and finishes the activity; failures go to
                        // RefreshErrorResponseHandler and the screen stays open.
                        ToastUtil.msgShow(getActivity(), "确认成功!", 1);
                        getActivity().finish();
                    }
                }, new RefreshErrorResponseHandler());
            }

        });
        items.add(menuItem01);
        MenuItem menuItem02 = new MenuItem("拒绝", 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same record as the confirm item except for the result value of 0.
                OrderApproveRecord orderApproveRecord = new OrderApproveRecord();
                orderApproveRecord.setOrderId(currentContract.getId());
                orderApproveRecord.setPaymentId(currentPayment == null ? 0 : currentPayment.getId());
                orderApproveRecord.setApproverId(userAccount.getId());
                orderApproveRecord.setResult(0);
                InterfaceManagerOrder.addOrderApprove(getActivity(), orderApproveRecord, new ISuccessResponseHandler<Object>() {
                    @Override
                    public void success(Object retObj) throws Exception {
                        ToastUtil.msgShow(getActivity(), "拒绝成功!", 1);
                        getActivity().finish();
                    }
                }, new RefreshErrorResponseHandler());
            }

        });
        items.add(menuItem02);
        // The cancel item's listener does nothing, so choosing it sends no request.
        MenuItem menuItem03 = new MenuItem("取消", 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }

        });
        items.add(menuItem03);
        mTitleBar.setMenuItems(items);
    }

}
