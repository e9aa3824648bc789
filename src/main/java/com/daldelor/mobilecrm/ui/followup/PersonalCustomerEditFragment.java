/*
 * Edits one customer's personal details and saves them to the server. The customer arrives as the
 * "customer" extra of the host activity's intent and initData reloads it from the local cache by
 * id. refreshView spreads its fields over four CrmDetailView forms keyed by names such as "name"
 * and "phone", and getDataFromView reads those same keys back into the customer. validate requires
 * a name, and saveData sends the update, then uploads any chosen portrait, before a shared handler
 * closes the screen. onActivityResult gathers the parent-customer pick and the photo choice into
 * parentId, parentName and mSelectPhotoPath, which the save step then uses.
 */
package com.daldelor.mobilecrm.ui.followup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.customer.Customer;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.net.InterfaceManagerCustomer;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.common.SelectCustomerActivity;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.mobilecrm.util.photo.GetPhotoDialog;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.listener.ICallbackListener;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.ui.view.progress.IProgress;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.daldelor.raf.util.ToastUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class PersonalCustomerEditFragment extends CrmBaseTitleBarSaveDataFragment {
    /**
     * 选择客户的requestcode值
     */
    private static final int REQUEST_CODE_SELECT_CUSTOMER = 1;
    /**
     * Id of the parent customer last picked in the selector. It stays 0 until a pick returns a
     * positive customerId.
     */
    private long parentId = 0l;
    private String parentName;

    @InjectView(R.id.myInfoHeadDetailBase)
    private CrmDetailView mMyInfoHeadDetailBase;
    @InjectView(R.id.myInfoContactsDetailBase)
    private CrmDetailView mMyInfoContactsDetailBase;
    @InjectView(R.id.myInfoDetailBase)
    private CrmDetailView mMyInfoDetailBase;
    @InjectView(R.id.myInfoDetailMore)
    private CrmDetailView mMyInfoDetailMore;

    @InjectView(R.id.linkmanHeaderEditFlayout)
    private FrameLayout mLinkmanHeaderEditFlayout;
    //个人信息编辑
    @InjectView(R.id.linkmanDetailEditInfoLayout)
    private LinearLayout mLinkmanDetailInfoLayout;
    //所属客户
    @InjectView(R.id.customers)
    private TextView mCustomerName;
    @InjectView(R.id.linkmanPortraitEditImageView)
    private RafNetworkImageView mLinkmanPortraitImageView;
    @InjectView(R.id.addCustomer)
    private LinearLayout mAddCustomer;

    /**
     * Customer being edited. initData replaces it with the cached copy, and getDataFromView and
     * onActivityResult change it in place before saveData sends it.
     */
    private Customer customer;
    /**
     * Taken from the intent customer in onViewCreated. It is 0 when no customer was passed, which
     * makes initData skip the cache lookup. It is also the target id for the portrait upload.
     */
    private long customerId;
    /**
     * Local file paths of the chosen portrait, filled by onActivityResult. Only the first entry is
     * previewed and uploaded.
     */
    private ArrayList<String> mSelectPhotoPath = new ArrayList<>();
    private GetPhotoDialog mModifyHeadPictureDialog;

    private IProgress mProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_linkman_detail_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgress = new ProgressDialogUtil(getActivity(), false);
        // Only the intent extra is read here; initData later swaps it for the cached record with
        // the same id.
        customer = (Customer) getActivity().getIntent().getSerializableExtra("customer");
        if (customer != null)
            customerId = customer.getId();
        setListenerToView();
    }

    private void setListenerToView() {
        mLinkmanPortraitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the same list object that onActivityResult fills. The dialog is
                // kept in a field because the camera result reads its getPhotoPath().
                mModifyHeadPictureDialog = new GetPhotoDialog(PersonalCustomerEditFragment.this, mSelectPhotoPath, true);
                mModifyHeadPictureDialog.show(getFragmentManager(), "");
            }
        });
        //所属客户跳转
        mAddCustomer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent selectCustomerIntent = new Intent(getActivity(), SelectCustomerActivity.class);
                // onActivityResult reads a single customerId extra from the result of this
                // request.
                selectCustomerIntent.putExtra("isMulSelect", false);
                selectCustomerIntent.putExtra("myManagerBusinessCustomer", true);

                startActivityForResult(selectCustomerIntent, REQUEST_CODE_SELECT_CUSTOMER);
            }
        });
    }

    @Override
    protected void initData() {
        // Whatever the lookup returns replaces the intent copy. On SQLException the intent copy is
        // kept and the error is only logged.
        if (customerId > 0) {
            try {
                customer = cacheDaoHelper.getCustomerById(customerId);
            } catch (SQLException e) {
                LogUtil.e("DATABASE", "数据库错误", e);
            }
        }
    }


    @Override
    protected void refreshView() {
        List<DetailItem> itemsHead = new ArrayList<DetailItem>();
        List<DetailItem> items = new ArrayList<DetailItem>();
        List<DetailItem> itemsContacts = new ArrayList<DetailItem>();
        List<DetailItem> itemsMore = new ArrayList<DetailItem>();
        // With no customer every form stays unfilled. The key strings given here are the ones
        // getDataFromView passes to getValue, so renaming one side breaks the round trip.
        if (customer != null) {
            // 个人信息
            itemsHead.add(new DetailItem(1, "name", "edit", "姓名", customer.getName()));
            itemsHead.add(new DetailItem(1, "job", "edit", "职务", customer.getJob()));
            mMyInfoHeadDetailBase.setItems(itemsHead);

            // 联系方式
            itemsContacts.add(new DetailItem(3, "phone", "edit", "手机", customer.getMainLinkmanPhone()));
            itemsContacts.add(new DetailItem(3, "telephone", "edit", "座机", customer.getMainLinkmanZuoji()));
            itemsContacts.add(new DetailItem(4, "qq", "edit", "QQ", customer.getMainLinkmanQq()));
            itemsContacts.add(new DetailItem(4, "wx", "edit", "微信号", customer.getMainLinkmanWeixin()));
            itemsContacts.add(new DetailItem(5, "email", "edit", "邮箱", customer.getMainLinkmanEmail()));
            itemsContacts.add(new DetailItem(6, "address", "edit", "地址", customer.getAddress()));

            mMyInfoContactsDetailBase.setItems(itemsContacts);

            //其他信息
            items.add(new DetailItem(6, "gender", "性别", customer.getGender() == 0 ? "女" : "男", new String[]{"男", "女"}));
            items.add(new DetailItem(6, "birthday", "datapicker", "生日", DateUtil.dateToString(customer.getBirthday(), "yyyy-MM-dd")));
            items.add(new DetailItem(7, "education", "edit", "学历", customer.getEducation()));
            items.add(new DetailItem(7, "school", "edit", "毕业院校", customer.getSchool()));
            mMyInfoDetailBase.setItems(items);

            //备注信息
            itemsMore.add(new DetailItem(9, "comment", "edit", "备注", customer.getContent()));
            mMyInfoDetailMore.setItems(itemsMore);

            // Shows the compressed logo URL; a portrait picked later only replaces this on screen
            // until saveData uploads it.
            mLinkmanPortraitImageView.setImageUrl(customer.getLogoCompressedSrc(mActivity));
            mCustomerName.setText(customer.getParentName());
        }
    }

    @Override
    protected void getDataFromView() {
        //个人信息
        customer.setName(mMyInfoHeadDetailBase.getValue("name").trim());
        customer.setJob(mMyInfoHeadDetailBase.getValue("job").trim());
        customer.setMainLinkmanName(customer.getName());
        //联系方式
        customer.setMainLinkmanPhone(mMyInfoContactsDetailBase.getValue("phone").trim());
        customer.setMainLinkmanZuoji(mMyInfoContactsDetailBase.getValue("telephone").trim());
        customer.setMainLinkmanQq(mMyInfoContactsDetailBase.getValue("qq").trim());
        customer.setMainLinkmanWeixin(mMyInfoContactsDetailBase.getValue("wx").trim());
        customer.setMainLinkmanEmail(mMyInfoContactsDetailBase.getValue("email").trim());
        customer.setAddress(mMyInfoContactsDetailBase.getValue("address").trim());
        //其他信息
        customer.setGender("女".equals(mMyInfoDetailBase.getValue("gender")) ? 0 : 1);
        // The birthday text is parsed with the same yyyy-MM-dd pattern that refreshView used to
        // format it.
        String birthday = mMyInfoDetailBase.getValue("birthday");
        customer.setBirthday(DateUtil.strToDate(birthday, "yyyy-MM-dd", 1000l));
        customer.setEducation(mMyInfoDetailBase.getValue("education").trim());
        customer.setSchool(mMyInfoDetailBase.getValue("school").trim());
        //备注信息
        customer.setContent(mMyInfoDetailMore.getValue("comment").trim());
    }

    /**
     * 保存数据
     */
    @Override
    protected void saveData() {
        try {
            //修改客户接口
            mProgress.showProgress();
            InterfaceManagerCustomer.updateCustomer(getActivity(), customer, new CrmBaseTitleBarLoadDataFragment.SaveSuccessCallbackResponseHandler(new ICallbackListener() {
                @Override
                public void callback(Object obj) {
                    //修改头像
                    if (mSelectPhotoPath != null && mSelectPhotoPath.size() > 0) {
                        try {
                            InterfaceManagerBase.updateFile(getActivity(), userAccount.getId(), userAccount.getCompanyId(), customerId, "customer_info", mSelectPhotoPath.get(0), null, new ISuccessResponseHandler<Object>() {
                                @Override
                                public void success(Object retObj) throws Exception {
                                    handler.sendEmptyMessage(0);
                                }
                            }, new IErrorResponseHandler<String>() {
                                @Override
                                public void error(String retObj) throws Exception {
                                    // Shows the save error, then still posts to the handler so
                                    // that progress is hidden and the activity finishes.
                                    new SaveErrorResponseHandler().error(retObj);
                                    handler.sendEmptyMessage(0);
                                }
                            });
                        } catch (Exception e) {
                            LogUtil.e("DATA", "数据提交错误", e);
                            ToastUtil.msgShow(getActivity(), "头像上传失败", Toast.LENGTH_SHORT);
                            handler.sendEmptyMessage(0);
                        }
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }
            }), new CrmBaseTitleBarLoadDataFragment.SaveErrorResponseHandler());
        } catch (Exception e) {
            LogUtil.e("DATA", "数据提交错误", e);
        }
    }


    /**
     * Receives message 0 from the save callback. It hides progress, sets the isNeedRefreshList
     * flag in the app_cache preferences, and finishes the host activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mProgress.hideProgress();
            Toast.makeText(getActivity(), "修改成功！", Toast.LENGTH_SHORT).show();
            SharedPreferencesUtil.putSharePre(mActivity, "app_cache", "isNeedRefreshList", true);
            getActivity().finish();
        }
    };


    @Override
    protected boolean validate() {
        boolean ret = false;
        // Checks the customer object, not the form, so it sees the name as last copied by
        // getDataFromView. An empty or null name shows a prompt and returns false.
        if (TextUtils.isEmpty(customer.getName())) {
            ToastUtil.msgShow(getActivity(), "请填写姓名", Toast.LENGTH_SHORT);
        } else {
            ret = true;
        }
        return ret;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_SELECT_CUSTOMER && resultCode == Activity.RESULT_OK) {
            // A result without the extra yields 0 and leaves the customer's parent unchanged. A
            // positive id that the cache can't find also changes nothing on the customer, though
            // parentId keeps the new value.
            parentId = 0L;
            parentId = data.getLongExtra("customerId", 0L);
            try {
                if (parentId > 0) {
                    Customer c = cacheDaoHelper.getCustomerById(parentId);
                    if (c != null) {
                        parentName = c.getName();
                        customer.setParentId(parentId);
                        customer.setParentName(parentName);
                        mCustomerName.setText(parentName);
                    }
                }
            } catch (SQLException e) {
                LogUtil.e("DATABASE", "数据库错误", e);
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // For request code 100, a needRefresh result is passed up to the host activity, which
            // then closes.
            boolean needRefresh = data.getBooleanExtra("needRefresh", false);
            if (needRefresh) {
                getActivity().setResult(resultCode, data);
                getActivity().finish();
            }
        } else if (resultCode == Activity.RESULT_OK) { // 头像
            // Any other OK result clears the previous choice first, so only the newest pick is
            // kept. A request code other than 6 or 8 leaves the list empty.
            mSelectPhotoPath.clear();
            if (requestCode == 6) {
                // 拍摄路径
                mSelectPhotoPath.add(mModifyHeadPictureDialog.getPhotoPath());
            } else if (requestCode == 8) {
                // 相册选取
                ArrayList<String> photoPaths = data.getStringArrayListExtra("photopath");
                if (photoPaths != null) {
                    mSelectPhotoPath.addAll(photoPaths);
                }
            }
            if (mSelectPhotoPath != null && mSelectPhotoPath.size() > 0) {
                File file = new File(mSelectPhotoPath.get(0));
                // The preview is decoded from the local file and shown only if the file exists;
                // the upload itself waits for saveData.
                if (file.exists()) {
                    mLinkmanPortraitImageView.setLocalImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                }
            }
        }
    }


    @Override
    public void refreshData() {
    }


    @Override
    protected void setTitleBarTitles() {
        super.setOnlyOneTitle("客户详情编辑");
    }

    @Override
    protected void setTitleBarLeftBtn() {
        super.setLeftBtnBack();
    }
}
