/*
 * Shows the message-center notices in a pull-to-refresh list that can be pulled both ways.
 * initData fills centerNotices from the cached "messageCenterList" entry, and refreshView hands
 * that list to MessageCenterAdapter. refreshData asks the server for the first page of ten through
 * the base class's list refresh handlers. loadMoreData fetches the next page of ten and appends it
 * to centerNotices. Tapping a notice opens a detail screen chosen by its class type and then
 * reports the notice as received, while currentPageIndex and centerNotices carry the paging state
 * between calls.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.DaoCache;
import com.daldelor.mobilecrm.model.base.MessageCenterNotice;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadListDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.followup.CustomerSalesRecordDetailFragment;
import com.daldelor.mobilecrm.ui.newhome.associates.AssociatesCirclesMessageDetailFragment;
import com.daldelor.mobilecrm.ui.sales.order.OrederSalesRecordDetailFragment;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.adapter.ViewHolder;
import com.daldelor.raf.ui.view.badge.BadgeView;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: MessageCenter
 * @Description: 消息中心
 * 
 */
public class MessageCenter extends CrmBaseTitleBarLoadListDataFragment<MessageCenterNotice> {

    /**
     * Key under which the tapped notice is put in the params map given to the opened detail
     * screen.
     */
    public static final String INTENT_PARAM_NAME_OF_NOTICE = "notice";

    /**
     * Zero-based number of the last page loaded; refreshData resets it to 0, and loadMoreData
     * raises it before requesting and lowers it again when the page comes back empty or the
     * request fails, so it stays raised only for a page that returned notices.
     */
    private int currentPageIndex;

