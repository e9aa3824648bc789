/*
 * Shows a personal home page for the user whose id arrives in the hosting activity's intent. The
 * page has a header with name, job title and photo, a row of quick-contact actions, and a
 * horizontal menu whose three tabs swap child fragments into one container. onViewCreated loads
 * the User from the local cache database and, only when it is found, sets up the title bar and the
 * tabs. refreshView later fills the header and quick contacts from that same user and userId.
 * initData and refreshData do nothing here.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.home.todo.TodoAddFragment;
import com.daldelor.mobilecrm.ui.view.HorizontalMenuItem;
import com.daldelor.mobilecrm.ui.view.HorizontalMenuView;
import com.daldelor.mobilecrm.ui.view.MainPageHeaderView;
import com.daldelor.mobilecrm.ui.view.QuickContactView;
import com.daldelor.raf.model.CommonCache;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.ui.view.progress.ProgressTitleUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.PhoneUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class PersonalMainFragment extends CrmBaseTitleBarLoadDataFragment {

    /**
     * Intent extra key that holds the viewed user's id as a long; the same key carries the id when
     * the header opens the information page.
     */
    public static String INTENT_CURRENT_PERSONAL = "currentpersonal";

    @InjectView(R.id.quickContact)
    private QuickContactView mQuickContact;

    @InjectView(R.id.personalHeader)
    private MainPageHeaderView mPersonalHeader;

    @InjectView(R.id.horizontalMenu)
    private HorizontalMenuView mHorizontalMenu;

    /**
     * Id of the viewed user, or 0 when the intent has no such extra; the tabs, the header click
     * and the quick-contact actions all share it.
     */
    private long userId;

    /**
     * Null when the lookup fails or finds no row; onViewCreated and refreshView then skip all of
     * their setup.
     */
    private User user;

    private PersonalPerformanceFragment performanceFragment;

    private SalesSaleTrendsFragment trendsFragment;

    private PersonalPublicityMaterialFragment publicityMaterialFragment;

    Fragment mFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_personal_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((FragmentContainerActivity) getActivity()).setProgress(new ProgressTitleUtil(mTitleBar));
        mProgress = ((FragmentContainerActivity) getActivity()).getProgress();

        mProgressSave = new ProgressDialogUtil(getActivity(), false);

        try {
            // getLongExtra falls back to 0 when the extra is missing; a SQLException is only
            // logged and leaves user null.
            userId = mActivity.getIntent().getLongExtra(INTENT_CURRENT_PERSONAL, 0);
            user = cacheDaoHelper.getUserAccountById(userId);
        } catch (SQLException e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        }

        // 标题栏初始化
        if (user != null) {
            setTitleBarTitles();
            setTitleBarLeftBtn();
            setTitleBarRightBtn();

            initMenuItems();
        }

    }

    private void initMenuItems() {
        // The child fragment manager nests the tab fragments inside this fragment, and each tab's
        // listener swaps its own fragment into personalMainContainer.
        FragmentManager fragmentManager = getChildFragmentManager();
        int fragmentContainer = R.id.personalMainContainer;
        List<HorizontalMenuItem> items = new ArrayList<HorizontalMenuItem>();
        // Each tab fragment is built once here with the user id; PersonalPerformanceFragment keeps
        // that id across recreation through its saved state.
        performanceFragment = new PersonalPerformanceFragment(userId);
        items.add(new HorizontalMenuItem("业绩", "", 0, mHorizontalMenu.new ItemOnClickListener(fragmentManager,
                performanceFragment, fragmentContainer)));
        // The trends tab takes the id as a String plus a true flag, unlike the other two tabs,
        // which take the long id.
        trendsFragment = new SalesSaleTrendsFragment(String.valueOf(userId), true);
        items.add(new HorizontalMenuItem("动态", "", 0, mHorizontalMenu.new ItemOnClickListener(fragmentManager,
                trendsFragment, fragmentContainer)));
        // 清理业务日志动态缓存
        CommonCache cache = new CommonCache();
        // Overwrites the common cache entry keyed salesLogSubList with an empty value every time
        // the tabs are built. A SQLException is printed, and the third tab is still added.
        cache.setKey("salesLogSubList");
        cache.setValue("");
        if (cache != null) {
            try {
                cacheDaoHelper.saveCommonCache(cache);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        publicityMaterialFragment = new PersonalPublicityMaterialFragment(userId);
        items.add(new HorizontalMenuItem("宣传资料", "", 0, mHorizontalMenu.new ItemOnClickListener(
                fragmentManager, publicityMaterialFragment, fragmentContainer)));

        // The list order sets the tab order: the performance, trends and publicity material
        // fragments, in that order.
        mHorizontalMenu.setItems(items);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void refreshView() {
        // Any exception while filling the header or quick contacts is printed, and whatever was
        // not yet set is left as it was.
        try {
            if (user != null) {
                // 快速联系
                initQuickContact();
                // The compressed photo URL is resolved through the activity and passed to the
                // header, with default_head_img set beforehand as its default image.
                String url = user.getPhotoCompressedSrc(mActivity);
                mPersonalHeader.setDefaultImageResId(R.drawable.default_head_img);
                mPersonalHeader.setHeaders(user.getUserName(), user.getJobTitle(), null, url,
                        new android.view.View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Map<String, Serializable> params = new HashMap<String, Serializable>();
                                // Opens the information page in a FragmentContainerActivity and
                                // passes userId under the same key this fragment reads from its
                                // own intent.
                                params.put(INTENT_CURRENT_PERSONAL, userId);
                                gotoFragmentInFragmentContainerActivity(PersonalInfomationFragemnt.class.getName(),
                                        params);
                            }
                        });
                mPersonalHeader.setImageVisiable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshData() {
    }

    @Override
    protected void setTitleBarTitles() {
        super.setOnlyOneTitle("个人主页");
    }

    @Override
    protected void setTitleBarLeftBtn() {
        super.setLeftBtnBack();
    }

    @Override
    protected void setTitleBarRightBtn() {
    }

    // 快速联系
    private void initQuickContact() {
        // The view is hidden first, so the early return below leaves it hidden; it is shown again
        // only after the menu is set.
        mQuickContact.setVisibility(View.GONE);

        // No contact actions are offered when no user id was passed or when userId matches
        // userAccount's id.
        if (userId == 0 || userId == userAccount.getId()) {
            return;
        }
        List<MenuItem> menus = new ArrayList<MenuItem>();
        menus.add(new MenuItem("打电话", R.drawable.view_quick_contact_phone, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The phone, SMS and email actions read their contact field from user at click
                // time, not when the menu is built.
                PhoneUtils.dialPhone(mActivity, user.getTelphone());
            }
        }));
        menus.add(new MenuItem("发任务", R.drawable.view_quick_contact_todo, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转到新增任务页面
                Map<String, Serializable> params = new HashMap<String, Serializable>();
                ArrayList<String> ids = new ArrayList<String>();
                ids.add(String.valueOf(userId));
                // The task form receives a single-element list holding this user's id as a String
                // under userIdList.
                params.put("userIdList", ids);
                gotoFragmentInFragmentContainerActivity(TodoAddFragment.class.getName(), params);
            }
        }));
        menus.add(new MenuItem("发短信", R.drawable.view_quick_contact_sms, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PhoneUtils.smsPhone(mActivity, user.getTelphone());
            }
        }));
        menus.add(new MenuItem("发邮件", R.drawable.view_quick_contact_email, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PhoneUtils.sendEmail(mActivity, user.getEmail());
            }
        }));
        mQuickContact.setMenuItems(menus);

        mQuickContact.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any RESULT_OK closes the hosting activity, whatever the request code.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().finish();
        }
    }

}
