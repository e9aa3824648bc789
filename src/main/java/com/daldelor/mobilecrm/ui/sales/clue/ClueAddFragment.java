/*
 * Collects free-text content and images for a new sales clue. getDataFromView builds a Clue from
 * the text and the user account, validate rejects empty content with a toast, and saveData posts
 * the Clue through InterfaceManagerClue. On success the callback finishes at once if no images
 * were picked. Otherwise it reads the returned "tid" into the clue's id and uploads the images one
 * at a time, each success starting the next. Image selections reach the grid through
 * onActivityResult.
 */
package com.daldelor.mobilecrm.ui.sales.clue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.daldelor.mobilecrm.R;
import com.daldelor.mobilecrm.model.clue.Clue;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.net.InterfaceManagerClue;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.view.SelectImageGrideView;
import com.daldelor.raf.net.http.listener.ICallbackListener;
import com.daldelor.raf.ui.view.progress.ProgressDialogUtil;
import com.daldelor.raf.util.EditTextUtil;
import com.daldelor.raf.util.ImeUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class ClueAddFragment extends CrmBaseTitleBarSaveDataFragment {

	/**
	 * Built by getDataFromView. validate reads its content, saveData sends it, and the save
	 * callback writes the returned id into it before the image uploads use it.
	 */
	private Clue mSalesLead;

	@InjectView(R.id.textContent)
	private EditText mSalesClueContent;

	@InjectView(R.id.selectImageGridView)
	private SelectImageGrideView mSelectImageGrideView;

	/**
	 * Snapshot of the grid's selected paths, taken after the clue saves; uploadRecordResourse
	 * indexes into it.
	 */
	private List<String> mSelectPhotoPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_sales_clue_add, container,
				false);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mSelectImageGrideView.setFragment(this, 9);
		mProgress = new ProgressDialogUtil(getActivity(), false);
		EditTextUtil.noEmojEdit(this.getActivity(), mSalesClueContent, null,
				false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 如果返回值失败 返回
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		// Codes 6 and 8 are matched as literals, so they must equal the codes used to launch those
		// results. Only the second branch reads paths from data.
		if (requestCode == 6) {
			// 拍照返回
			mSelectImageGrideView.setPhotoImage();
		} else if (requestCode == 8) {
			// 相册选择返回
			mSelectImageGrideView.setSelectImage(data
					.getStringArrayListExtra("photopath"));
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void refreshView() {

	}

	@Override
	protected void saveData() {
		try {
			addProgressSave();
			InterfaceManagerClue.addClueInfo(getActivity(), mSalesLead,
					new SaveSuccessCallbackResponseHandler(
							new ICallbackListener() {
								@Override
								public void callback(Object obj) {
									ImeUtil.hideIme(getActivity());
									mSelectPhotoPath = mSelectImageGrideView
											.getSelectedImageList();

									// 没有上传图片
									if (mSelectPhotoPath == null
											|| mSelectPhotoPath.isEmpty()) {
										// With no images, the save completes here without any
										// upload.
										ClueAddFragment.this.saveDataFinished();
									} else {
										try {
											// The success payload is cast to JSONObject. A missing
											// "tid" or a value of 0 or less leaves the clue's id
											// as it was before the uploads start.
											JSONObject jsonObject = (JSONObject) obj;
											long result = jsonObject
													.getLong("tid");
											if (result > 0) {
												mSalesLead.setId(result);
											}
										} catch (JSONException e1) {
											e1.printStackTrace();
										}

										// 依次上传所选的图片
										try {
											// Starts the chain at index 0 with the list size as
											// the bound; for example, 3 images upload at indexes
											// 0, 1 and 2 in order.
											uploadRecordResourse(mSalesLead, 0,
													mSelectPhotoPath.size());
										} catch (Exception e) {
											// 上传图片接口错误
											LogUtil.e("NET", "上传接口错误", e);
										}
									}
								}
							}),
					new SaveErrorResponseHandler());
		} catch (Exception e) {
			// 数据提交错误
			LogUtil.e("DATA", "数据提交错误", e);
		}

	}

	/**
	 * Uploads the image at imageIndex against lead's id with the string "clue_info", then recurses
	 * with imageIndex + 1 on success. Uploads therefore run strictly one after another, and an
	 * error response goes to SaveErrorResponseHandler. Callers must keep imageIndex below
	 * imageSize, and imageSize no larger than mSelectPhotoPath.size().
	 */
	private void uploadRecordResourse(final Clue lead,
			final int imageIndex, final int imageSize) throws Exception {
		addProgressSave();
		InterfaceManagerBase.updateFile(getActivity(), userAccount.getId(),
				userAccount.getCompanyId(), lead.getId(),
				"clue_info",
				mSelectPhotoPath.get(imageIndex), null,
				new SaveSuccessCallbackResponseHandler(new ICallbackListener() {

					@Override
					public void callback(Object obj) {
						try {
							// With imageSize 3, the callback for index 2 finds 3 < 3 false and the
							// chain stops.
							if ((imageIndex + 1) < imageSize) {
								uploadRecordResourse(lead, imageIndex + 1,
										imageSize);
							}
						} catch (Exception e) {
							// 数据提交错误
							LogUtil.e("DATA", "数据提交错误", e);
						}

					}
				}), new SaveErrorResponseHandler()

		);
	}

	@Override
	protected void getDataFromView() {
		// A new Clue on each call, holding the creator, company and trimmed text.
		mSalesLead = new Clue();
		mSalesLead.setCreateUserId(userAccount.getId());
		mSalesLead.setCompanyId(userAccount.getCompanyId());
		mSalesLead.setContent(mSalesClueContent.getText().toString().trim());

	}

	@Override
	protected boolean validate() {
		// Relies on getDataFromView having built mSalesLead; the content is already trimmed, so
		// whitespace-only text counts as empty and shows the toast.
		boolean result = false;

		// 判断内容是否为空
		if (TextUtils.isEmpty(mSalesLead.getContent())) {
			ToastUtil.msgShow(getActivity(), "请填写线索内容", Toast.LENGTH_SHORT);
		} else {
			result = true;
		}

		return result;
	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("分享销售线索");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnCancel();
	}

	@Override
	public void refreshData() {
	}
}
