/*
 * Sales bulletin screen built around a ChatViewWithImgAdding. Tapping a picture in the chat list
 * opens a full-screen photo pager at that index. The view's add image button opens
 * NewBulletinFragment in a FragmentContainerActivity, carrying the trimmed draft text. Loading
 * runs through the inherited load cycle: initData posts a refresh message, and refreshView
 * installs the message listener and asks the chat view to refresh.
 */
package com.daldelor.mobilecrm.ui.sales;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.colleague.Notice;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.view.ChatViewWithImgAdding;
import com.daldelor.mobilecrm.util.showphoto.ShowPhotosPagerFragmentActivity;
import com.daldelor.raf.ui.view.chatlist.ChatContent;
import com.daldelor.raf.ui.view.chatlist.ChatListImgView;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class SalesBulletinFragment extends CrmBaseTitleBarLoadDataFragment {

	@InjectView(R.id.bulletinChatview)
	private ChatViewWithImgAdding mBulletinChatview;
	private ImageView imgvAddBulletin;
	private EditText edtContent;
	private List<String> lstNoticeResource;
	private int pageIndex;
	public static final int COUNT_PER_PAGE = 10;
	private Context mContext;
	
	List<ChatContent> contents = new ArrayList<ChatContent>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		lstNoticeResource = new ArrayList<String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_sales_bulletin,
				container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mBulletinChatview
				.setOnPicClickListener(new ChatListImgView.onPicClickListener() {
					@Override
					public void OnPicClick(List<String> picUrlList, int index) {
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								ShowPhotosPagerFragmentActivity.class);
						intent.putStringArrayListExtra("imageUrls",
								(ArrayList<String>) picUrlList);
						intent.putExtra("imageIndex", index);
						startActivity(intent);
					}
				});
	}

	//初始化输入框和添加按钮
	private void initChatViewChild() {
		// The edit text and add button come from the chat view. This runs in onStart, after
		// onViewCreated, and again on every restart, each time replacing the click listener.
		edtContent = mBulletinChatview.getContentEditText();
		imgvAddBulletin = mBulletinChatview.getAddImageView();
		// 添加点击事件
		imgvAddBulletin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Activity fromActivity =getActivity();
				Intent intent = new Intent(fromActivity,FragmentContainerActivity.class);
				intent.putExtra("FRAGMENT_NAME", NewBulletinFragment.class.getName());
				// The current draft, trimmed, becomes NewBulletinFragment's starting text.
				intent.putExtra(NewBulletinFragment.INTENT_BULLETIN_CONTENT, edtContent.getText().toString().trim());
				startActivity(intent);
			}
		});

	}

	@Override
	public void onStart() {
		super.onStart();
		initChatViewChild();
	}

	@Override
	protected void initData() {

		// initData loads nothing itself; it only posts MSG_WHAT_REFRSH_VIEW to the inherited
		// mHandler.
		mHandler.sendEmptyMessage(MSG_WHAT_REFRSH_VIEW);
	}

	@Override
	protected void refreshView() {

		// Sets the inherited isOnlyInitOnce flag once the chat view has been wired.
		initChatView();
		isOnlyInitOnce = true;
	}

	@Override
	public void refreshData() {
		addProgress();
		// Shows the inherited progress indicator and restarts paging at 0.
		pageIndex = 0;
	}

	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("销售公告");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
	}

	private void initChatView() {

		// sendMessage builds a Notice from the typed text. refreshMessage and loadMoreMessage
		// receive a page index and a ChatHandler from the chat view.
		mBulletinChatview.setMessageListener(new ChatViewWithImgAdding.IMessageListener() {

			@Override
			public void sendMessage(String msg, ChatViewWithImgAdding.ChatHandler chatHandler) {

				Notice newNotice = new Notice();
				newNotice.setContent(msg);
			}

			@Override
			public void refreshMessage(int pageIndex, ChatViewWithImgAdding.ChatHandler chatHandler) {
			}

			@Override
			public void loadMoreMessage(int pageIndex, ChatViewWithImgAdding.ChatHandler chatHandler) {
			}
		});

		// 加载数据
		mBulletinChatview.refreshMessage();
	}
}
