package com.daldelor.mobilecrm.ui.home.todo;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.todo.ToDo;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.net.InterfaceManagerTodo;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.common.SelectUserActivity;
import com.daldelor.mobilecrm.ui.view.SelectImageGrideView;
import com.daldelor.mobilecrm.ui.view.flowlayout.FlowItem;
import com.daldelor.mobilecrm.ui.view.flowlayout.FlowLayout;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.AlertDialogUtil;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.EditTextUtil;
import com.daldelor.raf.util.ImeUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class TodoAddFragment extends CrmBaseTitleBarLoadDataFragment {
    
    /**
     * Set in onCreateView from the hosting activity, so it is usable only once the view has been
     * created; onViewCreated and the upload calls read it.
     */
    private Context mContext;
    @InjectView(R.id.todoContentEditText)
    private EditText todoContent;
    @InjectView(R.id.addPhoneNumImageView)
    private ImageView mAddPhoneNumImageView;
    @InjectView(R.id.flowLayout)
    private FlowLayout mFlowLayout;
    @InjectView(R.id.selectImageGridView)
    private SelectImageGrideView mSelectImageGrideView;
    @InjectView(R.id.expiringTimeLinearLayout)
    private LinearLayout mExpiringTimeLinearLayout;
    @InjectView(R.id.expiringTimeTextView)
    private TextView mExpiringTimeTextView;
    private ToDo todo;
    private ArrayList<String> mSelectReceiverIdList;
    private List<String> mSelectPhotoPath;
    /**
     * Display names kept at the same positions as the chips, so a chip position from a long press
     * indexes this list and mSelectReceiverIdList alike.
     */
    private List<String> mUserNameList;
    private List<FlowItem> mFlowItems;
    /**
     * Matched in onActivityResult to tell the receiver picker's result apart from the results
     * routed to the image grid.
     */
    private static final int SELECT_RECEIVER_REQUEST_CODE = 1;
    
    /**
     * No-op, as are initData and refreshView: the form has nothing to load, and all its state
     * comes from the intent and user input.
     */
    @Override
    public void refreshData() {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mContext = getActivity();
        return inflater
                .inflate(R.layout.fragment_todo_add, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Created here rather than at declaration; initSelectReceivers clears it, so this must run
        // before the call at the end of this method.
        mUserNameList = new ArrayList<String>();
        mProgress = new ProgressDialogUtil(mContext, false);
        // The expiry row starts hidden; while its text is empty, getDataFromView stores an expiry
        // of 0.
        mExpiringTimeLinearLayout.setVisibility(View.GONE);
        
        EditTextUtil.noEmojEdit(getActivity(), todoContent, null, false);
        
        mAddPhoneNumImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        SelectUserActivity.class);
                // The current ids are sent under selectUserIds only when there are some; a null or
                // empty list adds no extra.
                intent.putExtra("isMulSelect", true);
                intent.putExtra("enterpriseContact", true);
                if (mSelectReceiverIdList != null
                        && !mSelectReceiverIdList.isEmpty()) {
                    intent.putStringArrayListExtra("selectUserIds",
                            mSelectReceiverIdList);
                }
                startActivityForResult(intent, SELECT_RECEIVER_REQUEST_CODE);
            }
        });
        
        mFlowLayout
                .setOnItemLongClickListener(new FlowLayout.OnItemLongClickListener() {
                    
                    @Override
                    public void onItemLongClick(final ViewGroup parentView,
                            final View view, final int postion) {
                        AlertDialogUtil ad = new AlertDialogUtil(getActivity());
                        // Only the confirm button removes anything; the cancel listener is empty,
                        // so dismissing leaves the chip in place.
                        ad.showDialog("", "确定要删除该联系人", "确定", "取消",
                                new DialogInterface.OnClickListener() {
                                    
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // The same index is removed from both lists and from the
                                        // child views, which keeps them aligned for later long
                                        // presses and for the ids joined on save.
                                        mSelectReceiverIdList.remove(postion);
                                        mUserNameList.remove(postion);
                                        parentView.removeViewAt(postion);
                                        parentView.requestLayout();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                    }
                                });
                        
                    }
                });
        
        mSelectImageGrideView.setFragment(this, 9);
        
        mExpiringTimeLinearLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The picker opens on today's date each time, not on a previously chosen one.
                final Calendar c = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        getActivity(), new DatePickerDialog.OnDateSetListener() {
                            
                            @Override
                            public void onDateSet(DatePicker view, int year,
                                    int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, hence the +1, and neither month nor
                                // day is zero-padded: month index 2 and day 5 give text ending in
                                // "-3-5". getDataFromView later reads this text back with the
                                // pattern yyyy-MM-dd.
                                mExpiringTimeTextView.setText(new StringBuilder()
                                        .append(year).append("-")
                                        .append((monthOfYear + 1)).append("-")
                                        .append(dayOfMonth).toString());
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                        c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.show();
                
            }
        });
        
        // Preloads receivers from the userIdList extra of the hosting activity's intent; a missing
        // extra leaves the list null, and initSelectReceivers then shows no chips.
        mSelectReceiverIdList = getActivity().getIntent()
                .getStringArrayListExtra("userIdList");
        initSelectReceivers();
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, leaving the current receivers and images
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_RECEIVER_REQUEST_CODE:
                    // The returned list replaces the current receivers; a result without
                    // userIdList sets the list to null, which clears all chips.
                    mSelectReceiverIdList = data
                            .getStringArrayListExtra("userIdList");
                    initSelectReceivers();
                    break;
                // Codes 6 and 8 are not issued in this class; their results go straight to the
                // image grid, code 8 with the path list from the photopath extra.
                case 6:
                    mSelectImageGrideView.setPhotoImage();
                    break;
                case 8:
                    mSelectImageGrideView.setSelectImage(data
                            .getStringArrayListExtra("photopath"));
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Rebuilds the names and chips from mSelectReceiverIdList. Each id is looked up in the local
     * user cache: a found user shows its user name, and an unknown id shows the id itself, both
     * through Html.fromHtml. The chip list is handed to mFlowLayout after each addition. It is
     * also handed over once when empty, so old chips are cleared.
     */
    private void initSelectReceivers() {
        mUserNameList.clear();
        if (mSelectReceiverIdList == null || mSelectReceiverIdList.isEmpty()) {
            mFlowItems = new ArrayList<FlowItem>();
            mFlowLayout.setFlowItems(mFlowItems);
            return;
        }
        
        mFlowItems = new ArrayList<FlowItem>();
        for (String id : mSelectReceiverIdList) {
            // An id that fails to parse, or whose lookup throws, is logged and skipped: it gets no
            // name and no chip, yet it stays in mSelectReceiverIdList.
            try {
                User user = cacheDaoHelper.getUserAccountById(Long
                        .parseLong(id));
                if (user != null) {
                    mUserNameList.add(user.getUserName());
                    FlowItem item = new FlowItem(Html.fromHtml(user
                            .getUserName()));
                    mFlowItems.add(item);
                    mFlowLayout.setFlowItems(mFlowItems);
                } else {
                    mUserNameList.add(id);
                    mFlowItems.add(new FlowItem(Html.fromHtml(id)));
                    mFlowLayout.setFlowItems(mFlowItems);
                }
                
            } catch (NumberFormatException e) {
                LogUtil.e("DATA", "数字转化错误", e);
            } catch (Exception e) {
                LogUtil.e("DATA", "数字转化错误", e);
            }
        }
        
    }
    
    @Override
    protected void initData() {
    }
    
    @Override
    protected void refreshView() {
    }
    
    @Override
    protected void setTitleBarTitles() {
        super.setOnlyOneTitle("新建待办");
    }
    
    @Override
    protected void setTitleBarLeftBtn() {
        setLeftBtnCancel();
    }
    
    @Override
    protected void setTitleBarRightBtn() {
        mTitleBar.setRightButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImeUtil.hideIme(mActivity);
                getDataFromView();
                if (validate()) {
                    try {
                        mProgress.showProgress();
                        InterfaceManagerTodo.addTodoInfo(getActivity(), todo,
                                new ISuccessResponseHandler<Object>() {
                                    @Override
                                    public void success(Object retObj)
                                            throws Exception {
                                        // Only a JSONObject response goes on to the image and
                                        // close steps. The new record's id comes from taskSendId
                                        // and stays 0 when that key is absent; images are attached
                                        // to it under the key type task_send_info.
                                        if (retObj instanceof JSONObject) {
                                            JSONObject jsonObj = (JSONObject) retObj;
                                            long recordId = 0;
                                            if (jsonObj.has("taskSendId")) {
                                                recordId = jsonObj
                                                        .getLong("taskSendId");
                                            }
                                            
                                            mSelectPhotoPath = mSelectImageGrideView
                                                    .getSelectedImageList();

                                            if (mSelectPhotoPath != null
                                                    && !mSelectPhotoPath.isEmpty()) {
                                                try {
                                                    // Starts the upload chain at index 0; if starting it
                                                    // throws, the screen still closes through handler.
                                                    uploadRecordResourse(
                                                            recordId,
                                                            "task_send_info",
                                                            0,
                                                            mSelectPhotoPath
                                                                    .size());
                                                } catch (Exception e) {
                                                    LogUtil.e("NET", "上传接口错误",
                                                            e);
                                                    handler.sendEmptyMessage(0);
                                                }
                                            } else {

                                                handler.sendEmptyMessage(0);
                                            }

                                        }
                                    }
                                }, new IErrorResponseHandler<String>() {
                                    @Override
                                    public void error(String retObj)
                                            throws Exception {
                                        mProgress.hideProgress();
                                        
                                    }
                                });
                    } catch (Exception e) {
                        // Exceptions thrown while starting the request are logged, and the
                        // progress dialog is hidden here.
                        LogUtil.e("NET", "接口错误", e);
                        mProgress.hideProgress();
                    }
                }
            }
        });
    }
    
    // Uploads the selected images one after another; once all are done the screen is closed.
    private void uploadRecordResourse(final long recordId,
            final String keyType, final int imageIndex, final int imageSize)
            throws Exception {
        // Each upload's success calls this again with the next index. For three images the calls
        // run with index 0, 1 and 2, then with 3, which equals imageSize and sends the close
        // message.
        if (imageIndex >= imageSize) {
            handler.sendEmptyMessage(0);
        } else {
            InterfaceManagerBase.updateFile(mContext, userAccount.getId(),
                    userAccount.getCompanyId(), recordId, keyType,
                    mSelectPhotoPath.get(imageIndex), null,
                    new ISuccessResponseHandler<Object>() {
                        
                        @Override
                        public void success(Object retObj) throws Exception {
                            uploadRecordResourse(recordId, keyType,
                                    imageIndex + 1, imageSize);
                            
                        }
                    }, new IErrorResponseHandler<String>() {
                        
                        @Override
                        public void error(String retObj) throws Exception {
                            // A failed upload ends the chain: the remaining images are not sent,
                            // the close message is queued and a toast is shown through
                            // msgShowInThread.
                            handler.sendEmptyMessage(0);
                            ToastUtil.msgShowInThread(mContext, "图片上传失败", 1);
                        }
                    });
        }
    }
    
    /**
     * Every message, whatever its what value, hides the progress dialog and finishes the hosting
     * activity. The no-image path and both the end and the failure of the upload chain send 0
     * here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mProgress.hideProgress();
            getActivity().finish();
        }
    };
    
    protected void getDataFromView() {
        todo = new ToDo();
        todo.setUserId(userAccount.getId());
        todo.setCompanyId(userAccount.getCompanyId());
        todo.setContent(todoContent.getText().toString().trim());
        if (mSelectReceiverIdList != null && !mSelectReceiverIdList.isEmpty()) {
            StringBuffer idSB = new StringBuffer();
            for (String id : mSelectReceiverIdList) {
                idSB.append(id).append(",");
            }
            // Ids are joined with a trailing comma that the substring drops, so ["12", "34"]
            // becomes "12,34". With no receivers, the field is not set here.
            todo.setReceiveUserIds(idSB.substring(0, idSB.length() - 1));
        }
        
        String expiringTime = mExpiringTimeTextView.getText().toString();
        
        // An empty expiry text stores 0; otherwise the text is parsed as yyyy-MM-dd and stored as
        // epoch milliseconds.
        if (TextUtils.isEmpty(expiringTime)) {
            todo.setExpiringDate(0L);
        } else
            todo.setExpiringDate(DateUtil.strToDate(expiringTime, "yyyy-MM-dd")
                    .getTime());
        
    }
    
    /**
     * Checks run in order, content first, so only the first missing item is reported in a toast.
     * The receiver check sees the joined id string built by getDataFromView.
     */
    protected boolean validate() {
        boolean isValid = false;
        
        if (TextUtils.isEmpty(todo.getContent())) {
            ToastUtil.msgShow(getActivity(), "请填写待办内容!", 1);
        } else if (TextUtils.isEmpty(todo.getReceiveUserIds())) {
            ToastUtil.msgShow(getActivity(), "请选择待办接收人!", 1);
        } else {
            isValid = true;
        }
        return isValid;
    }
}
