/*
 * Screen for writing a sales bulletin with attached photos. The text box is prefilled from the
 * INTENT_BULLETIN_CONTENT extra. A GridView shows the chosen photo paths followed by one add tile,
 * marked by the COLOR_BUTTON_KEY sentinel string at the end of mShowPhotoList. Photo results in
 * onActivityResult update mSelectPhotoPath, which addListToShowList copies into the shown list;
 * the grid's delete button removes a path from both lists. Save checks the text and builds a
 * Notice, and uploadRecordResourse uploads the selected files in order before the handler closes
 * the screen.
 */
package com.daldelor.mobilecrm.ui.sales;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.colleague.Notice;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarFragment;
import com.daldelor.mobilecrm.util.photo.GetPhotoDialog;
import com.daldelor.raf.net.http.handler.IErrorResponseHandler;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.progress.IProgress;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.EditTextUtil;
import com.daldelor.raf.util.ToastUtil;
import com.daldelor.raf.util.diskimageloader.DiskImageLoaderUtil;

import java.util.ArrayList;

import roboguice.inject.InjectView;

public class NewBulletinFragment extends CrmBaseTitleBarFragment {

	private Context mContext;
	private IProgress mProgress;
	@InjectView(R.id.bulletinImgGridView)
	private GridView mPhotoGrid;
	private GetPhotoDialog mModifyHeadPictureDialog;
	// 上传文件的模型
	public final static String UPLOAD_FILE_TYPE = "NoticeResource";
	// 拍照的原路径
	private ArrayList<String> mSelectPhotoPath;
	// 展示的图片路径
	private ArrayList<String> mShowPhotoList;
	// 显示的内容
	@InjectView(R.id.bulletinContentEditText)
	private EditText mTextContent;
	private GridAdapter mAdapter;
	public static final String COLOR_BUTTON_KEY = "colorButton";
	public static final String INTENT_BULLETIN_CONTENT="bulletinContent";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		View rootView = inflater.inflate(
				R.layout.fragment_new_bulletin_chatview, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mProgress = new ProgressDialogUtil(mContext, false);
		Intent intent =getActivity().getIntent();
		String bulletinContent=intent.getStringExtra(INTENT_BULLETIN_CONTENT);
		// A null or empty draft leaves the box empty. Otherwise the draft is shown with the cursor
		// after its last character.
		if(!TextUtils.isEmpty(bulletinContent)){
			mTextContent.setText(bulletinContent);
			mTextContent.setSelection(bulletinContent.length());
		}
		EditTextUtil.noEmojEdit(getActivity(),mTextContent, null,false);
		mShowPhotoList = new ArrayList<String>();
		mAdapter = new GridAdapter();
		mPhotoGrid.setAdapter(mAdapter);
		// The sentinel makes the first grid a single add tile; onStart only adds another one when
		// the list is empty.
		mShowPhotoList.add(COLOR_BUTTON_KEY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; any other result leaves both lists unchanged.
		if (resultCode == -1) {
			// Request 6 appends the single path held by the dialog to mSelectPhotoPath, which the
			// add tile's click handler created before showing the dialog. Request 8 replaces the
			// whole list with the photopath extra.
			if (requestCode == 6) {
				mSelectPhotoPath.add(mModifyHeadPictureDialog.getPhotoPath());
			} else if (requestCode == 8) {
				mSelectPhotoPath = data.getStringArrayListExtra("photopath");
			}
			// Both branches must rebuild the shown list and notify the adapter, so the grid
			// matches mSelectPhotoPath.
			addListToShowList();
			mAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Puts the add tile back if the shown list is empty when the fragment starts.
		if (mShowPhotoList.isEmpty()) {
			mShowPhotoList.add(COLOR_BUTTON_KEY);
		}
	}

	/**
	 * 把已添加的图片列表 添加到展示用的图片列表里
	 */
	private void addListToShowList() {

		// Example: selected paths [a, b] become [a, b, COLOR_BUTTON_KEY], which is three tiles
		// with the add tile last. An empty selection leaves just the add tile.
		mShowPhotoList.clear();
		if (!mSelectPhotoPath.isEmpty()) {
			mShowPhotoList.addAll(mSelectPhotoPath);
		}
		mShowPhotoList.add(COLOR_BUTTON_KEY);
	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("发布销售公告");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnBack();
	}

	@Override
	protected void setTitleBarRightBtn() {
		mTitleBar.setRightButton("保存", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String newBulletinContent = mTextContent.getText().toString()
						.trim();
				// The text was trimmed, so whitespace-only content counts as empty and only shows
				// a toast.
				if (TextUtils.isEmpty(newBulletinContent)) {
					ToastUtil.msgShow(mActivity, "公告内容不能为空", Toast.LENGTH_SHORT);
				} else {
					// Otherwise the progress dialog is shown and a Notice is filled from the text,
					// the current time and the logged-in userAccount.
					mProgress.showProgress();
					Notice newObjNotice = new Notice();
					newObjNotice.setCreaterId(userAccount.getId());
					newObjNotice.setContent(newBulletinContent);
					newObjNotice.setCreateTime(System.currentTimeMillis());
					newObjNotice.setUserName(userAccount.getUserName());
					newObjNotice.setUserPicUrl(userAccount
							.getPicUrl(mActivity));
				}
			}
		});
	}

