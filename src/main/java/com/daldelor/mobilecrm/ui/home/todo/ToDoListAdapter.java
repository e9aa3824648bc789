package com.daldelor.mobilecrm.ui.home.todo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.dao.CacheDaoHelper;
import com.daldelor.mobilecrm.model.todo.ToDo;
import com.daldelor.mobilecrm.model.user.User;
import com.daldelor.mobilecrm.net.InterfaceManagerTodo;
import com.daldelor.mobilecrm.ui.view.EllipsizingTextView;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.view.imageview.FramedNetworkImageView;
import com.daldelor.raf.util.DateUtil;
import com.daldelor.raf.util.NetworkImageViewUtil;

import java.sql.SQLException;

public class ToDoListAdapter extends RafBaseAdapter<ToDo> {
    /**
     * Context used to inflate rows, load images and issue the receive-flag request.
     */
    private Context mContext;
    
    /**
     * Signed-in user, compared with each to-do's user id to show "我" and to decide the
     * receive-flag request.
     */
    private User userAccount;
    
    /**
     * Local cache used to resolve a to-do's user id to a User for the picture and name.
     */
    private CacheDaoHelper cacheDaoHelper;
    
    public ToDoListAdapter(Context context, User userAccount, CacheDaoHelper cacheDaoHelper) {
        super();
        this.mContext = context;
        this.userAccount = userAccount;
        this.cacheDaoHelper = cacheDaoHelper;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its child views looked up once; a recycled row brings its
        // holder back from the tag.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView =
                LayoutInflater.from(mContext).inflate(R.layout.fragment_home_todo_manager_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.userPic = (FramedNetworkImageView)convertView.findViewById(R.id.userPic);
            viewHolder.todoContent = (EllipsizingTextView)convertView.findViewById(R.id.todoContent);
            viewHolder.todoFrom = (TextView)convertView.findViewById(R.id.todoFrom);
            viewHolder.todoCreateTime = (TextView)convertView.findViewById(R.id.todoCreateTime);
            viewHolder.todoNoReadButton = (TextView)convertView.findViewById(R.id.todoNoReadButton);
            viewHolder.todoReadButton = (TextView)convertView.findViewById(R.id.todoReadButton);
            viewHolder.todoFinishButton = (TextView)convertView.findViewById(R.id.todoFinishButton);
            viewHolder.todoContractTextView = (TextView)convertView.findViewById(R.id.todoContractTextView);
            viewHolder.todoMoneyTextView = (TextView)convertView.findViewById(R.id.todoMoneyTextView);
            viewHolder.todoPublicityMateriaTextView =
                (TextView)convertView.findViewById(R.id.todoPublicityMateriaTextView);
            viewHolder.todoPublicityMateriaShareTextView =
                (TextView)convertView.findViewById(R.id.todoPublicityMateriaShareTextView);
            viewHolder.todoTotalLayout = (LinearLayout)convertView.findViewById(R.id.todoTotalLayout);
            viewHolder.todoSendTextView = (TextView)convertView.findViewById(R.id.todoSendTextView);
            viewHolder.todoReceiveTextView = (TextView)convertView.findViewById(R.id.todoReceiveTextView);
            viewHolder.todoFinishTextView = (TextView)convertView.findViewById(R.id.todoFinishTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // list is the data set held by the base adapter and filled through setList.
        final ToDo toDo = list.get(position);
        // Sender picture and name are filled for a positive user id and cleared otherwise.
        if (toDo.getUserId() > 0) {
            User user;
            try {
                user = cacheDaoHelper.getUserAccountById(toDo.getUserId());
                if (user != null) {
                    viewHolder.userPic.setImageUrl(user.getPhotoCompressedSrc(mContext),
                        NetworkImageViewUtil.getImageLoader(mContext));
                    // The current user's own to-dos show "我" instead of the cached user name.
                    if (userAccount.getId() == toDo.getUserId()) {
                        viewHolder.todoFrom.setText("我");
                    } else {
                        viewHolder.todoFrom.setText(user.getUserName());
                    }
                } else {
                    // When the user is missing from the cache, the name carried by the to-do is
                    // used, then the fixed deleted-user label.
                    viewHolder.userPic.setImageUrl(null);
                    if (!TextUtils.isEmpty(toDo.getUserName())) {
                        viewHolder.todoFrom.setText(toDo.getUserName());
                    } else {
                        viewHolder.todoFrom.setText("已删除用户");
                    }
                }
            } catch (SQLException e) {
                // On a cache error the row keeps whatever picture and name the recycled view
                // showed before.
                e.printStackTrace();
            }
        } else {
            viewHolder.userPic.setImageUrl(null);
            viewHolder.todoFrom.setText("");
        }
        // Content is limited to two lines, with the ellipsizing view trimming longer text.
        viewHolder.todoContent.setMaxLines(2);
        viewHolder.todoContent.setText(toDo.getContent());
        // A positive finish time is shown; 0 or less falls back to the input time, in the same
        // "yyyy-MM-dd HH:mm" format.
        if (toDo.getFinishTime() > 0) {
            viewHolder.todoCreateTime.setText(DateUtil.dateToString(toDo.getFinishTime(), "yyyy-MM-dd HH:mm"));
        } else {
            viewHolder.todoCreateTime.setText(DateUtil.dateToString(toDo.getInputTime(), "yyyy-MM-dd HH:mm"));
        }
        // 设置已读、完成按钮
        viewHolder.todoNoReadButton.setVisibility(View.GONE);
        // Every optional view is hidden first because recycled rows may still show the block of a
        // previous item; the branches below then show at most one.
        viewHolder.todoReadButton.setVisibility(View.GONE);
        viewHolder.todoFinishButton.setVisibility(View.GONE);
        viewHolder.todoContractTextView.setVisibility(View.GONE);
        viewHolder.todoMoneyTextView.setVisibility(View.GONE);
        viewHolder.todoPublicityMateriaTextView.setVisibility(View.GONE);
        viewHolder.todoPublicityMateriaShareTextView.setVisibility(View.GONE);
        viewHolder.todoTotalLayout.setVisibility(View.GONE);
        // Order matters: types 3 and 4 take priority over task counts, and the receive-flag branch
        // runs only when neither applies and getSumSend is 0 or less.
        if (toDo.getTodoType() == 3) {
            // 宣传素材已读
            viewHolder.todoPublicityMateriaTextView.setVisibility(View.VISIBLE);
        } else if (toDo.getTodoType() == 4) {
            // 宣传素材分享
            viewHolder.todoPublicityMateriaShareTextView.setVisibility(View.VISIBLE);
        } else if (toDo.getSumSend() > 0) {
            // 任务数据
            viewHolder.todoTotalLayout.setVisibility(View.VISIBLE);
            // Send, receive and finish counts are shown with the "人" suffix; for example, 5 sent
            // gives "5人".
            viewHolder.todoSendTextView.setText(String.valueOf(toDo.getSumSend()) + "人");
            viewHolder.todoReceiveTextView.setText(String.valueOf(toDo.getSumRecrueive()) + "人");
            viewHolder.todoFinishTextView.setText(String.valueOf(toDo.getSumFinish()) + "人");
        } else if (!(toDo.getStatus() == 1)
            && !((toDo.getReceiveFlag() == 1) && (toDo.getStatus() == 0))
            && (userAccount.getId() == toDo.getUserId())) {
            // 未接收的待办标记为已接收
            if (toDo.getReceiveFlag() == 0) {
                InterfaceManagerTodo.updateTodoReceiveFlag(mContext, toDo.getId(),
                    new ISuccessResponseHandler<Object>() {
                        
                        @Override
                        public void success(Object retObj) throws Exception {
                        }
                    }, new IErrorResponseHandler<String>() {
                        
                        @Override
                        public void error(String retObj) throws Exception {
                        }
                    });
            }
        }
        
        return convertView;
    }
    
    /**
     * Caches the row's child views so recycled rows skip the lookups by id; the four button and
     * contract or money views are only ever hidden in getView.
     */
    class ViewHolder {
        public FramedNetworkImageView userPic;
        
        public EllipsizingTextView todoContent;
        
        public TextView todoFrom;
        
        public TextView todoCreateTime;
        
        public TextView todoNoReadButton;
        
        public TextView todoReadButton;
        
        public TextView todoFinishButton;
        
        public TextView todoContractTextView;
        
        public TextView todoMoneyTextView;
        
        public TextView todoPublicityMateriaTextView;
        
        public TextView todoPublicityMateriaShareTextView;
        
        public LinearLayout todoTotalLayout;
        
        public TextView todoSendTextView;
        
        public TextView todoReceiveTextView;
        
        public TextView todoFinishTextView;
    }
}
