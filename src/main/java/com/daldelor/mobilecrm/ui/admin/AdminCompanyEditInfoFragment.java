/*
 * Lets an admin edit the current user's company record and its logo, then send the changes to the
 * server. initData reads the company from the local cache by the account's company id, refreshView
 * fills two detail forms and the logo from it, and getDataFromView copies the edited values back
 * by the same item keys. validate rejects a missing record or an empty name, and saveData sends
 * the record and then uploads the logo if a new one was picked. A tap on the logo opens a photo
 * dialog, and its camera or album result arrives in onActivityResult, which sets the logo path
 * that saveData checks.
 */
package com.daldelor.mobilecrm.ui.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.user.Company;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.mobilecrm.util.photo.GetPhotoDialog;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;
import com.daldelor.raf.util.diskimageloader.DiskImageLoaderUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * <p>
 * 公司信息修改页面
 * </p>
 */
public class AdminCompanyEditInfoFragment extends CrmBaseTitleBarSaveDataFragment
{
    /**
     * Loaded in initData and used by every later step. If the cache lookup fails it stays null,
     * and then refreshView fills nothing, getDataFromView returns at once and validate returns
     * false.
     */
    private Company mCompany;// 公司实体

    @InjectView(R.id.companyDetailBase)
    private CrmDetailView mCompanyDetailBase;
    @InjectView(R.id.companyDetailMore)
    private CrmDetailView mCompanyDetailMore;
    /**
     * A new dialog is created on each logo tap, and onActivityResult reads the camera photo path
     * back from this latest instance.
     */
    private GetPhotoDialog mModifyHeadPictureDialog;// 选择头像对话框
    /**
     * Set only after a photo is chosen. saveData checks it for null to decide whether to upload a
     * logo after the record update.
     */
    private String mCompanyLogoPath;// 选择的照片路径
    /** 选择的本地图片路径 */
    private ArrayList<String> mSelectPhotoPath = new ArrayList<String>();
    @InjectView(R.id.companyLogo)
    private FrameLayout mCompanyLogo;
    @InjectView(R.id.companyLogoImage)
    private RafNetworkImageView mCompanyLogoImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_admin_company_edit_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // 初始化进度条
        mProgress = new ProgressDialogUtil(getActivity(), false);
    }

    @Override
    protected void initData()
    {
        try
        {
            // A SQLException is only logged. mCompany then stays null, so refreshView leaves both
            // forms without items.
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

            // Each item's key, the second argument, is the name getDataFromView reads the edited
            // value back by, so a key changed here must change there too. For example, the key
            // "telephone" feeds setZuoji and "phone" feeds setTelphone.
            mDetailItemsBase.add(new DetailItem(1, "companyName", "edit", "企业名称", mCompany.getCompanyName()));// 基本属性
            mDetailItemsBase.add(new DetailItem(2, "phone", "edit", "企业手机", mCompany.getTelphone()));
            mDetailItemsBase.add(new DetailItem(2, "telephone", "edit", "企业座机", mCompany.getZuoji()));
            mDetailItemsBase.add(new DetailItem(3, "qq", "edit", "企业QQ", mCompany.getQq()));
            mDetailItemsBase.add(new DetailItem(3, "wx", "edit", "企业微信", mCompany.getWeixin()));
            mDetailItemsBase.add(new DetailItem(4, "companyMail", "edit", "企业邮箱", mCompany.getEmail()));
            mDetailItemsBase.add(new DetailItem(5, "companyWebsite", "edit", "公司网址", mCompany.getWebsite()));
            mDetailItemsMore.add(new DetailItem(1, "companyAddress", "edit", "地址", mCompany.getAddress()));
            mDetailItemsMore.add(new DetailItem(2, "companyInfo", "edit", "企业简介", mCompany.getDescription()));

            mCompanyDetailBase.setItems(mDetailItemsBase);
            mCompanyDetailMore.setItems(mDetailItemsMore);

            // Shows the compressed server logo until a newly chosen photo replaces the preview in
            // onActivityResult.
            mCompanyLogoImage.setImageUrl(mCompany.getLogoCompressedSrc(getActivity()));
            mCompanyLogo.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog is given this fragment and the current selection list.
                    // onActivityResult later reads getPhotoPath from this same field, so the field
                    // must hold the dialog that was actually shown.
                    mModifyHeadPictureDialog = new GetPhotoDialog(AdminCompanyEditInfoFragment.this, mSelectPhotoPath, true);
                    mModifyHeadPictureDialog.show(getFragmentManager(), "");
                }
            });
        }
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
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result leaves mCompanyLogoPath as it was, so cancelling does not undo an
        // earlier pick.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == 6)
            {
                // 照相返回
                mCompanyLogoPath = mModifyHeadPictureDialog.getPhotoPath();
                DiskImageLoaderUtil.getInstance().loadBitmap(getActivity(), mCompanyLogoImage, 0, mCompanyLogoPath);
            }
            else if (requestCode == 8)
            {
                // 从相册返回
                mSelectPhotoPath = data.getStringArrayListExtra("photopath");
                // A null or empty album result is ignored and keeps any earlier logo choice.
                if (mSelectPhotoPath != null && !mSelectPhotoPath.isEmpty())
                {
                    // Only the first selected picture is used. The preview is loaded from the
                    // local file, and the file is sent only when saving.
                    mCompanyLogoPath = mSelectPhotoPath.get(0);
                    DiskImageLoaderUtil.getInstance().loadBitmap(getActivity(), mCompanyLogoImage, 0, mCompanyLogoPath);
                }
            }
        }
    }

    @Override
    protected void saveData()
    {
        // The progress stays up across both requests. It is removed only when the page finishes or
        // a request fails.
        addProgress();
        // mCompany is sent as it stands, so edits reach the server only if getDataFromView has
        // copied the form into it before this call.
        InterfaceManagerBase.updateCompany(getActivity(), mCompany, new ISuccessResponseHandler<Object>()
        {
            @Override
            public void success(Object retObj) throws Exception
            {
                // 如果修改了头像，图片另外上传
                if (mCompanyLogoPath != null)
                {
                    // The logo upload is chained after the record update. The page closes only
                    // after both succeed, and if the update fails the logo is never sent.
                    uploadCompanyLogo();
                }
                else
                {
                    getActivity().finish();
                    removeProgress();
                }
            }
        }, new IErrorResponseHandler<String>()
        {
            @Override
            public void error(String errData) throws Exception
            {
                // On failure the page stays open with the form as edited.
                removeProgress();
            }
        });
    }

    /**
     * <p>
     * 上传企业头像
     * </p>
     */
    private void uploadCompanyLogo()
    {
        // Exceptions thrown while starting the upload are caught below. The record update has
        // already succeeded by then, so the page stays open with only the logo unsaved.
        try
        {
            // Sends the local file at mCompanyLogoPath tied to this company under the label
            // "sys_company". The user id goes first and the company id fills two arguments.
            InterfaceManagerBase.updateFile(getActivity(), userAccount.getId(), mCompany.getId(), mCompany.getId(), "sys_company", mCompanyLogoPath, null,
                    new ISuccessResponseHandler<Object>()
                    {
                        @Override
                        public void success(Object s) throws Exception
                        {
                            getActivity().finish();
                            removeProgress();
                        }
                    }, new IErrorResponseHandler<String>()
                    {
                        @Override
                        public void error(String errStr) throws Exception
                        {
                            removeProgress();
                        }
                    });
        }
        catch (Exception e)
        {
            // Removing the progress here keeps the page usable when the upload cannot be started.
            LogUtil.e("NET", "接口错误", e);
            removeProgress();
        }
    }

    @Override
    protected void getDataFromView()
    {
        if (mCompany == null)
        {
            return;
        }
        // Every field is overwritten from the form, replacing the values loaded from the cache.
        // The keys must match those given to the items in refreshView, or getValue looks up a
        // field that does not exist.
        mCompany.setCompanyName(mCompanyDetailBase.getValue("companyName"));
        mCompany.setTelphone(mCompanyDetailBase.getValue("phone"));
        mCompany.setZuoji(mCompanyDetailBase.getValue("telephone"));
        mCompany.setQq(mCompanyDetailBase.getValue("qq"));
        mCompany.setWeixin(mCompanyDetailBase.getValue("wx"));
        mCompany.setEmail(mCompanyDetailBase.getValue("companyMail"));
        mCompany.setWebsite(mCompanyDetailBase.getValue("companyWebsite"));
        mCompany.setAddress(mCompanyDetailMore.getValue("companyAddress"));
        mCompany.setDescription(mCompanyDetailMore.getValue("companyInfo"));
    }

    @Override
    protected boolean validate()
    {
        boolean result = false;
        // With no company loaded it returns false without showing any message.
        if (mCompany == null)
        {
            return result;
        }
        // Only the company name is required, and the other fields may be left empty.
        if (TextUtils.isEmpty(mCompany.getCompanyName()))
        {
            ToastUtil.msgShow(getActivity(), "请填写企业名称", Toast.LENGTH_SHORT);
        }
        else
        {
            result = true;
        }
        return result;
    }

    /**
     * Empty: this page edits the cached copy loaded in initData and does not refetch from the
     * server.
     */
    @Override
    public void refreshData()
    {
    }
}