	/**
	 * Any message, whatever its what value, hides the progress dialog, shows the success toast and
	 * finishes the hosting Activity. uploadRecordResourse sends one when its index reaches size.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			mProgress.hideProgress();
			Toast.makeText(mContext, "公告发布成功！", Toast.LENGTH_SHORT).show();
			getActivity().finish();
		};
	};

	/**
	 * 上传资源
	 * 
	 * @param notice
	 * @param i
	 * @param size
	 * @throws Exception
	 */
	private void uploadRecordResourse(final Notice notice, final int i,
			final int size) throws Exception {
		// Uploads one file at a time, starting file i+1 only after file i succeeds or fails. With
		// size 0 it finishes at once. A failed file is reported and skipped.
		if (i >= size) {
			handler.sendEmptyMessage(0);
		} else {

			// For size 2: i=0 uploads mSelectPhotoPath.get(0), and its success or error callback
			// calls i=1, which uploads get(1); then i=2 sends the finishing message. size must not
			// exceed the length of mSelectPhotoPath, because get(i) is read for every i below
			// size.
			InterfaceManagerBase.updateFile(mContext, userAccount.getId(),
					userAccount.getCompanyId(), notice.getId(),
					UPLOAD_FILE_TYPE, mSelectPhotoPath.get(i), null,
					new ISuccessResponseHandler<Object>() {
						@Override
						public void success(Object retObj) throws Exception {
							uploadRecordResourse(notice, i + 1, size);
						}
					}, new IErrorResponseHandler<String>() {

						@Override
						public void error(String retObj) throws Exception {
							// The chain carries on after a failure, so the finishing message, and
							// with it the success toast, still follows a failed upload.
							ToastUtil.msgShowInThread(mContext, "图片上传失败", Toast.LENGTH_SHORT);
							uploadRecordResourse(notice, i + 1, size);
						}
					});

		}
	}

	/**
	 * Binds mShowPhotoList to the grid, one tile per entry, using the position as the item id.
	 */
	class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShowPhotoList.size();
		}

		@Override
		public Object getItem(int position) {
			return mShowPhotoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String photo = mShowPhotoList.get(position);
			ViewHolder mholder;
			// ViewHolder caches the three child views on a recycled item view, so findViewById
			// runs only when a view is first inflated.
			if (convertView == null) {
				mholder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.fragment_new_time_line_grid_item, parent,
						false);
				mholder.imageView = (ImageView) convertView
						.findViewById(R.id.photo);
				mholder.addButton = (LinearLayout) convertView
						.findViewById(R.id.addImageButton);
				mholder.deleteButtom = (ImageView) convertView
						.findViewById(R.id.deleteButton);
				convertView.setTag(mholder);
			} else {
				mholder = (ViewHolder) convertView.getTag();
			}

			// Listeners are set again on every bind so they capture this position's photo, not one
			// from the view's earlier use.
			mholder.addButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// mSelectPhotoPath is created here, so it stays null until the add tile is
					// first tapped.
					if (mSelectPhotoPath == null) {

						mSelectPhotoPath = new ArrayList<String>();
					}

					mModifyHeadPictureDialog = new GetPhotoDialog(
							NewBulletinFragment.this, mShowPhotoList, false);
					mModifyHeadPictureDialog.show(getFragmentManager(), "");

				}
			});
			mholder.deleteButtom.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Both removals are by value and drop only the first equal path from each
					// list.
					mShowPhotoList.remove(photo);

					mSelectPhotoPath.remove(photo);
					notifyDataSetChanged();
				}
			});

			// All three visibilities are reset on every bind, because a recycled view may have
			// been an add tile or a photo tile before.
			mholder.imageView.setVisibility(View.VISIBLE);
			mholder.deleteButtom.setVisibility(View.VISIBLE);
			mholder.addButton.setVisibility(View.GONE);
			// Any entry equal to COLOR_BUTTON_KEY is drawn as the add tile, with no image and no
			// delete button.
			if (photo.equals(COLOR_BUTTON_KEY)) {// 添加是按钮，进行隐藏图片、删除按钮
				mholder.imageView.setVisibility(View.GONE);
				mholder.addButton.setVisibility(View.VISIBLE);
				mholder.deleteButtom.setVisibility(View.GONE);
			} else {// 加载相册中图片，隐藏添加按钮
				// The placeholder is set first so a recycled view does not show its previous photo
				// while the loader fetches this path.
				mholder.imageView
						.setImageResource(R.drawable.customerphoto_default_pic);
				DiskImageLoaderUtil.getInstance().loadBitmap(mContext,
						mholder.imageView, 0, photo);
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
			public LinearLayout addButton;
			public ImageView deleteButtom;

		}
	}
}
