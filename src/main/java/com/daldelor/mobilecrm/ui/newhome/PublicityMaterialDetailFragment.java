/*
 * Shows one publicity leaflet passed in through the host activity's intent and offers actions on
 * it from the title-bar menu. onAttach reads the leaflet and its list position, and refreshData
 * fetches fresh fields into that same object. refreshView then fills the counters, image and name,
 * embeds a detail child fragment and rebuilds the menu for the leaflet's status, the user's role
 * and whether the user created it. Menu actions either open other screens or call the server.
 * After a successful status change, delete or review submission, a Handler message sets an OK
 * result carrying needRefresh and pos, then finishes the activity.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.leaflet.Leaflet;
import com.daldelor.mobilecrm.net.InterfaceManagerLeaflet;
import com.daldelor.mobilecrm.net.InterfaceManagerURL;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.common.SelectUserActivity;
import com.daldelor.mobilecrm.ui.view.webview.WebViewFragment;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.base.ICallbackListener;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.ui.view.share.ShareByUmeng;
import com.daldelor.raf.ui.view.share.ShareItem;
import com.daldelor.raf.util.NetworkImageViewUtil;
import com.daldelor.raf.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 宣传资料 详细信息
 * */
public class PublicityMaterialDetailFragment extends CrmBaseTitleBarLoadDataFragment {

    /**
     * Context of the inflated view, captured in onViewCreated and used for the leaflet fetch in
     * refreshData.
     */
    private Context mContext;
    /**
     * The one leaflet object every method reads. It comes from the intent, is updated in place by
     * refreshData, and its status is changed locally after successful actions. Most methods
     * dereference it without a null check.
     */
    private Leaflet leaflet;
    private long leafletId;
    /**
     * Copied from userAccount in onViewCreated. refreshData uses both for the fetch, and userId is
     * also sent to the user selector for review submission.
     */
    private long userId, companyId;
    /**
     * Ids returned by the user selector, kept from the last successful selection.
     */
    private ArrayList<String> selectUserIds;
    /**
     * Created lazily by createDialog, so it stays null until the first server action and is reused
     * after that.
     */
    private ProgressDialogUtil mProgressDialog;

    @InjectView(R.id.img)
    private RafNetworkImageView mLeafletImag;
    @InjectView(R.id.name)
    private TextView nNameTxt;
    @InjectView(R.id.tv_viewCount)
    private TextView tv_viewCount;
    @InjectView(R.id.tv_shareCount)
    private TextView tv_shareCount;
    @InjectView(R.id.tv_praiseCount)
    private TextView tv_praiseCount;
    @InjectView(R.id.view_layout)
    private LinearLayout mViewLayout;
    @InjectView(R.id.linearLayout_countinfo)
    private LinearLayout linearLayout_countinfo;

    /**
     * Message codes for mOptHandler. Both codes run the same set-result-and-finish steps.
     */
    private static final int REFRESH_LEAFLET_STATE = 1;
    private static final int SET_INTENT_RESULT = 2;

