/*
 * Shows the images attached to a record as a grid of thumbnails, where tapping them can reach
 * full-size versions. onViewCreated creates two parallel URL lists, hands them to FileListAdapter
 * and requests the record's resources. A request is made only when keyType is "Contract" and
 * imageIdSet is not "0". The success handler parses the response's "imageUrl" field into both
 * lists, and refreshView pushes them to the adapter. keyId, keyType and imageIdSet are written to
 * the saved-state bundle and read back in onCreate so they survive recreation.
 */
package com.daldelor.mobilecrm.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.net.BaseInterfaceManager;
import com.daldelor.mobilecrm.net.InterfaceManagerOrder;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;

import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class FileListFragment extends CrmBaseTitleBarLoadDataFragment {
	public static final String TYPE_CONTRACT_STRING="Contract";
	private long keyId;
	private String keyType;
	private String imageIdSet;
	private FileListAdapter adapter;
	@InjectView(R.id.gridView)
	private GridView mPhotoGrid;
	private ArrayList<String> imageUrlList;
	private ArrayList<String> mBigImageUrlList;
	@InjectView(R.id.empty)
	private ScrollView empty;
	private Context mContext;
	
	public FileListFragment() {
		super();
	}

	/**
	 * The arguments live only in fields, so they are kept across recreation only through
	 * onSaveInstanceState and onCreate.
	 */
	public FileListFragment(long keyId,String keyType,String imageIdSet) {
		super();
		this.keyId=keyId;
		this.keyType=keyType;
		this.imageIdSet=imageIdSet;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_common_file_list, container,
				false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null){
			keyId=savedInstanceState.getLong("keyId");
			keyType=savedInstanceState.getString("keyType");
			imageIdSet=savedInstanceState.getString("imageIdSet");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("keyId",keyId);
		outState.putString("keyType",keyType);
		outState.putString("imageIdSet",imageIdSet);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getImageUrlFromInterface passes mContext to the request, so it must be set before the
		// call at the end of this method.
		mContext=getActivity();
		imageUrlList=new ArrayList<String>();
		mBigImageUrlList=new ArrayList<String>();
		// The adapter receives the same list instances that getImageUrlList clears and refills, so
		// index i in both lists always describes one image.
		adapter=new FileListAdapter(getActivity(),imageUrlList,mBigImageUrlList);
		mPhotoGrid.setAdapter(adapter);
		// When the adapter reports zero items, the grid hides itself and shows the empty scroll
		// view instead.
		mPhotoGrid.setEmptyView(empty);
		getImageUrlFromInterface();
	}


	@Override
	protected void setTitleBarTitles() {

	}

	@Override
	protected void setTitleBarLeftBtn() {

	}

	@Override
	protected void setTitleBarRightBtn() {

	}

	/**
	 * Only a changed id set triggers a reload, so passing the current value again does nothing.
	 */
	public void setImageIdSet(String imageIdSet){
		if(!this.imageIdSet.equals(imageIdSet)){
			this.imageIdSet=imageIdSet;
			getImageUrlFromInterface();
		}
	}
	
	@Override
	protected void initData() {
		
	}

	@Override
	public void refreshData() {

	}
	
	
	/*
	 * 通过接口获取图片id的路径地址
	 */
	private void getImageUrlFromInterface(){
		// "0" marks a record with no images. No request is made and the grid is cleared.
		if("0".equals(imageIdSet)&&adapter!=null){
			imageUrlList.clear();
			mBigImageUrlList.clear();
			adapter.setList(imageUrlList,mBigImageUrlList);
			adapter.notifyDataSetChanged();
		}
		if(!"0".equals(imageIdSet)){//若没有图片直接返回
			
			// For any other key type no request is made, and the grid keeps whatever it showed
			// before.
			if(TYPE_CONTRACT_STRING.equals(keyType)){
				addProgress();
				InterfaceManagerOrder.getOrderResourceList(mContext, imageIdSet, new RefreshSuccessResponseHandler(){
					@Override
					public void success(Object obj) throws Exception {
						if(obj!=null){
							removeProgress();
							getImageUrlList(obj);
						}
						
					}
				}, new RefreshErrorResponseHandler());
			}
			
		}
	}
	
	/*
	 * 从接口返回结果解析图片路径
	 */
	private void getImageUrlList(Object object) throws SQLException{
		try{
			if(object!=null){
				if(object instanceof JSONObject){
					JSONObject jsonObject=(JSONObject)object;
					if(jsonObject.has("imageUrl")){
						String iamgeUrlSet=jsonObject.getString("imageUrl");
						if(!TextUtils.isEmpty(iamgeUrlSet)){
							// A comma anywhere after the first character splits the value. For
							// example, "a,b" yields two thumbnail URLs and two full URLs, in that
							// order. A value without such a comma is treated as one id.
							if(iamgeUrlSet.indexOf(",")>0){
								
								String[] urlArr=iamgeUrlSet.split(",");
								if(urlArr!=null&&urlArr.length>0){
									// The existing lists are cleared rather than replaced, so the
									// references held by the adapter stay valid. New lists are
									// made only if a field is null.
									if(imageUrlList!=null&&mBigImageUrlList!=null){
										imageUrlList.clear();
										mBigImageUrlList.clear();
									}else{
										imageUrlList=new ArrayList<String>();
										mBigImageUrlList=new ArrayList<String>();
									}
									for(int i=0;i<urlArr.length;i++){
										imageUrlList.add(BaseInterfaceManager.getRemoteResouceUrlCompressed(mActivity, urlArr[i]));
										mBigImageUrlList.add(BaseInterfaceManager.getRemoteResouceUrl(mActivity, urlArr[i]));
									}
								}
							}else{
								if(imageUrlList!=null&&mBigImageUrlList!=null){
									imageUrlList.clear();
									mBigImageUrlList.clear();
								}else{
									imageUrlList=new ArrayList<String>();
									mBigImageUrlList=new ArrayList<String>();
								}
								imageUrlList.add(BaseInterfaceManager.getRemoteResouceUrlCompressed(mActivity, iamgeUrlSet));
								mBigImageUrlList.add(BaseInterfaceManager.getRemoteResouceUrl(mActivity, iamgeUrlSet));
							}
						}
					}
					// This runs for any JSONObject, even one without "imageUrl". refreshView then
					// finds the lists unchanged or empty.
					refreshView();
				}
			}
		}catch(Exception e){
			// A parse failure is only printed, and the lists may be left partly filled.
			e.printStackTrace();
		}
	}

	@Override
	protected void refreshView() {
		// Empty lists are ignored here, which is why the "0" case clears the adapter directly in
		// getImageUrlFromInterface.
		if(imageUrlList!=null&&imageUrlList.size()>0){
			adapter.setList(imageUrlList,mBigImageUrlList);
			adapter.notifyDataSetChanged();
		}
	}
	
	
}
