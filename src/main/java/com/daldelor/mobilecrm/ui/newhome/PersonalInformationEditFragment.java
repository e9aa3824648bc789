/*
 * Edits the logged-in user's own profile: initData loads that user from the local cache,
 * refreshView builds editable rows in four detail sections, getDataFromView copies the row values
 * back into the same User object, and validate checks the name and mobile number. saveData sends
 * that object to the server; when a new head photo was picked, a successful update is followed by
 * uploading the first picked file and then by a fresh login with the account and stored password.
 * onActivityResult stores the picked photo path from camera or album and previews it in the head
 * row, and finishes the activity when request 100 comes back with needRefresh.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.mobilecrm.util.photo.GetPhotoDialog;
import com.daldelor.raf.net.http.listener.ICallbackListener;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.form.DetailItemImageView;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 个人资料编辑页面
 */
public class PersonalInformationEditFragment extends CrmBaseTitleBarSaveDataFragment
{

    /**
     * Options for the gender picker; the labels must match the 女 check in getDataFromView and the
     * label chosen in refreshView.
     */
    private String[] sex = new String[] {
            "男", "女"
    };

    /** 具体数据的变量 */

    private User userAcc;

    // 基本信息
    @InjectView(R.id.myInfoHeadEditDetailBase)
    private CrmDetailView mMyInfoHeadEditDetailBase;

    @InjectView(R.id.myInfoEditDetailBase)
    private CrmDetailView mMyInfoEditDetailBase;

    @InjectView(R.id.myInfoContactsEditDetailBase)
    private CrmDetailView mMyInfoContactsEditDetailBase;

    @InjectView(R.id.myInfoEditDetailMore)
    private CrmDetailView mMyInfoEditDetailMore;

    // 修改头像
    private GetPhotoDialog mModifyHeadPictureDialog;

