/*
 * Shows a timeline of sales records for a business customer, personal customer, opportunity or
 * contract, and lets the user add records and comment on them. refreshData picks the service call
 * by keyType and passes recordIdSet; getSalesRecordList turns the JSON reply into SalesRecord
 * objects, and refreshView fills in user names and photos from the local cache before handing the
 * list to the TimeLine view. Sending text saves a new record for keyId and, on success, posts a
 * message to the handler, which clears the input and asks the parent fragment to reload. Clicking
 * a record or one of its comments sets isDiscuss, currentClickRecord and currentClickDiscuss and
 * opens a comment dialog, and discussComment reads that shared state to build and send the
 * comment.
 */
package com.daldelor.mobilecrm.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.customer.CustomerVisitDiscuss;
import com.daldelor.mobilecrm.model.order.OrderRecordDiscuss;
import com.daldelor.mobilecrm.model.record.SalesRecord;
import com.daldelor.mobilecrm.model.record.SalesRecordDiscuss;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerChance;
import com.daldelor.mobilecrm.net.InterfaceManagerCustomer;
import com.daldelor.mobilecrm.net.InterfaceManagerOrder;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarFragment;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.followup.BusinessCustomerMainFragment;
import com.daldelor.mobilecrm.ui.followup.PersonalCustomerMainFragment;
import com.daldelor.mobilecrm.ui.sales.chance.SalesOpportunitiesMainFragment;
import com.daldelor.mobilecrm.ui.sales.order.SalesContractMainFragment;
import com.daldelor.mobilecrm.ui.view.map.LocationClickListener;
import com.daldelor.mobilecrm.util.showphoto.ShowPhotosPagerFragmentActivity;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.listener.ICallbackListener;
import com.daldelor.raf.ui.view.timeline.TimeLine;
import com.daldelor.raf.ui.view.timeline.TimeLineContent;
import com.daldelor.raf.util.ImeUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordFragment extends CrmBaseTitleBarLoadDataFragment {

    /**
     * The four type strings are compared against keyType to choose the service, the add call and
     * the parent fragment class; a keyType matching none of them makes refreshData, the send
     * button and refreshMain do nothing.
     */
    public static final String TYPE_BUSINESS_CUSTOMER_STRING = "businessCustomer";
    public static final String TYPE_PERSONAL_CUSTOMER_STRING = "personalCustomer";
    public static final String TYPE_OPPORTUNITY_STRING = "Opportunity";
    public static final String TYPE_CONTRACT_STRING = "Contract";
    
    /**
     * Keys of the parameter map passed to NewRecordFragment when the add-image button is tapped.
     */
    public final static String INTENT_KEY_ID = "keyId";
    public final static String INTENT_KEY_TYPE = "keyType";
    public final static String INTENT_RECORD_CONTENT = "recordContent";

    /**
     * Message codes for the handler; they only need to differ from each other, since any other
     * code falls through to a plain redraw.
     */
    private final static int MSG_MAIN_REFRESH_DATA = 344865;
    
    private final static int MSG_CONTENT_NO_NULL = 74565;

    private Context mContext;

    private TimeLine mRecordListView;
    private EditText mMessageEditText;
    private ImageView mAddImageView;
    private Button mSendButton;
    /**
     * List handed to the TimeLine view; refreshView rebuilds it in the same order as recordList,
     * so a timeline position also indexes recordList.
     */
    private List<TimeLineContent> mTimeLineContents;
    private List<SalesRecord> recordList;

    private LinearLayout mRecordLinearLayout;

    /**
     * Set when a record or comment is clicked and cleared by the dialog's cancel button or by
     * discussComment; while it is true the send button saves nothing.
     */
    private boolean isDiscuss;
    private SalesRecord currentClickRecord;
    private SalesRecordDiscuss currentClickDiscuss;
    
    private String recordIdSet;
    private boolean showInputRow;
    
    /**
     * The system recreates fragments through this no-argument constructor, which leaves the four
     * arguments at their defaults until onCreate restores them from the saved state.
     */
    public RecordFragment() {
        super();
    }

    /**
     * recordIdSet selects which records are loaded, and "0" means none. showInputRow controls whether
     * the input row is shown.
     */
    public RecordFragment(long keyId, String keyType, String recordIdSet, boolean showInputRow) {
        // The arguments are kept in plain fields rather than an arguments bundle, so
        // onSaveInstanceState and onCreate must carry them across recreation.
        super();
        this.keyId = keyId;
        this.keyType = keyType;
        this.recordIdSet = recordIdSet;
        this.showInputRow = showInputRow;
        
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment has saved state; a freshly constructed one keeps the values
        // given to the four-argument constructor.
        if(savedInstanceState!=null){
            keyId=savedInstanceState.getLong("keyId");
            keyType=savedInstanceState.getString("keyType");
            recordIdSet=savedInstanceState.getString("recordIdSet");
            showInputRow=savedInstanceState.getBoolean("showInputRow");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("keyId",keyId);
        outState.putString("keyType",keyType);
        outState.putString("recordIdSet",recordIdSet);
        outState.putBoolean("showInputRow",showInputRow);
    }

    /**
     * Reloads only when the value changes, so setting the same set twice sends no request. The
     * current recordIdSet must be non-null, because equals is called on it.
     */
    public void setRecordIdSet(String recordIdSet){
        if(!this.recordIdSet.equals(recordIdSet)){
            this.recordIdSet = recordIdSet;
            refreshData();
        }
    }
    
    /**
     * Network callbacks post here instead of touching views directly; the handler runs on the
     * looper of the thread that constructs the fragment.
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if(msg.what == MSG_CONTENT_NO_NULL){
                Toast.makeText(getActivity(), "记录内容不能为空", Toast.LENGTH_SHORT).show();
            }
            else if(msg.what == MSG_MAIN_REFRESH_DATA){
                // Reached after a record save succeeds: the input is cleared and the parent is
                // asked to reload, which can then hand this fragment a new recordIdSet.
                mMessageEditText.setText("");
                refreshMain();
            }else{
                mRecordListView.notifyDataSetChanged();
            }
        };
    };
    
    /**
     * Id of the owning customer, opportunity or contract; sent with every new record and passed to
     * NewRecordFragment as a string.
     */
    private long keyId;

    private String keyType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_customer_main_record,
                container, false);
        
        mContext = getActivity();
        mAddImageView = (ImageView) view.findViewById(R.id.addImageView);
        mSendButton = (Button) view.findViewById(R.id.sendButton);

        mTimeLineContents = new ArrayList<TimeLineContent>();
        mRecordListView = (TimeLine) view.findViewById(R.id.recordListView);
        // The timeline doubles as the inherited mProgress view.
        mProgress = mRecordListView;

        mMessageEditText = (EditText) view.findViewById(R.id.messageEditText);
        mRecordLinearLayout = (LinearLayout) view.findViewById(R.id.recordLinearLayout);
        return view;
    }

    @Override
    protected void initData() {
        if(showInputRow){
            mRecordLinearLayout.setVisibility(View.VISIBLE);
        }
        else{
            mRecordLinearLayout.setVisibility(View.GONE);
        }
        
        setListenerToView();
    }

    /**
     * Rebuilds the timeline from recordList. Each record's user id is looked up in the local cache
     * to fill in the name and photo; a record whose user is not cached keeps whatever name and
     * photo it already has. A null or empty recordList gives an empty timeline.
     */
    @Override
    protected void refreshView() {

        try {
            mTimeLineContents.clear();
            if (recordList != null && !recordList.isEmpty()) {
                for (SalesRecord record : recordList) {
                    User user = cacheDaoHelper
                            .getUserAccountById(record.getRecordUserId());

                    if (user != null) {
                        record.setUserName(user.getUserName());
                        record.setUserPicUrl(user.getPhotoSrc(mActivity));
                    }
                    // Each record gets its own listener bound to this fragment, so taps on a
                    // record's location point are handled here.
                    record.setlocationPointClickListener(new LocationClickListener(this));
                    mTimeLineContents.add(record);
                }
            }
            mRecordListView.setTimeLineContents(mTimeLineContents);
            // Selecting the position equal to the size scrolls to the end, so the newest entries
            // at the bottom are visible.
            mRecordListView.setSelection(mTimeLineContents.size());
        } catch (SQLException e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        }

    }

    /**
     * Parses a reply such as {"recordList":[a,b]} into two SalesRecords in array order and
     * redraws. A JSONObject without a "recordList" key sets recordList to null, which refreshView
     * shows as an empty timeline; a null or non-JSONObject reply leaves the current list
     * untouched. Any exception, including parse errors, is printed and swallowed.
     */
    private void getSalesRecordList(Object retObj)throws SQLException {
        try {
            if (retObj != null && retObj instanceof JSONObject) {
                JSONObject jsonObject = (JSONObject) retObj;
                List<SalesRecord> list = null;
                if (jsonObject.has("recordList")) {
                    JSONArray array = jsonObject.getJSONArray("recordList");
                    if (array != null) {
                        list = new ArrayList<SalesRecord>();
                        for (int i = 0; i < array.length(); i++) {
                            SalesRecord model = new SalesRecord();
                            JSONObject jsObject = array.getJSONObject(i);
                            model.fromJsonObject(mActivity, jsObject);
                            list.add(model);
                        }
                    }

                }
                recordList = list;
                refreshView();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Business and personal customers share the customer service; opportunities and contracts each
     * use their own. At most one branch matches, so at most one request is in flight per call. The
     * progress indicator is removed before parsing so it goes away even if parsing fails.
     */
    @Override
    public void refreshData() {
        if(!"0".equals(recordIdSet)){
            if(TYPE_BUSINESS_CUSTOMER_STRING.equals(keyType) || TYPE_PERSONAL_CUSTOMER_STRING.equals(keyType)){
                addProgress();
                InterfaceManagerCustomer.getCustomerRecordList(getActivity(),
                        recordIdSet, new RefreshSuccessResponseHandler() {
                            @Override
                            public void success(Object retObj) throws Exception {
                                removeProgress();
                                getSalesRecordList(retObj);
                            }
                        }, new RefreshErrorResponseHandler());
            }
            if(TYPE_OPPORTUNITY_STRING.equals(keyType)){
                addProgress();
                InterfaceManagerChance.getChanceRecordList(mContext,
                        recordIdSet, new RefreshSuccessResponseHandler() {
                            @Override
                            public void success(Object retObj) throws Exception {
                                removeProgress();
                                getSalesRecordList(retObj);
                            }
                        }, new RefreshErrorResponseHandler());
           }
           if(TYPE_CONTRACT_STRING.equals(keyType)){
                addProgress();
                InterfaceManagerOrder.getOrderRecordList(mContext,
                        recordIdSet, new RefreshSuccessResponseHandler() {
                            @Override
                            public void success(Object retObj) throws Exception {
                                removeProgress();
                                getSalesRecordList(retObj);
                            }
                        }, new RefreshErrorResponseHandler());
           }
        }
    }

    /**
     * Left empty: this fragment puts nothing on a title bar.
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

    private void setListenerToView() {
        // Re-enables sending each time listeners are attached.
        mSendButton.setEnabled(true);
        mRecordListView
                .setOnClickItemImageListener(new TimeLine.onItemClickListener() {

                    @Override
                    public void OnItemClickListener(TimeLineContent content,
                            View view, int position) {
                        // A tap on an item's image opens the photo pager only when the item has
                        // image URLs; the cast requires getImageUrls to return an ArrayList.
                        if (content.getImageUrls(mActivity) != null
                                && !content.getImageUrls(mActivity).isEmpty()) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(),
                                    ShowPhotosPagerFragmentActivity.class);
                            intent.putStringArrayListExtra(
                                    "imageUrls",
                                    (ArrayList<String>) content.getImageUrls(mActivity));
                            intent.putExtra("imageIndex",
                                    position);
                            startActivity(intent);
                        }
                    }
                });

        mAddImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Carries the text typed so far, the owner id and the type to NewRecordFragment,
                // which opens in a FragmentContainerActivity through the parent fragment; the
                // parent must be a CrmBaseTitleBarFragment or the cast fails.
                Map<String, Serializable> params = new HashMap<String, Serializable>();
                params.put(INTENT_RECORD_CONTENT, mMessageEditText.getText()
                        .toString().trim());
                params.put(INTENT_KEY_ID, String.valueOf(keyId));
                params.put(INTENT_KEY_TYPE, keyType);
                ((CrmBaseTitleBarFragment) getParentFragment())
                        .gotoFragmentInActivity(
                                FragmentContainerActivity.class,
                                NewRecordFragment.class.getName(), params);

            }
        });

        mSendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String content = mMessageEditText.getText().toString().trim();
                // Blank or whitespace-only input is rejected through the handler with a toast, and
                // nothing is sent.
                if (TextUtils.isEmpty(content)) {
                    Message message = new Message();
                    message.what = MSG_CONTENT_NO_NULL;
                    handler.sendMessage(message);
                } else {
                    if (!isDiscuss) {
                        //保存记录
                        if(TYPE_BUSINESS_CUSTOMER_STRING.equals(keyType) || TYPE_PERSONAL_CUSTOMER_STRING.equals(keyType)){
                        // Customer records are sent with fixed zero and empty-string values for
                        // the extra arguments; only the user, owner id and content come from the
                        // screen.
                        InterfaceManagerCustomer.addCustomerRecord(mContext,
                                userAccount.getId(), keyId, content, 0, 0, "",
                                "", new ISuccessResponseHandler<Object>() {

                                    @Override
                                    public void success(Object retObj)
                                            throws Exception {
                                        Message msg = new Message();
                                        msg.what = MSG_MAIN_REFRESH_DATA;
                                        handler.sendMessage(msg);

                                    }

                                }, new RefreshErrorResponseHandler());
                        }
                        if(TYPE_OPPORTUNITY_STRING.equals(keyType)){
                        // Opportunity records are sent with fixed literal stage and percentage
                        // values rather than values chosen on screen.
                        InterfaceManagerChance.addChanceRecord(mContext,
                        		userAccount.getId(), keyId, content, 0, "初步接洽", "10%", new ISuccessResponseHandler<Object>() {

                                    @Override
                                    public void success(Object retObj)
                                            throws Exception {
                                        Message msg = new Message();
                                        msg.what = MSG_MAIN_REFRESH_DATA;
                                        handler.sendMessage(msg);

                                    }

                                }, new RefreshErrorResponseHandler());
                        }
                        if(TYPE_CONTRACT_STRING.equals(keyType)){
                            // Each of the three add calls posts the same refresh message on
                            // success, so the follow-up is the same for every record type.
                            InterfaceManagerOrder.addOrderRecord(mContext, userAccount.getId(), keyId, content, new ISuccessResponseHandler<Object>() {

							@Override
							public void success(Object retObj) throws Exception {
								   Message msg = new Message();
		                            msg.what = MSG_MAIN_REFRESH_DATA;
		                            handler.sendMessage(msg);
							}

							}, new RefreshErrorResponseHandler());
                        } 

                    }
                    // This redraws from the current contents, so a newly sent record appears only
                    // after a later reload. When a record is saved, the input is cleared only once
                    // the save succeeds.
                    mRecordListView.setTimeLineContents(mTimeLineContents);
                    mRecordListView.setSelection(mTimeLineContents.size());
                    // When isDiscuss is true no request was made above, and the text is cleared at
                    // once.
                    if (isDiscuss) {
                        mMessageEditText.setText("");
                    }
                }
            }
        });

        mRecordListView
                .setOnItemClickListener(new TimeLine.onItemClickListener() {

                    @Override
                    public void OnItemClickListener(TimeLineContent content,
                            View view, int position) {
                        // Marks a plain comment on the clicked record; position indexes recordList
                        // because mTimeLineContents mirrors its order. currentClickDiscuss is not
                        // changed here.
                        isDiscuss = true;
                        currentClickRecord = recordList
                                .get(position);
                        showDiscussDialog();
                    }
                });
        mRecordListView
                .setOnContentDiscussClickListener(new TimeLine.OnContentDiscussClickListener() {

                    @Override
                    public void onContentDiscussClickListener(
                            TimeLineContent content, View view, int position) {
                        isDiscuss = true;
                        // Here position indexes the record's own comment list, not the timeline,
                        // so the clicked comment becomes the one being replied to.
                        currentClickRecord = (SalesRecord) content;
                        currentClickDiscuss = currentClickRecord.getRecordDiscussesList().get(position);
                        showDiscussDialog();

                    }
                });

    }

    /**
     * Builds a one-field comment dialog. If the selected comment was written by someone other than
     * the current user, the hint names that person as the reply target; otherwise a generic prompt
     * is shown.
     */
    private void showDiscussDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final EditText editText = new EditText(mActivity);
        if(currentClickDiscuss != null 
                && currentClickDiscuss.getDiscussantId() != userAccount.getId()){
            editText.setHint("回复"+currentClickDiscuss.getDiscussantName());
        }else{
            editText.setHint("请输入评论内容");
        }
        // Request focus
        editText.requestFocus();
        // Asks for the soft keyboard right away so the user can type as soon as the dialog opens.
        ImeUtil.showSoftInput(editText);
        editText.setBackgroundResource(0);
        builder.setTitle("评论内容")
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is not trimmed, so whitespace-only input counts as non-empty
                        // and is sent; truly empty input only shows a toast and leaves the
                        // selection state set.
                        String content = editText.getText().toString();
                        if (TextUtils.isEmpty(content)) {
                            ToastUtil.msgShow(mActivity, "请输入评论内容!",
                                    Toast.LENGTH_SHORT);
                        } else {

                            discussComment(content);
                        }

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the selected comment makes a later record click start a plain
                        // comment instead of a reply. isDiscuss and currentClickRecord are cleared
                        // too, so the send button saves records again.
                        currentClickDiscuss = null;
                        currentClickRecord = null;
                        isDiscuss = false;
                        dialog.dismiss();
                    }
                }).show();

    }


	/**
	 * Asks the parent fragment to reload its main data. The parent must be the main fragment class
	 * that matches keyType, or the cast throws ClassCastException.
	 */
	public void refreshMain() {
        if(TYPE_BUSINESS_CUSTOMER_STRING.equals(keyType)){
            ((BusinessCustomerMainFragment)getParentFragment()).getMainInfo();
        }
        if(TYPE_PERSONAL_CUSTOMER_STRING.equals(keyType)){
            ((PersonalCustomerMainFragment)getParentFragment()).getMainInfo();
        }
        if(TYPE_OPPORTUNITY_STRING.equals(keyType)){
            ((SalesOpportunitiesMainFragment)getParentFragment()).getMainInfo();
        }
        if(TYPE_CONTRACT_STRING.equals(keyType)){
               ((SalesContractMainFragment)getParentFragment()).getMainInfo();
        }
    }
    
    /**
     * Sends the comment for currentClickRecord and does nothing if no record is selected. The
     * reply target is set only when replying to another user's comment; commenting on your own
     * comment or on the record itself sends no replyee.
     */
    private void discussComment(String discussContent) {

        if (currentClickRecord != null) {

            // 保存评论
            if (TYPE_BUSINESS_CUSTOMER_STRING.equals(keyType)
                    || TYPE_PERSONAL_CUSTOMER_STRING.equals(keyType)) {
                // The model objects copy the record id and reply target now, so the request is
                // unaffected by the fields being cleared below.
                final CustomerVisitDiscuss visitDiscuss = new CustomerVisitDiscuss();
                visitDiscuss.setCustomerVisitId(currentClickRecord.getId());
                visitDiscuss.setDiscussantId(userAccount.getId());
                if(currentClickDiscuss != null && currentClickDiscuss.getDiscussantId() != userAccount.getId()){
                visitDiscuss.setReplyeId(currentClickDiscuss.getDiscussantId());
                }
                visitDiscuss.setContent(discussContent);

                InterfaceManagerCustomer.addCustomerVisitDiscuss(mActivity,
                        visitDiscuss,
                        new SaveSuccessCallbackResponseHandler( 
                                new ICallbackListener() {

                                    @Override
                                    public void callback(Object obj) {

                                        // On a successful save the list is reloaded so the new
                                        // comment appears, and the selection and keyboard are
                                        // cleared.
                                        refreshData();
                                        currentClickDiscuss = null;
                                        currentClickRecord = null;
                                        //隐藏键盘
                                        ImeUtil.hideIme(mActivity);

                                    }
                                }), new SaveErrorResponseHandler());

            }
            if (TYPE_CONTRACT_STRING.equals(keyType) ) {
                final OrderRecordDiscuss orderRecordDiscuss = new OrderRecordDiscuss();
                // The contract branch mirrors the customer branch, but uses the order comment
                // model and service.
                orderRecordDiscuss.setOrdersVisitId(currentClickRecord.getId());
                orderRecordDiscuss.setDiscussantId(userAccount.getId());
                if(currentClickDiscuss != null && currentClickDiscuss.getDiscussantId() != userAccount.getId()){
                orderRecordDiscuss.setReplyeId(currentClickDiscuss.getDiscussantId());
                }
                orderRecordDiscuss.setContent(discussContent);

                InterfaceManagerOrder.addOrderRecordDiscuss(mActivity,
                		orderRecordDiscuss,
                        new SaveSuccessCallbackResponseHandler( 
                                new ICallbackListener() {

                                    @Override
                                    public void callback(Object obj) {

                                        refreshData();
                                        currentClickDiscuss = null;
                                        currentClickRecord = null;
                                        //隐藏键盘
                                        ImeUtil.hideIme(mActivity);

                                    }
                                }), new SaveErrorResponseHandler());

            }
            if (TYPE_OPPORTUNITY_STRING.equals(keyType)
                    ) {

                }
            // Runs right after the request is dispatched, without waiting for its reply, so
            // isDiscuss is false again and the send button saves records even while the comment is
            // still in flight.
            currentClickRecord = null;
            currentClickDiscuss = null;
            isDiscuss = false;
        }
    }

}
