/*
 * Form screen where an admin enters a new company member's name, phone, role and direct leader,
 * then submits it. refreshView builds two detail forms, and the leader row opens a member list
 * fragment for a result. onActivityResult loads the chosen leader from the cache. The save button
 * runs isValidateData, which first rebuilds user from the form through getValueFromView; it then
 * calls InterfaceManagerBase.addUser and finishes the activity on success.
 */
package com.daldelor.mobilecrm.ui.admin;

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
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.util.ImeUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class AdminAddCompanyMemberFragment extends CrmBaseTitleBarLoadDataFragment {
    /**
     * Holds the name and phone text fields.
     */
    @InjectView(R.id.detailInfoBase)
    private CrmDetailView mDetailInfoBase;
    /**
     * Holds the role picker row and the leader chooser row.
     */
    @InjectView(R.id.detailInfoMore)
    private CrmDetailView mDetailInfoMore;
    /**
     * Leader picked from the member list; stays null until a pick with a nonzero id resolves in
     * the cache, and its id is sent as the preselection on the next pick.
     */
    private User userLeader;
    /**
     * Rebuilt from the form on every save tap; addUser receives this instance.
     */
    private User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        isOnlyInitOnce = true;
        return inflater.inflate(R.layout.fragment_admin_add_company_member, container, false);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void refreshView() {
        List<DetailItem> baseItems = new ArrayList<DetailItem>();
        List<DetailItem> moreitems = new ArrayList<DetailItem>();

        // memberName and phone are the keys getValueFromView reads back with getValue.
        baseItems.add(new DetailItem(1, "memberName", "edit", "姓名", ""));
        baseItems.add(new DetailItem(1, "phone", "edit", "电话", ""));

        // Order matters: the picker callback indexes into this array, and getValueFromView
        // compares the stored label against the same strings.
        final String[] roleTypes = {"创客Boss", "创客管理人员", "创客销售人员", "创客员工"};
        moreitems.add(new DetailItem(1, "memberRole", "成员角色", "", roleTypes, new DetailItem.CallbackListener() {
            @Override
            public void callback(Object obj) {
                // obj is the picked index; for example, 2 stores the third label, which
                // getValueFromView maps to role_saler.
                mDetailInfoMore.setValue("memberRole", roleTypes[(Integer) obj]);
            }
        }));
        moreitems.add(new DetailItem(2, "memberLeader", "click", null, "选择直属上级", "", new DetailItem.CallbackListener() {
            @Override
            public void callback(Object obj) {
                // Leader choice depends on the role. With no role, it is blocked. The last label
                // is refused. The manager and sales labels may pick a manager or a boss, and the
                // boss label may pick only a boss.
                String value = mDetailInfoMore.getValue("memberRole");
                if (TextUtils.isEmpty(value)) {
                    ToastUtil.msgShow(getActivity(), "请先选择用户的角色!", Toast.LENGTH_SHORT);
                } else if ("创客员工".equals(value)) {
                    ToastUtil.msgShow(getActivity(), "创客员工不能选择直属上级!", Toast.LENGTH_SHORT);
                } else {
                    ArrayList<String> userRoleType = new ArrayList<String>();
                    if ("创客管理人员".equals(value) || "创客销售人员".equals(value)) {
                        userRoleType.add("role_manager");
                    }
                    userRoleType.add("role_boss");
                    Map<String, Serializable> params = new HashMap<String, Serializable>();
                    params.put("userRoleType", userRoleType);
                    if (userLeader != null) {
                        params.put("selectedUserID", userLeader.getId());
                    }
                    // Request code 0; the result arrives in onActivityResult, which does not check
                    // the request code.
                    gotoFragmentInActivityForResult(FragmentContainerActivity.class,
                            AdminCompanyMemberListFragment.class.getName(),
                            0, params);
                }
            }
        }));
        mDetailInfoBase.setItems(baseItems);
        mDetailInfoMore.setItems(moreitems);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A missing id defaults to 0, which leaves userLeader as it was.
            long leadID = data.getLongExtra("selectedUserID", 0l);
            if (leadID != 0) {
                try {
                    // On SQLException the assignment does not happen, so the previous leader stays
                    // selected and is shown again.
                    userLeader = cacheDaoHelper.getUserAccountById(leadID);
                } catch (SQLException e) {
                    LogUtil.e("DATABASE", "数据库错误", e);
                }
                if (userLeader != null) {
                    mDetailInfoMore.setValue("memberLeader", userLeader.getUserName());
                }
            }
        }

    }

    @Override
    public void refreshData() {
    }

    @Override
    protected void setTitleBarTitles() {
        setOnlyOneTitle("添加成员");
    }

    @Override
    protected void setTitleBarLeftBtn() {
        setLeftBtnBack();
    }

    @Override
    protected void setTitleBarRightBtn() {
        setRightBtnSave(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation rebuilds user first, so addUser always sends the values currently in
                // the form.
                if (isValidateData()) {
                    InterfaceManagerBase.addUser(getActivity(), user, new ISuccessResponseHandler<Object>() {
                        @Override
                        public void success(Object retObj) throws Exception {
                            // The keyboard is hidden before the host activity finishes.
                            ImeUtil.hideIme(getActivity());
                            getActivity().finish();
                        }
                    }, new IErrorResponseHandler<String>() {
                        @Override
                        public void error(String retObj) throws Exception {

                        }
                    });
                }
            }
        });
    }

    private void getValueFromView() {
        user = new User();
        user.setUserName(mDetailInfoBase.getValue("memberName"));
        user.setTelphone(mDetailInfoBase.getValue("phone"));
        String roleType = mDetailInfoMore.getValue("memberRole");
        // Any label other than the first three, including no selection, becomes role_staff.
        if ("创客Boss".equals(roleType)) {
            user.setRoleCode("role_boss");
        } else if ("创客管理人员".equals(roleType)) {
            user.setRoleCode("role_manager");
        } else if ("创客销售人员".equals(roleType)) {
            user.setRoleCode("role_saler");
        } else {
            user.setRoleCode("role_staff");
        }
        // The new member takes the company id of userAccount.
        user.setCompanyId(userAccount.getCompanyId());
        if (userLeader != null) {
            user.setLeaderId(userLeader.getId());
        }
    }

    private boolean isValidateData() {
        getValueFromView();
        boolean flag = false;
        // Phone is checked before name, so if both are empty only the phone message shows; role
        // and leader are optional.
        if (TextUtils.isEmpty(user.getTelphone())) {
            ToastUtil.msgShow(getActivity(), "请填写用户的电话号码!", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(user.getUserName())) {
            ToastUtil.msgShow(getActivity(), "请填写用户名称!", Toast.LENGTH_SHORT);
        } else {
            flag = true;
        }
        return flag;
    }
}
