package com.daldelor.mobilecrm.ui.home.todo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.todo.ToDo;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerTodo;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.common.FileListAdapter;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.ui.view.progress.IProgress;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.DisplayUtil;
import com.daldelor.raf.util.EditTextUtil;
import com.daldelor.raf.util.ImeUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.NetworkImageViewUtil;
import com.daldelor.raf.util.ToastUtil;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class TodoFeedBackFragment extends CrmBaseTitleBarLoadDataFragment {
    @InjectView(R.id.todoDetailCreaterTextView)
    private TextView mToDoDetailCreater;
    @InjectView(R.id.todoDetailDateTextView)
    private TextView mToDoCreateTime;
    @InjectView(R.id.todoDetailContentTextView)
    private TextView mToDoDetailContent;
    @InjectView(R.id.todoFeedbackContentEditText)
    private EditText mToDoFeedBack;
    @InjectView(R.id.gridView)
    private GridView mPhotoGrid;
    @InjectView(R.id.todoTotalLayout)
    public LinearLayout todoTotalLayout;
    @InjectView(R.id.todoSendTextView)
    public TextView todoSendTextView;
    @InjectView(R.id.todoReceiveTextView)
    public TextView todoReceiveTextView;
    @InjectView(R.id.todoFinishTextView)
    public TextView todoFinishTextView;
    @InjectView(R.id.createTodoUserPic)
    public FramedNetworkImageView createTodoUserPic;
    @InjectView(R.id.mScrollView)
    private HorizontalScrollView mScrollView;

    /**
     * Shown only while the status update from the save button is in flight.
     */
    private IProgress progress;
    private ToDo mToDo;
    private ArrayList<String> mImageUrlList;
    private ArrayList<String> mBigImageUrlList;
    private FileListAdapter adapter;
    private long mToDoId;

    @Override
    public void refreshData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_todo_detail, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progress = new ProgressDialogUtil(getActivity(), false);
        EditTextUtil.noEmojEdit(getActivity(), mToDoFeedBack, null, false);

        mScrollView.setHorizontalScrollBarEnabled(false);
        mImageUrlList = new ArrayList<String>();
        mBigImageUrlList = new ArrayList<String>();
        adapter = new FileListAdapter(getActivity(), mImageUrlList,
                mBigImageUrlList);
        mPhotoGrid.setAdapter(adapter);

        mToDo = (ToDo) getActivity().getIntent().getSerializableExtra("toDo");

        if (mToDo != null) {
            mToDoId = mToDo.getId();
        }

    }

    @Override
    protected void initData() {
        // An id of 0 or below skips both the query and the refresh message below.
        if (mToDoId > 0) {
            try {
                InterfaceManagerTodo.queryTodoInfoById(getActivity(), mToDoId,
                        new ISuccessResponseHandler<Object>() {

                            @Override
                            public void success(Object retObj) throws Exception {
                                if (retObj != null
                                        && retObj instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) retObj;
                                    // Reads the response into the existing mToDo rather than a new
                                    // object, so the save button later works on the reloaded data.
                                    mToDo.fromJsonObject(mActivity, jsonObject);

                                    // Mark the todo as received the first time it is opened
                                    if (mToDo.getReceiveFlag() == 0) {
                                        InterfaceManagerTodo
                                                .updateTodoReceiveFlag(
                                                        getActivity(),
                                                        mToDo.getId(),
                                                        new ISuccessResponseHandler<Object>() {

                                                            @Override
                                                            public void success(
                                                                    Object retObj)
                                                                    throws Exception {
                                                            }
                                                        },
                                                        new RefreshErrorResponseHandler());
                                    }

                                    refreshView();
                                }
                            }
                        }, new IErrorResponseHandler<String>() {

                            @Override
                            public void error(String retObj) throws Exception {
                                // An error is reported to the user; the query is not re-issued.
                                ToastUtil.msgShow(getActivity(), "网络错误，请稍后重试！", 1);
                            }
                        });

                // Posted as soon as the query is started, without waiting for its response; the
                // success callback calls refreshView separately once the server data is in.
                mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);

            } catch (Exception e) {
                // Exceptions raised while starting the query are only logged.
                LogUtil.e("DATABASE", "数据库错误", e);
            }
        }
    }

    @Override
    protected void refreshView() {

        if (mToDo != null) {

            // The totals row is hidden first and shown again only when getSumSend is above 0, with
            // the sent, received and finished counts.
            todoTotalLayout.setVisibility(View.GONE);
            if (mToDo.getSumSend() > 0) {
                todoTotalLayout.setVisibility(View.VISIBLE);

                todoSendTextView.setText(String.valueOf(mToDo.getSumSend()));
                todoReceiveTextView.setText(String.valueOf(mToDo
                        .getSumRecrueive()));
                todoFinishTextView
                        .setText(String.valueOf(mToDo.getSumFinish()));
            }

            mToDoDetailContent.setText(mToDo.getContent());
            try {
                User user = cacheDaoHelper.getUserAccountById(mToDo
                        .getUserId());
                if (user != null) {
                    mToDoDetailCreater.setText(user.getUserName());
                    createTodoUserPic.setImageUrl(
                            user.getPhotoCompressedSrc(mActivity),
                            NetworkImageViewUtil.getImageLoader(getActivity()));
                } else {
                    createTodoUserPic.setImageUrl(null);
                    if (!TextUtils.isEmpty(mToDo.getUserName()))
                        mToDoDetailCreater.setText(mToDo.getUserName());
                }
            } catch (SQLException e) {
                LogUtil.e("DATABASE", "数据库错误", e);
            }

            mToDoCreateTime.setText(DateUtil.dateToString(mToDo.getInputTime(),
                    "yyyy-MM-dd HH:mm"));

            // These casts require getImgList and getFullImgList to return ArrayList instances,
            // otherwise a ClassCastException is thrown.
            mImageUrlList = (ArrayList<String>) mToDo.getImgList();
            mBigImageUrlList = (ArrayList<String>) mToDo.getFullImgList();

            if (mImageUrlList != null && !mImageUrlList.isEmpty()) {
                mScrollView.setVisibility(View.VISIBLE);
                adapter.setList(mImageUrlList, mBigImageUrlList);
                adapter.notifyDataSetChanged();

                // Each image takes 120 dp with 5 dp between neighbours, so the width is n × 120 +
                // (n − 1) × 5 dp. For three images that is 3 × 120 + 2 × 5 = 370 dp, each part
                // converted to pixels by dip2px. One column per image with NO_STRETCH keeps every
                // column at the fixed size, and the HorizontalScrollView scrolls the row.
                int ImageNetworkHeightAndWidth = DisplayUtil.dip2px(mActivity,
                        120);
                int gridPadding = DisplayUtil.dip2px(mActivity, 5);

                // Size the grid to a single horizontal row of all images
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ImageNetworkHeightAndWidth * adapter.getCount()
                                + (adapter.getCount() * gridPadding)
                                - gridPadding, LinearLayout.LayoutParams.WRAP_CONTENT);
                mPhotoGrid.setLayoutParams(layoutParams);
                mPhotoGrid.setColumnWidth(ImageNetworkHeightAndWidth);
                mPhotoGrid.setHorizontalSpacing(gridPadding);
                mPhotoGrid.setStretchMode(GridView.NO_STRETCH);
                mPhotoGrid.setNumColumns(adapter.getCount());
            } else {
                // With no images, the whole scroll row is hidden.
                mScrollView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void setTitleBarTitles() {
        super.setOnlyOneTitle("待办详情");
    }

    @Override
    protected void setTitleBarLeftBtn() {
        super.setLeftBtnCancel();
    }

    @Override
    protected void setTitleBarRightBtn() {
        super.setRightBtnSave(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty or whitespace-only feedback is replaced by a fixed default result text,
                // so the request carries a non-empty result.
                String result = mToDoFeedBack.getText().toString().trim();
                if (!TextUtils.isEmpty(result)) {
                    mToDo.setResult(result);
                } else {
                    mToDo.setResult("完成任务。");
                }

                try {
                    progress.showProgress();
                    // The id sent is mToDoId from onViewCreated, not read from the reloaded
                    // object. Success hides the progress dialog and the keyboard and finishes the
                    // activity. An error hides the dialog and shows a toast, leaving the feedback
                    // text in place for another attempt.
                    InterfaceManagerTodo.updateTodoStatus(getActivity(),
                            mToDoId, mToDo.getResult(),
                            new ISuccessResponseHandler<Object>() {

                                @Override
                                public void success(Object retObj)
                                        throws Exception {
                                    progress.hideProgress();
                                    ImeUtil.hideIme(getActivity());
                                    getActivity().finish();
                                }
                            }, new IErrorResponseHandler<String>() {

                                @Override
                                public void error(String retObj)
                                        throws Exception {
                                    progress.hideProgress();
                                    ToastUtil.msgShow(getActivity(), "网络错误，请稍后重试！",
                                            1);
                                }
                            });

                } catch (Exception e) {
                    // Exceptions raised while starting the request are only logged.
                    LogUtil.e("NET", "接口错误", e);
                }
            }
        });

    }

}
