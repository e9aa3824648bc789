package com.daldelor.mobilecrm.ui.home.todo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.leaflet.Leaflet;
import com.daldelor.mobilecrm.model.todo.ToDo;
import com.daldelor.mobilecrm.net.InterfaceManagerLeaflet;
import com.daldelor.mobilecrm.net.InterfaceManagerTodo;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.newhome.PublicityMaterialDetailFragment;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.listview.RafPullToRefreshListView;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.SharedPreferencesUtil;
import com.daldelor.raf.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 已完成的待办
 *
 */
public class ToDoFinishListFragment extends CrmBaseTitleBarLoadDataFragment {
    
    /**
     * Injected list view; it serves as the row list, the refresh gesture source and the progress
     * target set in onViewCreated.
     */
    @InjectView(R.id.listView)
    private RafPullToRefreshListView mListView;
    @InjectView(R.id.empty)
    private ScrollView empty;
    /**
     * Count of pages already shown; refreshData leaves it at 1 after the first page, and each
     * successful pull-up adds one, so it also sets the next request offset.
     */
    private int pageIndex; // 当前页数
    /**
     * Either "我的待办" or "我发起的任务" selects a data source; for any other value the load and refresh
     * methods do nothing.
     */
    private String currentType;
    
    private ToDoListAdapter adapter;
    /**
     * Rows shown by the adapter; it is replaced by refreshView from the cache and grown in place
     * by getTodoInPager.
     */
    private List<ToDo> todoList;
    
    /**
     * Page size, used both as the request count and as the multiplier for the start offset.
     */
    private final static int TODO_SUM_IN_ONE_PAGE = 10;
    
    private final static int SORT_BY_CREATE_TIME = 0; // 按创建时间
    
