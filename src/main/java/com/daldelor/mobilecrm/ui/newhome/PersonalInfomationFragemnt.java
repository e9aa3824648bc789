/*
 * Shows a read-only profile of one user: the user whose id came in the launching intent, or the
 * logged-in account when no id is given. initData resolves that id and loads the user from the
 * local cache database. refreshView then reads the loaded user and the resolved id to fill four
 * detail sections (head, basic, contacts, more) and to decide on the edit button and the
 * quick-contact bar, so initData has to run first. refreshData asks the server for the company's
 * user list, passing the largest cached user timestamp, and hands the reply to the base class's
 * refresh handlers.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.core.SystemStatus;
import com.daldelor.mobilecrm.model.user.Company;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.home.todo.TodoAddFragment;
import com.daldelor.mobilecrm.ui.view.QuickContactView;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.mobilecrm.util.showphoto.ShowPhotosPagerFragmentActivity;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.form.DetailItemImageView;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.PhoneUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 个人资料页面
 */

public class PersonalInfomationFragemnt extends CrmBaseTitleBarLoadDataFragment
{

    /** 具体数据的变量 */

    private User userAcc;

    /**
     * Intent extra key for the long id of the user to show; a missing extra reads as 0, which
     * means the logged-in user.
     */
    public static final String INTENT_CURRENT_PERSONAL = "currentpersonal";

    /**
     * After initData this holds the shown user's id, equal to the logged-in id when no extra was
     * passed.
     */
    private long userId;

    // 基本信息
    @InjectView(R.id.myInfoHeadDetailBase)
    private CrmDetailView mMyInfoHeadDetailBase;

    /**
     * Section with company, department and job title.
     */
    @InjectView(R.id.myInfoDetailBase)
    private CrmDetailView mMyInfoDetailBase;

    /**
     * Section with phone, landline, QQ, WeChat and email rows, most of which act when tapped.
     */
    @InjectView(R.id.myInfoContactsDetailBase)
    private CrmDetailView mMyInfoContactsDetailBase;

    /**
     * Section with gender and birthday.
     */
    @InjectView(R.id.myInfoDetailMore)
    private CrmDetailView mMyInfoDetailMore;

    @InjectView(R.id.myInfoEditLayout)
    private LinearLayout mMyInfoEditLayout;

