/*
 * Task list screen built on the shared title-bar list fragment. Every data and title-bar hook is
 * an empty override, and the adapter and item-click listener are null. Once the view exists, the
 * pull-to-refresh list is set to DISABLED, so neither pull-down refresh nor pull-up loading can
 * start.
 */
package com.daldelor.mobilecrm.ui.common;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadListDataFragment;
import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 任务列表的fragment<br>
 */
public class TaskListFragment extends CrmBaseTitleBarLoadListDataFragment {

    @Override
    protected RafBaseAdapter<BaseDaoModel> getAdapter() {
        // Returns null, so this fragment supplies no adapter of its own.
        return null;
    }

    @Override
    protected void refreshView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void refreshViewMore() {

    }

    @Override
    protected void initDataMore() {

    }

    @Override
    protected void setTitleBarTitles() {

    }

    @Override
    protected void setTitleBarLeftBtn() {

    }

    @Override
    protected void setTitleBarRightBtn() {

    }

    @Override
    protected android.widget.AdapterView.OnItemClickListener getOnItemClickListener() {
        // Returns null, so no item-click listener is provided for list rows.
        return null;
    }

    @Override
    public void refreshData() {

    }

    @Override
    protected void loadMoreData() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 任务列表禁止下拉刷新和上拉加载
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }
}
