/*
 * Builds a post for the associates circle from typed text and picked images, sends it to the
 * server, then uploads the images against the record id the server returns. getDataFromView fills
 * a new Colleague from the text box and the logged-in account, and copies the grid's selected
 * image paths into mSelectPhotoPath. validate accepts the input when there is either text or at
 * least one image. saveData sends the Colleague, and its success callback parses "tid" from the
 * reply and passes it with the saved paths to uploadFiles. Results from the image picker come back
 * through onActivityResult and are forwarded to the grid view.
 */
package com.daldelor.mobilecrm.ui.newhome.associates;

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
import com.daldelor.mobilecrm.model.colleague.Colleague;
import com.daldelor.mobilecrm.net.InterfaceManagerBase;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarLoadDataFragment;
import com.daldelor.mobilecrm.ui.base.CrmBaseTitleBarSaveDataFragment;
import com.daldelor.mobilecrm.ui.view.SelectImageGrideView;
import com.daldelor.raf.net.http.listener.ICallbackListener;
import com.daldelor.raf.util.EditTextUtil;
import com.daldelor.raf.util.LogUtil;
import com.daldelor.raf.util.ToastUtil;

import java.util.List;

import org.json.JSONObject;

import roboguice.inject.InjectView;

public class AssociatesCirclesSendMessageFragment extends
		CrmBaseTitleBarSaveDataFragment {
	@InjectView(R.id.mtitle)
	private EditText mContent;
	@InjectView(R.id.selectImageGridView)
	private SelectImageGrideView mSelectImageGrideView;
	/**
	 * Built anew on each getDataFromView call and sent by saveData.
	 */
	private Colleague colleague;
	/**
	 * Read from the grid in getDataFromView and used later, inside the success callback of
	 * saveData, as the list of files to upload.
	 */
	private List<String> mSelectPhotoPath;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view returned by the base class is ignored; the inflated send-message layout is
		// returned instead.
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_associates_send_msg,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Gives the grid this fragment, whose onActivityResult forwards picker results back to the
		// grid.
		mSelectImageGrideView.setFragment(this, 9);
		EditTextUtil.noEmojEdit(getActivity(), mContent, null, true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, so the grid keeps its previous selection.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 6:
				mSelectImageGrideView.setPhotoImage();
				break;
			// Expects a "photopath" string list extra in the returned intent. There is no break,
			// but this is the last case, so nothing falls through.
			case 8:
				List<String> imgUrlPath = data
						.getStringArrayListExtra("photopath");
				mSelectImageGrideView.setSelectImage(imgUrlPath);
			}
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void refreshView() {
	}

	@Override
	public void refreshData() {

	}

	@Override
	protected void setTitleBarTitles() {
		super.setOnlyOneTitle("动态录入");
	}

	@Override
	protected void setTitleBarLeftBtn() {
		super.setLeftBtnCancel();
	}

	@Override
	protected void saveData() {
		addProgressSave();
		InterfaceManagerBase.addColleagueInfo(getActivity(), colleague,
				new CrmBaseTitleBarLoadDataFragment.SaveSuccessCallbackResponseHandler(new ICallbackListener() {

					@Override
					public void callback(Object retObj) {
						try {
							// The reply is parsed as JSON from its string form. A non-JSON reply,
							// a missing "tid" or a non-numeric tid throws and is only logged, and
							// in that case no images are uploaded.
							final JSONObject jsonObject = new JSONObject(retObj
									.toString());
							// Parsing to int and back normalises the id: for {"tid":"042"},
							// uploadFiles receives "42" with the table name "colleague_info".
							int cId = Integer
									.parseInt(jsonObject.getString("tid"));
							uploadFiles(String.valueOf(cId),
									"colleague_info", mSelectPhotoPath);
						} catch (Exception e) {
							LogUtil.e("DATA", "数据异常", e);
						}
					}
				}), new CrmBaseTitleBarLoadDataFragment.SaveErrorResponseHandler());
	}

	@Override
	protected void getDataFromView() {
		colleague = new Colleague();
		colleague.setUserId(userAccount.getId());
		colleague.setCompanyId(userAccount.getCompanyId());
		// The empty check runs on untrimmed text, but the stored content is trimmed, so
		// whitespace-only text is also stored as "".
		if (!TextUtils.isEmpty(mContent.getText().toString())) {
			colleague.setContent(mContent.getText().toString().trim());
		} else {
			colleague.setContent("");
		}
		// These fields are always sent as blank or zero; the images travel separately through
		// uploadFiles after the record exists.
		colleague.setMediaInfoIds("");
		colleague.setLocation("");
		colleague.setLatitude(0.0);
		colleague.setLongitude(0.0);
		colleague.setMediaType(0);
		this.mSelectPhotoPath = mSelectImageGrideView.getSelectedImageList();
	}

	@Override
	protected boolean validate() {
		boolean ret = false;
		// Trims before checking, so whitespace-only text with no images is rejected. A null image
		// list and an empty one both count as no images.
		if (TextUtils.isEmpty(mContent.getText().toString().trim())
				&& (mSelectImageGrideView.getSelectedImageList() == null || mSelectImageGrideView
						.getSelectedImageList().size() == 0)) {
			ToastUtil.msgShow(getActivity(), "请填写内容或添加图片", Toast.LENGTH_SHORT);
		} else {
			ret = true;
		}
		return ret;
	}
}
