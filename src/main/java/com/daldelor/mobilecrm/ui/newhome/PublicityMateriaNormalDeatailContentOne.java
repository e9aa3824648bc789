/*
 * Shows a leaflet's approval records as a read-only chat list, along with its collect and comment
 * counts. The Leaflet comes from the "leaflet" argument: its tid is used for every list request
 * and its counters fill two tab labels. Both load callbacks fetch the whole approve list, and
 * getChatContents maps each record to a bubble with the opinion text, a resolved name and photo,
 * and a time multiplied by 1000. The ChatHandler reports success only when at least one bubble
 * results.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.daldelor.raf.util.FastJsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 资料详情
 */
public class PublicityMateriaNormalDeatailContentOne extends CrmBaseTitleBarLoadDataFragment
{

    @InjectView(R.id.chatview)
    private ChatView mChatView;

    @InjectView(R.id.tab2_num)
    private TextView mCommentCount;

    @InjectView(R.id.tab3_num)
    private TextView mCollectInfoCount;

    /**
     * Handed to the chat view empty. This fragment never fills it; loaded bubbles go to the
     * ChatHandler instead.
     */
    private List<ChatContent> mChatContents = null;

    private Leaflet leaflet;

    private long leafletId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {

        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(
                R.layout.fragment_publicity_material_detail_content, container,
                false);

        return view;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // A Leaflet under "leaflet" is required. Its tid, collect count and comment count are all
        // read from it right here.
        leaflet = (Leaflet) getArguments().getSerializable("leaflet");
        leafletId = leaflet.getTid();
        mChatContents = new ArrayList<ChatContent>();
        // The list mode is set to BOTH, and setPullMode below then limits pulling to the start.
        mChatView.getChatListView().setMode(PullToRefreshBase.Mode.BOTH);
        mChatView.setChatContent(mChatContents);
        // tab3_num shows the collect count and tab2_num shows the comment count, each as a plain
        // decimal string.
        mCollectInfoCount.setText(String.valueOf(leaflet.getCollectCount()));
        mCommentCount.setText(String.valueOf(leaflet.getCommentCount()));
        mChatView.refreshMessage();
        mChatView.setMessageListener(new MessageListener());
        mChatView.setPullMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * sendMessage does nothing, since this screen takes no input. Both load callbacks ignore index
     * and always request the full list for leafletId.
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
                            // The response is parsed as JSON, and its "approveList" array is
                            // serialised again so FastJsonUtil can build LeafletApprove objects.
                            JSONObject obj = new JSONObject(retObj.toString());
                            List<LeafletApprove> list = FastJsonUtil.json2List(
                                    LeafletApprove.class,
                                    obj.getJSONArray("approveList").toString());
                            List<ChatContent> chatContentList = getChatContents(list);
                            // An empty or null list counts as failure. loadMoreMessage passes the
                            // list on, while refreshMessage passes null.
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
     * Unlike the boss screen, opinions appear without a status tag and no panel is touched. Null
     * or empty input returns null, which both callers treat as failure.
     */
    private List<ChatContent> getChatContents(List<LeafletApprove> list)
    {
        List<ChatContent> chatContentList = null;
        if (list != null && list.size() > 0)
        {
            chatContentList = new ArrayList<ChatContent>();
            for (int i = 0; i < list.size(); i++)
            {
                ChatContent c = new ChatContent();
                LeafletApprove cm = list.get(i);
                // Time is set here without any check, as approveTime times 1000, so 1500 becomes
                // 1500000. The later check repeats this only for positive values, so a zero time
                // stays 0.
                c.setTime(cm.getApproveTime() * 1000);
                c.setContent(cm.getOpinion());
                // Only the anonymous branch sets the default head image. A named record gets a
                // picture only from the cached account below.
                if (!TextUtils.isEmpty(cm.getUserName()))
                {
                    c.setName(cm.getUserName());
                }
                else
                {
                    c.setName("匿名");
                    c.setUserPicId(R.drawable.default_head_img);
                }
                // For a non-zero user id, a cached account that is found replaces the name and
                // supplies a photo URL. A SQLException is printed and the bubble keeps its earlier
                // name.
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
                if(cm.getApproveTime() > 0) {
                    c.setTime(cm.getApproveTime() * 1000);
                }

                chatContentList.add(c);
            }
        }
        return chatContentList;
    }

    /**
     * These base-class hooks stay empty because loading is driven by the chat view listener.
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
