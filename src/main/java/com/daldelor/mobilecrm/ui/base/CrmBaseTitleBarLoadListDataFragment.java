/*
 * Pull-to-refresh list base built on the loading fragment: it inflates a shared list layout, wires
 * the list, adapter, empty view and refresh listeners, then starts the inherited background load.
 * The list view serves as mProgress, so refresh counting drives its own refresh indicator. Full
 * loads go through RefreshListSuccessResponseHandler into initData and refreshView, while extra
 * pages go through RefreshListLoadMoreSuccessResponseHandler into initDataMore and refreshViewMore
 * under their own message code. The raw response is left in retObject for those methods to read.
 */
package com.daldelor.mobilecrm.ui.base;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.daldelor.mobilecrm.R;
import com.daldelor.raf.model.BaseDaoModel;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.view.listview.RafPullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.List;

import roboguice.inject.InjectView;

/**
 * 载入列表数据类，需实现初始化方法，使用的部件有listview
 *
 * @param <T> 元数据类型
 */
public abstract class CrmBaseTitleBarLoadListDataFragment<T extends BaseDaoModel> extends CrmBaseTitleBarLoadDataFragment {
    /**
     * Outside the base message codes, so ThisHandler passes it to handleOtherMessage.
     */
    protected final static int MSG_WHAT_REFRESH_VIEW_LOAD_MORE = 2002;

    /**
     * Page size of ten, available to subclasses when requesting pages.
     */
    protected final static int DATA_COUNT_PERPAGE = 10;

    /**
     * Latest response, set by the list success handlers just before initDataProcess or
     * initMoreDataProcess so initData or initDataMore can read it.
     */
    protected Object retObject;

    @InjectView(R.id.listView)
    protected RafPullToRefreshListView mListView;

    @InjectView(R.id.empty)
    protected ScrollView empty;

    // 列表数据
    protected List<T> mList;

    // 刷新方式
    protected Mode mListMode;

    protected RafBaseAdapter<T> mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view returned by super.onCreateView is discarded; this layout must contain listView
        // and empty for the injected fields.
        return inflater.inflate(R.layout.fragment_common_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView.setEmptyView(empty);
        // Replaces the title-bar indicator set by super, so addProgress and removeProgress drive
        // the list's pull-to-refresh indicator.
        mProgress = mListView;

        // Set after super.onViewCreated, so a subclass can still change these flags and mListMode
        // after its own super call, before onStart calls init.
        isOnlyInitOnce = true;
        isRefreshAfterSave = true; // 保存完后刷新
        isFinishPageAfterSave = false; // 保存不关闭页面

        // 默认下拉刷新，子类可以指定刷新方式
        mListMode = Mode.PULL_FROM_START;
    }


    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case MSG_WHAT_REFRESH_VIEW_LOAD_MORE:
                refreshViewMore();
                break;
        }
    }

    @Override
    protected void init() {
        mListView.setMode(mListMode);

        mAdapter = getAdapter();
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(getOnItemClickListener());

        // Only PULL_FROM_START and BOTH get a refresh listener: pulling down calls refreshData,
        // and in BOTH mode pulling up calls loadMoreData; in any other mode the list loads only on
        // init.
        if (mListMode.equals(Mode.PULL_FROM_START)) {
            mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    refreshData();
                }
            });
        } else if (mListMode.equals(Mode.BOTH)) {
            mListView
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                        @Override
                        public void onPullDownToRefresh(
                                PullToRefreshBase<ListView> refreshView) {
                            refreshData();
                        }

                        @Override
                        public void onPullUpToRefresh(
                                PullToRefreshBase<ListView> refreshView) {
                            loadMoreData();
                        }
                    });
        }
        // Runs last so the adapter and listeners exist before the background load posts
        // refreshView.
        super.init();
    }

    // 加载更多数据
    protected abstract void loadMoreData();

    /** 增量刷新 */
    protected abstract void refreshViewMore();

    /**--------------加载更多-----------------*/

    /** 初始化更多数据 */
    protected void initMoreDataProcess() {
        // Mirrors initDataProcess for extra pages: initDataMore runs on the caller's thread and
        // refreshViewMore is posted to the UI thread.
        initDataMore();
        mHandler.sendEmptyMessage(MSG_WHAT_REFRESH_VIEW_LOAD_MORE);
    }

    /** 初始更多数据方法 */
    protected abstract void initDataMore();


    /**
     * 获取加载完成结束后当前list的长度
     */
    protected int getLastItemIndex() {
        // Adapter size, or 0 before init has created the adapter; with 20 rows loaded it returns
        // 20.
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public class RefreshListSuccessResponseHandler implements
            ISuccessResponseHandler<Object> {
        @Override
        public void success(Object retObj) throws Exception {
            // Only the response that brings the count to zero stores its result, so with parallel
            // requests retObject holds the last one.
            removeProgress();
            if (processCounter.get() == 0) {
                retObject = retObj;
                initDataProcess();
            }
        }
    }

    public class RefreshListLoadMoreSuccessResponseHandler implements
            ISuccessResponseHandler<Object> {
        @Override
        public void success(Object retObj) throws Exception {
            removeProgress();
            if (processCounter.get() == 0) {
                retObject = retObj;
                initMoreDataProcess();
            }
        }
    }

    protected abstract RafBaseAdapter<T> getAdapter();

    protected abstract AdapterView.OnItemClickListener getOnItemClickListener();
}
