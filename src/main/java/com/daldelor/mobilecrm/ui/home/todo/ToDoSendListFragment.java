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

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.todo.ToDo;
import com.daldelor.mobilecrm.net.InterfaceManagerTodo;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.listview.RafPullToRefreshListView;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 本类为任务列表界面
 * 显示发送的任务
 *
 */
public class ToDoSendListFragment extends CrmBaseTitleBarLoadDataFragment {

    @InjectView(R.id.listView)
    private RafPullToRefreshListView mListView;

    private ToDoListAdapter adapter;

    @InjectView(R.id.empty)
    private ScrollView empty;

    private List<ToDo> toDoSendList;
    
    private int pagerIndex;
    
    private static final int TODO_SUM_IN_ONE_PAGE=10;

    // 新建视图
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_todo_list, container, false);
    }

    // 视图创建后,绑定数据
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView.setEmptyView(empty);
        // BOTH enables pull-down to reload and pull-up for the next page, both handled by the
        // OnRefreshListener2 set in refreshView.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The base class's mProgress points at the list view itself.
        mProgress=mListView;
        adapter = new ToDoListAdapter(getActivity(),userAccount,cacheDaoHelper);
        mListView.setAdapter(adapter);


    }

    @Override
    protected void initData() {

    }

    //刷新界面元素
    @Override
    protected void refreshView() {
        try {
            // A cache read error is only logged, and the adapter then gets the list held from
            // before.
            DaoCache commonCache=new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey("toDoSendList"));
            if (commonCache!=null){
                toDoSendList=commonCache.getTodoList();
            }
        }catch (Exception e){
            LogUtil.e("DATABASE","数据库错误",e);
        }
                adapter.setList(toDoSendList);
                // Listeners are set on every refreshView call, so each reload replaces them; until
                // the first refreshView, no pull handler is installed.
                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ToDo toDoSend = (ToDo) parent.getAdapter().getItem(position);
                        Intent intent = new Intent();
                        intent.setClass(getActivity(),FragmentContainerActivity.class);
                        intent.putExtra("FRAGMENT_NAME",ToDoDetailFragment.class.getName());// 跳转到详情fragment
                        intent.putExtra("type","type_me");
                        intent.putExtra("toDo",toDoSend);
                        startActivity(intent);
                    }
                });

                mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        refreshData();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    	getTodoDistributionInPage();
                    }
                });
    }
    
    
    /**
     * 分页查询
     */
    private void getTodoDistributionInPage(){
    	// The offset is the page count times ten. After a first-page reload pagerIndex is 1, so
    	// the first pull-up asks for items 10 to 19 and the next for 20 to 29.
    	InterfaceManagerTodo.getTaskSendInfoListByUserId(getActivity(), userAccount.getId(), userAccount.getCompanyId(),TODO_SUM_IN_ONE_PAGE*pagerIndex, TODO_SUM_IN_ONE_PAGE,new ISuccessResponseHandler<Object>() {
            @Override
            public void success(Object retObj) throws Exception {
                JSONObject object=new JSONObject(retObj.toString());
            	// Only a response containing taskSendInfoList appends items and advances
            	// pagerIndex; otherwise the index stays put and the next pull-up asks for the same
            	// offset.
            	if (object!=null&&object.has("taskSendInfoList")){
            		JSONArray array=object.getJSONArray("taskSendInfoList");
            		List<ToDo> toDoDistributions = new ArrayList<>();
                    for(int i=0;i<array.length();i++){
                    	JSONObject o=array.getJSONObject(i);
                    	ToDo todo=new ToDo();
                    	todo.fromJsonObject(mActivity, o);
                    	toDoDistributions.add(todo);
                    }
                    // New items are appended to the existing list, so earlier pages stay on
                    // screen.
                    toDoSendList.addAll(toDoDistributions);
                    adapter.setList(toDoSendList);
                    pagerIndex++;
            	}
            	removeProgress();
            	mListView.onRefreshComplete();
            }
        }, new IErrorResponseHandler<String>() {

            @Override
            public void error(String retObj) throws Exception {
                // On failure a toast is shown and the gesture is ended. pagerIndex is unchanged,
                // so the same page is requested again next time.
                ToastUtil.msgShow(getActivity(), "获取数据失败!", 1);
                mListView.onRefreshComplete();
            }
        });
    }
    
    //重新加载数据
    @Override
    public void refreshData(){
    	addProgress();
    	// Resetting to 0 makes this request start at offset 0.
    	pagerIndex=0;
    	InterfaceManagerTodo.getTaskSendInfoListByUserId(getActivity(), userAccount.getId(), userAccount.getCompanyId(),TODO_SUM_IN_ONE_PAGE*pagerIndex, TODO_SUM_IN_ONE_PAGE,new ISuccessResponseHandler<Object>() {
            @Override
            public void success(Object retObj) throws Exception {
                // Sets pagerIndex to 1 whatever its value when the reply arrives, marking the
                // first page as loaded so the next pull-up continues at offset 10.
                pagerIndex=0;
                pagerIndex++;
            	removeProgress();
                refreshView();//重新加载界面
                mListView.onRefreshComplete();
            }
        }, new RefreshErrorResponseHandler());
        
    }

    
    
	/**
	 * The three title bar hooks are empty, so this fragment sets no title or buttons.
	 */
	@Override
	protected void setTitleBarTitles() {
		
	}

	@Override
	protected void setTitleBarLeftBtn() {
		
	}

	@Override
	protected void setTitleBarRightBtn() {
		
	}
}
