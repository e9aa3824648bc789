/*
 * Builds the personal-center screen: a header with the signed-in user's photo, name and phone,
 * three menu sections, a contact view and a logout button. initData reads the user's record from
 * the local cache into userAcc, and refreshView then builds the menus and the header from it.
 * refreshData asks the server for the company's users newer than the latest cached timestamp and
 * passes the reply to the base class's refresh handlers. Which menu entries appear depends on the
 * admin flag and on whether this is an experience account. Logout tears down push, pending
 * requests and DAO helpers before restarting the app at the splash screen.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.IntentCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.core.SystemStatus;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.admin.AdminHomeFragment;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.newmain.SplashScreenFragmentContainerActivity;
import com.daldelor.mobilecrm.ui.push.PushUtil;
import com.daldelor.mobilecrm.ui.view.ContactUsView;
import com.daldelor.mobilecrm.ui.view.form.DetailFunctionNavigationView;
import com.daldelor.raf.dao.DaoHelperManager;
import com.daldelor.raf.net.http.BaseHttpManager;
import com.daldelor.raf.net.http.BaseRafHttpManager;
import com.daldelor.raf.ui.view.button.ColorBlockButton;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.NetworkImageViewUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * @ClassName: PersonalCenterFragment
 * @Description: 个人中心fragment
 * 
 */
public class PersonalCenterFragment extends CrmBaseTitleBarLoadDataFragment {

    /**
     * These views are filled in by RoboGuice from the layout ids, and they are first used in
     * onViewCreated after the super call.
     */
    @InjectView(R.id.headLayout)
    private LinearLayout                  mHeadLayout;

    @InjectView(R.id.headerPhoto)
    private FramedNetworkImageView        mHeaderPhoto;

    @InjectView(R.id.titleTextView)
    private TextView                      mTitleTextView;

    @InjectView(R.id.subTitleTextView)
    private TextView                      mSubTitleTextView;

    @InjectView(R.id.personalCenterFunctionNavigationDetailBaseOne)
    private DetailFunctionNavigationView  mPersonalCenterDetailBaseOne;

    @InjectView(R.id.personalCenterFunctionNavigationDetailBaseTwo)
    private DetailFunctionNavigationView  mPersonalCenterDetailBaseTwo;

    @InjectView(R.id.personalCenterFunctionNavigationDetailBaseThree)
    private DetailFunctionNavigationView  mPersonalCenterDetailBaseThree;

    @InjectView(R.id.contactUs)
    private ContactUsView                 mContactUsView;

    @InjectView(R.id.logout)
    private ColorBlockButton              logout;

    /**
     * Full cached record of the signed-in user, loaded by initData; if the lookup fails it stays
     * null and initHead shows blank text.
     */
    private User userAcc;

    @Override
    protected void setTitleBarTitles() {
        super.setOnlyOneTitle("个人中心");
    }

    @Override
    protected void setTitleBarLeftBtn() {
        super.setLeftBtnBack();
    }

