/*
 * Shows the approval history of one leaflet as a chat list and lets the viewing user submit a
 * verdict from an approve panel. The first load and every pull fetch the whole approve list for
 * the leaflet id taken from the arguments, and getChatContents turns each record into a chat
 * bubble. While converting, a pending record that belongs to the current user under the boss role
 * posts SHOW_APPROVE_LAYOUT to the handler. Submitting sends verdict code 1 or 2 with the edit
 * text as the opinion. On success it finishes the host activity with RESULT_OK.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.leaflet.Leaflet;
import com.daldelor.mobilecrm.model.leaflet.LeafletApprove;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerLeaflet;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.view.ChatView;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.chatlist.ChatContent;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.FastJsonUtil;
import com.daldelor.raf.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 资料详情
 */
public class PublicityMateriaBosssDeatailContentTwo extends CrmBaseTitleBarLoadDataFragment
{

    @InjectView(R.id.chatview)
    private ChatView mChatView;

    /**
     * Starts empty and is handed to the chat view in onViewCreated. This fragment never adds to
     * it; loaded bubbles go to the ChatHandler instead.
     */
    private List<ChatContent> mChatContents = null;

    /**
     * Read from the "isShowComment" argument, which is false when absent. It sets only the approve
     * panel's initial visibility, because handler messages can show or hide the panel later.
     */
    private boolean isShowComment = false;
    /**
     * Created lazily by createDailog and then reused for every submission.
     */
    private ProgressDialogUtil mDailogProgress;

    @InjectView(R.id.approve_layout)
    private RelativeLayout mApproveLayout;
    @InjectView(R.id.button2)
    private Button mOKBnt;
    @InjectView(R.id.button1)
    private Button mRejecttBnt;
    @InjectView(R.id.content)
    private EditText mContentEdit;

    /**
     * Codes for handler messages. CLEAR_TEXT empties the opinion box and also hides the panel; the
     * other two codes only toggle the panel.
     */
    private static final int CLEAR_TEXT = 1;
    private static final int HIDE_APPROVE_LAYOUT = 2;
    private static final int SHOW_APPROVE_LAYOUT = 3;

    /**
     * Copied from leaflet.getTid() once the arguments are read, and passed to both list requests.
     */
    private long leafletId;

    private Leaflet leaflet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater
                .inflate(R.layout.fragment_publicity_material_detail_boss_content,
                        container, false);

