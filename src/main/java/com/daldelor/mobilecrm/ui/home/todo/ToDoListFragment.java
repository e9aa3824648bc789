package com.daldelor.mobilecrm.ui.home.todo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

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
import com.daldelor.raf.ui.view.progress.IProgress;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.EditTextUtil;
import com.daldelor.raf.util.ImeUtil;
import com.daldelor.raf.util.LogUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * @Function 任务列表
 */
public class ToDoListFragment extends CrmBaseTitleBarLoadDataFragment {

    @InjectView(R.id.pullToRefreshListView)
    private RafPullToRefreshListView mPullToRefreshListView;

    private ToDoListAdapter adapter;

    @InjectView(R.id.addImageView)
    private ImageView mAddImageView;

    @InjectView(R.id.emptyClue)
    private LinearLayout empty;

    /**
     * Holds the list last read from the cache in refreshView, which hands it to the adapter as is.
     */
    private List<ToDo> todoList;

    @InjectView(R.id.todoContent)
    private EditText todoContentText;

    @InjectView(R.id.sendButton)
    private Button sendButton;

    //加载框
    private IProgress progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_todo_manager_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new ToDoListAdapter(getActivity(),userAccount,cacheDaoHelper);

        mPullToRefreshListView.setEmptyView(empty);

        mPullToRefreshListView.setAdapter(adapter);
        // The base class's mProgress points at the list view itself, while progress below is a
        // separate dialog used only while a new to-do is being sent.
        mProgress=mPullToRefreshListView;
        progress = new ProgressDialogUtil(getActivity(), false);
        //重新加载数据
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull gesture runs the same query as refreshData but without its processCounter
                // guard. The spinner is ended here only on success; failures go to
                // RefreshErrorResponseHandler.
                InterfaceManagerTodo.queryTodoInfoByUserId(getActivity(), userAccount.getId(), userAccount.getCompanyId(), new ISuccessResponseHandler<Object>() {
                    @Override
                    public void success(Object retObj) throws Exception {
                        initData();
                        mPullToRefreshListView.onRefreshComplete();
                    }
                }, new RefreshErrorResponseHandler());
            }
        });

        mAddImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add screen is hosted in FragmentContainerActivity, which receives the
                    // fragment's class name under the FRAGMENT_NAME extra.
                    Intent intent = new Intent(getActivity(),FragmentContainerActivity.class);
                    intent.putExtra("FRAGMENT_NAME", TodoAddFragment.class.getName());
                    getActivity().startActivity(intent);
                }
        });


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ToDo toDo=new ToDo();
                // For a quick send, the receiver list holds only the current user's id, so the new
                // to-do is addressed to the sender. The expiring date is passed as 0.
                toDo.setReceiveUserIds(String.valueOf(userAccount.getId()));
                toDo.setExpiringDate(0L);
                toDo.setUserId(userAccount.getId());
                toDo.setCompanyId(userAccount.getCompanyId());
                toDo.setContent(todoContentText.getText().toString().trim());
                try {
                    progress.showProgress();
                    InterfaceManagerTodo.addTodoInfo(ToDoListFragment.this.getActivity(), toDo, new ISuccessResponseHandler<Object>() {
                        @Override
                        public void success(Object retObj) throws Exception {
                            // On success the dialog and keyboard are hidden and the input is
                            // cleared, then init() reloads the screen.
                            progress.hideProgress();
                            ImeUtil.hideIme(ToDoListFragment.this.getActivity());
                            todoContentText.setText("");
                            init();//重新加载界面

                        }
                    }, new IErrorResponseHandler<String>() {
                        @Override
                        public void error(String retObj) throws Exception {
                            // On error the typed text is kept, and only the dialog and keyboard
                            // are hidden.
                            progress.hideProgress();
                            ImeUtil.hideIme(ToDoListFragment.this.getActivity());
                        }
                    });
                }catch (Exception e){
                    LogUtil.e("NET","上传接口错误",e);
                }

            }
        });
        EditTextUtil.noEmojEdit(getActivity(), todoContentText, sendButton, false);

    }

    /**
     * Left empty; data for this screen comes through refreshData and is displayed by refreshView.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected void refreshView() {
        try {
            DaoCache daoCache= new DaoCache(mActivity,cacheDaoHelper.getCommonCacheByKey("toDoList"));
            if (daoCache!=null){
                todoList=daoCache.getTodoList();
            }
                // The click listener is installed again on each refreshView call, replacing the
                // previous one.
                adapter.setList(todoList);
                mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ToDo toDo= (ToDo) parent.getAdapter().getItem(position);

                        // A receive flag of 0 triggers a request to update that flag on the
                        // server. Its success handler is empty, and the navigation below goes
                        // ahead without waiting for it.
                        if(toDo.getReceiveFlag()==0){
                            InterfaceManagerTodo.updateTodoReceiveFlag(getActivity(), toDo.getId(), new ISuccessResponseHandler<Object>() {
                                @Override
                                public void success(Object retObj) throws Exception {

                                }
                            },new RefreshErrorResponseHandler());
                        }

                        // 类型3、4为宣传资料，先加载资料详情再跳转
                        if (toDo.getTodoType()==3||toDo.getTodoType()==4){

                            // The progress count is raised before the leaflet is fetched by the
                            // to-do's classPk and lowered in the success callback. A result that
                            // is not a JSONObject opens nothing.
                            addProgress();
                            InterfaceManagerLeaflet.getLeafletById(mActivity, userAccount.getId(), userAccount.getCompanyId(), toDo.getClassPk(), new ISuccessResponseHandler<Object>() {
                                @Override
                                public void success(Object retObj) throws Exception {
                                    removeProgress();
                                    if (retObj != null && retObj instanceof JSONObject) {
                                        JSONObject jsonObject = (JSONObject)retObj;
                                        Leaflet leaflet = new Leaflet();
                                        leaflet.fromJsonObject(jsonObject);

                                        // The detail page receives the parsed Leaflet under the
                                        // extra key leaflet.
                                        gotoFragmentInActivity(FragmentContainerActivity.class,
                                                PublicityMaterialDetailFragment.class.getName(), "leaflet", leaflet);


                                    }
                                }
                            }, new RefreshErrorResponseHandler());

                        }else{
                            gotoFragmentInActivity(FragmentContainerActivity.class, TodoFeedBackFragment.class.getName(), "toDo", toDo);
                        }
                    }
                });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshData() {
        // Only one tracked request runs at a time. When processCounter is nonzero the call does
        // nothing, so a refresh asked for during another request is dropped, not queued. The reply
        // goes to the base class's RefreshSuccessResponseHandler.
        if(processCounter.get()==0) {
            addProgress();
            InterfaceManagerTodo.queryTodoInfoByUserId(getActivity(), userAccount.getId(), userAccount.getCompanyId(), new RefreshSuccessResponseHandler(), new RefreshErrorResponseHandler());
        }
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