    /**
     * Paths of the newly picked head photo; shared with GetPhotoDialog, refilled in
     * onActivityResult, and only element 0 is uploaded. Empty means no new photo.
     */
    private ArrayList<String> mSelectPhotoPath = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Inflated without attaching; the fragment machinery attaches it.
        return inflater.inflate(R.layout.fragment_home_personalinfo_detail_edit,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Adds nothing beyond the superclass.
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    protected void initData()
    {
        try
        {
            // 从本地数据库读取当前登录用户信息
            userAcc = this.cacheDaoHelper.getUserAccountById(this.userAccount
                    .getId());
        }
        catch (SQLException e)
        {
            // On a database error userAcc is not loaded, so refreshView builds no rows.
            LogUtil.e("DATABASE", "数据库错误", e);
        }

    }

    @Override
    protected void refreshView()
    {
        // One list per section; the row keys here are the keys getDataFromView reads back.
        List<DetailItem> itemsHead = new ArrayList<DetailItem>();// 头像
        List<DetailItem> items = new ArrayList<DetailItem>();// 基本信息
        List<DetailItem> itemsContacts = new ArrayList<DetailItem>();// 联系信息
        List<DetailItem> itemsMore = new ArrayList<DetailItem>();// 其它信息

        // A user missing from the cache leaves every section empty.
        if (userAcc != null)
        {
            // 头像
            itemsHead.add(new DetailItem(1, "name", "edit", "姓名", userAcc
                    .getUserName()));
            // Tapping the avatar makes a new photo dialog each time, bound to this fragment and to
            // mSelectPhotoPath; the picked result is handled in onActivityResult.
            itemsHead.add(new DetailItem(1, "head", "imagepicker",
                    "DetailItemCircleImageView", "", userAcc.getPhotoCompressedSrc(mActivity),
                    new DetailItem.CallbackListener()
                    {

                        @Override
                        public void callback(Object obj)
                        {
                            // 拍照获取修改头像

                            mModifyHeadPictureDialog = new GetPhotoDialog(
                                    PersonalInformationEditFragment.this,
                                    mSelectPhotoPath, true);

                            mModifyHeadPictureDialog.show(
                                    getFragmentManager(), "");

                        }
                    }));
            // Items must be set before getItem("head") below, as the row views are made from them.
            mMyInfoHeadEditDetailBase.setItems(itemsHead);
            
            // Shows a placeholder avatar when the user has no photo.
            View headView = mMyInfoHeadEditDetailBase.getItem("head").getView();
            if(headView != null){
                ((DetailItemImageView)headView).setDefaultImageResId(R.drawable.default_head_img);
            }

            // 基本信息

            items
                    .add(new DetailItem(2, "dept", "edit", "部门", userAcc
                            .getDepartment()));
            // Department and job rows are read back under "dept" and "job".
            items.add(new DetailItem(2, "job", "edit", "职务", userAcc
                    .getJobTitle()));

            // The landline row uses key "phone" here; getDataFromView depends on these exact keys.
            itemsContacts.add(new DetailItem(1, "telephone", "edit", "手机",
                    userAcc.getTelphone()));
            itemsContacts.add(new DetailItem(1, "phone", "edit", "座机", userAcc
                    .getZuoji()));
            itemsContacts.add(new DetailItem(2, "qq", "edit", "QQ", userAcc
                    .getQq()));
            itemsContacts.add(new DetailItem(2, "wx", "edit", "微信", userAcc
                    .getWeixin()));
            itemsContacts.add(new DetailItem(3, "email", "edit", "邮箱", userAcc
                    .getEmail()));

            // Sections are filled independently, so their order does not matter.
            mMyInfoContactsEditDetailBase.setItems(itemsContacts);
            mMyInfoEditDetailBase.setItems(items);

            // Picker row offering the sex array, preselected with 女 for sex 0 and 男 otherwise.
            itemsMore.add(new DetailItem(1, "gender", "性别",
                    userAcc.getSex() == 0 ? "女" : "男", sex));
            // Date picker row in yyyy-MM-dd, the same pattern getDataFromView parses.
            itemsMore.add(new DetailItem(1, "birthday", "datapicker",
                    "出生日期", DateUtil.dateToString(userAcc.getBirthday(),"yyyy-MM-dd")));
            mMyInfoEditDetailMore.setItems(itemsMore);
        }

    }

    @Override
    protected void setTitleBarTitles()
    {
        super.setOnlyOneTitle("个人资料编辑");

    }

    @Override
    protected void setTitleBarLeftBtn()
    {
        // Cancel button on the left instead of a back arrow.
        super.setLeftBtnCancel();
    }

    /********* 数据保存 **********/

    @Override
    protected void saveData()
    {
        // Any exception while starting the save is only logged.
        try
        {
            // Progress before the user update request.
            this.addProgressSave();
            // Chain: update the user, then on success upload the photo if one was picked, then on
            // success log in again; with no new photo the chain ends after the update.
            InterfaceManagerBase.updateUser(getActivity(), this.userAcc,
                    new SaveSuccessCallbackResponseHandler(
                            new ICallbackListener()
                            {

                                @Override
                                public void callback(Object obj)
                                {
                                    // 人员修改成功，进行上传图片的操作
                                    if (mSelectPhotoPath != null
                                            && mSelectPhotoPath.size() > 0)
                                    {
                                        try
                                        {
                                            // A further progress indicator for the upload step.
                                            addProgressSave();
                                            // Uploads only the first picked path, passing the
                                            // logged-in user's id and company id, the edited
                                            // user's id and the "sys_user" table name.
                                            InterfaceManagerBase.updateFile(
                                                    getActivity(),
                                                    PersonalInformationEditFragment.this.userAccount
                                                            .getId(),
                                                    PersonalInformationEditFragment.this.userAccount
                                                            .getCompanyId(),
                                                    PersonalInformationEditFragment.this.userAcc
                                                            .getId(),
                                                    "sys_user",
                                                    mSelectPhotoPath.get(0),null,
                                                    new SaveSuccessCallbackResponseHandler(
                                                            new ICallbackListener()
                                                            {

                                                                @Override
                                                                public void callback(
                                                                        Object obj)
                                                                {
                                                                    // Logs in again with the account just set from the
                                                                    // mobile number and the stored password, so a
                                                                    // changed mobile number takes effect as the login.
                                                                    addProgressSave();
                                                                    InterfaceManagerBase
                                                                            .loginUser(
                                                                                    mActivity,
                                                                                    -1,
                                                                                    -1,
                                                                                    userAcc.getAccount(),
                                                                                    userAccount.getPassword(),
                                                                                    new SaveSuccessResponseHandler(),
                                                                                    new SaveErrorResponseHandler());
                                                                }

                                                            }),
                                                    new SaveErrorResponseHandler());
                                        }
                                        catch (Exception e)
                                        {
                                            // An upload setup failure is only logged; the user
                                            // update has already succeeded by then.
                                            LogUtil.e("DATA", "数据提交错误",
                                                    e);
                                        }
                                    }
                                }
                            }), new SaveErrorResponseHandler());

        }
        catch (Exception e)
        {
            LogUtil.e("DATA", "数据提交错误", e);
        }

    }

    /********* 数据收集 **********/

    @Override
    protected void getDataFromView()
    {
        // The login account is copied from the mobile number, so editing the phone also changes
        // the account sent to the server and used for re-login.
        userAcc.setTelphone(mMyInfoContactsEditDetailBase.getValue("telephone"));
        userAcc.setAccount(userAcc.getTelphone());
        userAcc.setZuoji(mMyInfoContactsEditDetailBase.getValue("phone"));
        userAcc.setQq(mMyInfoContactsEditDetailBase.getValue("qq"));
        userAcc.setWeixin(mMyInfoContactsEditDetailBase.getValue("wx"));
        // Email, name, job and department are trimmed; phone, landline, QQ and WeChat are stored
        // as typed.
        userAcc.setEmail(mMyInfoContactsEditDetailBase.getValue("email")
                .trim());

        userAcc.setUserName(mMyInfoHeadEditDetailBase.getValue("name").trim());
        userAcc.setJobTitle(mMyInfoEditDetailBase.getValue("job").trim());
        userAcc.setDepartment(mMyInfoEditDetailBase.getValue("dept").trim());

        // Maps back the way refreshView maps out: 女 gives 0, any other label gives 1.
        userAcc.setSex("女".equals(mMyInfoEditDetailMore.getValue("gender")) ? 0
                : 1);

        String birthday = mMyInfoEditDetailMore.getValue("birthday");//出生日期不是必填项，需要做容错处理

        // Parses the optional birthday with the same yyyy-MM-dd pattern the picker row uses.
        userAcc.setBirthday(DateUtil.strToDate(birthday, "yyyy-MM-dd", 1000));

    }

    @Override
    protected boolean validate()
    {
        // Checks the values already copied into userAcc, so getDataFromView has to run first; only
        // the first missing field is reported, name before mobile.
        if (TextUtils.isEmpty(userAcc.getUserName()))
        {
            ToastUtil.msgShow(this.getActivity(), "请填写姓名",Toast.LENGTH_SHORT);
            return false;
        }
        else if (TextUtils.isEmpty(userAcc.getTelphone()))
        {
            ToastUtil.msgShow(this.getActivity(), "请填写手机",Toast.LENGTH_SHORT);
            return false;
        }
        // Other fields, email included, are not checked.
        return true;
    }

    /**
     * Left empty; this page makes no server refresh and shows only the cached user.
     */
    @Override
    public void refreshData()
    {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        // 保存结束
        if (requestCode == 100 && resultCode == Activity.RESULT_OK)
        {
            // With needRefresh set, the result is passed on to the caller and the activity closes;
            // otherwise the page stays open.
            if (data.getBooleanExtra("needRefresh", false))
            {
                this.getActivity().setResult(resultCode, data);
                this.getActivity().finish();
            }
        }
        // 添加了图片
        else if (resultCode == Activity.RESULT_OK)
        {
            File file = null;
            // Cleared so a new pick replaces the old one; a RESULT_OK with any request code other
            // than 6 or 8 therefore leaves no picked photo.
            mSelectPhotoPath.clear();
            // 6: 拍照, 8: 从相册选择
            if (requestCode == 6)
            {
                // The camera path comes from the dialog object, so mModifyHeadPictureDialog must
                // still be the one that took the photo.
                mSelectPhotoPath.add(mModifyHeadPictureDialog.getPhotoPath());
            }
            else if (requestCode == 8)
            {
                // Album results arrive as a list under "photopath"; a missing list leaves nothing
                // picked.
                ArrayList<String> photoPaths = data
                        .getStringArrayListExtra("photopath");
                if (photoPaths != null)
                {
                    mSelectPhotoPath.addAll(photoPaths);
                }
            }
            // Previews only when the first path names an existing file, showing its absolute path
            // in the head row.
            if (mSelectPhotoPath != null && mSelectPhotoPath.size() > 0)
            {
                file = new File(mSelectPhotoPath.get(0));
                if (file != null && file.exists())
                {
                    mMyInfoHeadEditDetailBase.setValue("head",file.getAbsolutePath());//头像只可能有一张
                }
            }

        }
    }

}
