/*
 * Base for title-bar fragments that load data in the background and save it through network
 * requests, coordinating both with two task counters and a UI-thread Handler. On each start (or
 * only the first, when isOnlyInitOnce is set) init runs initData and refreshData on an AsyncTask,
 * and a MSG_WHAT_REFRSH_VIEW message moves refreshView onto the Handler's thread. Each request is
 * counted with addProgress or addProgressSave before it goes out, and the inner response handlers
 * decrement the matching counter, acting only when it reaches zero so the last of several parallel
 * requests triggers the reload, save completion or error toast. Progress indicators are shown and
 * hidden only through Handler messages.
 */
package com.daldelor.mobilecrm.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.listener.ICallbackListener;
import com.daldelor.raf.ui.view.progress.IProgress;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.ui.view.progress.ProgressTitleUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class CrmBaseTitleBarLoadDataFragment extends CrmBaseTitleBarFragment {

    // 带titlebar的基本fragment

    protected IProgress mProgress;
    /**
     * Separate indicator for save requests, a non-cancelable dialog built in onViewCreated, while
     * mProgress is the title-bar indicator; each is paired with its own counter below.
     */
    protected IProgress mProgressSave;

    // 任务计数器
    protected final AtomicInteger processCounter = new AtomicInteger(0);
    /**
     * Counts save requests in flight, kept apart from processCounter so refresh and save batches
     * finish independently.
     */
    protected final AtomicInteger processCounterSave = new AtomicInteger(0);

    // 是否只初始化一次,可在子类onViewCreated中修改
    protected boolean isOnlyInitOnce = false;

    // 保存成功后是否刷新数据
    protected boolean isRefreshAfterSave = true;

    // 保存成功后是否需要关闭页面,默认不关闭页面
    protected boolean isFinishPageAfterSave = false;

    // 初始化标志
    protected boolean isInitedOnce = false;

    /**
     * Codes handled by ThisHandler; any code it does not list goes to handleOtherMessage, which is
     * why the subclasses use 2001 and 2002 for their own messages.
     */
    protected final static int MSG_WHAT_ONCOMPLETE = 1000;
    protected final static int MSG_WHAT_REFRSH_VIEW = 1001;
    protected final static int MSG_WHAT_ONWAIT = 1002;
    protected final static int MSG_WHAT_ONWAIT_SAVE = 1003;
    protected final static int MSG_WHAT_ONCOMPLETE_SAVE = 1004;
    protected final static int MSG_WHAT_ONERROR = 1005;
    protected final static int MSG_WHAT_ONERROR_SAVE = 1006;

    /**
     * Runs on the thread that created it (onViewCreated, the UI thread) and holds the fragment
     * weakly, so a queued message neither keeps the fragment reachable nor runs once it has been
     * collected.
     */
    private static class ThisHandler extends Handler {

        private WeakReference<CrmBaseTitleBarLoadDataFragment> mOuter;

        public ThisHandler(CrmBaseTitleBarLoadDataFragment out) {
            mOuter = new WeakReference<CrmBaseTitleBarLoadDataFragment>(out);
        }

        @Override
        public void handleMessage(Message msg) {
            CrmBaseTitleBarLoadDataFragment outer = mOuter.get();
            if (outer != null) {
                switch (msg.what) {
                    case MSG_WHAT_REFRSH_VIEW:
                        // A throwing refreshView is logged instead of crashing the UI thread.
                        try {
                            outer.refreshView();
                        } catch (Exception e) {
                            LogUtil.e("UI", "刷新页面异常", e);
                        }
                        break;
                    case MSG_WHAT_ONCOMPLETE:
                        outer.onRefreshComplete();
                        break;
                    case MSG_WHAT_ONWAIT:
                        outer.onRefreshStart();
                        break;
                    case MSG_WHAT_ONWAIT_SAVE:
                        outer.onRefreshSaveStart();
                        break;
                    case MSG_WHAT_ONCOMPLETE_SAVE:
                        outer.onRefreshSaveComplete();
                        break;
                    case MSG_WHAT_ONERROR:
                        // The error text travels in msg.obj; anything other than a String becomes
                        // an empty message.
                        String errString = "";
                        if (msg.obj != null && msg.obj instanceof String) {
                            errString = (String) msg.obj;
                        }
                        outer.refreshDataFailed(errString);
                        break;
                    case MSG_WHAT_ONERROR_SAVE:
                        String errSaveString = "";
                        if (msg.obj != null && msg.obj instanceof String) {
                            errSaveString = (String) msg.obj;
                        }
                        outer.saveDataFailed(errSaveString);
                        break;
                    default:
                        outer.handleOtherMessage(msg);
                        break;
                }
            }
        }
    }

    protected Handler mHandler;

    /**
     * Drops every queued message so no refreshView or toast runs against the destroyed view, and
     * stops both indicators so the save dialog does not outlive it.
     */
    @Override
    public void onDestroyView() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mProgress != null) {
            mProgress.stopProgress();
        }
        if (mProgressSave != null) {
            mProgressSave.stopProgress();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Counters restart at zero for each new view, so counts left by an earlier view's requests
        // cannot keep the success handlers from reaching zero.
        processCounter.set(0);
        processCounterSave.set(0);
        // The Handler exists only from here on; addProgress and the other posting helpers check
        // mHandler for null because they may be called earlier.
        mHandler = new ThisHandler(this);
        mContext.setProgress(new ProgressTitleUtil(mTitleBar));
        mProgress = mContext.getProgress();
        mProgressSave = new ProgressDialogUtil(mActivity, false);
    }

    /**
     * With isOnlyInitOnce set, only the first start loads; otherwise every return to the fragment
     * reloads it.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isOnlyInitOnce) {
            if (isInitedOnce) {
                return;
            } else {
                isInitedOnce = true;
            }
        }
        init();
    }

    protected void init() {
        InitAsyncTask asyncTask = new InitAsyncTask();
        asyncTask.execute();
    }

    /** 初始数据方法 */
    protected abstract void initData();

    /** 刷新显示页面 */
    protected abstract void refreshView();

    /** 初始化数据 */
    protected void initDataProcess() {
        // initData runs on the caller's thread, the AsyncTask worker or a response handler, and
        // the view refresh is posted so refreshView runs on the Handler's thread.
        initData();
        mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
    }

    /** 后台初始化并刷新数据 */
    private class InitAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Any exception in initData or refreshData is only logged, so a failed initial load shows
         * no error toast.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                initDataProcess();
                refreshData();
                return true;
            } catch (Exception e) {
                LogUtil.e("DATA", "数据加载错误", e);
            }
            return false;
        }
    }

    /**
     * 处理其他handle消息
     */
    protected void handleOtherMessage(Message msg) {

    }

    /** 隐藏进度 */
    public void onRefreshComplete() {
        if (mProgress != null) {
            mProgress.hideProgress();
        }
    }

    public void onRefreshSaveComplete() {
        if (mProgressSave != null) {
            mProgressSave.hideProgress();
        }
    }

    public void onRefreshStart() {
        if (mProgress != null) {
            mProgress.showProgress();
        }
    }

    public void onRefreshSaveStart() {
        if (mProgressSave != null) {
            // Every addProgressSave posts a start message; the isShowing check keeps a second
            // request from showing the dialog again.
            if (mProgressSave.isShowing() == false) {
                mProgressSave.showProgress();
            }
        }
    }

    /** 刷新数据 */
    public abstract void refreshData();

    /** 加入任務 */
    public void addProgress() {
        processCounter.incrementAndGet();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_WHAT_ONWAIT);
        }
    }

    /**
     * Each removal posts a completion and onRefreshComplete hides the indicator unconditionally,
     * so the indicator is hidden after the first finished request even while others are still
     * counted.
     */
    public void removeProgress() {
        processCounter.decrementAndGet();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_WHAT_ONCOMPLETE);
        }
    }

    public void addProgressSave() {
        // A count left below zero by a stopped batch restarts at one.
        int cur;
        // The compare-and-set loop makes the read and the increment-or-reset one atomic step:
        // after the stop handler sets 0 and a late decrement leaves -1, the next call stores 1,
        // not 0.
        do {
            cur = processCounterSave.get();
        } while (!processCounterSave.compareAndSet(cur, cur < 0 ? 1 : cur + 1));
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_WHAT_ONWAIT_SAVE);
        }
    }

    public void removeProgressSave() {
        removeProgressSaveAndGet();
    }

    /**
     * Returns the count produced by this decrement, so a caller tests its own result instead of
     * rereading a counter another request may have changed in between.
     */
    private int removeProgressSaveAndGet() {
        int left = processCounterSave.decrementAndGet();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_WHAT_ONCOMPLETE_SAVE);
        }
        return left;
    }

    /**
     * For refresh requests counted with addProgress; only a response that finds the count at zero
     * runs the callback and reloads, so with three parallel requests the third response calls
     * initDataProcess.
     */
    public class RefreshSuccessCallbackResponseHandler implements ISuccessResponseHandler<Object> {
        private ICallbackListener callback;

        public RefreshSuccessCallbackResponseHandler(ICallbackListener callback) {
            super();
            this.callback = callback;
        }

        @Override
        public void success(Object retObj) throws Exception {
            removeProgress();
            if (processCounter.get() == 0) {
                if (callback != null) {
                    callback.callback(retObj);
                }
                initDataProcess();
            }
        }
    }

    /**
     * Same as above without a callback: the last outstanding refresh reruns initData and posts the
     * view refresh.
     */
    public class RefreshSuccessResponseHandler implements ISuccessResponseHandler<Object> {
        @Override
        public void success(Object retObj) throws Exception {
            removeProgress();
            if (processCounter.get() == 0) {
                initDataProcess();
            }
        }
    }

    /**
     * Called once the save counter reaches zero; with isFinishPageAfterSave the activity returns
     * RESULT_OK with needRefresh true, the extra that onActivityResult checks before reloading the
     * calling page.
     */
    protected void saveDataFinished() {
        if(isRefreshAfterSave){
            refreshData();
        }        
        if (isFinishPageAfterSave) {
            Intent data = new Intent();
            data.putExtra("needRefresh", true);
            mActivity.setResult(Activity.RESULT_OK, data);
            mActivity.finish();
        }
    }

    protected void saveDataFailed(String err) {
        ToastUtil.msgShow(mActivity, err, Toast.LENGTH_SHORT);
        LogUtil.e("NET", "保存失败", err);
    }

    protected void refreshDataFailed(String err) {
        ToastUtil.msgShow(mActivity, err, Toast.LENGTH_SHORT);
        LogUtil.e("NET", "保存失败", err);
    }

    /**
     * Decrement and test happen in one step, so completion runs on the response that leaves zero
     * pending, for example the second of two parallel saves.
     */
    public class SaveSuccessResponseHandler implements ISuccessResponseHandler<Object> {
        @Override
        public void success(Object retObj) throws Exception {
            if (removeProgressSaveAndGet() == 0) {
                saveDataFinished();
            }
        }
    }

    public class SaveSuccessCallbackResponseHandler implements ISuccessResponseHandler<Object> {
        private ICallbackListener callback;

        public SaveSuccessCallbackResponseHandler(ICallbackListener callback) {
            super();
            this.callback = callback;
        }

        /**
         * The callback runs before the count is read, so a callback that starts another save, as
         * the upload chain does, raises the count again and completion waits for that request.
         */
        @Override
        public void success(Object retObj) throws Exception {
            removeProgressSave();
            if (callback != null) {
                callback.callback(retObj);
            }
            if (processCounterSave.get() == 0) {
                saveDataFinished();
            }
        }
    }

    /**
     * Each failure is logged, but only the one that brings the count to zero posts the error, so a
     * batch of failed refreshes shows one toast.
     */
    public class RefreshErrorResponseHandler implements IErrorResponseHandler<String> {
        @Override
        public void error(String retObj) throws Exception {
            LogUtil.e("NET", "网络异常", retObj);
            removeProgress();
            if (processCounter.get() == 0) {
                mHandler.sendMessage(getErrorMessage(MSG_WHAT_ONERROR, retObj));
            }
        }
    }

    public class SaveErrorResponseHandler implements IErrorResponseHandler<String> {
        @Override
        public void error(String err) throws Exception {
            // As with SaveSuccessResponseHandler, only the response leaving zero pending posts the
            // error; earlier failures only decrement.
            if (removeProgressSaveAndGet() == 0) {
                mHandler.sendMessage(getErrorMessage(MSG_WHAT_ONERROR_SAVE, err));
            }
        }
    }

    /**
     * Abandons the whole save batch: the counter drops to zero at once, the dialog is hidden and
     * the error shown even if other saves are pending; their later decrements push the count
     * negative, which addProgressSave then lifts back to one.
     */
    public class SaveErrorStopResponseHandler implements IErrorResponseHandler<String> {
        @Override
        public void error(String err) throws Exception {
            processCounterSave.set(0);
            mHandler.sendEmptyMessage(MSG_WHAT_ONCOMPLETE_SAVE);
            mHandler.sendMessage(getErrorMessage(MSG_WHAT_ONERROR_SAVE, err));
        }
    }

    private Message getErrorMessage(int what, String err) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = err;
        return msg;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads when a child started with request code 100 returns RESULT_OK and needRefresh
        // true, as saveDataFinished sets when it finishes a page.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getBooleanExtra("needRefresh", false)) {
                refreshData();
            }
        }
    }

}