    /**
     * Notices shown by the adapter, set from the cache in initData and grown by loadMoreData; it
     * can still be null if the cache read throws before any page is loaded.
     */
    private List<MessageCenterNotice> centerNotices;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Mode.BOTH enables both the pull-down and the pull-up gesture on the pull-to-refresh
        // list.
        mListMode = PullToRefreshBase.Mode.BOTH;
    }

    @Override
    protected RafBaseAdapter<MessageCenterNotice> getAdapter() {
        return new MessageCenterAdapter();
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                MessageCenterNotice notice = (MessageCenterNotice)((Adapter)parent.getAdapter()).getItem(position);
                Map<String, Serializable> params = new HashMap<String, Serializable>();
                params.put(INTENT_PARAM_NAME_OF_NOTICE, notice);

                // The three type checks are separate ifs, so a notice whose type matches none of
                // them opens no screen but is still marked received below; every opened screen
                // uses request code 100.
                if (notice.getClassType().equals(MessageCenterNotice.TYPE_COLLEAGUE_INFO)) {
                    gotoFragmentInActivityForResult(FragmentContainerActivity.class, AssociatesCirclesMessageDetailFragment.class
                            .getName(), 100, params);
                }
                if (notice.getClassType().equals(MessageCenterNotice.TYPE_CUSTOMER_VISIT_RECORD)) {
                    gotoFragmentInActivityForResult(FragmentContainerActivity.class, CustomerSalesRecordDetailFragment.class
                            .getName(), 100, params);
                }
                if (notice.getClassType().equals(MessageCenterNotice.TYPE_ORDERS_VISIT_RECORD)) {
                    gotoFragmentInActivityForResult(FragmentContainerActivity.class, OrederSalesRecordDetailFragment.class
                            .getName(), 100, params);
                }

                // Runs right after the detail screen is started, without waiting for its result.
                markNoticeReceived(notice);
            }

        };
    }

    /**
     * @Title: markNoticeReceived
     * @Description: 跳转后 设置消息为已阅读
     * @param notice
     */
    private void markNoticeReceived(MessageCenterNotice notice) {
        addProgress();
        // The server's reply goes to the base class's generic refresh handlers, not to a handler
        // written for this call.
        InterfaceManagerBase.updateMessageCenterReceiverFlag(mActivity,notice.getId(),new CrmBaseTitleBarLoadDataFragment.RefreshSuccessResponseHandler(),new CrmBaseTitleBarLoadDataFragment.RefreshErrorResponseHandler());

    }

    @Override
    protected void loadMoreData() {
        // Example: after refreshData the index is 0, so this call raises it to 1 and passes 1 * 10
        // = 10 with a page size of 10; the next successful call passes 20.
        currentPageIndex++;
        addProgress();
        InterfaceManagerBase.getMessageCenterList(mActivity, currentPageIndex * 10, 10,
                new ISuccessResponseHandler<Object>() {

                    @Override
                    public void success(Object retObj) throws Exception {
                        removeProgress();
                        // The reply is parsed from its string form, and both a missing
                        // messageCenterList key and an empty array count as no more data, rolling
                        // the index back so the same page is asked for next time.
                        JSONObject object = new JSONObject(retObj.toString());
                        if (object != null && object.has("messageCenterList")) {
                            JSONArray array = object.getJSONArray("messageCenterList");
                            if (array == null || array.length() == 0) {
                                currentPageIndex--;
                                ToastUtil.msgShow(mActivity, "没有更多数据了！", Toast.LENGTH_SHORT);
                            } else {
                                // Each array element becomes a notice through fromJsonObject, and
                                // the page keeps the server's order when appended.
                                List<MessageCenterNotice> notices = new ArrayList<MessageCenterNotice>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.getJSONObject(i);
                                    MessageCenterNotice notice = new MessageCenterNotice();
                                    notice.fromJsonObject(obj);
                                    notices.add(notice);
                                }
                                // New notices are appended to the list from initData and earlier
                                // pages. If initData left centerNotices unset, a new list is started.
                                if (centerNotices == null) {
                                    centerNotices = new ArrayList<MessageCenterNotice>();
                                }
                                centerNotices.addAll(notices);
                                // Rebinding the adapter to the grown list puts the new notices
                                // after the existing rows.
                                mAdapter.setList(centerNotices);
                            }
                        } else {
                            currentPageIndex--;
                            ToastUtil.msgShow(mActivity, "没有更多数据了！", Toast.LENGTH_SHORT);
                        }
                    }
                }, new IErrorResponseHandler<String>() {

                    @Override
                    public void error(String retObj) throws Exception {
                        // Undoing the increment makes the next pull-up ask for the same failed
                        // page again.
                        currentPageIndex--;
                        removeProgress();
                    }

                });
    }

    @Override
    protected void refreshViewMore() {
    }

    @Override
    protected void initDataMore() {
    }

    @Override
    protected void initData() {

        try {
            // Reads the cached JSON stored under "messageCenterList" and parses it into notices;
            // if either step throws, the error is only logged and centerNotices keeps its previous
            // value.
            DaoCache daoCache = new DaoCache(mActivity, cacheDaoHelper.getCommonCacheByKey("messageCenterList"));
            if (daoCache != null) {
                centerNotices = daoCache.getMessageCenterNoticeList();
            }
        } catch (SQLException e) {
            LogUtil.e("DATABASE", "数据库错误", e);
        } catch (Exception e) {
            LogUtil.e("DATA", "JSON解析错误", e);
        }
    }

    @Override
    protected void refreshView() {
        // Shows whatever initData or loadMoreData last put in centerNotices, which may be null.
        mAdapter.setList(centerNotices);
    }

    @Override
    public void refreshData() {
        // A refresh always restarts paging, so the next loadMoreData asks for page 1 with 10 as
        // its first paging argument.
        currentPageIndex = 0;
        addProgress();
        InterfaceManagerBase.getMessageCenterList(mActivity, currentPageIndex, 10, new CrmBaseTitleBarLoadListDataFragment.RefreshListSuccessResponseHandler(),
                new CrmBaseTitleBarLoadDataFragment.RefreshErrorResponseHandler());
    }

    @Override
    protected void setTitleBarTitles() {
        super.setOnlyOneTitle("消息中心");
    }

    @Override
    protected void setTitleBarLeftBtn() {
        super.setLeftBtnBack();
    }

    @Override
    protected void setTitleBarRightBtn() {
    }

    /**
     * Builds one row per notice with its content, its creation date and a round badge for notices
     * not yet received.
     */
    class MessageCenterAdapter extends RafBaseAdapter<MessageCenterNotice> {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = ViewHolder.get(mActivity, convertView, parent, R.layout.fragment_home_message_center_item, position);
            TextView messageContent = (TextView)holder.getView(R.id.messageContent);
            TextView messageDate = (TextView)holder.getView(R.id.messageDate);

            // A row recycled through convertView already carries its BadgeView in messageContent's
            // tag, so a new badge is created and attached only for a fresh row.
            BadgeView bg = null;
            // view の tag に保存した情報を取得して使う
            if (messageContent.getTag() != null) {
                bg = (BadgeView)messageContent.getTag();
            } else {
                bg = new BadgeView(mActivity, messageContent);
                bg.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
                messageContent.setTag(bg);
            }

            MessageCenterNotice notice = list.get(position);
            if (notice != null) {
                // The badge is shown whenever the receiver flag differs from STATUS_RECEIVER and
                // hidden otherwise, which also resets a recycled row.
                bg.setRoundBadge(notice.getReceiverFlag() != MessageCenterNotice.STATUS_RECEIVER);

                User user = null;

                try {
                    // The sender is looked up in the local user cache; a database error is only
                    // logged and leaves user null.
                    user = cacheDaoHelper.getUserAccountById(notice.getSendId());
                } catch (SQLException e) {
                    LogUtil.e("DATABASE", "数据库错误", e);
                }

                // Content is shown only when the sender is found in the cache; otherwise the text
                // is cleared so a recycled row does not keep an earlier notice's text.
                if (user != null) {
                    messageContent.setText(notice.getContent());
                } else {
                    messageContent.setText("");
                }

                String time = DateUtil.dateToString(notice.getCreateTime());
                messageDate.setText(time);

            }
            return holder.getConvertView();
        }
    }
}
