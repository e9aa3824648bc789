/*
 * Loads a single record named by the message notice passed in the hosting activity's intent, then
 * shows its author, text, images, date and discussion thread, and lets the user post comments or
 * replies. onViewCreated stores the notice, and initData or refreshData fetch the record by the
 * notice's class key and hand it to refreshView, which renders everything and rebuilds the thread
 * through loadDiscusses. Taps on the comment button or on thread entries set the shared isComment
 * and selectDiscuss state, which the send button reads to choose between a comment and a reply.
 * Each successful post calls refreshData, so the screen redraws from a fresh server copy.
 */
package com.daldelor.mobilecrm.ui.sales.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.base.MessageCenterNotice;
import com.daldelor.mobilecrm.model.order.OrderRecordDiscuss;
import com.daldelor.mobilecrm.model.record.SalesRecord;
import com.daldelor.mobilecrm.model.record.SalesRecordDiscuss;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerOrder;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.newhome.associates.ImageGridViewAdapter;
import com.daldelor.mobilecrm.ui.view.MaxHeightGridView;
import com.daldelor.mobilecrm.ui.view.comment.RafNetworkGridImageView;
import com.daldelor.mobilecrm.util.showphoto.ShowPhotosPagerFragmentActivity;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.net.http.listener.ICallbackListener;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.ui.view.imageview.RafScaleNetworkImageView;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.DisplayUtil;
import com.daldelor.raf.util.ImeUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * 订单记录详情
 */
public class OrederSalesRecordDetailFragment extends CrmBaseTitleBarLoadDataFragment {
    
    /**
     * The annotated view fields are filled by RoboGuice view injection from the layout inflated in
     * onCreateView, so they are usable only once the view exists.
     */
    @InjectView(R.id.user_pic)
    private FramedNetworkImageView mUserPic;
    
    @InjectView(R.id.name)
    private TextView mUserName;
    
    @InjectView(R.id.content)
    private TextView mContent;
    
    @InjectView(R.id.pic_layout)
    private LinearLayout mPicLayout;
    
    @InjectView(R.id.share_pic)
    private RafNetworkGridImageView mShareImage;
    
    @InjectView(R.id.share_pics)
    private MaxHeightGridView mShareImageGridView;
    
    @InjectView(R.id.link_layout)
    private LinearLayout mLinkLayout;
    
    @InjectView(R.id.link_img)
    private RafScaleNetworkImageView mLinkImage;
    
    @InjectView(R.id.link_title)
    private TextView mLinkTitle;
    
    @InjectView(R.id.link_share_tip)
    private TextView mLinkShareTip;
    
    @InjectView(R.id.share_time)
    private TextView mShareTime;
    
    @InjectView(R.id.delete)
    private TextView mDelete;
    
    @InjectView(R.id.hit_comment_opt)
    private ImageView mHitCommentOpt;
    
    @InjectView(R.id.hit)
    private ImageView mHit;
    
    @InjectView(R.id.location)
    private TextView mLocation;
    
    @InjectView(R.id.commentList)
    private LinearLayout mCommentList;
    
    @InjectView(R.id.recordLinearLayout)
    private LinearLayout mSendMsgLayout;
    
    @InjectView(R.id.messageEditText)
    private EditText mMsgEditText;
    
    @InjectView(R.id.sendButton)
    private Button mSendBnt;
    
    @InjectView(R.id.opt_layout)
    private RelativeLayout mOptLayout;
    
    /**
     * Send mode read by the send button: true posts a new comment, false posts a reply to
     * selectDiscuss. It starts false by field default and is set true by the comment button or by
     * tapping one's own thread entry.
     */
    private boolean isComment;
    
    /**
     * Thread entry being replied to; assigned only by addCommentItem(false, ...) and never
     * cleared, so a later reply keeps the last chosen target.
     */
    private SalesRecordDiscuss selectDiscuss;
    
    /**
     * 缓存消息通知
     */
    private MessageCenterNotice mNotice;
    
    /**
     * Record on screen; null until the first successful fetch, then replaced by a newly parsed
     * object on every reload.
     */
    private SalesRecord mRecord;
    
