/*
 * Collects the company's details as the first of four admin setup steps, then saves them and moves
 * on to step two. When the form is built, the cached company record fills only the name field; the
 * other fields start empty. Pressing the next button runs validate, which rebuilds the company
 * object from the form, and only then saveData, which reads that object rather than the form.
 * Saving shows a progress dialog and uploads a picked logo first when there is one, then updates
 * the company. Each failure path dismisses the dialog and leaves the user on this screen.
 */
package com.daldelor.mobilecrm.ui.admin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.user.Company;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.mobilecrm.util.photo.GetPhotoDialog;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class AdminGuideStepOneFragment extends CrmBaseTitleBarSaveDataFragment 
{
    /**
     * These detail views are injected from the layout inflated in onCreateView; each one holds one
     * group of form items, which are read or set later by item key.
     */
    @InjectView(R.id.companyDetailBase)
    private CrmDetailView mCompanyDetailBase;
    
    @InjectView(R.id.companyDetailMore)
    private CrmDetailView mCompanyDetailMore;

    @InjectView(R.id.companyDetailLogo)
    private CrmDetailView mCompanyDetailLogo;
    
    /**
     * 当前用户所在的企业帐号
     */
    private Company enterpriseAccount;
    
    /**
     * 企业LOGO的路径
     */
    private String mCompanyLogPath;
    
    /**
     * 修改头像弹出菜单
     */
    private GetPhotoDialog mModifyHeadPictureDialog;
    
    /**用于保存已经选取照片的路径*/
    private ArrayList<String> mSelectPhotoPath;
    
    
    /**
     * Created in onViewCreated and shown by saveData; every success and error path of the upload
     * and update calls dismisses it.
     */
    private ProgressDialogUtil progressDialogUtil;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_guide_step_one,container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Each photo dialog that the logo item opens gets this list, and onActivityResult clears
        // it before adding the chosen path, so after a result it holds exactly one entry.
        mSelectPhotoPath = new ArrayList<String>();
        progressDialogUtil = new ProgressDialogUtil(mActivity, false);
        
        // Starts at 0, so if the database read fails the request below still goes out, with a zero
        // timestamp.
        long timeStamp = 0;
        // Reads the newest cached user timestamp to pass to the user-list request. That request is
        // sent with null handlers, so this fragment never uses its result.
        try {
            // 更新员工列表
            /* 获取数据库中已缓存数据的最大时间戳值 */
            timeStamp = cacheDaoHelper.getMaxTimestampFromUserAccount();
        } catch (SQLException e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        }
        
        /* 加载员工列表接口 */
        InterfaceManagerBase.getUserListByCompanyId(getActivity(), userAccount
                .getCompanyId(), timeStamp, null, null);
    }

    
    /** 拦截键盘事件 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Consuming the back key keeps the user inside the setup guide; every other key goes to
        // the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    
    @Override
    protected void initData() 
    {
        // On a database error enterpriseAccount keeps its earlier value (null on first load), and
        // refreshView then shows an empty company name.
        try {
            // 到数据库取企业帐号
            enterpriseAccount = cacheDaoHelper.getCompanyById(userAccount.getCompanyId());
        } catch (SQLException e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        }
    }
        

    @Override
    protected void refreshView() 
    {
        // Each item is keyed by its second constructor argument, such as companyName or
        // companyLogo; getDataFromView and onActivityResult use these keys to read and set values.
        List<DetailItem> itemListBase = new ArrayList<DetailItem>();
        List<DetailItem> itemListMore = new ArrayList<DetailItem>();
        List<DetailItem> itemListLogo = new ArrayList<DetailItem>();
        
        
        if(enterpriseAccount!=null)
        {
            // 企业名称
            itemListBase.add(new DetailItem(1, "companyName", "edit", 
                    "企业名称", enterpriseAccount.getCompanyName()));
        }else{
            // 企业名称
            itemListBase.add(new DetailItem(1, "companyName", "edit", 
                            "企业名称", ""));
        }
          
        // 企业手机
        itemListBase.add(new DetailItem(2, "companyTelePhone", "edit", 
                        "企业手机", ""));
        
        // 企业座机
        itemListBase.add(new DetailItem(2, "companyPhone", "edit", 
                        "企业座机", ""));
        
        // 企业QQ
        itemListBase.add(new DetailItem(3, "companyQQ", "edit", 
                        "企业QQ", ""));
        
        // 企业微信
        itemListBase.add(new DetailItem(3, "companyWeChat", "edit", 
                        "企业微信", ""));
        
        // 企业邮箱
        itemListBase.add(new DetailItem(4, "companyMail", "edit", 
                        "企业邮箱", ""));
        
        // 公司网址
        itemListBase.add(new DetailItem(5, "companyWebsite", "edit", 
                        "公司网址", ""));
        
        // 地址
        itemListMore.add(new DetailItem(1, "companyAddress", "edit", 
                "地址", ""));
        
        // 企业简介
        itemListMore.add(new DetailItem(2, "companyInfo", "edit", 
                        "企业简介", ""));
        
        
        // 企业LOGO
        itemListLogo.add(new DetailItem(1, 
                "companyLogo", "imagepicker", "DetailItemImageView",
                "企业logo", "", new DetailItem.CallbackListener() {
            
            // Each click on the logo builds a new dialog that shares mSelectPhotoPath. The dialog
            // is kept in a field because onActivityResult reads the camera photo path from it.
            @Override
            public void callback(Object obj) 
            {
                // 点击图片事件
                mModifyHeadPictureDialog = new GetPhotoDialog(AdminGuideStepOneFragment.this,
                        mSelectPhotoPath, true);
                mModifyHeadPictureDialog.show(getFragmentManager(), "");
            }
        }));
        

        mCompanyDetailBase.setItems(itemListBase);
        mCompanyDetailMore.setItems(itemListMore);
        mCompanyDetailLogo.setItems(itemListLogo);
    }

    /**
     * Nothing is fetched here; the form's content comes from initData and refreshView.
     */
    @Override
    public void refreshData() 
    {
    }
    
    @Override
    protected void setTitleBarTitles() {
        setOnlyOneTitle("1/4 完善企业信息");
    }
    
    @Override
    protected void setTitleBarLeftBtn(){}
    
    @Override
    protected void setTitleBarRightBtn() 
    {
        mTitleBar.setRightButton("下一步", new View.OnClickListener() {

            @Override
            public void onClick(View v) 
            {
                // validate must run first, because it calls getDataFromView, which builds the
                // enterpriseAccount that saveData sends.
                if (validate()) {
                    // 企业名称合法才进行保存相关逻辑操作
                    saveData();
                }
            }
        });
    }

    /** 上传企业LOGO图片 */
    private void uploadCompanyLogo()
    {
        try {
            // The company id is passed in two positions, together with the table name and the
            // local logo path. On success the chain goes on to the company update, so the progress
            // dialog stays up until that call finishes.
            InterfaceManagerBase.updateFile(
                    getActivity(),
                    userAccount.getId(),
                    enterpriseAccount.getId(),
                    enterpriseAccount.getId(),
                    "sys_company",
                    mCompanyLogPath,
                    null, 
                    new ISuccessResponseHandler<Object>() {

                @Override
                public void success(Object retObj) throws Exception 
                {
                    // 上传完后，更新企业信息
                    updateCompanyInfo();
                }
            }, new IErrorResponseHandler<String>() {

                @Override
                public void error(String retObj) throws Exception 
                {
                    // Both this error callback and the exception path below close the dialog,
                    // leaving the form open for another try.
                    progressDialogUtil.dismissProcessDialog();
                }
            });
        } catch (Exception e) {
            LogUtil.e("NET", "上传文件接口错误", e);
            progressDialogUtil.dismissProcessDialog();
        }
    }
    
    /** 更新企业信息 */
    private void updateCompanyInfo()
    {
        // Sends the object built by getDataFromView. On success it opens step two through
        // FragmentContainerActivity and finishes this activity; on error it only closes the
        // dialog.
        InterfaceManagerBase.updateCompany(getActivity(), enterpriseAccount, new ISuccessResponseHandler<Object>() {

            @Override
            public void success(Object retObj) throws Exception 
            {
                progressDialogUtil.dismissProcessDialog();
                gotoFragmentInActivity(FragmentContainerActivity.class, AdminGuideStepTwoFragment.class.getName());
                getActivity().finish();
            }
        }, new IErrorResponseHandler<String>() {

            @Override
            public void error(String retObj) throws Exception 
            {
                progressDialogUtil.dismissProcessDialog();
            }
        });
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results change the logo; a cancelled picker leaves the previous path in
        // place.
        if (resultCode == Activity.RESULT_OK) 
        {
            // Code 6 takes the path recorded by the open photo dialog, so mModifyHeadPictureDialog
            // must already have been created by a logo click when this result arrives.
            if(requestCode == 6)
            {
                // 照相机
                mCompanyLogPath = mModifyHeadPictureDialog.getPhotoPath();
                
                mSelectPhotoPath.clear();
                mSelectPhotoPath.add(mCompanyLogPath);
                
            }else if(requestCode == 8){
                // 图库
                List<String> selectPhotoPath = data.getStringArrayListExtra("photopath");
                // A missing or empty list leaves the earlier logo path unchanged.
                if (selectPhotoPath != null && !selectPhotoPath.isEmpty()) 
                {
                    mCompanyLogPath = selectPhotoPath.get(0);
                    
                    mSelectPhotoPath.clear();
                    mSelectPhotoPath.add(mCompanyLogPath);  
                }
            }
            
            // This runs for every successful result, so the logo item is set to the current path
            // even when the request code matched neither branch.
            mCompanyDetailLogo.setValue("companyLogo", mCompanyLogPath);
        }
    }
    
    /**
     * Relies on validate having just refreshed enterpriseAccount. A null logo path means no photo
     * was picked, so only updateCompanyInfo runs; when a photo was chosen, the update runs after
     * the upload succeeds.
     */
    @Override
    protected void saveData() 
    {
        // 显示进度框
        progressDialogUtil.showProcessDialog("请稍候", "正在保存企业信息!");

        // 下一步，更新公司LOGO和企业信息
        if (mCompanyLogPath != null) 
        {
            // 上传企业LOGO
            uploadCompanyLogo();
        }else{
            // 更新企业信息
            updateCompanyInfo();
        }
    }

    /**
     * Replaces enterpriseAccount with a new Company, so the record sent to the server holds only
     * the id and the values now in the form; fields loaded from the cache in initData are not
     * carried over.
     */
    @Override
    protected void getDataFromView() 
    {
        // 企业帐户
        enterpriseAccount = new Company();

        // 企业名称
        String companyName = mCompanyDetailBase.getValue("companyName");
        
        // 企业手机
        String companyTelephone = mCompanyDetailBase.getValue("companyTelePhone");
        
        // 企业座机
        String companyPhone = mCompanyDetailBase.getValue("companyPhone");
        
        // 企业QQ
        String companyQQ = mCompanyDetailBase.getValue("companyQQ");
        
        // 企业微信
        String companyWeChat = mCompanyDetailBase.getValue("companyWeChat");
        
        // 企业邮箱
        String companyMail = mCompanyDetailBase.getValue("companyMail");
        
        // 公司网址
        String companyWebsite = mCompanyDetailBase.getValue("companyWebsite");
        
        // 地址
        String companyAddress = mCompanyDetailMore.getValue("companyAddress");
        
        // 企业简介
        String companyInfo = mCompanyDetailMore.getValue("companyInfo");
        
        // The id comes from the logged-in user's company id, so the update targets that company
        // whether or not the cache lookup in initData succeeded.
        enterpriseAccount.setId(userAccount.getCompanyId());
        enterpriseAccount.setCompanyName(companyName);
        enterpriseAccount.setTelphone(companyTelephone);
        enterpriseAccount.setZuoji(companyPhone);
        enterpriseAccount.setQq(companyQQ);
        enterpriseAccount.setWeixin(companyWeChat);
        enterpriseAccount.setEmail(companyMail);
        enterpriseAccount.setWebsite(companyWebsite);
        enterpriseAccount.setAddress(companyAddress);
        enterpriseAccount.setDescription(companyInfo);
    }
    
    
    @Override
    protected boolean validate() 
    {
        // 注意：
        // （1）此处每次验证前，先要从View上获得最新前台值
        // （2）若属性值有多个条件判断，可添加多个validate()方法，进行相关验证（同属性）
        
        boolean isValid = true;
        // Only the company name is checked. A null or empty name shows a toast and returns false,
        // so the next button then does nothing further.
        getDataFromView();    
        
        if (TextUtils.isEmpty(enterpriseAccount.getCompanyName())) 
        {
            ToastUtil.msgShow(getActivity(), "企业名称不能为空!", Toast.LENGTH_LONG);
            isValid = false;  
        } 
        
        
        return isValid;
    }

}