    private final static int SORT_BY_FINISH_TIME = 1; // 按完成时间
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_todo_list, container, false);
        return v;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read once when the view is created, so the source stays fixed for the life of this view.
        currentType = SharedPreferencesUtil.getSharePreStr(getActivity(), "app_cache", "todoType");
        mListView.setEmptyView(empty);
        // BOTH enables both gestures: pull down reloads the first page, pull up loads the next
        // one.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mProgress = mListView;
        // 设置adapter
        adapter = new ToDoListAdapter(getActivity(), userAccount, cacheDaoHelper);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The item is taken from the list's own adapter rather than the local adapter
                // field.
                ToDo toDo = (ToDo)((Adapter)parent.getAdapter()).getItem(position);
                // Types 3 and 4 are publicity material rows, which open a leaflet detail instead
                // of a to-do detail.
                if (toDo.getTodoType() == 3 || toDo.getTodoType() == 4) {
                    // 宣传素材详情页面
                    addProgress();
                    InterfaceManagerLeaflet.getLeafletById(mActivity, userAccount.getId(), userAccount.getCompanyId(),
                        toDo.getClassPk(), new ISuccessResponseHandler<Object>() {
                            
                            @Override
                            public void success(Object retObj) throws Exception {
                                removeProgress();
                                // A response that is not a JSONObject just clears progress and
                                // opens nothing.
                                if (retObj != null && retObj instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject)retObj;
                                    Leaflet leaflet = new Leaflet();
                                    leaflet.fromJsonObject(jsonObject);
                                    gotoFragmentInActivity(FragmentContainerActivity.class,
                                        PublicityMaterialDetailFragment.class.getName(), "leaflet", leaflet);
                                }
                            }
                        }, new RefreshErrorResponseHandler());
                } else {
                    // "type_me" is passed only when the current user sent the to-do and the list
                    // shows sent tasks; every other case opens the same detail fragment with
                    // "type_other".
                    if (toDo.getUserId() == userAccount.getId() && "我发起的任务".equals(currentType)) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), FragmentContainerActivity.class);
                        intent.putExtra("FRAGMENT_NAME", ToDoDetailFragment.class.getName());
                        intent.putExtra("type", "type_me");
                        intent.putExtra("toDo", toDo);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), FragmentContainerActivity.class);
                        intent.putExtra("FRAGMENT_NAME", ToDoDetailFragment.class.getName());
                        intent.putExtra("type", "type_other");
                        intent.putExtra("toDo", toDo);
                        startActivity(intent);
                    }
                }
            }
        });
        // 下拉刷新，上拉加载下一页
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // refresh
                refreshData();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Loads the next page and appends it; it does not clear the rows already shown.
                getTodoInPager();
                
            }
        });
    }
    
    @Override
    protected void initData() {
        
    }
    
    @Override
    protected void refreshView() {
        try {
            if ("我的待办".equals(currentType)) {
                // 拿到code对应的缓存
                DaoCache daoCache =
                    new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey("toDoListHistoryOrderByFinishTime"));
                todoList = daoCache.getTodoList();
            } else if ("我发起的任务".equals(currentType)) {
                // 拿到code对应的缓存
                DaoCache daoCache = new DaoCache(mActivity,
                    cacheDaoHelper.getCommonCacheByKey("toDoSendListHistoryOrderByFinishTime"));
                todoList = daoCache.getTodoList();
            }
            adapter.setList(todoList);
        } catch (Exception e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        }
    }
    
    private void getTodoInPager() {
        
        if ("我的待办".equals(currentType)) {
            addProgress();
            // Shares the finish-time sort with refreshData so the appended page continues the same
            // order.
            InterfaceManagerTodo.sortTodoInfoHistory(getActivity(), userAccount.getId(), userAccount.getCompanyId(),
                SORT_BY_FINISH_TIME, pageIndex * TODO_SUM_IN_ONE_PAGE, TODO_SUM_IN_ONE_PAGE,
                new ISuccessResponseHandler<Object>() {
                    
                    @Override
                    public void success(Object retObj) throws Exception {
                        JSONObject object = new JSONObject(retObj.toString());
                        if (object != null && object.has("todoInfoList")) {
                            JSONArray array = object.getJSONArray("todoInfoList");
                            if (array != null) {
                                List<ToDo> toDos = new ArrayList<ToDo>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject o = array.getJSONObject(i);
                                    ToDo todo = new ToDo();
                                    todo.fromJsonObject(mActivity, o);
                                    toDos.add(todo);
                                }
                                todoList.addAll(toDos);
                                adapter.setList(todoList);
                                // Advanced only after the array was parsed, so a failed request
                                // retries the same page on the next pull-up.
                                pageIndex++;
                            }
                        }
                        // Progress and the pull-up spinner are cleared on both success and error
                        // so the gesture can be used again.
                        removeProgress();
                        mListView.onRefreshComplete();
                    }
                }, new IErrorResponseHandler<String>() {
                    
                    @Override
                    public void error(String retObj) throws Exception {
                        // On failure the list and pageIndex stay as they were and a toast is
                        // shown.
                        removeProgress();
                        mListView.onRefreshComplete();
                        ToastUtil.msgShow(getActivity(), "获取数据失败!", Toast.LENGTH_LONG);
                    }
                });
        } else if ("我发起的任务".equals(currentType)) {
            addProgress();
            InterfaceManagerTodo.sortTaskSendHistory(getActivity(), userAccount.getId(), userAccount.getCompanyId(),
                SORT_BY_FINISH_TIME, pageIndex * TODO_SUM_IN_ONE_PAGE, TODO_SUM_IN_ONE_PAGE,
                new ISuccessResponseHandler<Object>() {
                    
                    @Override
                    public void success(Object retObj) throws Exception {
                        JSONObject object = new JSONObject(retObj.toString());
                        // The sent-task response uses "taskSendInfoList" as its array key; the
                        // rest mirrors the "我的待办" branch.
                        if (object != null && object.has("taskSendInfoList")) {
                            JSONArray array = object.getJSONArray("taskSendInfoList");
                            if (array != null) {
                                List<ToDo> toDos = new ArrayList<ToDo>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject o = array.getJSONObject(i);
                                    ToDo toDo = new ToDo();
                                    toDo.fromJsonObject(mActivity, o);
                                    toDos.add(toDo);
                                }
                                todoList.addAll(toDos);
                                adapter.setList(todoList);
                                pageIndex++;
                            }
                        }
                        removeProgress();
                        mListView.onRefreshComplete();
                    }
                }, new IErrorResponseHandler<String>() {
                    
                    @Override
                    public void error(String retObj) throws Exception {
                        removeProgress();
                        mListView.onRefreshComplete();
                        ToastUtil.msgShow(getActivity(), "获取数据失败!", Toast.LENGTH_LONG);
                        
                    }
                });
        }
    }
    
    @Override
    public void refreshData() {
        // Skipped while processCounter is non-zero, so a pull-down during another request does
        // nothing; otherwise pageIndex goes back to 0 and the request asks for offset 0, count 10.
        if (processCounter.get() == 0) {
            // 第一页
            pageIndex = 0;
            if ("我的待办".equals(currentType)) {
                addProgress();
                InterfaceManagerTodo.sortTodoInfoHistory(getActivity(), userAccount.getId(), userAccount.getCompanyId(),
                    SORT_BY_FINISH_TIME, pageIndex * TODO_SUM_IN_ONE_PAGE, TODO_SUM_IN_ONE_PAGE,
                    new ISuccessResponseHandler<Object>() {
                        
                        @Override
                        public void success(Object retObj) throws Exception {
                            // The response body is not read here; pageIndex ends at 1 because one
                            // page is now loaded, and the rows are rebuilt from the cached entry
                            // by refreshView.
                            pageIndex = 0;
                            pageIndex++;
                            removeProgress();
                            refreshView();
                            // Ends the pull-down spinner after the list has been rebuilt.
                            mListView.onRefreshComplete();
                        }
                    }, new RefreshErrorResponseHandler());
            } else if ("我发起的任务".equals(currentType)) {
                addProgress();
                // Same first-page reload as above, against the sent-task history.
                InterfaceManagerTodo.sortTaskSendHistory(getActivity(), userAccount.getId(), userAccount.getCompanyId(),
                    SORT_BY_FINISH_TIME, pageIndex * TODO_SUM_IN_ONE_PAGE, TODO_SUM_IN_ONE_PAGE,
                    new ISuccessResponseHandler<Object>() {
                        
                        @Override
                        public void success(Object retObj) throws Exception {
                            pageIndex = 0;
                            pageIndex++;
                            removeProgress();
                            refreshView();
                            mListView.onRefreshComplete();
                        }
                    }, new RefreshErrorResponseHandler());
            }
            
        }
    }
    
    @Override
    protected void setTitleBarTitles() {
        setOnlyOneTitle("已完成待办");
    }
    
    @Override
    protected void setTitleBarLeftBtn() {
        setLeftBtnBack();
    }
    
    @Override
    protected void setTitleBarRightBtn() {
    }
}