    /**
     * Message code that handleOtherMessage turns into closing the input bar.
     */
    private final static int HANDLER_HIDE_IME = 999;
    
    /*生命周期*/
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_assocaite_message_detail, container, false);
    }
    
    /**
     * The notice extra identifies the record to load; without it mNotice stays null and neither
     * initData nor refreshData fetches anything.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 获取传递过来的消息通知
        mNotice = (MessageCenterNotice)getActivity().getIntent().getSerializableExtra("notice");
    }
    
    @Override
    protected void initData() {
        // On a non-null response the text is parsed as JSON into a new SalesRecord and the screen
        // is redrawn; a null response leaves the current view unchanged.
        if (mNotice != null) {
            InterfaceManagerOrder.getOrderRecordByRecordId(mActivity,
                    mNotice.getClassPk(),
                    new ISuccessResponseHandler<Object>() {
                        
                        @Override
                        public void success(Object retObj)
                                throws Exception {
                            if (retObj != null) {
                                mRecord = new SalesRecord();
                                mRecord.fromJsonObject(new JSONObject(retObj.toString()));
                                refreshView();
                            }
                        }
                    },
                    new RefreshErrorResponseHandler());
        }

    }
    
    @Override
    protected void refreshView() {
        // With no record yet this falls through to initData, which fetches and calls back here
        // once data arrives, so a null response ends the cycle instead of repeating it.
        if (mRecord != null) {
            User user = null;
            // A cache lookup failure is only logged; user then stays null, so the author shows the
            // deleted-user label and no picture is set.
            try {
                user = cacheDaoHelper.getUserAccountById(mRecord.getRecordUserId());
            }
            catch (SQLException e) {
                LogUtil.e("DATA", "数据库错误", e);
            }
            // 显示名称
            if (user == null) {
                mUserName.setText("已删除用户");
                
            }
            else {
                mUserName.setText(user.getUserName());
                mUserPic.setImageUrl(user.getPhotoSrc(mActivity));
            }
            
            // Empty or null content hides the text view so it takes no space.
            if (TextUtils.isEmpty(mRecord.getContent())) {
                mContent.setVisibility(View.GONE);
            }
            else {
                mContent.setVisibility(View.VISIBLE);
                mContent.setText(mRecord.getContent());
            }
            
            List<String> imageUrlList = mRecord.getImageUrls(mActivity);
            
            // Image errors are logged so the date and thread below still render.
            try {
                setMsgImage(imageUrlList);
            }
            catch (Exception e1) {
                LogUtil.e("DATA", "数据错误", e1);
            }
            
            mShareTime.setVisibility(View.VISIBLE);
            // Only the date part of the record time is shown, for example 2-digit month and day
            // after a 4-digit year.
            mShareTime.setText(DateUtil.dateToString(mRecord.getRecordTime(), "yyyy-MM-dd"));
            
            // Delete, like and location controls are hidden here, leaving commenting as the only
            // action. Listeners set below are re-registered on every refresh, replacing the
            // previous ones.
            mDelete.setVisibility(View.GONE);

            // 评论 
            mHitCommentOpt.setOnClickListener(new OnClickListener() {
            
                @Override
                public void onClick(View v) {
                    // 显示输入框
                    showSendMsgLayout();
                    // The comment button always switches to new-comment mode with the default
                    // hint, whatever reply target was chosen before.
                    isComment = true;
                    mMsgEditText.setHint("请输入内容");
                }
            });
            
            mHit.setVisibility(View.GONE);
            mLocation.setVisibility(View.GONE);

            // 清空评论
            mCommentList.removeAllViews();
            // 加载评论内容
            try {
                // The thread is rebuilt from scratch on each refresh, so a reload after posting
                // shows the new entry; an exception is printed and leaves whatever views were
                // already added.
                loadDiscusses(mCommentList, mRecord);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // 发送评论，回复或评论
            mSendBnt.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Empty input only shows a toast and keeps the bar open. Otherwise the mode
                    // picks comment or reply; those calls read the text before hideSendMsgLayout
                    // clears it, so this order must be kept.
                    if (TextUtils.isEmpty(mMsgEditText.getText())) {
                        ToastUtil.msgShow(getActivity(), "请填写内容", Toast.LENGTH_SHORT);
                    }
                    else {
                        if (isComment) {
                            addCommentItem();
                        }
                        else {
                            addRepyItem();
                        }
                        hideSendMsgLayout();
                    }
                }
            });
        }
        else {
            initData();
        }
    }
    
    /*消息处理*/
    
    @Override
    protected void handleOtherMessage(Message msg) {
        // The base class handles its own message codes first; only HANDLER_HIDE_IME is acted on
        // here.
        super.handleOtherMessage(msg);
        switch (msg.what) {
            case HANDLER_HIDE_IME:
                hideSendMsgLayout();
                break;
            default:
                break;
        }
    }
    
    /**
     * 添加评论项
     */
    private void addCommentItem() {
        try {
            // 添加评论
            OrderRecordDiscuss visitDiscuss = new OrderRecordDiscuss();
            // The request is built from the current record id, the signed-in user id and the input
            // text, read now before hideSendMsgLayout below clears it.
            visitDiscuss.setOrdersVisitId(mRecord.getId());
            visitDiscuss.setDiscussantId(userAccount.getId());
            visitDiscuss.setContent(mMsgEditText.getText().toString());

            InterfaceManagerOrder.addOrderRecordDiscuss(mActivity, visitDiscuss,
                    new SaveSuccessCallbackResponseHandler(new ICallbackListener() {
                        
                        @Override
                        public void callback(Object obj) {
                            // After a successful post the mode switches to reply and the record is
                            // reloaded, which redraws the thread with the new comment.
                            isComment = false;
                            refreshData();

                        }
                    }), new SaveErrorResponseHandler());
            hideSendMsgLayout();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 添加回复评论项
     */
    private void addRepyItem() {
        // With no chosen target no request is sent; the input is just cleared.
        if (selectDiscuss == null) {
            mMsgEditText.setText("");
        }
        else {
            OrderRecordDiscuss visitDiscuss = new OrderRecordDiscuss();
            visitDiscuss.setOrdersVisitId(mRecord.getId());
            visitDiscuss.setDiscussantId(userAccount.getId());
            if (selectDiscuss != null) {
                // The reply target is the author of the selected entry, not the entry itself.
                visitDiscuss.setReplyeId(selectDiscuss.getDiscussantId());
            }
            visitDiscuss.setContent(mMsgEditText.getText().toString());
            InterfaceManagerOrder.addOrderRecordDiscuss(mActivity, visitDiscuss,
                    new SaveSuccessCallbackResponseHandler(new ICallbackListener() {
                        
                        @Override
                        public void callback(Object obj) {
                            // Unlike a new comment, a successful reply keeps the current mode and
                            // target and only reloads the record.
                            refreshData();
                        }
                    }), new SaveErrorResponseHandler());
            hideSendMsgLayout();
        }
    }
    
    /**
     * 加载评论，这里动态生成
     * @throws Exception
     */
    private void loadDiscusses(LinearLayout commentList, SalesRecord record)
            throws Exception {
        // Clearing again here makes the method safe to call on its own, not only after
        // refreshView's clear.
        commentList.removeAllViews();
        if (record.getRecordDiscussesList() != null && record.getRecordDiscussesList().size() > 0) {
            for (int i = 0; i < record.getRecordDiscussesList().size(); i++) {
                SalesRecordDiscuss discuss = record.getRecordDiscussesList().get(i);
                // An entry is a reply only when it names a replyer who differs from its author.
                // Example: author 5 with replyer 7 renders as a reply line; replyer 0, or replyer
                // 5 equal to the author, renders as a plain comment.
                if (discuss.getDiscussantId() != discuss.getReplyerId() && discuss.getReplyerId() != 0) {
                    // 回复
                    commentList.addView(addReplyView(discuss, commentList));
                }
                else {
                    // 讨论
                    commentList.addView(addCommentView(discuss, commentList));
                }
                
            }
        }
    }
    
    /**
     * 增加评论项
     * @param discuss
     * @param parentView
     */
    private View addCommentView(SalesRecordDiscuss discuss, LinearLayout parentView) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.fragment_assocaite_comment_item,
                parentView,
                false);
        try {
            // The tag carries the entry so the click listener reads it back from the clicked view
            // rather than capturing it.
            view.setTag(discuss);
            TextView commentContentTxt = (TextView) view.findViewById(R.id.my_content);
            // Html.fromHtml turns the font tag into a colored span, so the author's name shows in
            // blue before the content.
            String content = "<font color='#0479FC'>" + discuss.getDiscussantName() + "</font> : "
                    + discuss.getContent();
            
            commentContentTxt.setText(Html.fromHtml(content));
            view.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    SalesRecordDiscuss discuss = (SalesRecordDiscuss) v.getTag();
                    // Tapping one's own entry returns to new-comment mode; tapping someone else's
                    // starts a reply addressed to that entry's author.
                    if (userAccount.getId() == discuss.getDiscussantId()) {
                        reomveCommentItem(discuss);
                    }
                    else {
                        addCommentItem(false, discuss);
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
    
    /**
     * 回复
     * @param discuss
     */
    public void addCommentItem(boolean isComment, SalesRecordDiscuss discuss) {
        // The parameter shadows the isComment field. A reply request switches the send mode the
        // button reads to reply and sets the reply target and hint.
        if (!isComment) {
            this.isComment = false;
            selectDiscuss = discuss;
            mMsgEditText.setHint("回复:" + discuss.getDiscussantName());
        }
        // The bar is shown in both cases; when the argument is true the current mode, target and
        // hint are left as they were.
        showSendMsgLayout();
    }
    
    /**
     * 回复
     * @param discuss
     * @param parentView
     */
    private View addReplyView(SalesRecordDiscuss discuss, LinearLayout parentView) {
        LinearLayout view = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.fragment_assocaite_comment_reply_item,
                parentView,
                false);
        try {
            view.setTag(discuss);
            TextView cotentTxt = (TextView) view.findViewById(R.id.cotent);
            // A reply line shows the author, then the replied-to name, both colored, then the
            // content.
            String content = "<font color='#0479FC'>" + discuss.getDiscussantName() + "</font> 回复 <font color='#0479FC'>"
                    + discuss.getReplyerName() + "</font>  : " + discuss.getContent();
            cotentTxt.setText(Html.fromHtml(content));
            view.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    SalesRecordDiscuss discuss = (SalesRecordDiscuss) v.getTag();
                    if (userAccount.getId() == discuss.getDiscussantId()) {
                        reomveCommentItem(discuss);
                    }
                    else {
                        addCommentItem(false, discuss);
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
    
    /**
     * 切换回添加评论
     * @param discuss
     */
    public void reomveCommentItem(SalesRecordDiscuss discuss) {
        // Deletes nothing: it only reopens the input bar in new-comment mode with the default
        // hint.
        showSendMsgLayout();
        isComment = true;
        mMsgEditText.setHint("请输入内容");
    }
    
    /**
     * 显示输入框
     */
    private void showSendMsgLayout() {
        mSendMsgLayout.setVisibility(View.VISIBLE);
        mMsgEditText.requestFocus(View.FOCUS_DOWN);
        mMsgEditText.setFocusable(true);
        
        // The keyboard request is deferred 50 ms on the shared handler so it runs after the
        // visibility change and focus request above.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                ImeUtil.showSoftInput(mMsgEditText);
            }
        }, 50);
    }
    
    /**
     * 隐藏输入框
     */
    private void hideSendMsgLayout() {
        // 隐藏键盘
        ImeUtil.hideIme(getActivity());
        // 清空内容
        mMsgEditText.setText("");
        // 隐藏输入框
        mSendMsgLayout.setVisibility(View.GONE);
    }
    
    /**
     * 设置图片
     * @param imageUrlList
     * @throws Exception 
     */
    public void setMsgImage(final List<String> imageUrlList) throws Exception {
        // The picture area stays visible in every case; only its single-image and grid children
        // are toggled.
        mPicLayout.setVisibility(View.VISIBLE);
        if (imageUrlList == null || imageUrlList.isEmpty()) {
            mShareImage.setVisibility(View.GONE);
            mShareImageGridView.setVisibility(View.GONE);
        }
        else if (imageUrlList.size() <= 1) {
            // Reached only with exactly one URL; tapping opens the photo pager with the whole list
            // and no start index.
            mShareImage.setVisibility(View.VISIBLE);
            mShareImageGridView.setVisibility(View.GONE);
            mShareImage.setImageUrl(imageUrlList.get(0));
            mShareImage.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, ShowPhotosPagerFragmentActivity.class);
                    intent.putStringArrayListExtra("imageUrls", (ArrayList<String>)imageUrlList);
                    startActivity(intent);
                }
            });
        }
        else {
            // Two or more images always use the grid, so the grid sizing below never sees a
            // one-item list from this path.
            mShareImage.setVisibility(View.GONE);
            mShareImageGridView.setVisibility(View.VISIBLE);
            
            // 宫格布局
            initInfoImages(mShareImageGridView, imageUrlList);
        }
    }
    
    /**
     * 初始化图片宫格
     * @param gv_images 宫格控件
     * @param list 图片列表
     */
    private void initInfoImages(MaxHeightGridView gv_images, final List<String> list) {
        // Worked example: a 1080 px wide window where dip2px gives 297 for 99 dp and 6 for 2 dp
        // yields itemWidth (1080 - 297) / 3 = 261; two columns are then 261 * 2 + 12 = 534 px and
        // three are 261 * 3 + 12 = 795 px.
        Point point = DisplayUtil.getWindowPoint(mActivity);
        // 获取单个图片的宽度
        int itemWidth = (point.x - DisplayUtil.dip2px(mActivity, 99)) / 3;
        int gridWidth;
        
        // Two or four images use two columns, so four form a 2 by 2 square; three, or five and
        // more, use three columns.
        switch (list.size()) {
            case 1:
                gridWidth = itemWidth + 40;
                gv_images.setNumColumns(1);
                break;
            case 4:
            case 2:
                gridWidth = itemWidth * 2 + DisplayUtil.dip2px(mActivity, 2) * 2;
                gv_images.setNumColumns(2);
                break;
            default:
                gridWidth = itemWidth * 3 + DisplayUtil.dip2px(mActivity, 2) * 2;
                gv_images.setNumColumns(3);
                break;
        }
        // A fixed width stops the grid from stretching across the row, so two-column grids stay
        // narrower than three-column ones; height wraps the content.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(gridWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        gv_images.setLayoutParams(lp);
        ImageGridViewAdapter gridAdapter = new ImageGridViewAdapter(mActivity, list);
        gv_images.setAdapter(gridAdapter);
        
        gv_images.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(mActivity, ShowPhotosPagerFragmentActivity.class);
                intent.putStringArrayListExtra("imageUrls", (ArrayList<String>)list);
                // The tapped position is passed so the pager opens on that image rather than the
                // first.
                intent.putExtra("imageIndex", position);
                startActivity(intent);
            }
        });
        
    }
    
    @Override
    public void refreshData() {
        // Same fetch as initData; called after each successful post to reload the record and
        // redraw the thread.
        if (mNotice != null) {
            InterfaceManagerOrder.getOrderRecordByRecordId(mActivity,
                    mNotice.getClassPk(),
                    new ISuccessResponseHandler<Object>() {
                        
                        @Override
                        public void success(Object retObj)
                                throws Exception {
                            if (retObj != null) {
                                mRecord = new SalesRecord();
                                mRecord.fromJsonObject(new JSONObject(retObj.toString()));
                                refreshView();
                            }
                        }
                    },
                    new RefreshErrorResponseHandler());
        }
    }
    
    /*标题栏设置*/
    
    @Override
    protected void setTitleBarTitles() {
        setOnlyOneTitle("订单记录详情");
    }
    
    @Override
    protected void setTitleBarLeftBtn() {
        setLeftBtnBack(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Back always reports RESULT_OK with needRefresh set, so the caller can reload
                // whether or not anything was posted.
                Intent data = new Intent();
                data.putExtra("needRefresh", true);
                mActivity.setResult(Activity.RESULT_OK, data);
                mActivity.finish();
            }
        });
    }
    
    @Override
    protected void setTitleBarRightBtn() {
    }
    
}
