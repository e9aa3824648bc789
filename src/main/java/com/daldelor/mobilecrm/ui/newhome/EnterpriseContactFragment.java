/*
 * Shows the company contact list from the local user cache and lets pull-to-refresh ask the server
 * for the company's users. initData reads cached users, fills in any missing pinyin, and copies
 * them into lstContacts. refreshView then binds that list, the item-click, refresh and drag
 * callbacks to the ContactsView. refreshData sends a request keyed on the newest cached timestamp
 * to InterfaceManagerBase and hands the outcome to the refresh response handlers. onViewCreated
 * must create lstContacts before initData, which clears it.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.raf.ui.view.contactsview.Contacts;
import com.daldelor.raf.ui.view.contactsview.ContactsView;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.PinyinUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

public class EnterpriseContactFragment extends CrmBaseTitleBarLoadDataFragment {
    /**
     * Injected by RoboGuice from the inflated layout, so it is usable only after the view has been
     * created.
     */
    @InjectView(R.id.enterpriseContactsView)
    private ContactsView mContactInfoView;

    private View mRootView;
    /**
     * Holds what the view displays; User objects are added to it directly, so User is a Contacts
     * subtype.
     */
    private List<Contacts> lstContacts;
    private List<User> lstEnterPriseContactsInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_home_enterprise_contact_list, container, false);
        // Pans the window for the keyboard instead of resizing it, and keeps the keyboard hidden
        // when the screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Created here so that initData can call clear on it without a null check.
        lstContacts = new ArrayList<Contacts>();
        // Hands the contacts view to the inherited mProgress field, making it the view used for
        // progress display.
        mProgress = mContactInfoView;
    }

    @Override
    protected void initData() {
        lstEnterPriseContactsInfo = new ArrayList<User>();
        // Clearing first keeps a repeated load from duplicating contacts.
        lstContacts.clear();
        try {
            // If the DAO throws, the error is only logged, and lstContacts keeps whatever users
            // were added before the failure, possibly none.
            lstEnterPriseContactsInfo = cacheDaoHelper.getUserAccountList();
            for (User userAc: lstEnterPriseContactsInfo) {
                // Pinyin is computed from the user name only when it is missing, so every contact
                // handed to the view has a pinyin value; a user with an empty pinyin gets
                // PinyinUtils.getPingYin(userName).
                if(TextUtils.isEmpty(userAc.getPinyin())){
                    userAc.setPinyin(PinyinUtils.getPingYin(userAc.getUserName()));
                }
                lstContacts.add(userAc);
            }
        } catch (Exception e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        }
    }

    @Override
    protected void refreshView() {
        mContactInfoView.setContacts(lstContacts);
        mContactInfoView.setOnClickListener(new ContactsView.CallBackInterface() {

            @Override
            public void todo(View view, Contacts contacts) {
                // 传值跳转
                Map<String, Serializable> params = new HashMap<String, Serializable>();
                // The tapped contact's id travels under the key "currentpersonal" to the personal
                // information screen.
                params.put("currentpersonal", contacts.getId());
                gotoFragmentInFragmentContainerActivity(PersonalInfomationFragemnt.class.getName(), params);

            }
        });
        mContactInfoView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }
        });
        // Dragging a row right or left triggers the view's own dial or SMS callback, created as
        // inner-class instances bound to this view.
        mContactInfoView.setOnDragToRightListener(mContactInfoView.new DialCallBack());
        mContactInfoView.setOnDragToLeftListener(mContactInfoView.new SmsCallBack());
    }

    @Override
    public void refreshData() {
        try {
            addProgress();
            // The largest timestamp stored in the cached user table is sent with the company id,
            // so the request is keyed to what the cache already holds.
            long timeStamp = cacheDaoHelper.getMaxTimestampFromUserAccount();
            InterfaceManagerBase.getUserListByCompanyId(getActivity(),
                    userAccount.getCompanyId(),
                    timeStamp, new RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
        } catch (SQLException e) {
            // If reading the timestamp throws, no request is sent and the error is only logged.
            LogUtil.e("DATABASE", "数据库错误", e);
        }
    }

    @Override
    protected void setTitleBarTitles() {
        setOnlyOneTitle("公司通讯录");
    }

    @Override
    protected void setTitleBarLeftBtn() {
        setLeftBtnBack();
    }

    @Override
    protected void setTitleBarRightBtn() {

    }
}
