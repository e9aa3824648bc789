/*
 * Builds a new publicity leaflet from a form and creates it on the server, then offers a preview.
 * The form has a title, content, three on/off options and selected images. A save first copies the
 * form into a fresh Leaflet in getDataFromView and checks its name in validate. saveData then
 * either uploads the chosen images and continues into saveMainData through uploadFilesFinished, or
 * goes straight to saveMainData. saveMainData sends the leaflet, keeps the returned preview URL in
 * mViewUrl and asks whether to open it.
 */
package com.daldelor.mobilecrm.ui.newhome;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.leaflet.Leaflet;
import com.daldelor.mobilecrm.net.InterfaceManagerLeaflet;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.base.FragmentContainerActivity;
import com.daldelor.mobilecrm.ui.view.SelectImageGrideView;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;
import com.daldelor.mobilecrm.ui.view.webview.WebViewFragment;
import com.daldelor.raf.net.http.handler.ISuccessResponseHandler;
import com.daldelor.raf.ui.view.form.DetailItem;
import com.daldelor.raf.util.AlertDialogUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class PublicityMaterialAddFragment extends CrmBaseTitleBarSaveDataFragment {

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
	@InjectView(R.id.selectImageGridView)
	private SelectImageGrideView mSelectImageGrideView;
	
	/**
	 * Rebuilt on every getDataFromView call, so nothing from an earlier save attempt carries over
	 * into the next one.
	 */
	private Leaflet mLeaflet;
	private List<String> mSelectPhotoPath;
	/**
	 * Preview address taken from the create reply; stays null if the reply has no viewUrl or
	 * cannot be parsed.
	 */
	private String mViewUrl;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.public_material_add, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSelectImageGrideView.setFragment(this, -1);
		// Inherited setting; imageId is the same key the edit screen reads an uploaded image's id
		// from.
		fileIdFieldName = "imageId";
	}
	
	@Override
	protected void initData() {

	}

	@Override
	protected void refreshView() {
		List<DetailItem> items = new ArrayList<DetailItem>();
		// The keys title and content are the ones getDataFromView reads the values back with; both
		// fields start empty.
		items.add(new DetailItem(1, "title", "edit", "资料名称", ""));
		mMaterialTitle.setItems(items);
		items = new ArrayList<DetailItem>();
		items.add(new DetailItem(1, "content", "edit", "资料内容", ""));
		mMaterialContent.setItems(items);
	}

	@Override
	public void refreshData() {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving the image grid as it was.
		if(resultCode == Activity.RESULT_OK){
			// 6: photo taken with the camera, 8: photos picked from the gallery
			if(requestCode == 6){
				mSelectImageGrideView.setPhotoImage();
			}else if(requestCode == 8){
				mSelectImageGrideView.setSelectImage(data.getStringArrayListExtra("photopath"));
			}
		}
	}

	@Override
	protected void setTitleBarTitles() {
		setOnlyOneTitle("新建宣传资料");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		setLeftBtnBack();
	}

	@Override
	protected void saveData() {
		// With images, the leaflet is sent only after the upload step, via uploadFilesFinished;
		// with none, it is sent at once.
		if(mSelectPhotoPath!=null && !mSelectPhotoPath.isEmpty()){
			try{
				addProgressSave();
				// Reverses the path list in place, e.g. [a, b, c] becomes [c, b, a], before it is
				// handed to uploadFiles.
				Collections.reverse(mSelectPhotoPath);
				uploadFiles(null, null, mSelectPhotoPath);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			saveMainData();
		}
	}

	/**
	 * Joins the uploaded ids with commas, e.g. ids 12 and 15 give "12,15"; with no ids,
	 * setMediaInfoIds is not called. It then creates the leaflet and, on success, stores viewUrl
	 * and shows the preview question. Failures go to SaveErrorResponseHandler.
	 */
	private void saveMainData(){
		String mediaIds = "";
		if(uploadFilesIds!=null && uploadFilesIds.size()>0){
			for (int i = 0; i < uploadFilesIds.size(); i++) {
				if(i!=0){
					mediaIds += ",";
				}
				mediaIds=mediaIds+uploadFilesIds.get(i)+"";
			}
			mLeaflet.setMediaInfoIds(mediaIds);
		}
		
		addProgressSave();
		InterfaceManagerLeaflet.addOnlineLeaflet(
				mActivity, mLeaflet, new ISuccessResponseHandler<Object>() {
					@Override
					public void success(Object retObj) throws Exception {
						removeProgressSave();
						
						// A reply that is not valid JSON only logs an error; the preview question
						// is still shown.
						try {
							JSONObject object = new JSONObject(retObj.toString());
							if(object.has("viewUrl")){
								mViewUrl = object.getString("viewUrl");
							}
						} catch (Exception e) {
							LogUtil.e("DATA", "数据错误", e);
						}
						
						preview();
						
					}
				}, new SaveErrorResponseHandler());
	}
	
	/**
	 * Continues from the upload step into saveMainData, which reads the ids gathered in
	 * uploadFilesIds.
	 */
	@Override
	protected void uploadFilesFinished() {
		saveMainData();
	}
	
	/**
	 * Both answers end with saveDataFinished. Yes first opens WebViewFragment in
	 * FragmentContainerActivity with the preview URL, a refresh/close menu and the leaflet name as
	 * its title.
	 */
	private void preview(){
		AlertDialogUtil dialogUtil = new AlertDialogUtil(mActivity);
		dialogUtil.showDialog("提示", "是否预览该宣传资料?", "是", "否", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Map<String, Serializable> params = new HashMap<String, Serializable>();
				params.put("url",
						mViewUrl);
				params.put("menu_default",
						"refresh,close");
				params.put("title",
						mLeaflet.getLeafletName());
				gotoFragmentInActivity(FragmentContainerActivity.class,
						WebViewFragment.class.getName(), params);
				
				saveDataFinished();
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				saveDataFinished();
			}
		});
	}

	@Override
	protected void getDataFromView() {
		mLeaflet = new Leaflet();
		mLeaflet.setLeafletName(mMaterialTitle.getValue("title"));
		mLeaflet.setRemark(mMaterialContent.getValue("content"));
		mLeaflet.setCreateUserId(userAccount.getId());
		mLeaflet.setCompanyId(userAccount.getCompanyId());
		// Each option flag is stored as 1 when its box is checked and 0 otherwise.
		mLeaflet.setAllowPraise(0);
		if(mMakePraise.isChecked()){
			mLeaflet.setAllowPraise(1);
		}
		mLeaflet.setNeedCollectInfo(0);
		if(mCollectInfo.isChecked()){
			mLeaflet.setNeedCollectInfo(1);
		}
		mLeaflet.setAllowDiscuss(0);
		if(mComment.isChecked()){
			mLeaflet.setAllowDiscuss(1);
		}
		// These paths decide in saveData whether an upload step runs before the leaflet is sent.
		mSelectPhotoPath = mSelectImageGrideView.getSelectedImageList();
	}

	/**
	 * Needs getDataFromView to have run first, since mLeaflet is null until then; an empty name
	 * shows a toast and returns false.
	 */
	@Override
	protected boolean validate() {
		boolean flag = false;
		
		if(TextUtils.isEmpty(mLeaflet.getLeafletName())){
			ToastUtil.msgShow(mActivity, "资料名称不能为空！", Toast.LENGTH_SHORT);
		}else{
			flag = true;
		}
		
		return flag;
	}
 
}
