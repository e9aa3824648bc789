/*
 * Edits an existing publicity leaflet that is passed in through the activity intent under the
 * material key. refreshData reloads the leaflet by id, and refreshView fills the title, content,
 * three option boxes and an image grid whose last cell is an add button. Picking or taking photos
 * uploads them right away, one after another. Each returned image is added to mLeaflet and the
 * grid is rebuilt through the handler. Deleting an image changes mLeaflet directly. On save,
 * getDataFromView writes the form and the current image ids back into the same Leaflet, which
 * updateOnlineLeaflet then sends.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.leaflet.Leaflet;
import com.daldelor.mobilecrm.model.leaflet.LeafletImage;
import com.daldelor.mobilecrm.net.BaseInterfaceManager;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.net.InterfaceManagerLeaflet;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.mobilecrm.util.photo.GetPhotoDialog;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.adapter.RafBaseAdapter;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.ui.view.imageview.RafNetworkImageView;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.NetworkImageViewUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class PublicityMaterialEditFragment extends
		CrmBaseTitleBarSaveDataFragment {

	public static final String COLOR_BUTTON_KEY = "colorButton";
	/**
	 * Intent extra key under which the Leaflet to edit is expected.
	 */
	public static final String INTENT_PARAM_NAME_OF_MATERIAL = "material";

	private Leaflet mLeaflet;

	@InjectView(R.id.gridView)
	private GridView mPhotoGrid;
	@InjectView(R.id.materialTitle)
	private CrmDetailView mMaterialTitle;
	@InjectView(R.id.materialContent)
	private CrmDetailView mMaterialContent;
	@InjectView(R.id.makePraise)
	private CheckBox mMakePraise;
	@InjectView(R.id.comment)
	private CheckBox mComment;
	@InjectView(R.id.collectInfo)
	private CheckBox mCollectInfo;

	private MateriaEditAdapter mAdapter;

	/**
	 * Created each time the add cell is tapped; onActivityResult reads the camera photo path from
	 * it for request code 6.
	 */
	private GetPhotoDialog mModifyHeadPictureDialog;

	/**
	 * Paths from the latest photo result; uploadImageFile sends them in list order.
	 */
	private ArrayList<String> mSelectPhotoPath;

	/**
	 * Receives the message sent when the upload chain ends. It rebuilds the grid from mLeaflet
	 * with the trailing null add cell and removes the save progress that onActivityResult added.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			List<LeafletImage> imageList = new ArrayList<LeafletImage>();
			imageList.addAll(mLeaflet.getLeafletImages(mActivity));
			imageList.add(null);
			mAdapter.setList(imageList);
			removeProgressSave();
		};
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.public_material_edit, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// mLeaflet stays null if the extra is missing; refreshView, refreshData and
		// getDataFromView then skip their work.
		mLeaflet = (Leaflet) getActivity().getIntent().getSerializableExtra(INTENT_PARAM_NAME_OF_MATERIAL);
		mAdapter = new MateriaEditAdapter();
		mPhotoGrid.setAdapter(mAdapter);
	}

	@Override
	protected void saveData() {
		// Sends the same Leaflet object that getDataFromView has just updated; success and error
		// go to the shared save handlers.
		addProgressSave();
		InterfaceManagerLeaflet.updateOnlineLeaflet(mActivity, mLeaflet,
				new SaveSuccessResponseHandler(),
				new SaveErrorResponseHandler());
	}

	@Override
	protected void getDataFromView() {
		if (mLeaflet != null) {
			mLeaflet.setLeafletName(mMaterialTitle.getValue("title"));
			mLeaflet.setRemark(mMaterialContent.getValue("content"));
			// Builds "id1,id2," and then trims the last comma, e.g. ids 7 and 9 give "7,9". With
			// no images, the ids are set to an empty string.
			StringBuffer sb = new StringBuffer();
			List<LeafletImage> leafletImages = mLeaflet
					.getLeafletImages(mActivity);
			if (leafletImages != null) {
				for (LeafletImage leafletImage : leafletImages) {
					sb.append(leafletImage.getTid()).append(",");
				}
			}
			if (sb.length() > 1) {
				mLeaflet.setMediaInfoIds(sb.substring(0, sb.length() - 1));
			}else{
				mLeaflet.setMediaInfoIds("");
			}

			// Each option is stored as 1 when checked and 0 otherwise, matching the ==1 checks in
			// refreshView.
			if (mMakePraise.isChecked()) {
				mLeaflet.setAllowPraise(1);
			} else {
				mLeaflet.setAllowPraise(0);
			}
			if (mCollectInfo.isChecked()) {
				mLeaflet.setNeedCollectInfo(1);
			} else {
				mLeaflet.setNeedCollectInfo(0);
			}
			if (mComment.isChecked()) {
				mLeaflet.setAllowDiscuss(1);
			} else {
				mLeaflet.setAllowDiscuss(0);
			}
		}
	}

	/**
	 * Assumes mLeaflet is set; an empty name shows a toast and returns false.
	 */
	@Override
	protected boolean validate() {
		boolean flag = false;

		if (TextUtils.isEmpty(mLeaflet.getLeafletName())) {
			ToastUtil.msgShow(mActivity, "资料名称不能为空!", Toast.LENGTH_SHORT);
		} else {
			flag = true;
		}

		return flag;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void refreshView() {
		if (mLeaflet != null) {

			List<DetailItem> items = new ArrayList<DetailItem>();
			items.add(new DetailItem(1, "title", "edit", "资料名称", mLeaflet
					.getLeafletName()));
			mMaterialTitle.setItems(items);
			items = new ArrayList<DetailItem>();
			items.add(new DetailItem(1, "content", "edit", "资料内容", mLeaflet
					.getRemark()));
			mMaterialContent.setItems(items);

			List<LeafletImage> imageList = new ArrayList<LeafletImage>();
			// getLeafletImages may return null here, in which case the grid shows only the add
			// cell.
			if (mLeaflet.getLeafletImages(mActivity) != null) {
				imageList.addAll(mLeaflet.getLeafletImages(mActivity));
			}
			// trailing null entry is rendered as the "add image" button
			imageList.add(null);
			
			mAdapter.setList(imageList);
			
			// Options are stored as 1 for on; any other value leaves the box unchecked.
			mMakePraise.setChecked(mLeaflet.getAllowPraise()==1);
			mComment.setChecked(mLeaflet.getAllowDiscuss()==1);
			mCollectInfo.setChecked(mLeaflet.getNeedCollectInfo()==1);
		}
	}

	@Override
	public void refreshData() {
		// Reloads the leaflet by its tid, using the current user's id and company id.
		if(mLeaflet!=null){
			addProgress();
			InterfaceManagerLeaflet.getLeafletById(mActivity, userAccount.getId(), userAccount.getCompanyId(), 
					mLeaflet.getTid(), new ISuccessResponseHandler<Object>() {

				@Override
				public void success(Object retObj) throws Exception {
					// Only a JSONObject reply is merged into mLeaflet via fromJsonObject. A null
					// reply or any other type keeps the data from the intent, and the screen goes
					// on to initDataProcess either way.
					if(retObj!=null && retObj instanceof JSONObject){
						JSONObject objectResult = (JSONObject) retObj;
						mLeaflet.fromJsonObject(objectResult);
					}
					removeProgress();
					initDataProcess();
				}
			}, new RefreshErrorResponseHandler());
			
		}
	}

	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("资料编辑");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnBack();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes replace mSelectPhotoPath: code 6 with the single path held by the
		// photo dialog, code 8 with the paths from the photopath extra.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// photo taken with the camera
			case 6: {
				mSelectPhotoPath = new ArrayList<String>();
				mSelectPhotoPath.add(mModifyHeadPictureDialog.getPhotoPath());
				break;
			}
			// photos picked from the gallery
			case 8:
				mSelectPhotoPath = data
						.getStringArrayListExtra("photopath");
				break;
			default:
				break;
			}
			// Uploads start at index 0 under the save progress, which the handler removes when the
			// chain reaches its end.
			if (mSelectPhotoPath != null && !mSelectPhotoPath.isEmpty()) {
				addProgressSave();
				uploadImageFile(mSelectPhotoPath, 0);
			}
		}
	}

	/**
	 * Uploads filenames[index] and starts index + 1 only from its success callback, so files go
	 * one at a time in list order. Past the last index it signals the handler; e.g. with two paths
	 * it uploads 0, then 1, and index 2 sends the message. An error goes to
	 * SaveErrorStopResponseHandler and the chain does not continue, so the handler is not reached.
	 */
	private void uploadImageFile(final List<String> filenames, final int index) {
		if (filenames != null && index < filenames.size()) {
			SaveErrorStopResponseHandler errorResponseHandler = new SaveErrorStopResponseHandler();
			try {
				InterfaceManagerBase.updateFile(mActivity,
						userAccount.getId(), userAccount.getCompanyId(),
						0, null, filenames.get(index), null,
						new ISuccessResponseHandler<Object>() {
							@Override
							public void success(Object retObj)
									throws Exception {
								// The image is kept only when the reply carries an imageId;
								// imagePath is turned into a full URL through getRemoteResouceUrl.
								// Parse errors are logged and the chain still moves on to the next
								// file.
								LeafletImage leafletImage = new LeafletImage();
								try {
									JSONObject obj = new JSONObject(retObj
											.toString());
									if (obj != null) {
										if (obj.has("imageId")) {
											leafletImage.setTid(obj.getString("imageId"));
										}
										if (obj.has("imagePath")) {
											String imageUrl = BaseInterfaceManager
													.getRemoteResouceUrl(mActivity, obj.getString("imagePath"));
											leafletImage.setImageUrl(imageUrl);
										}

									}
								} catch (JSONException e) {
									LogUtil.e("DATA", "数据错误", e);
								} catch (Exception e) {
									LogUtil.e("DATA", "数据错误", e);
								}

								if (!TextUtils.isEmpty(leafletImage.getTid())) {
									mLeaflet.addLeafletImage(leafletImage);
								}
								uploadImageFile(filenames, index + 1);
							}
						}, errorResponseHandler);
			} catch (Exception e) {
				// A synchronous failure is passed to the same error handler; anything that handler
				// throws is dropped.
				try {
					errorResponseHandler.error(e.getMessage());
				} catch (Exception e1) {
				}
			}
		} else {
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Renders each LeafletImage as a photo with a delete button, and a null entry as the add
	 * button.
	 */
	class MateriaEditAdapter extends RafBaseAdapter<LeafletImage> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final LeafletImage leafletImage = this.list.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_leaflet_edit, parent, false);
				holder.imageView = (RafNetworkImageView) convertView
						.findViewById(R.id.photo);
				holder.addButton = (LinearLayout) convertView
						.findViewById(R.id.addImageButton);
				holder.deleteButtom = (ImageView) convertView
						.findViewById(R.id.deleteButton);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// All three parts are hidden first because convertView may be recycled from a cell of
			// the other kind.
			holder.imageView.setVisibility(View.GONE);
			holder.deleteButtom.setVisibility(View.GONE);
			holder.addButton.setVisibility(View.GONE);
			// Listeners are set again on every bind so they capture this position's leafletImage.
			holder.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mModifyHeadPictureDialog = new GetPhotoDialog(
							PublicityMaterialEditFragment.this, null, false);
					mModifyHeadPictureDialog.show(getFragmentManager(), "");
				}
			});
			holder.deleteButtom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletion changes only the local Leaflet; the ids sent on save are read from
					// it in getDataFromView.
					mLeaflet.removeLeafletImage(leafletImage);
					List<LeafletImage> list = new ArrayList<LeafletImage>();
					list.addAll(mLeaflet.getLeafletImages(mActivity));
					list.add(null);
					mAdapter.setList(list);
				}
			});
			if (leafletImage == null) {
				holder.addButton.setVisibility(View.VISIBLE);
			} else {
				holder.imageView.setImageUrl(leafletImage.getImageUrl(),
						NetworkImageViewUtil.getImageLoader(mActivity));
				holder.imageView.setVisibility(View.VISIBLE);
				holder.deleteButtom.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		public class ViewHolder {
			public RafNetworkImageView imageView;
			public LinearLayout addButton;
			public ImageView deleteButtom;
		}
	}
}