    /**
     * Bar of phone, task, SMS and email shortcuts, visible only when viewing someone else.
     */
    @InjectView(R.id.quickContact)
    private QuickContactView mQuickContact;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Not attached to the container here; the fragment machinery attaches the returned view.
        return inflater.inflate(R.layout.fragment_home_personalinfo_detail,
                container, false);
    }

    @Override
    protected void initData()
    {
        try
        {
            // getLongExtra yields the default 0 when the extra is absent.
            userId = this.mActivity.getIntent().getLongExtra(INTENT_CURRENT_PERSONAL, 0);

            // With no id, the logged-in account is shown, so userId then equals its id and the
            // own-profile checks below pass.
            if( userId == 0){
                userId = this.userAccount.getId();
            }
            // 从本地数据库读取用户信息
            userAcc = this.cacheDaoHelper.getUserAccountById(userId);
        }
        catch (SQLException e)
        {
            // On a database error userAcc is not loaded, and refreshView then leaves every section
            // empty.
            LogUtil.e("DATABASE", "数据库错误", e);
        }
    }

    @Override
    protected void refreshView()
    {

        // Built here rather than in setTitleBarRightBtn because it needs userId from initData.
        initTitleBarRightBtn();
        
        initQuickContact();
        
        // One list per detail section, each handed to its view once filled.
        List<DetailItem> itemsHead = new ArrayList<DetailItem>();// 头像
        List<DetailItem> items = new ArrayList<DetailItem>();// 基本信息
        List<DetailItem> itemsContacts = new ArrayList<DetailItem>();// 联系信息
        List<DetailItem> itemsMore = new ArrayList<DetailItem>();// 其它信息

        // A user missing from the cache leaves all four sections without items.
        if (userAcc != null)
        {
            // 头像
            itemsHead.add(new DetailItem(1, "name", "content", "姓名", userAcc
                    .getUserName()));
            // Row shows the compressed photo; tapping it opens the photo viewer with the full-size
            // source instead.
            itemsHead.add(new DetailItem(1, "head", "image",
                    "DetailItemCircleImageView", "", userAcc.getPhotoCompressedSrc(mActivity) , new DetailItem.CallbackListener()
                    {

                        @Override
                        public void callback(Object obj)
                        {
                            ArrayList<String> imageUrls = new ArrayList<String>();
                            // A one-element list, since the viewer takes a list of URLs under
                            // "imageUrls".
                            imageUrls.add(0, userAcc.getPhotoSrc(mActivity));//加载高清图
                            Intent i = new Intent();
                            i.putStringArrayListExtra("imageUrls", imageUrls);
                            i.setClass(getActivity(), ShowPhotosPagerFragmentActivity.class);
                            startActivity(i);
                        }
            }));

            // Items must be set before getItem("head") below, as the row views are made from them.
            mMyInfoHeadDetailBase.setItems(itemsHead);
            
            // Puts a placeholder avatar on the image row for when the user has no photo.
            View headView = mMyInfoHeadDetailBase.getItem("head").getView();
            if(headView != null){
                headView = (DetailItemImageView) headView;
                ((DetailItemImageView)headView).setDefaultImageResId(R.drawable.default_head_img);
            }

            // 基本信息
            try
            {
                // A user whose company is not cached still gets a company row, with an empty name.
                Company company = this.cacheDaoHelper.getCompanyById(userAcc
                        .getCompanyId());
                String companyName = "";
                if (company != null)
                {
                    companyName = company.getCompanyName();
                }
                // Company and department rows sit inside the try, so a database error drops both
                // while the job row after the catch is still added.
                items.add(new DetailItem(1, "company", "content", "企业名称",
                        companyName));
                items.add(new DetailItem(2, "dept", "content", "部门", userAcc
                        .getDepartment()));
            }
            catch (SQLException e)
            {
                // Logged only; the section is still set with whatever rows were added.
                LogUtil.e("DATABASE", "数据库错误", e);
            }
            items.add(new DetailItem(2, "job", "content", "职务",
                    userAcc.getJobTitle()));

            mMyInfoDetailBase.setItems(items);

            // Each call-type row reads the value from userAcc at tap time and hands it to
            // PhoneUtils to dial or to open the chat app.
            itemsContacts.add(new DetailItem(1, "telephone", "call",
                    "DetailItemFloatLabelView", "手机", userAcc.getTelphone(),
                    new DetailItem.CallbackListener()
                    {
                        @Override
                        public void callback(Object obj)
                        {
                            PhoneUtils.dialPhone(mActivity, userAcc.getTelphone());
                        }
                    }));
            itemsContacts.add(new DetailItem(1, "telephone", "call",
                    "DetailItemFloatLabelView", "座机", userAcc.getZuoji(),
                    new DetailItem.CallbackListener()
                    {
                        @Override
                        public void callback(Object obj)
                        {
                            PhoneUtils.dialPhone(mActivity, userAcc.getZuoji());
                        }
                    }));
            // Tapping opens a QQ contact for the stored QQ number.
            itemsContacts.add(new DetailItem(2, "qq", "call",
                    "DetailItemFloatLabelView", "QQ", userAcc.getQq(),
                    new DetailItem.CallbackListener()
                    {
                        @Override
                        public void callback(Object obj)
                        {
                            PhoneUtils.gotoQQContact(mActivity, userAcc.getQq());
                        }
                    }));
            // Tapping opens a WeChat contact for the stored WeChat id.
            itemsContacts.add(new DetailItem(2, "wx", "call",
                    "DetailItemFloatLabelView", "微信", userAcc.getWeixin(),
                    new DetailItem.CallbackListener()
                    {
                        @Override
                        public void callback(Object obj)
                        {
                            PhoneUtils.gotoWeixinContact(mActivity, userAcc.getWeixin());
                        }
                    }));
            // Plain content row with no tap action.
            itemsContacts.add(new DetailItem(3, "email", "content", "邮箱",
                    userAcc.getEmail()));
            mMyInfoContactsDetailBase.setItems(itemsContacts);

            // 其它信息
            itemsMore.add(new DetailItem(1, "gender", "content", "性别",
                    userAcc.getSex() == 0 ? "女" : "男"));
            // Formats the birthday as yyyy-MM-dd, passing a placeholder text as the third
            // argument; gender above shows 女 for sex 0 and 男 for any other value.
            itemsMore
                    .add(new DetailItem(1, "birthday", "content", "出生日期", DateUtil
                            .dateToString(userAcc.getBirthday(), "yyyy-MM-dd", "暂无内容")));
            mMyInfoDetailMore.setItems(itemsMore);

        }

    }

    @Override
    public void refreshData()
    {
        try
        {
            // Read before the request so the server call can carry the newest cached timestamp.
            long userAccountTimestamp = this.cacheDaoHelper
                    .getMaxTimestampFromUserAccount();
            // Progress is shown before the request starts; the response handlers come from the
            // base class.
            this.addProgress();
            // Fetches users of the logged-in account's company, not just the shown user.
            InterfaceManagerBase.getUserListByCompanyId(getActivity(),
                    this.userAccount.getCompanyId(), userAccountTimestamp,
                    new RefreshSuccessResponseHandler(),
                    new RefreshErrorResponseHandler());
        }
        catch (Exception e)
        {
            // Catches failures of both the timestamp read and the request setup.
            LogUtil.e("DATABASE", "数据库错误", e);
        }
    }

    @Override
    protected void setTitleBarTitles()
    {
        super.setOnlyOneTitle("个人资料");
    }

    @Override
    protected void setTitleBarLeftBtn()
    {
        super.setLeftBtnBack();
    }

    /**
     * Left empty; the edit button is added later by initTitleBarRightBtn once userId is known.
     */
    @Override
    protected void setTitleBarRightBtn()
    {

    }
    
    /**
     * Editing is offered only outside experience accounts and only for one's own profile; e.g.
     * viewing user 42 while logged in as 7 gives no edit button.
     */
    private void initTitleBarRightBtn()
    {
        // 体验版禁止编辑，只能编辑自己的资料
        if(!SystemStatus.isExperienceAccount(mActivity) && (userId == 0 || userId == userAccount.getId()))
            setRightBtnEdit(new View.OnClickListener() {

                @Override
                public void onClick(View arg0)
                {
                    // Opens the edit page in a container activity.
                    gotoFragmentInFragmentContainerActivity(PersonalInformationEditFragment.class.getName());
                }
            });
    }
    
    private void initQuickContact()
    {
        // Hidden first so the bar stays gone whenever the profile is the user's own.
        mQuickContact.setVisibility(View.GONE);
        if (userId != 0 && userId != userAccount.getId())
        {
            // Shortcuts for phone, task, SMS and email, in that order.
            List<MenuItem> menus = new ArrayList<MenuItem>();
            menus.add(new MenuItem("打电话", R.drawable.view_quick_contact_phone, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // userAcc can be null after a failed database read, so the tap then does
                    // nothing.
                    if (userAcc != null)
                        PhoneUtils.dialPhone(mActivity, userAcc.getTelphone());
                }
            }));
            menus.add(new MenuItem("发任务", R.drawable.view_quick_contact_todo, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The task page gets this user preselected as a one-element list of string ids
                    // under "userIdList".
                    Map<String, Serializable> params = new HashMap<String, Serializable>();
                    ArrayList<String> ids = new ArrayList<String>();
                    ids.add(String.valueOf(userId));
                    params.put("userIdList", ids);
                    
                    gotoFragmentInFragmentContainerActivity(TodoAddFragment.class.getName(), params);
                }
            }));

            menus.add(new MenuItem("发短信", R.drawable.view_quick_contact_sms, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (userAcc != null)
                        PhoneUtils.smsPhone(mActivity, userAcc.getTelphone());
                }
            }));
            
            menus.add(new MenuItem("发邮件", R.drawable.view_quick_contact_email, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (userAcc != null)
                        PhoneUtils.sendEmail(mActivity, userAcc.getEmail());
                }
            }));
            // Menus are set before the bar is made visible.
            mQuickContact.setMenuItems(menus);
            mQuickContact.setVisibility(View.VISIBLE);
        }
    }
}
