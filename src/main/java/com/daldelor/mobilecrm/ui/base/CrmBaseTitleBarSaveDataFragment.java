/*
 * Base for edit pages that collect input, validate it and save it, then optionally upload attached
 * files one at a time. The title-bar save button hides the keyboard and runs getDataFromView,
 * validate and saveData, and a failed validation moves focus to mFocusView. Files are uploaded
 * from a stack: each successful upload records the returned id and starts the next, keeping the
 * save counter above zero until the stack is empty, and any failure stops the chain through
 * SaveErrorStopResponseHandler. By default a finished save closes the page with a result asking
 * the caller to refresh.
 */
package com.daldelor.mobilecrm.ui.base;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.raf.net.http.IProgressLoad;
import com.daldelor.raf.net.http.listener.ICallbackListener;
import com.daldelor.raf.util.ImeUtil;
import com.daldelor.raf.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CrmBaseTitleBarSaveDataFragment extends CrmBaseTitleBarLoadDataFragment {

    // 保存数据fragment基类

    protected final static int MSG_WHAT_UPFILES_COMPLETED = 2001;

    /**
     * Files still waiting; pop takes the last added path first, so a list a, b, c uploads c, then
     * b, then a.
     */
    protected Stack<String> uploadFiles;

    /**
     * Ids read from each upload response, in upload order; created on the first id, and
     * uploadFiles does not clear it between batches.
     */
    protected List<String> uploadFilesIds;

    /**
     * Key looked up in each upload response; a response without it adds no id.
     */
    protected String fileIdFieldName;

    protected EditText mFocusView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        isOnlyInitOnce = true;
        isRefreshAfterSave = false; // 保存完后不需要刷新
        isFinishPageAfterSave = true; // 保存后直接关闭页面
    }

    /**
     * Loads initial data directly on the calling thread, without the background task or the
     * refreshData call the parent uses.
     */
    @Override
    protected void init() {
        // 初始化处理初始数据
        initDataProcess();
    }


    /** 上传文件执行完毕后处理方法 */
    protected void uploadFilesFinished() {
        saveDataFinished();
    }

    /**
     * 从页面获取数据
     */
    protected abstract void getDataFromView();

    /**
     * 保存数据
     */
    protected abstract void saveData();

    /**
     * 数据验证
     */
    protected abstract boolean validate();

    /**
     * 保存数据处理
     */
    protected void saveDateProcess() {
        getDataFromView();
        if (validate()) {
            saveData();
        } else {
            if (mFocusView != null) {
                mFocusView.requestFocus();
            }
        }
    }

    @Override
    protected void setTitleBarRightBtn() {
        super.setRightBtnSave(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭软键盘
                ImeUtil.hideIme(mActivity);
                saveDateProcess();
            }
        });
    }

    @Override
    protected void handleOtherMessage(Message msg) {
        switch (msg.what) {
            case MSG_WHAT_UPFILES_COMPLETED:
                uploadFilesFinished();
                break;
        }
    }

    protected void uploadFile(final String classPk, final String classType) {
        // A null or empty stack ends the chain: the completion message runs uploadFilesFinished on
        // the UI thread.
        if (uploadFiles == null || uploadFiles.size() < 1) {
            mHandler.sendEmptyMessage(MSG_WHAT_UPFILES_COMPLETED);
            return;
        }
        String path = uploadFiles.pop();
        SaveErrorStopResponseHandler errorHander = new SaveErrorStopResponseHandler();
        try {
            // Counted before classPk is parsed, so a NumberFormatException from a non-numeric
            // classPk reaches the stop handler below, which resets the count.
            addProgressSave();
            long classPkValue = 0;
            // An empty classPk is sent as 0.
            if (!TextUtils.isEmpty(classPk)) {
                classPkValue = Long.parseLong(classPk);
            }
            InterfaceManagerBase.updateFile(getActivity(), userAccount.getId(),
                    userAccount.getCompanyId(), classPkValue, classType, path,
                    new IProgressLoad() {
                        @Override
                        public void onProgress(float schedule) {
                        }
                    }, new SaveSuccessCallbackResponseHandler(new ICallbackListener() {
                        @Override
                        public void callback(Object obj) {
                            // A response that is not JSON is logged and skipped, and the next
                            // upload still starts.
                            try {
                                JSONObject json = new JSONObject(obj.toString());
                                if (json != null && json.has(fileIdFieldName)) {
                                    if (uploadFilesIds == null) {
                                        uploadFilesIds = new ArrayList<String>();
                                    }
                                    uploadFilesIds.add(json.getString(fileIdFieldName));
                                }
                            } catch (JSONException e) {
                                LogUtil.e("DATA", "数据错误", e);
                            } catch (Exception e) {
                                LogUtil.e("DATA", "数据错误", e);
                            }
                            // Runs inside SaveSuccessCallbackResponseHandler before it reads the
                            // counter, so the next file's addProgressSave keeps the count above
                            // zero until the stack runs out.
                            uploadFile(classPk, classType);
                        }
                    }), errorHander);
        } catch (Exception e) {
            // A failure while starting the request goes to the same stop handler; exceptions
            // thrown by that handler are dropped.
            try {
                errorHander.error(e.getMessage());
            } catch (Exception e1) {
            }
        }
    }

    protected void uploadFiles(String classPk, String classType, List<String> files)
            throws Exception {
        if (files == null || files.size() <= 0) {
            mHandler.sendEmptyMessage(MSG_WHAT_UPFILES_COMPLETED);
            return;
        }
        // Copies the list so popping leaves the caller's list intact; any previous batch's stack
        // is replaced.
        uploadFiles = new Stack<String>();
        uploadFiles.addAll(files);
        uploadFile(classPk, classType);
    }
}
