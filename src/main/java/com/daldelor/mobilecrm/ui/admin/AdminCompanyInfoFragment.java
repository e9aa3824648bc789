/*
 * Shows the current user's company record read-only, with tappable contact fields and a logo that
 * opens a full-size viewer. initData reads the company from the local cache by the account's
 * company id, and refreshView builds two detail lists from it. refreshData requests the same
 * company from the server instead, through RefreshSuccessResponseHandler and
 * RefreshErrorResponseHandler. The contact rows call phone, QQ, Weixin and email helpers in
 * PhoneUtils. The edit button in the title bar opens AdminCompanyEditInfoFragment inside
 * FragmentContainerActivity.
 */
package com.daldelor.mobilecrm.ui.admin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.user.Company;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.mobilecrm.util.showphoto.ShowPhotosPagerFragmentActivity;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.PhoneUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * <p>
 * 企业信息页
 * </p>
 */
public class AdminCompanyInfoFragment extends CrmBaseTitleBarLoadDataFragment
{
    // Model
    private Company mCompany;

    // View
    @InjectView(R.id.companyDetailBase)
    private CrmDetailView mCompanyDetailBase;
    @InjectView(R.id.companyDetailMore)
    private CrmDetailView mCompanyDetailMore;
    @InjectView(R.id.companyLogoImage)
    private RafNetworkImageView mCompanyLogoImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_admin_company_info, container, false);
    }

    @Override
    protected void initData()
    {
        try
        {
            // On a SQLException mCompany stays null, and refreshView leaves both lists and the
            // logo unset.
            mCompany = cacheDaoHelper.getCompanyById(userAccount.getCompanyId());
        }
        catch (SQLException e)
        {
            LogUtil.e("DATABASE", "数据库错误", e);
        }
    }

    @Override
    protected void refreshView()
    {
        if (mCompany != null)
        {
            List<DetailItem> mDetailItemsBase = new ArrayList<DetailItem>();
            List<DetailItem> mDetailItemsMore = new ArrayList<DetailItem>();

            mDetailItemsBase.add(new DetailItem(1, "companyName", "content", "企业名称", mCompany.getCompanyName()));// 基本属性
            // The "call" items take a callback that acts when the row is tapped. The callbacks
            // read the mCompany field at tap time, so they use the record current then, not
            // necessarily the value shown when the list was built.
            mDetailItemsBase.add(new DetailItem(2, "phone", "call", "DetailItemFloatLabelView", "企业手机", mCompany.getTelphone(), new DetailItem.CallbackListener()
            {
                @Override
                public void callback(Object obj)
                {
                    PhoneUtils.dialPhone(mActivity, mCompany.getTelphone());
                }
            }));
            mDetailItemsBase.add(new DetailItem(2, "telephone", "call", "DetailItemFloatLabelView", "企业座机", mCompany.getZuoji(), new DetailItem.CallbackListener()
            {
                @Override
                public void callback(Object obj)
                {
                    PhoneUtils.dialPhone(mActivity, mCompany.getZuoji());
                }
            }));
            mDetailItemsBase.add(new DetailItem(3, "qq", "call", "DetailItemFloatLabelView", "企业QQ", mCompany.getQq(), new DetailItem.CallbackListener()
            {
                @Override
                public void callback(Object obj)
                {
                    PhoneUtils.gotoQQContact(mActivity, mCompany.getQq());
                }
            }));
            mDetailItemsBase.add(new DetailItem(3, "wx", "call", "DetailItemFloatLabelView", "企业微信", mCompany.getWeixin(), new DetailItem.CallbackListener()
            {
                @Override
                public void callback(Object obj)
                {
                    PhoneUtils.gotoWeixinContact(mActivity, mCompany.getWeixin());
                }
            }));
            mDetailItemsBase.add(new DetailItem(4, "companyMail", "call", "DetailItemFloatLabelView", "企业邮箱", mCompany.getEmail(), new DetailItem.CallbackListener()
            {
                @Override
                public void callback(Object obj)
                {
                    PhoneUtils.sendEmail(mActivity, mCompany.getEmail());
                }
            }));
            // Website, address and description use plain "content" items with no tap action.
            mDetailItemsBase.add(new DetailItem(5, "companyWebsite", "content", "公司网址", mCompany.getWebsite()));
            mDetailItemsMore.add(new DetailItem(1, "companyAddress", "content", "地址", mCompany.getAddress()));
            mDetailItemsMore.add(new DetailItem(2, "companyInfo", "content", "企业简介", mCompany.getDescription()));

            mCompanyDetailBase.setItems(mDetailItemsBase);
            mCompanyDetailMore.setItems(mDetailItemsMore);

            // The page shows the compressed logo from getLogoCompressedSrc, while a tap opens the
            // full logo URL from getLogoSrc.
            mCompanyLogoImage.setImageUrl(mCompany.getLogoCompressedSrc(getActivity()));
            mCompanyLogoImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ArrayList<String> photoList = new ArrayList<String>();
                    Intent i = new Intent();

                    // With no logo URL the tap does nothing. Otherwise the viewer starts with a
                    // one-entry list passed under "imageUrls".
                    if (mCompany != null && !TextUtils.isEmpty(mCompany.getLogoSrc(getActivity())))
                    {
                        // 使用附件中的图片进行显示
                        photoList.add(mCompany.getLogoSrc(mActivity));
                        i.setClass(getActivity(), ShowPhotosPagerFragmentActivity.class);
                        i.putStringArrayListExtra("imageUrls", photoList);
                        startActivity(i);
                    }
                }
            });
        }
    }

    @Override
    public void refreshData()
    {
        addProgress();
        // Fetches the company by the same account company id that initData uses for the cache. The
        // response goes to the two refresh handler objects created here.
        InterfaceManagerBase.getCompanyById(getActivity(), userAccount.getCompanyId(), new RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
    }

    @Override
    protected void setTitleBarTitles()
    {
        setOnlyOneTitle("企业信息");
    }

    @Override
    protected void setTitleBarLeftBtn()
    {
        setLeftBtnBack();
    }

    @Override
    protected void setTitleBarRightBtn()
    {
        setRightBtnEdit(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The edit page is passed by class name so the container activity can create it.
                // It loads the company from the cache itself rather than receiving this instance.
                gotoFragmentInActivity(FragmentContainerActivity.class, AdminCompanyEditInfoFragment.class.getName());
            }
        });
    }
}
