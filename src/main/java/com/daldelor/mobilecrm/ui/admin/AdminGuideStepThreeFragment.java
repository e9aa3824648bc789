/*
 * Third step of the admin setup guide: shows how many company members hold each role and lets the
 * admin open a member list for any role. initData counts the boss, manager and saler roles in the
 * cached user list. refreshView wires the four role blocks and writes the counts, treating every
 * remaining member as a worker. refreshData asks the server for the user list again, using the
 * newest cached timestamp. The next button opens step four only once at least one boss has been
 * counted.
 */
package com.daldelor.mobilecrm.ui.admin;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class AdminGuideStepThreeFragment extends CrmBaseTitleBarLoadDataFragment {
    // 用于动态设置各种角色的人数量
    @InjectView(R.id.companyBossBlock)
    private LinearLayout mBossLayout;
    @InjectView(R.id.companyBossSum)
    private TextView mBossSumView;

    @InjectView(R.id.companyManagerBlock)
    private LinearLayout mManagerLayout;
    @InjectView(R.id.companyManagerSum)
    private TextView mManagerSumView;

    @InjectView(R.id.companySalerBlock)
    private LinearLayout mSalerLayout;
    @InjectView(R.id.companySalerSum)
    private TextView mSalerSumView;

    @InjectView(R.id.companyWorkerBlock)
    private LinearLayout mWorkerLayout;
    @InjectView(R.id.companyWorkerSum)
    private TextView mWorkerSumView;
    
    /** 成员列表 */
    private List<User> users;

    /**
     * boss数量
     */
    private int mBossSum;

    /**
     * 经理数量
     */
    private int mManagerSum;

    /**
     * 销售数量
     */
    private int mSalerSum;

    /**
     * 普通员工数量
     */
    private int mWorkerSum;

    /** boss请求码 */
    public static final int REQUEST_CODE_OF_SELECT_BOSS = 0;
    /** 经理请求码 */
    public static final int REQUEST_CODE_OF_SELECT_MANAGER = 1;
    /** 销售请求码 */
    public static final int REQUEST_CODE_OF_SELECT_SALER = 2;
    /** 职员请求码 */
    public static final int REQUEST_CODE_OF_SELECT_STAFF = 3;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_guide_step_three, container, false);
    }

    /** 拦截键盘事件 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the guide cannot be left from this step that way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initData() {

        // If the query fails, users keeps its earlier value (null on first load), and all three
        // tallies stay 0.
        try {
            // 到数据库取企业成员列表
            users = cacheDaoHelper.getUserAccountList();
        } catch (SQLException e) {
             LogUtil.e("DATABASE", "数据库错误", e);
        }
        
        // The tallies are reset before each count, so repeated initData calls do not add up.
        // mWorkerSum is not counted here; initRoleSumNumber derives it.
        mBossSum = 0;
        mManagerSum = 0;
        mSalerSum = 0;

        // Role codes are compared by calling equals on the constants. A user whose code is null,
        // role_staff or any other value therefore matches none of the three and is later counted
        // as a worker.
        if(users != null){
            for (User user : users) {
                if ("role_boss".equals(user.getRoleCode())) {
                    ++mBossSum;
                } else if ("role_manager".equals(user.getRoleCode())) {
                    ++mManagerSum;
                } else if ("role_saler".equals(user.getRoleCode())) {
                    ++mSalerSum;
                }
            }
        }
    }
    
    

    
    /** 
     *  初始化各种角色的人员数量
     *  如果已加入企业的员工列表里已有数据，则展示在角色数量栏；
     *  否则展示成0.
     *  其余未计入boss、经理、销售的成员都算作普通员工
     */
    private void initRoleSumNumber() 
    {
        // 计算出普通员工数量
        mWorkerSum = (users == null ? 0 : users.size()) - (mBossSum + mManagerSum + mSalerSum);

        // 设置相应角色数量值
        mBossSumView.setText(String.valueOf(mBossSum));
        mManagerSumView.setText(String.valueOf(mManagerSum));
        mSalerSumView.setText(String.valueOf(mSalerSum));
        mWorkerSumView.setText(String.valueOf(mWorkerSum));
    }
    

    /**
     * Listeners are attached on every refresh, and initRoleSumNumber runs last. It computes
     * workers as users.size() minus the three tallies: for example, 10 users with 1 boss, 2
     * managers and 3 salers show 4 workers, and a null list shows 0.
     */
    @Override
    protected void refreshView() {
        // 创建者，按钮点击事件
        mBossLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startFragment(REQUEST_CODE_OF_SELECT_BOSS);
            }
        });

        // 经理，按钮点击事件
        mManagerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startFragment(REQUEST_CODE_OF_SELECT_MANAGER);
            }
        });

        // 销售，按钮点击事件
        mSalerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startFragment(REQUEST_CODE_OF_SELECT_SALER);
            }
        });

        // 普通员工，按钮点击事件
        mWorkerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startFragment(REQUEST_CODE_OF_SELECT_STAFF);
            }
        });

        // 初始化各种角色的人员数量
        initRoleSumNumber();
    }

    /**
     * 启动fragment
     * @param requestCode
     */
    private void startFragment(int requestCode) 
    {
        // The request code only selects the role string sent to the user list as userRoleType;
        // this class never reads a result back.
        Map<String, Serializable> params = new HashMap<String, Serializable>();
        String userRoleType = null;

        switch (requestCode) {
            case REQUEST_CODE_OF_SELECT_BOSS:
                userRoleType = "role_boss";
                params.put("userRoleType", userRoleType);
                break;
            case REQUEST_CODE_OF_SELECT_MANAGER:
                userRoleType = "role_manager";
                params.put("userRoleType", userRoleType);
                break;
            case REQUEST_CODE_OF_SELECT_SALER:
                userRoleType = "role_saler";
                params.put("userRoleType", userRoleType);
                break;
            // The worker case is the only one that adds a second parameter, setting isShowCheckBox
            // to false alongside role_staff.
            case REQUEST_CODE_OF_SELECT_STAFF:
                userRoleType = "role_staff";
                params.put("userRoleType", userRoleType);
                
                // 普通员工不显示checkbox
                params.put("isShowCheckBox", false);
                break;
            // An unknown code opens the user list with an empty parameter map.
            default:
                
                break;
        }
        gotoFragmentInActivity(FragmentContainerActivity.class,
                AdminGuideStepThreeUserListFragment.class.getName(), params);
    }

    @Override
    public void refreshData() {
        // Shows progress, then sends the user-list request with the newest cached timestamp, or 0
        // if the database read fails. The response goes to the two handler objects passed in.
        addProgress();
        
        long timeStamp = 0;
        try {
            /* 获取数据库中已缓存数据的最大时间戳值 */
            timeStamp = cacheDaoHelper.getMaxTimestampFromUserAccount();
        } catch (SQLException e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        }
        /* 加载员工列表接口，成功返回后会刷新UI */
        InterfaceManagerBase.getUserListByCompanyId(getActivity(), userAccount.getCompanyId(), timeStamp, 
                new RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
    }

    @Override
    protected void setTitleBarTitles() {
        setOnlyOneTitle("3/4 成员角色设置");
    }

    @Override
    protected void setTitleBarLeftBtn() {

    }

    @Override
    protected void setTitleBarRightBtn() {
        mTitleBar.setRightButton("下一步", new View.OnClickListener() {

            // mBossSum changes only in initData, so this check uses the count from the last time
            // initData ran. With at least one boss, this activity is finished and step four is
            // opened through FragmentContainerActivity.
            @Override
            public void onClick(View v) {
                // 必须已有创客Boss，才跳转到管理向导第四步
                if (mBossSum == 0) {
                    ToastUtil.msgShow(getActivity(), "必须选择一个创客Boss!", Toast.LENGTH_SHORT);
                } else {
                    // 返回上个activity
                    getActivity().finish();
                    // 管理向导第四步
                    gotoFragmentInActivity(FragmentContainerActivity.class,
                            AdminGuideStepFourFragment.class.getName());
                }
            }
        });
    }
}