    @Override
    protected void setTitleBarRightBtn() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_home_personalcenter, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContactUsView.setTitle("使用中如有疑问请与我们联系");
    }

    @Override
    protected void initData() {
        try {
            // Looks up the full record for the session's userAccount id; an SQL error is only
            // logged and userAcc keeps its previous value.
            userAcc = cacheDaoHelper.getUserAccountById(userAccount.getId());
        } catch (SQLException e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        }
    }

    @Override
    protected void refreshView() {
        // Both parts are rebuilt on every refresh, and initAll creates fresh item lists each time
        // so entries do not pile up in them.
        initAll();
        initHead();
    }

    @Override
    public void refreshData() {
        try {
            // Passes the newest timestamp among cached users along with the request; if this cache
            // read throws, the request and addProgress are both skipped and the error is only
            // logged.
            long userAccountTimestamp = cacheDaoHelper.getMaxTimestampFromUserAccount();
            addProgress();
            InterfaceManagerBase.getUserListByCompanyId(getActivity(), userAccount.getCompanyId(), userAccountTimestamp, new CrmBaseTitleBarLoadDataFragment.RefreshSuccessResponseHandler(),
                    new CrmBaseTitleBarLoadDataFragment.RefreshErrorResponseHandler());
        } catch (Exception e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        }
    }

    private void initAll() {
        List<DetailItem> itemsOne = new ArrayList<DetailItem>();
        List<DetailItem> itemsTwo = new ArrayList<DetailItem>();
        List<DetailItem> itemsThree = new ArrayList<DetailItem>();

        // Item ids count within their own section, so each section's list starts at 1.
        itemsOne.add(new DetailItem(1, "click", R.drawable.home_personalcenter_electroniccard, "电子名片", true,
                new DetailItem.CallbackListener() {

                    @Override
                    public void callback(Object obj) {
                        gotoFragmentInActivity(FragmentContainerActivity.class, PersonalEcardFragment.class.getName());
                    }
                }));
        // Experience accounts get no change-password entry, so section one holds one item for them
        // and two for other accounts.
        if (!SystemStatus.isExperienceAccount(mActivity)) {
            itemsOne.add(new DetailItem(2, "click", R.drawable.home_personalcenter_changepassword, "修改密码", true,
                    new DetailItem.CallbackListener() {

                        @Override
                        public void callback(Object obj) {
                            PersonalCenterFragment.super.gotoFragmentInActivity(FragmentContainerActivity.class, PersonalChangePasswordFragment.class
                                    .getName());
                        }
                    }));
        }

        mPersonalCenterDetailBaseOne.setItems(itemsOne);

        itemsTwo.add(new DetailItem(1, "click", R.drawable.home_personalcenter_setting, "设置", true,
                new DetailItem.CallbackListener() {

                    @Override
                    public void callback(Object obj) {
                        PersonalCenterFragment.super.gotoFragmentInActivity(FragmentContainerActivity.class, SettingFragment.class.getName());
                    }
                }));

        mPersonalCenterDetailBaseTwo.setItems(itemsTwo);

        // Section three is shown only when the admin flag is exactly 1 and the account is not an
        // experience account; otherwise GONE hides it so it takes no space.
        if (userAccount.getIsAdmin() == 1 && !SystemStatus.isExperienceAccount(mActivity)) {
            mPersonalCenterDetailBaseThree.setVisibility(View.VISIBLE);

            itemsThree.add(new DetailItem(1, "click", R.drawable.home_personalcenter_administrator, "系统管理员", true,
                    new DetailItem.CallbackListener() {

                        @Override
                        public void callback(Object obj) {
                            gotoFragmentInFragmentContainerActivity(AdminHomeFragment.class.getName());
                        }
                    }));

            mPersonalCenterDetailBaseThree.setItems(itemsThree);
        } else {
            mPersonalCenterDetailBaseThree.setVisibility(View.GONE);
        }

        // Logout runs in a fixed order: unregister push, cancel every pending request on the
        // shared HTTP manager and destroy all DAO helpers, then clear the login state.
        logout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PushUtil.unregisterPush(mActivity);
                BaseHttpManager.getInstance(BaseRafHttpManager.class).cancelAll();
                DaoHelperManager.destoryDaoHelperAll();
                SystemStatus.setLogined(mActivity, false);

                Intent intent = new Intent(getActivity().getApplicationContext(), SplashScreenFragmentContainerActivity.class);
                ComponentName cn = intent.getComponent();
                // makeRestartActivityTask builds an intent that clears the current task and starts
                // the splash activity as its new root, so Back cannot return to the logged-in
                // screens.
                Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
                // Before the restart, the isLogined flag in app_config is stored as false and the
                // cached SMS code content in app_cache is blanked.
                SharedPreferencesUtil.putSharePre(mActivity, "app_config", "isLogined", false);
                SharedPreferencesUtil.putSharePre(mActivity, "app_cache", "currentSmsCodeContent", "");
                startActivity(mainIntent);
                getActivity().finish();
            }
        });
    }

    private void initHead() {
        // Empty defaults are used when userAcc is null, leaving the name and phone blank and
        // passing an empty image URL.
        String titleString = "";
        String imgSrc = "";
        String mainPhone = "";

        if (userAcc != null) {
            titleString = userAcc.getUserName();
            imgSrc = userAcc.getPhotoCompressedSrc(mActivity);
            mainPhone = userAcc.getTelphone();
        }

        // The default head image is set before the URL is assigned, so the view has a placeholder
        // image to fall back on.
        mHeaderPhoto.setDefaultImageResId(R.drawable.default_head_img);
        mHeaderPhoto.setImageUrl(imgSrc, NetworkImageViewUtil.getImageLoader(mActivity));
        mTitleTextView.setText(titleString);
        mSubTitleTextView.setText(mainPhone);

        // Tapping anywhere on the header opens the personal information screen in a
        // FragmentContainerActivity.
        mHeadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoFragmentInActivity(FragmentContainerActivity.class, PersonalInfomationFragemnt.class.getName());
            }
        });
    }
}
