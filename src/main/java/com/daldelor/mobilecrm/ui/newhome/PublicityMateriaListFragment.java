/*
 * Offers two ways to create a material and passes the outcome back to the caller. The first row
 * opens the add form in a container activity. The second opens a web view on a template URL built
 * from the user account, with request code 100. When any child returns, onActivityResult finishes
 * the host activity, and it reports RESULT_OK with needRefresh only if isHasResult ended up true.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.net.InterfaceManagerURL;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.view.webview.WebViewFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * 添加资料方式
 */
public class PublicityMateriaListFragment extends CrmBaseTitleBarLoadDataFragment
{

    @InjectView(R.id.item1)
    private RelativeLayout mOnLineCreate;
    @InjectView(R.id.item2)
    private RelativeLayout mTemplateCreate;

    /**
     * Decides whether the host reports needRefresh once a child returns. The first row resets it
     * and the second sets it before launching.
     */
    private boolean isHasResult = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_publicity_material_create_list, container, false);
        return view;
    }

    @Override
    protected void initData()
    {

    }

    @Override
    protected void refreshView()
    {

        mOnLineCreate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isHasResult = false;
                gotoFragmentInFragmentContainerActivityForResult(PublicityMaterialAddFragment.class.getName());
            }
        });

        mTemplateCreate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Map<String, Serializable> params = new HashMap<String, Serializable>();
                // The web view gets the template URL for this account, a menu of refresh and
                // close, and a fixed title.
                params.put("url", InterfaceManagerURL.getPublicityMateriaTempletUrl(userAccount));
                params.put("menu_default", "refresh,close");
                params.put("title", "模版生成资料");
               isHasResult = true;
                gotoFragmentInActivityForResult(FragmentContainerActivity.class, WebViewFragment.class.getName(),
                        100, params);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request 100 returning RESULT_OK with needRefresh true raises the flag here. The
        // template row has already set it, so that path always reports a refresh; the add-form row
        // can report one only through this check.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null)
        {
            boolean changed = data.getBooleanExtra("needRefresh", false);
            if (changed)
            {
                isHasResult = true;
            }
        }
        // The reply Intent carries needRefresh true only when the flag is set. Otherwise no result
        // is set before finishing.
        if (isHasResult) {
            Intent ret = new Intent();
            ret.putExtra("needRefresh", true);
            mActivity.setResult(Activity.RESULT_OK, ret);
        }
        // Finishes on every result, including a cancel, so this chooser never stays open after a
        // child returns.
        mActivity.finish();
    }


    @Override
    public void refreshData()
    {

    }

    @Override
    protected void setTitleBarTitles()
    {
        // Sets the title text and adds a back button; there is no right-hand action.
        setOnlyOneTitle("资料生成方式");
    }

    @Override
    protected void setTitleBarLeftBtn()
    {
        super.setLeftBtnBack();
    }

    @Override
    protected void setTitleBarRightBtn()
    {

    }

}
