package com.daldelor.mobilecrm.ui.home.todo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class TodoManagerFragment extends CrmBaseTitleBarLoadDataFragment{

    /**
     * Each type constant serves as title text, dropdown label and the key that getFragmentByTag
     * matches, so editing one string changes all three uses together.
     */
    public static final String TODO_TYPE_MY_RECEIVE = "我的待办";
    public static final String TODO_TYPE_MY_SEND = "我发起的任务";
    public static final String INTENT_CURRENT_TODO = "toDo";
    /**
     * Stays null until onViewCreated sets it, and both the right button and changeTypeAndInitData
     * read it to decide what to show.
     */
    private String currentType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain datasContainerLLayout, because showFragmentByTag places
        // the child lists there.
        View view = inflater.inflate(R.layout.fragment_sales_manager, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentType = TODO_TYPE_MY_RECEIVE;
        // The screen always opens on the received list, whatever mode was shown last time.
        showFragmentByTag(currentType);
    }

    private void showFragmentByTag(String tag) {
        Fragment fragment = getFragmentByTag(tag);
        if (fragment != null) {
            // replace keeps only one child list in the container, and a new instance is created on
            // every switch, so the list's scroll and state are not kept between switches; commit
            // applies asynchronously.
            getFragmentManager().beginTransaction().replace(R.id.datasContainerLLayout, fragment).commit();
        }
    }

    /**
     * Builds a fresh fragment on each call and returns null for an unrecognised tag, which
     * showFragmentByTag treats as a no-op.
     */
    private Fragment getFragmentByTag(String tag) {
        if (TODO_TYPE_MY_RECEIVE.equals(tag)) {
            return new ToDoListFragment();
        } else if (TODO_TYPE_MY_SEND.equals(tag)) {
            return new ToDoSendListFragment();
        }
        return null;
    }

    /**
     * Left empty because this fragment loads no data of its own; it only switches between child
     * lists.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void refreshView() {

    }

    @Override
    public void refreshData() {

    }

    @Override
    protected void setTitleBarTitles() {
        List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(TODO_TYPE_MY_RECEIVE, R.drawable.customer_menu_all_customer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentType = TODO_TYPE_MY_RECEIVE;
                changeTypeAndInitData();
            }
        }));
        items.add(new MenuItem(TODO_TYPE_MY_SEND, R.drawable.customer_menu_latent_customer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentType = TODO_TYPE_MY_SEND;
                changeTypeAndInitData();
            }
        }));
        // The bar initially shows the received label, which matches the list that onViewCreated
        // displays.
        setOnlyOneTitleWithItem(TODO_TYPE_MY_RECEIVE, items, R.drawable.customer_manager_title_down);
        super.setTag(TODO_TYPE_MY_RECEIVE);
    }

    public void changeTypeAndInitData() {
        // An empty mode falls back to the received list, so the title and container always get a
        // valid tag.
        if (TextUtils.isEmpty(currentType)) {
            currentType = TODO_TYPE_MY_RECEIVE;
        }
        mTitleBar.setTitleText(currentType, 1);
        showFragmentByTag(currentType);
    }

    @Override
    protected void setTitleBarLeftBtn() {
        setLeftBtnBack();
    }

    @Override
    protected void setTitleBarRightBtn() {
        mTitleBar.setRightButton(getString(R.string.todo_finish), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is written to preferences before opening the finished list; if
                // currentType matches neither constant, the click does nothing.
                if(TODO_TYPE_MY_RECEIVE.equals(currentType)) {
                    SharedPreferencesUtil.putSharePre(getActivity(), "app_cache", "todoType", TODO_TYPE_MY_RECEIVE);
                    gotoFragmentInActivity(FragmentContainerActivity.class, ToDoFinishListFragment.class.getName());
                }else if(TODO_TYPE_MY_SEND.equals(currentType)){
                    SharedPreferencesUtil.putSharePre(getActivity(), "app_cache", "todoType", TODO_TYPE_MY_SEND);
                    gotoFragmentInActivity(FragmentContainerActivity.class, ToDoFinishListFragment.class.getName());
                }

            }
        });
    }
}