        return view;
    }

    /**
     * Builds the progress dialog on first use only, so repeated submissions share one instance.
     * The dialog is also exposed through the inherited mProgress field.
     */
    private void createDailog()
    {
        if (null == mDailogProgress)
        {
            mDailogProgress = new ProgressDialogUtil(getActivity(), false);
        }
        mProgress = mDailogProgress;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The arguments must carry a Leaflet under "leaflet". Its tid is read on the next line, so
        // a missing value fails here.
        leaflet = (Leaflet) getArguments().getSerializable("leaflet");
        leafletId = leaflet.getTid();
        isShowComment = getArguments().getBoolean("isShowComment");
        mChatContents = new ArrayList<ChatContent>();
        // The list mode is set to BOTH here, and setPullMode below narrows pulling to the start.
        mChatView.getChatListView().setMode(PullToRefreshBase.Mode.BOTH);
        mChatView.setChatContent(mChatContents);
        mOKBnt.setOnClickListener(new BntOnCliclListener());
        mRejecttBnt.setOnClickListener(new BntOnCliclListener());
        mChatView.refreshMessage();
        mChatView.setMessageListener(new MessageListener());
        mChatView.setPullMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // The panel starts from the argument, but getChatContents can still reveal it for a
        // pending boss record.
        if (!isShowComment)
        {
            mApproveLayout.setVisibility(View.GONE);
        }
        else
        {
            mApproveLayout.setVisibility(View.VISIBLE);
        }
    }

    private class BntOnCliclListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                // button2 submits verdict code 1. An empty edit box sends an empty string as the
                // opinion, never null.
                case R.id.button2:
                    String content1 = "";
                    if (!TextUtils.isEmpty(mContentEdit.getText().toString()))
                    {
                        content1 = mContentEdit.getText().toString();
                    }
                    createDailog();
                    mDailogProgress.showProcessDialog("", "正在提交审核");
                    // Sends the current account id, the leaflet tid, the opinion and the code. On
                    // success the host activity closes with RESULT_OK. On failure the dialog
                    // closes and CLEAR_TEXT empties the box and hides the panel.
                    InterfaceManagerLeaflet.approveLeaflet(getActivity(),
                            userAccount.getId(), leaflet.getTid(), content1, 1,
                            new ISuccessResponseHandler<Object>()
                            {

                                @Override
                                public void success(Object retObj)
                                        throws Exception
                                {
                                    ToastUtil.msgShow(getActivity(), "审核成功",
                                            Toast.LENGTH_SHORT);
                                    mDailogProgress.hideProgress();
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }, new IErrorResponseHandler<String>()
                            {
                                @Override
                                public void error(String retObj)
                                        throws Exception
                                {
                                    ToastUtil.msgShow(getActivity(), "审核失败",
                                            Toast.LENGTH_SHORT);
                                    mDailogProgress.hideProgress();
                                    handler.sendEmptyMessage(CLEAR_TEXT);
                                }
                            });
                    break;
                // button1 takes the same path with verdict code 2. Its success handler also posts
                // CLEAR_TEXT before finishing the activity.
                case R.id.button1:

                    String content2 = "";
                    if (!TextUtils.isEmpty(mContentEdit.getText().toString()))
                    {
                        content2 = mContentEdit.getText().toString();
                    }
                    createDailog();
                    mDailogProgress.showProcessDialog("", "正在提交审核");
                    InterfaceManagerLeaflet.approveLeaflet(getActivity(),
                            userAccount.getId(), leaflet.getTid(), content2, 2,
                            new ISuccessResponseHandler<Object>()
                            {
                                @Override
                                public void success(Object retObj)
                                        throws Exception
                                {
                                    ToastUtil.msgShow(getActivity(), "审核成功",
                                            Toast.LENGTH_SHORT);
                                    mDailogProgress.hideProgress();
                                    handler.sendEmptyMessage(CLEAR_TEXT);
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().finish();
                                }
                            }, new IErrorResponseHandler<String>()
                            {

                                @Override
                                public void error(String retObj)
                                        throws Exception
                                {
                                    ToastUtil.msgShow(getActivity(), "审核失败",
                                            Toast.LENGTH_SHORT);
                                    mDailogProgress.hideProgress();
                                    handler.sendEmptyMessage(CLEAR_TEXT);
                                }
                            });
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Feeds the chat view. sendMessage does nothing. Both load callbacks ignore index and request
     * the complete approve list, so a pull from either end gets the same records.
     */
    private class MessageListener implements ChatView.IMessageListener
    {

        @Override
        @SuppressWarnings("unchecked")
        public void sendMessage(String message, ChatView.ChatHandler chatHandler)
        {

        }

        @Override
        @SuppressWarnings("unchecked")
        public void loadMoreMessage(int index, final ChatView.ChatHandler chatHandler)
        {
            InterfaceManagerLeaflet.getleafletapprovelist(getActivity(),
                    leafletId, new ISuccessResponseHandler<Object>()
                    {
                        @Override
                        public void success(Object retObj) throws Exception
                        {
                            // The response text is parsed as JSON, and its "approveList" array is
                            // serialised again so FastJsonUtil can map it to LeafletApprove
                            // records.
                            JSONObject obj = new JSONObject(retObj.toString());
                            List<LeafletApprove> list = FastJsonUtil.json2List(
                                    LeafletApprove.class,
                                    obj.getJSONArray("approveList").toString());
                            List<ChatContent> chatContentList = getChatContents(list);
                            // A null or empty result counts as failure. Here the possibly empty
                            // list is passed on, while refreshMessage passes null.
                            if (chatContentList != null
                                    && chatContentList.size() > 0)
                            {
                                chatHandler
                                        .sendRefreshDataSucceed(chatContentList);
                            }
                            else
                            {
                                chatHandler
                                        .sendRefreshDataFailure(chatContentList);
                            }
                        }
                    }, new IErrorResponseHandler<String>()
                    {
                        @Override
                        public void error(String retObj) throws Exception
                        {
                            chatHandler.sendRefreshDataFailure(null);
                        }
                    });
        }

        @Override
        @SuppressWarnings("unchecked")
        public void refreshMessage(int index, final ChatView.ChatHandler chatHandler)
        {
            InterfaceManagerLeaflet.getleafletapprovelist(getActivity(),
                    leafletId, new ISuccessResponseHandler<Object>()
                    {
                        @Override
                        public void success(Object retObj) throws Exception
                        {
                            JSONObject obj = new JSONObject(retObj.toString());
                            List<LeafletApprove> list = FastJsonUtil.json2List(
                                    LeafletApprove.class,
                                    obj.getJSONArray("approveList").toString());
                            List<ChatContent> chatContentList = getChatContents(list);
                            if (chatContentList != null
                                    && chatContentList.size() > 0)
                            {
                                chatHandler
                                        .sendRefreshDataSucceed(chatContentList);
                            }
                            else
                            {
                                chatHandler.sendRefreshDataFailure(null);
                            }
                        }
                    }, new IErrorResponseHandler<String>()
                    {
                        @Override
                        public void error(String retObj) throws Exception
                        {
                            chatHandler.sendRefreshDataFailure(null);
                        }
                    });

        }
    }

    /**
     * Panel and edit-box changes go through this Handler, so getChatContents and the response
     * callbacks post message codes instead of touching the views themselves.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case CLEAR_TEXT:
                    mContentEdit.setText("");
                    mApproveLayout.setVisibility(View.GONE);
                    break;
                case HIDE_APPROVE_LAYOUT:
                    mApproveLayout.setVisibility(View.GONE);
                    break;
                case SHOW_APPROVE_LAYOUT:
                    mApproveLayout.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Maps records to bubbles in list order. A null or empty list returns null, which both callers
     * treat as failure.
     */
    private List<ChatContent> getChatContents(List<LeafletApprove> list)
    {
        List<ChatContent> chatContentList = null;
        if (list != null && list.size() > 0)
        {
            chatContentList = new ArrayList<ChatContent>();
            for (int i = 0; i < list.size(); i++)
            {
                LeafletApprove cm = list.get(i);
                // A record that belongs to the logged-in user, still has status 0 and is viewed
                // under role "role_boss" reveals the approve panel. Several such records just post
                // the same message more than once.
                if (cm.getUserId() == userAccount.getId()
                        && cm.getStatus() == 0
                        && "role_boss".equals(userAccount.getRoleCode()))
                {
                    handler.sendEmptyMessage(SHOW_APPROVE_LAYOUT);
                }
                ChatContent c = new ChatContent();
                // Status 1 and 2 put a verdict tag before the opinion, and status 0 shows the
                // opinion bare. Any other status leaves the content unset. For example, status 2
                // with opinion "x" gives "[审核不通过] x".
                if (cm.getStatus() == 1)
                {
                    c.setContent("[审核通过] " + cm.getOpinion());
                }
                else if (cm.getStatus() == 2)
                {
                    c.setContent("[审核不通过] " + cm.getOpinion());
                }
                else if (cm.getStatus() == 0)
                {
                    c.setContent(cm.getOpinion());
                }
                // The name comes from the record, or the placeholder "匿名" when it is empty. Both
                // branches give the default head image.
                if (!TextUtils.isEmpty(cm.getUserName()))
                {
                    c.setName(cm.getUserName());
                    c.setUserPicId(R.drawable.default_head_img);
                }
                else
                {
                    c.setName("匿名");
                    c.setUserPicId(R.drawable.default_head_img);
                }
                // For a non-zero user id, the cached account, when one is found, replaces the name
                // and supplies a photo URL. A SQLException is only printed, and the bubble keeps
                // the name set above.
                if (cm.getUserId() != 0)
                {
                    try
                    {
                        User user = cacheDaoHelper.getUserAccountById(cm
                                .getUserId());
                        if (null != user)
                        {
                            c.setName(user.getUserName());
                            c.setUserPicUrl(user.getPhotoCompressedSrc(mActivity));
                        }
                        c.setSelf(false);
                    }
                    catch (SQLException e)
                    {
                        e.printStackTrace();
                    }
                }
                // Approve time is multiplied by 1000, so 1500 becomes 1500000. A zero or negative
                // time leaves the bubble's time unset.
                if(cm.getApproveTime() > 0) {
                    c.setTime(cm.getApproveTime() * 1000);
                }

                chatContentList.add(c);
            }
        }
        return chatContentList;
    }

    /**
     * These base-class hooks stay empty because all loading runs through the chat view listener.
     */
    @Override
    protected void initData()
    {
    }

    @Override
    protected void refreshView()
    {

    }

    @Override
    public void refreshData()
    {
    }

    @Override
    protected void setTitleBarTitles()
    {

    }

    @Override
    protected void setTitleBarLeftBtn()
    {

    }

    @Override
    protected void setTitleBarRightBtn()
    {
    }

    private void loadData()
    {
    }
}
