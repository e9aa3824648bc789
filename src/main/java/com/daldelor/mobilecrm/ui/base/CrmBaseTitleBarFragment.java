/*
 * Fragment base that drives the host activity's MultipleTitleBar. Once its view exists it fetches
 * the activity's action bar and takes its custom view as the title bar. It then calls three
 * abstract hooks in order to set titles, the left button and the right button. The helpers build
 * one-entry Title lists, back or cancel left buttons that hide the input method before running the
 * given listener, and text or menu right buttons.
 */
package com.daldelor.mobilecrm.ui.base;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.ui.view.common.MenuItem;
import com.daldelor.raf.ui.view.titlebar.MultipleTitleBar;
import com.daldelor.raf.ui.view.titlebar.Title;
import com.daldelor.raf.util.ImeUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class CrmBaseTitleBarFragment extends CrmBaseFragment {
    protected MultipleTitleBar mTitleBar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so userAccount and cacheDaoHelper are ready before the
        // hooks. The host must return a non-null action bar whose custom view is a
        // MultipleTitleBar, as the Crm activity bases install; otherwise the cast or call fails.
        initActionBar(mContext.getActivityActionBar());
    }

    public void initActionBar(ActionBar actionBar) {
        mTitleBar = (MultipleTitleBar) actionBar.getCustomView();
        // The hooks run in this order and rely on mTitleBar having been set just above.
        setTitleBarTitles();
        setTitleBarLeftBtn();
        setTitleBarRightBtn();

    }

    // *********************************************************
    // 设置标题
    // *********************************************************

    protected abstract void setTitleBarTitles();

    // *********************************************************
    // 设置左边按钮
    // *********************************************************

    protected abstract void setTitleBarLeftBtn();

    // *********************************************************
    // 设置右边按钮
    // *********************************************************

    protected abstract void setTitleBarRightBtn();

    // *********************************************************
    // 实现标题功能
    // *********************************************************

    protected void setOnlyOneTitle(String title) {
        Title t = new Title(title);
        List<Title> titles = new ArrayList<Title>();
        titles.add(t);
        mTitleBar.addTitles(titles);
        // Only this overload also passes the title to the base class's setTag.
        super.setTag(title);
    }

    protected void setOnlyOneTitle(String title, int imageResouse,
            OnClickListener listener) {
        Title t = new Title(title);
        // The image and listener are attached to the single title before the list is handed to the
        // title bar.
        t.setImageResouse(imageResouse);
        t.setOnClickListener(listener);
        List<Title> titles = new ArrayList<Title>();
        titles.add(t);
        mTitleBar.addTitles(titles);
    }

    protected void setOnlyOneTitleWithItem(String title, List<MenuItem> items,
            int imageResouse) {
        Title t = new Title(title);
        // The menu items and image go on the one title; no click listener is set here.
        t.setItems(items);
        t.setImageResouse(imageResouse);
        List<Title> titles = new ArrayList<Title>();
        titles.add(t);
        mTitleBar.addTitles(titles);
    }

    // *********************************************************
    // 实现标题栏左按钮功能
    // *********************************************************

    protected void setLeftBtnBack() {
        // The default listener finishes the host activity.
        setLeftBtnBack(new OnBackClickListener());
    }

    /** 单独设置左按钮功能，增加点击按钮需要取消输入法 */
    protected void setLeftBtnBack(OnClickListener onClickListener) {
        mTitleBar.setLeftButton(R.drawable.view_titlebar_back,
                getString(R.string.back), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The input method is hidden first, then the caller's listener runs; a
                        // null listener would fail only after hiding.
                        ImeUtil.hideIme(mActivity);
                        onClickListener.onClick(v);
                    }
                });
    }

    protected void setLeftBtnCancel() {
        // Same default as the back button: the click finishes the activity.
        setLeftBtnCancel(new OnBackClickListener());
    }

    /** 单独设置左按钮功能，增加点击按钮需要取消输入法 */
    protected void setLeftBtnCancel(OnClickListener onClickListener) {
        mTitleBar.setLeftButton(getString(R.string.cancel),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImeUtil.hideIme(mActivity);
                        onClickListener.onClick(v);
                    }
                });
    }

    /**
     * Inner, not static, so it can reach the fragment's mActivity to finish it.
     */
    public class OnBackClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            mActivity.finish();
        }
    }

    // *********************************************************
    // 实现标题栏右按钮功能
    // *********************************************************

    protected void setRightBtnEdit(OnClickListener onClickListener) {
        // The input method is hidden when the button is set, not when it is clicked, unlike the
        // left-button helpers.
        ImeUtil.hideIme(mActivity);
        mTitleBar.setRightButton(getString(R.string.edit), onClickListener);
    }

    protected void setRightBtnSave(OnClickListener onClickListener) {
        ImeUtil.hideIme(mActivity);
        mTitleBar.setRightButton(getString(R.string.finish), onClickListener);
    }

    protected void setRightBtnShare(OnClickListener onClickListener) {
        ImeUtil.hideIme(mActivity);
        mTitleBar.setRightButton(getString(R.string.share), onClickListener);
    }

    protected void setRightBtnSubmit(OnClickListener onClickListener) {
        ImeUtil.hideIme(mActivity);
        mTitleBar.setRightButton(getString(R.string.submit), onClickListener);
    }

    protected void setRightBtnMore(List<MenuItem> menuItems) {
        ImeUtil.hideIme(mActivity);
        // The icon gets no click listener; the menu entries are supplied separately through
        // setMenuItems.
        mTitleBar.setRightButton(R.drawable.more, null);
        mTitleBar.setMenuItems(menuItems);
    }

}
