/*
 * Shows the user's electronic business card in a web view, fetching the card record from the
 * server each time the fragment starts. The fetch handler reads the card from a local cache entry.
 * It then either loads the card's preview page or, when there is no card or no view URL, offers
 * once per start to create one. The title bar menu opens the SMS card screen or shares the loaded
 * card. It can also open the card maker in a WebViewFragment, in edit mode when a card with a view
 * URL exists and on the template page otherwise.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.leaflet.Leaflet;
import com.daldelor.mobilecrm.net.InterfaceManagerLeaflet;
import com.daldelor.mobilecrm.net.InterfaceManagerURL;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.view.webview.WebViewFragment;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.handler.ToastErrorResponseHandler;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.share.ShareByUmeng;
import com.daldelor.raf.ui.view.share.ShareItem;
import com.daldelor.raf.ui.view.webview.RafWebView;
import com.daldelor.raf.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电子名片显示页面
 */
public class PersonalEcardFragment extends WebViewFragment {

    /**
     * Null until the first successful fetch and cache read; the share and edit menu items check it
     * before use.
     */
    private Leaflet leaflet;

    /**
     * Reset in onStart and set once the no-card dialog has been shown, so later refreshView calls
     * before the next start do not show it again.
     */
    private boolean isShowDialog = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.view_webview_fragment, container, false);
        mWebViewContainer = (RafWebView) rootView.findViewById(R.id.webview);
        mWebView = mWebViewContainer.getWebView();
        // Registers this fragment for both listener roles the web view takes.
        mWebView.setListener(this, this);
        return rootView;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Every start, including a return from the card maker, clears the dialog flag and fetches
        // the card again, so the page follows the server's current card.
        isShowDialog = false;
        refreshData();
    }

    @Override
    protected void setTitleBarTitles()
    {
        super.setOnlyOneTitle("电子名片");
    }

    @Override
    protected void setTitleBarLeftBtn()
    {
        this.setLeftBtnBack();
    }

    @Override
    protected void setTitleBarRightBtn()
    {
        mTitleBar.setRightButton(R.drawable.customer_manager_right, null);
        List<MenuItem> items = new ArrayList<MenuItem>();
        items.add(new MenuItem("短信电子名片", R.drawable.home_sms_ecard, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gotoFragmentInActivity(FragmentContainerActivity.class, PersonalEcardSmsFragment.class.getName());
            }
        }));
        items.add(new MenuItem("分享", R.drawable.home_publicity_materials_share, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sharing does nothing until a card has been loaded; the shared link is the same
                // preview URL the web view loads.
                if (null != leaflet)
                {
                    ShareItem shareItem = new ShareItem(leaflet.getLeafletName(), leaflet.getRemark(),
                            leaflet.getImageUrl(), InterfaceManagerURL.getPersonalCardPreviewUrl(userAccount, leaflet.getViewUrl()));
                    ShareByUmeng share = new ShareByUmeng(mActivity, shareItem, null);
                    share.share();
                }
            }
        }));
        items.add(new MenuItem("编辑名片", R.drawable.home_publicity_materials_select, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Edit mode is chosen only when a card with a non-empty view URL is loaded;
                // otherwise the template page opens, as it does from the no-card dialog.
                gotoSelectCard(leaflet != null && !TextUtils.isEmpty(leaflet.getViewUrl()));
            }
        }));
        mTitleBar.setMenuItems(items);
    }

    private void refreshData()
    {
        InterfaceManagerLeaflet.getPersonCardInfo(mActivity, userAccount.getId(), userAccount.getCompanyId(), new ISuccessResponseHandler<Object>()
        {
            @Override
            public void success(Object retObj) throws Exception
            {
                // The success payload is not used; the card is read back from the local cache
                // under the "personCardInfoLeaflet" key instead.
                initData();
            }
        }, new ToastErrorResponseHandler(mActivity));
    }

    private void initData()
    {
        try
        {
            // Any exception from the cache lookup or parsing is logged and leaves leaflet and the
            // page as they were.
            DaoCache daoCache = new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey("personCardInfoLeaflet"));
            if (null != daoCache)
            {
                leaflet = daoCache.getPersonCardInfoLeaflet();
                refreshView();
            }
        } catch (Exception e)
        {
            LogUtil.e("DATABASE", "数据库错误", e);
        }

    }

    protected void refreshView()
    {
        // A card whose view URL is empty is treated the same as no card at all.
        if (null != leaflet && !TextUtils.isEmpty(leaflet.getViewUrl()))
        {
            mWebView.loadUrl(InterfaceManagerURL.getPersonalCardPreviewUrl(userAccount, leaflet.getViewUrl()));
        } else
        {
            if (!isShowDialog)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle("电子名片").setMessage("您还没有电子名片，是否进行制作？").setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        gotoSelectCard(false);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Cancelling blanks the web view so no earlier page stays visible.
                        mWebView.loadUrl("about:blank");
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                isShowDialog = true;
            }
        }
    }

    private void gotoSelectCard(boolean isEdit)
    {
        Map<String, Serializable> params = new HashMap<String, Serializable>();
        params.put("tag", "电子名片制作");
        // With isEdit false or no card loaded, the template URL is used instead of the edit URL.
        if (isEdit && null != leaflet)
        {
            params.put("url", InterfaceManagerURL.getPersonalCardEditUrl(userAccount));
        } else
        {
            params.put("url", InterfaceManagerURL.getPersonalCardTempletUrl(userAccount));
        }
        params.put("menu_default", "refresh,close");
        gotoFragmentInFragmentContainerActivity(WebViewFragment.class.getName(), params);
    }
}