    /**
     * List position from the intent, echoed back in the result intent. It is null when the intent
     * has no "pos" extra.
     */
    private Integer pos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_publicity_material_detail, container, false);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both extras are read during attach, so leaflet is set before onViewCreated and
        // refreshData use it.
        if (getActivity().getIntent() != null) {
            leaflet = (Leaflet) getActivity().getIntent().getSerializableExtra("leaflet");
            pos = (Integer) getActivity().getIntent().getSerializableExtra("pos");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = view.getContext();
        // The account ids are read here rather than at attach time, so refreshData relies on
        // onViewCreated having run first.
        userId = userAccount.getId();
        companyId = userAccount.getCompanyId();
        // Tapping the image area opens the same web preview as menu type 0.
        mViewLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 预览
                Map<String, Serializable> params = new HashMap<String, Serializable>();
                params.put("tag", "宣传资料预览");
                params.put("url", InterfaceManagerURL.getPublicityMateriaPreviewUrl(userAccount, leaflet.getViewUrl()));
                params.put("title", leaflet.getLeafletName());
                gotoFragmentInActivity(FragmentContainerActivity.class, WebViewFragment.class.getName(), params);
            }
        });

    }

    /** 添加相应的Fragment */
    private void showFragment() {
        // Always embeds the commented detail variant. setDefault is not called here.
        setCase5();
    }

    /**
     * 显示资料详情内容的fragment
     */
    private void setCase5() {
        // The leaflet is passed as arguments only when it is non-null. Otherwise the child gets no
        // arguments at all.
        PublicityMateriaNormalDeatailContentTwo fg = new PublicityMateriaNormalDeatailContentTwo();
        if (leaflet != null) {
            Bundle b = new Bundle();
            b.putSerializable("leaflet", leaflet);
            fg.setArguments(b);
        }
        // Uses replace into R.id.tabcontent, so each refreshView swaps the child instead of
        // stacking another one.
        getChildFragmentManager().beginTransaction().replace(R.id.tabcontent, fg).commit();
    }

    /**
     * 显示不含评论的资料详情内容
     */
    private void setDefault() {
        // Same as setCase5, but it also passes isShowComment=false to a different content
        // fragment.
        PublicityMateriaBosssDeatailContentTwo fg = new PublicityMateriaBosssDeatailContentTwo();
        if (leaflet != null) {
            Bundle b = new Bundle();
            b.putSerializable("leaflet", leaflet);
            b.putBoolean("isShowComment", false);
            fg.setArguments(b);
        }
        getChildFragmentManager().beginTransaction().replace(R.id.tabcontent, fg).commit();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void refreshView() {

        // Appending "" turns the numeric counts into strings, so setText does not treat them as
        // resource ids.
        tv_viewCount.setText(leaflet.getViewCount() + "");
        tv_shareCount.setText(leaflet.getShareCount() + "");
        tv_praiseCount.setText(leaflet.getPariseCount() + "");

        // isEmpty is true for both null and "", and either case shows the bundled default image
        // instead of loading a URL.
        if (TextUtils.isEmpty(leaflet.getImageUrl())) {
            mLeafletImag.setDefaultImageResId(R.drawable.view_logo_default_center);
        } else {
            mLeafletImag.setImageUrl(leaflet.getImageUrl(), NetworkImageViewUtil.getImageLoader(getActivity()));
        }

        nNameTxt.setText(leaflet.getLeafletName());

        // The child fragment and the menu are rebuilt on every refreshView, so they always reflect
        // the leaflet's current fields and status.
        showFragment();

        setMenus();
    }

    @Override
    public void refreshData() {
        // With no leaflet from the intent, nothing is fetched and the view is never filled from
        // here.
        if (leaflet != null) {
            // 宣传资料id
            leafletId = leaflet.getTid();
            InterfaceManagerLeaflet.getLeafletById(mContext, userId, companyId, leafletId, new ISuccessResponseHandler<Object>() {
                @Override
                public void success(Object retObj) throws Exception {
                    if (retObj != null && retObj instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) retObj;
                        // Copies the server JSON into the existing object, so the child fragment
                        // arguments and menu listeners built afterwards see the new values. A
                        // non-JSONObject reply is ignored.
                        leaflet.fromJsonObject(jsonObject);
                        refreshView();
                        // This sets the right button and calls setMenus again, after refreshView
                        // has already set the menu. Each call replaces the whole item list.
                        setTitleBarRightBtn();
                    }
                }
            }, null);
        }
    }

    @Override
    protected void setTitleBarTitles() {
        setOnlyOneTitle("资料详情");
    }

    @Override
    protected void setTitleBarLeftBtn() {
        // Back always returns RESULT_OK with needRefresh=true but no pos, so the caller reloads
        // even if nothing changed.
        setLeftBtnBack(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("needRefresh", true);
                mActivity.setResult(Activity.RESULT_OK, data);
                mActivity.finish();
            }
        });
    }

    @Override
    protected void setTitleBarRightBtn() {
        // The menu icon is given a null click listener. The actions come from the menu items set
        // by setMenus.
        mTitleBar.setRightButton(R.drawable.customer_manager_right, null);
        setMenus();
    }

    /**
     * Runs one leaflet action chosen by type: 0 preview, 1 share, 2 and 3 change the status to 5
     * and 6, 4 delete, 5 edit, 6 pick reviewers. setMenus decides which types are offered.
     */
    class OnTitleClickListener implements View.OnClickListener {

        private int type;

        public OnTitleClickListener(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // Only types 0 and 5 fill this map, and each of them clears it first.
            Map<String, Serializable> params = new HashMap<String, Serializable>();
            switch (type) {
            case 0:
                // 预览
                params.clear();
                params.put("tag", "宣传资料预览");
                params.put("url", InterfaceManagerURL.getPublicityMateriaPreviewUrl(userAccount, leaflet.getViewUrl()));
                params.put("title", leaflet.getLeafletName());
                gotoFragmentInActivity(FragmentContainerActivity.class, WebViewFragment.class.getName(), params);
                break;
            case 1:
                // 分享
                ShareItem item = new ShareItem(leaflet.getLeafletName(), leaflet.getRemark(), leaflet.getImageUrl(), InterfaceManagerURL.getPublicityMateriaShareUrl(userAccount, leaflet.getViewUrl()));
                ShareByUmeng share = new ShareByUmeng(getActivity(), item, null, new ICallbackListener() {
                    @Override
                    public void callback(Object obj) {
                        if (obj instanceof Map) {
                            Map<String, Object> resultMap = (Map<String, Object>) obj;
                            // The share is reported to the server only when the callback passes a
                            // Map whose stCode is "200". The platform key names the channel that
                            // was used.
                            if ("200".equals(resultMap.get("stCode").toString())) {
                                List<Leaflet> leafletList = new ArrayList<Leaflet>();
                                leafletList.add(leaflet);
                                InterfaceManagerLeaflet.shareLeaflet(mActivity, userAccount.getId(), leafletList, resultMap.get("platform").toString(), new ISuccessResponseHandler<Object>() {
                                    @Override
                                    public void success(Object retObj) throws Exception {
                                        ToastUtil.msgShow(getActivity(), "分享成功", Toast.LENGTH_SHORT);
                                    }
                                }, new IErrorResponseHandler<String>() {
                                    @Override
                                    public void error(String retObj) throws Exception {
                                        ToastUtil.msgShow(getActivity(), "分享失败", Toast.LENGTH_SHORT);
                                    }
                                });
                            }
                        }
                    }
                });
                share.share();
                break;
            case 2:
                // 上架
                createDialog();
                mProgressDialog.showProcessDialog("", "正在操作");
                addProgress();
                // Asks the server to set status 5. On success the local status is updated before
                // the handler message closes the screen.
                InterfaceManagerLeaflet.upDownLeaflet(getActivity(), userAccount.getCompanyId(), leaflet.getTid(), 5, new ISuccessResponseHandler<Object>() {
                    @Override
                    public void success(Object retObj) throws Exception {
                        removeProgress();
                        leaflet.setStatus(5);
                        mOptHandler.sendEmptyMessage(REFRESH_LEAFLET_STATE);
                        mProgressDialog.dismissProcessDialog();
                    }
                }, new IErrorResponseHandler<String>() {
                    @Override
                    public void error(String retObj) throws Exception {
                        removeProgress();
                        mProgressDialog.dismissProcessDialog();
                    }
                });
                break;
            case 3:
                // 下架
                createDialog();
                mProgressDialog.showProcessDialog("", "正在操作");
                addProgress();
                // Same flow as case 2, with status 6.
                InterfaceManagerLeaflet.upDownLeaflet(getActivity(), userAccount.getCompanyId(), leaflet.getTid(), 6, new ISuccessResponseHandler<Object>() {
                    @Override
                    public void success(Object retObj) throws Exception {
                        removeProgress();
                        leaflet.setStatus(6);
                        mOptHandler.sendEmptyMessage(REFRESH_LEAFLET_STATE);
                        mProgressDialog.dismissProcessDialog();
                    }
                }, new IErrorResponseHandler<String>() {
                    @Override
                    public void error(String retObj) throws Exception {
                        removeProgress();
                        mProgressDialog.dismissProcessDialog();
                    }
                });
                break;
            case 4:
                // 删除
                createDialog();
                mProgressDialog.showProcessDialog("", "正在操作");
                addProgress();
                // On success this only posts SET_INTENT_RESULT and shows a toast. The error path
                // removes the progress and dismisses the dialog.
                InterfaceManagerLeaflet.deleteLeaflet(getActivity(), leaflet.getTid(), new ISuccessResponseHandler<Object>() {
                    @Override
                    public void success(Object retObj) throws Exception {
                        mOptHandler.sendEmptyMessage(SET_INTENT_RESULT);
                        ToastUtil.msgShow(getActivity(), "删除成功", Toast.LENGTH_SHORT);
                    }
                }, new IErrorResponseHandler<String>() {
                    @Override
                    public void error(String retObj) throws Exception {
                        removeProgress();
                        mProgressDialog.dismissProcessDialog();
                        ToastUtil.msgShow(getActivity(), "删除失败", Toast.LENGTH_SHORT);
                    }
                });
                break;
            case 5:
                // 编辑
                if (leaflet != null) {
                    // 模版资料
                    if ("useTemplate".equals(leaflet.getLeafletType())) {
                        // 模版制作
                        params.clear();
                        params.put("tag", "宣传资料制作");
                        params.put("url", InterfaceManagerURL.getPublicityMateriaEditUrl(userAccount, String.valueOf(leaflet.getTid())));
                        params.put("menu_default", "refresh,close");
                        gotoFragmentInFragmentContainerActivity(WebViewFragment.class.getName(), params);
                    } else if ("usePicture".equals(leaflet.getLeafletType())) {
                        // 图片资料
                        // 图片制作
                        params.clear();
                        params.put("material", leaflet);
                        // Request code 100 is not handled in onActivityResult, so that result goes
                        // straight to super.
                        gotoFragmentInActivityForResult(FragmentContainerActivity.class, PublicityMaterialEditFragment.class.getName(), 100, params);
                    }
                    // Marks the result as needing a refresh now, so the caller reloads even if
                    // this screen is later closed with the system back key.
                    setNeedRefresh(new Intent());
                }
                break;
            case 6:
                // 提交审核
                Intent intent = new Intent(getActivity(), SelectUserActivity.class);
                intent.putExtra("isMulSelect", true);
                intent.putExtra("approveUserList", true);
                intent.putExtra("userId", userId);
                startActivityForResult(intent, 1);
                break;
            }

        }

    }

    /**
     * Builds the menu from the role, leaflet.getStatus() and creator ownership. Every user gets
     * preview. Only status 5 adds share for non-creators. Statuses outside 0, 1, 2, 5 and 6 get
     * preview only.
     */
    private void setMenus() {
        List<MenuItem> items = new ArrayList<MenuItem>();
        // Both role branches offer the same actions for each status. The branches differ only in
        // some icons.
        if (userAccount.getRoleCode().equals("role_boss")) {
            items.add(new MenuItem(0, "预览", R.drawable.home_publicity_materials_view, new OnTitleClickListener(0), true));
            switch (leaflet.getStatus()) {
            case 0:
                // Status 0 for the creator: submit for review is inserted at index 0, ahead of
                // preview, then share, edit and delete are appended.
                if (userAccount.getId() == leaflet.getCreateUserId()) {
                    items.add(new MenuItem(1, "分享", R.drawable.home_publicity_materials_share, new OnTitleClickListener(1), true));
                    items.add(0, new MenuItem(4, "提交审核", R.drawable.home_publicity_materials_submit, new OnTitleClickListener(6), true));
                    items.add(new MenuItem(0, "编辑", R.drawable.home_publicity_materials_edit, new OnTitleClickListener(5), true));
                    items.add(new MenuItem(4, "删除", R.drawable.home_publicity_materials_delete, new OnTitleClickListener(4), true));
                }
                break;
            // Statuses 1 and 6 offer the creator the action that sets status 5 (上架), plus delete.
            case 1:
                if (userAccount.getId() == leaflet.getCreateUserId()) {
                    items.add(new MenuItem(2, "上架", R.drawable.home_publicity_materials_up, new OnTitleClickListener(2), true));
                    items.add(new MenuItem(4, "删除", R.drawable.home_publicity_materials_delete, new OnTitleClickListener(4), true));
                }
                break;
            case 2:
                if (userAccount.getId() == leaflet.getCreateUserId()) {
                    items.add(new MenuItem(5, "编辑", R.drawable.home_publicity_materials_edit, new OnTitleClickListener(5), true));
                    items.add(new MenuItem(4, "删除", R.drawable.home_publicity_materials_delete, new OnTitleClickListener(4), true));
                }
                break;
            // Status 5 offers share to anyone, and the action that sets status 6 (下架) plus delete
            // to the creator only.
            case 5:
                items.add(new MenuItem(1, "分享", R.drawable.home_publicity_materials_share, new OnTitleClickListener(1), true));
                if (userAccount.getId() == leaflet.getCreateUserId()) {
                    items.add(new MenuItem(3, "下架", R.drawable.home_publicity_materials_down, new OnTitleClickListener(3), true));
                    items.add(new MenuItem(4, "删除", R.drawable.home_publicity_materials_delete, new OnTitleClickListener(4), true));
                }
                break;
            case 6:
                if (userAccount.getId() == leaflet.getCreateUserId()) {
                    items.add(new MenuItem(2, "上架", R.drawable.home_publicity_materials_up, new OnTitleClickListener(2), true));
                    items.add(new MenuItem(4, "删除", R.drawable.home_publicity_materials_delete, new OnTitleClickListener(4), true));
                }
                break;
            }
        } else {
            items.add(new MenuItem(0, "预览", R.drawable.home_publicity_materials_view, new OnTitleClickListener(0), true));
            switch (leaflet.getStatus()) {
            case 0:
                if (userAccount.getId() == leaflet.getCreateUserId()) {
                    items.add(new MenuItem(1, "分享", R.drawable.home_publicity_materials_share, new OnTitleClickListener(1), true));
                    items.add(0, new MenuItem(4, "提交审核", R.drawable.customer_menu_customer_distribution, new OnTitleClickListener(6), true));// 提交审核
                    items.add(new MenuItem(0, "编辑", R.drawable.home_publicity_materials_edit, new OnTitleClickListener(5), true));
                    items.add(new MenuItem(4, "删除", R.drawable.home_publicity_materials_delete, new OnTitleClickListener(4), true));
                }
                break;
            case 1:
                if (userAccount.getId() == leaflet.getCreateUserId()) {
                    items.add(new MenuItem(2, "上架", R.drawable.home_publicity_materials_up, new OnTitleClickListener(2), true));
                    items.add(new MenuItem(4, "删除", R.drawable.home_publicity_materials_down, new OnTitleClickListener(4), true));
                }
                break;
            case 2:
                if (userAccount.getId() == leaflet.getCreateUserId()) {
                    items.add(new MenuItem(5, "编辑", R.drawable.home_publicity_materials_edit, new OnTitleClickListener(5), true));
                    items.add(new MenuItem(4, "删除", R.drawable.home_publicity_materials_delete, new OnTitleClickListener(4), true));
                }
                break;
            case 5:
                items.add(new MenuItem(1, "分享", R.drawable.home_publicity_materials_share, new OnTitleClickListener(1), true));
                if (userAccount.getId() == leaflet.getCreateUserId()) {
                    items.add(new MenuItem(3, "下架", R.drawable.home_publicity_materials_down, new OnTitleClickListener(3), true));
                    items.add(new MenuItem(4, "删除", R.drawable.home_publicity_materials_delete, new OnTitleClickListener(4), true));
                }
                break;
            case 6:
                if (userAccount.getId() == leaflet.getCreateUserId()) {
                    items.add(new MenuItem(2, "上架", R.drawable.home_publicity_materials_up, new OnTitleClickListener(2), true));
                    items.add(new MenuItem(4, "删除", R.drawable.home_publicity_materials_delete, new OnTitleClickListener(4), true));
                }
                break;
            }
        }
        // Replaces the whole item list, so calling setMenus twice leaves one set of items.
        mTitleBar.setMenuItems(items);
    }

    /**
     * Creates the progress dialog once and reuses it. It is assigned to the inherited mProgress
     * field on every call, before the callers run addProgress.
     */
    private void createDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialogUtil(getActivity(), false);
        }
        mProgress = mProgressDialog;
    }

    /**
     * A null intent is replaced by a new one. In both cases needRefresh=true is added and
     * RESULT_OK is set on the host activity, without finishing it.
     */
    private void setNeedRefresh(Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.putExtra("needRefresh", true);
        mActivity.setResult(Activity.RESULT_OK, intent);
    }

    @SuppressLint("HandlerLeak")
    private Handler mOptHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH_LEAFLET_STATE:
                Intent intent = new Intent();
                // pos may be null, and then the extra holds null. setNeedRefresh then adds
                // needRefresh to this same intent.
                intent.putExtra("pos", pos);
                setNeedRefresh(intent);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
                break;
            case SET_INTENT_RESULT:
                intent = new Intent();
                intent.putExtra("pos", pos);
                setNeedRefresh(intent);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
                break;
            }
        }

    };

    /**
     * 回调方法，处理选择审核人员结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with request code 1 from the reviewer picker is acted on. The data
        // intent is used without a null check.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                selectUserIds = data.getStringArrayListExtra("userIdList");
                // The picked ids are joined with commas before they are sent. An empty selection
                // still submits, with "".
                String userIdSet = getSelectUserIdStr(selectUserIds);
                submitLeafletToApprove(userIdSet);
                // The refresh result is set right away. The success handler sets it again, with
                // pos, when it closes the screen.
                setNeedRefresh(new Intent());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 将ArrayList的userId值构造成逗号分隔的字符串
     * 
     * @param ids
     */
    private String getSelectUserIdStr(ArrayList<String> ids) {
        // Example: ["12","34"] builds "12,34,", and the last character is cut to give "12,34". A
        // null or empty list returns "".
        StringBuffer buf = new StringBuffer();
        String result = "";
        if (ids != null && ids.size() > 0) {
            for (String id : ids) {
                buf.append(id);
                buf.append(",");
            }
            result = buf.toString();
            result = result.substring(0, result.length() - 1);
            return result;
        } else {
            return result;
        }
    }

    /**
     * 提交人员审核
     * 
     * @param userIdSet
     */
    private void submitLeafletToApprove(String userIdSet) {
        // The same dialog and progress steps as the status actions. The success path removes the
        // progress and dismisses the dialog here, unlike delete.
        createDialog();
        mProgressDialog.showProcessDialog("", "正在操作");
        addProgress();
        // On success, sets status 3 locally (under review, as the server now holds it), then closes
        // the screen through the handler.
        InterfaceManagerLeaflet.submitLeafletToApprove(getActivity(), userAccount.getId(), leaflet.getTid(), userIdSet, new ISuccessResponseHandler<Object>() {
            @Override
            public void success(Object retObj) throws Exception {
                removeProgress();
                leaflet.setStatus(3);
                mOptHandler.sendEmptyMessage(REFRESH_LEAFLET_STATE);
                mProgressDialog.dismissProcessDialog();
            }
        }, new IErrorResponseHandler<String>() {
            @Override
            public void error(String retObj) throws Exception {
                removeProgress();
                mProgressDialog.dismissProcessDialog();
            }
        });
    }

}
