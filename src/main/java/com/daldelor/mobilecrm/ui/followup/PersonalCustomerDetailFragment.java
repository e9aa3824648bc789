/*
 * Shows one personal customer's details on a sales follow-up screen. The customer comes in as the
 * serializable "customer" intent extra. refreshView splits its fields into four detail sections,
 * plus a portrait and a contact list, and some contact rows start dialing, QQ, WeChat or email.
 * refreshData asks the server for the customer by customerId, then rereads it from the local cache
 * and posts MSG_WHAT_REFRSH_VIEW to mHandler so the screen is redrawn. customerId is only set in
 * onViewCreated, so that method has to run before refreshData. The edit button appears only for
 * the manager of a customer that is not deleted.
 */
package com.daldelor.mobilecrm.ui.followup;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.common.ContactInfo;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerCustomer;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.view.ContactInfoView;
import com.daldelor.mobilecrm.ui.view.QuickContactView;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.mobilecrm.util.showphoto.ShowPhotosPagerFragmentActivity;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.ui.view.progress.ProgressTitleUtil;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.PhoneUtils;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 销售跟进中个人信息fragment页面
 */
public class PersonalCustomerDetailFragment extends CrmBaseTitleBarLoadDataFragment {

    @InjectView(R.id.myInfoHeadDetailBase)
    private CrmDetailView mMyInfoHeadDetailBase;
    @InjectView(R.id.myInfoContactsDetailBase)
    private CrmDetailView mMyInfoContactsDetailBase;
    @InjectView(R.id.myInfoDetailBase)
    private CrmDetailView mMyInfoDetailBase;
    @InjectView(R.id.myInfoDetailMore)
    private CrmDetailView mMyInfoDetailMore;
    @InjectView(R.id.linkmanPortraitImageView)
    private RafNetworkImageView mLinkmanPortraitImageView;
    @InjectView(R.id.linkmanContactsLayout)
    private ContactInfoView mLinkmanContactsLayout;
    @InjectView(R.id.quickContact)
    private QuickContactView mQuickContact;
    /**
     * Shared by the click listeners, refreshView and the refreshData success callback, which
     * replaces it. The listeners read it at click time, so after a refresh they act on the
     * reloaded customer.
     */
    private Customer customer;
    /**
     * Stays 0 when the intent carries no customer, and refreshData then requests id 0.
     */
    private long customerId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_linkman_detail,
                container, false);
    }

    /**
     * Fragment的视图已经被创建
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The quick-contact bar is hidden on this screen.
        mQuickContact.setVisibility(View.GONE);
        ((FragmentContainerActivity) getActivity()).setProgress(new ProgressTitleUtil(mTitleBar));
        mProgress = ((FragmentContainerActivity) getActivity()).getProgress();
        // If the extra is missing, the title bar is never set up and customer stays null until a
        // refresh fills it.
        customer = (Customer) getActivity().getIntent().getSerializableExtra("customer");
        if (customer != null) {
            setTitleBarTitles();
            setTitleBarLeftBtn();
            // Runs after customer is assigned, because the edit-button check reads customer and
            // its manager id.
            setTitleBarRightBtn();
            customerId = customer.getId();
        }
    }

    /**
     * Fragment页面可见时
     */
    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, and each call replaces the previous listener, so the listener
        // never piles up.
        setListenerToView();
    }

    /**
     * 给视图添加监听
     */
    private void setListenerToView() {
        mLinkmanPortraitImageView
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Guards taps made before a customer is loaded.
                        if (customer == null) {
                            return;
                        }
                        ArrayList<String> photoList = new ArrayList<>();
                        // The viewer gets the full logo source, while the thumbnail is loaded from
                        // getLogoCompressedSrc.
                        photoList.add(customer.getLogoSrc(mActivity));

                        Intent intent = new Intent(getActivity(),
                                ShowPhotosPagerFragmentActivity.class);
                        intent.putStringArrayListExtra("imageUrls", photoList);
                        startActivity(intent);
                    }
                });
    }

    /**
     * Left empty, because loading goes through refreshData.
     */
    @Override
    protected void initData() {
    }

    /**
     * Refresh界面详情信息
     */
    @Override
    protected void refreshView() {
        // 头部信息
        List<DetailItem> itemsHead = new ArrayList<>();
        // 基本信息
        List<DetailItem> items = new ArrayList<>();
        // 联系方式
        List<DetailItem> itemsContacts = new ArrayList<>();
        // 更多信息
        List<DetailItem> itemsMore = new ArrayList<>();
        // The null check below uses this snapshot. When it is null, all four sections keep
        // whatever items they showed before.
        Customer customer = this.customer;
        try {
            if (customer != null) {
                itemsHead.add(new DetailItem(1, "name",
                        "content", "姓名",
                        this.customer.getName()));
                itemsHead.add(new DetailItem(1, "job",
                        "content", "职务",
                        this.customer.getJob()));
                itemsHead.add(new DetailItem(2, "enterpriseName",
                        "content", "企业",
                        this.customer.getParentName()));
                mMyInfoHeadDetailBase.setItems(itemsHead);

                // When tapped, an automatic "电话" follow-up record is added only if the mobile
                // number is not empty, and dialing then goes ahead either way.
                itemsContacts.add(new DetailItem(3, "phone",
                        "call", "DetailItemFloatLabelView", "手机",
                        this.customer.getMainLinkmanPhone(),
                        new DetailItem.CallbackListener() {
                            @Override
                            public void callback(Object obj) {
                                // 自动记录（拨打电话）
                                if (!TextUtils.isEmpty(PersonalCustomerDetailFragment.this.customer.getMainLinkmanPhone())) {
                                    CustomerManagerFragment.autoAddRecord(mActivity,
                                            userAccount, PersonalCustomerDetailFragment.this.customer, "电话");
                                }
                                PhoneUtils.dialPhone(mActivity,
                                        PersonalCustomerDetailFragment.this.customer.getMainLinkmanPhone());
                            }
                        }));
                // The landline row dials directly and, unlike the mobile row, adds no follow-up
                // record.
                itemsContacts.add(new DetailItem(3, "telephone",
                        "call", "DetailItemFloatLabelView", "座机",
                        this.customer.getMainLinkmanZuoji(),
                        new DetailItem.CallbackListener() {

                            @Override
                            public void callback(Object obj) {
                                PhoneUtils.dialPhone(mActivity,
                                        PersonalCustomerDetailFragment.this.customer.getMainLinkmanZuoji());
                            }
                        }));
                itemsContacts.add(new DetailItem(4, "qq", "call",
                        "DetailItemFloatLabelView", "QQ",
                        this.customer.getMainLinkmanQq(),
                        new DetailItem.CallbackListener() {

                            @Override
                            public void callback(Object obj) {
                                PhoneUtils.gotoQQContact(mActivity,
                                        PersonalCustomerDetailFragment.this.customer.getMainLinkmanQq());
                            }
                        }));
                itemsContacts.add(new DetailItem(4, "wx",
                        "call", "DetailItemFloatLabelView", "微信号",
                        this.customer.getMainLinkmanWeixin(),
                        new DetailItem.CallbackListener() {

                            @Override
                            public void callback(Object obj) {
                                PhoneUtils.gotoWeixinContact(mActivity,
                                        PersonalCustomerDetailFragment.this.customer.getMainLinkmanWeixin());
                            }
                        }));
                // Like the mobile row, a tap adds a "邮件" record only for a non-empty address, then
                // opens email either way.
                itemsContacts.add(new DetailItem(5, "email",
                        "call", "DetailItemFloatLabelView", "邮箱",
                        this.customer.getMainLinkmanEmail(),
                        new DetailItem.CallbackListener() {

                            @Override
                            public void callback(Object obj) {
                                if (!TextUtils.isEmpty(PersonalCustomerDetailFragment.this.customer.getMainLinkmanEmail())) {
                                    // 自动记录（发送邮件）
                                    CustomerManagerFragment.autoAddRecord(mActivity,
                                            userAccount, PersonalCustomerDetailFragment.this.customer, "邮件");
                                }
                                PhoneUtils.sendEmail(mActivity,
                                        PersonalCustomerDetailFragment.this.customer.getMainLinkmanEmail());

                            }
                        }));
                itemsContacts
                        .add(new DetailItem(6, "address",
                                "content", "地址",
                                this.customer.getAddress()));
                mMyInfoContactsDetailBase.setItems(itemsContacts);

                // A gender of 0 shows 女, and every other value, such as 1, shows 男.
                items.add(new DetailItem(6, "gender",
                        "content", "性别", this.customer.getGender() == 0 ? "女"
                        : "男"));
                // The birthday is formatted with the yyyy-MM-dd pattern.
                items.add(new DetailItem(6, "birthday",
                        "content", "生日",
                        DateUtil.dateToString(this.customer.getBirthday(),
                                "yyyy-MM-dd")));
                items.add(new DetailItem(7, "education",
                        "content", "学历", this.customer.getEducation()));
                items.add(new DetailItem(7, "school",
                        "content", "毕业院校", this.customer.getSchool()));

                mMyInfoDetailBase.setItems(items);

                // The manager name shown has a fallback order. A name stored on the customer comes
                // first. If there is none and managerId > 0, the cached user's name is used.
                // Otherwise the name is an empty string. Example: an empty name with managerId 12
                // looks up user 12 in the cache, and managerId 0 shows "".
                long managerId = this.customer.getManagerId();
                String managerName = "";
                if (!TextUtils.isEmpty(this.customer.getManagerName())) {
                    managerName = this.customer.getManagerName();
                } else if (managerId > 0) {
                    // If the lookup returns null, managerName stays "".
                    User user = cacheDaoHelper
                            .getUserAccountById(managerId);
                    if (user != null) {
                        managerName = user.getUserName();
                    }
                }
                itemsMore.add(new DetailItem(1, "manager",
                        "content", "跟进人",
                        managerName));
                itemsMore.add(new DetailItem(2, "comment",
                        "content", "备注",
                        this.customer.getContent()));

                mMyInfoDetailMore.setItems(itemsMore);

                // 头像
                mLinkmanPortraitImageView.setImageUrl(this.customer.getLogoCompressedSrc(mActivity));

                // 联系人信息
                List<ContactInfo> lstContact = this.customer.getContactList();
                // The contact list is passed to the view as returned by the customer.
                mLinkmanContactsLayout.setLstContactInfos(lstContact);
            }
        } catch (Exception e) {
            // Any exception is only printed. Sections set before the failure keep their new items,
            // and later ones keep their old items.
            e.printStackTrace();
        }
    }

    /**
     * 从服务器获取客户详情，成功后从本地数据库重新读取并刷新界面
     */
    @Override
    public void refreshData() {
        // The request is keyed by customerId alone, so it still works after the customer field has
        // been replaced. Failures go to RefreshErrorResponseHandler.
        InterfaceManagerCustomer.getCustomerDetail(getActivity(), customerId,
                new ISuccessResponseHandler<Object>() {
                    @Override
                    public void success(Object retObj) throws Exception {
                        // 请求成功，本地刷新
                        customer = cacheDaoHelper.getCustomerById(customerId);
                        // The redraw is posted as a message through mHandler rather than done
                        // inside this callback.
                        mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
                    }
                }, new RefreshErrorResponseHandler());
    }

    /**
     * titileBar 的标题
     */
    @Override
    protected void setTitleBarTitles() {
        // 只有一级标题的情况
        super.setOnlyOneTitle("客户详情");
    }

    /**
     * titleBar 的leftBtn
     */
    @Override
    protected void setTitleBarLeftBtn() {
        // The left button is a plain back button.
        super.setLeftBtnBack();

    }

    /**
     * titleBar 的rightBtn
     */
    @Override
    protected void setTitleBarRightBtn() {
        // 编辑个人客户信息
        if(userAccount!=null && customer!=null && customer.getDeleteFlag()==0
                && userAccount.getId() == customer.getManagerId()) {
            // The edit button appears only if the logged-in user's id equals the customer's
            // managerId and deleteFlag is 0. Example: managerId 12, user 12 and deleteFlag 0 shows
            // it, while deleteFlag 1 or user 13 does not. The check runs from onViewCreated and is
            // not repeated after a refresh.
            super.setRightBtnEdit(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The edit screen gets the customer field as it is at tap time, under the
                    // "customer" key.
                    gotoFragmentInActivity(FragmentContainerActivity.class,
                            PersonalCustomerEditFragment.class.getName(),
                            "customer", customer);
                }
            });
        }
    }

}
